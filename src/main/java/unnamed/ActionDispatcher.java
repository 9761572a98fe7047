package unnamed;

import java.util.Vector;

/**
 * Base of every menu, tab and dialog host. One instance serves one screen id (its rows and the
 * per-row hints), and it hosts the dialogs it opens: every answer comes back to this instance's
 * hook with the dialog's id. The panel (TabCatalog.instance.panel) draws what is shown; the
 * statics open screens by id through TabCatalog, fill the description pane and show toasts.
 * Parent id -2 means "close the menu back to the game", -1 means "nothing to go back to".
 */
public class ActionDispatcher {
    /** Returned by getMenuItems when the hook has already shown something else (no list). */
    public static final Vector emptyItems = new Vector();

    /** The ids findTab matches: this instance's own screen id. */
    public int[] ids;
    /** Back target given to the constructor, returned by the default getLimitOverride. */
    public int parentId;
    /** Id of the screen or dialog this instance shows now. */
    public int currentScreen;
    /** Hint i is shown in the description pane while row i has the focus. */
    public Vector hints = new Vector();
    /** The rows given to the constructor; getMenuItems starts from a copy of them. */
    private final Vector rows;
    /** Rows marked by hideItem, left out when the list is shown. */
    private boolean[] hidden = new boolean[8];

    public ActionDispatcher(int id, int parentId, String rows) {
        this(id, parentId, rows.length() == 0 ? new String[0] : toArray(TextUtil.split(rows)));
    }

    public ActionDispatcher(int id, int parentId, String[] rows) {
        this.ids = new int[]{id};
        this.parentId = parentId;
        this.currentScreen = id;
        this.rows = new Vector();
        for (int i = 0; i < rows.length; i++) {
            this.rows.addElement(rows[i]);
        }
    }

    private static String[] toArray(Vector v) {
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    private static PanelController panel() {
        return TabCatalog.instance.panel;
    }

    // ---- hooks: subclasses override them, calling super for the default ----

    /** Rows of the screen: a fresh copy of the constructor rows; subclasses add or replace. */
    public Vector getMenuItems(int screen) {
        Vector v = new Vector();
        for (int i = 0; i < this.rows.size(); i++) {
            v.addElement(this.rows.elementAt(i));
        }
        return v;
    }

    /** Row focused: shows its hint. */
    public void handleAction(int screen, int row) {
        if (row >= 0 && row < this.hints.size()) {
            setDescription((String) this.hints.elementAt(row));
        }
    }

    /** Row chosen. */
    public void onMenuSelect(int screen, int row) throws Exception {
    }

    /** Answer of a yes/no dialog. */
    public void onConfirm(int dialog, boolean yes) throws Exception {
    }

    /** Answer of a text or password input: ok is false when it was cancelled. */
    public void onTextConfirm(int dialog, boolean ok, String text) throws Exception {
    }

    /** Called with the whole text after each edit of a text or password input. */
    public void onTextInput(String text) {
        PanelController p = panel();
        if (p.isPasswordInput()) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            p.setDisplayText(stars.toString());
        } else {
            p.setDisplayText(text);
        }
    }

    /** A number input was answered with value. */
    public void executeTrade(int dialog, int value) {
    }

    /** A number input was cancelled. */
    public void showFollowUp(int dialog) {
    }

    /** The value of a number input changed (live hint). */
    public void showConfirmText(int dialog, int value) {
    }

    /** An info dialog was closed. */
    public void onInfoClosed(int dialog) {
    }

    /** The map shown by sendRequest was closed. */
    public void onNavigate(int dialog) {
    }

    /** Back target of a screen: -2 closes the menu, -1 means none. */
    public int getLimitOverride(int screen) {
        return this.parentId;
    }

    /** Back key on this instance's list. */
    public void onBack() {
        goBack();
    }

    /** A step of this screen's work that a prompt runs once answered (Action). */
    public void runServerAction(int id) {
    }

    /** Slot view: a slot got the focus. */
    public void showSlotInfo(int screen, int slot) {
    }

    /** Slot view: a slot was chosen. */
    public void selectGroup(int screen, int slot) {
    }

    /** Slot view: its extra command (left soft key). */
    public void promptRepairAll(int screen) {
    }

    // ---- TabCatalog's calls ----

    /**
     * Makes this the active tab showing screen id: builds the rows and hands them to the panel.
     * A null or emptyItems result means the hook has shown something else already.
     */
    public void open(int id, boolean keepFocus) {
        this.currentScreen = id;
        TabCatalog.instance.activeTab = this;
        Vector items = getMenuItems(id);
        if (items == null || items == emptyItems) {
            return;
        }
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!isHidden(i)) {
                count++;
            }
        }
        String[] labels = new String[count];
        int[] indices = new int[count];
        count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!isHidden(i)) {
                labels[count] = String.valueOf(items.elementAt(i));
                indices[count] = i;
                count++;
            }
        }
        panel().showList(this, id, labels, indices, keepFocus);
    }

    /** A row event: chosen rows go to onMenuSelect, focused ones to handleAction. */
    public void handleEntry(int row, boolean chosen, String label) throws Exception {
        if (chosen) {
            onMenuSelect(this.currentScreen, row);
        } else {
            handleAction(this.currentScreen, row);
        }
    }

    /** Shows the screen again from fresh rows, keeping the focus, if this is the active tab. */
    public void update(int screen) {
        if (TabCatalog.instance.activeTab == this && this.currentScreen == screen) {
            open(screen, true);
        }
    }

    /** Soft command on what the panel shows: 0 back/no, 1 select/yes, 2 the extra command. */
    public void handleTabChange(int command) throws Exception {
        panel().command(command);
    }

    /** Shows a pending action handed over by PendingAction.dispatch as a dialog of this host. */
    public void dispatch(PendingAction action) {
        showDialog(action.typeId, action.comment != null ? action.comment : action.label, false, action.sprite,
                action.minValue >= 0 || action.maxValue >= 0, action.minValue, action.maxValue, action.locked, action.matrix);
    }

    // ---- rows ----

    /** Shows every row again. */
    public void resetItems() {
        for (int i = 0; i < this.hidden.length; i++) {
            this.hidden[i] = false;
        }
    }

    /** Leaves row out of the list until resetItems. */
    public void hideItem(int row) {
        if (row >= this.hidden.length) {
            boolean[] grown = new boolean[row + 8];
            System.arraycopy(this.hidden, 0, grown, 0, this.hidden.length);
            this.hidden = grown;
        }
        this.hidden[row] = true;
    }

    private boolean isHidden(int row) {
        return row < this.hidden.length && this.hidden[row];
    }

    // ---- dialogs hosted by this instance ----

    public void showConfirm(int dialog, String text) {
        showDialog(dialog, text, false, null, false, -1, -1, false, null);
    }

    public void showInfo(int dialog, String text) {
        showDialog(dialog, text, true, null, false, -1, -1, false, null);
    }

    /**
     * The general dialog: infoOnly gives an OK dialog (onInfoClosed), otherwise yes/no
     * (onConfirm). showRange adds the line "a / b"; a locked dialog ignores the back key; marks are
     * drawn as points like the map.
     */
    public void showDialog(int dialog, String text, boolean infoOnly, Sprite image, boolean showRange, int a, int b,
                           boolean locked, int[][] marks) {
        this.currentScreen = dialog;
        panel().showDialog(this, infoOnly ? PanelController.INFO : PanelController.CONFIRM, dialog, text, image,
                showRange ? a + " / " + b : null, locked, marks);
    }

    /** Text input, answered by onTextConfirm; maxLength 0 means no limit. */
    public void showTextInput(int dialog, String title, String text, int maxLength) {
        this.currentScreen = dialog;
        panel().showInput(this, PanelController.TEXT, dialog, title, text, maxLength);
        onTextInput(text == null ? "" : text);
    }

    public void showTextInput(int dialog, String title, String text) {
        showTextInput(dialog, title, text, 0);
    }

    /** Masked text input, answered by onTextConfirm. */
    public void showPasswordInput(int dialog, String title, String text) {
        this.currentScreen = dialog;
        panel().showInput(this, PanelController.PASSWORD, dialog, title, text, 0);
        onTextInput(text == null ? "" : text);
    }

    /** Number input from min to max: executeTrade on OK, showFollowUp on cancel. */
    public void askNumber(int dialog, int min, int max, String unit, String prompt) {
        this.currentScreen = dialog;
        panel().showNumber(this, dialog, min, max, unit, prompt);
        showConfirmText(dialog, min);
    }

    public void askNumber(int dialog, int min, int max, String unit) {
        askNumber(dialog, min, max, unit, null);
    }

    /** World map mapId with marks ({x, y} each), asked of the server as request dialog; closing it calls onNavigate(dialog). */
    public void sendRequest(int dialog, int mapId, int[][] marks) {
        this.currentScreen = dialog;
        panel().showDialog(this, PanelController.MAP, dialog, Game.requestMap(dialog, mapId, marks), null, null, false, marks);
    }

    /**
     * Slot view of screen: titles per slot (null = empty), marks (counts, -1 = extra slot of a
     * group, may be null), readOnly disables the extra command; image is drawn in the middle.
     */
    public void setSlots(int screen, String[] titles, int[] marks, boolean readOnly, Sprite image) {
        this.currentScreen = screen;
        TabCatalog.instance.activeTab = this;
        panel().showSlots(this, screen, titles, marks, readOnly, image);
    }

    // ---- statics ----

    /** Opens screen id in the tab that owns it. */
    public static void open(int id) {
        TabCatalog.instance.selectTab(id);
    }

    /** Back from the active screen to its getLimitOverride target; -2 closes the menu. */
    public static void goBack() {
        ActionDispatcher tab = TabCatalog.instance.activeTab;
        if (tab == null) {
            closeMenu();
            return;
        }
        int target = tab.getLimitOverride(tab.currentScreen);
        if (target == -2) {
            closeMenu();
        } else if (target >= 0) {
            open(target);
        }
    }

    /** Closes the panel and returns to the game; the menu no longer counts as opened from it. */
    public static void closeMenu() {
        TabCatalog.instance.activeTab = null;
        TabCatalog.instance.clearPanel();
        ClientHolder.instance.ready = false;
    }

    /** Text of the description pane under the rows. */
    public static void setDescription(String text) {
        panel().setDescription(text);
    }

    public static void clearDescription() {
        PanelController p = panel();
        p.setDescription(null);
        p.setImage(null);
        p.setDescriptionRange(-1, -1);
    }

    /** Image of the description pane. */
    public static void setImage(Sprite image) {
        panel().setImage(image);
    }

    /** Adds the range "from - to" to the description pane. */
    public static void setDescriptionRange(int from, int to) {
        panel().setDescriptionRange(from, to);
    }

    /** A toast over everything, in ClientHolder's message queue. */
    public static void showMessage(String text) {
        ClientHolder.instance.showMessage(text);
    }
}
