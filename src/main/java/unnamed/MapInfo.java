package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Where a quest takes place: index of the map in the world (negative when not placed) and whether
 * that place is active. Read after the quest's header (RuleSet2, StrategyData).
 */
public final class MapInfo {
    public int index = -1;
    public boolean active;

    /** Layout: int index, boolean active. */
    public final void read(DataInputStream in) throws IOException {
        this.index = in.readInt();
        this.active = in.readBoolean();
    }
}
