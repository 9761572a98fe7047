package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A battle order on its way to the server (Game2.postMessage, drainMessages). Type 2 orders
 * replace each other and go out at a limited rate; other types are queued. Player makes type 2,
 * a move (to the point x, y, or after the unit targetId) or attack order, and type 1, a cast of
 * the ability abilityId on targetId.
 */
public final class Message {
    public int type;
    /** The player's unit that gets the order. */
    public int unitId;
    /** The unit to follow, attack or cast on; -1 for the point (x, y). */
    public int targetId = -1;
    public int x;
    public int y;
    public int abilityId = -1;

    public Message(int type) {
        this.type = type;
    }

    /** [int type][int unitId][int targetId][int x][int y][int abilityId] */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(type);
        out.writeInt(unitId);
        out.writeInt(targetId);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(abilityId);
    }
}
