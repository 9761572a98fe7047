/*
 * Reads from a stream an id, two Participants, a flag and a stored duration, in that order.
 * createdAt is not read; it takes the local clock when the state is read. Sides are found by
 * participant id, and the flag picks one of two shared Game modes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TimedPair {
    public int id;
    public Participant sideA;
    public Participant sideB;
    public boolean enabled;
    public long createdAt;
    public long storedDuration;

    public TimedPair(DataInputStream dis) throws IOException {
        this.enabled = false;
        readState(dis);
    }

    private void readState(DataInputStream dis) throws IOException {
        this.id = dis.readInt();
        this.sideA = new Participant(dis);
        this.sideB = new Participant(dis);
        this.enabled = dis.readBoolean();
        this.storedDuration = dis.readLong();
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Matches sideA first, so if both sides share an id, sideA is returned; if neither matches,
     * null.
     */
    public final Participant getSide(int n) {
        if (this.sideA.id == n) {
            return this.sideA;
        }
        if (this.sideB.id == n) {
            return this.sideB;
        }
        return null;
    }

    /**
     * Returns the side whose id does not match n; an unknown id gives null.
     */
    public final Participant otherSide(int n) {
        if (this.sideA.id == n) {
            return this.sideB;
        }
        if (this.sideB.id == n) {
            return this.sideA;
        }
        return null;
    }

    public final int getMode() {
        if (this.enabled) {
            return Game.enabledPairMode;
        }
        return Game.disabledPairMode;
    }
}
