package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One follower (pet) of the hero, from the hero snapshot: its look, drawn by CharRender as sprite
 * set x and variant y, and count (Strategy.update looks at the lanes whose count is not 0).
 */
public final class Lane {
    public int x;
    public int y;
    public int count;

    /** Layout: int set, int variant, int count. */
    public final void readFrom(DataInputStream in) throws IOException {
        this.x = in.readInt();
        this.y = in.readInt();
        this.count = in.readInt();
    }
}
