package unnamed;

/**
 * The one state object the trade screens (InventoryMenu) and the clan screens (MenuScreen) share:
 * the hero list last loaded (buyers nearby, clan members or applicants), the one picked from it,
 * the rows of the item list and the clan the screens act on.
 */
public final class MenuState {
    public static final MenuState current = new MenuState();

    /**
     * The heroes of the last loaded list: buyers nearby (13), clan members to sell to (93), clan
     * members or applicants (51) or the members of a clan page (81). Null after a refusal.
     */
    public ItemEntry[] buyers;
    /** Index into buyers of the hero an item is sold to. */
    public int selectedBuyer;
    /** Id (ItemEntry.slot) of the clan member or applicant picked in screen 51. */
    public int selectedSlot;
    /** Row i of the item list (screen 10) shows the item Game.hero.items[listIndices[i]]. */
    public int[] listIndices = new int[0];
    /** Screen 51 lists the clan's applications (4470000) instead of its members (4440000). */
    public boolean canReview;
    /** Name of the clan whose page (81) is shown and joined. */
    public String clanName = "";
}
