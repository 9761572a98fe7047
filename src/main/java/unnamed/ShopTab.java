/*
 * Adds nothing to ActionDispatcher; passes its id, parent id and rows upward.
 */
package unnamed;

/**
 * The squad screen 87.
 */
public final class ShopTab extends ActionDispatcher {
    public ShopTab(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
    }
}
