package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sets one boolean flag on one pet of the strategy state; the inherited elementId picks the flag
 * and elementIndex picks the pet in strategy.pets.
 */
public final class ShortBoolUpdate extends StrategyEvent
{
  public short elementIndex;

  public boolean value;

  public final void load(DataInputStream stream)
    throws Exception
  {
    // The wire order is a short index, then a boolean; reading them in any other order would
    // misparse the rest of the stream.
    this.elementIndex = stream.readShort();
    this.value = stream.readBoolean();
  }

  public final void applyTo(StrategyState strategy)
    throws IOException
  {
    // Ids 112 to 119, 122, 124 and 125 each set the flag with the same number; 120, 121, 123 and
    // any other id reach the exception.
    switch (this.elementId)
    {
    case 112:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag112 = this.value;
      return;
    case 113:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag113 = this.value;
      return;
    case 114:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag114 = this.value;
      return;
    case 115:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag115 = this.value;
      return;
    case 116:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag116 = this.value;
      return;
    case 117:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag117 = this.value;
      return;
    case 118:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag118 = this.value;
      return;
    case 119:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag119 = this.value;
      return;
    case 122:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag122 = this.value;
      return;
    case 124:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag124 = this.value;
      return;
    case 125:
      ((Pet) strategy.pets.elementAt(this.elementIndex)).flag125 = this.value;
      return;
    }
    throw new IOException(new StringBuffer().append("unknown elementId in applyToStrategStream in strateg events ").append(this.elementId).toString());
  }
}
