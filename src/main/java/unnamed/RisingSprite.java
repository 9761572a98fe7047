/*
 * Holds an image that moves upward over a fixed duration: advance() adds elapsed time, and draw()
 * places the image at an offset according to how much of the duration has passed. Mode 1 rises
 * linearly from the start; mode 0 holds still before rising.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RisingSprite {
    public int x;
    public int y;
    public int mode;
    public Image image;
    public int riseDistance;
    public int duration;
    public int elapsed;

    public RisingSprite(Image image, int y, int x, int riseDistance) {
        this.mode = 1;
        this.image = image;
        this.y = y;
        this.x = x;
        this.riseDistance = riseDistance;
        this.duration = Game2.popupDuration;
        this.elapsed = 0;
    }

    public RisingSprite(Image image, int x, int y) {
        this.mode = 0;
        this.image = image;
        this.y = y;
        this.x = x;
        this.riseDistance = 8;
        this.duration = 1200;
        this.elapsed = 0;
    }

    /**
     * Returns true only on the call after elapsed has already reached duration, so the final fully
     * risen position is drawn at least once; elapsed never goes past duration.
     */
    public final boolean advance(int delta) {
        if (this.elapsed >= this.duration) {
            return true;
        }
        this.elapsed += delta;
        if (this.elapsed > this.duration) {
            this.elapsed = this.duration;
        }
        return false;
    }

    public final void draw(Graphics g, int offsetX, int offsetY) {
        switch (this.mode) {
            case 0: {
                // stays in place for the first 1000 ms, then rises for the rest of the duration
                int rise = this.elapsed < 1000 ? 0 : this.riseDistance * (this.elapsed - 1000) / (this.duration - 1000);
                g.drawImage(this.image, offsetX + this.x, offsetY + this.y - rise, 36);
                break;
            }
            case 1: {
                // Rises linearly from the start, e.g. riseDistance 20 at half the duration gives
                // 10 px; anchor 0 is the top-left corner.
                g.drawImage(this.image, offsetX + this.x, offsetY + this.y - this.riseDistance * this.elapsed / this.duration, 0);
            }
        }
    }
}
