package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one busy indicator, Game.loader: show(true) before a blocking exchange, Progress.finish()
 * after it. While on, MainCanvas paints it over everything: a box with running dots, the loading
 * text set by setMessage and, for showCancelable, a bar that runs out over the given time.
 */
public final class Progress {
    private volatile boolean on;
    private volatile String message;
    private volatile boolean cancelable;
    private long started;
    private int timeout;

    public final void show(boolean on) {
        showCancelable(on, false, 0);
    }

    /**
     * Like show; timeoutMs > 0 draws a bar that runs out over that time, and a cancelable
     * indicator may be hidden with the back key (the exchange itself goes on).
     */
    public final void showCancelable(boolean on, boolean cancelable, int timeoutMs) {
        this.started = TextUtil.now;
        this.timeout = timeoutMs;
        this.cancelable = on && cancelable;
        this.on = on;
        if (!on) {
            this.message = null;
        }
    }

    /** Text shown under the dots while the indicator is on. */
    public final void setMessage(String text) {
        this.message = text;
    }

    public final boolean isOn() {
        return this.on;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    /** Hides the indicator. */
    public static void finish() {
        Game.loader.show(false);
    }

    public final void paint(Graphics g, int width, int height) {
        if (!this.on) {
            return;
        }
        String text = this.message;
        int lineHeight = g.getFont().getHeight();
        int boxWidth = Math.min(width - 8, Math.max(80, text == null ? 0 : g.getFont().stringWidth(text) + 16));
        int boxHeight = lineHeight * (text == null ? 1 : 2) + 16 + (this.timeout > 0 ? 6 : 0);
        int x = (width - boxWidth) / 2;
        int y = (height - boxHeight) / 2;
        g.setColor(0x040304);
        g.fillRect(x, y, boxWidth, boxHeight);
        g.setColor(0x454534);
        g.drawRect(x, y, boxWidth - 1, boxHeight - 1);
        // Five dots, one of them lit, moving every 200 ms.
        int lit = (int) ((TextUtil.now / 200) % 5);
        for (int i = 0; i < 5; i++) {
            g.setColor(i == lit ? 0xffffff : 0x808070);
            g.fillRect(width / 2 - 20 + i * 8, y + 8 + lineHeight / 2 - 2, 4, 4);
        }
        if (text != null) {
            g.setColor(0xffffff);
            g.drawString(text, width / 2, y + 8 + lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.timeout > 0) {
            long left = this.timeout - (TextUtil.now - this.started);
            int bar = left <= 0 ? 0 : (int) ((boxWidth - 16) * left / this.timeout);
            g.setColor(0x205920);
            g.fillRect(x + 8, y + boxHeight - 8, bar, 3);
        }
    }
}
