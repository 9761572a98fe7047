package unnamed;

import static org.junit.Assert.assertArrayEquals;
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
 * The market search (104) that prompt 225 opens for a missing piece, against the stand-in: the
 * locked box (uid 12, 2 pieces, slot 4) needs a key the hero lacks; the stand-in's market offers two
 * keys (60 and 80 gold). The tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketTest {
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void login() throws Exception {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                log.write(b);
                out.write(b);
            }
        }, true));
        Emulator.start();
        Emulator.login();
    }

    @Test
    public void a_theMissingKeyIsFoundBoughtAndTheBoxOpens() throws Exception {
        int gold = Game.hero.gold;
        search();
        assertArrayEquals(new String[]{"Странник: 1xКлюч, 60\u027c\u027d", "Кузнец: 1xКлюч, 80\u027c\u027d"}, Emulator.rows());
        assertEquals("Открывает ларец", Emulator.panel("description"));
        // too little gold: the gold exchange, and back to the offers when it is declined
        Game.hero.gold = 10;
        choose("60\u027c\u027d");
        exchange();
        key(-7);
        Emulator.openScreen(104);
        Game.hero.gold = gold;
        choose("60\u027c\u027d");
        assertEquals(108, dialog());
        key(Emulator.fire());
        // bought, the opening that asked goes on: the key is used up, its price paid
        Emulator.openScreen(10);
        assertTrue(log().contains("request 3110600 market buy offer=3"));
        assertTrue(log().contains("request 4336000 open index=10 uid=12"));
        assertEquals(1, item(12).count);
        assertEquals(gold - 60 + 50, Game.hero.gold);
        assertNull(CrystalShop.pendingRequest);
    }

    @Test
    public void b_aGoneOfferIsRefusedNothingFoundAndBackOrNoDeclines() throws Exception {
        search();
        assertEquals(1, Emulator.rows().length);
        ((List) Emulator.get(Emulator.get(Emulator.server, "market"), "offers")).clear();
        choose("80\u027c\u027d");
        assertEquals(108, dialog());
        key(Emulator.fire());
        Emulator.openScreen(104);
        assertArrayEquals(new String[]{"Ничего не найдено"}, Emulator.rows());
        assertEquals(1, item(12).count);
        key(-7);
        Emulator.openScreen(11);
        assertNull(CrystalShop.pendingRequest);
        choose("Открыть");
        assertEquals(225, dialog());
        key(-7);
        Emulator.openScreen(11);
        assertNull(CrystalShop.pendingRequest);
    }

    // ---- helpers (as InventoryTest's) ----

    /** The box's item menu, "Открыть": prompt 225 for the key, Да: the search (104). */
    private static void search() throws Exception {
        ActionDispatcher.closeMenu();
        key(-6);
        Emulator.openScreen(0);
        choose("ИНВЕНТАРЬ");
        Emulator.openScreen(5);
        while (((Integer) Emulator.panel("focus")).intValue() != 4) {
            key(MainCanvas.instance.getKeyCode(Canvas.RIGHT));
        }
        key(Emulator.fire());
        Emulator.openScreen(10);
        choose(item(12).label());
        Emulator.openScreen(11);
        choose("Открыть");
        assertEquals(225, dialog());
        assertEquals("Требуется 1xКлюч. Поискать эту вещь на рынке?", Emulator.panel("dialogText"));
        key(Emulator.fire());
        Emulator.openScreen(104);
    }

    private static void choose(String label) throws Exception {
        String[] rows = Emulator.rows();
        int row = rows.length - 1;
        while (row >= 0 && !rows[row].endsWith(label)) {
            row--;
        }
        assertTrue(label, row >= 0);
        while (((Integer) Emulator.panel("focus")).intValue() != row) {
            key(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        }
        key(Emulator.fire());
    }

    private static void key(int code) throws Exception {
        Emulator.Condition idle = new Emulator.Condition() {
            public boolean holds() {
                return !Game.loader.isOn();
            }
        };
        Emulator.waitFor("the busy indicator", idle);
        Emulator.press(code);
        Emulator.waitFor("the reply", idle);
    }

    private static int dialog() throws Exception {
        Emulator.waitFor("a dialog", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Emulator.panel("dialogType")).intValue() != 0;
            }
        });
        return ((Integer) Emulator.panel("dialogId")).intValue();
    }

    private static void exchange() throws Exception {
        Emulator.waitFor("the exchange prompt", new Emulator.Condition() {
            public boolean holds() throws Exception {
                int id = ((Integer) Emulator.panel("dialogId")).intValue();
                return ((Integer) Emulator.panel("dialogType")).intValue() != 0 && (id == 223 || id == 224);
            }
        });
    }

    private static Item item(int uid) {
        for (int i = 0; i < Game.hero.items.size(); i++) {
            if (((Item) Game.hero.items.elementAt(i)).uid == uid) {
                return (Item) Game.hero.items.elementAt(i);
            }
        }
        return null;
    }

    private static String log() throws Exception {
        return new String(log.toByteArray(), "UTF-8");
    }
}
