package unnamed;

/**
 * Screen flags shared by the menus. needsRefresh is set when a battle query was declined or fled
 * (BattleConfirmScreen); while it is set the clan page (MenuScreen, screen 81) leaves out its
 * application row. Nothing clears it yet.
 */
public final class ScreenState {
    public static boolean needsRefresh;

    private ScreenState() {
    }
}
