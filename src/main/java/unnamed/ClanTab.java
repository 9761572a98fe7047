package unnamed;

/**
 * The clan screens (48: clan menu, 80, 94: citadels, 95). The rank flags say what the player may
 * do with applications (MenuScreen 51).
 */
public final class ClanTab extends ActionDispatcher {
    /** The player is an officer of the clan. */
    public static boolean isOfficer;
    /** The player is an elder of the clan. */
    public static boolean isElder;

    public ClanTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }

    public ClanTab(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
    }
}
