package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Where the item of a "collect" goal (PlayerStateReader) lies: the map's label, the cells (column,
 * row) of the bodies holding it, and from protocol 7 on an optional world-map mark.
 */
public final class Condition {
    public String mapName = "";
    public int[][] positions = new int[0][];
    public short[] marker;

    /**
     * Layout: UTF map label, a short count of (short column, short row) cells, then from
     * protocol 7 on a presence flag and two shorts.
     */
    public Condition(DataInputStream in) throws IOException {
        this.mapName = in.readUTF();
        this.positions = new int[in.readShort()][];
        for (int i = 0; i < this.positions.length; i++) {
            this.positions[i] = new int[] { in.readShort(), in.readShort() };
        }
        if (Game.apiLevel >= 7 && in.readBoolean()) {
            this.marker = new short[] { in.readShort(), in.readShort() };
        }
    }
}
