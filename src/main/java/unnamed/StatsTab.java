package unnamed;

/**
 * Screen 43 of the world menu.
 */
public final class StatsTab extends ActionDispatcher {
    public StatsTab(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
    }
}
