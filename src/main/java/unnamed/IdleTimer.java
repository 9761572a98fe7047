package unnamed;

/**
 * Game.idleTimer: when the player last did something (TextUtil.now ms; 0 = not since the start).
 * BattleConfirmScreen resets it after answering a remote battle query.
 */
public final class IdleTimer {
    public long lastActivity;
}
