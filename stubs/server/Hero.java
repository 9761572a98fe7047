package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the game-server stand-in: the one hero it keeps, and the hero stream it sends. Fields
 * carry the names of the client's Strategy fields they fill (the client's other names for them in
 * the comments) and are written in Strategy.readState's order. The parts change the fields and
 * then call write(out, false): it sends the changes as delta events (GameEvent.read's ids) when
 * every changed field has one, else a full snapshot.
 */
class Hero implements Cloneable {
    /**
     * Skills the hero has levels in (unitCounts, unitBonus): World's skill table (CityInfo.load)
     * must have this many rows. The client sums the hero's skills (unitTotals) only when a hero
     * stream is applied after it has the table, so a reply that carries the table should end with
     * write(out, true).
     */
    static final int SKILLS = 19;

    /** Counts up with every stream sent; the client applies version n only after n - 1. */
    int version;

    String name = "hero";             // -120, shown as the title
    int owner;                        // byte: look/race (imageStyle)
    int power;                        // short -118
    int delay;                        // -117
    int speed = 1001;                 // -116: the account's number (accountId, paymentId)
    int turn;                         // short -115
    String description = "";          // -114: the about text (nickname)
    int range;                        // -113
    int sprite = -1;                  // short: the look, an index into SpriteData.all; -1 none
    int weight;                       // byte: gender (imageVariant)
    int pivot;                        // -110
    int[] unitCounts = new int[SKILLS]; // short each: learned skill levels
    int[][] lanes = new int[0][];     // followers (pets): {set, variant, count} each
    int gold = 1000;                  // -107
    int crystals = 50;                // -106
    int reserve;                      // -105: bought inventory places (slotBonus)
    int tier;                         // byte
    int bonusType = -1;               // byte: premium kind, -1 none (heroTimer)
    long bonusTime;                   // ms of premium left
    boolean cooling;                  // security on (hasSafety)
    long cooldown;                    // ms of security left
    int bonus;                        // -99: bonus inventory places (slotExtra)
    List<Item> items = new ArrayList<Item>();
    int laneCount;                    // -122 (short event): index of the summoned pet item (petSlot)
    int maxGold = 100;                // -98: max hp
    int maxWood = 20;                 // -97 (baseAmount): damage, before Game.minDamageFactor/maxDamageFactor
    int maxStone = 1500;              // -96 (timerMs): ms per hit
    int goldRate = 3;                 // -95 (usedSlots)
    int woodRate = 10;                // -94 (maxSlots)
    int stoneRate;                    // -93
    int foodRate;                     // -92
    int foodCap;                      // -91
    int buildTime;                    // -90
    int repairTime;                   // -89
    int interval = 25;                // -88: ms per pixel walked (speed)
    int moveCost = 4;                 // -70 (the 3rd status stat)
    int moveTime = 2;                 // -87 (gems, the 4th status stat)
    boolean finished;
    int income = 100;                 // -85: hp
    int buildCost = 60;               // -84: hp regeneration, maxGold * buildCost / 6 thousandths per second
    String label;                     // -83: the clan name, null when in no clan (inClan)
    int kind;                         // byte
    int level = 2;                    // -81: hero level
    boolean ready;
    int[] unitBonus = new int[SKILLS]; // short each: skill bonus levels
    int spent;                        // -78
    String[][] notes = new String[0][]; // rows {name, int amount, int level}
    boolean active;
    boolean locked;
    boolean hidden;
    boolean blocked;
    int mode = 1;                     // byte
    boolean visible = true;
    int priority = 3;                 // byte
    // apiLevel >= 7: the trade entries (TimedPair); none are kept, an empty list is sent.

    /** One record of Strategy.items, its fields named and written as Strategy.readItem reads them. */
    static class Item implements Cloneable {
        int uid;                      // only at apiLevel >= 7
        int key;                      // template id
        int count = 1;                // short
        int type;                     // byte
        int durability;
        int repairPrice;
        boolean marketable;
        int[] training = new int[8];  // pet skill levels, sent as (byte skill, int level) for non-zero ones
        boolean equippable;
        int openState;                // byte: 2 adds openCost, > 0 adds openInfo
        long openCostId = -1;         // openCost (TaggedRecord), sent only when openCostName != null
        int openCostCount;
        String openCostName;
        String openInfo = "";
        int openGold;                 // what one piece holds when opened (not sent)
        int openCrystals;
        boolean reforgeable;          // gates reforgeInfo .. canReforge
        String reforgeInfo = "";
        String reforgeTo;             // the name the item takes when reforged (not sent)
        int crystalCost;
        long goldCost;
        boolean canReforge;           // event 124
        int linkedIndex;
        String label = "";            // event 121: the name
        String slotTitle = "";
        String slotDescription = "";
        String firstStatName = "", secondStatName = "", thirdStatName = "", fourthStatName = "";
        boolean hasRange;             // the description shows rangeFrom - rangeTo
        int equipped;                 // byte
        int lookTarget = -1;
        int goldPrice;
        int crystalPrice;
        boolean locked;
        boolean usable;
        boolean unsellable;
        boolean stable = true;        // sent negated
        int lookKind;
        int maxDurability;
        boolean canGiveLook;          // event 125
        boolean hasUpgradeStones;     // event 122
        int upgradeLevel;             // byte, event 111
        int maxUpgradeLevel;          // byte
        boolean dirty;
        int category;                 // byte
        boolean isPet;                // gates summonInfo and hasTrainItems
        String summonInfo = "";
        boolean[] hasTrainItems = new boolean[8]; // events 112..119
        int firstStat, secondStat, thirdStat, fourthStat, rangeFrom, rangeTo, statG, statH;

        void write(DataOutputStream out) throws IOException {
            if (GameServer.apiLevel >= 7) {
                out.writeInt(uid);
            }
            out.writeInt(key);
            out.writeShort(count);
            out.writeByte(type);
            out.writeInt(durability);
            out.writeInt(repairPrice);
            out.writeBoolean(marketable);
            int n = 0;
            for (int i = 0; i < 8; i++) {
                n += training[i] != 0 ? 1 : 0;
            }
            out.writeByte(n);
            for (int i = 0; i < 8; i++) {
                if (training[i] != 0) {
                    out.writeByte(i);
                    out.writeInt(training[i]);
                }
            }
            out.writeBoolean(equippable);
            out.writeByte(openState);
            if (openState == 2) {
                out.writeBoolean(openCostName != null);
                if (openCostName != null) {
                    out.writeLong(openCostId);
                    out.writeInt(openCostCount);
                    out.writeUTF(openCostName);
                }
            }
            if (openState > 0) {
                out.writeUTF(openInfo);
            }
            out.writeBoolean(reforgeable);
            if (reforgeable) {
                out.writeUTF(reforgeInfo);
                out.writeInt(crystalCost);
                out.writeLong(goldCost);
                out.writeBoolean(canReforge);
            }
            out.writeInt(linkedIndex);
            out.writeUTF(label);
            out.writeUTF(slotTitle);
            out.writeUTF(slotDescription);
            out.writeUTF(firstStatName);
            out.writeUTF(secondStatName);
            out.writeUTF(thirdStatName);
            out.writeUTF(fourthStatName);
            out.writeBoolean(hasRange);
            out.writeByte(equipped);
            out.writeInt(lookTarget);
            out.writeInt(goldPrice);
            out.writeInt(crystalPrice);
            out.writeBoolean(locked);
            out.writeBoolean(usable);
            out.writeBoolean(unsellable);
            out.writeBoolean(!stable);
            out.writeInt(lookKind);
            out.writeInt(maxDurability);
            out.writeBoolean(canGiveLook);
            out.writeBoolean(hasUpgradeStones);
            out.writeByte(upgradeLevel);
            out.writeByte(maxUpgradeLevel);
            out.writeBoolean(dirty);
            out.writeByte(category);
            out.writeBoolean(isPet);
            if (isPet) {
                out.writeUTF(summonInfo);
                for (int i = 0; i < 8; i++) {
                    out.writeBoolean(hasTrainItems[i]);
                }
            }
            int[] stats = {firstStat, secondStat, thirdStat, fourthStat, rangeFrom, rangeTo, statG, statH};
            for (int i = 0; i < stats.length; i++) {
                out.writeInt(stats[i]);
            }
        }

        Item copy() {
            try {
                Item c = (Item) clone();
                c.training = training.clone();
                c.hasTrainItems = hasTrainItems.clone();
                return c;
            } catch (CloneNotSupportedException e) {
                throw new Error(e);
            }
        }
    }

    /** Delta event ids of the hero's fields (ElementIntSetter, ShortOption, StringElementEvent). */
    private static final int[] INT_IDS = {-117, -116, -113, -110, -107, -106, -105, -99, -98, -97, -96,
            -95, -94, -93, -92, -91, -90, -89, -88, -87, -85, -84, -81, -78, -70};
    private static final String[] INT_FIELDS = {"delay", "speed", "range", "pivot", "gold", "crystals",
            "reserve", "bonus", "maxGold", "maxWood", "maxStone", "goldRate", "woodRate", "stoneRate",
            "foodRate", "foodCap", "buildTime", "repairTime", "interval", "moveTime", "income",
            "buildCost", "level", "spent", "moveCost"};
    private static final int[] SHORT_IDS = {-122, -118, -115};
    private static final String[] SHORT_FIELDS = {"laneCount", "power", "turn"};
    private static final int[] UTF_IDS = {-120, -114};
    private static final String[] UTF_FIELDS = {"name", "description"};

    /** The hero as last sent; null before the first stream. */
    private Hero sent;
    /** When hp last came back (regenerate), 0 before; and the thousandths of hp not yet whole. */
    long regenAt;
    long regenCarry;

    /** hp comes back as the client has it in the world (Strategy.update), up to maxGold. */
    void regenerate() {
        long now = System.currentTimeMillis();
        if (regenAt > 0 && income < maxGold) {
            regenCarry += (now - regenAt) * maxGold * buildCost / 6000;
            income = (int) Math.min(maxGold, income + regenCarry / 1000);
            regenCarry %= 1000;
        }
        regenAt = now;
    }

    /**
     * The hero stream: [int version][boolean full], then the snapshot, or [short n] and n delta
     * events with what changed since the last stream sent. Falls back to a snapshot when a changed
     * value has no event.
     */
    void write(DataOutputStream out, boolean full) throws IOException {
        regenerate();
        version++;
        List<byte[]> events = full || sent == null ? null : events();
        out.writeInt(version);
        out.writeBoolean(events == null);
        if (events == null) {
            writeState(out);
        } else {
            out.writeShort(events.size());
            for (byte[] e : events) {
                out.write(e);
            }
        }
        sent = copy();
    }

    /** The events that turn the hero as sent into this one; null when some change has none. */
    private List<byte[]> events() throws IOException {
        Hero rest = copy();
        List<byte[]> events = new ArrayList<byte[]>();
        try {
            for (int i = 0; i < INT_IDS.length; i++) {
                Field f = Hero.class.getDeclaredField(INT_FIELDS[i]);
                if (f.getInt(this) != f.getInt(sent)) {
                    events.add(event(INT_IDS[i], 'I', f.get(this)));
                    f.setInt(rest, f.getInt(sent));
                }
            }
            for (int i = 0; i < SHORT_IDS.length; i++) {
                Field f = Hero.class.getDeclaredField(SHORT_FIELDS[i]);
                if (f.getInt(this) != f.getInt(sent)) {
                    events.add(event(SHORT_IDS[i], 'S', f.get(this)));
                    f.setInt(rest, f.getInt(sent));
                }
            }
            for (int i = 0; i < UTF_IDS.length; i++) {
                Field f = Hero.class.getDeclaredField(UTF_FIELDS[i]);
                if (!f.get(this).equals(f.get(sent))) {
                    events.add(event(UTF_IDS[i], 'U', f.get(this)));
                    f.set(rest, f.get(sent));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new Error(e);
        }
        if (label == null ? sent.label != null : !label.equals(sent.label)) {
            events.add(event(-83, 'L', label));
            rest.label = sent.label;
        }
        if (items.size() == sent.items.size()) {
            for (short i = 0; i < items.size(); i++) {
                Item now = items.get(i);
                Item was = sent.items.get(i);
                Item r = rest.items.get(i);
                if (now.upgradeLevel != was.upgradeLevel) {
                    events.add(event(111, 'S', i, now.upgradeLevel));
                    r.upgradeLevel = was.upgradeLevel;
                }
                for (int k = 0; k < 8; k++) {
                    if (now.hasTrainItems[k] != was.hasTrainItems[k]) {
                        events.add(event(112 + k, 'B', i, now.hasTrainItems[k]));
                        r.hasTrainItems[k] = was.hasTrainItems[k];
                    }
                }
                if (now.hasUpgradeStones != was.hasUpgradeStones) {
                    events.add(event(122, 'B', i, now.hasUpgradeStones));
                    r.hasUpgradeStones = was.hasUpgradeStones;
                }
                if (now.canReforge != was.canReforge) {
                    events.add(event(124, 'B', i, now.canReforge));
                    r.canReforge = was.canReforge;
                }
                if (now.canGiveLook != was.canGiveLook) {
                    events.add(event(125, 'B', i, now.canGiveLook));
                    r.canGiveLook = was.canGiveLook;
                }
                if (!now.label.equals(was.label)) {
                    events.add(event(121, 'U', i, now.label));
                    r.label = was.label;
                }
            }
        }
        return Arrays.equals(rest.state(), sent.state()) ? events : null;
    }

    /** One event: [byte id], then [short item index] if given, then the value as type says. */
    private static byte[] event(int id, char type, Object... args) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(id);
        if (args.length == 2) {
            out.writeShort((Short) args[0]);
        }
        Object v = args[args.length - 1];
        if (type == 'I') {
            out.writeInt((Integer) v);
        } else if (type == 'S') {
            out.writeShort((Integer) v);
        } else if (type == 'B') {
            out.writeBoolean((Boolean) v);
        } else if (type == 'U') {
            out.writeUTF((String) v);
        } else {
            out.writeBoolean(v != null);
            if (v != null) {
                out.writeUTF((String) v);
            }
        }
        return bytes.toByteArray();
    }

    private byte[] state() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeState(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /** The full snapshot, in Strategy.readState's order. */
    private void writeState(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeByte(owner);
        out.writeShort(power);
        out.writeInt(delay);
        out.writeInt(speed);
        out.writeShort(turn);
        out.writeUTF(description);
        out.writeInt(range);
        out.writeShort(sprite);
        out.writeByte(weight);
        out.writeInt(pivot);
        writeShorts(out, unitCounts);
        out.writeByte(lanes.length);
        for (int i = 0; i < lanes.length; i++) {
            for (int j = 0; j < 3; j++) {
                out.writeInt(lanes[i][j]);
            }
        }
        out.writeInt(gold);
        out.writeInt(crystals);
        out.writeInt(reserve);
        out.writeByte(tier);
        out.writeByte(bonusType);
        out.writeLong(bonusTime);
        out.writeBoolean(cooling);
        out.writeLong(cooldown);
        out.writeInt(bonus);
        out.writeShort(items.size());
        for (Item item : items) {
            item.write(out);
        }
        out.writeInt(laneCount);
        int[] stats = {maxGold, maxWood, maxStone, goldRate, woodRate, stoneRate, foodRate, foodCap,
                buildTime, repairTime, interval, moveCost, moveTime};
        for (int i = 0; i < stats.length; i++) {
            out.writeInt(stats[i]);
        }
        out.writeBoolean(finished);
        out.writeInt(income);
        out.writeInt(buildCost);
        out.writeBoolean(label != null);
        if (label != null) {
            out.writeUTF(label);
        }
        out.writeByte(kind);
        out.writeInt(level);
        out.writeBoolean(ready);
        writeShorts(out, unitBonus);
        out.writeInt(spent);
        out.writeByte(notes.length);
        for (int i = 0; i < notes.length; i++) {
            out.writeUTF(notes[i][0]);
            out.writeInt(Integer.parseInt(notes[i][1]));
            out.writeInt(Integer.parseInt(notes[i][2]));
        }
        out.writeBoolean(active);
        out.writeBoolean(locked);
        out.writeBoolean(hidden);
        out.writeBoolean(blocked);
        out.writeByte(mode);
        out.writeBoolean(visible);
        out.writeByte(priority);
        if (GameServer.apiLevel >= 7) {
            out.writeShort(0);
        }
    }

    private static void writeShorts(DataOutputStream out, int[] values) throws IOException {
        out.writeByte(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private Hero copy() {
        try {
            Hero c = (Hero) clone();
            c.unitCounts = unitCounts.clone();
            c.unitBonus = unitBonus.clone();
            c.lanes = new int[lanes.length][];
            for (int i = 0; i < lanes.length; i++) {
                c.lanes[i] = lanes[i].clone();
            }
            c.notes = notes.clone();
            c.items = new ArrayList<Item>();
            for (Item item : items) {
                c.items.add(item.copy());
            }
            c.sent = null;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
}
