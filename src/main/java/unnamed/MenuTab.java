package unnamed;

/**
 * Screens 70 (neighbours), 63 (actions on another hero) and 40 of the world menu.
 */
public final class MenuTab extends ActionDispatcher {
    public MenuTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }
}
