/*
 * Reads one short and stores it in the strategy field picked by the inherited elementId: lane
 * count, power or turn. Any other id throws an IOException naming that id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ShortOption extends GameEvent
{
  public short value;

  public final void readData(DataInputStream stream)
    throws Exception
  {
    this.value = stream.readShort();
  }

  public final void applyTo(Strategy strategy)
    throws IOException
  {
    switch (this.elementId)
    {
    case -122:
      strategy.laneCount = this.value;
      return;
    case -118:
      strategy.power = this.value;
      return;
    case -115:
      strategy.turn = this.value;
      return;
    }
    throw new IOException(new StringBuffer().append("unknown elementId in applyToStrategStream in strateg events ").append(this.elementId).toString());
  }
}
