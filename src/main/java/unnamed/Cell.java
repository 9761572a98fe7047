package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A framed box on screen. Its SkinTheme style sets the padding, background, frame and decoration;
 * its ComponentListener draws the content, at the inner origin. setLayout sizes and places it.
 */
public final class Cell {
    /** The owner's id for this cell, e.g. 81 for ClientHolder's message box. */
    public int id;
    /** The cell's role, read by its listener: in a Form's key bar 10 is the yes key, 11 the no key. */
    public int type;
    public int style;
    /** Background and frame colour; a negative value uses the style's own colour. */
    public int color = -1;

    /** The outer box, frame included. */
    public int x;
    public int y;
    public int width;
    public int height;
    /** The content box, inside the padding. */
    public int innerX;
    public int innerY;
    public int innerWidth;
    public int innerHeight;
    /** Set by SkinTheme.computeLayout and adjustMinimumHeight. */
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    /** Shown; the owner clears it to hide the cell. */
    public boolean visible = true;
    /** Laid out with a non-empty size, so there is something to draw. */
    public boolean drawable;
    /** Whether the cell can take the focus, and whether it takes pointer presses. */
    public boolean selectable;
    public boolean pressable;

    private ComponentListener listener;
    private final SkinTheme skin;

    public Cell(ComponentListener listener, SkinTheme skin, int id, int style, boolean selectable) {
        this(listener, skin, id, style, selectable, selectable);
    }

    public Cell(ComponentListener listener, SkinTheme skin, int id, int style, boolean selectable, boolean pressable) {
        this.listener = listener;
        this.skin = skin;
        this.id = id;
        this.style = style;
        this.selectable = selectable;
        this.pressable = pressable;
    }

    public void setListener(ComponentListener listener) {
        this.listener = listener;
    }

    /**
     * Sizes the cell for content of innerWidth x innerHeight (the outer size is at least minWidth x
     * minHeight) and places it in a parent of parentWidth x parentHeight: an alignment of 3 centres
     * it on that axis, shifted by the offset; any other value puts its left or top edge at the
     * offset.
     */
    public void setLayout(int parentWidth, int parentHeight, byte alignX, int offsetX, byte alignY, int offsetY,
            int minWidth, int innerWidth, int minHeight, int innerHeight) {
        skin.computeLayout(this);
        width = Math.max(minWidth, innerWidth + paddingLeft + paddingRight);
        height = Math.max(minHeight, innerHeight + paddingTop + paddingBottom);
        skin.adjustMinimumHeight(this);
        x = alignX == 3 ? offsetX + (parentWidth - width) / 2 : offsetX;
        y = alignY == 3 ? offsetY + (parentHeight - height) / 2 : offsetY;
        innerX = x + paddingLeft;
        innerY = y + paddingTop;
        this.innerWidth = width - paddingLeft - paddingRight;
        this.innerHeight = height - paddingTop - paddingBottom;
        drawable = width > 0 && height > 0;
    }

    /**
     * Draws the frame, then the background and the listener's drawing with the origin moved to the
     * inner box, then the decoration. The frame goes first because the tooth styles fill the whole
     * cell with it.
     */
    public void paint(Graphics g) {
        if (!visible || !drawable) {
            return;
        }
        skin.drawFrame(this, g);
        g.translate(innerX, innerY);
        try {
            skin.fillBackground(this, g);
            if (listener != null) {
                listener.drawBackground(this, g);
                listener.drawContent(this, g);
            }
        } finally {
            g.translate(-innerX, -innerY);
        }
        skin.drawDecoration(this, g);
    }

    /** drawBorderSides with all four sides. */
    public static void drawBorder(Graphics g, int x, int y, int w, int h, Image corner, Image border, int cornerWidth,
            int cornerHeight, int insetX, int insetY, int borderWidth, int borderHeight) {
        drawBorderSides(g, x, y, w, h, corner, border, cornerWidth, cornerHeight, insetX, insetY, borderWidth,
                borderHeight, true, true, true, true);
    }

    /**
     * Frames the box x, y, w, h from outside: each side is a band insetX (left, right) or insetY
     * (top, bottom) thick, tiled with the border image, which is borderWidth thick and borderHeight
     * long and is turned for the top and bottom. A corner image sits in each corner where both its
     * sides are drawn, mirrored or turned to face outwards.
     */
    public static void drawBorderSides(Graphics g, int x, int y, int w, int h, Image corner, Image border,
            int cornerWidth, int cornerHeight, int insetX, int insetY, int borderWidth, int borderHeight,
            boolean left, boolean right, boolean top, boolean bottom) {
        drawSides(g, x, y, w, h, border, insetX, insetY, insetY, borderWidth, borderHeight, left, right, top, bottom);
        drawCorners(g, x, y, w, h, corner, cornerWidth, cornerHeight, insetX, insetY, false, top && left, top && right);
        drawCorners(g, x, y, w, h, corner, cornerWidth, cornerHeight, insetX, insetY, true, bottom && left, bottom && right);
    }

    /** drawBorder with its own corner image and inset for the two top corners and the top side. */
    public static void drawBorderWithTopCorners(Graphics g, int x, int y, int w, int h, Image topCorner, Image corner,
            Image border, int topCornerWidth, int cornerWidth, int topCornerHeight, int cornerHeight, int insetX,
            int insetTop, int insetY, int borderWidth, int borderHeight) {
        drawSides(g, x, y, w, h, border, insetX, insetTop, insetY, borderWidth, borderHeight, true, true, true, true);
        drawCorners(g, x, y, w, h, topCorner, topCornerWidth, topCornerHeight, insetX, insetTop, false, true, true);
        drawCorners(g, x, y, w, h, corner, cornerWidth, cornerHeight, insetX, insetY, true, true, true);
    }

    private static void drawSides(Graphics g, int x, int y, int w, int h, Image border, int insetX, int insetTop,
            int insetBottom, int bw, int bh, boolean left, boolean right, boolean top, boolean bottom) {
        if (border == null || bw <= 0 || bh <= 0) {
            return;
        }
        for (int at = 0; at < h; at += bh) {
            int len = Math.min(bh, h - at);
            if (left) {
                g.drawRegion(border, 0, 0, bw, len, Sprite.TRANS_NONE, x - insetX, y + at, 0);
            }
            if (right) {
                g.drawRegion(border, 0, 0, bw, len, Sprite.TRANS_MIRROR, x + w + insetX - bw, y + at, 0);
            }
        }
        for (int at = 0; at < w; at += bh) {
            int len = Math.min(bh, w - at);
            if (top) {
                g.drawRegion(border, 0, 0, bw, len, Sprite.TRANS_ROT90, x + at, y - insetTop, 0);
            }
            if (bottom) {
                g.drawRegion(border, 0, 0, bw, len, Sprite.TRANS_ROT270, x + at, y + h + insetBottom - bw, 0);
            }
        }
    }

    /** The two top corners, or with lower set the two bottom ones, each on its bands' outer edges. */
    private static void drawCorners(Graphics g, int x, int y, int w, int h, Image corner, int cw, int ch, int insetX,
            int insetY, boolean lower, boolean leftOne, boolean rightOne) {
        if (corner == null || cw <= 0 || ch <= 0) {
            return;
        }
        int cy = lower ? y + h + insetY - ch : y - insetY;
        if (leftOne) {
            g.drawRegion(corner, 0, 0, cw, ch, lower ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE, x - insetX, cy, 0);
        }
        if (rightOne) {
            g.drawRegion(corner, 0, 0, cw, ch, lower ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR, x + w + insetX - cw, cy, 0);
        }
    }
}
