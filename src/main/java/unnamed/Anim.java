package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animation over the frames of one SpriteFrame strip. It steps through the strip's
 * frameIndices (or through frames 0..frameCount-1 when the strip lists none), one step every
 * spacing milliseconds. Battle effects play it once from a time they keep; map tiles and overlays
 * loop it on the frame clock (advanceLoop) and are drawn with drawAt.
 */
public final class Anim {
    public SpriteFrame frame;
    /** Size of one frame in pixels. */
    public int width;
    public int height;
    /** The point of a frame that is put on the drawing position: its centre. */
    public int anchorX;
    public int anchorY;
    /**
     * Set by advanceLoop when the looping animation moved to another frame; whoever redraws the
     * cells that show it clears it.
     */
    public boolean frameChanged;
    /** The step drawAt shows. */
    private int current;

    public Anim(SpriteFrame frame) {
        this.frame = frame;
        this.width = frame.frameWidth;
        this.height = frame.regionHeight;
        this.anchorX = frame.halfFrameWidth;
        this.anchorY = frame.halfRegionHeight;
    }

    private int stepCount() {
        return this.frame.frameIndices.length > 0 ? this.frame.frameIndices.length : this.frame.frameCount;
    }

    private int frameAtStep(int step) {
        return this.frame.frameIndices.length > 0 ? this.frame.frameIndices[step] : step;
    }

    /** Played once, the animation ends after all its steps. */
    public final boolean isFinished(int time) {
        return time >= stepCount() * this.frame.spacing;
    }

    /**
     * The strip frame shown time milliseconds after the start, played once: past the end it stays
     * on the last frame.
     */
    public final int frameFor(int time) {
        int step = this.frame.spacing > 0 ? time / this.frame.spacing : 0;
        if (step >= stepCount()) {
            step = stepCount() - 1;
        }
        if (step < 0) {
            step = 0;
        }
        return frameAtStep(step);
    }

    /** Draws strip frame number frameNumber with its top-left corner at (x, y), mirrored if flip. */
    public final void draw(Graphics g, int frameNumber, int x, int y, boolean flip) {
        SpriteFrame f = this.frame;
        g.drawRegion(f.image, f.regionX + frameNumber * f.frameWidth, f.regionY, f.frameWidth, f.regionHeight,
                flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the frame shown time milliseconds after the start, repeating if loop, else once. */
    public final void draw(Graphics g, int time, boolean loop, int x, int y, boolean flip) {
        int frameNumber;
        if (loop && this.frame.spacing > 0 && stepCount() > 0) {
            frameNumber = frameAtStep((time / this.frame.spacing) % stepCount());
        } else {
            frameNumber = frameFor(time);
        }
        draw(g, frameNumber, x, y, flip);
    }

    /** Draws strip frame number frameNumber unmirrored with its top-left corner at (x, y). */
    public final void drawFrame(Graphics g, int frameNumber, int x, int y) {
        draw(g, frameNumber, x, y, false);
    }

    /**
     * Called once per display frame for a looping map animation: moves it to the step the frame
     * clock TextUtil.now falls on, and sets frameChanged when that is another frame than before.
     */
    public final void advanceLoop() {
        int count = stepCount();
        int step = this.frame.spacing > 0 && count > 0 ? (int) ((TextUtil.now / this.frame.spacing) % count) : 0;
        if (step != this.current) {
            this.current = step;
            this.frameChanged = true;
        }
    }

    /** Draws the frame advanceLoop last chose, top-left corner at (x, y). */
    public final void drawAt(Graphics g, int x, int y) {
        draw(g, frameAtStep(this.current), x, y, false);
    }
}
