/*
 * Exercises the crystal shop screen 37 against the server's hero. It checks which rows show and
 * their descriptions, each crystal purchase with its confirm dialogs, refusals that send nothing,
 * ways of getting crystals, and the prompts other screens open through CrystalShop. login seeds
 * the server's hero before logging in. The tests then share that session in name order, so crystal
 * and gold counts carry over from one to the next. Helpers press keys only while Game.loader is
 * off, wait for dialog ids, and read or write the server's hero fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.List;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The crystal shop (main menu row 4, screen 37) against the stand-in; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    /** The hero at the stand-in: 200 crystals, a skill level, gender 0 and a pet named Rex. */
    @BeforeClass
    public static void login() throws Exception {
        Emulator.start();
        set("crystals", 200);
        ((int[]) server("unitCounts"))[0] = 2;
        set("lanes", new int[][]{{0, 0, 1}});
        set("laneCount", ((List<?>) server("items")).size());
        // Builds a server.Hero$Item through its private no-argument constructor and appends it as
        // a pet. laneCount was set to the list size first, so the pet sits at index laneCount,
        // where test b reads the new name.
        Constructor<?> c = Class.forName("server.Hero$Item").getDeclaredConstructor();
        c.setAccessible(true);
        Object pet = c.newInstance();
        Emulator.set(pet, "isPet", true);
        Emulator.set(pet, "label", "Rex");
        ((List<Object>) server("items")).add(pet);
        Emulator.login();
    }

    @Test
    public void a_rowsHiddenByPaymentSettingsAndHintsFromTheServersPrices() throws Exception {
        openShop();
        // no web payment: rows 1 and 2 hidden; the SDK is there: row 0 shown
        assertArrayEquals(new int[]{0, 3, 4, 5, 6, 7, 8, 9, 10, 11}, (int[]) Emulator.panel("rowIndices"));
        focus(4);
        assertEquals("Получи 100\u027c\u027d за 1\u027e\u027f", Emulator.panel("description"));
        focus(7);
        assertEquals("Безопасность позволяет отказываться от любых нападений других игроков. Цена 5\u027e\u027f за 30 мин",
                Emulator.panel("description"));
    }

    @Test
    public void b_spendingCrystalsChangesTheHeroOnBothSides() throws Exception {
        openShop();
        int gold = Game.hero.gold;
        // Row 4 is the gold exchange. In dialog 161 two UP presses select the amount costing 3
        // crystals for 300 gold, and dialog 154 confirms it; gold rises by 300 on both sides.
        choose(4);
        dialog(161);
        key(up());
        key(up());
        key(Emulator.fire());
        dialog(154);
        spent(3);
        assertEquals(gold + 300, Game.hero.gold);
        assertEquals(gold + 300, server("gold"));

        // Row 5 resets skills for 30 crystals and clears unitCounts[0].
        choose(5);
        dialog(155);
        spent(30);
        assertEquals(0, Game.hero.unitCounts[0]);

        // Row 6 opens the premium list 92. Tier 0 goes through dialogs 162 and 156, costs 10
        // crystals, and sets bonusType 0 with a running bonus timer.
        choose(6);
        Emulator.openScreen(92);
        choose(0);
        dialog(162);
        key(Emulator.fire());
        dialog(156);
        spent(10);
        assertEquals(0, Game.hero.bonusType);
        assertTrue(Game.hero.bonusTime > 0);

        // Row 7 buys security for 5 crystals, which turns on cooling with a cooldown.
        choose(7);
        dialog(163);
        key(Emulator.fire());
        dialog(157);
        spent(5);
        assertTrue(Game.hero.cooling && Game.hero.cooldown > 0);

        // Row 8: one UP in dialog 164 picks 2 more places, costing 20 crystals.
        int places = Game.hero.reserve;
        choose(8);
        dialog(164);
        key(up());
        key(Emulator.fire());
        dialog(158);
        spent(20);
        assertEquals(places + 2, Game.hero.reserve);

        // Row 10 opens the gender list 82. The hero starts at gender 0, so row 1 is a change; it
        // costs 40 and sets weight to 1.
        choose(10);
        Emulator.openScreen(82);
        choose(1);
        dialog(160);
        spent(40);
        assertEquals(1, Game.hero.weight);

        // Row 11 renames the pet, with the name typed key by key into dialog 182. The expected
        // total is 200 − 108 − 20 = 72, because 3 + 30 + 10 + 5 + 20 + 40 = 108 crystals were
        // spent above.
        choose(11);
        dialog(182);
        key('B');
        key('o');
        key(Emulator.fire());
        Emulator.waitFor("20 crystals spent", () -> Game.hero.crystals == 200 - 108 - 20);
        assertEquals("Bo", Emulator.get(((List<?>) server("items")).get((Integer) server("laneCount")), "label"));

        // Row 9 charges nothing here; it opens the race list with raceChange set.
        choose(9);
        Emulator.openScreen(2);
        assertTrue(CharacterCreation.instance.raceChange);
    }

    @Test
    public void c_refusedSpendsSendNothing() throws Exception {
        openShop();
        // 100 crystals, so each refusal below is due to its own rule, not a lack of crystals.
        setCrystals(100);
        choose(6);
        Emulator.openScreen(92);
        choose(1); // another premium (tier 0) is active
        noDialog();
        key(-7);
        Emulator.openScreen(37);
        choose(10);
        Emulator.openScreen(82);
        choose(1); // the current gender
        noDialog();
        key(-7);
        Emulator.openScreen(37);
        set("lanes", new int[0][]);
        setCrystals(2);
        choose(11); // no pet
        noDialog();
        assertEquals(2, server("crystals"));

        // With 2 crystals the 30-crystal reset cannot be paid. Dialog 222 states the balance of 2
        // and the 28 still needed, i.e. 30 − 2.
        choose(5); // skill reset for 30: too few crystals
        dialog(222);
        assertTrue(((String) Emulator.panel("dialogText")).startsWith("У тебя 2\u027e\u027f, нужно еще 28\u027e\u027f."));
        key(-7);
        Emulator.openScreen(37);
        assertEquals(2, server("crystals"));
    }

    @Test
    public void d_gettingCrystals() throws Exception {
        openShop();
        choose(3);
        dialog(149);
        assertTrue(((String) Emulator.panel("dialogText")).startsWith("Пригласи друга"));
        key(Emulator.fire());
        Emulator.openScreen(37);

        int crystals = Game.hero.crystals;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured to read the purchase log. finally restores it even if a step
        // fails, and the log is checked only after the restore.
        System.setOut(new PrintStream(printed, true));
        try {
            choose(0);
            Emulator.openScreen(228);
            // Row 0 opens offers screen 228. Choosing the second offer ends in dialog 229 and logs
            // it as not paid, so crystals stay the same on both sides.
            assertArrayEquals(new String[]{"+10\u027e\u027f за 10 RUB", "+100\u027e\u027f за 90 RUB"}, Emulator.rows());
            choose(1);
            dialog(229);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("purchase of 100 crystals for 90 RUB: not paid"));
        key(Emulator.fire());
        Emulator.openScreen(37);
        assertEquals(crystals, Game.hero.crystals);
        assertEquals(crystals, server("crystals"));

        ActionDispatcher.open(85); // no row opens the sms offers
        Emulator.openScreen(85);
        assertArrayEquals(new String[]{"СМС 3 руб. +10\u027e\u027f", "СМС 9 руб. +35\u027e\u027f"}, Emulator.rows());
        choose(0);
        dialog(152);
        key(Emulator.fire());
        dialog(150); // the emulator sends no sms: the text to send by hand
        assertTrue(((String) Emulator.panel("dialogText")).contains("\"GAME_lastlimit_00001_01_00001001\"\rбез кавычек, на номер\r4460"));
        key(Emulator.fire());
        Emulator.openScreen(37);

        TabCatalog.findTab(37).showConfirm(151, "СМС?"); // the fixed sms of the settings (no row opens it)
        dialog(151);
        key(Emulator.fire());
        dialog(150);
        assertTrue(((String) Emulator.panel("dialogText")).endsWith("\"GAME 1\"\rбез кавычек, на номер\r4460\rСтоимость сообщения 3 руб. без НДС."));
        key(Emulator.fire());
        Emulator.openScreen(37);
    }

    @Test
    public void e_promptsOfOtherScreensRunTheirActions() throws Exception {
        openShop();
        setCrystals(50);
        // The two prompt targets: yes leads to premium screen 92 and no to shop 37, each through a
        // CancelAction on that tab.
        final Action toPremium = new Action(new CancelAction(TabCatalog.findTab(92)), 0);
        final Action toShop = new Action(new CancelAction(TabCatalog.findTab(37)), 0);
        int gold = Game.hero.gold;
        // A need of 250 gold makes dialog 223 offer the exchange that gives 300 gold for 3
        // crystals. Yes spends it (50 → 47), raises the server's gold by 300, and opens 92.
        CrystalShop.promptExchange(toPremium, toShop, 250);
        dialog(223);
        key(Emulator.fire());
        Emulator.openScreen(92);
        assertEquals(47, Game.hero.crystals);
        assertEquals(gold + 300, server("gold"));

        // A need of 100000 gold gets dialog 224 instead. -7 follows the no target back to 37.
        CrystalShop.promptExchange(toPremium, toShop, 100000);
        dialog(224);
        key(-7);
        Emulator.openScreen(37);

        // Needing 100 crystals with only 47 opens dialog 222. Yes leads to screen 230, whose row 0
        // ends in dialog 232 and returns to 92 with the server still at 47.
        CrystalShop.promptCrystalsWithCancel(toPremium, toShop, 100);
        dialog(222);
        key(Emulator.fire());
        Emulator.openScreen(230);
        choose(0);
        dialog(232);
        key(Emulator.fire());
        Emulator.openScreen(92);
        assertEquals(47, server("crystals"));

        // Dialog 225 names the count and name of the resource. No returns to 37; yes opens market
        // search 104 with the record's item id 77 and count 3.
        CrystalShop.promptResource(toPremium, toShop, new TaggedRecord(77L, 3, "Ore"));
        dialog(225);
        assertTrue(((String) Emulator.panel("dialogText")).startsWith("Требуется 3xOre."));
        key(-7);
        Emulator.openScreen(37);
        CrystalShop.promptResource(toPremium, toShop, new TaggedRecord(77L, 3, "Ore"));
        dialog(225);
        key(Emulator.fire());
        Emulator.openScreen(104);
        assertEquals(77L, MarketSearch.itemId);
        assertEquals(3, MarketSearch.count);
    }

    // ---- driving the menu ----

    private static void openShop() throws Exception {
        // closeMenu first so that -6 opens main menu 0 from the world.
        ActionDispatcher.closeMenu();
        key(-6);
        Emulator.openScreen(0);
        choose(4);
        Emulator.openScreen(37);
    }

    /** Gives the hero n crystals at the stand-in, and to the client through a 1-crystal gold exchange. */
    private static void setCrystals(final int n) throws Exception {
        set("crystals", n + 1);
        // Must be called with the shop open, since it chooses row 4 and ends back on screen 37. It
        // relies on dialog 161's preselected amount costing 1 crystal, so n + 1 becomes n on both
        // sides.
        choose(4);
        dialog(161);
        key(Emulator.fire());
        dialog(154);
        key(Emulator.fire());
        Emulator.waitFor(n + " crystals", () -> Game.hero.crystals == n);
        Emulator.openScreen(37);
    }

    /** Says yes to the open confirm and waits until both sides hold count crystals less. */
    private static void spent(int count) throws Exception {
        // left is computed before the press, so the wait compares against the balance from before
        // the spend.
        final int left = Game.hero.crystals - count;
        key(Emulator.fire());
        Emulator.waitFor(count + " crystals spent", () -> Game.hero.crystals == left);
        assertEquals(left, server("crystals"));
        Emulator.openScreen(37);
    }

    private static void focus(int row) throws Exception {
        int[] rows = (int[]) Emulator.panel("rowIndices");
        int at = 0;
        while (rows[at] != row) {
            at++;
        }
        // At most rows.length DOWN presses. The assertion then fails if the focus never reached
        // the row, instead of looping forever.
        for (int i = 0; i < rows.length && (Integer) Emulator.panel("focus") != at; i++) {
            key(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        }
        assertEquals(at, Emulator.panel("focus"));
    }

    private static void choose(int row) throws Exception {
        focus(row);
        key(Emulator.fire());
    }

    private static int up() {
        return MainCanvas.instance.getKeyCode(Canvas.UP);
    }

    private static void key(int code) throws Exception {
        // Each press waits until no reply is pending, so no key is pressed while the loader is on.
        Emulator.waitFor("the reply", () -> !Game.loader.isOn());
        Emulator.press(code);
    }

    private static void dialog(final int id) throws Exception {
        Emulator.waitFor("dialog " + id, () -> (Integer) Emulator.panel("dialogType") != 0 && (Integer) Emulator.panel("dialogId") == id);
    }

    private static void noDialog() throws Exception {
        // A refusal sends no request and shows nothing, so its absence can only be checked after a
        // fixed pause.
        Thread.sleep(300);
        assertEquals(0, Emulator.panel("dialogType"));
    }

    // ---- the stand-in's hero ----

    private static Object server(String name) throws Exception {
        // Reads a field of the server's hero by reflection; set below writes one the same way.
        return Emulator.get(Emulator.get(Emulator.server, "hero"), name);
    }

    private static void set(String name, Object value) throws Exception {
        Emulator.set(Emulator.get(Emulator.server, "hero"), name, value);
    }
}
