package unnamed;

/**
 * The market screens 100-104 (offers, own goods, events, search).
 */
public final class OffersTab extends ActionDispatcher {
    public OffersTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }
}
