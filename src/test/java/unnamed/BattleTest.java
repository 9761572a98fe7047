/*
 * Drives whole battles end to end against the game server that Emulator starts, through one
 * logged-in client that all tests share. meet re-enters the map and puts the hero beside an enemy
 * until the battle query shows. waitForOrder and arena read the server's battle state by
 * reflection, and fightToTheEnd attacks until the client is back in the world. Tests that change
 * server values restore them in finally blocks, so later tests see the old state. The last test
 * checks GameActor.setDragOffset alone, without the client.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

/** The battle: encounter and query, the battle by the stand-in's events, orders by keys, its end, fleeing. */
public class BattleTest {
    /**
     * Runs once for the class, so every test starts from the same login and inherits whatever
     * state earlier tests left on the client and server.
     */
    @BeforeClass
    public static void logIn() throws Exception {
        Emulator.start();
        Emulator.login();
    }

    private static Object arena(String field) throws Exception {
        // Reflection reaches the server arena's private fields, such as battle and flights,
        // without any protocol round trip.
        return Emulator.get(Emulator.get(Emulator.server, "arena"), field);
    }

    /** The map entered afresh, the hero put next to enemy i: the query it offers. */
    private static void meet(int i, int dx) throws Exception {
        // The wait on Game.level comes before enemyList and hero are touched, so they are not read
        // while the map is still loading.
        Game.enterMap();
        Emulator.waitFor("the map", new Emulator.Condition() {
            public boolean holds() {
                return Game.level != null;
            }
        });
        Enemy enemy = Game.enemyList.cells[i];
        // dx shifts the hero horizontally from enemy i's cell: -60 places it to the left, while 0
        // puts it on the enemy's own cell.
        Game.hero.resetTo(enemy.cellX + dx, enemy.cellY);
        Emulator.waitFor("the battle query", new Emulator.Condition() {
            public boolean holds() {
                ActionDispatcher tab = TabCatalog.instance.activeTab;
                // Screen 6 of BattleConfirmScreen is the yes/no battle query that each scenario
                // answers next.
                return TabCatalog.instance.isReady() && tab instanceof BattleConfirmScreen && tab.currentScreen == 6;
            }
        });
    }

    private static void waitForOrder(final String pattern) throws Exception {
        Emulator.waitFor("the order " + pattern, new Emulator.Condition() {
            public boolean holds() throws Exception {
                Object battle = arena("battle");
                // A missing battle or order list counts as no match, so polling continues until
                // the timeout instead of throwing.
                List orders = battle == null ? null : (List) Emulator.get(battle, "orders");
                for (int i = 0; orders != null && i < orders.size(); i++) {
                    // String.matches must cover the whole order string, which is why patterns end
                    // in ".*".
                    if (((String) orders.get(i)).matches(pattern)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Fights the running battle by attacking until it is over, back in the world. */
    private static void fightToTheEnd() throws Exception {
        Emulator.Condition over = new Emulator.Condition() {
            public boolean holds() {
                return Game2.current() == null && Game.encounter == -1;
            }
        };
        // At most three attacks. Each timeout AssertionError is swallowed so another fire can be
        // pressed, and the final wait after the loop fails the test if the battle is still
        // running.
        for (int i = 0; i < 3 && !over.holds(); i++) {
            Emulator.press(Emulator.fire());
            try {
                Emulator.waitFor("the end of the battle", over);
            } catch (AssertionError e) {
                // still fighting
            }
        }
        Emulator.waitFor("the end of the battle", over);
    }

    @Test
    public void anEncounterOffersTheBattleYesFightsItByTheKeysAndItEndsBackInTheWorld() throws Exception {
        // The gold before the battle is kept so the reward of exactly 20 can be checked
        // afterwards.
        int gold = Game.hero.gold;
        meet(0, -60);
        // Enemy 0 chases the hero, so this battle is run by the server, not locally.
        assertFalse(BattleInfo.localBattle);
        // the arena's corner became road while the battle is on offer
        Object offer = arena("battle");
        int cellX = (Integer) Emulator.get(offer, "cellX");
        int cellY = (Integer) Emulator.get(offer, "cellY");
        int[][] tiles = Game.level.tileTypes;
        // While the battle is on offer, the arena's corner tile reads 1; after the battle it must
        // be back to 0.
        assertEquals(1, tiles[cellX][cellY]);
        Emulator.press(Emulator.fire());
        Emulator.waitFor("the battle", new Emulator.Condition() {
            public boolean holds() {
                return Game2.current() != null;
            }
        });
        final Game2 battle = Game2.current();
        // The battle holds three units: the hero's own, which is selected with id 1, and enemies 2
        // and 3.
        assertEquals(3, Game2.allUnits().length);
        assertEquals(1, Player.selectedUnitId);
        // the enemies come for the hero's unit by the stand-in's move orders
        final int x = battle.getUnit(2).x;
        Emulator.waitFor("the enemy's steps", new Emulator.Condition() {
            public boolean holds() {
                return battle.getUnit(2).x != x;
            }
        });
        GameActor own = battle.getUnit(1);
        Emulator.press(MainCanvas.instance.getKeyCode(Canvas.RIGHT));
        // Pressing RIGHT must send an order for unit 1 aimed one tile width to the right of its
        // current x.
        waitForOrder("2 1 -1 " + (own.x + Level.tileWidth) + " .*");
        Emulator.press(Canvas.KEY_POUND);
        // Pressing # focuses ability 0, so the next fire sends an order ending in 0 that targets
        // unit 2 or 3.
        assertEquals(0, battle.focusId);
        Emulator.press(Emulator.fire());
        waitForOrder("1 1 [23] .* 0");
        // the cast arrives (event 1): the ability spent
        Emulator.waitFor("the cast", new Emulator.Condition() {
            public boolean holds() {
                // Focus is cleared only when the cast event comes back, and after that 2 charges
                // remain.
                return battle.focusId == -1;
            }
        });
        assertEquals(2, battle.player.charges);
        Emulator.press(Emulator.fire());
        waitForOrder("2 1 [23] .*");
        Emulator.waitFor("an enemy's death", new Emulator.Condition() {
            public boolean holds() {
                return battle.getUnit(2).isDead || battle.getUnit(3).isDead;
            }
        });
        // The battle's own gold tally is at least 10 after the first death, while the hero's gold
        // changes only when the battle ends.
        assertTrue(battle.player.gold >= 10);
        fightToTheEnd();
        assertEquals(gold + 20, Game.hero.gold);
        assertEquals(0, Game.hero.phase);
        assertEquals(0, tiles[cellX][cellY]);
    }

    @Test
    public void noLeavesALocalBattleAndFleesFromTheServersOneWhereTheRulesAllow() throws Exception {
        // the wandering wolf doesn't come for the hero: his own battle, which "no" leaves
        meet(2, 0);
        assertTrue(BattleInfo.localBattle);
        // -7 is the key code these tests press for "no".
        Emulator.press(-7);
        Emulator.waitFor("the battle left", new Emulator.Condition() {
            public boolean holds() {
                return Game.encounter == -1;
            }
        });
        assertNull(Game2.current());
        assertEquals(0, Game.hero.phase);
        // start -1 on the server's battle means no battle was started.
        assertEquals(-1L, Emulator.get(arena("battle"), "start"));
        // the chasing wolf of grade 1: "no" asks to flee (1300020), which the stand-in grants
        int flights = (Integer) arena("flights");
        meet(0, -60);
        // For enemy 0 at its normal level the rules allow fleeing, and the server counts each
        // granted flight.
        assertTrue(BattleInfo.escapeRules.fleeAllowed);
        final int x = Game.hero.cellX;
        Emulator.press(-7);
        Emulator.waitFor("the flight", new Emulator.Condition() {
            public boolean holds() {
                return Game.encounter == -1;
            }
        });
        assertEquals(flights + 1, arena("flights"));
        assertNull(Game2.current());
        // A successful flight moves the hero off its cell.
        assertNotEquals(x, Game.hero.cellX);
        // of grade 2 the rules forbid it: the battle goes on
        int[] levels = (int[]) Emulator.get(Emulator.get(Emulator.server, "world"), "enemyLevel");
        // This level value makes fleeAllowed false, and the finally block restores the old one so
        // later tests can flee again.
        levels[0] = 20003;
        try {
            meet(0, -60);
            assertFalse(BattleInfo.escapeRules.fleeAllowed);
            Emulator.press(-7);
            Emulator.waitFor("the battle", new Emulator.Condition() {
                public boolean holds() {
                    return Game2.current() != null;
                }
            });
            // A refused flight leaves the server's flight count unchanged.
            assertEquals(flights + 1, arena("flights"));
            fightToTheEnd();
        } finally {
            levels[0] = 10003;
        }
    }

    @Test
    public void aWonBattleCountsTheWolfInTheQuestAndAtItsLimitTheWolvesLoseTheirHighlightAndTheGiversMarkChanges() throws Exception {
        Object world = Emulator.get(Emulator.server, "world");
        // Starting the count at 2 means one win brings it to 3, which the wait below treats as the
        // quest's limit.
        Emulator.set(world, "wolvesKilled", 2);
        try {
            meet(0, -60);
            final RuleSet2 quest = Listener.instance.tracked;
            assertEquals(2, RuleSet2.countOf("Волк", quest.nameCounts));
            Emulator.press(Emulator.fire());
            fightToTheEnd();
            // counted by the client itself: the journal is not read again
            assertEquals(3, RuleSet2.countOf("Волк", quest.nameCounts));
            Emulator.waitFor("the quest done", new Emulator.Condition() {
                public boolean holds() {
                    // Completion shows in three places: no group ids remain, enemy 0 loses its
                    // highlight, and trigger 0 reaches state 2.
                    return quest.groupIds.length == 0 && !Game.enemyList.cells[0].highlighted && Game.level.triggers[0].state == 2;
                }
            });
        } finally {
            Emulator.set(world, "wolvesKilled", 0);
        }
    }

    @Test
    public void aPushAgainstOneUnderWayMeetsWhatIsLeftOfItOnBothAxes() throws Exception {
        GameActor unit = new GameActor(null);
        // Worked case: a push of 30 over 300 with dragStart 100 leaves 20 of it. Meeting the new
        // -30 push gives -10, and the test expects a dragLength of 100.
        unit.setDragOffset(new int[]{0, 30}, 300);
        unit.dragStart = 100;
        // two thirds of the downward push are left (20), against the new upward 30
        unit.setDragOffset(new int[]{0, -30}, 300);
        assertEquals(-10, unit.dragOffset[1]);
        assertEquals(100, unit.dragLength);
    }
}
