package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The player's own side of a battle (Game2.player): team and ally group, the battle points
 * (gold) that time and landed attacks earn and casts spend, ability cooldowns and charges, the
 * player's stun and timed effects, and the ids of the player's units.
 */
public final class PlayerState {
    public int teamId;
    public int allyId;
    /** Battle points: addPoints changes them, event 14 sets them. */
    public int gold;
    public int charges;
    /** Milliseconds of stun left; while stunned no points are earned. */
    public int stunTicks;
    /** Milliseconds counted toward the next Game2.playerGain. */
    public int levelProgress;
    public int cooldown;
    /** Byte key to Ability. */
    public Hashtable abilities = new Hashtable();
    /** int[] entries whose [0] is the milliseconds left. */
    public Vector timedEffects = new Vector();
    /** Integer ids of the player's units (Game2.ownedUnits). */
    public Vector unitIds = new Vector();

    /**
     * Reads, in this order: int teamId, allyId, gold, charges, stunTicks, levelProgress, cooldown;
     * int n and n times (byte key, Ability); int n and n timed effects, each an int count and
     * that many ints; int n and n unit ids.
     */
    public PlayerState(Game2 game, DataInputStream in) throws IOException {
        teamId = in.readInt();
        allyId = in.readInt();
        gold = in.readInt();
        charges = in.readInt();
        stunTicks = in.readInt();
        levelProgress = in.readInt();
        cooldown = in.readInt();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            byte key = in.readByte();
            abilities.put(new Byte(key), new Ability(in));
        }
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            int[] effect = new int[in.readInt()];
            for (int j = 0; j < effect.length; j++)
                effect[j] = in.readInt();
            timedEffects.addElement(effect);
        }
        n = in.readInt();
        for (int i = 0; i < n; i++)
            unitIds.addElement(new Integer(in.readInt()));
    }

    /** Adds n battle points; a cast passes its cost as a negative n. */
    public final void addPoints(int n) {
        gold += n;
    }

    public final void addCooldown(int n) {
        cooldown += n;
    }

    /**
     * Event 12. The passives are not applied to the player's state.
     */
    public final void applyPassives(int[] passives) {
    }
}
