package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A group of FormItems with a soft-key bar. The item that owns the keys draws the bar's cell
 * (label) and receives its key cells' events; two other items (unitBonus, cooldown; either may be
 * null) follow that item's activation (event 15) and refresh (event 16). Between beginUpdate and
 * endUpdate the form is not repainted.
 */
public class Form {
    /** The soft-key bar's cell. */
    public Cell label;
    /** The items that follow the key item's state. */
    public FormItem unitBonus;
    public FormItem cooldown;
    /** Width and height of the soft-key bar. */
    public int spent;
    public int state;
    /** Font of the key labels; null uses Game.font. */
    public Font style;
    /** Colour behind the key labels; negative for none. */
    public int dirty = -1;

    private int updateDepth;

    public void beginUpdate() {
        updateDepth++;
    }

    public void endUpdate() {
        if (updateDepth > 0) {
            updateDepth--;
        }
    }

    /** Asks the canvas for a repaint, unless an update is running. */
    public void repaint() {
        if (updateDepth == 0 && MainCanvas.instance != null) {
            MainCanvas.instance.repaint();
        }
    }

    public void sendEvent(FormItem target, int event, Object arg) {
        target.handleEvent(event, arg);
    }

    /**
     * Puts the key cells of a width x height bar into layout, keyed by type: the yes key (type 10)
     * on the left and the no key (11) on the right, each half the bar, or with the middle key (12)
     * each a third. The cells take the listener's events and the colour; their content is one
     * line of the font.
     */
    public static void layoutItem(boolean withMiddle, Hashtable layout, ComponentListener listener, int width,
            int height, Font font, int color) {
        Font f = font != null ? font : Game.font;
        int keys = withMiddle ? 3 : 2;
        int keyWidth = width / keys;
        for (int i = 0; i < keys; i++) {
            int type = i == 0 ? 10 : i == 1 ? 11 : 12;
            Cell key = new Cell(listener, SkinTheme.instance, type, 0, true);
            key.type = type;
            key.color = color;
            int slot = type == 11 ? keys - 1 : type == 12 ? 1 : 0;
            key.setLayout(width, height, (byte) 4, slot * keyWidth, (byte) 3, 0, keyWidth, 0, 0, f.height);
            layout.put(new Integer(type), key);
        }
    }

    /**
     * Draws the key labels in the cell (origin at its inner box): left on the left, right on the
     * right, middle in the centre, each centred vertically, over the colour when it is not negative.
     */
    public static void drawSoftKeys(Cell cell, Graphics g, String left, String right, String middle, Font font,
            int color) {
        Font f = font != null ? font : Game.font;
        if (color >= 0) {
            g.setColor(color);
            g.fillRect(0, 0, cell.innerWidth, cell.innerHeight);
        }
        int y = (cell.innerHeight - f.height) / 2;
        f.drawString(g, left, 0, y);
        f.drawString(g, right, cell.innerWidth - f.stringWidth(right), y);
        f.drawString(g, middle, (cell.innerWidth - f.stringWidth(middle)) / 2, y);
    }
}
