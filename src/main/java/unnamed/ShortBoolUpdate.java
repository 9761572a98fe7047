package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sets one boolean flag on one pet of the strategy state; the inherited elementId picks the flag
 * and elementIndex picks the item in strategy.items.
 */
public final class ShortBoolUpdate extends GameEvent
{
  public short elementIndex;

  public boolean value;

  public final void readData(DataInputStream stream)
    throws Exception
  {
    // The wire order is a short index, then a boolean; reading them in any other order would
    // misparse the rest of the stream.
    this.elementIndex = stream.readShort();
    this.value = stream.readBoolean();
  }

  public final void applyTo(Strategy strategy)
    throws IOException
  {
    // Ids 112 to 119, 122, 124 and 125 each set their own flag of the item; 120, 121, 123 and
    // any other id reach the exception.
    switch (this.elementId)
    {
    case 112:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasSpeedTrainItems = this.value;
      return;
    case 113:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasPullTrainItems = this.value;
      return;
    case 114:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasKnockbackTrainItems = this.value;
      return;
    case 115:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasAllyBoostTrainItems = this.value;
      return;
    case 116:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasFreezeTrainItems = this.value;
      return;
    case 117:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasBurnTrainItems = this.value;
      return;
    case 118:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasRangeTrainItems = this.value;
      return;
    case 119:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasHealthTrainItems = this.value;
      return;
    case 122:
      ((Item) strategy.items.elementAt(this.elementIndex)).hasUpgradeStones = this.value;
      return;
    case 124:
      ((Item) strategy.items.elementAt(this.elementIndex)).canReforge = this.value;
      return;
    case 125:
      ((Item) strategy.items.elementAt(this.elementIndex)).canGiveLook = this.value;
      return;
    }
    throw new IOException(new StringBuffer().append("unknown elementId in applyToStrategStream in strateg events ").append(this.elementId).toString());
  }
}
