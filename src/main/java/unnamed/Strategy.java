/*
 * Holds the player's walker state and keeps one shared instance, current, in step with versioned
 * updates read from a stream. loadStrategy reads either a full state into a new instance or a
 * batch of events, queues it by version, and processPendingWithThrow applies the next version onto
 * current, by copyTo or by GameEvent.applyTo, then recomputes totals. Each frame, updateDirection
 * turns the pressed flags into a direction state, update advances timers, income, movement and the
 * follower, and draw paints the follower and sprite in depth order. The demand methods compare
 * lists of requested TaggedRecords against the counts held in items.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Instances are made only inside this class: the static current and the temporaries that
 * loadStrategy fills from the stream.
 */
public final class Strategy extends Walker {
    /**
     * Version of the state this instance holds; -1 means none applied yet. processPendingWithThrow
     * accepts only current.version + 1, and loadStrategy waits on this value.
     */
    private int version;
    public String name;
    public int owner;
    public int rank;
    public int power;
    public int delay;
    public int slot;
    public int speed;
    public int turn;
    public int tickCount;
    public int interval;
    public Sprite sprite;
    public String description;
    public int range;
    public int weight;
    public int minDist;
    public int R;
    public int pivot;
    /**
     * Per-entry counts and bonuses from the stream; recomputeStats adds them per CityInfo entry
     * into unitTotals.
     */
    public int[] unitCounts;
    public int[] unitBonus;
    public int[] unitTotals;
    /**
     * Twenty stat slots, rebuilt by recomputeStats as the sum over all CityInfo entries.
     */
    public int[] totals;
    public Vector pendingEvents;
    public Vector lanes;
    public int gold;
    public int crystals;
    public int reserve;
    public boolean cooling;
    /**
     * Counted down by TextUtil.deltaTime in update while cooling is set; cooling clears when it
     * reaches zero.
     */
    public long cooldown;
    public byte bonusType;
    /**
     * Counted down in update while bonusType is 0 or more; at zero bonusType returns to -1.
     */
    public long bonusTime;
    public int bonus;
    public int tier;
    public Vector items;
    public int laneCount;
    public long elapsed;
    public int buildCost;
    public int maxGold;
    public int maxWood;
    public int maxStone;
    public int goldRate;
    public int woodRate;
    public int stoneRate;
    public int foodRate;
    public int foodCap;
    public int moveCost;
    public int buildTime;
    public int repairTime;
    public int moveTime;
    public boolean finished;
    public int income;
    /**
     * Follower cell. Set from the walker's cell in resetState and from the spawn offsets after
     * each applied update, then stepped toward the walker in update.
     */
    public int lastX = -1;
    public int lastY = -1;
    /**
     * Set from the first lane after each applied update, or -1 when there are no lanes. update and
     * draw handle the follower only when both are above -1.
     */
    public int targetX = -1;
    public int targetY = -1;
    public boolean locked;
    public boolean active;
    public boolean hidden;
    public boolean blocked;
    public int mode;
    public boolean visible;
    public int priority;
    public byte sideIndex;
    /**
     * Full states waiting to be applied, in any order. Every access locks the vector, because
     * loadStrategy adds to it and processPendingWithThrow takes from it.
     */
    private static final Vector pendingStrategies = new Vector();
    /**
     * Pending objects holding an Integer version and a GameEvent array. Locked in the same way as
     * pendingStrategies.
     */
    private static final Vector pendingBatches = new Vector();
    public boolean dirty;
    public String label;
    public byte kind;
    public int level;
    public boolean ready;
    public int counter;
    public Vector entries;
    public String[][] notes;
    /**
     * Guards the replacement of notes in readTable and setTable.
     */
    public final Object lock;
    public boolean waiting;
    public int spent;
    public int state;
    public int facing;
    public int phase;
    public int accumA;
    public int accumB;
    public int accumC;
    /**
     * Eight direction flags, indexed 0 to 7. updateDirection reads them; clearSignals and
     * resetState clear them.
     */
    public boolean[] pressed;
    public static int X;
    public static int Y;
    /**
     * The single live instance. It is created in the static initializer, so static methods can
     * write into it before any stream data has arrived.
     */
    public static final Strategy current;
    public int timer;

    /**
     * Sets defaults. state 8 means idle, and update moves only when state is below 8. The unit
     * arrays are sized from CityInfo.count at this moment, but readState later replaces unitCounts
     * and unitBonus with lengths taken from the stream.
     */
    private Strategy(final int trailPointCountx, final int trailPointCounty, final int trailOffsetX, final int trailOffsetY, final int trailColor, final int animStateOffset) {
        super(trailPointCountx, trailPointCounty, trailOffsetX, trailOffsetY, trailColor, animStateOffset);
        this.version = -1;
        this.entries = new Vector();
        this.active = false;
        this.locked = false;
        this.hidden = false;
        this.blocked = false;
        this.priority = 3;
        this.mode = 1;
        this.visible = true;
        this.dirty = false;
        this.label = "";
        this.ready = false;
        this.counter = 0;
        this.notes = new String[0][];
        this.lock = new Object();
        this.items = new Vector();
        this.pressed = new boolean[8];
        this.timer = 0;
        this.facing = 1;
        this.spent = 0;
        this.cooling = false;
        this.cooldown = 0L;
        this.bonusType = -1;
        this.bonusTime = 0L;
        this.bonus = 0;
        this.laneCount = 0;
        this.sprite = new Sprite();
        this.pendingEvents = new Vector();
        this.lanes = new Vector();
        this.sideIndex = 0;
        this.elapsed = 0L;
        this.interval = 1000;
        this.totals = new int[20];
        this.state = 8;
        this.rank = 0;
        for (int i = 0; i < 8; ++i) {
            this.pressed[i] = false;
        }
        this.slot = 0;
        this.accumA = 0;
        this.accumB = 0;
        this.accumC = 0;
        this.items.removeAllElements();
        this.phase = 0;
        this.unitCounts = new int[CityInfo.count];
        this.unitBonus = new int[CityInfo.count];
        this.unitTotals = new int[CityInfo.count];
    }
    
    /**
     * Writes the geometry into current, then calls resetQueue, so everything queued is dropped and
     * the next full state is accepted whatever its version.
     */
    public static void setBounds(final int _sideY, final int _sizeX, final int _clipY, final int _clipX) {
        Strategy.current.sizeY = _sideY;
        Strategy.current.sizeX = _sizeX;
        Strategy.current.anchorY = _clipY;
        Strategy.current.anchorX = _clipX;
        resetQueue();
    }
    
    /**
     * Empties both queues. Setting version to -1 makes the next processPendingWithThrow take the
     * lowest-version full state, while any batch arriving before that stays queued.
     */
    public static void resetQueue() {
        synchronized (Strategy.pendingStrategies) {
            Strategy.pendingStrategies.removeAllElements();
        }
        synchronized (Strategy.pendingBatches) {
            Strategy.pendingBatches.removeAllElements();
        }
        Strategy.current.version = -1;
    }
    
    public final int getEntryCount() {
        return this.entries.size();
    }
    
    /**
     * Matches an entry when either side's id equals arenaId. The first match in vector order wins;
     * null if there is none.
     */
    public final TimedPair findEntryById(final int arenaId) {
        for (int i = 0; i < this.entries.size(); ++i) {
            TimedPair pair;
            if ((pair = (TimedPair) this.entries.elementAt(i)).sideA.id == arenaId) {
                return pair;
            }
            if (pair.sideB.id == arenaId) {
                return pair;
            }
        }
        return null;
    }
    
    /**
     * Compares the entry's own id, not the ids of its sides; null if there is no match.
     */
    public final TimedPair findEntryByKey(final int key) {
        for (int i = 0; i < this.entries.size(); ++i) {
            TimedPair pair;
            if ((pair = (TimedPair) this.entries.elementAt(i)).id == key) {
                return pair;
            }
        }
        return null;
    }
    
    /**
     * Removes and returns only the first entry with that id; any later duplicates stay.
     */
    public final TimedPair removeEntryByKey(final int key) {
        for (int i = 0; i < this.entries.size(); ++i) {
            TimedPair pair;
            if ((pair = (TimedPair) this.entries.elementAt(i)).id == key) {
                this.entries.removeElementAt(i);
                return pair;
            }
        }
        return null;
    }
    
    /**
     * Drops the first entry with the same id, puts the new pair at the front and returns the
     * dropped one, or null. Example: entries [A(1), B(2)], replaceEntry(B'(2)) gives [B', A] and
     * returns B. With no match the list just grows at the front.
     */
    public final TimedPair replaceEntry(final TimedPair pair) {
        TimedPair pair2 = null;
        for (int i = 0; i < this.entries.size(); ++i) {
            TimedPair pair3;
            if ((pair3 = (TimedPair) this.entries.elementAt(i)).id == pair.id) {
                this.entries.removeElementAt(i);
                pair2 = pair3;
                break;
            }
        }
        this.entries.insertElementAt(pair, 0);
        return pair2;
    }
    
    /**
     * Sums count over every item whose key matches; 0 when none match. Example: items (key 5,
     * count 2), (key 9, count 1), (key 5, count 3) with key 5 give 5.
     */
    public final int sumAmountByKey(final long key) {
        int n = 0;
        final Enumeration elements = this.items.elements();
        while (elements.hasMoreElements()) {
            Item petRecord;
            if ((petRecord = (Item) elements.nextElement()).key == key) {
                n += petRecord.count;
            }
        }
        return n;
    }
    
    /**
     * True exactly when buildDemandTable leaves no uncovered demand. With b set, items whose
     * durability is below maxDurability do not help.
     */
    public final boolean canSatisfy(final TaggedRecord[] array, final boolean b) {
        Hashtable hashtable;
        if ((hashtable = this.buildDemandTable(array, b)).size() <= 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the demands still uncovered, each with level reduced to the shortfall. The order
     * follows Hashtable key enumeration, not the input order.
     */
    public final TaggedRecord[] resolveDemands(final TaggedRecord[] array, final boolean b) {
        Hashtable hashtable;
        final TaggedRecord[] array2 = new TaggedRecord[(hashtable = this.buildDemandTable(array, b)).size()];
        int n = 0;
        final Enumeration keys = hashtable.keys();
        while (keys.hasMoreElements()) {
            array2[n] = (TaggedRecord) hashtable.get((Long) keys.nextElement());
            ++n;
        }
        return array2;
    }
    
    /**
     * Merges the demands by id, then subtracts each item's count from the demand with the same
     * key. A demand is removed once covered, so the result holds only shortfalls. Example: demands
     * (id 5, level 3), (id 5, level 2), (id 7, level 1) against items (key 5, count 4), (key 7,
     * count 1) give 5→5 and 7→1, then 5→1 and 7 removed, leaving {5: 1}.
     */
    private Hashtable buildDemandTable(final TaggedRecord[] array, final boolean b) {
        final Hashtable hashtable = new Hashtable();
        // The array is walked backward, so for a repeated id the stored record is a copy of the
        // last occurrence, and the earlier ones add their level into it.
        for (int i = array.length - 1; i >= 0; --i) {
            final TaggedRecord taggedRecord = array[i];
            final Long key = new Long(taggedRecord.id);
            TaggedRecord existing;
            if ((existing = (TaggedRecord) hashtable.get(key)) == null) {
                hashtable.put(key, taggedRecord.copy());
            }
            else {
                existing.level += taggedRecord.level;
            }
        }
        final Enumeration elements = this.items.elements();
        while (elements.hasMoreElements()) {
            final Item petRecord = (Item) elements.nextElement();
            // with b set, records that have not reached their target are not counted
            if (b && petRecord.durability < petRecord.maxDurability) {
                continue;
            }
            final Long key = new Long(petRecord.key);
            final TaggedRecord demand;
            if ((demand = (TaggedRecord) hashtable.get(key)) != null) {
                final int n;
                // An item with a key no demand uses is ignored. Several items with the same key
                // subtract one after another.
                if ((n = demand.level - petRecord.count) <= 0) {
                    hashtable.remove(key);
                    continue;
                }
                demand.level = n;
            }
        }
        return hashtable;
    }
    
    /**
     * Among the uncovered demands, scans the array for records with a matching id. It returns null
     * as soon as a matching record has flag false. It returns the first flagged match once a
     * second match is met, and otherwise whatever single match it found. Fully covered demands
     * give null.
     */
    public final PlayerStateReader pickOption(final PlayerStateReader[] array, final boolean b) {
        final Hashtable buildDemandTable = this.buildDemandTable(array, b);
        PlayerStateReader choiceRecord = null;
        final Enumeration keys = buildDemandTable.keys();
        while (keys.hasMoreElements()) {
            final long longValue = (Long) keys.nextElement();
            for (int i = 0; i < array.length; ++i) {
                if (((TaggedRecord) array[i]).id == longValue) {
                    if (!array[i].flag) {
                        return null;
                    }
                    if (choiceRecord != null) {
                        return choiceRecord;
                    }
                    choiceRecord = array[i];
                }
            }
        }
        return choiceRecord;
    }
    
    /**
     * Single-key form of the demand check: true when the records with key n together hold at least
     * n2. With b set, only records whose durability has reached maxDurability count. A non-positive
     * n2 is always covered.
     */
    public final boolean canCover(final long n, int n2, final boolean b) {
        final Enumeration elements = this.items.elements();
        while (elements.hasMoreElements()) {
            final Item petRecord;
            // Example: n2 = 5 with two matching items of count 2 and 4 gives 5 - 2 - 4 = -1, so
            // the result is true.
            if ((petRecord = (Item) elements.nextElement()).key == n && (!b || petRecord.durability >= petRecord.maxDurability)) {
                n2 -= petRecord.count;
            }
        }
        if (n2 <= 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Sum of the global base, this instance's reserve and its bonus; none of the three is clamped.
     */
    public final int getLimit() {
        return Game.baseLimit + this.reserve + this.bonus;
    }
    
    /**
     * Unstable records do not count as free.
     */
    public final int getFreeCount() {
        return this.items.size() - this.countMarked();
    }
    
    /**
     * Counts items whose stable flag is false. readItem stores that flag as the negation of the
     * value in the stream.
     */
    public final int countMarked() {
        int n = 0;
        for (int i = this.items.size() - 1; i >= 0; --i) {
            final Item petRecord;
            if (!(petRecord = (Item) this.items.elementAt(i)).stable) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Places the walker at the given cell and clears input, accumulators and timers. It sets phase
     * 0 and idle state 8, puts the follower on the walker's own cell, and picks facing 1 when
     * TextUtil.random(2) returns 0, otherwise 0.
     */
    private void resetState(final int animX, final int animY) {
        this.setPosition(animX, animY);
        for (int i = 0; i < 8; ++i) {
            this.pressed[i] = false;
        }
        this.accumA = 0;
        this.accumB = 0;
        this.accumC = 0;
        this.phase = 0;
        this.elapsed = 0L;
        this.state = 8;
        this.waiting = false;
        this.lastX = this.cellX;
        this.lastY = this.cellY;
        this.facing = (TextUtil.random(2) == 0) ? 1 : 0;
    }
    
    /**
     * Public entry to resetState, which is private.
     */
    public final void resetTo(final int animX, final int animY) {
        this.resetState(animX, animY);
    }
    
    /**
     * Rebuilds totals from scratch. Each CityInfo entry contributes the stat slots for its level,
     * where level is count plus bonus, capped at the last index of that entry's values. The
     * scratch array is zeroed after each entry so one entry's values never carry into the next.
     * Before the skill table (CityInfo.load) has come, the hero's skills add nothing.
     */
    private void recomputeStats() {
        for (int i = 0; i < 20; ++i) {
            this.totals[i] = 0;
        }
        // readState may have replaced unitCounts with a length taken from the stream, so
        // unitTotals is reallocated to match. The loop below still reads indices up to
        // CityInfo.count - 1 from unitCounts and unitBonus.
        if (this.unitTotals.length != this.unitCounts.length) {
            this.unitTotals = new int[this.unitCounts.length];
        }
        final int[] array = new int[20];
        for (int j = 0; CityInfo.entries != null && j < CityInfo.count; ++j) {
            this.unitTotals[j] = this.unitCounts[j] + this.unitBonus[j];
            // Example: count 3 plus bonus 4 gives 7. If that entry's levelValues has length 5, the
            // level is capped at 4.
            this.unitTotals[j] = Math.min(this.unitTotals[j], CityInfo.entries[j].levelValues.length - 1);
            CityInfo.entries[j].applyTo(array, this.unitTotals[j]);
            for (int k = 0; k < 20; ++k) {
                this.totals[k] += array[k];
                array[k] = 0;
            }
        }
    }
    
    /**
     * Per-frame step using TextUtil.deltaTime. It returns 5 on the frame where delay is found at
     * zero or below and waiting first turns on, and -1 otherwise, including when the follower loop
     * returns early. Movement steps use tileMap.
     */
    public final int update(final TileMap tileMap, final Level[] array, final OverlayType[] array2) {
        int n = -1;
        // The accumulators run only in phase 0 or 1, which markActive and markInactive switch
        // between.
        if (this.phase == 0 || this.phase == 1) {
            this.accumA = (int) (this.accumA + TextUtil.deltaTime);
            this.accumB = (int) (this.accumB + TextUtil.deltaTime);
        }
        final int previousIncome = this.income;
        // Each full 1000 of accumB adds maxGold * buildCost / 6, computed in long to avoid int
        // overflow. Whole thousands of accumC then move into income, and the remainder carries
        // over. Example: maxGold 600 and buildCost 10 add 1000 per step, so income grows by 1 per
        // 1000 of deltaTime.
        while (this.accumB >= 1000) {
            this.accumC += (int) ((long) this.maxGold * this.buildCost / 6L);
            this.accumB -= 1000;
        }
        if (this.accumC / 1000 > 0) {
            this.income += this.accumC / 1000;
            this.accumC %= 1000;
        }
        final int maxGold;
        // Any income above maxGold is set to maxGold.
        if (this.income > (maxGold = this.maxGold)) {
            this.income = ((this.income < maxGold) ? previousIncome : maxGold);
        }
        boolean b = false;
        // delay is not decremented here. The frame it is found at zero or below turns waiting on,
        // and the frame it is positive again turns waiting off. Either change sets b, so stats are
        // recomputed only on those transitions.
        if (this.delay <= 0) {
            this.delay = 0;
            if (!this.waiting) {
                this.waiting = true;
                b = true;
                this.delay = 0;
                n = 5;
                for (int i = 0; i < this.lanes.size(); ++i) {
                    if (((Lane) this.lanes.elementAt(i)).count != 0) {
                        this.lanes.elementAt(i);
                    }
                }
            }
        }
        else if (this.waiting) {
            this.waiting = false;
            b = true;
            for (int j = 0; j < this.lanes.size(); ++j) {
                this.lanes.elementAt(j);
            }
        }
        if (b) {
            this.recomputeStats();
        }
        if (this.bonusType >= 0) {
            this.bonusTime -= TextUtil.deltaTime;
            if (this.bonusTime <= 0L) {
                this.bonusTime = 0L;
                this.bonusType = -1;
            }
        }
        if (this.cooling) {
            this.cooldown -= TextUtil.deltaTime;
            if (this.cooldown <= 0L) {
                this.cooldown = 0L;
                this.cooling = false;
            }
        }
        // Drives sprite animation timing. updateDirection sets it back to 0 when switching between
        // idle and moving.
        this.elapsed += TextUtil.deltaTime;
        if (this.state < 8) {
            this.moveCounter = (int) (this.moveCounter + TextUtil.deltaTime);
            long interval = this.interval;
            // diagonal directions move slower
            if (this.state % 2 == 0) {
                // Even states are the diagonals that updateDirection builds from two flags.
                // Example: interval 1000 becomes 1000 * 1000 / 707 = 1414.
                interval = interval * 1000L / 707L;
            }
            // A long frame may take several steps. The leftover time stays in moveCounter for the
            // next frame.
            while (this.moveCounter >= interval) {
                this.move(this.state, tileMap);
                this.moveCounter = (int) (this.moveCounter - interval);
            }
        }
        if (this.targetX > -1 && this.targetY > -1) {
            // step the follower towards this walker until it is close enough
            while (true) {
                // Each pass moves the follower one cell toward the walker until the squared
                // distance is within Game.followRadiusSq. When dy is negative, x is aimed at
                // Game.followOffsetX rather than 0 and lastY decreases. Otherwise x closes to 0
                // and lastY grows while dy is positive. Facing follows the last horizontal step.
                final int dx = this.cellX - this.lastX;
                final int dy = this.cellY - this.lastY;
                if (dx * dx + dy * dy <= Game.followRadiusSq) {
                    return n;
                }
                if (dy < 0) {
                    if (dx < Game.followOffsetX) {
                        --this.lastX;
                        this.facing = 1;
                    }
                    if (dx > Game.followOffsetX) {
                        ++this.lastX;
                        this.facing = 0;
                    }
                    --this.lastY;
                }
                else {
                    if (dx < 0) {
                        --this.lastX;
                        this.facing = 1;
                    }
                    if (dx > 0) {
                        ++this.lastX;
                        this.facing = 0;
                    }
                    if (dy > 0) {
                        ++this.lastY;
                    }
                }
            }
        }
        return n;
    }
    
    /**
     * Steps one cell in the direction from the walker toward the point mirrored through its own
     * cell, that is, away from (n, n2). Example: walker at (5,5) with n=6, n2=5 targets (4,5).
     */
    public final void reflectPosition(final TileMap tileMap, final int n, final int n2, final Level[] array, final OverlayType[] array2) {
        this.move(this.directionTo(tileMap, this.cellX + this.cellX - n, this.cellY + this.cellY - n2), tileMap);
    }
    
    /**
     * The follower is drawn only when a target is set. It is drawn before the sprite when lastY <=
     * cellY and after it when lastY > cellY, so whichever has the larger y is painted on top. Idle
     * passes 0 and Game.x as the last two arguments; moving passes Game.y and 0.
     */
    public final void draw(final Graphics graphics) {
        int n;
        if ((n = ((this.targetY > -1 && this.targetX > -1) ? 1 : 0)) != 0 && this.lastY <= this.cellY) {
            Graphics graphics2;
            int lastX;
            int lastY;
            int targetX;
            int targetY;
            int facing;
            int phase;
            int x;
            if (this.state >= 8) {
                graphics2 = graphics;
                lastX = this.lastX;
                lastY = this.lastY;
                targetX = this.targetX;
                targetY = this.targetY;
                facing = this.facing;
                phase = 0;
                x = Game.x;
            }
            else {
                graphics2 = graphics;
                lastX = this.lastX;
                lastY = this.lastY;
                targetX = this.targetX;
                targetY = this.targetY;
                facing = this.facing;
                phase = Game.y;
                x = 0;
            }
            CharRender.draw(graphics2, lastX, lastY, targetX, targetY, facing, phase, x);
        }
        // Moving uses SLOT_SECOND and idle uses SLOT_FIRST. elapsed sets the animation time, and
        // sideIndex comes from updateDirection.
        this.sprite.draw(graphics, this.cellX, this.cellY, this.sideIndex, (this.state < 8) ? SpriteData.SLOT_SECOND : SpriteData.SLOT_FIRST, this.elapsed, true);
        if (n != 0 && this.lastY > this.cellY) {
            Graphics graphics3;
            int lastX2;
            int lastY2;
            int targetX2;
            int targetY2;
            int facing2;
            int phase2;
            int x2;
            if (this.state >= 8) {
                graphics3 = graphics;
                lastX2 = this.lastX;
                lastY2 = this.lastY;
                targetX2 = this.targetX;
                targetY2 = this.targetY;
                facing2 = this.facing;
                phase2 = 0;
                x2 = Game.x;
            }
            else {
                graphics3 = graphics;
                lastX2 = this.lastX;
                lastY2 = this.lastY;
                targetX2 = this.targetX;
                targetY2 = this.targetY;
                facing2 = this.facing;
                phase2 = Game.y;
                x2 = 0;
            }
            CharRender.draw(graphics3, lastX2, lastY2, targetX2, targetY2, facing2, phase2, x2);
        }
    }
    
    /**
     * Stops movement and moves phase 0 to 1; other phases are left alone. While phase is 1,
     * updateDirection ignores input.
     */
    public final void markActive() {
        this.state = 8;
        if (this.phase == 0) {
            this.phase = 1;
        }
    }
    
    /**
     * Stops movement and moves phase 1 back to 0; other phases are left alone.
     */
    public final void markInactive() {
        this.state = 8;
        if (this.phase == 1) {
            this.phase = 0;
        }
    }
    
    public final void clearSignals() {
        for (int i = 0; i < this.pressed.length; ++i) {
            this.pressed[i] = false;
        }
    }
    
    /**
     * Two adjacent odd flags give the even direction between them: 7+1→0, 1+3→2, 3+5→4, 5+7→6.
     * Otherwise the highest pressed index wins, and none pressed gives 8. Example: flags 0 and 4
     * match no pair, so the loop yields 4.
     */
    public final void updateDirection() {
        if (this.phase == 1) {
            return;
        }
        int state = 8;
        if (this.pressed[7] && this.pressed[1]) {
            state = 0;
        }
        else if (this.pressed[1] && this.pressed[3]) {
            state = 2;
        }
        else if (this.pressed[3] && this.pressed[5]) {
            state = 4;
        }
        else if (this.pressed[5] && this.pressed[7]) {
            state = 6;
        }
        else {
            for (int i = 0; i < 8; ++i) {
                if (this.pressed[i]) {
                    state = i;
                }
            }
        }
        // States 0–2 give side 0 and states 4–6 give side 1. States 3, 7 and 8 keep the previous
        // side.
        switch (state) {
            case 0:
            case 1:
            case 2: {
                this.sideIndex = 0;
                break;
            }
            case 4:
            case 5:
            case 6: {
                this.sideIndex = 1;
                break;
            }
        }
        // elapsed resets only when switching between idle and moving, so a turn while walking
        // keeps the animation running.
        if (state != this.state) {
            if (state >= 8 || this.state >= 8) {
                this.elapsed = 0L;
            }
            this.state = state;
        }
    }
    
    /**
     * Copies stream-held fields into the target. Vectors and arrays are assigned by reference, so
     * the target shares items, lanes, entries, unitCounts and the others with this instance.
     * Position, follower cell, state, pressed flags and elapsed are not copied, so the walker
     * keeps its place and input. unitTotals and totals are rebuilt by recomputeStats at the end.
     */
    private void copyTo(final Strategy strategy) {
        strategy.version = this.version;
        strategy.name = this.name;
        strategy.owner = this.owner;
        strategy.rank = this.rank;
        strategy.power = this.power;
        strategy.delay = this.delay;
        strategy.slot = this.slot;
        strategy.speed = this.speed;
        strategy.turn = this.turn;
        strategy.tickCount = this.tickCount;
        strategy.interval = this.interval;
        strategy.sprite = this.sprite;
        strategy.description = this.description;
        strategy.range = this.range;
        strategy.weight = this.weight;
        strategy.minDist = this.minDist;
        strategy.R = this.R;
        strategy.pivot = this.pivot;
        strategy.unitCounts = this.unitCounts;
        strategy.unitBonus = this.unitBonus;
        strategy.pendingEvents = this.pendingEvents;
        strategy.lanes = this.lanes;
        strategy.gold = this.gold;
        strategy.crystals = this.crystals;
        strategy.reserve = this.reserve;
        strategy.cooling = this.cooling;
        strategy.cooldown = this.cooldown;
        strategy.bonusType = this.bonusType;
        strategy.bonusTime = this.bonusTime;
        strategy.bonus = this.bonus;
        strategy.tier = this.tier;
        strategy.items = this.items;
        strategy.laneCount = this.laneCount;
        strategy.maxGold = this.maxGold;
        strategy.maxWood = this.maxWood;
        strategy.maxStone = this.maxStone;
        strategy.woodRate = this.woodRate;
        strategy.stoneRate = this.stoneRate;
        strategy.foodRate = this.foodRate;
        strategy.buildTime = this.buildTime;
        strategy.repairTime = this.repairTime;
        strategy.goldRate = this.goldRate;
        strategy.foodCap = this.foodCap;
        strategy.finished = this.finished;
        strategy.income = this.income;
        strategy.buildCost = this.buildCost;
        strategy.targetY = this.targetY;
        strategy.targetX = this.targetX;
        strategy.locked = this.locked;
        strategy.active = this.active;
        strategy.hidden = this.hidden;
        strategy.blocked = this.blocked;
        strategy.mode = this.mode;
        strategy.priority = this.priority;
        strategy.visible = this.visible;
        strategy.dirty = this.dirty;
        strategy.label = this.label;
        strategy.kind = this.kind;
        strategy.level = this.level;
        strategy.ready = this.ready;
        strategy.entries = this.entries;
        strategy.notes = this.notes;
        strategy.spent = this.spent;
        strategy.moveCost = this.moveCost;
        strategy.moveTime = this.moveTime;
        strategy.recomputeStats();
    }
    
    /**
     * Layout: a signed byte count, then per row one UTF and two ints, stored as strings. The whole
     * array is replaced under lock, so readers holding lock see either the old table or the new
     * one.
     */
    public final void readTable(final DataInputStream dataInputStream) throws IOException {
        final byte b = dataInputStream.readByte();
        synchronized (this.lock) {
            this.notes = new String[b][];
            for (int i = 0; i < b; ++i) {
                this.notes[i] = new String[3];
                this.notes[i][0] = dataInputStream.readUTF();
                this.notes[i][1] = String.valueOf(dataInputStream.readInt());
                this.notes[i][2] = String.valueOf(dataInputStream.readInt());
            }
        }
    }
    
    /**
     * Builds the same three-string rows as readTable, from each Order's name, amount and level.
     */
    public final void setTable(final Order[] array) throws IOException {
        synchronized (this.lock) {
            this.notes = new String[array.length][];
            for (int i = 0; i < array.length; ++i) {
                this.notes[i] = new String[3];
                this.notes[i][0] = array[i].name;
                this.notes[i][1] = String.valueOf(array[i].amount);
                this.notes[i][2] = String.valueOf(array[i].level);
            }
        }
    }
    
    /**
     * Loads with both flags set: it waits for the version and processes the queues while waiting.
     */
    public final void load(final DataInputStream dataInputStream) {
        this.loadSafe(dataInputStream, true, true);
    }
    
    /**
     * b makes this call process the queues itself, and b2 makes it wait until current reaches the
     * loaded version. Any exception, including the timeout, is logged through Game.logError and
     * not rethrown.
     */
    public final void loadSafe(final DataInputStream dataInputStream, final boolean b, final boolean b2) {
        try {
            Strategy.loadStrategy(dataInputStream, b, b2);
        }
        catch (Exception ex) {
            Game.logError("can't load strateg", true, true, ex);
        }
    }
    
    /**
     * Stream layout: int version and boolean full, then either a whole state or a short event
     * count followed by that many events. Example: current at version 4 and a batch at 5 arrive
     * with b and b2 set; one processing call applies it, current.version becomes 5 and the loop
     * ends.
     */
    private static void loadStrategy(final DataInputStream dataInputStream, final boolean b, final boolean b2) throws Exception {
        final int version = dataInputStream.readInt();
        final boolean full = dataInputStream.readBoolean();
        // Only prints a warning. The full state is still queued and applied in version order.
        if (full && Strategy.current.version >= 0) {
            System.out.println("WARNING income full strateg " + Strategy.current.version + " -> " + version);
        }
        if (full) {
            final Strategy strategy = new Strategy(0, 0, 0, 0, 0, 0);
            strategy.version = version;
            strategy.readState(dataInputStream);
            synchronized (Strategy.pendingStrategies) {
                Strategy.pendingStrategies.addElement(strategy);
            }
        }
        else {
            final short n;
            // Only a warning; every event is still read.
            if ((n = dataInputStream.readShort()) > 120) {
                System.out.println("WARNING load many strateg events " + n);
            }
            final GameEvent[] array = new GameEvent[n];
            for (int i = 0; i < n; ++i) {
                array[i] = GameEvent.read(dataInputStream);
            }
            synchronized (Strategy.pendingBatches) {
                Strategy.pendingBatches.addElement(new Pending(new Integer(version), array));
            }
        }
        final long start = System.currentTimeMillis();
        // wait until the pending updates have brought the current state to this version
        while (version != Strategy.current.version && b2) {
            if (b) {
                Strategy.processPendingWithThrow();
            }
            if (version != Strategy.current.version && System.currentTimeMillis() - start >= 60000L) {
                throw new Exception("Can't load strateg, waiting correct version is too long " + Strategy.current.version + " -> " + version);
            }
            Thread.yield();
        }
        // Without waiting, b still triggers one processing attempt, which may apply a queued
        // update other than this one.
        if (!b2 && b) {
            Strategy.processPendingWithThrow();
        }
    }
    
    /**
     * Same as processPendingWithThrow, but failures are logged instead of thrown.
     */
    public static void processPending() {
        try {
            Strategy.processPendingWithThrow();
        }
        catch (Exception ex) {
            Game.logError("Error in processStrategPullsWithThrow", true, true, ex);
        }
    }
    
    /**
     * Applies at most one update per call. Before any state exists, only a full state is taken.
     * Afterwards a full state at current.version + 1 is preferred over a batch at that version.
     * Example: current 7 with batches 9 and 10 queued does nothing until 8 arrives; three later
     * calls then apply 8, 9 and 10.
     */
    private static void processPendingWithThrow() throws Exception {
        int n = 0;
        Strategy listAt = null;
        synchronized (Strategy.pendingStrategies) {
            for (int i = 0; i < Strategy.pendingStrategies.size(); ++i) {
                final Strategy strategy = (Strategy) Strategy.pendingStrategies.elementAt(i);
                if (listAt == null || strategy.version < listAt.version) {
                    listAt = strategy;
                }
            }
        }
        Pending pending = null;
        synchronized (Strategy.pendingBatches) {
            for (int j = 0; j < Strategy.pendingBatches.size(); ++j) {
                final Pending pending2 = (Pending) Strategy.pendingBatches.elementAt(j);
                if (pending == null || ((Integer) pending2.version).intValue() < ((Integer) pending.version).intValue()) {
                    pending = pending2;
                }
            }
        }
        if (Strategy.current.version < 0) {
            if (listAt != null) {
                synchronized (Strategy.pendingStrategies) {
                    Strategy.pendingStrategies.removeElement(listAt);
                }
                listAt.copyTo(Strategy.current);
                n = 1;
            }
        }
        else if (listAt != null && listAt.version == Strategy.current.version + 1) {
            synchronized (Strategy.pendingStrategies) {
                Strategy.pendingStrategies.removeElement(listAt);
            }
            listAt.copyTo(Strategy.current);
            n = 1;
        }
        else if (pending != null && ((Integer) pending.version).intValue() == Strategy.current.version + 1) {
            synchronized (Strategy.pendingBatches) {
                Strategy.pendingBatches.removeElement(pending);
            }
            final GameEvent[] array;
            // An empty batch still advances the version but does not trigger the refresh below.
            n = (((array = (GameEvent[]) pending.events).length > 0) ? 1 : 0);
            for (int k = 0; k < array.length; ++k) {
                array[k].applyTo(Strategy.current);
            }
            Strategy.current.version = ((Integer) pending.version).intValue();
        }
        else if (listAt != null || pending != null) {
            int n2 = -1;
            if (pending != null) {
                n2 = ((Integer) pending.version).intValue();
            }
            if (listAt != null && (n2 == -1 || listAt.version < n2)) {
                n2 = listAt.version;
            }
            // Versions above current.version + 1 just wait for the gap to close. Only a lowest
            // queued version below the current one raises an exception.
            if (n2 != -1 && n2 < Strategy.current.version) {
                throw new IOException("Can't apply strateg version " + n2 + " -> " + Strategy.current.version);
            }
        }
        // After a change, the follower target is taken from the first lane, or cleared, and the
        // follower is placed at the walker's cell plus the spawn offsets. Totals are then
        // recomputed and the game is refreshed.
        if (n != 0) {
            Strategy.current.targetY = -1;
            Strategy.current.targetX = -1;
            if (Strategy.current.lanes.size() > 0) {
                Strategy.current.targetY = ((Lane) Strategy.current.lanes.firstElement()).y;
                Strategy.current.targetX = ((Lane) Strategy.current.lanes.firstElement()).x;
            }
            Strategy.current.lastX = Strategy.current.cellX + Game.spawnOffsetX;
            Strategy.current.lastY = Strategy.current.cellY + Game.spawnOffsetY;
            Strategy.current.recomputeStats();
            Game.refresh(true);
        }
    }
    
    /**
     * Field order must match the stream exactly. slot, tickCount, minDist and R are reset rather
     * than read. Entries are present only when Game.apiLevel is at least 7.
     */
    private void readState(final DataInputStream dataInputStream) throws IOException {
        this.name = dataInputStream.readUTF();
        this.owner = dataInputStream.readByte();
        this.power = dataInputStream.readShort();
        this.delay = dataInputStream.readInt();
        this.slot = 0;
        this.speed = dataInputStream.readInt();
        this.turn = dataInputStream.readShort();
        this.tickCount = 0;
        this.description = dataInputStream.readUTF();
        this.range = dataInputStream.readInt();
        this.sprite.readFrom(dataInputStream);
        this.weight = dataInputStream.readByte();
        this.minDist = Integer.MAX_VALUE;
        this.R = 0;
        this.pivot = dataInputStream.readInt();
        // Array lengths come from a signed byte and replace the ones sized in the constructor, so
        // they need not equal CityInfo.count.
        this.unitCounts = new int[dataInputStream.readByte()];
        for (int i = 0; i < this.unitCounts.length; ++i) {
            this.unitCounts[i] = dataInputStream.readShort();
        }
        this.pendingEvents.removeAllElements();
        final byte count = dataInputStream.readByte();
        this.lanes.removeAllElements();
        // Each Lane reads its own fields in place, so its format sits between the lane count and
        // gold.
        for (int n = 0; n < count; ++n) {
            this.lanes.addElement(new Lane());
            ((Lane) this.lanes.lastElement()).readFrom(dataInputStream);
        }
        this.gold = dataInputStream.readInt();
        this.crystals = dataInputStream.readInt();
        this.reserve = dataInputStream.readInt();
        this.tier = dataInputStream.readByte();
        this.bonusType = dataInputStream.readByte();
        this.bonusTime = dataInputStream.readLong();
        this.cooling = dataInputStream.readBoolean();
        this.cooldown = dataInputStream.readLong();
        this.bonus = dataInputStream.readInt();
        // Reads the item list and laneCount at this point of the stream; it does not touch lanes.
        this.readLanes(dataInputStream);
        this.maxGold = dataInputStream.readInt();
        this.maxWood = dataInputStream.readInt();
        this.maxStone = dataInputStream.readInt();
        this.goldRate = dataInputStream.readInt();
        this.woodRate = dataInputStream.readInt();
        this.stoneRate = dataInputStream.readInt();
        this.foodRate = dataInputStream.readInt();
        this.foodCap = dataInputStream.readInt();
        this.buildTime = dataInputStream.readInt();
        this.repairTime = dataInputStream.readInt();
        this.interval = dataInputStream.readInt();
        this.moveCost = dataInputStream.readInt();
        this.moveTime = dataInputStream.readInt();
        this.finished = dataInputStream.readBoolean();
        this.income = dataInputStream.readInt();
        this.buildCost = dataInputStream.readInt();
        // The label string is present in the stream only when this flag is true; otherwise it is
        // set to the empty string.
        final boolean dirty = this.dirty = dataInputStream.readBoolean();
        String utf;
        if (dirty) {
            utf = dataInputStream.readUTF();
        }
        else {
            utf = "";
        }
        this.label = utf;
        this.kind = dataInputStream.readByte();
        this.level = dataInputStream.readInt();
        this.ready = dataInputStream.readBoolean();
        this.unitBonus = new int[dataInputStream.readByte()];
        for (int j = 0; j < this.unitBonus.length; ++j) {
            this.unitBonus[j] = dataInputStream.readShort();
        }
        this.spent = dataInputStream.readInt();
        // Uses the readTable layout and replaces notes under lock.
        this.readTable(dataInputStream);
        this.active = dataInputStream.readBoolean();
        this.locked = dataInputStream.readBoolean();
        this.hidden = dataInputStream.readBoolean();
        this.blocked = dataInputStream.readBoolean();
        this.mode = dataInputStream.readByte();
        this.visible = dataInputStream.readBoolean();
        this.priority = dataInputStream.readByte();
        if (Game.apiLevel >= 7) {
            this.entries.removeAllElements();
            for (short n2 = dataInputStream.readShort(), n3 = 0; n3 < n2; ++n3) {
                this.entries.addElement(new TimedPair(dataInputStream));
            }
        }
    }
    
    /**
     * Sets dirty on every item held.
     */
    public final void markAll() {
        for (int i = 0; i < this.items.size(); ++i) {
            final Item record;
            (record = (Item) this.items.elementAt(i)).dirty = true;
        }
    }
    
    /**
     * A short count of items, each read by readItem, followed by an int for laneCount. The
     * previous items are discarded first.
     */
    private void readLanes(final DataInputStream dataInputStream) throws IOException {
        this.items.removeAllElements();
        for (short n = dataInputStream.readShort(), n2 = 0; n2 < n; ++n2) {
            this.items.addElement(readItem(dataInputStream));
        }
        this.laneCount = dataInputStream.readInt();
    }
    
    /**
     * Reads one record. uid is present only when Game.apiLevel is at least 7. openState 2 adds
     * openCost, and any positive openState adds openInfo. reforgeable and isPet each gate their
     * own block of fields.
     */
    public static Item readItem(final DataInputStream dataInputStream) throws IOException {
        final Item petRecord = new Item();
        if (Game.apiLevel >= 7) {
            petRecord.uid = dataInputStream.readInt();
        }
        petRecord.key = dataInputStream.readInt();
        petRecord.count = dataInputStream.readShort();
        petRecord.type = dataInputStream.readByte();
        petRecord.durability = dataInputStream.readInt();
        petRecord.repairPrice = dataInputStream.readInt();
        petRecord.marketable = dataInputStream.readBoolean();
        final byte b = dataInputStream.readByte();
        // The counts map is cleared, then refilled from a byte count of byte-to-int pairs. A
        // repeated key keeps the later value.
        petRecord.counts.clear();
        for (int n = 0; n < b; ++n) {
            petRecord.counts.put(new Byte(dataInputStream.readByte()), new Integer(dataInputStream.readInt()));
        }
        petRecord.equippable = dataInputStream.readBoolean();
        if ((petRecord.openState = dataInputStream.readByte()) == 2) {
            petRecord.openCost = TaggedRecord.readOptional(dataInputStream);
        }
        if (petRecord.openState > 0) {
            petRecord.openInfo = dataInputStream.readUTF();
        }
        if (petRecord.reforgeable = dataInputStream.readBoolean()) {
            petRecord.reforgeInfo = dataInputStream.readUTF();
            petRecord.crystalCost = dataInputStream.readInt();
            petRecord.goldCost = dataInputStream.readLong();
            petRecord.canReforge = dataInputStream.readBoolean();
        }
        petRecord.linkedIndex = dataInputStream.readInt();
        petRecord.label = dataInputStream.readUTF();
        petRecord.slotTitle = dataInputStream.readUTF();
        petRecord.slotDescription = dataInputStream.readUTF();
        // readExtras consumes its own fields, so its format lies between slotDescription and
        // equipped.
        petRecord.readExtras(dataInputStream);
        petRecord.equipped = dataInputStream.readByte();
        petRecord.lookTarget = dataInputStream.readInt();
        petRecord.goldPrice = dataInputStream.readInt();
        petRecord.crystalPrice = dataInputStream.readInt();
        petRecord.locked = dataInputStream.readBoolean();
        petRecord.usable = dataInputStream.readBoolean();
        petRecord.unsellable = dataInputStream.readBoolean();
        // The stream flag is inverted, so a true value makes the item unstable and counted by
        // countMarked.
        petRecord.stable = !dataInputStream.readBoolean();
        petRecord.lookKind = dataInputStream.readInt();
        petRecord.maxDurability = dataInputStream.readInt();
        petRecord.canGiveLook = dataInputStream.readBoolean();
        petRecord.hasUpgradeStones = dataInputStream.readBoolean();
        petRecord.upgradeLevel = dataInputStream.readByte();
        petRecord.maxUpgradeLevel = dataInputStream.readByte();
        petRecord.dirty = dataInputStream.readBoolean();
        petRecord.category = dataInputStream.readByte();
        if (petRecord.isPet = dataInputStream.readBoolean()) {
            petRecord.summonInfo = dataInputStream.readUTF();
            petRecord.hasSpeedTrainItems = dataInputStream.readBoolean();
            petRecord.hasPullTrainItems = dataInputStream.readBoolean();
            petRecord.hasKnockbackTrainItems = dataInputStream.readBoolean();
            petRecord.hasAllyBoostTrainItems = dataInputStream.readBoolean();
            petRecord.hasFreezeTrainItems = dataInputStream.readBoolean();
            petRecord.hasBurnTrainItems = dataInputStream.readBoolean();
            petRecord.hasRangeTrainItems = dataInputStream.readBoolean();
            petRecord.hasHealthTrainItems = dataInputStream.readBoolean();
        }
        petRecord.firstStat = dataInputStream.readInt();
        petRecord.secondStat = dataInputStream.readInt();
        petRecord.thirdStat = dataInputStream.readInt();
        petRecord.fourthStat = dataInputStream.readInt();
        petRecord.rangeFrom = dataInputStream.readInt();
        petRecord.rangeTo = dataInputStream.readInt();
        petRecord.statG = dataInputStream.readInt();
        petRecord.statH = dataInputStream.readInt();
        return petRecord;
    }
    
    static {
        // Created with 240, 240 for the first two Walker arguments and zero for the rest. version
        // stays -1 until the first full state is applied.
        current = new Strategy(240, 240, 0, 0, 0, 0);
    }
}
