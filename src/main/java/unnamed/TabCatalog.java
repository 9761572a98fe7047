/*
 * Maps numeric screen ids to a fixed table of ActionDispatcher handlers and routes UI events to
 * them. findTab scans the static table for the first handler that lists an id; selectTab opens
 * that handler, and applyEntry hands it an entry and then refreshes whichever handler is held in
 * activeTab. Display work goes to a PanelController owned by the shared instance, while the reload
 * methods act on Game.activeView. The static sendMessage and the static table let other code reach
 * this state without holding a TabCatalog.
 */
package unnamed;

/**
 * The tab table is static and shared; the panel and active-tab state live on the single shared
 * instance declared below.
 */
public final class TabCatalog extends TabBase {
    /**
     * Fixed lookup table that findTab scans in array order, so if two entries share an id the
     * earlier one wins. Each entry is built from two ints and either a pipe-separated label string
     * (empty for none) or a String array. The final element is the shared TabEnd.instance rather
     * than a newly built object.
     */
    private static final ActionDispatcher[] tabs = {
            new MainMenu(0, -2, "\u025a\u025b\u041c\u0418\u0420|\u025c\u025d\u0427\u0410\u0422|\u025e\u025f\u0413\u0415\u0420\u041e\u0419|\u0260\u0261\u0418\u041d\u0412\u0415\u041d\u0422\u0410\u0420\u042c|\u0262\u0263\u0411\u041e\u041d\u0423\u0421\u042b|\u0264\u0265\u041d\u0410\u0421\u0422\u0420\u041e\u0419\u041a\u0418"),
            new MainMenu(71, 0, "\u041f\u043e\u043c\u043e\u0449\u044c|\u0422\u0440\u0430\u0444\u0438\u043a|\u041f\u043e\u0434\u043f\u0438\u0441\u044c|\u0428\u0440\u0438\u0444\u0442 \u0447\u0430\u0442\u0430|\u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u043d\u044b\u0439 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441|\u041a\u043e\u043c\u043f\u0430\u0441|\u041c\u0438\u043d\u0438\u043a\u0430\u0440\u0442\u0430|\u041e\u0442\u043a\u0430\u0437 \u043e\u0442 \u0441\u0434\u0435\u043b\u043e\u043a|\u041e\u0442\u043a\u0430\u0437 \u043e\u0442 \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u0439|\u041e\u0442\u043a\u0430\u0437 \u043e\u0442 \u0433\u0440\u0443\u043f\u043f\u044b|\u0410\u0432\u0442\u043e-\u0430\u0442\u0430\u043a\u0430|\u0410\u0432\u0442\u043e-\u0432\u0445\u043e\u0434|\u0421\u043c\u0435\u043d\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c|\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u0438\u0433\u0440\u044b"),
            new MainMenu(36, 0, "\u041a\u0430\u0440\u0442\u0430|\u0421\u0434\u0435\u043b\u043a\u0438|\u0421\u043e\u0441\u0435\u0434\u0438|\u0426\u0438\u0442\u0430\u0434\u0435\u043b\u0438|\u041a\u043b\u0430\u043d|\u041e\u0442\u0440\u044f\u0434|\u0420\u044b\u043d\u043e\u043a|\u0417\u0430\u043f\u0438\u0441\u0438 \u0431\u043e\u0451\u0432"),
            new TabDefWithList(1, -1, "\u041d\u0430\u0447\u0430\u0442\u044c \u0438\u0433\u0440\u0443|\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0438\u0433\u0440\u0443|\u0417\u0430\u0431\u044b\u043b \u043f\u0430\u0440\u043e\u043b\u044c|\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0438\u0433\u0440\u0443"),
            new ChatTab(58, 0, "\u041e\u0431\u0449\u0438\u0439 \u0447\u0430\u0442|\u0427\u0430\u0442 \u043a\u043b\u0430\u043d\u0430|\u0427\u0430\u0442 \u043e\u0442\u0440\u044f\u0434\u0430|\u041f\u0440\u0438\u0432\u0430\u0442|\u0414\u0440\u0443\u0437\u044c\u044f|\u0418\u0433\u043d\u043e\u0440|\u041c\u043e\u043b\u0447\u0430\u043d\u043a\u0430"),
            new ChatTab(59, 58, ""),
            new ChatTab(90, 58, ""),
            new ChatTab(216, 58, ""),
            new ChatTab(218, 216, ""),
            new ChatTab(217, 216, ""),
            new ChatTab(91, 90, ""),
            new CharacterCreation(2, 1, new String[0]),
            new CrystalShop(37, 0, "+\u027e\u027f\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b|+\u027e\u027f\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b (\u0432\u0441\u0435 \u0432\u0438\u0434\u044b \u043e\u043f\u043b\u0430\u0442\u044b, \u0432\u0441\u0435 \u0441\u0442\u0440\u0430\u043d\u044b - xsolla.com)|+\u027e\u027f\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b (\u043f\u0440\u043e\u0447\u0438\u0435 \u0441\u043f\u043e\u0441\u043e\u0431\u044b - nextpay.ru)|\u041f\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u0447\u0435\u0440\u0435\u0437 \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u0435|\u0417\u043e\u043b\u043e\u0442\u043e|\u041f\u0435\u0440\u0435\u043e\u0431\u0443\u0447\u0435\u043d\u0438\u0435|\u041f\u0440\u0435\u043c\u0438\u0443\u043c|\u0411\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u044c|\u0412\u043c\u0435\u0441\u0442\u0438\u043c\u043e\u0441\u0442\u044c|\u0421\u043c\u0435\u043d\u0430 \u0440\u0430\u0441\u044b|\u0421\u043c\u0435\u043d\u0430 \u043f\u043e\u043b\u0430|\u0421\u043c\u0435\u043d\u0430 \u0438\u043c\u0435\u043d\u0438 \u043f\u0438\u0442\u043e\u043c\u0446\u0430"),
            new CrystalShop(92, 37, ""),
            new QualityTab(4, 0, "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u0430|\u0423\u043c\u0435\u043d\u0438\u044f|\u041a\u0432\u0435\u0441\u0442\u044b|\u0424\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0438"),
            new CrystalShop(82, 37, "\u033e\u033f\u041c\u0443\u0436\u0441\u043a\u043e\u0439|\u033c\u033d\u0416\u0435\u043d\u0441\u043a\u0438\u0439"),
            new CrystalShop(85, 37, ""),
            new CrystalShop(228, 37, ""),
            new CrystalShop(230, -2, ""),
            new CrystalShop(231, -2, ""),
            new MenuTab(70, 36, ""),
            new MenuTab(63, 36, "\u041e \u0433\u0435\u0440\u043e\u0435|\u0418\u0437\u0443\u0447\u0438\u0442\u044c|\u041f\u0440\u0438\u0433\u043b\u0430\u0441\u0438\u0442\u044c \u0432 \u043e\u0442\u0440\u044f\u0434|\u041d\u0430\u043f\u0430\u0441\u0442\u044c|\u041f\u0440\u0438\u0432\u0430\u0442|\u0422\u043e\u0440\u0433\u043e\u0432\u0430\u0442\u044c|\u0424\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0438"),
            new MenuTab(40, -2, ""),
            new RatingTab(86, 36, "\u0420\u0435\u0439\u0442\u0438\u043d\u0433|\u0417\u0430\u044f\u0432\u043a\u0430"),
            new RatingTab(39, 86, new String[0]),
            new ClanTab(48, 36, "\u027e\u027f\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043a\u043b\u0430\u043d|\u041e \u043d\u0430\u0441|\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0438\u043a\u043e\u043d\u043a\u0443|\u0421\u043e\u043a\u043b\u0430\u043d\u043e\u0432\u0446\u044b|\u0417\u0430\u044f\u0432\u043a\u0438|\u041a\u0430\u0437\u043d\u0430|\u041f\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043a\u0430\u0437\u043d\u0443|\u0421\u043e\u0431\u044b\u0442\u0438\u044f|\u041f\u043e\u043a\u0438\u043d\u0443\u0442\u044c \u043a\u043b\u0430\u043d|\u0412\u0441\u0435 \u043a\u043b\u0430\u043d\u044b \u041f\u0440\u0435\u0434\u0435\u043b\u0430"),
            new ClanTab(80, 48, new String[0]),
            new MenuScreen(81, 80, new String[0]),
            new MenuScreen(51, 48, new String[0]),
            new ClanTab(94, 36, new String[0]),
            new ClanTab(95, 94, new String[0]),
            new TradeTab(55, 51, "\u027e\u027f\u041a \u0434\u0440\u0443\u0433\u0443!|\u0414\u0430\u0442\u044c \u0438\u0437 \u043a\u0430\u0437\u043d\u044b|\u0422\u043e\u0440\u0433\u043e\u0432\u0430\u0442\u044c|\u0412\u044b\u0433\u043d\u0430\u0442\u044c|\u0417\u0432\u0430\u043d\u0438\u044f|\u041f\u0435\u0440\u0435\u0445\u043e\u0434\u044b|\u0411\u043e\u0438 \u0441 \u043c\u043e\u043d\u0441\u0442\u0440\u0430\u043c\u0438|\u0411\u043e\u0438 \u0441 \u0433\u0435\u0440\u043e\u044f\u043c\u0438|\u041e\u0442\u0434\u0430\u0442\u044c \u0432\u043b\u0430\u0441\u0442\u044c!|\u042d\u0442\u043e \u0442\u044b"),
            new TradeTab(57, 55, ""),
            new ShopTab(87, 36, new String[0]),
            new ExpelTab(88, 87, "\u0412\u044b\u0433\u043d\u0430\u0442\u044c|\u0421\u0434\u0435\u043b\u0430\u0442\u044c \u043b\u0438\u0434\u0435\u0440\u043e\u043c|\u041f\u043e\u043a\u0438\u043d\u0443\u0442\u044c \u043e\u0442\u0440\u044f\u0434"),
            new MapTab(64, 36, new String[0]),
            new StatsTab(43, 36, new String[0]),
            new ItemListMenu(7, 4, new String[0]),
            new Session(8, 7, new String[]{"\u0418\u0437\u0443\u0447\u0438\u0442\u044c"}),
            new OffersTab(100, 36, "\u041f\u0440\u0435\u0434\u043b\u043e\u0436\u0435\u043d\u0438\u044f|\u0422\u0432\u043e\u0438 \u0442\u043e\u0432\u0430\u0440\u044b|\u0421\u043e\u0431\u044b\u0442\u0438\u044f|\u041f\u043e\u0438\u0441\u043a"),
            new OffersTab(103, 100, "\u041f\u0440\u043e\u0434\u0430\u0436\u0438|\u0412\u043e\u0437\u0432\u0440\u0430\u0442\u044b|\u041f\u043e\u043a\u0443\u043f\u043a\u0438"),
            new OffersTab(101, 100, ""),
            new OffersTab(102, 100, ""),
            new OffersTab(104, 100, ""),
            new InventoryMenu(5, 0, ""),
            new InventoryMenu(10, 5, ""),
            new InventoryMenu(11, 10, "\u041d\u0430\u0434\u0435\u0442\u044c|\u0421\u043d\u044f\u0442\u044c|\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c|\u0417\u0430\u0442\u043e\u0447\u0438\u0442\u044c|\u041f\u0435\u0440\u0435\u043a\u043e\u0432\u0430\u0442\u044c|\u041e\u0442\u043a\u0440\u044b\u0442\u044c|\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0434\u043e \u043f\u0440\u0435\u0434\u0435\u043b\u0430|\u041f\u0440\u0438\u0437\u0432\u0430\u0442\u044c|\u041e\u0431\u0443\u0447\u0438\u0442\u044c|\u0414\u0430\u0442\u044c \u043e\u0431\u0440\u0430\u0437|\u041f\u043e\u0447\u0438\u043d\u0438\u0442\u044c|\u0412\u044b\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u043d\u0430 \u0440\u044b\u043d\u043e\u043a|\u0421\u0431\u044b\u0442\u044c"),
            new InventoryMenu(207, 11, ""),
            new InventoryMenu(105, 11, "\u0412\u044b\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u043d\u0430 \u0440\u044b\u043d\u043e\u043a|\u0421\u0431\u044b\u0442\u044c|\u041f\u0440\u043e\u0434\u0430\u0442\u044c \u0433\u0435\u0440\u043e\u044e \u0440\u044f\u0434\u043e\u043c|\u041f\u0440\u043e\u0434\u0430\u0442\u044c \u0432 \u043a\u043b\u0430\u043d\u0435"),
            new InventoryMenu(97, 11, "\u0411\u0435\u0433|\u041f\u0440\u0438\u0442\u044f\u0433\u0438\u0432\u0430\u043d\u0438\u0435|\u041e\u0442\u0434\u0430\u0447\u0430|\u0423\u0441\u0438\u043b\u0435\u043d\u0438\u0435 \u043e\u0442 \u0441\u043e\u044e\u0437\u043d\u0438\u043a\u043e\u0432|\u0417\u0430\u043c\u043e\u0440\u043e\u0437\u043a\u0430|\u041f\u043e\u0434\u0436\u043e\u0433|\u0414\u0438\u0441\u0442\u0430\u043d\u0446\u0438\u044f|\u0417\u0434\u043e\u0440\u043e\u0432\u044c\u0435"),
            new InventoryMenu(13, 10, "\u0413\u0435\u0440\u043e\u0438 \u0440\u044f\u0434\u043e\u043c:"),
            new InventoryMenu(93, 10, "\u0421\u043e\u043a\u043b\u0430\u043d\u043e\u0432\u0446\u044b:"),
            new ConfirmForm(19, 71, ""),
            new ConfirmForm(60, 59, "5 \u043c\u0438\u043d\u0443\u0442|10 \u043c\u0438\u043d\u0443\u0442|1 \u0447\u0430\u0441|3 \u0447\u0430\u0441\u0430"),
            new ConfirmForm(61, 71, "\u041c\u0430\u043b\u044b\u0439|\u0421\u0440\u0435\u0434\u043d\u0438\u0439|\u0411\u043e\u043b\u044c\u0448\u043e\u0439"),
            new ConfirmForm(206, 71, "\u0412\u0441\u0435\u0433\u0434\u0430|\u041f\u0440\u0438 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0435|\u041d\u0438\u043a\u043e\u0433\u0434\u0430"),
            new ConfirmForm(236, 71, "\u0412\u0441\u0435\u0433\u0434\u0430|\u0422\u043e\u043b\u044c\u043a\u043e \u0442\u0435\u043a\u0441\u0442|\u0422\u043e\u043b\u044c\u043a\u043e \u0437\u043d\u0430\u0447\u043a\u0438|\u041d\u0438\u043a\u043e\u0433\u0434\u0430"),
            new ConfirmForm(66, 37, ""),
            new ConfirmForm(67, 4, ""),
            new ConfirmForm(52, 63, ""),
            new ConfirmForm(68, 67, ""),
            new ConfirmForm(215, 48, ""),
            new ConfirmForm(69, 67, "\u041f\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c|\u041f\u0435\u0440\u0435\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u0442\u044c|\u0423\u0434\u0430\u043b\u0438\u0442\u044c"),
            new ConfirmForm(190, -2, ""),
            new ConfirmForm(191, 190, ""),
            new ConfirmForm(196, -2, ""),
            new ConfirmForm(199, -2, ""),
            new ConfirmForm(200, 4, ""),
            new ConfirmForm(235, -2, "\u0421\u043b\u0435\u0434\u0438\u0442\u044c|\u041e\u0442\u043a\u0430\u0437\u0430\u0442\u044c\u0441\u044f"),
            new ConfirmForm(226, -2, "\u041e\u0446\u0435\u043d\u0438\u0442\u044c|\u041f\u043e\u0437\u0436\u0435"),
            new ConfirmForm(227, -2, "\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f|\u041e\u0442\u043b\u0438\u0447\u043d\u043e!"),
            TabEnd.instance
    };

    /**
     * Owns the on-screen panel. showPanel, setPanelState, isReady, clearPanel and the input-lock
     * methods all delegate to this one object, and sendMessage reaches it through the static
     * instance.
     */
    public PanelController panel = new PanelController();
    /**
     * Handler that receives follow-up refreshes and tab changes. While it is null, applyEntry
     * skips its refresh and onTabChanged returns without effect.
     */
    public ActionDispatcher activeTab = null;

    /**
     * Declared after tabs, so class initialization builds the table before this shared instance.
     * Static callers such as sendMessage depend on it.
     */
    public static TabCatalog instance = new TabCatalog();

    public final void showPanel(Font font, Font secondFont, boolean visible, int x, int y,
                                int width, int height, int mode) {
        // Passes this catalog as the last argument so the panel holds a reference back to it;
        // every other value is forwarded unchanged.
        this.panel.show(font, secondFont, visible, x, y, width, height, mode, this);
    }

    public final void setPanelState(int x, int y, boolean pressed) {
        // Forwards the pointer position and pressed flag to the panel; nothing is checked or
        // clamped here.
        this.panel.setState(x, y, pressed);
    }

    public final void reloadPrimary() {
        // With no active view the call is a silent no-op.
        if (Game.activeView != null) {
            Game.activeView.reloadPrimary();
            // refresh runs after the reload so the view redraws with the reloaded data;
            // reloadSecondary follows the same order.
            Game.activeView.refresh();
        }
    }

    public final void reloadSecondary() {
        if (Game.activeView != null) {
            Game.activeView.reloadSecondary();
            Game.activeView.refresh();
        }
    }

    public final void selectTab(int id) {
        // Precondition: id must appear in some entry's id list. Otherwise findTab yields null and
        // the next call throws NullPointerException.
        ActionDispatcher tab = findTab(id);
        // The same id is passed on to open, so one handler covering several ids can tell which one
        // was chosen. The second argument is always false from this path.
        tab.open(id, false);
    }

    public final boolean isReady() {
        // Readiness is whatever the panel reports; this class keeps no readiness state of its own.
        return this.panel.isReady();
    }

    public static void sendMessage(String title, String text, int kind, int icon, int duration) {
        // The pending flag is set before the message reaches the panel, so it is already true
        // while showMessage runs.
        Game.dialogPending = true;
        // Always goes through the static shared instance, never a caller's own object. The leading
        // 0 and the false flag are the same for every message sent this way.
        instance.panel.showMessage(0, title, text, kind, icon, false, duration);
    }

    public final void applyEntry(int id, int index, boolean selected, String value) {
        // Any exception is printed and swallowed, including the NullPointerException raised for an
        // id no entry lists, so callers never see a failure.
        try {
            findTab(id).handleEntry(index, selected, value);
            if (this.activeTab != null) {
                // Reached only if handleEntry returned normally. The active tab is refreshed with
                // its own current screen, and it may be a different handler from the one findTab
                // returned.
                this.activeTab.update(this.activeTab.currentScreen);
            }
        } catch (Exception e) {
            // Only printed. Anything handleEntry changed before throwing is left as it was, and
            // the active-tab refresh is skipped.
            e.printStackTrace();
        }

    }

    // Returns the tab whose id list contains the given id, or null if none does.
    public static ActionDispatcher findTab(int id) {
        // Linear scan whose cost grows with the total number of ids across all entries; the first
        // match in table order is returned.
        for (int i = 0; i < tabs.length; ++i) {
            int[] ids = tabs[i].ids;

            for (int j = 0; j < ids.length; ++j) {
                // Example: if entries 0 and 3 both listed id 71, the scan would stop at entry 0,
                // and entry 3 could never be found by that id.
                if (ids[j] == id) {
                    return tabs[i];
                }
            }
        }

        return null;
    }

    public final void clearPanel() {
        // Clearing is left entirely to the panel. activeTab is not reset here, so it keeps
        // receiving refreshes and tab changes after a clear.
        this.panel.clear();
    }

    public final void lockInput() {
        // Sets the panel's flag directly with no counter. A single unlockInput therefore clears
        // it, however many lockInput calls came before.
        this.panel.inputLocked = true;
    }

    public final void unlockInput() {
        // Counterpart of lockInput; the flag is cleared unconditionally.
        this.panel.inputLocked = false;
    }

    public final void onTabChanged(int index) throws Exception {
        // With no active tab the index is simply dropped.
        if (this.activeTab == null) {
            return;
        }

        // Unlike applyEntry, this path does not catch exceptions from the handler; they propagate
        // to the caller.
        this.activeTab.handleTabChange(index);
    }
}
