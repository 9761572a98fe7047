/*
 * Holds one int read from a stream and later writes it into a single Strategy field, chosen by the
 * inherited elementId. readData must run before applyTo; otherwise value is still the int default
 * 0 and that 0 is written. An elementId with no matching case changes no field and ends in an
 * IOException that names the id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ElementIntSetter extends GameEvent {
    /**
     * Filled only by readData and copied unchanged into the chosen field; applyTo never scales or
     * adds to it.
     */
    public int value;

    /**
     * Takes exactly four bytes as one big-endian int; if the stream ends first, DataInputStream
     * throws EOFException and value keeps its old content.
     */
    public final void readData(DataInputStream dis) throws Exception {
        this.value = dis.readInt();
    }

    /**
     * Each case assigns and returns at once, so one call changes exactly one field and overwrites
     * rather than adds. For example, elementId -107 with value 500 sets strategy.gold to 500
     * whatever it held. Ids between the listed ones, such as -100 or -86, fall to the default.
     */
    public final void applyTo(Strategy strategy) throws IOException {
        switch (this.elementId) {
            case -117:
                strategy.delay = this.value;
                return;
            case -116:
                strategy.speed = this.value;
                return;
            case -113:
                strategy.range = this.value;
                return;
            case -110:
                strategy.pivot = this.value;
                return;
            case -107:
                strategy.gold = this.value;
                return;
            case -106:
                strategy.crystals = this.value;
                return;
            case -105:
                strategy.reserve = this.value;
                return;
            case -99:
                strategy.bonus = this.value;
                return;
            case -98:
                strategy.maxGold = this.value;
                return;
            case -97:
                strategy.maxWood = this.value;
                return;
            case -96:
                strategy.maxStone = this.value;
                return;
            case -95:
                strategy.goldRate = this.value;
                return;
            case -94:
                strategy.woodRate = this.value;
                return;
            case -93:
                strategy.stoneRate = this.value;
                return;
            case -92:
                strategy.foodRate = this.value;
                return;
            case -91:
                strategy.foodCap = this.value;
                return;
            case -90:
                strategy.buildTime = this.value;
                return;
            case -89:
                strategy.repairTime = this.value;
                return;
            case -88:
                strategy.interval = this.value;
                return;
            case -87:
                strategy.moveTime = this.value;
                return;
            case -85:
                strategy.income = this.value;
                return;
            case -84:
                strategy.buildCost = this.value;
                return;
            case -81:
                strategy.level = this.value;
                return;
            case -78:
                strategy.spent = this.value;
                return;
            case -70:
                strategy.moveCost = this.value;
                return;
            // No I/O happens here, but raising IOException lets callers that read event streams
            // treat an unknown id like any other stream error.
            default:
                throw new IOException(new StringBuffer().append("unknown elementId in applyToStrategStream in strateg events ").append(this.elementId).toString());
        }
    }
}
