package unnamed;

/**
 * Base of a battle unit (GameActor): its position in map pixels, which Game2 moves and paint
 * reads, and the direction lookup of Game2's movement.
 */
public class Entity {
    public int x;
    public int y;
    public int[] coords = new int[2];
    /** The offset of the unit's current move order (event 0). */
    public int[] offset = new int[2];

    public Entity(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The Game2.NEIGHBOR_OFFSETS index whose step has the signs of delta: 0 for no movement, 1 to 8
     * for the eight neighbours starting at +x. For example (30, -4) gives 8, which is (1, -1).
     */
    public static int directionOf(int[] delta) {
        int sx = delta[0] > 0 ? 1 : (delta[0] < 0 ? -1 : 0);
        int sy = delta[1] > 0 ? 1 : (delta[1] < 0 ? -1 : 0);
        for (int i = 1; i <= 8; i++) {
            if (Game2.NEIGHBOR_OFFSETS[i][0] == sx && Game2.NEIGHBOR_OFFSETS[i][1] == sy)
                return i;
        }
        return 0;
    }
}
