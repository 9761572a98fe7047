package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One of the player's battle abilities (PlayerState.abilities). A cast spends a charge and sets
 * cooldown to baseCooldown; Game2 counts cooldown down in ms to 1, and event 8 makes it 0 (ready).
 */
public final class Ability {
    public int cooldown;
    public int baseCooldown;
    public int charges;

    /** Reads int cooldown, int baseCooldown, int charges. */
    public Ability(DataInputStream in) throws IOException {
        this.cooldown = in.readInt();
        this.baseCooldown = in.readInt();
        this.charges = in.readInt();
    }
}
