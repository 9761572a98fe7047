package unnamed;

/**
 * The battle on offer that BattleConfirmScreen asks about: whether it is a local one, what the
 * escape rules allow, and the map cell (offsetX, offsetY) where it takes place: a hero who flees
 * steps away from that cell (BattleConfirmScreen).
 */
public final class BattleInfo {
    /** Escape options of the battle. */
    public static final class EscapeRules {
        public boolean fleeAllowed;
        public boolean retreatAllowed;
    }

    public static boolean localBattle;
    public static EscapeRules escapeRules = new EscapeRules();
    public static int offsetX;
    public static int offsetY;
}
