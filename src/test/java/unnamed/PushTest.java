package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the server tells unasked by the world's exchange (a trade offer, a battle), and a neighbour's equipment. */
public class PushTest {
    /**
     * Cell size in pixels. standOn adds 16 so the hero stands at the cell's centre, e.g. cell (1,
     * 10) is pixel (48, 336).
     */
    private static final int TILE = 32;

    @BeforeClass
    public static void logIn() throws Exception {
        Emulator.start();
        Emulator.login();
    }

    private static Object part(String name, String field) throws Exception {
        return Emulator.get(Emulator.get(Emulator.server, name), field);
    }

    /** The hero put on the cell; then the dialog of the given host's class and id must come by the world's exchange. */
    private static void standOn(int x, int y, final Class host, final int dialog) throws Exception {
        Game.hero.resetTo(x * TILE + 16, y * TILE + 16);
        Emulator.waitFor("dialog " + dialog, new Emulator.Condition() {
            public boolean holds() {
                // The class check separates the inventory's offer from the battle query; isReady
                // keeps the screen from being read before the catalog has finished opening the
                // tab.
                ActionDispatcher tab = TabCatalog.instance.activeTab;
                return TabCatalog.instance.isReady() && host.isInstance(tab) && tab.currentScreen == dialog;
            }
        });
    }

    @Test
    public void theSellersOfferIsAskedAsConfirm47AndYesBuysAndResumesTheGame() throws Exception {
        int gold = Game.hero.gold;
        standOn(1, 1, InventoryMenu.class, 47);
        // -6 says yes. The server then clears its inventory offer and no tab stays open, and the
        // 200 gold paid shows in the hero's gold.
        Emulator.press(-6);
        Emulator.waitFor("the offer answered, back in the game", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return part("inventory", "offer") == null && TabCatalog.instance.activeTab == null;
            }
        });
        assertEquals(gold - 200, Game.hero.gold);
    }

    @Test
    public void aBattleTheServerOffersOpensTheEncountersQuery() throws Exception {
        standOn(1, 10, BattleConfirmScreen.class, 6);
        // Encounter 0 on the client matches enemy 0 of the server's arena battle. -7 declines,
        // which sets encounter to -1 and leaves no Game2 current.
        assertEquals(0, Game.encounter);
        assertEquals(0, Emulator.get(part("arena", "battle"), "enemy"));
        Emulator.press(-7);
        Emulator.waitFor("the flight", new Emulator.Condition() {
            public boolean holds() {
                return Game.encounter == -1;
            }
        });
        assertNull(Game2.current());
    }

    @Test
    public void neighboursListsTheHeroesNearbyAndAboutTheHeroShowsHisEquipment() throws Exception {
        // Main menu 0, first row to screen 36, second row to the neighbours list 70, second
        // neighbour to screen 63, then its first row to the equipment list 74. -7 and closeMenu
        // return to the world.
        int down = MainCanvas.instance.getKeyCode(Canvas.DOWN);
        Emulator.press(-6);
        Emulator.openScreen(0);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(36);
        Emulator.press(down);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(70);
        assertArrayEquals(new String[]{"Воин", "Лучник"}, Emulator.rows());
        Emulator.press(down);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(63);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(74);
        assertEquals("Лук", Emulator.rows()[0]);
        Emulator.press(-7);
        Emulator.openScreen(63);
        ActionDispatcher.closeMenu();
    }
}
