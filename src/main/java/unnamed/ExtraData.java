package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The highlights of a placed quest (RuleSet2.extraData): kinds as in RuleSet2's kind tables (1-4
 * interface elements, 6 the target position x, y on the quest's map, otherwise a body index times
 * ten), and from protocol 7 on an optional world-map mark.
 */
public final class ExtraData {
    public int[] kinds = new int[0];
    public int x = -1;
    public int y = -1;
    public short[] marker;

    /**
     * Layout: the kinds coded as RuleSet2.readIntArray, int x, int y, then from protocol 7
     * on a presence flag and two shorts, as Effect and ResourceInfo carry their marks.
     */
    public final void read(DataInputStream in) throws IOException {
        this.kinds = RuleSet2.readIntArray(in);
        this.x = in.readInt();
        this.y = in.readInt();
        this.marker = null;
        if (Game.apiLevel >= 7 && in.readBoolean()) {
            this.marker = new short[] { in.readShort(), in.readShort() };
        }
    }
}
