/*
 * Reads a player-state record from a binary stream: the inherited TaggedRecord fields through
 * readFrom, then a boolean, then a short count followed by that many Condition records. A negative
 * count makes the array allocation throw.
 */
package unnamed;

import java.io.DataInputStream;

public final class PlayerStateReader extends TaggedRecord {
    public boolean flag = false;
    public Condition[] entries = new Condition[0];

    public PlayerStateReader(DataInputStream stream) throws Exception {
        this.readEntries(stream);
    }

    private void readEntries(DataInputStream stream) throws Exception {
        this.readFrom(stream);
        this.flag = stream.readBoolean();
        this.entries = new Condition[stream.readShort()];

        for(short i = 0; i < this.entries.length; ++i) {
            this.entries[i] = new Condition(stream);
        }

    }
}
