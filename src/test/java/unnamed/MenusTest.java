/*
 * Checks the client's menus against the emulated server. Before login, the server's hero is given
 * values through reflection that later asserts rebuild, such as skill 5 at level 2, reserve 3,
 * bonus 2 and one unstable item. Each menu test starts from the game through menu, which waits for
 * the loader, opens main menu 0 and the screen, and focuses a row by its text. Presses here go
 * through Emulator.press without waiting. The password test changes both the client's saved
 * password and the server's password, and both are restored at the end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menus: login menu, main menu 0, settings 71, world menu 36, hero 4 (status, skills), toasts. */
public class MenusTest {
    /**
     * Reflective handle on the server's hero: it is set before login and read afterwards to see
     * what the server stored.
     */
    private static Object hero;

    /**
     * Everything is written before Emulator.login, so the client's login snapshot carries it.
     * unitCounts[5] = 2 is the "(2)" skill the status and skills tests look for.
     */
    @BeforeClass
    public static void logIn() throws Exception {
        Emulator.start();
        hero = Emulator.get(Emulator.server, "hero");
        // the hero the login snapshot brings: bought and bonus places, one unstable item
        Emulator.set(hero, "reserve", 3);
        Emulator.set(hero, "bonus", 2);
        Emulator.set(hero, "maxWood", 20);
        Emulator.set(hero, "maxStone", 1500);
        Emulator.set(hero, "goldRate", 3);
        Emulator.set(hero, "woodRate", 10);
        ((int[]) Emulator.get(hero, "unitCounts"))[5] = 2;
        // setAccessible lets the declared no-argument constructor run whatever its access. The new
        // item has stable set to false, so the main menu hint counts one unstable item.
        java.lang.reflect.Constructor c = Class.forName("server.Hero$Item").getDeclaredConstructor();
        c.setAccessible(true);
        Object item = c.newInstance();
        Emulator.set(item, "stable", false);
        ((List) Emulator.get(hero, "items")).add(item);
        Emulator.login();
    }

    /**
     * passwordIsCheckedMaskedAndChanged leaves savedPassword at abc123. Here it is set back to the
     * password the server accepts again, with auto-login on, and the current mode is switched to
     * once more.
     */
    @AfterClass
    public static void keepTheSavedLogin() {
        Game.savedPassword = "secret";
        Game.autoLogin = true;
        Game.switchMode(Game.currentMode);
    }

    /**
     * The wrong saved password with auto-login makes continueGame log in by itself. The refusal
     * shows as an Alert on the MIDlet's display, and Emulator.login then logs in properly.
     */
    @Test
    public void loginMenuShowsTheRefusalThenLogsIn() throws Exception {
        ActionDispatcher.open(1);
        Game.loginName = "hero";
        Game.autoLogin = true;
        Game.savedPassword = "wrong";
        Emulator.continueGame();
        final Display display = Display.getDisplay((MIDlet) Game.midlet);
        Emulator.waitFor("the refusal", new Emulator.Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof Alert;
            }
        });
        assertEquals("Неверное имя или пароль", ((Alert) display.getCurrent()).getString());
        Emulator.login();
        assertEquals("secret", Game.loginPassword);
    }

    @Test
    public void mainMenuShowsHintsAndOpensItsScreens() throws Exception {
        // Main menu rows 0..5 open these screens in order.
        int[] screens = {36, 58, 4, 5, 37, 71};
        for (int row = 0; row < screens.length; row++) {
            menu(0, row);
            String hint = (String) ((MainMenu) TabCatalog.findTab(0)).hints.elementAt(row);
            // Row 3's hint depends on the server's items, so it is rebuilt here: items minus
            // unstable ones, out of baseLimit + reserve 3 + bonus 2. With 12 items, one of them
            // unstable, it reads 11 out of baseLimit + 5.
            if (row == 3) {
                List items = (List) Emulator.get(hero, "items");
                int unstable = 0;
                for (int i = 0; i < items.size(); i++) {
                    unstable += Boolean.FALSE.equals(Emulator.get(items.get(i), "stable")) ? 1 : 0;
                }
                int places = (Integer) Emulator.get(Emulator.get(Emulator.server, "account"), "baseLimit") + 3 + 2;
                hint = "Вещей: " + (items.size() - unstable) + " из " + places + " возможных.\nНестабильных: " + unstable;
            }
            assertEquals(hint, Emulator.panel("description"));
            Emulator.press(Emulator.fire());
            Emulator.openScreen(screens[row]);
        }
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        // Settings rows paired by index with the screens they open.
        int[] rows = {0, 3, 4, 5};
        int[] screens = {19, 61, 206, 236};
        for (int i = 0; i < rows.length; i++) {
            menu(71, rows[i]);
            Emulator.press(Emulator.fire());
            Emulator.openScreen(screens[i]);
        }
        // Row 13's screen is read from activeTab.currentScreen instead of being waited for with
        // openScreen.
        menu(71, 13);
        Emulator.press(Emulator.fire());
        assertEquals(134, TabCatalog.instance.activeTab.currentScreen);
        Emulator.press(-7);
        Emulator.openScreen(71);
    }

    @Test
    public void trafficShowsReceivedAndSentUnderTheirLabels() throws Exception {
        // The description is passed as the failure message, and only its start is compared,
        // because the counters keep growing.
        menu(71, 1);
        assertTrue((String) Emulator.panel("description"), ((String) Emulator.panel("description")).startsWith(
                "Трафик за текущий сеанс\rПринято " + Game.bytesReceived + " байт\rПередано " + Game.bytesSent + " байт"));
    }

    @Test
    public void aboutTextGoesToTheServer() throws Exception {
        // The text is typed after twenty presses of -8, and the server's hero and the client's
        // hero must both end up with exactly "Brave".
        menu(71, 2);
        Emulator.press(Emulator.fire());
        for (int i = 0; i < 20; i++) {
            Emulator.press(-8);
        }
        type("Brave");
        Emulator.press(Emulator.fire());
        Emulator.openScreen(71);
        assertEquals("Brave", Emulator.get(hero, "description"));
        assertEquals("Brave", Game.hero.description);
    }

    @Test
    public void toggleIsKeptAndTheHeroStreamApplied() throws Exception {
        // The server's gold is changed before the toggle, so the client's gold of 4321 afterwards
        // shows that the hero data in the reply was applied.
        Emulator.set(hero, "gold", 4321);
        menu(71, 8);
        Emulator.press(Emulator.fire());
        assertEquals(138, TabCatalog.instance.activeTab.currentScreen);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(71);
        assertEquals(Boolean.TRUE, Emulator.get(hero, "locked"));
        assertTrue(Game.hero.locked);
        assertEquals(4321, Game.hero.gold);
        assertTrue(lastToastIs("Успех!"));
    }

    @Test
    public void theMinimapIsDrawnOverTheGameWhileItsSettingIsOn() throws Exception {
        // Pass 0 declines with -7 and pass 1 accepts with fire; each pass paints the overlays onto
        // a black image and compares one pixel.
        for (int yes = 0; yes < 2; yes++) {
            menu(71, 6);
            Emulator.press(Emulator.fire());
            assertEquals(209, TabCatalog.instance.activeTab.currentScreen);
            Emulator.press(yes == 1 ? Emulator.fire() : -7);
            Emulator.openScreen(71);
            assertEquals(yes == 1, Emulator.get(hero, "visible"));
            ActionDispatcher.closeMenu();
            // the map's top right cell, drawn 2 px in from the screen's top right corner
            Image screen = Image.createImage(Game.screen.width, Game.screen.height);
            Graphics g = screen.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, Game.screen.width, Game.screen.height);
            Overlays.instance.paintLayers(g);
            int[] drawn = new int[1];
            int[] cell = new int[1];
            screen.getRGB(drawn, 0, 1, Game.screen.width - 3, 2, 1, 1);
            Game.level.cachedMap.getRGB(cell, 0, 1, Game.level.cachedMap.getWidth() - 1, 0, 1, 1);
            // Alpha is masked off on both sides. With the setting off, the black fill must still
            // be there.
            assertEquals(yes == 1 ? cell[0] & 0xffffff : 0, drawn[0] & 0xffffff);
        }
    }

    @Test
    public void autoLoginIsSavedForTheNextStart() throws Exception {
        // The first round declines and the second accepts. Game.autoLogin is set to the opposite
        // value before loadSettings, so the assert can only pass if the value came from the saved
        // settings.
        menu(71, 11);
        Emulator.press(Emulator.fire());
        Emulator.press(-7);
        Emulator.openScreen(71);
        Game.autoLogin = true;
        Game.loadSettings();
        assertFalse(Game.autoLogin);
        menu(71, 11);
        Emulator.press(Emulator.fire());
        Emulator.press(Emulator.fire());
        Emulator.openScreen(71);
        Game.autoLogin = false;
        Game.loadSettings();
        assertTrue(Game.autoLogin);
    }

    @Test
    public void passwordIsCheckedMaskedAndChanged() throws Exception {
        menu(71, 12);
        Emulator.press(Emulator.fire());
        type("ab c");
        // Every typed character is masked except the last one.
        assertEquals("***c", Emulator.panel("displayText"));
        // Each refused password is paired by index with the toast it must raise; the screen stays
        // at 131 each time.
        String[] refused = {"ab c", "abc", "abcdefg"};
        String[] reasons = {"Нельзя использовать пробел в пароле", "Неверная длина пароля", "Нужны буквы и символы!"};
        for (int i = 0; i < refused.length; i++) {
            for (int k = 0; k < 10; k++) {
                Emulator.press(-8);
            }
            type(refused[i]);
            Emulator.press(Emulator.fire());
            assertEquals(131, TabCatalog.instance.activeTab.currentScreen);
            assertTrue(reasons[i], lastToastIs(reasons[i]));
        }
        for (int k = 0; k < 10; k++) {
            Emulator.press(-8);
        }
        type("abc123");
        Emulator.press(Emulator.fire());
        assertEquals(133, TabCatalog.instance.activeTab.currentScreen);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(71);
        assertEquals("abc123", Game.savedPassword);
        assertTrue(lastToastIs("Пароль сменен!"));
        assertNull(Game.login("hero", "abc123"));
        // The server's password is set back, so the next logins and keepTheSavedLogin still use
        // "secret".
        Emulator.set(Emulator.server, "password", "secret");
    }

    @Test
    public void worldMenuHidesDealsAndSquadByTheirRules() throws Exception {
        // Row 1 is skipped; the others are paired by index with the screens they open. At tier 0
        // the menu has 7 rows.
        int[] rows = {0, 2, 3, 4, 5, 6, 7};
        int[] screens = {96, 70, 94, 48, 87, 100, 64};
        for (int i = 0; i < rows.length; i++) {
            menu(36, rows[i]);
            assertEquals(7, Emulator.rows().length);
            Emulator.press(Emulator.fire());
            Emulator.openScreen(screens[i]);
        }
        // The tier is only needed while screen 36 builds its rows, so it is reset right after
        // open; the row checks that follow still see the 6 rows built at tier 2.
        Game.hero.tier = 2;
        ActionDispatcher.open(36);
        Game.hero.tier = 0;
        assertEquals(6, Emulator.rows().length);
        assertFalse(java.util.Arrays.asList(Emulator.rows()).contains("Отряд"));
    }

    @Test
    public void statusShowsTheHeroValues() throws Exception {
        menu(4, 0);
        Emulator.press(Emulator.fire());
        assertEquals(72, Emulator.panel("dialogId"));
        String text = (String) Emulator.panel("dialogText");
        // The expected start is built from the server's own hero fields, so it follows whatever
        // the server holds.
        assertTrue(text, text.startsWith(Emulator.get(hero, "name") + " (" + Emulator.get(hero, "level") + "ур)\n" + Emulator.get(hero, "income")
                + "\u027a\u027b из " + Emulator.get(hero, "maxGold") + "\u027a\u027b\n" + Emulator.get(hero, "gold") + "\u027c\u027d "));
        // damage 20 with the login's factors 900 and 1100 thousandths, one hit in 1.5 s
        assertTrue(text, text.indexOf("\n\n18\u025922\u0272\u0273 в 1.5 сек\n3\u028e\u028f из 10\u028e\u028f\n") > 0);
        // The status text ends with the skill level that unitCounts[5] = 2 gave at login.
        assertTrue(text, text.endsWith("(2)" + CityInfo.entries[5].name));
        Emulator.press(Emulator.fire());
        Emulator.openScreen(4);
    }

    @Test
    public void skillsListFromTheSkillTableOpensLearn() throws Exception {
        menu(4, 1);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(7);
        String skill = "(2)" + CityInfo.entries[5].name;
        List rows = java.util.Arrays.asList(Emulator.rows());
        // The skill list must contain skill 5 at level 2 and must not show entry 18 at level 0.
        assertTrue(rows.toString(), rows.contains(skill) && !rows.contains("(0)" + CityInfo.entries[18].name));
        // Presses DOWN exactly as many times as the skill's row index.
        for (int i = rows.indexOf(skill); i > 0; i--) {
            Emulator.press(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        }
        assertEquals(CityInfo.entries[5].title, Emulator.panel("description"));
        Emulator.press(Emulator.fire());
        Emulator.openScreen(8);
        assertEquals(5, Session.selectedIndex);
    }

    @Test
    public void learningRaisesTheSkillCountUntilTheHeroLevelRefusesIt() throws Exception {
        // the stand-in's hero is level 2 and Сила needs level 1: two levels, the third refused
        menu(4, 1);
        Emulator.press(Emulator.fire());
        // Each round learns the first skill and returns to list 7; the level shown stops at 2 on
        // the third round.
        for (int count = 1; count <= 3; count++) {
            Emulator.openScreen(7);
            Emulator.press(Emulator.fire());
            Emulator.openScreen(8);
            Emulator.press(Emulator.fire());
            Emulator.openScreen(7);
            assertEquals("(" + Math.min(count, 2) + ")" + CityInfo.entries[0].name, Emulator.rows()[0]);
        }
        assertEquals(2, ((int[]) Emulator.get(hero, "unitCounts"))[0]);
        assertTrue(lastToastIs("Нужен уровень выше"));
    }

    @Test
    public void toastsShowInTurnAndTheCountdownRunsItsAction() throws Exception {
        final Vector queue = (Vector) Emulator.get(ClientHolder.instance, "messageQueue");
        // Waits for earlier toasts to clear, so the two new ones are the only ones in the queue.
        Emulator.waitFor("no toast", new Emulator.Condition() {
            public boolean holds() {
                return queue.size() == 0;
            }
        });
        long start = System.currentTimeMillis();
        ClientHolder.instance.showTimedMessage("one", 500);
        ClientHolder.instance.showTimedMessage("two", 500);
        assertEquals(2, queue.size());
        Emulator.waitFor("the first toast's end", new Emulator.Condition() {
            public boolean holds() {
                return queue.size() < 2;
            }
        });
        // The timing checks allow a 50 ms margin below 500 and 1000 ms.
        assertTrue(System.currentTimeMillis() - start >= 450);
        assertTrue(lastToastIs("two"));
        Emulator.waitFor("the second toast's end", new Emulator.Condition() {
            public boolean holds() {
                return queue.size() == 0;
            }
        });
        assertTrue(System.currentTimeMillis() - start >= 950);

        menu(0, 0);
        // Runs with menu 0 open. The menu is still open after 1200 ms, and the wait ends when the
        // countdown's action closes it.
        ClientHolder.instance.startCountdown(1, 8);
        Thread.sleep(1200);
        assertTrue(TabCatalog.instance.isReady());
        Emulator.waitFor("the countdown's end", new Emulator.Condition() {
            public boolean holds() {
                return !TabCatalog.instance.isReady();
            }
        });
    }

    @Test
    public void wrappedLinesFillTheWidthWithoutPassingIt() {
        // a word moved to the next line leaves its space behind: "cc dd" fits its 24 px
        assertArrayEquals(new int[]{24, 24}, wrap("aa bb cc dd", 24));
        // a word with no break point is cut: three letters a line, none more
        assertArrayEquals(new int[]{15, 15, 10}, wrap("aaaaaaaa", 15));
        // a long word after a line break is cut, with no empty line before it
        assertArrayEquals(new int[]{5, 15, 10}, wrap("a\nbbbbb", 15));
    }

    // ---- helpers ----

    /** Line widths of text wrapped to width: ' ' is glyph 0 (4 px, a break point), '\n' a line break, others 5 px. */
    private static int[] wrap(String text, int width) {
        // Glyph 0 covers columns 0..3 (4 px) and glyph 1 covers 4..8 (5 px). At width 24, "aa bb"
        // is 5+5+4+5+5 = 24 and fills the first line.
        Font font = new Font();
        font.height = 10;
        font.glyphRanges = new int[][]{{0, 3, 0}, {4, 8, 0}};
        MarkupParser parser = new MarkupParser();
        parser.tokens = new int[text.length()];
        parser.tokenColors = new int[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            parser.tokens[i] = c == ' ' ? 0 : c == '\n' ? -5 : 1;
        }
        TextLayout layout = new TextLayout();
        layout.wrapText(parser, width, 0, font);
        return layout.lineWidths;
    }

    /** From the game, opens menu 0, then screen (if not 0) and focuses row. */
    private static void menu(int screen, int row) throws Exception {
        Emulator.waitFor("the world loaded", new Emulator.Condition() {
            public boolean holds() {
                return !Game.loader.isOn();
            }
        });
        ActionDispatcher.closeMenu();
        Emulator.press(-6);
        Emulator.openScreen(0);
        if (screen != 0) {
            ActionDispatcher.open(screen);
            Emulator.openScreen(screen);
        }
        // The row is found by matching the tab's menu item for row against the rows on screen, so
        // rows hidden by rules shift the index; if the item is not shown, indexOf gives -1 and no
        // key is pressed.
        int index = java.util.Arrays.asList(Emulator.rows()).indexOf(TabCatalog.findTab(screen).getMenuItems(screen).elementAt(row));
        for (int i = 0; i < index; i++) {
            Emulator.press(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        }
    }

    /**
     * Each character is pressed as its own key code.
     */
    private static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            Emulator.press(text.charAt(i));
        }
    }

    /** Whether the last queued toast shows text (the same glyphs, wrapped as ClientHolder does). */
    private static boolean lastToastIs(String text) throws Exception {
        Vector queue = (Vector) Emulator.get(ClientHolder.instance, "messageQueue");
        if (queue.size() == 0) {
            return false;
        }
        MarkupParser parser = new MarkupParser();
        parser.parseMarkup(text, Game.font);
        TextLayout expected = new TextLayout();
        expected.wrapText(parser, Math.min(200, Game.screen.width - 30), 1, Game.font);
        Object shown = ((Object[]) queue.lastElement())[0];
        return java.util.Arrays.deepEquals((int[][]) Emulator.get(expected, "glyphCodes"), (int[][]) Emulator.get(shown, "glyphCodes"));
    }

}
