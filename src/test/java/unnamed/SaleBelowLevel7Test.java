/*
 * Sets the server's apiLevel to 6 before login, then sells two items through the sale menu and
 * checks the number entry's limits, the gold received and the items left. One session runs both
 * tests in name order: a sells the item in slot 0 to a nearby hero, and b sells from slot 10 to a
 * clan mate. sell walks from the inventory through item screen 10 and action screen 11 to sale
 * screen 105. find looks an item up by name in the hero's list.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With the stand-in at protocol level 6, the item menu's last row opens the sale menu (105), whose
 * rows sell to a hero nearby (13) and to a clan member (93); InventoryTest's keys drive it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaleBelowLevel7Test {
    @BeforeClass
    public static void login() throws Exception {
        Emulator.start();
        // Set before login, so the whole session runs at level 6.
        Emulator.set(Emulator.server, "apiLevel", 6);
        Emulator.login();
    }

    @Test
    public void a_aHeroNearbyBuysWithinTheTradeLimitsLessTheTax() throws Exception {
        int gold = Game.hero.gold;
        sell(0, "\u0421\u0442\u0430\u0440\u044b\u0439 \u043c\u0435\u0447", "\u041f\u0440\u043e\u0434\u0430\u0442\u044c \u0433\u0435\u0440\u043e\u044e \u0440\u044f\u0434\u043e\u043c");
        Emulator.openScreen(13);
        InventoryTest.choose("(5)\u0412\u043e\u0438\u043d");
        // Dialog 123 is the price entry, limited to 40–160 for this buyer. Entering 100 adds 90 to
        // the hero's gold, i.e. 10 goes to tax, and the item leaves the list, so find returns
        // null.
        assertEquals(123, InventoryTest.dialog());
        assertEquals(40, Emulator.panel("numberMin"));
        assertEquals(160, Emulator.panel("numberMax"));
        InventoryTest.number(100);
        InventoryTest.key(Emulator.fire());
        Emulator.openScreen(10);
        assertEquals(gold + 90, Game.hero.gold);
        assertEquals(null, find("\u0421\u0442\u0430\u0440\u044b\u0439 \u043c\u0435\u0447"));
    }

    @Test
    public void b_aClanMateOtherThanTheHeroBuysAtTheClanLimits() throws Exception {
        int gold = Game.hero.gold;
        sell(10, "\u0417\u0435\u043b\u044c\u0435", "\u041f\u0440\u043e\u0434\u0430\u0442\u044c \u0432 \u043a\u043b\u0430\u043d\u0435");
        Emulator.openScreen(93);
        assertEquals(3, Emulator.rows().length);
        assertArrayEquals(new String[]{"(12)\u0420\u0430\u0442\u0438\u0431\u043e\u0440", "(7)\u041c\u0438\u0440\u043e\u0441\u043b\u0430\u0432\u0430"},
                new String[]{Emulator.rows()[1], Emulator.rows()[2]});
        InventoryTest.choose("(7)\u041c\u0438\u0440\u043e\u0441\u043b\u0430\u0432\u0430");
        // For a clan mate, dialog 124 first asks how many: key '2' then fire. The price entry 123
        // that follows is limited to 12–120. Entering 100 adds 95 (5 goes to tax), and 3 of the
        // item remain.
        assertEquals(124, InventoryTest.dialog());
        InventoryTest.key('2');
        InventoryTest.key(Emulator.fire());
        assertEquals(123, InventoryTest.dialog());
        assertEquals(12, Emulator.panel("numberMin"));
        assertEquals(120, Emulator.panel("numberMax"));
        InventoryTest.number(100);
        InventoryTest.key(Emulator.fire());
        Emulator.openScreen(10);
        assertEquals(gold + 95, Game.hero.gold);
        assertEquals(3, find("\u0417\u0435\u043b\u044c\u0435").count);
    }

    /** The sale menu's row of the item named label, from its slot. */
    private static void sell(int slot, String label, String row) throws Exception {
        // Selects the slot and opens item screen 10, where the item's row is found by its label.
        InventoryTest.inventory();
        InventoryTest.slot(slot);
        InventoryTest.key(Emulator.fire());
        Emulator.openScreen(10);
        InventoryTest.choose(find(label).label());
        Emulator.openScreen(11);
        InventoryTest.choose("\u041f\u0440\u043e\u0434\u0430\u0442\u044c...");
        Emulator.openScreen(105);
        InventoryTest.choose(row);
    }

    private static Item find(String name) {
        // Scans the hero's items in order and returns the first one whose name matches, or null if
        // none does.
        for (int i = 0; i < Game.hero.items.size(); i++) {
            if (((Item) Game.hero.items.elementAt(i)).name().equals(name)) {
                return (Item) Game.hero.items.elementAt(i);
            }
        }
        return null;
    }
}
