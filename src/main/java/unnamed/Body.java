package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A thing bound to one map cell that the player can tap: an NPC, a chest, a portal or a quest
 * trigger (kind 409). While mode is 0 the cell shows the overlay triggerIndex, in mode 1 the
 * overlay spawnIndex, and in mode 2 the body is gone (TileMap.linkBodies).
 */
public final class Body {
    /** Record ids from buildEvents are MARKER_ID plus the quest state 1..4 of the body's trigger. */
    public static final int MARKER_ID = 20000;

    /** Its index in TileMap.bodies. */
    public int index;
    /** 409 quest trigger; RuleSet2 also looks for 401 and 406. */
    public int kind;
    public String name;
    /** For a trigger, the index of its RuleSet in TileMap.triggers. */
    public int groupIndex;
    /** Its cell, and the centre of that cell in map pixels. */
    public int col;
    public int row;
    public int x;
    public int y;
    /** A tap closer than this in both x and y, in pixels, hits it. */
    public int radius;
    /** 0 shown, 1 shown in its other look, 2 removed. */
    public int mode;
    /** The overlay placed in mode 0, or -1 for none. */
    public int triggerIndex;
    /** The overlay placed in mode 1. */
    public int spawnIndex;
    /** The height of the placed object in pixels. */
    public short offset;

    public Body(int index) {
        this.index = index;
    }

    /**
     * Reads kind, name, groupIndex, col, row, radius, triggerIndex, spawnIndex (ints, name a UTF),
     * offset (a short) and mode (an int); x and y follow from the cell.
     */
    public final void readFields(DataInputStream in) throws IOException {
        this.kind = in.readInt();
        this.name = in.readUTF();
        this.groupIndex = in.readInt();
        this.col = in.readInt();
        this.row = in.readInt();
        this.radius = in.readInt();
        this.triggerIndex = in.readInt();
        this.spawnIndex = in.readInt();
        this.offset = in.readShort();
        this.mode = in.readInt();
        this.x = this.col * Level.tileWidth + Level.tileWidth / 2;
        this.y = this.row * Level.tileHeight + Level.tileHeight / 2;
    }

    /**
     * The records this body adds to the depth-sorted scene besides its placed overlay: the quest
     * marker of a shown trigger whose RuleSet state (TileMap.updateTriggers) is not 0, at the
     * body's position. Returns null when there is none.
     */
    public final EventRecord[] buildEvents(TileMap map) {
        if (this.kind != 409 || this.mode != 0 || map.triggers == null || this.groupIndex < 0
                || this.groupIndex >= map.triggers.length || map.triggers[this.groupIndex].state == 0) {
            return null;
        }
        return new EventRecord[] { new EventRecord((short) this.x, (short) this.y,
                (short) (MARKER_ID + map.triggers[this.groupIndex].state), (short) (this.y + this.offset)) };
    }
}
