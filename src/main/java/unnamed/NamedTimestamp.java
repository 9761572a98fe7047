/*
 * Pairs a name with a time in milliseconds, taking the current system time when none is given.
 */
package unnamed;

public final class NamedTimestamp {

    public String name = "";
    public long timestamp = 0L;

    public NamedTimestamp(String name) {
        this.name = name;
        this.timestamp = System.currentTimeMillis();
    }

    public NamedTimestamp(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
