package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One change of the hero (a delta event of the hero stream): elementId names the Strategy field,
 * or the field of one Item of Strategy.items, that the event sets. read picks the event class by
 * the id and lets it read its payload; applyTo writes the value into the hero.
 */
public abstract class GameEvent {
    /** The field the event sets; also chooses the event class in read. */
    public int elementId;

    /** Reads the payload that follows the id. */
    public abstract void readData(DataInputStream in) throws Exception;

    /** Writes the value into the hero; an id the class does not handle throws IOException. */
    public abstract void applyTo(Strategy strategy) throws IOException;

    /**
     * Reads one event: a byte element id, then the payload of the class that handles that id. An id
     * no event class handles throws IOException, as the classes' own applyTo does.
     */
    public static GameEvent read(DataInputStream in) throws Exception {
        final byte id = in.readByte();
        GameEvent event;
        switch (id) {
            case -117: case -116: case -113: case -110: case -107: case -106: case -105:
            case -99: case -98: case -97: case -96: case -95: case -94: case -93: case -92:
            case -91: case -90: case -89: case -88: case -87: case -85: case -84: case -81:
            case -78: case -70:
                event = new ElementIntSetter();
                break;
            case -122: case -118: case -115:
                event = new ShortOption();
                break;
            case -120: case -114:
                event = new StringElementEvent();
                break;
            case -83:
                event = new StringEvent();
                break;
            case 111:
                event = new ElementUpdateEvent();
                break;
            case 112: case 113: case 114: case 115: case 116: case 117: case 118: case 119:
            case 122: case 124: case 125:
                event = new ShortBoolUpdate();
                break;
            case 121:
                event = new ElementStrategyEvent();
                break;
            default:
                throw new IOException("unknown elementId in strateg events " + id);
        }
        event.elementId = id;
        event.readData(in);
        return event;
    }
}
