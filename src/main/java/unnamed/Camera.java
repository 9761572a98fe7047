package unnamed;

/**
 * The visible part of the map: its top-left corner (x, y) and its size, in map pixels. The map
 * view, the scene and the enemies are drawn and culled against it (Enemy and Walker call it a
 * viewport).
 */
public final class Camera {
    public int x;
    public int y;
    public int width;
    public int height;
}
