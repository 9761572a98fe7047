package unnamed;

/**
 * The battle screen's state that Game2 reads: the selected unit and whether the battle clock may
 * jump ahead to queued events instead of waiting for them.
 */
public final class Player {
    /** When set, Game2 advances its clock toward events that lie ahead instead of holding them. */
    public static boolean skipWaiting = false;
    /** ownerId of the selected unit, drawn with a mark; -1 for none. */
    public static int frame = -1;

    /**
     * Told of every move order (event 0): own is true for the player's units, target is the unit
     * followed (-1 none), (x, y) the goal point. Nothing in the tree shows a reaction to it.
     */
    public static void notifyMove(boolean own, int target, int x, int y) {
    }
}
