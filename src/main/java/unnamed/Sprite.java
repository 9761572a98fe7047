package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A unit's look: the SpriteData entry it is drawn with, whose slots hold its idle
 * (SpriteData.SLOT_FIRST), moving (SLOT_SECOND) and attacking (SLOT_THIRD) animations. Battle
 * monsters (GameActor.movement), the hero record and avatars in member lists carry one. In the
 * stream it is a short index into SpriteData.all, negative for none; a new Sprite has none and
 * draws nothing.
 */
public final class Sprite {
    public short id = -1;

    public Sprite() {
    }

    public Sprite(DataInputStream in) throws IOException {
        readFrom(in);
    }

    public final void readFrom(DataInputStream in) throws IOException {
        this.id = in.readShort();
    }

    public final Sprite copy() {
        Sprite s = new Sprite();
        s.id = this.id;
        return s;
    }

    /** The animation of the slot, or null when the look or the slot has none. */
    private Anim anim(byte slot) {
        if (this.id < 0 || SpriteData.all == null || this.id >= SpriteData.all.length)
            return null;
        SpriteData data = SpriteData.all[this.id];
        if (data == null || data.skills == null || slot < 0 || slot >= data.skills.length || data.skills[slot] == null)
            return null;
        return data.skills[slot].anim;
    }

    public final void draw(Graphics g, int x, int y, int facing, byte slot, long time, boolean loop) {
        draw(g, x, y, facing, slot, time, loop, (short) 0);
    }

    /**
     * Draws the slot's animation time ms after its start, repeating if loop, with the bottom centre
     * of the frame on (x, y + dy). The frames face left; facing 0 mirrors them.
     */
    public final void draw(Graphics g, int x, int y, int facing, byte slot, long time, boolean loop, short dy) {
        Anim a = anim(slot);
        if (a == null)
            return;
        a.draw(g, (int) time, loop, x - a.anchorX, y + dy - a.height, facing == 0);
    }

    /**
     * The slot's frame box relative to the drawing point: [0] its left edge, [1] its top edge,
     * [2] its height. All three are 0 when there is nothing to draw. The box does not depend on
     * facing or on the last argument.
     */
    public final int[] getBounds(int facing, byte slot, boolean flag) {
        Anim a = anim(slot);
        if (a == null)
            return new int[3];
        return new int[] { -a.anchorX, -a.height, a.height };
    }
}
