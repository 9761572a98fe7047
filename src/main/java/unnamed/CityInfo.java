/*
 * Holds a table of entries read from a packet, each with text fields, a requirements list, a stat
 * index, a cost and per-level values. The static load fills the shared thresholds, count and
 * entries tables. The instance lookups getValue and applyTo read levelValues, which the
 * constructor leaves null, so they need an entry built by load.
 */
package unnamed;

import java.io.IOException;

public final class CityInfo
{

    public CityInfo()
    {
        statIndex = 0;
    }

    /**
     * Any index past the end is clamped to the last value, e.g. with five level values an index of
     * 7 returns levelValues[4].
     */
    public final int getValue(int i1)
    {
        if(i1 > levelValues.length - 1)
            return levelValues[levelValues.length - 1];
        else
            return levelValues[i1];
    }

    /**
     * Writes the value for level i1 into the stats slot chosen by statIndex; unlike getValue there
     * is no clamping, so i1 must lie inside levelValues.
     */
    public final void applyTo(int stats[], int i1)
    {
        stats[statIndex] = levelValues[i1];
    }

    /**
     * Replaces the static tables from the packet, and the count read here overrides the initial
     * 19. Per entry the reads follow the stream layout, so their order must not change. The tables
     * are read into locals of the same names and replaced only once all of them are read.
     */
    public static void load(Packet packet)
    {
        try
        {
            int thresholds[] = new int[checkSize(packet.in.readInt())];
            for(int i2 = 0; i2 < thresholds.length; i2++)
            {
                thresholds[i2] = packet.in.readInt();
            }

            int count = checkSize(packet.in.readInt());
            CityInfo entries[] = new CityInfo[count];
            for(int j2 = 0; j2 < count; j2++)
            {
                // Progress text shows the current entry index over the total count.
                Game.loader.setMessage((new StringBuffer()).append("\u041D\u0430\u0432\u044B\u043A\r").append(j2).append("/").append(count).toString());
                entries[j2] = new CityInfo();
                entries[j2].name = packet.in.readUTF();
                entries[j2].title = packet.in.readUTF();
                entries[j2].description = packet.in.readUTF();
                entries[j2].details = packet.in.readUTF();
                entries[j2].imageName = packet.in.readUTF();
                entries[j2].requirements = new int[checkSize(packet.in.readInt())];
                for(int k2 = 0; k2 < entries[j2].requirements.length; k2++)
                    entries[j2].requirements[k2] = packet.in.readInt();

                entries[j2].statIndex = packet.in.readInt();
                entries[j2].cost = packet.in.readInt();
                entries[j2].levelValues = new int[checkSize(packet.in.readInt())];
                for(int l2 = 0; l2 < entries[j2].levelValues.length; l2++)
                    entries[j2].levelValues[l2] = packet.in.readInt();

            }

            CityInfo.thresholds = thresholds;
            CityInfo.count = count;
            CityInfo.entries = entries;
        }
        catch(IOException ioexception)
        {
            // The error is only printed, and load returns normally to its caller.
            ioexception.printStackTrace();
        }
    }

    /**
     * A negative size becomes an IOException, so it goes to load's catch rather than to the array
     * allocation; zero is allowed and gives an empty array.
     */
    private static int checkSize(int n)
        throws IOException
    {
        if(n < 0)
            throw new IOException("invalid array size " + n);
        return n;
    }

    public String name;
    public String title;
    public String description;
    public String details;
    public String imageName;
    public int requirements[];
    public int levelValues[];
    public int statIndex;
    /**
     * Holds 19 until a packet has been loaded.
     */
    public static int count = 19;
    public static CityInfo entries[];
    public static int thresholds[];
    public int cost;
}
