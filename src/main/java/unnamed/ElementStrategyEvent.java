/*
 * Decodes an event made of a short index and a string from a DataInputStream and applies it to a
 * Strategy. readData must run before applyTo, because applyTo uses the two fields that readData
 * fills.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ElementStrategyEvent extends GameEvent {
  public short elementIndex;
  public String value;

  @Override
  public final void readData(DataInputStream stream) throws Exception {
    // The reads must run in this order, a short and then a modified-UTF string, to match the
    // stream layout.
    this.elementIndex = stream.readShort();
    this.value = stream.readUTF();
  }

  @Override
  public final void applyTo(Strategy strategy) throws IOException {
    // Only event 121 is handled, relabelling the Item at elementIndex in strategy.items. Any
    // other id throws.
    switch (this.elementId) {
      case 121:
        ((Item) strategy.items.elementAt(this.elementIndex)).label = this.value;
        break;

      default:
        throw new IOException(
            "unknown elementId in applyToStrategStream in strateg events " + this.elementId);
    }
  }
}
