package unnamed;

import java.io.IOException;

public final class CityInfo
{

    public CityInfo()
    {
        statIndex = 0;
    }

    /**
     * Indices past the end return the last value, e.g. levelValues of length 3 and i1 = 5 give
     * levelValues[2]. Negative indices are not clamped, and applyTo has no clamp at all.
     */
    public final int getValue(int i1)
    {
        if(i1 > levelValues.length - 1)
            return levelValues[levelValues.length - 1];
        else
            return levelValues[i1];
    }

    public final void applyTo(int stats[], int i1)
    {
        stats[statIndex] = levelValues[i1];
    }

    /**
     * Replaces the static tables from the packet, and the count read here overrides the initial
     * 19. Per entry the reads follow the stream layout, so their order must not change.
     */
    public static void load(Packet packet)
    {
        try
        {
            thresholds = new int[checkSize(packet.input.readInt())];
            for(int i2 = 0; i2 < thresholds.length; i2++)
            {
                thresholds[i2] = packet.input.readInt();
            }

            count = checkSize(packet.input.readInt());
            list = new CityInfo[count];
            for(int j2 = 0; j2 < count; j2++)
            {
                Game.loadingScreen.setMessage((new StringBuffer()).append("\u041D\u0430\u0432\u044B\u043A\r").append(j2).append("/").append(count).toString());
                list[j2] = new CityInfo();
                list[j2].name = packet.input.readUTF();
                list[j2].title = packet.input.readUTF();
                list[j2].description = packet.input.readUTF();
                list[j2].details = packet.input.readUTF();
                list[j2].imageName = packet.input.readUTF();
                list[j2].requirements = new int[checkSize(packet.input.readInt())];
                for(int k2 = 0; k2 < list[j2].requirements.length; k2++)
                    list[j2].requirements[k2] = packet.input.readInt();

                list[j2].statIndex = packet.input.readInt();
                list[j2].cost = packet.input.readInt();
                list[j2].levelValues = new int[checkSize(packet.input.readInt())];
                for(int l2 = 0; l2 < list[j2].levelValues.length; l2++)
                    list[j2].levelValues[l2] = packet.input.readInt();

            }

        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Turns negative sizes into IOException, which load catches. Otherwise new int[n] would throw
     * NegativeArraySizeException past that catch.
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
    public static int count = 19;
    public static CityInfo list[];
    public static int thresholds[];
    public int cost;
}
