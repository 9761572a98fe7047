package unnamed;

/**
 * The rating screens (86: rating and application, 39: its list).
 */
public final class RatingTab extends ActionDispatcher {
    public RatingTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }

    public RatingTab(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
    }
}
