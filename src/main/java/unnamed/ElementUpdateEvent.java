/*
 * Reads an index and a value as two shorts, then applies them to a Strategy; for element id 111
 * the value becomes the upgrade level of the item at that index in strategy.items.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ElementUpdateEvent extends GameEvent {

    public short index;
    public short value;

    @Override
    public final void readData(DataInputStream input) throws Exception {
        index = input.readShort();
        value = input.readShort();
    }

    @Override
    public final void applyTo(Strategy strategy) throws IOException {
        Item pet;
        // Any element id other than 111 throws an IOException, so unknown updates fail instead of
        // being ignored.
        switch (elementId) {
            case 111:
                pet = ((Item) strategy.items.elementAt(index));
                pet.upgradeLevel = value;
                break;

            default:
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);

        }
    }
}
