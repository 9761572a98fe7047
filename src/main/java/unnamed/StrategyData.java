/*
 * Reads an EventInfo header, then a MapInfo, from the same stream in that order; any read failure
 * propagates out of the constructor.
 */
package unnamed;

import java.io.DataInputStream;

public final class StrategyData
{

    public StrategyData(DataInputStream in)
        throws Exception
    {
        read(in);
    }

    private void read(DataInputStream in)
        throws Exception
    {
        header = new EventInfo(in);
        mapInfo = new MapInfo();
        mapInfo.read(in);
    }

    public EventInfo header;
    public MapInfo mapInfo;
}
