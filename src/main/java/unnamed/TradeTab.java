package unnamed;

/**
 * Clan member actions (55) and their sub-screen 57.
 */
public final class TradeTab extends ActionDispatcher {
    public TradeTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }
}
