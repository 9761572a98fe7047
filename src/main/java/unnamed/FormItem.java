package unnamed;

import java.util.Hashtable;

/**
 * One entry of a Form. It keeps its cells by role in layout, its size and whether it is active;
 * subclasses measure and build their view through the hooks below.
 */
public abstract class FormItem {
    public final Form form;
    /** The value the item shows or edits. */
    public final Object data;
    /** This item's cells, keyed by their type as an Integer (see Form.layoutItem). */
    public final Hashtable layout = new Hashtable();
    public int width;
    public int height;
    public boolean active;

    public FormItem(Form form, Object data) {
        this.form = form;
        this.data = data;
    }

    /** Height the item needs at the given width. */
    public abstract int measureHeight(int width);

    /** Whether the item can take the focus. */
    public abstract boolean isSelectable();

    /** Rebuilds the item's cells from its current state. */
    public abstract void updateView();

    /** Measures the item again at its current width. */
    public void refresh() {
        height = measureHeight(width);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void activate() {
        active = true;
    }

    /** Makes the item active again when its form comes back to the screen. */
    public void reactivate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * An event sent by Form.sendEvent: 15 carries a Boolean and activates (true) or deactivates
     * the item, 16 refreshes it. Other events are ignored.
     */
    public void handleEvent(int event, Object arg) {
        if (event == 15) {
            if (((Boolean) arg).booleanValue()) {
                activate();
            } else {
                deactivate();
            }
        } else if (event == 16) {
            refresh();
        }
    }
}
