package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

/** The clan screens from the world menu's clan row: members or applications (51), a clan's page and joining (81). */
public class ClanTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.login();
    }

    /** Sets the stand-in's hero and logs in again: the client gets its snapshot and the clan settings. */
    private static void hero(String clan, int level, int crystals) throws Exception {
        Object hero = Emulator.get(Emulator.server, "hero");
        Emulator.set(hero, "label", clan);
        Emulator.set(hero, "level", level);
        Emulator.set(hero, "crystals", crystals);
        assertNull(Game.login("hero", "secret"));
    }

    /** Moves the focus to the row whose label contains text. */
    private static void focus(String text) throws Exception {
        String[] rows = Emulator.rows();
        int row = 0;
        while (rows[row].indexOf(text) < 0) {
            row++;
        }
        while ((Integer) Emulator.panel("focus") != row) {
            Emulator.press(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        }
    }

    /** Presses key and waits until the panel shows something new and the request is answered. */
    private static void press(int key) throws Exception {
        final Object before = Emulator.panel("serial");
        Emulator.press(key);
        Emulator.waitFor("the next screen", () -> !Emulator.panel("serial").equals(before) && !Game.loader.isOn());
    }

    private static void choose(String text) throws Exception {
        focus(text);
        press(Emulator.fire());
    }

    /** From the game: the menu's world row, then its clan row. */
    private static void clanMenu() throws Exception {
        ActionDispatcher.closeMenu();
        press(-6);
        choose("\u041c\u0418\u0420");
        choose("\u041a\u043b\u0430\u043d");
        assertEquals(48, TabCatalog.instance.activeTab.currentScreen);
    }

    /** The id of the dialog shown, -1 for none. */
    private static int dialog() throws Exception {
        return (Integer) Emulator.panel("dialogType") == 0 ? -1 : (Integer) Emulator.panel("dialogId");
    }

    @Test
    public void membersAndApplicationsOfTheHerosClan() throws Exception {
        hero("Стражи", 5, 50);
        clanMenu();
        choose("Соклановцы");
        assertArrayEquals(new String[]{"Друзья:", "(12)Ратибор", "(7)Мирослава"}, Emulator.rows());
        focus("Мирослава");
        assertEquals("Казначей", Emulator.panel("description"));
        assertEquals(1, ((Sprite) Emulator.panel("image")).id);
        choose("Мирослава");
        assertEquals(55, TabCatalog.instance.activeTab.currentScreen);
        assertEquals(2, MenuState.current.selectedSlot);

        // a member without rank only looks at the applications
        Object clan = Emulator.get(Emulator.server, "clan");
        Emulator.set(clan, "officer", false);
        hero("Стражи", 5, 50);
        clanMenu();
        choose("Заявки");
        focus("Заявки:");
        assertTrue(((String) Emulator.panel("description")).startsWith("У тебя недостаточно прав"));
        focus("Всеслав");
        Emulator.press(Emulator.fire());
        Thread.sleep(300);
        assertEquals(-1, dialog());
        assertEquals(3, MenuState.current.selectedSlot);

        // an officer accepts the application: the hero joins the members
        Emulator.set(clan, "officer", true);
        hero("Стражи", 5, 50);
        clanMenu();
        choose("Заявки");
        assertArrayEquals(new String[]{"Заявки:", "(3)Всеслав"}, Emulator.rows());
        choose("Всеслав");
        assertEquals(53, dialog());
        press(Emulator.fire());
        assertArrayEquals(new String[]{"Заявки:"}, Emulator.rows());
        clanMenu();
        choose("Соклановцы");
        assertEquals("(3)Всеслав", Emulator.rows()[3]);
    }

    @Test
    public void heroInNoClanIsRefusedTheLists() throws Exception {
        hero(null, 5, 50);
        clanMenu();
        choose("Соклановцы");
        assertArrayEquals(new String[]{"Назад"}, Emulator.rows());
        clanMenu();
        choose("Заявки");
        assertArrayEquals(new String[]{"Назад"}, Emulator.rows());
    }

    @Test
    public void clanPageAndJoiningChecksLevelThenCrystals() throws Exception {
        hero(null, 1, 50);
        clanMenu();
        choose("Все кланы");
        assertArrayEquals(new String[]{"Стражи"}, Emulator.rows());
        choose("Стражи");
        assertEquals(81, TabCatalog.instance.activeTab.currentScreen);
        assertArrayEquals(new String[]{"\u027e\u027fДать заявку", "Всего 2 человек:", "(12)Ратибор", "(7)Мирослава"},
                Emulator.rows());
        focus("Всего");
        assertEquals(Emulator.get(Emulator.get(Emulator.server, "clan"), "title"), Emulator.panel("description"));

        // below the minimum level: the notice, no question
        final Vector toasts = (Vector) Emulator.get(ClientHolder.instance, "messageQueue");
        final int queued = toasts.size();
        focus("Дать заявку");
        Emulator.press(Emulator.fire());
        Emulator.waitFor("the notice", () -> toasts.size() > queued);
        assertEquals(-1, dialog());

        // at the level with gold but too few crystals: the crystal prompt, not the question
        hero(null, 2, 9);
        choose("Дать заявку");
        assertEquals(222, dialog());
        press(-7);

        // at the level with the price: the question, then the application; the page shows the hero
        hero(null, 2, 50);
        choose("Дать заявку");
        assertEquals(113, dialog());
        press(Emulator.fire());
        assertEquals("Стражи", Emulator.get(Emulator.get(Emulator.server, "hero"), "label"));
        assertEquals(40, Emulator.get(Emulator.get(Emulator.server, "hero"), "crystals"));
        assertEquals("Стражи", Game.hero.label);
        assertEquals(40, Game.hero.crystals);
        // a member applies no more: the page leaves out the application row
        assertEquals("Всего 3 человек:", Emulator.rows()[0]);
    }
}
