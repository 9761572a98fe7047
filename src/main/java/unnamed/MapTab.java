/*
 * Adds nothing to ActionDispatcher; the constructor hands id, parentId and rows straight through.
 */
package unnamed;

/**
 * Battle records, screen 64.
 */
public final class MapTab extends ActionDispatcher {
    public MapTab(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
    }
}
