package unnamed;

/**
 * One kind of object or ground overlay drawn on map cells (Game.overlayTypes, indexed by the
 * overlay ids in TileMap.overlayTypes and CellObject.overlayIndex).
 */
public final class OverlayType {
    /** Its animation; drawn with its top-left corner offsetX, offsetY up-left of the cell centre. */
    public Anim frame;
    public int offsetX;
    public int offsetY;
    /** Its animation runs: ClientHolder.updateScene moves it on each display frame. */
    public boolean active;
    /** Makes the cell walkable whatever lies there (a bridge, for example). */
    public boolean makesWalkable;
    /** Makes the cell unwalkable. */
    public boolean makesUnwalkable;
    /**
     * For a ground overlay, the terrain it gives two sides of its cell, as terrain * 10 + k: k = 0
     * top and right, 1 right and bottom, 2 bottom and left, 3 left and top. Negative for none.
     */
    public int tileCode;
    /** The minimap colour of a cell holding it, or negative to keep the terrain colour. */
    public int overrideColor;
    /** Added to the object's bottom y to sort it among the things drawn in depth order. */
    public int yOffset;
}
