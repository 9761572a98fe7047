package unnamed;

/**
 * Screen flags: needsRefresh is set when a battle query was declined or fled (BattleConfirmScreen).
 */
public final class ScreenState {
    public static boolean needsRefresh;

    private ScreenState() {
    }
}
