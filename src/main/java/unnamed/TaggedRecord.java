/*
 * Holds a long id, an int level and a label, which default to -1, 1 and null. The stream form is a
 * long, an int and a UTF string; readOptional expects one boolean before it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TaggedRecord {
    public long id;
    public int level;
    public String label;

    public TaggedRecord() {
        this.id = -1;
        this.level = 1;
    }

    public TaggedRecord(DataInputStream in) throws Exception {
        this.id = -1;
        this.level = 1;
        readFrom(in);
    }

    /**
     * The defaults set first are overwritten straight away by the arguments.
     */
    public TaggedRecord(long id, int level, String label) {
        this.id = -1;
        this.level = 1;
        this.id = id;
        this.level = level;
        this.label = label;
    }

    public final void readFrom(DataInputStream in) throws IOException {
        this.id = in.readLong();
        this.level = in.readInt();
        this.label = in.readUTF();
    }

    /**
     * A false flag returns null and reads nothing more.
     */
    public static TaggedRecord readOptional(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            TaggedRecord record = new TaggedRecord();
            record.readFrom(in);
            return record;
        }
        return null;
    }

    /**
     * Returns a new record with the same values; the label String object is shared.
     */
    public final TaggedRecord copy() {
        return new TaggedRecord(this.id, this.level, this.label);
    }
}
