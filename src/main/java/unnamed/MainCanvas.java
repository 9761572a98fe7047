package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: its own thread runs the main loop, which advances the frame clock
 * (TextUtil.now, TextUtil.deltaTime), runs the game screen's per-frame hooks once logged in, and
 * repaints. Keys and pointer events are queued and handled on a second thread, so a handler that
 * waits for the server (under Game.loader) never stops the frames: while the panel shows something
 * they go to it, otherwise to the game (the hero's direction keys; the left soft key opens menu 0).
 */
public class MainCanvas extends Canvas implements Runnable {
    public static MainCanvas instance;
    /** Frame length the loop aims at, in milliseconds. */
    private static final int FRAME_TIME = 40;
    private static final int KEY_PRESSED = 0;
    private static final int KEY_RELEASED = 1;
    private static final int POINTER_PRESSED = 2;
    private static final int POINTER_RELEASED = 3;

    /** The line shown while there is nothing else to draw. */
    public volatile String message = "";
    private volatile boolean running;
    /** Input events waiting for the input thread, each {kind, a, b}. */
    private final Vector events = new Vector();
    private boolean gameStarted;

    public MainCanvas() {
        instance = this;
        setFullScreenMode(true);
    }

    public void start() {
        running = true;
        TextUtil.now = System.currentTimeMillis();
        sizeChanged(getWidth(), getHeight());
        new Thread(this).start();
        new Thread() {
            public void run() {
                handleInput();
            }
        }.start();
    }

    public void run() {
        while (running) {
            long time = System.currentTimeMillis();
            TextUtil.deltaTime = time - TextUtil.now;
            TextUtil.now = time;
            updateGame();
            repaint();
            serviceRepaints();
            long rest = FRAME_TIME - (System.currentTimeMillis() - time);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /** Game screen per frame: ClientHolder.tick, the world (Game.updateWorld), the battle (Game.updateBattle), the world exchange (Game.updatePush), then the camera easing of updateScene. */
    private void updateGame() {
        if (!Game.loggedIn) {
            return;
        }
        if (!gameStarted) {
            gameStarted = true;
            ClientHolder.instance.show();
        }
        try {
            ClientHolder.instance.tick();
            Game.updateWorld();
            Game.updateBattle();
            Game.updatePush();
            if (Game.level != null) {
                ClientHolder.instance.updateScene(Game.camera);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (Game.loggedIn && Game.level != null) {
            try {
                ClientHolder.instance.paintGame(g, Game.camera);
                Game.drawWorld(g);
                Game.drawBattle(g);
                ClientHolder.paintViewport(g, Game.camera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            g.setColor(0xffffff);
            g.drawString(message, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
        TabCatalog.instance.panel.paint(g);
        try {
            ClientHolder.instance.paintOverlay(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Game.loader.paint(g, getWidth(), getHeight());
    }

    /** Keeps Game.screen, the camera and the panel at the canvas size. */
    protected void sizeChanged(int width, int height) {
        Game.screen.width = width;
        Game.screen.height = height;
        Game.camera.width = width;
        Game.camera.height = height;
        TabCatalog.instance.showPanel(Game.font, Game.titleFont, true, 0, 0, width, height, 0);
        if (Game.loggedIn) {
            ClientHolder.instance.updateViewport(Game.camera);
            ClientHolder.instance.refresh();
        }
    }

    protected void keyPressed(int keyCode) {
        // A cancelable busy indicator goes away with the right soft key; other keys wait.
        if (Game.loader.isOn()) {
            if (Game.loader.isCancelable() && keyCode == -7) {
                Progress.finish();
            }
            return;
        }
        queue(KEY_PRESSED, keyCode, getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        queue(KEY_RELEASED, keyCode, getGameAction(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        if (!Game.loader.isOn()) {
            queue(POINTER_PRESSED, x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        if (!Game.loader.isOn()) {
            queue(POINTER_RELEASED, x, y);
        }
    }

    private void queue(int kind, int a, int b) {
        synchronized (events) {
            events.addElement(new int[]{kind, a, b});
            events.notify();
        }
    }

    /** The input thread: takes the queued events in order. */
    private void handleInput() {
        while (running) {
            int[] event;
            synchronized (events) {
                while (events.size() == 0) {
                    try {
                        events.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                event = (int[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            try {
                if (TabCatalog.instance.isReady()) {
                    toPanel(event);
                } else if (Game.loggedIn) {
                    toGame(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toPanel(int[] event) {
        switch (event[0]) {
            case KEY_PRESSED:
                TabCatalog.instance.panel.keyPressed(event[1], event[2]);
                break;
            case POINTER_PRESSED:
                TabCatalog.instance.setPanelState(event[1], event[2], true);
                break;
            case POINTER_RELEASED:
                TabCatalog.instance.setPanelState(event[1], event[2], false);
                break;
        }
    }

    /**
     * The hero's direction flags (Strategy.pressed: 1 right, 3 down, 5 left, 7 up, the even ones
     * the diagonals between them, as on the keypad's 9, 3, 1 and 7); any key or tap shortens the
     * toast on screen; the left soft key opens menu 0; a running battle takes the other keys it uses.
     */
    private void toGame(int[] event) {
        if (event[0] == POINTER_PRESSED || event[0] == KEY_PRESSED) {
            ClientHolder.instance.clampMessageTime();
        }
        if (event[0] != KEY_PRESSED && event[0] != KEY_RELEASED) {
            return;
        }
        boolean down = event[0] == KEY_PRESSED;
        if (down && event[1] == -6) {
            Game.hero.clearSignals();
            ActionDispatcher.open(0);
            return;
        }
        if (down && Game.battleKey(event[1], event[2])) {
            return;
        }
        int direction;
        switch (event[1]) {
            case KEY_NUM9:
                direction = 0;
                break;
            case KEY_NUM3:
                direction = 2;
                break;
            case KEY_NUM1:
                direction = 4;
                break;
            case KEY_NUM7:
                direction = 6;
                break;
            default:
                switch (event[2]) {
                    case RIGHT:
                        direction = 1;
                        break;
                    case DOWN:
                        direction = 3;
                        break;
                    case LEFT:
                        direction = 5;
                        break;
                    case UP:
                        direction = 7;
                        break;
                    default:
                        return;
                }
        }
        Game.hero.pressed[direction] = down;
    }
}
