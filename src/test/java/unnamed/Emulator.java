package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.microemu.app.Headless;
import server.GameServer;

/**
 * Starts the game-server stand-in on a loopback port and the MIDlet in headless MicroEmulator
 * against it, once per test JVM, and drives the canvas with keys as a player would.
 */
final class Emulator {
    static GameServer server;

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new GameServer(0, "hero", "secret");
        new Thread(server).start();
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Game,,unnamed.GameMIDlet\nServer-Address: socket://localhost:" + server.getPort() + "\n");
        w.close();
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", jad.getPath(), "unnamed.GameMIDlet"});
        waitFor("screen 1", new Condition() {
            public boolean holds() {
                return TabCatalog.instance.isReady() && TabCatalog.instance.activeTab != null
                        && TabCatalog.instance.activeTab.currentScreen == 1;
            }
        });
    }

    /** Logs in through the login menu's row 1, with the saved name and password (auto-login). */
    static void login() throws Exception {
        Game.loginName = "hero";
        Game.savedPassword = "secret";
        Game.autoLogin = true;
        continueGame();
        inTheGame();
    }

    /** Chooses the login menu's row 1, "Продолжить игру". */
    static void continueGame() throws Exception {
        while ((Integer) panel("focus") != 1) {
            press(MainCanvas.instance.getKeyCode((Integer) panel("focus") < 1 ? Canvas.DOWN : Canvas.UP));
        }
        press(fire());
    }

    /** Waits until a login has entered the game. */
    static void inTheGame() throws Exception {
        waitFor("the game screen, the world loaded", new Condition() {
            public boolean holds() {
                return Game.loggedIn && !TabCatalog.instance.isReady() && !Game.loader.isOn();
            }
        });
    }

    static void press(int keyCode) throws InterruptedException {
        MainCanvas.instance.keyPressed(keyCode);
        MainCanvas.instance.keyReleased(keyCode);
        Thread.sleep(100);
    }

    static int fire() {
        return MainCanvas.instance.getKeyCode(Canvas.FIRE);
    }

    /** A field of an object of the program or the stand-in, read or set as it is (also private ones). */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** A field of the panel (PanelController). */
    static Object panel(String name) throws Exception {
        return get(TabCatalog.instance.panel, name);
    }

    /** The rows the panel shows. */
    static String[] rows() throws Exception {
        return (String[]) panel("labels");
    }

    static void openScreen(final int id) throws Exception {
        waitFor("screen " + id, new Condition() {
            public boolean holds() {
                return TabCatalog.instance.isReady() && TabCatalog.instance.activeTab != null
                        && TabCatalog.instance.activeTab.currentScreen == id;
            }
        });
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
