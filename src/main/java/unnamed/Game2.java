/*
 * Simulates a timed battle on a tile map and keeps it ready for drawing. load reads obstacles,
 * regions, the view cell, player state, units, the clock and in-flight hits from a stream, then
 * updateView and rebuildMap prepare the view bounds and map tiles. Each tick advances the clock in
 * slices of at most maxStep: it counts down player cooldowns and timers, moves and attacks units,
 * flies pending hits, and applies queued BattleEvents once their time has come. Simulation,
 * drawing and lookups share one lock; outgoing messages use a second lock with a rate limit for
 * type 2; static current and pending slots let other code reach the active instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game2 {

	public boolean refreshing = false;

	public static final int[] STEP = { 1, 0 };

	/**
	 * Milliseconds into an attack at which resolveAttack runs, and the flight time of a pending
	 * hit before its entries apply; drawPendingHits also spreads a hit's path over this span.
	 */
	public static int hitDuration = 400;

	/**
	 * An attack ends once hitTime reaches this. Keeping it at or above hitDuration lets the hit
	 * land first; otherwise the attack normally resets before hitTime can cross hitDuration.
	 */
	public static int attackWindow = 500;

	/**
	 * Longest slice advance simulates at once; tryApplyNext uses half of it for its extra catch-up
	 * passes.
	 */
	public static int maxStep = 100;

	/**
	 * Index 0 is no movement, 1 to 8 are the eight neighbours starting at +x (1 is +x, 5 is -x,
	 * odd indices axis-aligned, even ones diagonal), and 9 to 16 move two cells along one axis and
	 * one along the other. tickUnit indexes this with the result of Entity.directionOf.
	 */
	public static final int[][] NEIGHBOR_OFFSETS = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 },
			{ -1, -1 }, { 0, -1 }, { 1, -1 }, { 2, 1 }, { 1, 2 }, { -1, 2 }, { -2, 1 }, { -2, -1 }, { -1, -2 },
			{ 1, -2 }, { 2, -1 } };

	/**
	 * Width and height, in cells, of the view that updateView bounds; margin adds extra cells
	 * around it.
	 */
	public static int[] viewSpan = { 6, 6 };

	public static int[] margin = { 1, 1 };

	public static final int[][] HP_BAR_OFFSETS = { { -18, -10 }, { -17, -25 } };

	/**
	 * Minimum milliseconds between two sends of the held type-2 message in drainMessages.
	 */
	public static int speedLimit = 1200;

	/**
	 * Points the player gains for each full levelCost milliseconds collected by addPlayerTime.
	 */
	public static int playerGain = 50;

	public static int levelCost = 3000;

	public static int[] hpSteps = { 100, 200, 300 };

	public static int[] idleSteps = { 100, 200, 300 };

	public static int[] colors = { 0x7f7f7f, 0xffff00, 0xff0000 };

	/**
	 * Points the player gains when one of their allied units lands an attack in resolveAttack,
	 * unless the player is stunned.
	 */
	public static int actionBonus = 50;

	public static int defaultCooldown = 10;

	public static int stunDuration = 1200;

	public static int stunCooldown = 500;

	public static int castTime = 1500;

	/** Milliseconds over which popups, effect icons and the damage number rise 30 px. */
	public static int popupDuration = 1000;

	/**
	 * Same length as EFFECT_IDS; resolveAttack indexes EFFECT_IDS by the attacker's spriteIndex.
	 */
	public static final int[] animIds = { 1, 2, 3, 5, 7, 15, 14, 17, 19, 21, 23, 24, 16, 20, 22, 25, 26, 27, 18, 28,
			29, 30, 31, 32, 33, 34 };

	/**
	 * Animation id given to the target's setAnimation when an attack lands; an attacker
	 * spriteIndex of 26 or more throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] EFFECT_IDS = { 36, -1, 36, -1, -1, 36, 36, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, 38, 37, -1, -1, -1, -1 };

	/**
	 * These four values define a unit's collision box relative to its position: x from x+bodyLeft
	 * to x+bodyLeft+bodyWidth, y from y+bodyTop to y+bodyTop+bodyHeight. pushUnit probes one pixel
	 * past the leading edge, so a unit at x=100 tests column 94 when moving left and 106 when
	 * moving right.
	 */
	public static int bodyHeight = 5;

	public static int bodyWidth = 10;

	public static int bodyLeft = -5;

	public static int bodyTop = -2;

	public static int iconX = 36;

	public static int iconY = 36;

	public static int labelX = -18;

	public static int labelY = -34;

	/**
	 * tick calls advance only while this equals STATE_MOVING; any other value makes tick do
	 * nothing.
	 */
	private int state = STATE_MOVING;

	private static final int STATE_MOVING = 3;

	/**
	 * View cell read by load; updateView derives the origin and view bounds from it.
	 */
	public int cellX, cellY;

	/**
	 * Pixel position of cell (cellX-1, cellY-1); with cellX=3 and 16-pixel tiles originX is 32.
	 */
	public int originX, originY;

	/**
	 * Results of Game.level.clampCell for the view corners widened by margin cells.
	 */
	public int viewMinX, viewMinY, viewMaxX, viewMaxY;

	public PlayerState player;

	private TileMap map;

	/**
	 * Tile overrides that rebuildMap reapplies through recordAndSetTile.
	 */
	private Obstacle[] obstacles;

	/**
	 * Objects that rebuildMap re-adds to the map as fresh CellObjects.
	 */
	private CellObject[] regions;

	/**
	 * Units keyed by Integer ownerId; load fills it, and events of types 5 and 7 remove and put
	 * units.
	 */
	private Hashtable units = new Hashtable();

	/**
	 * Simulation clock in milliseconds, compared with BattleEvent.time to decide when events are
	 * due.
	 */
	public int time;

	/**
	 * TextUtil.now at the last advance; -1 means no advance yet, so the first one simulates no
	 * time.
	 */
	public long lastTick = -1;

	/**
	 * Only the front is examined, so events apply strictly in the order addEvents appended them.
	 */
	private Vector events = new Vector();

	/**
	 * RecordHeader hits in flight or playing their animation; tickPendingHits advances them and
	 * drawPendingHits paints them.
	 */
	private Vector pendingHits = new Vector();

	/**
	 * Guards units, events, pendingHits and the dirty list across tick, draw and lookups. Java
	 * monitors are reentrant, so getUnit and addPendingHit may lock again inside tick.
	 */
	private final Object lock = new Object();

	/**
	 * Milliseconds units and hits move in the current pass of advance. When advance returns it
	 * holds only the sum of the catch-up time tryApplyNext requested, not the regular elapsed
	 * time.
	 */
	public int delta = 0;

	/**
	 * Milliseconds that also advance the clock, cooldowns and player timers in the current pass; a
	 * catch-up pass that sets delta alone moves units without advancing time.
	 */
	public int pendingDelta = 0;

	/**
	 * Ordered list of units whose sprites draw paints; markDirty inserts into it and clearDirty
	 * empties it.
	 */
	private EventQueue dirty = new EventQueue();

	/**
	 * Messages of every type except 2, returned in posting order by drainMessages.
	 */
	private Vector outbox = new Vector();

	/**
	 * Latest type-2 message, held until speedLimit has passed since the last one was sent.
	 */
	private Message pendingMessage = null;

	/**
	 * Separate from lock, so posting or draining messages never waits for a simulation step.
	 */
	private final Object messageLock = new Object();

	private long lastMessageTime = 0;

	/**
	 * Passed to paintSprite; cleared to -1 when the player's team starts a pending hit.
	 */
	public int focusId = -1;

	public boolean interrupted = false;

	public int sparks = 0;

	public int focusIndex = -1;

	/**
	 * Event time of the last applied event, pushed forward by catch-up passes; with lastClockTime
	 * it keeps the spacing between events.
	 */
	private int lastEventTime;

	private int lastClockTime;

	/**
	 * Without a stream load is skipped, leaving obstacles, regions and player null; advance
	 * dereferences player as soon as time has elapsed.
	 */
	public Game2(TileMap map, DataInputStream in) throws Exception {
		this.map = map;
		if (in != null)
			load(in);
	}

	/**
	 * Scales value by percent given in thousandths of a percent. A positive percent multiplies:
	 * 300 at 50000 gives 300*150000/100000 = 450. A negative percent divides instead, so
	 * reductions never reach zero: 300 at -50000 gives 300*100000/150000 = 200, and a result that
	 * rounds to 0 is clamped to 1 (or -1 for negative values). Zero stays zero. value*100000 must
	 * fit in a long.
	 */
	public static long scaleByPercent(long value, int percent) {
		if (value == 0)
			return 0;
		if (value > 0) {
			if (percent < 0)
				return Math.max(1, (value * 100000) / (100000 - percent));
			return (value * (100000 + percent)) / 100000;
		} else {
			if (percent < 0)
				return Math.min(-1, (value * 100000) / (100000 - percent));
			return (value * (100000 + percent)) / 100000;
		}
	}

	/**
	 * Starts from map.undoChanges and flushDeferred, then sets obstacle tiles through
	 * recordAndSetTile. Every region's cell is cleared before any region is re-added, so a clear
	 * for one region cannot wipe another region added earlier in the same pass.
	 */
	private void rebuildMap() {
		map.undoChanges();
		map.flushDeferred();
		for (int i = 0; i < obstacles.length; i++) {
			map.recordAndSetTile(obstacles[i].x, obstacles[i].y, obstacles[i].tile);
		}
		for (int i = 0; i < regions.length; i++) {
			CellObject r = regions[i];
			// The cleared cell is the one under the region's bottom edge: column x/tileWidth, row
			// (y+height)/tileHeight.
			map.clearCellDeferred(r.x / Level.tileWidth, (r.y + r.height) / Level.tileHeight);
		}
		for (int i = 0; i < regions.length; i++) {
			CellObject r = regions[i];
			map.addObject(new CellObject(r.x, r.y, r.overlayIndex, r.height), true);
		}
	}

	/**
	 * Holds lock for the whole step, so draw and lookups see units before or after a tick, never
	 * mid-step.
	 */
	public final void tick() {
		synchronized (lock) {
			switch (state) {
			default:
				break;
			case STATE_MOVING:
				advance();
				break;
			}
		}
	}

	// Advances the simulation by the elapsed time in steps of at most maxStep
	private void advance() {
		delta = 0;
		pendingDelta = 0;
		// On the first call lastTick becomes now, so remaining is zero and no time is simulated.
		if (lastTick == -1)
			lastTick = TextUtil.now;
		long now = TextUtil.now;
		long remaining = now - lastTick;
		lastTick = now;
		int totalDelta = 0;
		// Splits the elapsed time into slices of at most maxStep: 250 ms with maxStep 100 runs
		// slices of 100, 100 and 50.
		while (remaining > 0) {
			int step = (int) Math.min(remaining, maxStep);
			remaining -= step;
			delta = step;
			pendingDelta = step;
			boolean firstPass = true;
			// Repeats the slice while processEvents asked for catch-up time. tryApplyNext asks
			// only on the first pass, so each slice runs at most two passes.
			do {
				if (pendingDelta > 0)
					time += pendingDelta;

				if (pendingDelta > 0) {
					for (Enumeration en = player.abilities.elements(); en.hasMoreElements();) {
						Ability a = (Ability) en.nextElement();
						// A running cooldown bottoms out at 1, never 0, from time alone: cooldown
						// 30 after a 100 ms pass becomes 1. Only an event of type 8 sets it to 0.
						a.cooldown = (a.cooldown > 0) ? Math.max(1, a.cooldown - pendingDelta) : 0;
					}
					if (player.stunTicks > 0) {
						player.stunTicks -= pendingDelta;
						if (player.stunTicks <= 0)
							player.stunTicks = 0;
					}

					// Walks backwards so removeElementAt does not shift an unvisited entry into
					// the current index; te[0] is the remaining milliseconds.
					for (int i = player.timedEffects.size() - 1; i >= 0; i--) {
						int[] te = (int[]) player.timedEffects.elementAt(i);
						te[0] -= pendingDelta;
						if (te[0] <= 0)
							player.timedEffects.removeElementAt(i);
					}
				}
				if (delta > 0 || pendingDelta > 0)
					tickUnits(delta, pendingDelta);
				if (delta > 0)
					tickPendingHits(delta);
				// Cleared so that only values processEvents sets can trigger another pass.
				delta = 0;
				pendingDelta = 0;
				processEvents(firstPass);
				firstPass = false;
				// Only catch-up time is summed here, because delta was reset before processEvents.
				if (delta > 0)
					totalDelta += delta;
			} while (delta != 0 || pendingDelta != 0);
		}

		delta = totalDelta;
	}

	/**
	 * Reads, in order: an int obstacle count and three ints per obstacle; an int group count, each
	 * group a short size then four shorts per region; cellX, cellY and two skipped ints; the
	 * player; an int unit count and the units; the clock and two skipped ints; an int pending-hit
	 * count and the hits; a skipped boolean and a skipped int. Only the obstacle count is checked;
	 * a negative group, group size, unit or hit count just reads nothing.
	 */
	private void load(DataInputStream in) throws Exception {
		int obstacleCount = in.readInt();
		if (obstacleCount < 0)
			throw new IOException("Invalid obstacle count: " + obstacleCount);
		Vector obstacleList = new Vector();
		for (int i = 0; i < obstacleCount; i++)
			obstacleList.addElement(new Obstacle(in.readInt(), in.readInt(), in.readInt()));
		obstacles = new Obstacle[obstacleList.size()];
		obstacleList.copyInto(obstacles);
		Vector regionList = new Vector();
		int regionGroupCount = in.readInt();
		for (int i = 0; i < regionGroupCount; i++) {
			short groupSize = in.readShort();
			for (int j = 0; j < groupSize; j++)
				regionList.addElement(
						new CellObject(in.readShort(), in.readShort(), in.readShort(), in.readShort()));
		}
		regions = new CellObject[regionList.size()];
		for (int i = 0; i < regionList.size(); i++) {
			regions[i] = (CellObject) regionList.elementAt(i);

		}
		cellX = in.readInt();
		cellY = in.readInt();
		in.readInt();
		in.readInt();
		player = new PlayerState(this, in);
		units = new Hashtable();
		int unitCount = in.readInt();
		for (int i = 0; i < unitCount; i++) {
			GameActor actor = new GameActor(in);
			// A later unit with the same ownerId replaces an earlier one.
			units.put(new Integer(actor.ownerId), actor);
		}
		time = in.readInt();
		// Both event baselines start at the loaded clock, so the first event's spacing is measured
		// from load time.
		lastClockTime = time;
		in.readInt();
		in.readInt();
		int pendingHitCount = in.readInt();
		for (int i = 0; i < pendingHitCount; i++) {
			RecordHeader hit = new RecordHeader(in);
			pendingHits.addElement(hit);
		}
		in.readBoolean();
		lastEventTime = time;
		in.readInt();
		updateView();
		rebuildMap();
	}

	/**
	 * Both corners are pixel points inside the widened view: the minimum is one pixel past the
	 * left edge of cell cellX-1-margin, the maximum one pixel before the right edge of cell
	 * cellX+viewSpan+margin. With cellX=3, margin 1, viewSpan 6 and 16-pixel tiles, x reaches
	 * clampCell as 17 and 175.
	 */
	private void updateView() {

		int[] screen = new int[2];
		originX = (cellX - 1) * Level.tileWidth;
		originY = (cellY - 1) * Level.tileHeight;

		Game.level.clampCell((cellX - 1 - margin[0]) * Level.tileWidth + 1,
				(cellY - 1 - margin[1]) * Level.tileHeight + 1, screen);
		viewMinX = screen[0];
		viewMinY = screen[1];
		Game.level.clampCell((cellX + viewSpan[0] + 1 + margin[0]) * Level.tileWidth - 1,
				(cellY + viewSpan[1] + 1 + margin[1]) * Level.tileHeight - 1, screen);
		viewMaxX = screen[0];
		viewMaxY = screen[1];
		Game.level.clampCell((cellX + viewSpan[0] + 1) * Level.tileWidth - 1,
				(cellY + viewSpan[1] + 1) * Level.tileHeight - 1, screen);
	}

	/**
	 * Returns null for an unknown id; callers here check for it.
	 */
	public final GameActor getUnit(int id) {
		GameActor unit;
		synchronized (lock) {
			unit = (GameActor) units.get(new Integer(id));
		}
		return unit;
	}

	public final boolean isEventQueueEmpty() {
		boolean empty;
		synchronized (lock) {
			empty = events.size() <= 0;
		}
		return empty;
	}

	/**
	 * Appends in array order. Since only the front is checked, an early event queued behind a
	 * later one waits for that later one.
	 */
	public final void addEvents(BattleEvent[] incoming) {
		synchronized (lock) {
			for (int i = 0; i < incoming.length; i++) {
				events.addElement(incoming[i]);
			}
		}
	}

	/**
	 * Applies due events one after another until tryApplyNext declines, yielding the thread
	 * between them.
	 */
	private void processEvents(boolean yield) {
		while (tryApplyNext(yield))
			Thread.yield();
	}

	// --- Apply the next pending event if its time has come ---
	// `yield` is true on the first pass of a step; only then may the clock be
	// advanced toward queued events
	private boolean tryApplyNext(boolean yield) {
		if (events.size() <= 0)
			return false; // Nothing to process

		BattleEvent front = (BattleEvent) events.firstElement(); // Next event to process
		BattleEvent lastqueue = (BattleEvent) events.lastElement(); // Last event in queue
		int pastTime = front.time - lastEventTime; // Event time since the last applied event
		int deltaTime = time - lastClockTime; // Clock time since the last applied event

		// Without skipWaiting a future event simply waits, so the next branch runs only when
		// skipWaiting is set.
		if (!Player.skipWaiting && front.time > time) {
			return false;
		}

		if (front.time > time) {
			// Fast-forward: on the first pass, when the next event is more than maxStep away,
			// request an extra pass of maxStep/2 on both delta and pendingDelta, which advances
			// the clock too. With maxStep 100 and the event 350 ms ahead, the clock jumps 50 ms.
			if (yield && front.time - time > maxStep) {
				delta = maxStep / 2;
				pendingDelta = maxStep / 2;
			}
			return false;
		}
		// The event is due, but less clock time has passed since the last applied event than
		// separates the two events, so it is held to keep their spacing. Example: last event at
		// 1000, front at 1300 (pastTime 300), clock moved 200 since: held. If later events are
		// queued, the first pass moves units by min(backlog, maxStep/2) without advancing the
		// clock and shifts lastEventTime by the same, shrinking pastTime. A deltaTime of a million
		// or more skips this check.
		if (deltaTime < 1000000 && deltaTime < pastTime) {
			if (lastqueue.time - front.time > 0 && yield) {
				int step = Math.min(lastqueue.time - front.time, maxStep / 2);
				delta = step;
				lastEventTime += step;
			}
			return false;
		}
		// A refused event stays at the front and is retried on a later pass.
		if (!applyEvent(front))
			return false;
		lastEventTime = front.time;
		lastClockTime = time;
		events.removeElementAt(0); // remove processed event
		return true;
	}

	/**
	 * Returns false only for an attack event whose attacker is still attacking; type 6 and any
	 * unknown type fall through and are consumed with no effect.
	 */
	private boolean applyEvent(BattleEvent event) {
		switch (event.type) {
		case 0: {
			GameActor unit = getUnit(event.unitId);
			if (unit != null) {
				applyMoveEvent(unit, event.targetId, event.goalX, event.goalY, event.isLocked,
						event.offsets);
			}
			break;
		}
		// Starts a pending hit; when its owner (widthCode) is on the player's team, focus is
		// cleared and, for an ability, the player and the ability each lose a charge and the
		// ability restarts its cooldown. player.charges drops even when the ability id is not
		// found.
		case 1: {
			addPendingHit(event.pendingHit);
			GameActor unit = getUnit(event.pendingHit.widthCode);
			if (unit != null && unit.teamId == player.teamId) {
				focusId = -1;
				interrupted = false;
				if (event.abilityId >= 0) {
					player.charges--;
					Ability a = (Ability) player.abilities.get(new Byte((byte) event.abilityId));
					if (a != null) {
						a.charges--;
						a.cooldown = a.baseCooldown;
					}
				}
			}
			break;
		}
		// Copies the attack's parameters onto the attacker; tickUnit resolves it once hitTime
		// reaches hitDuration.
		case 2: {
			GameActor attacker = getUnit(event.attackerId);
			if (attacker != null) {
				if (attacker.isAttacking)
					return false;
				attacker.isAttacking = true;
				attacker.hitTime = 0;
				attacker.targetIndex = event.targetIndex;
				attacker.timeA = event.bonusA;
				attacker.timeB = event.bonusB;
				attacker.timeC = event.timeC;
				attacker.turnCount = event.turnCount;
				attacker.turnTimer = event.turnTimer;
				attacker.rangeBounds = event.rangeBounds;
				attacker.rangeIndex = event.rangeIndex;
				attacker.pathPoints = event.pathPoints;
				attacker.pathIndex = event.pathIndex;
				attacker.direction = event.direction;
			}
			break;
		}
		case 3: {
			GameActor target = getUnit(event.hitUnitId);
			if (target != null) {
				target.addDamage(event.hitAmount);
				target.addPopup(CharRender.hitImage);
				// Only positive damage turns the target.
				if (event.hitAmount > 0) {
					target.turnTo(!target.isLeader);
				}
			}
			break;
		}
		case 4:
			killUnit(event.killUnitId);
			break;
		case 5: {
			for (int i = 0; i < event.removedIds.length; i++) {
				int id = event.removedIds[i];
				units.remove(new Integer(id));
			}
			break;
		}
		case 7: {
			units.put(new Integer(event.unit.ownerId), event.unit);
			break;
		}
		// The one place a running cooldown returns to 0, since advance stops it at 1.
		case 8: {
			if (player.teamId == event.abilityOwnerId) {
				Ability a = (Ability) player.abilities.get(new Byte((byte) event.abilityKey));
				if (a != null)
					a.cooldown = 0;
			}
			break;
		}
		// Sets hp and both remainders outright rather than adding.
		case 9: {
			GameActor unit = getUnit(event.statUnitId);
			if (unit != null) {
				unit.hp = event.hp;
				unit.damageRemainder = event.damageRemainder;
				unit.healRemainder = event.healRemainder;
			}
			break;
		}
		case 10: {
			GameActor unit = getUnit(event.hpLossUnitId);
			if (unit != null) {
				unit.addDamage(event.hpLoss);
				unit.addPopup(Assets.popupD);
				if (event.hpLoss > 0) {
					unit.turnTo(!unit.isLeader);
				}
			}
			break;
		}
		case 11: {
			GameActor unit = getUnit(event.hpGainUnitId);
			if (unit != null) {
				unit.addHeal((long) event.hpGain);
				unit.addPopup(Assets.popupE);
			}
			break;
		}
		case 12:
			if (player.teamId == event.playerId)
				player.applyPassives(event.passives);
			break;
		case 13: {
			GameActor unit = getUnit(event.effectUnitId);
			if (unit != null) {
				unit.addEffect(event.effectArg);
			}
			break;
		}
		// Gold is set outright, and only for the player's own team.
		case 14:
			if (player.teamId == event.goldOwnerId)
				player.gold = event.goldAmount;
			break;
		}
		return true;
	}

	/**
	 * Each unit first runs its own update, then tickUnit moves and attacks it; Hashtable
	 * enumeration order decides which unit goes first.
	 */
	private void tickUnits(int delta, int pendingDelta) {
		for (Enumeration en = units.elements(); en.hasMoreElements();) {
			GameActor unit = (GameActor) en.nextElement();
			unit.update(delta);
			tickUnit(unit, delta, pendingDelta, false);
		}
	}

	/**
	 * Runs phases in a fixed order: the attack timer (even when incrementOnly), then a jump or a
	 * drag, each ending the call, then nothing more for attacking or dead units, then status
	 * timers, stun, and finally movement.
	 */
	private void tickUnit(GameActor unit, int delta, int pendingDelta, boolean incrementOnly) {

		if (unit.isAttacking) {
			// Remembering whether hitTime had already crossed hitDuration makes resolveAttack run
			// once per attack: hitTime 350 plus 100 reaches 450 and resolves; the next 100 reaches
			// 550, past attackWindow, which ends the attack.
			boolean wasPastDuration = unit.hitTime >= hitDuration;
			unit.hitTime += delta;
			Entity target;
			target = getUnit(unit.targetIndex);
			if (target != null) {
				if (target.x - unit.x > 0)
					unit.facing = 0;
				if (target.x - unit.x < 0)
					unit.facing = 1;
			}
			if (!wasPastDuration && unit.hitTime >= hitDuration) {
				resolveAttack(unit);
			}
			if (unit.hitTime >= attackWindow) {
				unit.isAttacking = false;
				unit.hitTime = 0;
			}
			// An attack that ended in this call earns no time.
			if (unit.isAttacking) {
				addPlayerTime(unit, pendingDelta);
			}
		}

		if (incrementOnly)
			return;
		// A jump sets x directly, ignoring blocking tiles, and skips everything after it. x moves
		// linearly from jumpStartX to jumpTargetX: start 100, target 200, duration 400 and 100 ms
		// left give 200 + (-100)*100/400 = 175.
		if (unit.jumpTimeLeft > 0) {
			unit.jumpTimeLeft -= delta;
			if (unit.jumpTimeLeft < 0)
				unit.jumpTimeLeft = 0;
			// interpolate x from the start position toward the target position
			unit.x = unit.jumpTargetX + (unit.jumpStartX - unit.jumpTargetX) * unit.jumpTimeLeft / unit.jumpDuration;
			return;
		}
		// A drag moves only along x, taking the share of dragOffset[0] that matches the time since
		// the last applied move: with dragOffset[0]=40 and dragLength 400, 100 ms moves 10 px.
		// dragEnd advances only when that share is nonzero, so short slices accumulate until they
		// add up to a pixel. The drag stops at full length or when pushUnit reports a blocking
		// tile.
		if (unit.isDragging) {
			unit.knockback = 0;
			unit.dragStart += delta;
			if (unit.dragStart > unit.dragLength)
				unit.dragStart = unit.dragLength;
			if (unit.dragLength > 0) {
				int[] delta3 = new int[] { (unit.dragStart - unit.dragEnd) * unit.dragOffset[0] / unit.dragLength,
						0 };
				if (delta3[0] != 0 || delta3[1] != 0) {
					unit.dragEnd = unit.dragStart;
					if (-1 != pushUnit(unit, delta3))
						unit.isDragging = false;
				}
				if (unit.dragStart >= unit.dragLength)
					unit.isDragging = false;
			} else
				unit.isDragging = false;
			return;
		}
		if (unit.isAttacking)
			return;
		if (unit.isDead)
			return;
		if (unit.isStunned) {
			unit.stunTimeLeft -= delta;
			if (unit.stunTimeLeft <= 0) {
				unit.stunTimeLeft = 0;
				unit.isStunned = false;
			}
		}
		if (unit.burnStacks > 0) {
			unit.burnStacks -= delta;
			if (unit.burnStacks <= 0)
				unit.burnStacks = 0;
		}
		if (unit.debuffs > 0) {
			unit.debuffs -= delta;
			if (unit.debuffs <= 0)
				unit.debuffs = 0;
		}
		if (unit.freezeStacks > 0) {
			unit.freezeStacks -= delta;
			if (unit.freezeStacks <= 0)
				unit.freezeStacks = 0;
		}
		if (unit.slowStacks > 0) {
			unit.slowStacks -= delta;
			if (unit.slowStacks <= 0)
				unit.slowStacks = 0;
		}
		// While isStunned is set the timers above still count down, but the unit neither moves nor
		// builds up time.
		if (unit.isStunned)
			return;
		unit.animTimer += delta;
		unit.gold += delta;
		unit.knockback += delta;
		int goalX = 0, goalY = 0;
		boolean hasOrder = false;
		// Chasing a unit: it moves only while the x distance exceeds stats.value scaled by
		// cooldownG, so it halts within that reach. Units of kind 1 move only while isLocked.
		if (unit.moveTargetId >= 0) {
			Entity target;
			int[] toTarget = new int[2];
			target = getUnit(unit.moveTargetId);
			if (target != null) {
				if (target != null) {
					if (target.x - unit.x > 0)
						unit.facing = 0;
					if (target.x - unit.x < 0)
						unit.facing = 1;
				}
				TileMap.computeDelta(unit.x, unit.y, target.x, target.y, toTarget);
				if (Math.abs(toTarget[0]) > Game2.scaleByPercent(unit.stats.value, unit.cooldownG)) {
					hasOrder = true;
					goalX = target.x;
					goalY = target.y;
					if (unit.kind == 1 && !unit.isLocked)
						hasOrder = false;
				}
			}
		} else {
			hasOrder = true;
			goalX = unit.moveGoalX;
			goalY = unit.moveGoalY;
			if (unit.kind == 1 && !unit.isLocked)
				hasOrder = false;
			if (goalX - unit.x > 0)
				unit.facing = 0;
			if (goalX - unit.x < 0)
				unit.facing = 1;
		}
		// Allied units of the player's team earn level time whenever they reach this point, moving
		// or not.
		addPlayerTime(unit, pendingDelta);
		boolean movedThisTick = false;
		if (hasOrder) {
			int[] toGoal = new int[2];
			TileMap.computeDelta(unit.x, unit.y, goalX, goalY, toGoal);
			int dir = Entity.directionOf(toGoal);
			if (dir == 1)
				unit.facing = 0;
			if (dir == 5)
				unit.facing = 1;
			int[] step = new int[2];
			if (dir > 0) {
				movedThisTick = true;
				unit.exp += delta;
				// Odd directions are axis-aligned and even ones diagonal, so stats.position[0] is
				// the straight speed and position[1] the diagonal speed; a negative speed counts
				// as 0.
				int attrIdx = (dir - 1) % 2;
				int speed = 0;
				if (unit.stats.position[attrIdx] > 0)
					speed = unit.stats.position[attrIdx];
				speed = (int) scaleByPercent(speed, unit.cooldownF);
				// exp collects milliseconds of movement; speed*exp/100000 whole pixels are taken
				// and the unused remainder kept. With speed 5000 and exp 30: 150000/100000 = 1 px,
				// and exp drops by 100000/5000 = 20 to 10. Speed 5000 is thus 50 px per second.
				long moveAmount = (speed) * unit.exp / 100000;
				// keep the remainder that did not yet add up to a whole step
				if (speed == 0)
					unit.exp = 0;
				else
					unit.exp -= (int) (moveAmount * 100000L / speed);
				step[0] = (int) (step[0] + NEIGHBOR_OFFSETS[dir][0] * moveAmount);
				step[1] = (int) (step[1] + NEIGHBOR_OFFSETS[dir][1] * moveAmount);
				// Clamps each axis so the unit never steps past its goal.
				if (Math.abs(toGoal[0]) < Math.abs(step[0]))
					step[0] = toGoal[0];
				if (Math.abs(toGoal[1]) < Math.abs(step[1]))
					step[1] = toGoal[1];
			}
			// While burnStacks runs, the step is computed and exp consumed, but the unit does not
			// move.
			if ((step[0] != 0 || step[1] != 0) && unit.burnStacks <= 0) {
				pushUnit(unit, step);
			}
		}
		// animTimer restarts only when the unit switches between moving and standing.
		if (movedThisTick) {
			if (unit.isMoving)
				return;
			unit.isMoving = true;
		} else {
			if (!unit.isMoving)
				return;
			unit.isMoving = false;
		}
		unit.animTimer = 0;
	}

	// Moves the unit pixel by pixel; returns 0 if a blocking tile stopped it, else -1
	private int pushUnit(GameActor unit, int[] offset) {
		int hitBlockerX = 0;
		int hitBlockerY = 0;
		// Resolves x before y, one pixel per iteration, so |offset| iterations on each axis; a
		// diagonal move blocked in x still proceeds along y. Positions wrap modulo the map size.
		if (offset[0] < 0) {
			for (int ox = -1; ox >= offset[0]; ox--) {
				int sx = unit.x + bodyLeft - 1;
				if (sx < 0)
					sx += map.widthPx;
				int syTop = unit.y + bodyTop;
				if (syTop < 0)
					syTop += map.heightPx;
				int syBot = unit.y + bodyTop + bodyHeight;
				if (syBot >= map.heightPx)
					syBot -= map.heightPx;
				// A true result from isBlocked stops the pixel step, probed at both corners of the
				// leading edge. Coordinates wrap by one map size on each axis. continue leaves the
				// position unchanged, so later iterations retest the same spot.
				if (map.isBlocked(sx / Level.tileWidth, syTop / Level.tileHeight, this)
						|| map.isBlocked(sx / Level.tileWidth, syBot / Level.tileHeight, this)) {
					hitBlockerX = 1;
					continue;
				}
				unit.x--;
				unit.x %= map.widthPx;
				if (unit.x < 0)
					unit.x += map.widthPx;
			}
		} else if (offset[0] > 0) {
			for (int ox = 0; ox < offset[0]; ox++) {
				int sx = unit.x + bodyLeft + bodyWidth + 1;
				if (sx >= map.widthPx)
					sx -= map.widthPx;
				int syBot = unit.y + bodyTop + bodyHeight;
				if (syBot >= map.heightPx)
					syBot -= map.heightPx;
				int syTop = unit.y + bodyTop;
				if (syTop < 0)
					syTop += map.heightPx;
				if (map.isBlocked(sx / Level.tileWidth, syBot / Level.tileHeight, this)
						|| map.isBlocked(sx / Level.tileWidth, syTop / Level.tileHeight, this)) {
					hitBlockerX = 1;
					continue;
				}
				unit.x++;
				unit.x %= map.widthPx;
				if (unit.x < 0)
					unit.x += map.widthPx;
			}
		}
		if (offset[1] < 0) {
			for (int oy = -1; oy >= offset[1]; oy--) {
				// Vertical moves probe the box's left and right edges one pixel above or below it.
				int sxLeft = unit.x + bodyLeft;
				if (sxLeft < 0)
					sxLeft += map.widthPx;
				int sy = unit.y + bodyTop - 1;
				if (sy < 0)
					sy += map.heightPx;
				int sxRight = unit.x + bodyLeft + bodyWidth;
				if (sxRight >= map.widthPx)
					sxRight -= map.widthPx;
				if (map.isBlocked(sxLeft / Level.tileWidth, sy / Level.tileHeight, this)
						|| map.isBlocked(sxRight / Level.tileWidth, sy / Level.tileHeight, this)) {
					hitBlockerY = 1;
					continue;
				}
				unit.y--;
				unit.y %= map.heightPx;
				if (unit.y < 0)
					unit.y += map.heightPx;
			}
		} else if (offset[1] > 0) {
			for (int oy = 0; oy < offset[1]; oy++) {
				int sxLeft = unit.x + bodyLeft;
				if (sxLeft < 0)
					sxLeft += map.widthPx;
				int sy = unit.y + bodyTop + bodyHeight + 1;
				if (sy >= map.heightPx)
					sy -= map.heightPx;
				int sxRight = unit.x + bodyLeft + bodyWidth;
				if (sxRight >= map.widthPx)
					sxRight -= map.widthPx;
				if (map.isBlocked(sxLeft / Level.tileWidth, sy / Level.tileHeight, this)
						|| map.isBlocked(sxRight / Level.tileWidth, sy / Level.tileHeight, this)) {
					hitBlockerY = 1;
					continue;
				}
				unit.y++;
				unit.y %= map.heightPx;
				if (unit.y < 0)
					unit.y += map.heightPx;
			}
		}
		// Any blocked pixel on either axis yields 0, even if the rest of the move went through.
		if (hitBlockerX != 0)
			return 0;
		if (hitBlockerY != 0)
			return 0;
		return -1;
	}

	/**
	 * Skips a target that is gone or shares the attacker's allyId. Otherwise applies the values
	 * the attack event copied: timeA damage to the target, timeB damage and timeC healing to the
	 * attacker, turnTimer as a stun, rangeBounds and pathPoints as drags. Each side calls turnTo,
	 * based on which side the other stands, only when it took positive damage.
	 */
	private void resolveAttack(GameActor attacker) {
		GameActor target;
		target = getUnit(attacker.targetIndex);
		if (target == null)
			return;
		if (attacker.allyId == target.allyId)
			return;
		if (attacker.isAlly && attacker.teamId == player.teamId && player.stunTicks <= 0)
			player.addPoints(actionBonus);
		target.addEffect(attacker.direction);
		if (attacker.spriteIndex >= 0) {
			// Facing is 0 when the attacker stands at or to the right of the target, else 1.
			target.setAnimation(Game2.EFFECT_IDS[attacker.spriteIndex] ,
					(attacker.x - target.x >= 0) ? (byte) 0 : (byte) 1);
		}
		target.addDamage(attacker.timeA);
		attacker.addDamage(attacker.timeB);
		attacker.addHeal(attacker.timeC);
		if (attacker.timeA > 0)
			target.turnTo(target.x - attacker.x < 0);
		if (attacker.timeB > 0)
			attacker.turnTo(attacker.x - target.x < 0);
		if (attacker.turnTimer > 0) {
			target.isStunned = true;
			target.stunTimeLeft = attacker.turnTimer;
		}
		if (attacker.rangeIndex > 0) {
			target.setDragOffset(attacker.rangeBounds, attacker.rangeIndex);
		}
		if (attacker.pathIndex > 0) {
			target.setDragOffset(attacker.pathPoints, attacker.pathIndex);
		}
		target.startFlash();
	}

	/**
	 * Level time counts only for allied units of the player's team, each unit adding separately.
	 * Every full levelCost grants playerGain points unless the player is stunned, and the
	 * remainder carries: 2900 plus 250 gives 3150, one grant of 50 points and 150 kept.
	 */
	private void addPlayerTime(GameActor unit, int deltaTime) {
		if (!unit.isAlly)
			return;
		if (player.teamId != unit.teamId)
			return;
		player.levelProgress += deltaTime;
		while (player.levelProgress >= levelCost) {
			player.levelProgress -= levelCost;
			if (player.stunTicks <= 0)
				player.addPoints(playerGain);
		}
	}

	/**
	 * A targetId of 0 or more makes tickUnit chase that unit; otherwise it walks to goalX, goalY.
	 * Player is told whether the order belongs to the player's team.
	 */
	private void applyMoveEvent(GameActor unit, int targetId, int goalX, int goalY, boolean isLocked, int[] offset) {
		unit.isLocked = isLocked;
		unit.moveTargetId = targetId;
		unit.moveGoalX = goalX;
		unit.moveGoalY = goalY;
		unit.offset[0] = offset[0];
		unit.offset[1] = offset[1];
		Player.notifyMove(unit.teamId == player.teamId, targetId, goalX, goalY);
	}

	public final void killUnit(int id) {
		GameActor unit;
		unit = getUnit(id);
		if (unit == null)
			return;
		unit.startDying();
	}

	/**
	 * The lock is reentrant, so this also works when called from applyEvent inside tick.
	 */
	private void addPendingHit(RecordHeader hit) {
		synchronized (lock) {
			pendingHits.addElement(hit);
		}
	}

	private void tickPendingHits(int deltaTime) {
		// i-- after a removal keeps the next hit from being skipped.
		for (int i = 0; i < pendingHits.size(); i++) {
			RecordHeader hit = (RecordHeader) pendingHits.elementAt(i);
			if (tickPendingHit(deltaTime, hit)) {
				pendingHits.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * A hit flies until lengthValue reaches hitDuration, then applies each entry once and, for the
	 * player's team, deducts offsetValue points. After that it keeps counting until its group
	 * animation finishes, and true removes it. While its owner unit (widthCode) is missing the hit
	 * neither advances nor is removed.
	 */
	private boolean tickPendingHit(int deltaTime, RecordHeader hit) {
		GameActor unit;
		unit = getUnit(hit.widthCode);
		if (unit == null)
			return false;
		if (hit.lengthValue < hitDuration) {
			hit.lengthValue += deltaTime;
			if (hit.lengthValue >= hitDuration) {
				for (int i = 0; i < hit.entries.length; i++) {
					applyEffect(hit.widthCode, hit.entries[i], hit.getOptionalGroupValue());
				}
				if (unit.teamId == player.teamId) {
					player.addPoints(-hit.offsetValue);
					if (hit.offsetValue > 0) {
					}
				}
			}
		} else {
			hit.lengthValue += deltaTime;
			Anim a = Assets.anims[hit.getGroupValue()];
			if (a.isFinished(hit.lengthValue))
				return true;
		}
		return false;
	}

	/**
	 * bottleId is the hit's owner, used for facing and turning. hpDelta goes to addDamage and
	 * damageDelta to addHeal. Each nonzero stat delta adds to the matching cooldown field and
	 * shows an up or down bubble; timers given as positive values replace the unit's current ones.
	 */
	private void applyEffect(int bottleId, RecordEntry effect, int iconId) {
		GameActor unit;
		unit = getUnit(effect.unitId);
		if (unit == null)
			return;
		Entity ownerUnit = getUnit(bottleId);
		if (ownerUnit == null) {
			System.out.println("Error appToUnitBottleEffect is ovnerUnit null " + effect.unitId);
			return;
		}
		if (effect.hpDelta > 0) {
			if (iconId >= 0)
				unit.setAnimation(iconId,
						(ownerUnit.x - unit.x >= 0) ? (byte) 0 : (byte) 1);
			unit.addDamage(effect.hpDelta);
			unit.turnTo(unit.x - ownerUnit.x < 0);
		}
		if (effect.damageDelta > 0)
			unit.addHeal(effect.damageDelta);
		if (effect.deltaA != 0) {
			unit.cooldownA += effect.deltaA;
			unit.addBubble((effect.deltaA < 0) ? Assets.downA : Assets.upA);
		}
		if (effect.deltaB != 0) {
			unit.addBubble((effect.deltaB < 0) ? Assets.downB : Assets.upB);
			// Rescales hp with the maximum: baseHp 1000 with cooldownB 0 gives 1000; a deltaB of
			// 20000 raises the maximum to 1200 and hp 500 to 600, then hp is kept between 1 and
			// the new maximum.
			long oldMax = Game2.scaleByPercent(unit.baseHp, unit.cooldownB);
			unit.cooldownB += effect.deltaB;
			long newMax = Game2.scaleByPercent(unit.baseHp, unit.cooldownB);
			unit.maxHp = newMax;
			unit.hp = newMax * unit.hp / oldMax;
			if (unit.hp <= 0)
				unit.hp = 1;
			if (unit.hp > newMax)
				unit.hp = newMax;
		}
		if (effect.pointsGain != 0 && unit.teamId == player.teamId)
			player.addPoints(effect.pointsGain);
		if (effect.deltaC != 0) {
			unit.cooldownC += effect.deltaC;
			unit.addBubble((effect.deltaC < 0) ? Assets.downC : Assets.upC);
		}
		if (effect.deltaD != 0) {
			unit.cooldownD += effect.deltaD;
			unit.addBubble((effect.deltaD < 0) ? Assets.downD : Assets.upD);
		}
		if (effect.deltaE != 0) {
			unit.cooldownE += effect.deltaE;
			unit.addBubble((effect.deltaE < 0) ? Assets.downE : Assets.upE);
		}
		if (effect.deltaF != 0) {
			unit.cooldownF += effect.deltaF;
			// Resets the movement remainder, which was collected at the old speed.
			unit.exp = 0;
			unit.addBubble((effect.deltaF < 0) ? Assets.downF : Assets.upF);
		}
		if (effect.deltaG != 0) {
			unit.cooldownG += effect.deltaG;
			unit.addBubble((effect.deltaG < 0) ? Assets.downG : Assets.upG);
		}
		if (effect.lockTicks > 0) {
			unit.isStunned = true;
			unit.stunTimeLeft = effect.lockTicks;
		}
		if (effect.slowAmount > 0)
			unit.slowStacks = effect.slowAmount;
		if (effect.burnAmount > 0)
			unit.burnStacks = effect.burnAmount;
		if (effect.stunTicks > 0)
			if (player.teamId == unit.teamId)
				player.stunTicks = effect.stunTicks;
		// The array itself is stored; advance decrements its first slot in place and drops it at 0
		// or below.
		if (effect.timedEffect.length > 0)
			if (player.teamId == unit.teamId)
				player.timedEffects.addElement(effect.timedEffect);
		if (effect.debuffAmount > 0)
			unit.debuffs = effect.debuffAmount;
		if (effect.freezeAmount > 0)
			unit.freezeStacks = effect.freezeAmount;
		// Starts a jump of bonusAmount milliseconds from the current x to bonusStart, played out
		// by tickUnit.
		if (effect.bonusAmount > 0) {
			unit.jumpTimeLeft = effect.bonusAmount;
			unit.jumpDuration = effect.bonusAmount;
			unit.jumpStartX = unit.x;
			unit.jumpTargetX = effect.bonusStart;
		}
		if (effect.showIconZ > 0)
			unit.addBubble(Assets.iconZ);
		if (effect.showIconY > 0)
			unit.addBubble(Assets.iconY);
		if (effect.showIconX > 0)
			unit.addBubble(Assets.iconX);
		if (effect.showIconA > 0)
			unit.addBubble(Assets.iconA);
		// Shortens a running stun, not below 0.
		if (effect.buffReduction > 0) {
			unit.stunTimeLeft = Math.max(0, unit.stunTimeLeft - effect.buffReduction);
			unit.addBubble(Assets.iconC);
		}
		if (effect.showIconB > 0)
			unit.addBubble(Assets.iconB);
		if (effect.dragTicks > 0) {
			unit.setDragOffset(effect.offsets, effect.dragTicks);
		}
		if (effect.rangeTicks > 0) {
			unit.setDragOffset(effect.rangeOffsets, effect.rangeTicks);
		}
	}

	/**
	 * Returns every outbox message in posting order, plus the held type-2 message once speedLimit
	 * has passed since the last send; otherwise it stays held. With speedLimit 1200 and a send at
	 * 5000, a drain at 5800 withholds it and one at 6200 sends it. The outbox is emptied; the
	 * result may be an empty array.
	 */
	public final Message[] drainMessages() {
		Message[] result;
		synchronized (messageLock) {
			boolean sendpending = false;
			long now;
			if (pendingMessage != null
					&& ((now = TextUtil.now) - lastMessageTime >= Game2.speedLimit)) {
				lastMessageTime = now;
				sendpending = true;
			}
			result = new Message[outbox.size() + (sendpending ? 1 : 0)];
			int i = 0;
			for (Enumeration e = outbox.elements(); e.hasMoreElements();)
				result[i++] = (Message) e.nextElement();
			if (sendpending) {
				result[i++] = pendingMessage;
				pendingMessage = null;
			}
			outbox.removeAllElements();
		}
		return result;
	}

	public final void postMessage(Message msg) {
		synchronized (messageLock) {
			switch (msg.type) {
			default:
				outbox.addElement(msg);
				break;
			case 2:
				// only the latest message of this type is kept; it is sent at a limited rate
				this.pendingMessage = msg;
				break;
			}
		}
	}

	/**
	 * Draws each hit on the line from its owner's mid-height to a target unit, or to the fixed
	 * point (flags, frameCount) when heightCode is negative. Progress is min(lengthValue,
	 * hitDuration)/hitDuration, so 200 of 400 ms draws it halfway, and after landing it stays at
	 * the target while its animation finishes. A hit whose owner, or whose named target, is gone
	 * is not drawn.
	 */
	public final void drawPendingHits(Graphics g) {
		synchronized (lock) {
			int[] pos = new int[2];
			for (int i = 0; i < pendingHits.size(); i++) {
				RecordHeader hit = (RecordHeader) pendingHits.elementAt(i);
				GameActor spawnUnit = getUnit(hit.widthCode);
				GameActor playerUnit = getUnit(hit.heightCode);
				if (spawnUnit == null)
					continue;
				if (hit.heightCode >= 0 && playerUnit == null)
					continue;
				int spawnHeight = spawnUnit.getSpriteX(0);
				int targetHeight = spawnHeight;
				int targetX = hit.flags;
				int targetY = hit.frameCount;
				if (playerUnit != null) {
					targetX = playerUnit.x;
					targetY = playerUnit.y;
					targetHeight = playerUnit.getSpriteX(0);
				}
				TileMap.computeDelta(spawnUnit.x, spawnUnit.y + spawnHeight / 2, targetX, targetY + targetHeight / 2,
						pos);
				Game.level.clipToRect(Game.camera,
						spawnUnit.x + pos[0] * Math.min(hit.lengthValue, hitDuration)
								/ hitDuration,
						spawnUnit.y + spawnHeight / 2 + pos[1] * Math.min(hit.lengthValue, hitDuration)
								/ hitDuration,
						0, 0, pos);
				Anim a = Assets.anims[hit.getGroupValue()];
				a.draw(g, a.frameFor(hit.lengthValue), pos[0] - a.anchorX, pos[1] - a.anchorY, hit.enabled);
			}
		}
	}

	public final void clearDirty() {
		synchronized (lock) {
			dirty.clear();
		}
	}

	/**
	 * Paints sprites only for units in the dirty list, in its order, so an unmarked unit's sprite
	 * is not drawn; attack targets are painted afterwards, on top.
	 */
	public final void draw(Graphics g) {
		synchronized (lock) {
			EventRecord lastpos = dirty.head;
			if (lastpos != null) {
				do {
					GameActor unit = getUnit(lastpos.unitId);
					if (unit != null) {
						unit.paintSprite(g, Game.camera, Game.level, Player.selectedUnitId, focusId);
					}
					lastpos = lastpos.next;
				} while (lastpos != null);
			}
			for (Enumeration e = units.elements(); e.hasMoreElements();) {
				GameActor unit = (GameActor) e.nextElement();
				if (unit.isAttacking)
					unit.paintTarget(g);
			}
		}
	}

	private void markDirty(GameActor unit) {
		// Records a snapshot of position and id as shorts; later moves do not change the entry.
		dirty.insertSorted(
				new EventRecord((short) unit.x, (short) unit.y, (short) unit.ownerId, (short) unit.y));
	}

	public final void markAllDirty() {
		synchronized (lock) {
			dirty.clear();
			for (Enumeration e = units.elements(); e.hasMoreElements();) {
				markDirty((GameActor) e.nextElement());
			}
		}
	}

	/**
	 * Starts dying for each unit with hp at or below 0 that is not already dead.
	 */
	public final void refresh() {
		synchronized (lock) {
			refreshing = true;
			for (Enumeration e = units.elements(); e.hasMoreElements();) {
				GameActor unit = (GameActor) e.nextElement();

				if (unit.hp <= 0 && !unit.isDead) {
					killUnit(unit.ownerId);

				}
			}
		}
	}

	private static Game2 current;

	private static Game2 pending;

	private static final Object staticLock = new Object();

	/**
	 * pending and current form a hand-off: setPending stores the next instance and promotePending
	 * swaps it in, doing nothing when none is waiting.
	 */
	public static void setPending(Game2 g) {
		synchronized (staticLock) {
			pending = g;
		}
	}

	public static void promotePending() {
		synchronized (staticLock) {
			if (pending == null)
				return;
			current = pending;
			pending = null;
		}
	}

	public static Game2 current() {
		synchronized (staticLock) {
			return current;
		}
	}

	public static void setCurrent(Game2 g) {
		synchronized (staticLock) {
			current = g;
		}
	}

	public static GameActor findUnit(int id) {
		Game2 g = current();
		if (g == null)
			return null;
		return g.getUnit(id);
	}

	/**
	 * Returns a snapshot array taken under the instance's lock, or an empty array when there is no
	 * current instance.
	 */
	public static GameActor[] allUnits() {
		Game2 g = current();
		if (g == null)
			return new GameActor[0];
		synchronized (g.lock) {
			GameActor[] result = new GameActor[g.units.size()];
			int i = 0;
			for (Enumeration e = g.units.elements(); e.hasMoreElements();)
				result[i++] = (GameActor) e.nextElement();
			return result;
		}
	}

	/**
	 * Maps the player's unitIds to units, dropping ids that have no unit.
	 */
	public static GameActor[] ownedUnits() {
		Game2 g = current();
		if (g == null)
			return new GameActor[0];
		if (g.player == null)
			return new GameActor[0];
		synchronized (g.lock) {
			Vector found = new Vector();
			for (Enumeration e = g.player.unitIds.elements(); e.hasMoreElements();) {
				int id = ((Integer) e.nextElement()).intValue();
				GameActor u = g.getUnit(id);
				if (u != null)
					found.addElement(u);
			}
			GameActor[] result = new GameActor[found.size()];
			int i = 0;
			for (Enumeration e = found.elements(); e.hasMoreElements();)
				result[i++] = (GameActor) e.nextElement();
			return result;
		}
	}
}
