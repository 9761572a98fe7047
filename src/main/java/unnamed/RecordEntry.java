package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One unit's share of a cast (RecordHeader.entries), applied by Game2.applyEffect when the cast
 * arrives: damage and healing, stat changes A to G, battle points, timers (stun, slow, root,
 * player stun, timed effect, debuff, freeze), a jump, icons and two pushes.
 */
public final class RecordEntry {
    public int unitId;
    /** Damage, taken through GameActor.addDamage. */
    public long hpDelta;
    /** Healing, through GameActor.addHeal. */
    public long damageDelta;
    public int deltaA;
    /** Changes the maximum hp, keeping the hp fraction. */
    public int deltaB;
    public int pointsGain;
    public int deltaC;
    public int deltaD;
    public int deltaE;
    /** Speed. */
    public int deltaF;
    /** Attack range. */
    public int deltaG;
    /** Stun, ms. */
    public int lockTicks;
    public int slowAmount;
    /** Root, ms. */
    public int burnAmount;
    /** The player's own stun, ms. */
    public int stunTicks;
    /** Empty for none; else [0] is the milliseconds left. */
    public int[] timedEffect = new int[0];
    public int debuffAmount;
    public int freezeAmount;
    /** Jump length in ms, to x bonusStart. */
    public int bonusAmount;
    public int bonusStart;
    public int showIconZ;
    public int showIconY;
    public int showIconX;
    public int showIconA;
    /** Milliseconds taken off a stun. */
    public int buffReduction;
    public int showIconB;
    public int dragTicks;
    public int[] offsets = new int[2];
    public int rangeTicks;
    public int[] rangeOffsets = new int[2];

    /**
     * Reads the fields in the order they are declared: int unitId, long hpDelta, long
     * damageDelta, then ints, where timedEffect is an int count and that many ints and each
     * offsets pair is two ints.
     */
    public RecordEntry(DataInputStream in) throws IOException {
        unitId = in.readInt();
        hpDelta = in.readLong();
        damageDelta = in.readLong();
        deltaA = in.readInt();
        deltaB = in.readInt();
        pointsGain = in.readInt();
        deltaC = in.readInt();
        deltaD = in.readInt();
        deltaE = in.readInt();
        deltaF = in.readInt();
        deltaG = in.readInt();
        lockTicks = in.readInt();
        slowAmount = in.readInt();
        burnAmount = in.readInt();
        stunTicks = in.readInt();
        timedEffect = new int[in.readInt()];
        for (int i = 0; i < timedEffect.length; i++)
            timedEffect[i] = in.readInt();
        debuffAmount = in.readInt();
        freezeAmount = in.readInt();
        bonusAmount = in.readInt();
        bonusStart = in.readInt();
        showIconZ = in.readInt();
        showIconY = in.readInt();
        showIconX = in.readInt();
        showIconA = in.readInt();
        buffReduction = in.readInt();
        showIconB = in.readInt();
        dragTicks = in.readInt();
        offsets[0] = in.readInt();
        offsets[1] = in.readInt();
        rangeTicks = in.readInt();
        rangeOffsets[0] = in.readInt();
        rangeOffsets[1] = in.readInt();
    }
}
