/*
 * Keeps one list or slot view, with an optional dialog over it, and routes input and drawing
 * through them. TabCatalog sets the area and fonts with show and clears or messages the panel; an
 * ActionDispatcher puts up its list, slots, dialogs and description, and gets its hooks called
 * back through command. Keys and taps become soft commands: 0 back/no, 1 select/yes, 2 the extra
 * command. The serial counter lets command tell whether a hook put up something new, in which case
 * the new view stays; otherwise the dialog closes back to the list. paint redoes the Cell layout
 * every frame from the current fields, and drawContent fills each Cell by its id.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu panel (TabCatalog.instance.panel): draws the active tab's rows with the focused row's
 * hint in the description pane, the slot view, and the dialogs (yes/no, info, text, password,
 * number, map, message) over them, with Cell frames, SkinTheme styles and the bitmap fonts. It
 * takes the keys and pointer events while it shows something (isReady) and answers through the
 * owning ActionDispatcher's hooks.
 */
public final class PanelController implements ComponentListener {
    /**
     * Dialog kinds held in dialogType; 0 there means no dialog, so keys and taps go to the list or
     * slot view below.
     */
    public static final int CONFIRM = 1;
    public static final int INFO = 2;
    public static final int TEXT = 3;
    public static final int PASSWORD = 4;
    public static final int NUMBER = 5;
    public static final int MAP = 6;
    /** A message from TabCatalog.sendMessage: no host, closes on a key or after its time. */
    public static final int MESSAGE = 7;

    /**
     * Key codes keyPressed compares against; tap also sends SOFT_LEFT and SOFT_RIGHT to keyPressed
     * for taps on the soft bar.
     */
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;
    private static final int CLEAR = -8;

    /** While set, keys and pointer events are ignored. */
    public volatile boolean inputLocked;

    /**
     * titleFont may be null; titleFont() then falls back to font.
     */
    private Font font;
    private Font titleFont;
    private boolean shown;
    /**
     * The area from show(); its bottom softBarHeight() pixels are kept for the soft bar, and the
     * list and dialogs use the rest.
     */
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private int mode;
    private TabBase host;

    // The list (or slot view) and who owns it.
    private ActionDispatcher listOwner;
    /**
     * Screen id of the list, passed to the owner's hooks and put back into its currentScreen when
     * a dialog closes.
     */
    private int listScreen;
    private String[] labels;
    /**
     * Maps a shown row to the entry index handleEntry gets; the slot view sets it to 0, 1, 2 and
     * so on.
     */
    private int[] rowIndices;
    /**
     * focus indexes labels; scroll is the first row drawn in the list view and stays unused by the
     * slot view, which never scrolls.
     */
    private int focus;
    private int scroll;
    private boolean slotView;
    /**
     * Per-slot counts that rowText appends when above zero.
     */
    private int[] slotMarks;
    /**
     * A read-only slot view shows no "Починить" and ignores command 2.
     */
    private boolean slotsReadOnly;
    /**
     * Drawn above the slots; its height (slotTop) pushes the slot rows down.
     */
    private Sprite slotImage;

    // The description pane.
    private String description;
    private Sprite image;
    /**
     * -1 in both means no range line; either one at 0 or more adds a "from - to" line under the
     * description.
     */
    private int rangeFrom = -1;
    private int rangeTo = -1;

    // The dialog over the list.
    private int dialogType;
    /**
     * Null for a MESSAGE, which has no owner to answer.
     */
    private ActionDispatcher dialogOwner;
    private int dialogId;
    private String dialogTitle;
    private String dialogText;
    private Sprite dialogImage;
    private String dialogRange;
    /**
     * A locked CONFIRM or MESSAGE ignores command 0, and a locked CONFIRM shows no "Нет".
     */
    private boolean dialogLocked;
    /**
     * Map cells as [x, y] pairs, drawn as dots by drawMarks.
     */
    private int[][] dialogMarks;
    /**
     * SkinTheme style copied into dialogBox.style; 9 unless showMessage picks 6 to 9.
     */
    private int dialogStyle = 9;
    /**
     * TextUtil.now time at which paint closes a MESSAGE; 0 keeps it open.
     */
    private long dialogCloseAt;
    /**
     * The typed text; displayText is what the box draws, the same text unless the owner replaces
     * it through setDisplayText.
     */
    private StringBuffer input = new StringBuffer();
    private String displayText = "";
    /**
     * 0 or less lets the text grow without limit.
     */
    private int maxLength;
    /**
     * showNumber keeps numberMax at least numberMin; numberValue may drop below numberMin while
     * typing.
     */
    private int numberMin;
    private int numberMax;
    private int numberValue;
    /** False until a digit is typed: the first digit replaces the preset value. */
    private boolean numberTyped;
    private String numberUnit;
    /** Grows with every list or dialog shown, so an answer can tell whether its hook replaced it. */
    private int serial;

    /**
     * -1 in pressX means no press is pending.
     */
    private int pressX = -1;
    private int pressY = -1;

    /**
     * drawContent tells these apart by cell.id: 1 draws the rows, 2 the focused row, 3 the
     * description, 4 the dialog.
     */
    private final Cell window = new Cell(this, SkinTheme.instance, 1, 7, false);
    private final Cell focusBox = new Cell(this, SkinTheme.instance, 2, 10, true);
    private final Cell descriptionBox = new Cell(this, SkinTheme.instance, 3, 7, false);
    private final Cell dialogBox = new Cell(this, SkinTheme.instance, 4, 9, false);
    /**
     * One cache per text, so each keeps its own wrapped layout between frames.
     */
    private final TextCache descriptionText = new TextCache();
    private final TextCache dialogBody = new TextCache();
    private final TextCache dialogHead = new TextCache();

    // ---- TabCatalog's calls ----

    /** Sets the fonts and the area, shows or hides the panel; host receives the soft commands. */
    public final void show(Font font, Font titleFont, boolean visible, int x, int y, int width, int height, int mode,
                           TabBase host) {
        // Only stores the values; paint lays out the Cells from them on every frame. visible false
        // makes isReady false, so input is dropped too.
        this.font = font;
        this.titleFont = titleFont;
        this.shown = visible;
        this.areaX = x;
        this.areaY = y;
        this.areaWidth = width;
        this.areaHeight = height;
        this.mode = mode;
        this.host = host;
    }

    /** Pointer: a press remembers the point, the release there acts on what lies under it. */
    public final void setState(int x, int y, boolean pressed) {
        // A locked or empty panel ignores the pointer and keeps no press.
        if (this.inputLocked || !isReady()) {
            return;
        }
        if (pressed) {
            this.pressX = x;
            this.pressY = y;
            return;
        }
        // A release with no press, or more than 8 px from it on either axis, counts as a drag and
        // does nothing. Press at (100, 50) and release at (105, 60): dy is 10, so the tap is
        // dropped.
        if (this.pressX < 0 || Math.abs(x - this.pressX) > 8 || Math.abs(y - this.pressY) > 8) {
            this.pressX = -1;
            return;
        }
        this.pressX = -1;
        tap(x, y);
    }

    /** Whether the panel shows something, so it takes the input. */
    public final boolean isReady() {
        return this.shown && (this.labels != null || this.dialogType != 0);
    }

    /** Drops the list, the dialog and the description: the game shows again. */
    public final void clear() {
        // Bumping serial tells a command still running that its hook replaced the view, so it does
        // not reopen the list.
        this.serial++;
        this.listOwner = null;
        this.labels = null;
        this.rowIndices = null;
        this.slotView = false;
        this.slotImage = null;
        this.description = null;
        this.image = null;
        this.rangeFrom = -1;
        this.rangeTo = -1;
        // dropDialog also clears Game.dialogPending when a MESSAGE was up.
        dropDialog();
    }

    /** A message window (TabCatalog.sendMessage): duration > 0 closes it after that many ms. */
    public final void showMessage(int id, String title, String text, int kind, int icon, boolean locked, int duration) {
        // The list under the message stays; only the dialog fields are replaced.
        this.serial++;
        this.dialogOwner = null;
        this.dialogType = MESSAGE;
        this.dialogId = id;
        // An icon above 0 is put in front of the title as one char of the font.
        this.dialogTitle = icon > 0 ? String.valueOf((char) icon) + title : title;
        this.dialogText = text;
        this.dialogImage = null;
        this.dialogRange = null;
        this.dialogLocked = locked;
        this.dialogMarks = null;
        // kind picks the window's SkinTheme style where it names one
        this.dialogStyle = kind >= 6 && kind <= 9 ? kind : 9;
        // Duration 3000 at now 10000 gives 13000; the first paint with now at or past 13000 closes
        // the message.
        this.dialogCloseAt = duration > 0 ? TextUtil.now + duration : 0;
    }

    // ---- ActionDispatcher's calls ----

    final void showList(ActionDispatcher owner, int screen, String[] labels, int[] indices, boolean keepFocus) {
        // Bumped first so a list put up from inside a hook keeps command from closing it again.
        this.serial++;
        dropDialog();
        // The focus survives only when keepFocus is asked for, the same owner and screen are shown
        // again in list view, and the focus still fits: focus 5 with 4 new labels falls back to 0.
        boolean same = owner == this.listOwner && screen == this.listScreen && !this.slotView;
        this.listOwner = owner;
        this.listScreen = screen;
        this.slotView = false;
        this.rowIndices = indices;
        this.labels = labels;
        if (!(keepFocus && same) || this.focus >= labels.length) {
            this.focus = 0;
            this.scroll = 0;
        }
        // Fills the description pane for the focused row at once.
        focusChanged();
    }

    final void showSlots(ActionDispatcher owner, int screen, String[] titles, int[] marks, boolean readOnly, Sprite image) {
        this.serial++;
        dropDialog();
        // The slot view keeps its focus whenever the same owner and screen come back, with no
        // keepFocus flag.
        boolean same = owner == this.listOwner && screen == this.listScreen && this.slotView;
        this.listOwner = owner;
        this.listScreen = screen;
        this.slotView = true;
        this.slotMarks = marks;
        this.slotsReadOnly = readOnly;
        this.slotImage = image;
        // Identity indices, so code that reads rowIndices also works on slots.
        int[] indices = new int[titles.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        this.rowIndices = indices;
        this.labels = titles;
        if (!same || this.focus >= titles.length) {
            this.focus = 0;
            this.scroll = 0;
        }
        focusChanged();
    }

    /**
     * openDialog resets every dialog field first; the extras are then set over it.
     */
    final void showDialog(ActionDispatcher owner, int type, int id, String text, Sprite image, String range,
                          boolean locked, int[][] marks) {
        openDialog(owner, type, id, null, text);
        this.dialogImage = image;
        this.dialogRange = range;
        this.dialogLocked = locked;
        this.dialogMarks = marks;
    }

    /**
     * A null preset text starts the input empty.
     */
    final void showInput(ActionDispatcher owner, int type, int id, String title, String text, int maxLength) {
        openDialog(owner, type, id, title, null);
        this.input = new StringBuffer(text == null ? "" : text);
        this.displayText = this.input.toString();
        this.maxLength = maxLength;
    }

    /**
     * The prompt starts at min, and numberTyped false makes the first digit replace it rather than
     * extend it.
     */
    final void showNumber(ActionDispatcher owner, int id, int min, int max, String unit, String prompt) {
        openDialog(owner, NUMBER, id, null, prompt);
        this.numberMin = min;
        // min 5 with max 3 gives a fixed value of 5.
        this.numberMax = Math.max(min, max);
        this.numberValue = min;
        this.numberTyped = false;
        this.numberUnit = unit == null ? "" : unit;
    }

    /**
     * Dropping the old dialog first also ends a MESSAGE's pending state; the list under it is left
     * alone.
     */
    private void openDialog(ActionDispatcher owner, int type, int id, String title, String text) {
        this.serial++;
        dropDialog();
        this.dialogOwner = owner;
        this.dialogType = type;
        this.dialogId = id;
        this.dialogTitle = title;
        this.dialogText = text;
        this.dialogImage = null;
        this.dialogRange = null;
        this.dialogLocked = false;
        this.dialogMarks = null;
        this.dialogStyle = 9;
        this.dialogCloseAt = 0;
    }

    final boolean isPasswordInput() {
        return this.dialogType == PASSWORD;
    }

    /** What the text input box shows instead of the typed text (masked passwords). */
    public final void setDisplayText(String text) {
        this.displayText = text;
    }

    /**
     * These setters only store; paint reads them on the next frame.
     */
    final void setDescription(String text) {
        this.description = text;
    }

    final void setImage(Sprite image) {
        this.image = image;
    }

    final void setDescriptionRange(int from, int to) {
        this.rangeFrom = from;
        this.rangeTo = to;
    }

    // ---- input ----

    /** A key press; gameAction is the canvas's game action for keyCode. */
    public final void keyPressed(int keyCode, int gameAction) {
        // Nothing reacts while input is locked or nothing is shown.
        if (this.inputLocked || !isReady()) {
            return;
        }
        int type = this.dialogType;
        if (type == TEXT || type == PASSWORD) {
            // CLEAR or code 8 deletes the last char; an empty input stays empty.
            if (keyCode == CLEAR || keyCode == 8) {
                if (this.input.length() > 0) {
                    this.input.setLength(this.input.length() - 1);
                    textChanged();
                }
                return;
            }
            // Any code from 32 up except 127 is typed as that char; negative codes such as the
            // soft keys fall through to the soft-key checks below.
            if (keyCode >= 32 && keyCode != 127) {
                if (this.maxLength <= 0 || this.input.length() < this.maxLength) {
                    this.input.append((char) keyCode);
                    textChanged();
                }
                return;
            }
        } else if (type == NUMBER) {
            if (keyCode >= '0' && keyCode <= '9') {
                int digit = keyCode - '0';
                // Worked in long so value * 10 cannot overflow int. With 12 typed and digit 3,
                // next is 123; with a max of 100 that is too big, so the value restarts at 3.
                long next = this.numberTyped ? (long) this.numberValue * 10 + digit : digit;
                this.numberTyped = true;
                // While typing the value may stay below the minimum; OK brings it up to it.
                setNumber(next > this.numberMax ? digit : (int) next, false);
                return;
            }
            // Drops the last digit, 123 to 12, without raising it to the minimum.
            if (keyCode == CLEAR) {
                setNumber(this.numberValue / 10, false);
                return;
            }
            // Arrow steps are clamped to both ends through setNumber(value).
            if (gameAction == Canvas.UP || gameAction == Canvas.RIGHT) {
                setNumber(this.numberValue + 1);
                return;
            }
            if (gameAction == Canvas.DOWN || gameAction == Canvas.LEFT) {
                setNumber(this.numberValue - 1);
                return;
            }
        } else if (type == 0) {
            // In the slot view up and down move a whole row of three slots; left and right step
            // one slot and do nothing in the list view.
            int columns = this.slotView ? slotColumns() : 1;
            if (gameAction == Canvas.UP) {
                moveFocus(-columns);
                return;
            }
            if (gameAction == Canvas.DOWN) {
                moveFocus(columns);
                return;
            }
            if (this.slotView && gameAction == Canvas.LEFT) {
                moveFocus(-1);
                return;
            }
            if (this.slotView && gameAction == Canvas.RIGHT) {
                moveFocus(1);
                return;
            }
        }
        // Left soft key is select, or the extra command 2 on the slot view; FIRE and '5' also
        // select.
        if (keyCode == SOFT_LEFT) {
            softKey(this.slotView && type == 0 ? 2 : 1);
        } else if (gameAction == Canvas.FIRE || keyCode == '5' && type != NUMBER) {
            softKey(1);
        } else if (keyCode == SOFT_RIGHT || keyCode == CLEAR && type == 0) {
            softKey(0);
        } else if (type == INFO || type == MAP || type == MESSAGE) {
            softKey(1);
        }
    }

    /** A soft command from a key: on the active tab's list it goes through the host. */
    private void softKey(int command) {
        // With no dialog, the active tab's list gives its commands to the host's onTabChanged;
        // everything else goes straight to command.
        if (this.dialogType == 0 && this.host != null && this.listOwner == TabCatalog.instance.activeTab) {
            try {
                this.host.onTabChanged(command);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            command(command);
        }
    }

    /** Soft command on what is shown: 0 back/no/cancel, 1 select/yes/OK, 2 the extra command. */
    public final void command(int command) {
        // The type, owner, id and serial are read before any hook runs, since a hook may replace
        // them.
        int type = this.dialogType;
        ActionDispatcher owner = this.dialogOwner;
        int id = this.dialogId;
        int before = this.serial;
        try {
            switch (type) {
                case 0:
                    ActionDispatcher list = this.listOwner;
                    // No list means nothing to act on.
                    if (list == null || this.labels == null) {
                        return;
                    }
                    if (command == 0) {
                        list.onBack();
                    } else if (this.slotView) {
                        if (command == 1) {
                            list.selectGroup(this.listScreen, this.focus);
                        } else if (!this.slotsReadOnly) {
                            list.promptRepairAll(this.listScreen);
                        }
                    } else if (command == 1 && this.focus < this.rowIndices.length) {
                        list.handleEntry(this.rowIndices[this.focus], true, this.labels[this.focus]);
                    }
                    return;
                case CONFIRM:
                    // A locked confirm cannot be refused.
                    if (command == 0 && this.dialogLocked) {
                        return;
                    }
                    owner.onConfirm(id, command != 0);
                    break;
                case INFO:
                    owner.onInfoClosed(id);
                    break;
                case MAP:
                    owner.onNavigate(id);
                    break;
                case TEXT:
                case PASSWORD:
                    owner.onTextConfirm(id, command != 0, this.input.toString());
                    // A refused text stays in its input so it can be corrected.
                    if (command != 0 && this.serial == before) {
                        return;
                    }
                    break;
                case NUMBER:
                    // Cancel goes to showFollowUp; OK with a value at or above the minimum goes to
                    // executeTrade.
                    if (command == 0) {
                        owner.showFollowUp(id);
                    } else if (this.numberValue < this.numberMin) {
                        // A value below the minimum is refused: the prompt stays, showing it.
                        setNumber(this.numberMin);
                        return;
                    } else {
                        owner.executeTrade(id, this.numberValue);
                    }
                    break;
                case MESSAGE:
                    // A locked message closes only with command 1.
                    if (this.dialogLocked && command == 0) {
                        return;
                    }
                    Game.dialogPending = false;
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hook showed nothing new: back to the list under the dialog, with its hint.
        if (this.serial == before && type != 0) {
            closeDialogState();
            focusChanged();
        }
    }

    /** Closes the dialog and gives the list under it back its screen id. */
    private void closeDialogState() {
        // The owner's currentScreen goes back to the list's screen id, so its next hooks see the
        // screen shown.
        dropDialog();
        if (this.listOwner != null) {
            this.listOwner.currentScreen = this.listScreen;
        }
    }

    private void dropDialog() {
        // Only a MESSAGE clears Game.dialogPending; the text and number fields stay until the next
        // openDialog or showInput sets them.
        if (this.dialogType == MESSAGE) {
            Game.dialogPending = false;
        }
        this.dialogType = 0;
        this.dialogOwner = null;
        this.dialogImage = null;
        this.dialogMarks = null;
    }

    private void textChanged() {
        // displayText is reset to the raw text before the owner hears of it, so onTextInput can
        // mask it again through setDisplayText.
        this.displayText = this.input.toString();
        ActionDispatcher owner = this.dialogOwner;
        if (owner != null) {
            owner.onTextInput(this.input.toString());
        }
    }

    private void setNumber(int value) {
        setNumber(value, true);
    }

    /**
     * Typing passes false, so only the maximum applies; arrows and OK pass true. Every change is
     * reported through showConfirmText.
     */
    private void setNumber(int value, boolean clampToMin) {
        if (clampToMin && value < this.numberMin) {
            value = this.numberMin;
        }
        if (value > this.numberMax) {
            value = this.numberMax;
        }
        this.numberValue = value;
        ActionDispatcher owner = this.dialogOwner;
        if (owner != null) {
            owner.showConfirmText(this.dialogId, value);
        }
    }

    /**
     * Focus wraps at both ends: with 4 rows, up from 0 goes to 3. In the slot view with 9 slots,
     * down from 7 gives 10, which wraps to 0 rather than to its column.
     */
    private void moveFocus(int delta) {
        String[] rows = this.labels;
        if (rows == null || rows.length == 0) {
            return;
        }
        int next = this.focus + delta;
        if (next < 0) {
            next = rows.length - 1;
        } else if (next >= rows.length) {
            next = 0;
        }
        this.focus = next;
        focusChanged();
    }

    /** Clears the description, then lets the owner fill it for the focused row or slot. */
    private void focusChanged() {
        // The old hint is cleared first, so an owner that sets nothing leaves the pane empty.
        ActionDispatcher owner = this.listOwner;
        String[] rows = this.labels;
        this.description = null;
        this.image = null;
        this.rangeFrom = -1;
        this.rangeTo = -1;
        if (owner == null || rows == null || this.focus >= rows.length) {
            return;
        }
        try {
            if (this.slotView) {
                owner.showSlotInfo(this.listScreen, this.focus);
            } else {
                owner.handleEntry(this.rowIndices[this.focus], false, rows[this.focus]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tap(int x, int y) {
        // The soft bar is split into thirds: with width 240, x below 80 is the left soft key, x
        // from 160 up the right one, and the middle does nothing.
        int barTop = this.areaY + this.areaHeight - softBarHeight();
        if (y >= barTop) {
            if (x < this.areaX + this.areaWidth / 3) {
                keyPressed(SOFT_LEFT, 0);
            } else if (x >= this.areaX + this.areaWidth * 2 / 3) {
                keyPressed(SOFT_RIGHT, 0);
            }
            return;
        }
        // Taps on a dialog only close info, map and message dialogs; other dialogs need keys or
        // the soft bar.
        if (this.dialogType != 0) {
            if (this.dialogType == INFO || this.dialogType == MAP || this.dialogType == MESSAGE) {
                command(1);
            }
            return;
        }
        int row = rowAt(x, y);
        if (row < 0) {
            return;
        }
        // A tap on the focused row selects it; a tap elsewhere only moves the focus.
        if (row == this.focus) {
            softKey(1);
        } else {
            this.focus = row;
            focusChanged();
        }
    }

    // ---- drawing ----

    private Font titleFont() {
        return this.titleFont != null ? this.titleFont : this.font;
    }

    private int lineHeight() {
        // Font height plus 4, or 16 with no font: a 12 px font gives 16 px rows.
        return (this.font != null ? this.font.height : 12) + 4;
    }

    private int softBarHeight() {
        return lineHeight();
    }

    private int slotColumns() {
        return 3;
    }

    /** Rows that fit in the window's inner height. */
    private int visibleRows() {
        // An inner height of 100 with 16 px rows gives 6 rows; at least 1 is returned.
        int rows = this.window.innerHeight / lineHeight();
        return rows < 1 ? 1 : rows;
    }

    private int rowAt(int x, int y) {
        Cell w = this.window;
        String[] rows = this.labels;
        if (rows == null || x < w.innerX || x >= w.innerX + w.innerWidth || y < w.innerY) {
            return -1;
        }
        int row;
        if (this.slotView) {
            int cellWidth = w.innerWidth / slotColumns();
            // Slot index is the slot row times three plus the column: width 180 gives 60 px
            // columns, so 40 px below the slots' top and 130 px across is row 2, column 2, slot 8.
            row = ((y - w.innerY - slotTop()) / lineHeight()) * slotColumns() + (x - w.innerX) / cellWidth;
            // Needed because int division rounds toward zero, so a point just above the slots
            // would count as row 0.
            if (y - w.innerY < slotTop()) {
                return -1;
            }
        } else {
            // List rows count from the first row drawn, not from the top of the list.
            row = this.scroll + (y - w.innerY) / lineHeight();
        }
        return row >= 0 && row < rows.length ? row : -1;
    }

    private int slotTop() {
        Sprite s = this.slotImage;
        if (s == null) {
            return 0;
        }
        // Element 2 of the sprite's bounds serves as its height here and wherever a sprite is
        // measured in this class.
        return s.getBounds(1, SpriteData.SLOT_FIRST, true)[2];
    }

    /** Draws the panel when it shows something; x, y, width, height come from show(). */
    public final void paint(Graphics g) {
        if (!isReady() || this.font == null) {
            return;
        }
        // An expired message closes before drawing; if that leaves nothing to show, the frame
        // draws nothing.
        if (this.dialogType == MESSAGE && this.dialogCloseAt > 0 && TextUtil.now >= this.dialogCloseAt) {
            command(1);
            if (!isReady()) {
                return;
            }
        }
        int x = this.areaX;
        int y = this.areaY;
        int width = this.areaWidth;
        // Bottom of the usable area, just above the soft bar.
        int bottom = this.areaY + this.areaHeight - softBarHeight();
        if (this.labels != null) {
            g.setColor(0);
            g.fillRect(x, y, width, this.areaHeight);
            int listBottom = bottom;
            // Three layouts: full width to learn the inner width, then with the wrapped text's
            // height to learn the framed height, then placed at the bottom, capped at half the
            // space. With 184 px above the bar, the box is at most 92 px high.
            if (this.description != null || this.image != null || this.rangeFrom >= 0) {
                this.descriptionBox.setLayout(width, this.areaHeight, (byte) 0, x, (byte) 0, 0, width, 0, 0, 0);
                int innerHeight = descriptionHeight(this.descriptionBox.innerWidth);
                this.descriptionBox.setLayout(width, this.areaHeight, (byte) 0, x, (byte) 0, 0, width, 0, 0, innerHeight);
                int boxHeight = Math.min(this.descriptionBox.height, (bottom - y) / 2);
                this.descriptionBox.setLayout(width, this.areaHeight, (byte) 0, x, (byte) 0, bottom - boxHeight, width, 0,
                        boxHeight, 0);
                // The list window ends where the description box starts.
                listBottom = this.descriptionBox.y;
            } else {
                this.descriptionBox.drawable = false;
            }
            this.window.setLayout(width, this.areaHeight, (byte) 0, x, (byte) 0, y, width, 0, listBottom - y, 0);
            // Runs before painting so the rows drawn and the focus box agree.
            keepFocusVisible();
            this.window.paint(g);
            paintFocus(g);
            this.descriptionBox.paint(g);
        }
        if (this.dialogType != 0) {
            paintDialog(g, x, y, width, bottom - y);
        }
        paintSoftBar(g, x, bottom, width);
    }

    /**
     * With 6 visible rows, scroll 0 and focus 7, scroll becomes 2 so focus is the last row shown.
     */
    private void keepFocusVisible() {
        if (this.slotView) {
            return;
        }
        int rows = visibleRows();
        if (this.focus < this.scroll) {
            this.scroll = this.focus;
        } else if (this.focus >= this.scroll + rows) {
            this.scroll = this.focus - rows + 1;
        }
    }

    private void paintFocus(Graphics g) {
        String[] rows = this.labels;
        if (rows == null || this.focus >= rows.length) {
            return;
        }
        Cell w = this.window;
        int line = lineHeight();
        int fx;
        int fy;
        int fw;
        if (this.slotView) {
            fw = w.innerWidth / slotColumns();
            fx = w.innerX + (this.focus % slotColumns()) * fw;
            fy = w.innerY + slotTop() + (this.focus / slotColumns()) * line;
        } else {
            fx = w.innerX;
            fy = w.innerY + (this.focus - this.scroll) * line;
            fw = w.innerWidth;
        }
        // A focus past the bottom of the window, such as a slot that does not fit, gets no box.
        if (fy + line > w.innerY + w.innerHeight) {
            return;
        }
        this.focusBox.setLayout(w.width, w.height, (byte) 0, fx, (byte) 0, fy, fw, 0, line, 0);
        this.focusBox.paint(g);
    }

    /**
     * Adds up the same parts drawDescription draws: text, range line and image.
     */
    private int descriptionHeight(int width) {
        int height = 0;
        String text = this.description;
        if (text != null) {
            height += this.descriptionText.layout(text, width, this.font).measureHeight(this.font);
        }
        if (this.rangeFrom >= 0 || this.rangeTo >= 0) {
            height += this.font.height;
        }
        Sprite s = this.image;
        if (s != null) {
            height += s.getBounds(1, SpriteData.SLOT_FIRST, true)[2];
        }
        return height;
    }

    private void paintDialog(Graphics g, int x, int y, int width, int height) {
        int type = this.dialogType;
        // The dialog is 32 px narrower than the area; its content height sums the parts drawDialog
        // draws, in the same order, and is capped at height - 24.
        int innerWidth = width - 32;
        int contentHeight = 0;
        if (this.dialogTitle != null) {
            contentHeight += this.dialogHead.layout(this.dialogTitle, innerWidth, titleFont()).measureHeight(titleFont()) + 4;
        }
        if (this.dialogText != null) {
            contentHeight += this.dialogBody.layout(this.dialogText, innerWidth, this.font).measureHeight(this.font) + 2;
        }
        Sprite s = this.dialogImage;
        if (s != null) {
            contentHeight += s.getBounds(1, SpriteData.SLOT_FIRST, true)[2];
        }
        if (this.dialogRange != null) {
            contentHeight += lineHeight();
        }
        if (type == TEXT || type == PASSWORD || type == NUMBER) {
            contentHeight += lineHeight();
        }
        if (type == MAP || this.dialogMarks != null) {
            // A map or marks dialog gets half the height for its dot box.
            contentHeight += height / 2;
        }
        this.dialogBox.style = this.dialogStyle;
        this.dialogBox.setLayout(width, height, (byte) 3, x, (byte) 3, y, 0, innerWidth, 0,
                Math.min(contentHeight, height - 24));
        // Black behind the dialog box so the list does not show through its frame.
        g.setColor(0);
        g.fillRect(this.dialogBox.x, this.dialogBox.y, this.dialogBox.width, this.dialogBox.height);
        this.dialogBox.paint(g);
    }

    private void paintSoftBar(Graphics g, int x, int y, int width) {
        String left;
        String right;
        switch (this.dialogType) {
            case CONFIRM:
                left = "Да";
                // A locked confirm shows no "Нет", matching command ignoring 0 then.
                right = this.dialogLocked ? "" : "Нет";
                break;
            case INFO:
            case MAP:
            case MESSAGE:
                left = "OK";
                right = "";
                break;
            case TEXT:
            case PASSWORD:
            case NUMBER:
                left = "OK";
                right = "Отмена";
                break;
            default:
                // On the list: "Выбор", or in the slot view "Починить" unless read-only; the right
                // key is always "Назад".
                left = this.slotView ? (this.slotsReadOnly ? "" : "Починить") : "Выбор";
                right = "Назад";
        }
        g.setColor(0);
        g.fillRect(x, y, width, softBarHeight());
        this.font.drawString(g, left, x + 2, y + 2);
        // The right label is right-aligned 2 px from the edge.
        this.font.drawString(g, right, x + width - 2 - this.font.stringWidth(right), y + 2);
    }

    // ---- ComponentListener: the cells' content ----

    public final void drawContent(Cell cell, Graphics g) {
        switch (cell.id) {
            case 1:
                drawRows(cell, g);
                break;
            case 2:
                // The focus box draws the focused row's text, which drawRows skips.
                if (this.labels != null && this.focus < this.labels.length) {
                    this.font.drawString(g, rowText(this.focus), 2, (cell.innerHeight - this.font.height) / 2);
                }
                break;
            case 3:
                drawDescription(cell, g);
                break;
            case 4:
                drawDialog(cell, g);
                break;
        }
    }

    private void drawRows(Cell cell, Graphics g) {
        String[] rows = this.labels;
        if (rows == null) {
            return;
        }
        int line = lineHeight();
        if (this.slotView) {
            Sprite s = this.slotImage;
            int top = slotTop();
            if (s != null) {
                s.draw(g, cell.innerWidth / 2, top, 1, SpriteData.SLOT_FIRST, TextUtil.now, true);
            }
            int columns = slotColumns();
            int cellWidth = cell.innerWidth / columns;
            for (int i = 0; i < rows.length; i++) {
                int sx = (i % columns) * cellWidth;
                int sy = top + (i / columns) * line;
                // Slots below the window are not drawn, since the slot view does not scroll.
                if (sy + line > cell.innerHeight) {
                    break;
                }
                this.font.drawString(g, rowText(i), sx + 4, sy + 2);
            }
            return;
        }
        int count = visibleRows();
        for (int i = 0; i < count && this.scroll + i < rows.length; i++) {
            // The focused row is left out here and drawn inside the focus box above it.
            if (this.scroll + i != this.focus) {
                this.font.drawString(g, rows[this.scroll + i], 4, i * line + 2);
            }
        }
    }

    /** A row's label; a slot shows "-" when empty and its count when it has one. */
    private String rowText(int i) {
        // In the slot view, "Меч" with mark 2 shows "Меч (2)"; a null label shows "-".
        String text = this.labels[i];
        if (!this.slotView) {
            return text;
        }
        int[] marks = this.slotMarks;
        text = text != null ? text : "-";
        if (marks != null && i < marks.length && marks[i] > 0) {
            text = text + " (" + marks[i] + ")";
        }
        return text;
    }

    /**
     * Image, text and range line, in the order descriptionHeight measured them.
     */
    private void drawDescription(Cell cell, Graphics g) {
        int y = 0;
        Sprite s = this.image;
        if (s != null) {
            int imageHeight = s.getBounds(1, SpriteData.SLOT_FIRST, true)[2];
            s.draw(g, cell.innerWidth / 2, imageHeight, 1, SpriteData.SLOT_FIRST, TextUtil.now, true);
            y += imageHeight;
        }
        String text = this.description;
        if (text != null) {
            TextLayout layout = this.descriptionText.layout(text, cell.innerWidth, this.font);
            layout.drawText(g, 0, y, cell.innerWidth, cell.innerHeight - y, 0, 1, this.font);
            y += layout.measureHeight(this.font);
        }
        if (this.rangeFrom >= 0 || this.rangeTo >= 0) {
            this.font.drawString(g, this.rangeFrom + " - " + this.rangeTo, 0, y);
        }
    }

    private void drawDialog(Cell cell, Graphics g) {
        int y = 0;
        int width = cell.innerWidth;
        if (this.dialogTitle != null) {
            TextLayout layout = this.dialogHead.layout(this.dialogTitle, width, titleFont());
            layout.drawText(g, 0, y, width, cell.innerHeight - y, 0, 0, titleFont());
            y += layout.measureHeight(titleFont()) + 4;
        }
        if (this.dialogText != null) {
            TextLayout layout = this.dialogBody.layout(this.dialogText, width, this.font);
            layout.drawText(g, 0, y, width, cell.innerHeight - y, 0, 0, this.font);
            y += layout.measureHeight(this.font) + 2;
        }
        Sprite s = this.dialogImage;
        if (s != null) {
            int imageHeight = s.getBounds(1, SpriteData.SLOT_FIRST, true)[2];
            s.draw(g, width / 2, y + imageHeight, 1, SpriteData.SLOT_FIRST, TextUtil.now, true);
            y += imageHeight;
        }
        if (this.dialogRange != null) {
            this.font.drawString(g, this.dialogRange, (width - this.font.stringWidth(this.dialogRange)) / 2, y);
            y += lineHeight();
        }
        int type = this.dialogType;
        if (type == TEXT || type == PASSWORD || type == NUMBER) {
            // A number shows as "< value unit >"; text shows displayText followed by "_".
            String shown = type == NUMBER ? "< " + this.numberValue + this.numberUnit + " >" : this.displayText + "_";
            g.setColor(0x454534);
            g.drawRect(0, y, width - 1, lineHeight() - 1);
            this.font.drawString(g, shown, 4, y + 2);
            y += lineHeight();
        }
        int[][] marks = this.dialogMarks;
        if (type == MAP || marks != null) {
            drawMarks(g, 0, y, width, cell.innerHeight - y, marks);
        }
    }

    /** The marks (map cells) as dots, placed in the box by the current map's size in cells. */
    private static void drawMarks(Graphics g, int x, int y, int width, int height, int[][] marks) {
        g.setColor(0x454534);
        g.drawRect(x, y, width - 1, height - 1);
        TileMap map = Game.level;
        // The frame is drawn even when there are no marks to place.
        if (marks == null || marks.length == 0 || width < 4 || height < 4 || map == null) {
            return;
        }
        // Cells are scaled across the box: on a 50-cell-wide map in a 100 px box, cell 49 lands at
        // x + 2 + 49 * 95 / 49 = x + 97, whose 3 px dot stays inside the frame.
        int maxX = Math.max(1, map.widthCells - 1);
        int maxY = Math.max(1, map.heightCells - 1);
        g.setColor(0xffff00);
        for (int i = 0; i < marks.length; i++) {
            int px = x + 2 + marks[i][0] * (width - 5) / maxX;
            int py = y + 2 + marks[i][1] * (height - 5) / maxY;
            g.fillRect(px - 1, py - 1, 3, 3);
        }
    }

    /**
     * The panel takes input itself through keyPressed and setState, so these Cell callbacks have
     * no work to do.
     */
    public final void drawBackground(Cell cell, Graphics g) {
    }

    public final void onEvent(Cell cell) {
    }

    public final void onPressed(Cell cell, int x, int y) {
    }

    public final void onSelectChanged(Cell cell, int x, int y, boolean selected) {
    }

    public final void onRegionChanged(Cell cell, int x, int y, int width, int height) {
    }

    public final void onClicked(Cell cell, int x, int y) {
    }

    public final void onEnter(Cell cell) {
    }

    public final void onLeave(Cell cell) {
    }

    public final void onDragged(Cell cell, int x, int y) {
    }

    public final void onKeyDown(Cell cell, int keyCode) {
    }

    public final void onKeyUp(Cell cell, int keyCode) {
    }

    public final void onShow(Cell cell) {
    }

    public final void onHide(Cell cell) {
    }

    public final void onKeyPressed(Cell cell, int keyCode) {
    }

    public final void onFocusGained(Cell cell) {
    }

    /** Keeps the last wrapped text, so a text is parsed and wrapped once, not every frame. */
    private static final class TextCache {
        /**
         * The text and width the cached layout was made for.
         */
        private String text;
        private int width;
        private TextLayout layout;

        TextLayout layout(String text, int width, Font font) {
            // Reparses and rewraps only when there is no layout yet or the text or width changed;
            // the width used is at least 8 px.
            if (this.layout == null || width != this.width || !text.equals(this.text)) {
                MarkupParser parser = new MarkupParser();
                parser.parseMarkup(text, font);
                TextLayout wrapped = new TextLayout();
                wrapped.wrapText(parser, Math.max(8, width), 1, font);
                this.layout = wrapped;
                this.text = text;
                this.width = width;
            }
            return this.layout;
        }
    }
}
