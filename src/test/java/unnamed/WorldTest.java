/*
 * Checks the world after one login: the startup tables and first map, map caching in record stores
 * so a second entry sends no request, the RecordCache helpers, walking with held keys against
 * blocked cells, enemy patrol, flight and chase with the encounter it starts, quest markers, and
 * SpatialGrid's column assignment and scan. waitForMap polls until Game.level is set, and hold
 * presses a key for a given time through MainCanvas. The tests share the session without a fixed
 * order, so those that move the hero or enemies first call enterMap.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Constructor;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** The world: startup data and map, the map's record stores, walking, enemies, quests. */
public class WorldTest {
    /**
     * Map cell size in pixels, asserted equal to Level.tileWidth.
     */
    private static final int TILE = 32;

    @BeforeClass
    public static void logIn() throws Exception {
        Emulator.start();
        Emulator.login();
        waitForMap();
    }

    private static Object world(String field) throws Exception {
        // Field of the server's world object, e.g. its mapRequests counter or the last marks it
        // received.
        Object world = Emulator.get(Emulator.server, "world");
        return Emulator.get(world, field);
    }

    private static void waitForMap() throws Exception {
        Emulator.waitFor("the map", new Emulator.Condition() {
            public boolean holds() {
                return Game.level != null;
            }
        });
    }

    /** Enters the map afresh: the hero at his place (standing, phase 0), the enemies at theirs. */
    private static void enterMap() throws Exception {
        Game.enterMap();
        waitForMap();
    }

    private static void hold(int gameAction, long ms) throws Exception {
        int key = MainCanvas.instance.getKeyCode(gameAction);
        // Calls the canvas's key handlers directly to simulate holding a key. The 100 ms after
        // release gives the game time to act on it before the caller reads the hero's position.
        MainCanvas.instance.keyPressed(key);
        Thread.sleep(ms);
        MainCanvas.instance.keyReleased(key);
        Thread.sleep(100);
    }

    @Test
    public void afterLoginTheStartupDataAndTheMapAreLoaded() throws Exception {
        assertEquals(TILE, Level.tileWidth);
        assertEquals(3, Game.terrainTypes.length);
        assertEquals(19, CityInfo.entries.length);
        assertEquals(1, SpriteData.all.length);
        assertEquals(1, Game.mapId);
        assertEquals("Опушка", Game.level.label);
        // 16 tiles of 32 pixels, so 512 pixels wide.
        assertEquals(16 * TILE, Game.level.widthPx);
        // the river and a tree are blocked; the bridge and the chest's road are free
        assertTrue(Game.level.isBlocked(8, 2));
        assertTrue(Game.level.isBlocked(3, 3));
        assertFalse(Game.level.isBlocked(8, 6));
        assertFalse(Game.level.isBlocked(6, 6));
        assertEquals(3, Game.enemyList.cells.length);
        // a terrain type cut short fails its read
        try {
            // An empty stream makes the first read throw EOFException, which passes straight
            // through the constructor.
            new Level(new DataInputStream(new ByteArrayInputStream(new byte[0])));
            fail();
        } catch (EOFException e) {
            // as the stream says
        }
    }

    @Test
    public void theMapIsKeptInTheRecordStoresAndReadFromThemNextTime() throws Exception {
        // Deleting every map1_ store forces the first entry to ask the server. The request counter
        // then grows by 1, and not again on the second entry, which reads the stores. listStores
        // may return null, which the loop allows for.
        String[] kept = RecordCache.listStores("map1_");
        for (int i = 0; kept != null && i < kept.length; i++) {
            RecordCache.deleteStore(kept[i], true);
        }
        int asked = ((Integer) world("mapRequests")).intValue();
        enterMap();
        assertEquals(asked + 1, ((Integer) world("mapRequests")).intValue());
        enterMap();
        assertEquals(asked + 1, ((Integer) world("mapRequests")).intValue());
        assertEquals(12 * TILE, Game.level.heightPx);
        assertEquals(1, Game.level.triggers.length);
    }

    @Test
    public void theStoresQueueTakesWholeNamesReadsMakeNoStoresAndABadOrderDropsTheStore() throws Exception {
        // wt12 is created first and wt1 second. The queue record is wrapped in '*' so that each
        // name can be matched whole, '*' being the separator between names. wt1 must lead the
        // record and "*wt12*" must appear later, which also shows wt1 is not taken as part of
        // wt12.
        RecordCache.createStore("wt12", 10);
        RecordCache.createStore("wt1", 10);
        String queue = null;
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; i < names.length; i++) {
            if (names[i].endsWith("_cache_queue")) {
                RecordStore store = RecordStore.openRecordStore(names[i], false);
                queue = "*" + new String(store.getRecord(1)) + "*";
                store.closeRecordStore();
            }
        }
        assertTrue(queue, queue.startsWith("*wt1*") && queue.indexOf("*wt12*") > 0);
        RecordCache.deleteStore("wt12", true);
        RecordCache.deleteStore("wt1", true);

        // Reading or listing a store that does not exist returns null, and per the test name
        // creates no store.
        assertNull(RecordCache.readRecord("wtnone", 0));
        assertNull(RecordCache.listStores("wtnone"));

        RecordCache.createStore("wtorder", 10);
        RecordCache.addRecord("wtorder", new byte[]{1}, 1);
        // Per the test name this add is out of order, so the store is dropped and listing its name
        // finds nothing.
        assertNull(RecordCache.listStores("wtorder"));
    }

    @Test
    public void theArrowKeysWalkTheHeroTheCameraFollowsAndTheRiverStopsHim() throws Exception {
        enterMap();
        int x = Game.hero.cellX;
        int y = Game.hero.cellY;
        // 1500 ms of RIGHT must move the hero more than 30 pixels with his row unchanged. The
        // camera then reaches its target, and the renderer's first dirty column equals the
        // camera's x divided by 32.
        hold(Canvas.RIGHT, 1500);
        assertTrue(Game.hero.cellX > x + 30);
        assertEquals(y, Game.hero.cellY);
        Emulator.waitFor("the camera and the view", new Emulator.Condition() {
            public boolean holds() {
                return Game.camera.x == Game.targetPosition[0] && Game.camera.x > 0
                        && Game.renderer.dirtyMinX == Game.camera.x / TILE;
            }
        });
        // next to the river in row 9, away from the bridge
        Game.hero.resetTo(7 * TILE + 16, 9 * TILE + 16);
        // Starting at x = 7 × 32 + 16 = 240, the hero stops between 244 and 256, before column 8,
        // which is blocked in this row. UP still moves him above y = 288, so the block is only
        // sideways.
        hold(Canvas.RIGHT, 1000);
        assertTrue(Game.hero.cellX > 7 * TILE + 20 && Game.hero.cellX < 8 * TILE);
        hold(Canvas.UP, 500);
        assertTrue(Game.hero.cellY < 9 * TILE);
    }

    @Test
    public void enemiesPatrolFleeAndChaseAndOneTouchingTheHeroStartsAnEncounterWhichLetsGoOfHisHeldKey() throws Exception {
        enterMap();
        // Enemies 0, 1 and 2: the wolf patrols more than 20 pixels down, the wanderer moves, and
        // the hare stays put until approached.
        final Enemy wolf = Game.enemyList.cells[0];
        final Enemy hare = Game.enemyList.cells[1];
        final Enemy wanderer = Game.enemyList.cells[2];
        final int wolfY = wolf.cellY;
        final int hareX = hare.cellX;
        final int wandererX = wanderer.cellX;
        final int wandererY = wanderer.cellY;
        Emulator.waitFor("the wolf's patrol and the other's wandering", new Emulator.Condition() {
            public boolean holds() {
                return wolf.cellY > wolfY + 20 && (wanderer.cellX != wandererX || wanderer.cellY != wandererY);
            }
        });
        assertEquals(hareX, hare.cellX);
        // the hero comes up to the hare from the right: it flees left
        Game.hero.resetTo(hareX + 40, hare.cellY);
        Emulator.waitFor("the hare's flight", new Emulator.Condition() {
            public boolean holds() {
                return hare.cellX < hareX - 20;
            }
        });
        assertEquals(-1, Game.encounter);
        // then near the wolf, which chases him and touches him while he walks to it holding a key
        int right = MainCanvas.instance.getKeyCode(Canvas.RIGHT);
        // 60 pixels left of the wolf and holding RIGHT, the hero is touched: encounter becomes 0,
        // his phase 1, and the wolf is no longer armed.
        Game.hero.resetTo(wolf.cellX - 60, wolf.cellY);
        MainCanvas.instance.keyPressed(right);
        Emulator.waitFor("the encounter", new Emulator.Condition() {
            public boolean holds() {
                return Game.encounter == 0;
            }
        });
        assertEquals(1, Game.hero.phase);
        assertFalse(wolf.armed);
        // the battle query follows and takes the key's release; "no" flees, back to the world,
        // where the hero stands
        Emulator.waitFor("the battle query", new Emulator.Condition() {
            public boolean holds() {
                return TabCatalog.instance.isReady() && TabCatalog.instance.activeTab instanceof BattleConfirmScreen;
            }
        });
        // The release arrives while the battle query is showing. After fleeing with -7, the hero's
        // x does not change over 500 ms, which shows the held key did not stay in effect in the
        // world.
        MainCanvas.instance.keyReleased(right);
        Emulator.press(-7);
        Emulator.waitFor("the world again", new Emulator.Condition() {
            public boolean holds() {
                return Game.encounter == -1 && Game2.current() == null && !TabCatalog.instance.isReady();
            }
        });
        int x = Game.hero.cellX;
        Thread.sleep(500);
        assertEquals(x, Game.hero.cellX);
    }

    @Test
    public void theQuestGiverOffersAQuestAndTheWorldMapSendsTheTrackedQuestsMarks() throws Exception {
        enterMap();
        Emulator.waitFor("the markers", new Emulator.Condition() {
            public boolean holds() {
                // Trigger state 4 signals that the quest markers have arrived.
                return Game.level.triggers[0].state == 4;
            }
        });
        RuleSet2 tracked = Listener.instance.tracked;
        assertEquals("Волчья стая", tracked.header.name);
        // the quest's wolves are highlighted, its den marked
        assertArrayEquals(new int[]{0, 2}, tracked.groupIds);
        // Main menu 0, first row to screen 36, first row again to the world map, which sends the
        // tracked quest's marks to the server; exactly one mark at (12, 5) arrives.
        Emulator.press(-6);
        Emulator.openScreen(0);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(36);
        Emulator.press(Emulator.fire());
        Emulator.waitFor("the world map request", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return world("lastMarks") != null;
            }
        });
        int[][] marks = (int[][]) world("lastMarks");
        assertEquals(1, marks.length);
        assertArrayEquals(new int[]{12, 5}, marks[0]);
        ActionDispatcher.closeMenu();
    }

    @Test
    public void theEnemiesBucketsTakeTheMapsLeftoverPixelsAndAnEnemyMovedOnIsUpdatedOnceAScan() throws Exception {
        // 1001 px wide: two columns, the enemy in the last pixel of the second
        TileMap map = new TileMap();
        // With x = 1000 as the last pixel of a 1001-pixel-wide map, the enemy must land in column
        // 1 and not fall outside the grid.
        map.widthPx = 1001;
        map.heightPx = 100;
        Enemy enemy = new Enemy();
        enemy.cellX = 1000;
        enemy.cellY = 50;
        SpatialGrid grid = new SpatialGrid();
        grid.cells = new Enemy[]{enemy};
        grid.initGrid(map);
        grid.placeAll();
        assertEquals(1, enemy.gridColumn);
        // a returning enemy (state 5), out of sight, jumps back to its place next to the hero, in
        // the column the scan visits after its own: it is not updated there again, where it would
        // touch the hero
        Constructor c = Strategy.class.getDeclaredConstructor(int.class, int.class, int.class, int.class, int.class, int.class);
        // Strategy's six-int constructor is not accessible from here, so it is opened by
        // reflection.
        c.setAccessible(true);
        Strategy hero = (Strategy) c.newInstance(0, 0, 0, 0, 0, 0);
        hero.cellX = 499;
        hero.cellY = 50;
        enemy.cellX = 100;
        enemy.active = true;
        enemy.canAttack = true;
        enemy.state = 5;
        enemy.savedState = 5;
        enemy.savedX = 501;
        enemy.savedY = 50;
        grid.initGrid(map);
        grid.placeAll();
        Camera camera = new Camera();
        camera.x = 800;
        // With the camera at 800 the enemy at x = 100 is out of view, so state 5 moves it to saved
        // position 501, two pixels from the hero at 499. The scan then returns -1 and leaves the
        // enemy at 501 in column 1.
        assertEquals(-1, grid.scanNearbyCells(camera, hero, map, Game.terrainTypes, Game.overlayTypes, new EventQueue()));
        assertEquals(501, enemy.cellX);
        assertEquals(1, enemy.gridColumn);
    }
}
