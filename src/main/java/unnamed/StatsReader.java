/*
 * Reads one fixed-layout record from a stream, keeping the position, typeId, value, ownerId and
 * level. The other ints and the four trailing booleans are read and discarded, so the stream ends
 * just past the record. Read errors propagate to the caller.
 */
package unnamed;

import java.io.DataInputStream;

public final class StatsReader
{

    public StatsReader()
    {
        position = new int[2];
        value = 0;
        typeId = 0;
        ownerId = 0;
        level = 0;
    }

    public final void read(DataInputStream in)
        throws Exception
    {
        position[0] = in.readInt();
        position[1] = in.readInt();
        in.readInt();
        typeId = in.readInt();
        in.readInt();
        in.readInt();
        value = in.readInt();
        in.readInt();
        in.readInt();
        ownerId = in.readInt();
        level = in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readBoolean();
        in.readBoolean();
        in.readBoolean();
        in.readBoolean();
    }

    public int position[];
    public int value;
    public int typeId;
    public int ownerId;
    public int level;
}
