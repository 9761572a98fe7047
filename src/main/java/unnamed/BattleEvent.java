package unnamed;

import java.io.DataInputStream;


/**
 * One server event of a running battle (Game2.addEvents). Game2 applies it once the battle clock
 * reaches time; type selects which of the payload fields below it reads:
 * 0 move order, 1 cast, 2 basic attack, 3 damage, 4 death, 5 removal, 7 new or replaced unit,
 * 8 ability ready, 9 hp sync, 10 damage, 11 heal, 12 passives, 13 effect icon, 14 points;
 * 6 and unknown types are consumed without effect.
 */
public final class BattleEvent {
    public int type;
    /** Battle time in ms at which the event applies. */
    public int time;

    // 0: unit unitId gets the move order: target unit targetId (-1 none), goal point
    // (goalX, goalY), locked flag and offsets.
    public int unitId;
    public int targetId;
    public int goalX;
    public int goalY;
    public boolean isLocked;
    public int[] offsets = new int[2];

    // 1: a cast; the hit flies from pendingHit.widthCode. abilityId >= 0 is the caster's ability.
    public RecordHeader pendingHit;
    public int abilityId = -1;

    // 2: attackerId starts a basic attack on unit targetIndex; damage to the target (bonusA) and to
    // itself (bonusB), self heal (timeC), stun (turnTimer), two pushes and the hit icon (direction).
    public int attackerId;
    public int targetIndex;
    public long bonusA;
    public long bonusB;
    public long timeC;
    public int turnCount;
    public int turnTimer;
    public int[] rangeBounds = new int[2];
    public int rangeIndex;
    public int[] pathPoints = new int[2];
    public int pathIndex;
    public byte direction;

    // 3: unit hitUnitId takes hitAmount damage.
    public int hitUnitId;
    public long hitAmount;

    // 4: unit killUnitId starts dying.
    public int killUnitId;

    // 5: these units are removed.
    public int[] removedIds = new int[0];

    // 7: this unit is added, or replaces the one with its ownerId.
    public GameActor unit;

    // 8: the player abilityOwnerId's ability abilityKey is ready again.
    public int abilityOwnerId;
    public int abilityKey;

    // 9: unit statUnitId's hp and its damageRemainder and healRemainder (thousandths of hp).
    public int statUnitId;
    public long hp;
    public long damageRemainder;
    public long healRemainder;

    // 10: unit hpLossUnitId loses hpLoss thousandths of hp.
    public int hpLossUnitId;
    public long hpLoss;

    // 11: unit hpGainUnitId regains hpGain thousandths of hp.
    public int hpGainUnitId;
    public int hpGain;

    // 12: passives for the player playerId.
    public int playerId;
    public int[] passives = new int[0];

    // 13: unit effectUnitId shows effect icon effectArg (1 to 3).
    public int effectUnitId;
    public byte effectArg;

    // 14: the player goldOwnerId's battle points become goldAmount.
    public int goldOwnerId;
    public int goldAmount;

    /**
     * [int type][int time], then the fields of the type in the order they are declared above:
     * ints, longs, booleans and a byte as declared, a pair as two ints, removedIds and passives as
     * an int count and that many ints, pendingHit a RecordHeader, unit a GameActor stream.
     */
    public static BattleEvent read(DataInputStream in) throws Exception {
        BattleEvent e = new BattleEvent();
        e.type = in.readInt();
        e.time = in.readInt();
        switch (e.type) {
        case 0:
            e.unitId = in.readInt();
            e.targetId = in.readInt();
            e.goalX = in.readInt();
            e.goalY = in.readInt();
            e.isLocked = in.readBoolean();
            e.offsets[0] = in.readInt();
            e.offsets[1] = in.readInt();
            break;
        case 1:
            e.pendingHit = new RecordHeader(in);
            e.abilityId = in.readInt();
            break;
        case 2:
            e.attackerId = in.readInt();
            e.targetIndex = in.readInt();
            e.bonusA = in.readLong();
            e.bonusB = in.readLong();
            e.timeC = in.readLong();
            e.turnCount = in.readInt();
            e.turnTimer = in.readInt();
            e.rangeBounds[0] = in.readInt();
            e.rangeBounds[1] = in.readInt();
            e.rangeIndex = in.readInt();
            e.pathPoints[0] = in.readInt();
            e.pathPoints[1] = in.readInt();
            e.pathIndex = in.readInt();
            e.direction = in.readByte();
            break;
        case 3:
            e.hitUnitId = in.readInt();
            e.hitAmount = in.readLong();
            break;
        case 4:
            e.killUnitId = in.readInt();
            break;
        case 5:
            e.removedIds = readInts(in);
            break;
        case 7:
            e.unit = new GameActor(in);
            break;
        case 8:
            e.abilityOwnerId = in.readInt();
            e.abilityKey = in.readInt();
            break;
        case 9:
            e.statUnitId = in.readInt();
            e.hp = in.readLong();
            e.damageRemainder = in.readLong();
            e.healRemainder = in.readLong();
            break;
        case 10:
            e.hpLossUnitId = in.readInt();
            e.hpLoss = in.readLong();
            break;
        case 11:
            e.hpGainUnitId = in.readInt();
            e.hpGain = in.readInt();
            break;
        case 12:
            e.playerId = in.readInt();
            e.passives = readInts(in);
            break;
        case 13:
            e.effectUnitId = in.readInt();
            e.effectArg = in.readByte();
            break;
        case 14:
            e.goldOwnerId = in.readInt();
            e.goldAmount = in.readInt();
            break;
        }
        return e;
    }

    private static int[] readInts(DataInputStream in) throws Exception {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++)
            values[i] = in.readInt();
        return values;
    }
}
