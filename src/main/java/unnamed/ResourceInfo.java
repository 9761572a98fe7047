/*
 * Reads one resource description from a binary stream in a fixed order: a UTF name, a short code,
 * a short count, and then for each label a UTF string plus, from API level 7, an optional pair of
 * shorts.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResourceInfo {
    public String name;
    public short code;
    public String[] labels = new String[0];
    public short[][] extras = new short[0][];

    public ResourceInfo(DataInputStream stream) throws Exception {
        this.readFields(stream);
    }

    private void readFields(DataInputStream stream) throws Exception {
        this.name = stream.readUTF();
        this.code = stream.readShort();

        this.labels = new String[stream.readShort()];
        this.extras = new short[this.labels.length][];

        for(short i = 0; i < this.labels.length; ++i) {
            this.labels[i] = stream.readUTF();
            // Below level 7 no flag is read and extras[i] stays null. At level 7 or above, a false
            // flag also leaves null, and a true flag reads two shorts.
            if (Game.apiLevel >= 7) {
                this.extras[i] = stream.readBoolean() ? new short[]{stream.readShort(), stream.readShort()} : null;
            }
        }

    }
}
