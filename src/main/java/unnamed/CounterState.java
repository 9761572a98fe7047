/*
 * Holds a count, a total and an active flag, which both the constructor and reset() set back to
 * zero and false.
 */
package unnamed;

public final class CounterState {
    public int count;
    public int total;
    public boolean active;

    public CounterState(int row) {
        this.count = 0;
        this.total = 0;
        this.active = false;
    }

    public final void reset() {
        this.count = 0;
        this.total = 0;
        this.active = false;
    }
}
