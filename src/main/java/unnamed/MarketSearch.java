package unnamed;

/**
 * What the market search screen (104) looks for: set by CrystalShop when the player answers yes
 * to "search the market for this item" (confirm 225) before the search screen opens.
 */
public final class MarketSearch {
    /** Template id of the item (TaggedRecord.id of the missing item). */
    public static long itemId;
    /** How many pieces are needed (TaggedRecord.level). */
    public static int count;

    private MarketSearch() {
    }
}
