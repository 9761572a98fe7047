package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A quest goal "hold level pieces of item id" (TaggedRecord), which the monsters called name drop,
 * with world-map marks from protocol 7 on.
 */
public final class Unit extends TaggedRecord {
    public String name = "";
    public short[][] markers = new short[0][];

    /**
     * Layout: the TaggedRecord (long id, int level, UTF label), UTF monster name, a short
     * count of marks, each from protocol 7 on a presence flag and two shorts.
     */
    public Unit(DataInputStream in) throws IOException {
        readFrom(in);
        this.name = in.readUTF();
        this.markers = new short[in.readShort()][];
        for (int i = 0; i < this.markers.length; i++) {
            if (Game.apiLevel >= 7 && in.readBoolean()) {
                this.markers[i] = new short[] { in.readShort(), in.readShort() };
            }
        }
    }
}
