package unnamed;

/**
 * A batch of hero delta events queued by Strategy.loadStrategy until the hero reaches the version
 * before it: version is an Integer, events a GameEvent[].
 */
public final class Pending {
    public final Object version;
    public final Object events;

    public Pending(Object version, Object events) {
        this.version = version;
        this.events = events;
    }
}
