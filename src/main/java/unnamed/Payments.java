package unnamed;

/**
 * How the map is drawn (one instance): mode 1 draws it into two off-screen images and scrolls
 * them (the usual way), 0 draws the visible cells straight to the screen every frame, 2 does not
 * draw it. ClientHolder.paintGame and TileMapView read it.
 */
public final class Payments {
    private static final Payments instance = new Payments();

    public int mode = 1;

    public static Payments getInstance() {
        return instance;
    }
}
