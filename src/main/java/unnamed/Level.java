package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Level
{

    public Level()
    {
        frames = new SpriteFrame[4];
        anim = null;
    }

    /**
     * Reads the main frame, then four more frames, then the flag and the offsets, in stream order.
     */
    public Level(DataInputStream in)
    {
        frames = new SpriteFrame[4];
        anim = null;
        try
        {
            frame = new SpriteFrame(in);
            for(int i1 = 0; i1 < frames.length; i1++)
                frames[i1] = new SpriteFrame(in);

            anim = new Anim(frame);
            active = in.readBoolean();
            offsetX = in.readInt();
            offsetY = in.readInt();
        }
        catch(IOException e) { }
        // The cell sizes are static, so every Level read here overwrites them for all levels and
        // the last one read wins. Until then the 36 and 18 defaults apply.
        cellWidth = anim.width;
        cellHeight = anim.height;
        halfCellWidth = cellWidth / 2;
        halfCellHeight = cellHeight / 2;
        frameHalfHeight = frames[0].regionHeight / 2;
    }

    public SpriteFrame frame;
    public SpriteFrame frames[];
    public Anim anim;
    public static int cellWidth = 36;
    public static int cellHeight = 36;
    public static int halfCellWidth = 18;
    public static int halfCellHeight = 18;
    public static int frameHalfHeight;
    public int offsetX;
    public int offsetY;
    public boolean active;

}
