package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ElementStrategyEvent extends GameEvent {
  public short elementIndex;
  public String value;

  @Override
  public final void readFields(DataInputStream stream) throws Exception {
    this.elementIndex = stream.readShort();
    this.value = stream.readUTF();
  }

  @Override
  public final void applyToStrategy(Strategy strategy) throws IOException {
    // Only event 121 is handled, relabelling the Pet at elementIndex in strategy.records. Any
    // other id throws.
    switch (this.eventId) {
      case 121:
        ((Pet) strategy.records.elementAt(this.elementIndex)).label = this.value;
        break;

      default:
        throw new IOException(
            "unknown elementId in applyToStrategStream in strateg events " + this.eventId);
    }
  }
}
