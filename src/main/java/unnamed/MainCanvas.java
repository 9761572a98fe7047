package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: its own thread runs the main loop, which advances the frame clock
 * (TextUtil.now, TextUtil.deltaTime) and repaints.
 */
public class MainCanvas extends Canvas implements Runnable {
    public static MainCanvas instance;
    /** Frame length the loop aims at, in milliseconds. */
    private static final int FRAME_TIME = 40;

    /** The line shown while there is nothing else to draw. */
    public volatile String message = "";
    private volatile boolean running;

    public MainCanvas() {
        instance = this;
        setFullScreenMode(true);
    }

    public void start() {
        running = true;
        TextUtil.now = System.currentTimeMillis();
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long time = System.currentTimeMillis();
            TextUtil.deltaTime = time - TextUtil.now;
            TextUtil.now = time;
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

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString(message, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
    }
}
