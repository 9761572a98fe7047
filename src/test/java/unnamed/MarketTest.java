package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.InventoryTest.captureOutput;
import static unnamed.InventoryTest.choose;
import static unnamed.InventoryTest.dialog;
import static unnamed.InventoryTest.exchange;
import static unnamed.InventoryTest.item;
import static unnamed.InventoryTest.key;
import static unnamed.InventoryTest.log;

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
    @BeforeClass
    public static void login() throws Exception {
        captureOutput();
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

    // ---- helpers (InventoryTest's: captureOutput, log, choose, key, dialog, exchange, item) ----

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
}
