package unnamed;

import java.util.Vector;

/**
 * The clan screens (48: clan menu, 80: the realm's clans, 94: citadels, 95). The rank flags say
 * what the player may do with applications (MenuScreen 51).
 */
public final class ClanTab extends ActionDispatcher {
    /** The player is an officer of the clan. */
    public static boolean isOfficer;
    /** The player is an elder of the clan. */
    public static boolean isElder;
    /** Names of the realm's clans, the rows of screen 80 (from the login reply's clan settings). */
    public static String[] clans = new String[0];

    public ClanTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }

    public ClanTab(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
    }

    public Vector getMenuItems(int screen) {
        Vector items = super.getMenuItems(screen);
        if (screen == 80) {
            for (int i = 0; i < clans.length; i++) {
                items.addElement(clans[i]);
            }
        }
        return items;
    }

    /**
     * Screen 48: clanmates (row 3) and applications (row 4) are both screen 51, told apart by
     * canReview; all clans (row 9) is screen 80. Screen 80: a clan's page is screen 81.
     */
    public void onMenuSelect(int screen, int row) throws Exception {
        if (screen == 48 && (row == 3 || row == 4)) {
            MenuState.current.canReview = row == 4;
            open(51);
        } else if (screen == 48 && row == 9) {
            open(80);
        } else if (screen == 80) {
            MenuState.current.clanName = clans[row];
            open(81);
        }
    }
}
