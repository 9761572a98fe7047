package unnamed;

/**
 * One entry of an EventQueue, the depth-sorted draw list: a thing to draw at x, y, named by unitId
 * (a map object's overlay index, 10000 + an enemy's index, or a battle unit's id), kept in order
 * of depth (the y it stands on) so that lower things are drawn later.
 */
public final class EventRecord {
    public short x;
    public short y;
    public short unitId;
    public short depth;
    public EventRecord prev;
    public EventRecord next;

    public EventRecord(short x, short y, short unitId, short depth) {
        this.x = x;
        this.y = y;
        this.unitId = unitId;
        this.depth = depth;
    }

    /** Drawn after other: deeper, or as deep (records of equal depth keep their insertion order). */
    public final boolean comesAfter(EventRecord other) {
        return this.depth >= other.depth;
    }
}
