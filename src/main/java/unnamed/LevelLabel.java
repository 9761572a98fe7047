/*
 * Reads one record from a data stream and builds a display label that is prefixed with its level
 * and total.
 */
package unnamed;

import java.io.DataInputStream;

public final class LevelLabel extends TaggedRecord {

    public boolean enabled = false;

    public int count;
    public int total;
    public int level2;

    public LevelLabel(DataInputStream stream) throws Exception {
        read(stream);
    }

    private void read(DataInputStream stream) throws Exception {
        // The inherited fields are read first, so the stream must hold them ahead of the boolean
        // and the three ints, in this order.
        readFrom(stream);
        this.enabled = stream.readBoolean();
        this.count = stream.readInt();
        this.total = stream.readInt();
        this.level2 = stream.readInt();
    }

    public final String getLabel() {
        // The prefix is the level alone when level equals total; otherwise it is level, a
        // separator character and total. Either way "x" follows. For example, level 2 of total 5
        // gives "2", the separator and "5x" before the label.
        String num = new StringBuffer().append(this.level == this.total ? String.valueOf(this.level) : new StringBuffer().append(this.level).append("\u0259").append(this.total).toString()).append("x").toString();
        // The label comes back without a prefix only when level and total both equal 1; level 3 of
        // 3 still gets "3x".
        if ((this.level != this.total) || (this.level != 1)) {
            return new StringBuffer().append(num).append(this.label).toString();
        }
        return this.label;
    }
}
