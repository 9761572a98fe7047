/*
 * Drives the client's inventory screens with key presses against the emulated server that
 * Emulator.start brings up, then checks the client's Game.hero and the requests the server
 * printed. Tests reach a screen through helpers: inventory opens the slot screen from the main
 * menu, openItem focuses a slot and then the item's row, and choose/focus move the focus down to a
 * labelled row. Every press goes through key, which waits for Game.loader to be off before and
 * after the press. Tests share the server's items and the hero's gold, so each one expects the
 * counts the earlier ones left, for example potions 5, then 4 after use, then 2 after the market.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The inventory from main menu row 3 against the stand-in, driven by keys: the stand-in's items
 * (uid 1 worn sword, 2 old sword, 3 pet, 4 chest x3, 5 potion x5, 6 look sample, 8 dagger, 9 casket
 * x2, 10 upgrade stones x15, 11 pet scrolls x3, 12 locked box x2) change from test to test, so the
 * tests run in name order. Upgrades and training always succeed: the stand-in's chances are set to
 * 100% before login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InventoryTest {
    /** What the stand-in printed (its requests with their fields). */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * Output is captured before Emulator.start, so log holds every line the server prints from the
     * first request on; the chances are written into the server's inventory object by reflection,
     * before login reaches the client.
     */
    @BeforeClass
    public static void login() throws Exception {
        captureOutput();
        Emulator.start();
        Object inventory = Emulator.get(Emulator.server, "inventory");
        Emulator.set(inventory, "upgradeChances", new int[]{100});
        Emulator.set(inventory, "trainChances", new int[]{100});
        Emulator.login();
    }

    /**
     * Slot 12 has nothing worn, so its description gives a count of that type instead. Fire lists
     * the type on screen 10, and -7 returns to the slot screen, which has 13 rows, so index 12 is
     * its last.
     */
    @Test
    public void a_slotsShowWornItemsAndOpenTheListOfAType() throws Exception {
        inventory();
        assertEquals("\u041c\u0435\u0447", Emulator.rows()[0]);
        slot(12);
        assertEquals("\u041d\u0438\u0447\u0435\u0433\u043e \u043d\u0435 \u043d\u0430\u0434\u0435\u0442\u043e. \u0412\u0435\u0449\u0435\u0439 \u044d\u0442\u043e\u0433\u043e \u0442\u0438\u043f\u0430: 2", Emulator.panel("description"));
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertEquals("3x\u0421\u0443\u043d\u0434\u0443\u043a", Emulator.rows()[0]);
        key(-7);
        Emulator.openScreen(5);
        assertEquals(13, Emulator.rows().length);
    }

    /**
     * Equipping uid 2 clears uid 1's equipped flag, and equipping uid 1 again restores it; later
     * tests open uid 1 as the worn sword. Using the potion (uid 5 in slot 10) takes its count from
     * 5 to 4.
     */
    @Test
    public void b_equipUnequipAndUse() throws Exception {
        openItem(0, 2);
        choose("\u041d\u0430\u0434\u0435\u0442\u044c");
        Emulator.openScreen(10);
        assertEquals(1, item(2).equipped);
        assertEquals(0, item(1).equipped);
        openItem(0, 1);
        choose("\u041d\u0430\u0434\u0435\u0442\u044c");
        Emulator.openScreen(10);
        assertEquals(1, item(1).equipped);
        openItem(10, 5);
        choose("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c");
        Emulator.openScreen(10);
        assertEquals(4, item(5).count);
    }

    /**
     * Gold is read first because the price is checked as a difference. Dialog 237's text is
     * compared whole, and confirming sets upgradeLevel to 1, uses one stone (15 to 14) and takes
     * 100 gold.
     */
    @Test
    public void c_upgradeShowsStonesGoldChanceAndTheStatAndRaisesTheLevel() throws Exception {
        int gold = Game.hero.gold;
        openItem(0, 1);
        choose("\u0417\u0430\u0442\u043e\u0447\u0438\u0442\u044c");
        assertEquals(237, dialog());
        assertEquals("\u041d\u0443\u0436\u043d\u043e 1\u041a\u0430\u043c\u0435\u043d\u044c \u0437\u0430\u0442\u043e\u0447\u043a\u0438 100\u027c\u027d\n\u0428\u0430\u043d\u0441 \u0443\u0441\u043f\u0435\u0445\u0430 100%\n\u0423\u0434\u0430\u0440\u0272\u0273 >> 13\u0272\u0273",
                Emulator.panel("dialogText"));
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertEquals(1, item(1).upgradeLevel);
        assertEquals(14, item(10).count);
        assertEquals(gold - 100, Game.hero.gold);
    }

    /**
     * Reforging through dialog 118 changes uid 1's label and costs 5 crystals. One opening of
     * chest uid 4 takes 3 to 2; the open-to-the-limit row asks dialog 117 and opens the rest, so
     * item(4) finds nothing. The gold asserted is the net of both steps: -100 + 150 = +50.
     */
    @Test
    public void d_reforgeOpenAndOpenToTheLimit() throws Exception {
        int gold = Game.hero.gold;
        int crystals = Game.hero.crystals;
        openItem(0, 1);
        choose("\u041f\u0435\u0440\u0435\u043a\u043e\u0432\u0430\u0442\u044c");
        assertEquals(118, dialog());
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertEquals("\u041a\u043b\u0438\u043d\u043e\u043a", item(1).label);
        assertEquals(crystals - 5, Game.hero.crystals);
        openItem(12, 4);
        choose("\u041e\u0442\u043a\u0440\u044b\u0442\u044c");
        Emulator.openScreen(10);
        assertEquals(2, item(4).count);
        openItem(12, 4);
        choose("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0434\u043e \u043f\u0440\u0435\u0434\u0435\u043b\u0430");
        assertEquals(117, dialog());
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertNull(item(4));
        assertEquals(gold - 100 + 150, Game.hero.gold);
    }

    /**
     * Summoning pet uid 3 sets its durability to 9, makes laneCount equal the pet's index in
     * Game.hero.items and leaves exactly one lane. Its trainings on screen 97 show their level in
     * parentheses; confirming dialog 238 raises training 0 to level 1, uses one pet scroll (3 to
     * 2) and costs 50 gold.
     */
    @Test
    public void e_summonAndTrainThePet() throws Exception {
        int gold = Game.hero.gold;
        openItem(7, 3);
        choose("\u041f\u0440\u0438\u0437\u0432\u0430\u0442\u044c");
        Emulator.openScreen(10);
        assertEquals(9, item(3).durability);
        assertEquals(Game.hero.items.indexOf(item(3)), Game.hero.laneCount);
        assertEquals(1, Game.hero.lanes.size());
        openItem(7, 3);
        choose("\u041e\u0431\u0443\u0447\u0438\u0442\u044c");
        Emulator.openScreen(97);
        assertEquals("(0)\u0411\u0435\u0433", Emulator.rows()[0]);
        // The full row text is passed, so focus matches this row exactly by its ending.
        choose("(0)\u0411\u0435\u0433");
        assertEquals(238, dialog());
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertEquals(1, item(3).trainingLevel((byte) 0));
        assertEquals(2, item(11).count);
        assertEquals(gold - 50, Game.hero.gold);
    }

    /**
     * Screen 207 lists targets by their labels and dialog 208 confirms. The sample uid 6 is
     * consumed, and the sword's slotTitle takes the asserted value.
     */
    @Test
    public void f_giveLookDestroysTheSample() throws Exception {
        openItem(0, 6);
        choose("\u0414\u0430\u0442\u044c \u043e\u0431\u0440\u0430\u0437");
        Emulator.openScreen(207);
        choose(item(1).label());
        assertEquals(208, dialog());
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertNull(item(6));
        assertEquals("\u041e\u0431\u0440\u0430\u0437\u0435\u0446", item(1).slotTitle);
    }

    /**
     * Only the client's gold is lowered to 5, so the repair row shows the exchange prompt instead
     * of dialog 120; -7 leaves the prompt, and the real gold is put back before the paid repair of
     * 600.
     */
    @Test
    public void g_repairOffersGoldWhenShortAndRepairsWithEnough() throws Exception {
        int gold = Game.hero.gold;
        Game.hero.gold = 5;
        openItem(0, 1);
        choose("\u041f\u043e\u0447\u0438\u043d\u0438\u0442\u044c");
        exchange();
        key(-7);
        Game.hero.gold = gold;
        repairTheSword();
        assertEquals(gold - 600, Game.hero.gold);
        // a repair price of 0 repairs every missing point for nothing
        Object sword = ((List) Emulator.get(Emulator.get(Emulator.server, "hero"), "items")).get(0);
        // The server object and the client's Item get the same price and durability, so both start
        // from 40 points at price 0 and the repair changes no gold.
        Emulator.set(sword, "repairPrice", 0);
        Emulator.set(sword, "durability", 40);
        item(1).repairPrice = 0;
        item(1).durability = 40;
        repairTheSword();
        assertEquals(gold - 600, Game.hero.gold);
        // The server's price is set to 1000 again, so later repairs are charged.
        Emulator.set(sword, "repairPrice", 1000);
    }

    /**
     * Dialog 124 takes the amount (2), then dialog 123 takes the price, bounded to 20..120. After
     * typing 3 and 0 the price is 30; the printed request carries uid 5, amount 2 and price 30,
     * and the potions drop from 4 to 2.
     */
    @Test
    public void h_marketAsksCountAndPriceWithinTheLimits() throws Exception {
        openItem(10, 5);
        choose("\u0412\u044b\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u043d\u0430 \u0440\u044b\u043d\u043e\u043a");
        assertEquals(124, dialog());
        key('2');
        key(Emulator.fire());
        assertEquals(123, dialog());
        assertEquals(20, Emulator.panel("numberMin"));
        assertEquals(120, Emulator.panel("numberMax"));
        // a price below the limits is refused by the prompt, which stays at its minimum
        key('9');
        key(Emulator.fire());
        assertEquals(123, dialog());
        assertEquals(20, Emulator.panel("numberValue"));
        key('3');
        key('0');
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertTrue(log().contains("request 3110400 market index=3 uid=5 amount=2 price=30"));
        assertEquals(2, item(5).count);
    }

    /**
     * The extra fire after the row is chosen passes the step that comes before dialog 119. Selling
     * one potion takes the count from 2 to 1 and adds 8 gold.
     */
    @Test
    public void i_instantSale() throws Exception {
        int gold = Game.hero.gold;
        openItem(10, 5);
        choose("\u0421\u0431\u044b\u0442\u044c");
        key(Emulator.fire());
        assertEquals(119, dialog());
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertEquals(1, item(5).count);
        assertEquals(gold + 8, Game.hero.gold);
    }

    /**
     * The server's gold (100) and the sword's durability (40) reach the client with the next
     * reply. Key -6 on the slot screen asks dialog 121; confirming spends all 100 gold for 10
     * points, from 40 to 50, and the exchange prompt follows, which -7 declines.
     */
    @Test
    public void j_repairAllShowsTheGoldSpentAndOffersTheRest() throws Exception {
        gold(100);
        Object sword = ((List) Emulator.get(Emulator.get(Emulator.server, "hero"), "items")).get(0);
        Emulator.set(sword, "durability", 40);
        inventory();
        key(-6);
        assertEquals(121, dialog());
        key(Emulator.fire());
        exchange();
        assertEquals(50, item(1).durability);
        assertEquals(0, Game.hero.gold);
        key(-7);
        Emulator.openScreen(5);
    }

    /**
     * showConfirm is called directly with dialog id 47 to pose the offer. After fire, the wait
     * ends once TabCatalog stops being ready, and then item uid 7 is checked.
     */
    @Test
    public void l_aTradeOfferIsAnsweredAndTheGameResumes() throws Exception {
        gold(1000);
        menu0();
        new InventoryMenu().showConfirm(47, "\u0429\u0438\u0442 \u0437\u0430 200?");
        key(Emulator.fire());
        Emulator.waitFor("the game", new Emulator.Condition() {
            public boolean holds() {
                return !TabCatalog.instance.isReady();
            }
        });
        assertEquals("\u0429\u0438\u0442", item(7).label);
    }

    /**
     * loadSlots gets one label and two empty ones; the empty label row shows "?", and rows[3] is
     * null. Fire and then -6 leave dialogType at 0, so no dialog opens, and -7 leaves screen 74
     * for 63.
     */
    @Test
    public void m_anotherHerosEquipmentIsViewOnly() throws Exception {
        menu0();
        new InventoryMenu().loadSlots(0, 0, new String[]{"\u041b\u0443\u043a", "", ""}, new String[3],
                new String[]{"\u041b\u0443\u043a: \u0432\u044b\u0441\u0442\u0440\u0435\u043b 9", null, null}, new Item[3], new Sprite());
        Emulator.openScreen(74);
        String[] rows = Emulator.rows();
        assertEquals("\u041b\u0443\u043a", rows[0]);
        assertNull(rows[3]);
        assertEquals("?", rows[1]);
        assertEquals("\u041b\u0443\u043a: \u0432\u044b\u0441\u0442\u0440\u0435\u043b 9", Emulator.panel("description"));
        key(Emulator.fire());
        key(-6);
        assertEquals(0, Emulator.panel("dialogType"));
        Emulator.openScreen(74);
        key(-7);
        Emulator.openScreen(63);
    }

    // ---- helpers ----

    /** Main menu row 3: the slots. */
    static void inventory() throws Exception {
        menu0();
        // The row is found by its label, so its position in the menu does not matter.
        choose("\u0418\u041d\u0412\u0415\u041d\u0422\u0410\u0420\u042c");
        Emulator.openScreen(5);
    }

    /** Back to the game, then the main menu. */
    static void menu0() throws Exception {
        // The menu is closed first, so -6 is always pressed from the game, whatever screen a test
        // left open.
        ActionDispatcher.closeMenu();
        key(-6);
        Emulator.openScreen(0);
    }

    /** The item menu (11) of the item uid, from its slot. */
    private static void openItem(int slot, int uid) throws Exception {
        // The slot's list is screen 10. The row is picked by the item's label, and focus takes the
        // lowest row ending with that label.
        inventory();
        slot(slot);
        key(Emulator.fire());
        Emulator.openScreen(10);
        choose(item(uid).label());
        Emulator.openScreen(11);
    }

    static void slot(int index) throws Exception {
        // Focus moves right one waited press at a time until the panel's focus equals index.
        while (((Integer) Emulator.panel("focus")).intValue() != index) {
            key(MainCanvas.instance.getKeyCode(Canvas.RIGHT));
        }
    }

    /** The worn sword's repair row in its item menu, then yes: the sword is whole again. */
    private static void repairTheSword() throws Exception {
        // Dialog 120 is the repair confirmation, and durability 100 is the value the sword returns
        // to.
        openItem(0, 1);
        choose("\u041f\u043e\u0447\u0438\u043d\u0438\u0442\u044c");
        assertEquals(120, dialog());
        key(Emulator.fire());
        Emulator.openScreen(10);
        assertEquals(100, item(1).durability);
    }

    /** Focuses the row ending in label and chooses it. */
    static void choose(String label) throws Exception {
        focus(label);
        key(Emulator.fire());
    }

    static void focus(String label) throws Exception {
        // Rows are scanned from the last one up, and a match only needs to end with label, so a
        // stack row with a count prefix still matches; with rows {"a", "3xb"} and label "b", row
        // becomes 1. The assert, with label as its message, fails when nothing matches; then DOWN
        // is pressed until the focus reaches that row.
        String[] rows = Emulator.rows();
        int row = rows.length - 1;
        while (row >= 0 && !rows[row].endsWith(label)) {
            row--;
        }
        assertTrue(label, row >= 0);
        while (((Integer) Emulator.panel("focus")).intValue() != row) {
            key(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        }
    }

    /** Steps the number input to value. */
    static void number(int value) throws Exception {
        // Presses only UP, one step at a time, until numberValue equals value.
        while (((Integer) Emulator.panel("numberValue")).intValue() != value) {
            key(MainCanvas.instance.getKeyCode(Canvas.UP));
        }
    }

    /** Presses a key once the busy indicator is off (it drops keys), and waits for its exchange to end. */
    static void key(int code) throws Exception {
        // One condition serves both waits, before the press and for the reply it starts.
        Emulator.Condition idle = new Emulator.Condition() {
            public boolean holds() {
                return !Game.loader.isOn();
            }
        };
        Emulator.waitFor("the busy indicator", idle);
        Emulator.press(code);
        Emulator.waitFor("the reply", idle);
    }

    /** The id of the dialog shown (waits for one). */
    static int dialog() throws Exception {
        // Waits until some dialog is shown (dialogType not 0) and then returns its id.
        Emulator.waitFor("a dialog", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Emulator.panel("dialogType")).intValue() != 0;
            }
        });
        return ((Integer) Emulator.panel("dialogId")).intValue();
    }

    /** Waits for CrystalShop's gold exchange prompt (223, or 224 when crystals are short too). */
    static void exchange() throws Exception {
        Emulator.waitFor("the exchange prompt", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Both fields are read on each poll, so the wait ends only when a dialog is shown
                // and it is one of the two exchange ids.
                int id = ((Integer) Emulator.panel("dialogId")).intValue();
                return ((Integer) Emulator.panel("dialogType")).intValue() != 0 && (id == 223 || id == 224);
            }
        });
    }

    /**
     * Linear search of the client's Vector for the first item with this uid; it returns null when
     * none has it, which the tests use to check that an item was consumed.
     */
    static Item item(int uid) {
        for (int i = 0; i < Game.hero.items.size(); i++) {
            if (((Item) Game.hero.items.elementAt(i)).uid == uid) {
                return (Item) Game.hero.items.elementAt(i);
            }
        }
        return null;
    }

    /** Sets the gold of the stand-in's hero, which reaches the client with the next reply. */
    private static void gold(int value) throws Exception {
        // The value is written by reflection on the server's hero object; the client is not told
        // at once.
        Emulator.set(Emulator.get(Emulator.server, "hero"), "gold", value);
    }

    /** From now on what is printed (the stand-in's requests) is kept for log() too. */
    static void captureOutput() {
        // The original stream is kept, so each byte is copied both into log and to the console;
        // autoflush is on.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                log.write(b);
                out.write(b);
            }
        }, true));
    }

    static String log() throws Exception {
        // Decodes everything captured so far, so a contains check matches any request printed
        // since capture began.
        return new String(log.toByteArray(), "UTF-8");
    }
}
