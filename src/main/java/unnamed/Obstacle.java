package unnamed;

/** A tile that a battle places on the map cell (x, y) while it runs (Game2.rebuildMap). */
public final class Obstacle {
    public int x;
    public int y;
    public int tile;

    public Obstacle(int x, int y, int tile) {
        this.x = x;
        this.y = y;
        this.tile = tile;
    }
}
