/*
 * Drives the client through new-hero creation and the shop's race change, checking both the
 * client's Game state and the server's hero fields read through Emulator.get. One emulator is
 * started before all tests, and the tests run in name order, so each begins where the previous one
 * left the game. Test a ends logged in as the new hero, b returns to the login menu, and c logs in
 * as the server's first hero. The helpers move the focus, fill the MIDlet's form, and poll until
 * the expected screen, alert or dialog appears.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Screen 2: a new hero from the login menu's row 0, the race change from the shop's row 9; in name order, ending logged in as hero. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewHeroTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void a_newHeroIsMadeAndIsInTheGameAndLogsInAgain() throws Exception {
        // Choosing row 1 makes the owner 1 on both client and server below, so the chosen race row
        // index is what becomes the hero's owner value.
        chooseRace(1);
        assertEquals("Новый герой", ((Form) display().getCurrent()).getTitle());
        submit("Нова", "pw");
        Emulator.inTheGame();
        assertEquals("Нова", Game.hero.name);
        assertEquals(1, Game.hero.owner);
        // Reading the server's hero by reflection shows that the choice reached the server, not
        // only the client.
        assertEquals(1, Emulator.get(Emulator.get(Emulator.server, "hero"), "owner"));

        // With autoLogin set and a saved password, continueGame logs in again from screen 1
        // without the form, and loginName must then be the new name.
        ActionDispatcher.open(1);
        Game.autoLogin = true;
        Game.savedPassword = "pw";
        Emulator.continueGame();
        Emulator.inTheGame();
        assertEquals("Нова", Game.loginName);
        assertEquals(1, Game.hero.owner);
    }

    @Test
    public void b_aTakenOrEmptyNameIsRefusedWithItsReasonAndBackLeadsToTheLoginMenu() throws Exception {
        // The server already has a hero named "hero", so that name is refused. A blank name is
        // refused with a different text, and the form stays in place between tries.
        chooseRace(0);
        submit("hero", "pw");
        refused("Имя hero уже занято");
        submit(" ", "pw");
        refused("Пустое имя");

        // Screen 1's fire opens the race list (screen 2), and key -7 leads back to screen 1.
        ActionDispatcher.open(1);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(2);
        Emulator.press(-7);
        Emulator.openScreen(1);
    }

    @Test
    public void c_theRaceChangeChargesItsPriceOrAsksForCrystals() throws Exception {
        // Starting from 40 crystals, one change leaves 10 on both sides, so the change costs 30.
        Object hero = Emulator.get(Emulator.server, "first");
        Emulator.set(hero, "crystals", 40);
        Emulator.login();
        openRaceChange();
        choose(2);
        // Dialog 165 is the price confirm. The owner changes only when the server's reply arrives,
        // hence the wait after the shop reappears.
        dialog(165);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(37);
        Emulator.waitFor("the new race", () -> Game.hero.owner == 2);
        assertEquals(10, Game.hero.crystals);
        assertEquals(10, Emulator.get(hero, "crystals"));
        assertFalse(CharacterCreation.instance.raceChange);

        openRaceChange();
        choose(1);
        dialog(165);
        Emulator.press(Emulator.fire());
        // With 10 crystals a second change cannot be paid. Dialog 222 asks for crystals instead,
        // and two -7 presses back out through the race list to the shop, leaving the server's
        // crystals and owner unchanged.
        dialog(222);
        Emulator.press(-7);
        Emulator.openScreen(2);
        Emulator.press(-7);
        Emulator.openScreen(37);
        assertEquals(10, Emulator.get(hero, "crystals"));
        assertEquals(2, Emulator.get(hero, "owner"));
    }

    private static void chooseRace(int race) throws Exception {
        ActionDispatcher.open(1);
        Emulator.press(Emulator.fire());
        Emulator.openScreen(2);
        // The three race rows are checked before choosing, so the row index passed to choose maps
        // to a known race.
        assertArrayEquals(new String[]{"Человек", "Эльф", "Орк"}, Emulator.rows());
        choose(race);
    }

    /** Shop row 9, "Смена расы". */
    private static void openRaceChange() throws Exception {
        // closeMenu runs first so that -6 opens main menu 0. Row 4 of that menu is the shop
        // (screen 37), and the shop's row 9 opens the race list, screen 2.
        ActionDispatcher.closeMenu();
        Emulator.press(-6);
        Emulator.openScreen(0);
        choose(4);
        Emulator.openScreen(37);
        choose(9);
        Emulator.openScreen(2);
    }

    private static void choose(int row) throws Exception {
        // rowIndices maps each visible position to its row id, so hidden rows are skipped. The
        // loop finds the position of the wanted id, then DOWN is pressed until the focus sits
        // there.
        int[] rows = (int[]) Emulator.panel("rowIndices");
        int at = 0;
        while (rows[at] != row) {
            at++;
        }
        while ((Integer) Emulator.panel("focus") != at) {
            Emulator.press(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        }
        Emulator.press(Emulator.fire());
    }

    private static void submit(String name, String password) throws Exception {
        // The fields are set directly and commandAction is called with the login command and the
        // current displayable, as pressing the form's command would do.
        Object midlet = Game.midlet;
        ((TextField) Emulator.get(midlet, "nameField")).setString(name);
        ((TextField) Emulator.get(midlet, "passwordField")).setString(password);
        ((GameMIDlet) midlet).commandAction((Command) Emulator.get(midlet, "loginCommand"), display().getCurrent());
    }

    private static void refused(String reason) throws Exception {
        // Waits until the current displayable is an Alert whose text equals the given reason.
        Emulator.waitFor("the refusal " + reason, () -> display().getCurrent() instanceof Alert
                && reason.equals(((Alert) display().getCurrent()).getString()));
    }

    private static void dialog(final int id) throws Exception {
        // A non-zero dialogType means a dialog is open. The loader must also be off, so the test
        // goes on only once Game.loader no longer reports a request in progress.
        Emulator.waitFor("dialog " + id, () -> (Integer) Emulator.panel("dialogType") != 0
                && (Integer) Emulator.panel("dialogId") == id && !Game.loader.isOn());
    }

    private static Display display() {
        return Display.getDisplay((MIDlet) Game.midlet);
    }
}
