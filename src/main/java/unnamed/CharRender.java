package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws humanoid characters (the hero's follower, map enemies and state-0 battle units) from their
 * two look ids, a set and a variant, and holds the battle's hit popup and stun icon. A body image
 * is a strip of WIDTH-wide frames facing left, drawn with the bottom centre of the frame on the
 * character's point; bodies[set][variant] holds them, and a missing entry falls back to body, a
 * blank placeholder that Assets.init makes.
 */
public final class CharRender {
    /** Size of a body frame: the 11 px each side and 36 px up that the map culls characters by. */
    public static final int WIDTH = 22;
    public static final int HEIGHT = 36;

    public static Image[][] bodies = new Image[0][];
    public static Image body;
    /** Popup over a unit that takes a hit (event 3). */
    public static Image hitImage;
    /** Status icon of a stunned unit. */
    public static Image weaponIcon;

    private static Image bodyImage(int set, int variant) {
        if (set >= 0 && set < bodies.length && bodies[set] != null && variant >= 0 && variant < bodies[set].length
                && bodies[set][variant] != null)
            return bodies[set][variant];
        return body;
    }

    /**
     * Draws frame number frame of the look's body, moved down by bob pixels (a walking character
     * bobs up with a negative bob). facing 0 looks right, so it mirrors the frame.
     */
    public static void draw(Graphics g, int x, int y, int set, int variant, int facing, int bob, int frame) {
        Image img = bodyImage(set, variant);
        if (img == null)
            return;
        int frames = Math.max(1, img.getWidth() / WIDTH);
        int f = Math.max(0, Math.min(frame, frames - 1));
        int w = Math.min(WIDTH, img.getWidth());
        g.drawRegion(img, f * w, 0, w, img.getHeight(), facing == 0 ? 2 : 0, x - w / 2, y + bob - img.getHeight(), 0);
    }

    /** The look's frame box relative to the character's point: [0] left edge, [1] top edge, [2] height. */
    public static int[] getBounds(int set, int variant, byte facing) {
        Image img = bodyImage(set, variant);
        int h = img == null ? HEIGHT : img.getHeight();
        return new int[] { -WIDTH / 2, -h, h };
    }

    /**
     * The top of the head relative to the character's point (negative, upward). State 1 is a
     * battle monster drawn with its Sprite; other states are humanoids drawn from the look ids.
     */
    public static int getTopOffset(int state, int set, int variant, Sprite sprite) {
        if (state == 1 && sprite != null)
            return sprite.getBounds(0, SpriteData.SLOT_FIRST, false)[1];
        return getBounds(set, variant, (byte) 0)[1];
    }

    /** The right edge of the body relative to the character's point, where status icons go. */
    public static int sideOffset(int state, int set, int variant, Sprite sprite) {
        if (state == 1 && sprite != null)
            return -sprite.getBounds(0, SpriteData.SLOT_FIRST, false)[0];
        return WIDTH / 2;
    }
}
