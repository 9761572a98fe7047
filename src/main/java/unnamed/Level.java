package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Level
{

    public Level()
    {
        tiles = new SpriteFrame[4];
        animation = null;
    }

    /**
     * Reads the main frame, then four more frames, then the flag and the offsets, in stream order.
     * A read error is passed on to the caller.
     */
    public Level(DataInputStream in)
        throws IOException
    {
        tiles = new SpriteFrame[4];
        animation = null;
        frame = new SpriteFrame(in);
        for(int i1 = 0; i1 < tiles.length; i1++)
            tiles[i1] = new SpriteFrame(in);

        animation = new Anim(frame);
        active = in.readBoolean();
        offsetX = in.readInt();
        offsetY = in.readInt();
        // The cell sizes are static, so every Level read here overwrites them for all levels and
        // the last one read wins. Until then the 36 and 18 defaults apply.
        tileWidth = animation.width;
        tileHeight = animation.height;
        halfWidth = tileWidth / 2;
        halfHeight = tileHeight / 2;
        centerY = tiles[0].regionHeight / 2;
    }

    public SpriteFrame frame;
    public SpriteFrame tiles[];
    public Anim animation;
    public static int tileWidth = 36;
    public static int tileHeight = 36;
    public static int halfWidth = 18;
    public static int halfHeight = 18;
    public static int centerY;
    public int offsetX;
    public int offsetY;
    public boolean active;

}
