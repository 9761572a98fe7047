package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the game-server stand-in: battles.
 *
 * 1300000 [int enemy][int x][int y] the hero (at x, y in map pixels) met the map's enemy: reply
 * 1300001 the battle on offer, [boolean local][boolean fleeAllowed][boolean retreatAllowed][int
 * seconds][UTF question] and the battle's snapshot: the hero's unit and two of the enemy's kind
 * on an arena of SPAN x SPAN cells around the hero, whose corner cells become road while it runs.
 * An enemy that does not chase the hero (World.enemyReaction not 2) was met by his own doing: a
 * local battle he may decline; else it came for him and the battle runs unless he flees, which
 * the rules allow against enemies of grade 1 (level code below 20000).
 * 1300010 [int n][n x (int type, unitId, targetId, x, y, abilityId)] the player's orders; reply
 * 1300011 [int n][n x event] the events up to now, [boolean over], and when over [boolean won]
 * [UTF result] and the hero stream. The battle's clock starts with the first 1300010. Each
 * unit walks to its target until it is within RANGE (x only, as the client does) and hits it
 * every period; enemies go for the hero's unit, the hero's unit for whom the player orders
 * (and, that one dead, the nearest enemy). A kill earns the player KILL_POINTS; the battle ends
 * when one side is down: a win pays the points in gold and, against a wolf, counts toward the
 * quest (World.wolvesKilled); the hero keeps his unit's hp (at least 1), which then comes back
 * over time (Hero.regenerate).
 * 1300020 flee: 1300021 and the hero stream when the rules allow, else 1300022 [UTF reason].
 */
class Arena {
    static final int SPAN = 6;
    static final int RANGE = 24;
    /** Pixels per 100000 ms, straight and diagonal, as the client's units walk. */
    static final int SPEED = 5000;
    static final int ENEMY_HP = 30;
    static final int ENEMY_DAMAGE = 5;
    static final int ENEMY_PERIOD = 1200;
    static final int KILL_POINTS = 10;
    /** The hero's ability 0: damage, cooldown in ms, charges. */
    static final int CAST_DAMAGE = 15;
    static final int CAST_COOLDOWN = 5000;
    static final int HIT_FLIGHT = 400;
    static final int HERO = 1;

    private final GameServer server;
    /** The battle on offer or running; null when there is none. */
    Battle battle;
    /** How often the hero fled. */
    int flights;

    Arena(GameServer server) {
        this.server = server;
    }

    /** The settings this part adds to the login reply. */
    void writeSettings(DataOutputStream out) throws IOException {
    }

    /** One unit: id, team (1 the hero's), place, hp, damage and ms between hits, target unit or goal point. */
    static class Unit {
        int id, team, x, y, hp, maxHp, damage, period, target = -1, goalX, goalY;
        long nextHit;
        /** Thousandths of a pixel walked but not yet taken. */
        long carry;
        String name;

        Unit(int id, int team, String name, int x, int y, int hp, int maxHp, int damage, int period) {
            this.id = id;
            this.team = team;
            this.name = name;
            this.x = goalX = x;
            this.y = goalY = y;
            this.hp = hp;
            this.maxHp = maxHp;
            this.damage = damage;
            this.period = period;
        }
    }

    static class Battle {
        int enemy, cellX, cellY;
        boolean local, fleeAllowed;
        final List<Unit> units = new ArrayList<Unit>();
        /** Events not yet sent, each {time, bytes, type}, in time order. */
        final List<Object[]> events = new ArrayList<Object[]>();
        long start = -1, time;
        int points, charges = 3;
        long castReady;
        /** The orders received, each "type unit target x y ability". */
        final List<String> orders = new ArrayList<String>();

        Unit unit(int id) {
            for (Unit u : units) {
                if (u.id == id) {
                    return u;
                }
            }
            return null;
        }
    }

    /** Answers command if it is one of this part's; false if not. */
    boolean answer(int command, DataInputStream in, DataOutputStream out) throws IOException {
        switch (command) {
            case 1300000: {
                int enemy = in.readInt();
                int x = in.readInt();
                int y = in.readInt();
                GameServer.log(command, "battle enemy=" + enemy + " x=" + x + " y=" + y);
                World world = server.world;
                if (enemy < 0 || enemy >= world.enemyNames.length) {
                    out.writeInt(1300002);
                    out.writeUTF("Нет такого врага");
                    return true;
                }
                battle = newBattle(enemy, x, y);
                out.writeInt(1300001);
                out.writeBoolean(battle.local);
                out.writeBoolean(battle.fleeAllowed);
                out.writeBoolean(false);
                out.writeInt(10);
                out.writeUTF(battle.local ? world.enemyNames[enemy] + ": напасть?" : world.enemyNames[enemy] + " нападает! В бой?");
                writeSnapshot(out);
                return true;
            }
            case 1300010: {
                int n = in.readInt();
                StringBuilder text = new StringBuilder();
                Battle b = battle;
                for (int i = 0; i < n; i++) {
                    int[] o = {in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
                    String order = o[0] + " " + o[1] + " " + o[2] + " " + o[3] + " " + o[4] + " " + o[5];
                    text.append(i > 0 ? "; " : "").append(order);
                    if (b != null) {
                        b.orders.add(order);
                        order(b, o);
                    }
                }
                GameServer.log(command, "battle turn orders=" + text);
                if (b == null) {
                    out.writeInt(1300012);
                    out.writeUTF("Боя нет");
                    return true;
                }
                advance(b);
                out.writeInt(1300011);
                List<Object[]> due = new ArrayList<Object[]>();
                for (Object[] e : b.events) {
                    if ((Long) e[0] <= b.time) {
                        due.add(e);
                    }
                }
                b.events.removeAll(due);
                out.writeInt(due.size());
                for (Object[] e : due) {
                    out.write((byte[]) e[1]);
                }
                boolean heroDown = b.unit(HERO).hp <= 0;
                if (heroDown || alive(b, 2) == 0) {
                    // the abilities' readiness (event 8) no longer matters
                    for (int i = b.events.size() - 1; i >= 0; i--) {
                        if ((Integer) b.events.get(i)[2] == 8) {
                            b.events.remove(i);
                        }
                    }
                }
                boolean over = b.events.isEmpty() && (heroDown || alive(b, 2) == 0);
                out.writeBoolean(over);
                if (over) {
                    Hero hero = server.hero;
                    // no hp comes back during the battle: the hero keeps his unit's
                    hero.regenerate();
                    hero.income = Math.max(1, b.unit(HERO).hp);
                    if (!heroDown) {
                        hero.gold += b.points;
                        World world = server.world;
                        if (world.enemyNames[b.enemy].equals(World.QUEST_ENEMY)) {
                            world.wolvesKilled = Math.min(world.wolvesNeeded, world.wolvesKilled + 1);
                        }
                    }
                    out.writeBoolean(!heroDown);
                    out.writeUTF(heroDown ? "Поражение" : "Победа! Золото +" + b.points);
                    hero.write(out, false);
                    battle = null;
                }
                return true;
            }
            case 1300020: {
                GameServer.log(command, "flee");
                if (battle == null || !battle.fleeAllowed) {
                    out.writeInt(1300022);
                    out.writeUTF("Не убежать");
                    return true;
                }
                battle = null;
                flights++;
                out.writeInt(1300021);
                server.hero.write(out, false);
                return true;
            }
        }
        return false;
    }

    private Battle newBattle(int enemy, int x, int y) {
        World world = server.world;
        Hero hero = server.hero;
        hero.regenerate();
        Battle b = new Battle();
        b.enemy = enemy;
        b.local = world.enemyReaction[enemy] != 2;
        b.fleeAllowed = world.enemyLevel[enemy] < 20000;
        int t = World.TILE;
        b.cellX = Math.max(0, Math.min(World.WIDTH - SPAN, x / t - SPAN / 2));
        b.cellY = Math.max(0, Math.min(World.HEIGHT - SPAN, y / t - SPAN / 2));
        int left = b.cellX * t, top = b.cellY * t, size = SPAN * t;
        int hx = Math.max(left + t / 2, Math.min(left + size - t / 2, x));
        int hy = Math.max(top + t, Math.min(top + size - t, y));
        // the enemies stand on the side of the arena away from the hero
        int ex = hx < left + size / 2 ? left + size - t / 2 : left + t / 2;
        b.units.add(new Unit(HERO, 1, hero.name, hx, hy, hero.income, hero.maxGold, hero.maxWood, hero.maxStone));
        String name = world.enemyNames[enemy];
        b.units.add(new Unit(2, 2, name, ex, hy - t / 2, ENEMY_HP, ENEMY_HP, ENEMY_DAMAGE, ENEMY_PERIOD));
        b.units.add(new Unit(3, 2, name, ex, hy + t / 2, ENEMY_HP, ENEMY_HP, ENEMY_DAMAGE, ENEMY_PERIOD));
        return b;
    }

    private static int alive(Battle b, int team) {
        int n = 0;
        for (Unit u : b.units) {
            n += u.team == team && u.hp > 0 ? 1 : 0;
        }
        return n;
    }

    /** An order of the player: type 2 follow/attack targetId or walk to (x, y); type 1 cast ability 0 on targetId. */
    private void order(Battle b, int[] o) throws IOException {
        Unit u = b.unit(o[1]);
        if (u == null || u.team != 1 || u.hp <= 0) {
            return;
        }
        long now = Math.max(b.time, 0);
        if (o[0] == 2) {
            u.target = o[2];
            u.goalX = o[3];
            u.goalY = o[4];
            moveEvent(b, now, u);
        } else if (o[0] == 1 && o[5] == 0 && b.charges > 0 && now >= b.castReady) {
            Unit target = b.unit(o[2]);
            if (target == null || target.hp <= 0) {
                return;
            }
            b.charges--;
            b.castReady = now + CAST_COOLDOWN;
            Event e = new Event(1, now);
            // the hit (RecordHeader): not flipped, caster, target, point, elapsed, cost, anim 0,
            // one entry: the target's damage in thousandths (RecordEntry)
            e.out.writeBoolean(false);
            for (int v : new int[]{u.id, target.id, target.x, target.y, 0, 0, 0, 1}) {
                e.out.writeInt(v);
            }
            e.out.writeInt(target.id);
            e.out.writeLong(CAST_DAMAGE * 1000L);
            e.out.writeLong(0);
            for (int i = 0; i < 29; i++) {
                e.out.writeInt(0);
            }
            e.out.writeInt(0);
            add(b, e);
            damage(b, u, target, CAST_DAMAGE, now + HIT_FLIGHT, false);
            Event ready = new Event(8, b.castReady);
            ready.out.writeInt(1);
            ready.out.writeInt(0);
            add(b, ready);
        }
    }

    /** Runs the battle's units up to now, in steps of 100 ms. */
    private void advance(Battle b) throws IOException {
        long clock = System.currentTimeMillis();
        if (b.start < 0) {
            b.start = clock;
            for (Unit u : b.units) {
                if (u.team != 1) {
                    u.target = HERO;
                    moveEvent(b, 0, u);
                }
            }
        }
        long now = clock - b.start;
        for (; b.time + 100 <= now; b.time += 100) {
            for (Unit u : b.units) {
                step(b, u, b.time + 100);
            }
        }
    }

    private void step(Battle b, Unit u, long t) throws IOException {
        if (u.hp <= 0 || b.unit(HERO).hp <= 0 || alive(b, 2) == 0) {
            return;
        }
        Unit target = u.target >= 0 ? b.unit(u.target) : null;
        if (target != null && target.hp <= 0 && u.team == 1) {
            target = null;
            for (Unit o : b.units) {
                if (o.team != 1 && o.hp > 0 && (target == null
                        || Math.abs(o.x - u.x) + Math.abs(o.y - u.y) < Math.abs(target.x - u.x) + Math.abs(target.y - u.y))) {
                    target = o;
                }
            }
            u.target = target == null ? -1 : target.id;
            moveEvent(b, t, u);
        }
        if (target != null && target.hp <= 0) {
            return;
        }
        int gx = target != null ? target.x : u.goalX;
        int gy = target != null ? target.y : u.goalY;
        if (target != null && Math.abs(gx - u.x) <= RANGE) {
            if (t >= u.nextHit) {
                u.nextHit = t + u.period;
                Event e = new Event(2, t);
                e.out.writeInt(u.id);
                e.out.writeInt(target.id);
                // no damage of its own (the hit, event 3, brings it), no stun, no pushes, icon 0
                e.out.writeLong(0);
                e.out.writeLong(0);
                e.out.writeLong(0);
                for (int i = 0; i < 8; i++) {
                    e.out.writeInt(0);
                }
                e.out.writeByte(0);
                add(b, e);
                damage(b, u, target, u.damage, t + HIT_FLIGHT, true);
            }
            return;
        }
        u.carry += SPEED * 100L;
        int pixels = (int) (u.carry / 100000);
        u.carry %= 100000;
        u.x += Math.max(-pixels, Math.min(pixels, gx - u.x));
        u.y += Math.max(-pixels, Math.min(pixels, gy - u.y));
    }

    /**
     * from hits to for amount at time t: the hit (event 3, unless a cast's entry brings the
     * damage); a kill (event 4) and, by the hero's side, the points (event 14).
     */
    private void damage(Battle b, Unit from, Unit to, int amount, long t, boolean hitEvent) throws IOException {
        to.hp = Math.max(0, to.hp - amount);
        if (hitEvent) {
            Event hit = new Event(3, t);
            hit.out.writeInt(to.id);
            hit.out.writeLong(amount * 1000L);
            add(b, hit);
        }
        if (to.hp == 0) {
            Event kill = new Event(4, t);
            kill.out.writeInt(to.id);
            add(b, kill);
            if (from.team == 1) {
                b.points += KILL_POINTS;
                Event gold = new Event(14, t);
                gold.out.writeInt(1);
                gold.out.writeInt(b.points);
                add(b, gold);
            }
        }
    }

    /** The unit's move order (event 0): follow its target, else walk to its goal. */
    private void moveEvent(Battle b, long t, Unit u) throws IOException {
        Event e = new Event(0, t);
        e.out.writeInt(u.id);
        e.out.writeInt(u.target);
        e.out.writeInt(u.goalX);
        e.out.writeInt(u.goalY);
        e.out.writeBoolean(false);
        e.out.writeInt(0);
        e.out.writeInt(0);
        add(b, e);
    }

    /** An event: [int type][int time] and its fields (client BattleEvent.read). */
    static class Event {
        final int type;
        final long time;
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Event(int type, long time) throws IOException {
            this.type = type;
            this.time = time;
            out.writeInt(type);
            out.writeInt((int) time);
        }
    }

    /** Queues the event after those not later than it. */
    private static void add(Battle b, Event e) {
        int i = b.events.size();
        while (i > 0 && (Long) b.events.get(i - 1)[0] > e.time) {
            i--;
        }
        b.events.add(i, new Object[]{e.time, e.bytes.toByteArray(), e.type});
    }

    // ---- the snapshot (client Game2.load, PlayerState, GameActor.readState) ----

    private void writeSnapshot(DataOutputStream out) throws IOException {
        Battle b = battle;
        int[][] corners = {{0, 0}, {SPAN - 1, 0}, {0, SPAN - 1}, {SPAN - 1, SPAN - 1}};
        out.writeInt(corners.length);
        for (int[] c : corners) {
            out.writeInt(b.cellX + c[0]);
            out.writeInt(b.cellY + c[1]);
            out.writeInt(World.ROAD);
        }
        out.writeInt(0);
        out.writeInt(b.cellX);
        out.writeInt(b.cellY);
        out.writeInt(SPAN);
        out.writeInt(SPAN);
        // the player: team 1, allies 1, points 0, charges, stun, progress, cooldown; ability 0
        // (cooldown 0, base, charges); no timed effects; his unit
        for (int v : new int[]{1, 1, 0, b.charges, 0, 0, 0, 1}) {
            out.writeInt(v);
        }
        out.writeByte(0);
        out.writeInt(0);
        out.writeInt(CAST_COOLDOWN);
        out.writeInt(b.charges);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(HERO);
        out.writeInt(b.units.size());
        for (Unit u : b.units) {
            writeUnit(out, u);
        }
        // time, 2 ints, no casts in flight, a boolean, an int
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeInt(0);
    }

    private static void ints(DataOutputStream out, int... values) throws IOException {
        for (int v : values) {
            out.writeInt(v);
        }
    }

    /** A unit in GameActor.readState order: drawn with look 0 of the sprite table (state 1). */
    private static void writeUnit(DataOutputStream out, Unit u) throws IOException {
        out.writeInt(u.id);
        out.writeBoolean(u.team == 1);
        out.writeInt(u.team);
        ints(out, u.x, u.y);
        out.writeLong(u.hp);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeBoolean(false);
        ints(out, u.target, u.goalX, u.goalY);
        out.writeLong(0);
        out.writeLong(0);
        ints(out, 0, 0, 0);
        out.writeBoolean(false);
        ints(out, 0, 0, 0, 0);
        out.writeBoolean(false);
        ints(out, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0);
        out.writeLong(0);
        out.writeLong(0);
        out.writeLong(0);
        ints(out, 0, 0, 0, 0, 0, 0, 0, 0);
        out.writeByte(0);
        // x, y, state 1, no projectile; launch offsets; kind 0, looks, team
        ints(out, u.x, u.y, 1, -1);
        out.writeShort(0);
        out.writeShort(-13);
        out.writeShort(0);
        ints(out, 0, 0, 0, 0, u.team, 0);
        out.writeLong(u.hp);
        out.writeLong(u.maxHp);
        // stats: speeds straight and diagonal, range
        ints(out, SPEED, SPEED, 0, 0, 0, 0, RANGE, 0, 0, u.id, 1, 0, 0, 0);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        ints(out, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        out.writeUTF(u.name);
        out.writeBoolean(u.team == 1);
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeLong(0);
        out.writeBoolean(false);
        out.writeByte(u.team == 1 ? 0 : 1);
        out.writeShort(0);
    }
}
