/*
 * Reads an effect definition from a stream: name, description, version, width and height, then a
 * counted list of argument names, each of which may carry a pair of shorts.
 */
package unnamed;

import java.io.DataInputStream;

public final class Effect
{
  public String name;
  public String description;
  public short version;
  public int width;
  public int height;
  public String[] argNames = new String[0];
  public short[][] argPairs = new short[0][];

  public Effect(DataInputStream stream)
    throws Exception
  {
    readFields(stream);
  }

  private void readFields(DataInputStream stream)
    throws Exception
  {
    this.name = stream.readUTF();
    this.description = stream.readUTF();
    this.version = stream.readShort();
    this.width = stream.readInt();
    this.height = stream.readInt();
    // The short count sizes both arrays, so argPairs has one slot per name. Before protocol 7 each
    // slot stays null from array creation.
    this.argNames = new String[stream.readShort()];
    this.argPairs = new short[this.argNames.length][];
    short s = 0;

    while (s < this.argNames.length)
    {
      this.argNames[s] = stream.readUTF();
      short[][] pairs;
      // Pair data is only sent from protocol version 7 on.
      if (Game.apiLevel >= 7)
      {
        // A false flag leaves that argument without a pair.
        if (stream.readBoolean())
        {
          pairs = this.argPairs;
          // Java evaluates array elements left to right, so the first short read becomes element
          // 0.
          pairs[s] = new short[] { stream.readShort(), stream.readShort() };
        }
        else {
          this.argPairs[s] = null;
        }
      }
      s = (short)(s + 1);
    }
  }
}
