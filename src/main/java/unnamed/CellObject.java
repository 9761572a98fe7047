package unnamed;

/**
 * An object standing on the map (also a battle region): its anchor (x, y) in map pixels, the
 * overlay type it shows (an index into Game.overlayTypes, negative for none) and its height in
 * pixels. The object starts in the cell of (x, y) and stands in the cell of (x, y + height).
 */
public final class CellObject {
    public short x;
    public short y;
    public short overlayIndex;
    public short height;

    public CellObject(short x, short y, short overlayIndex, short height) {
        this.x = x;
        this.y = y;
        this.overlayIndex = overlayIndex;
        this.height = height;
    }
}
