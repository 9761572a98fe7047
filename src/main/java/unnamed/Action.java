package unnamed;

/**
 * One step a prompt runs later (the crystal, gold and item prompts of CrystalShop keep it until the
 * prompt is answered): either a step of a screen's work by its id (runServerAction: an
 * InventoryMenu's server actions, OffersTab's purchase), or the return step of a CancelAction.
 */
public final class Action {
    private final ActionDispatcher menu;
    private final CancelAction cancel;
    private final int id;

    /** Runs menu.runServerAction(id). */
    public Action(ActionDispatcher menu, int id) {
        this.menu = menu;
        this.cancel = null;
        this.id = id;
    }

    /** Runs cancel.run(id): 0 shows the host's screen again, -1 goes back from it. */
    public Action(CancelAction cancel, int id) {
        this.menu = null;
        this.cancel = cancel;
        this.id = id;
    }

    public final void run() {
        if (this.menu != null) {
            this.menu.runServerAction(this.id);
        } else {
            this.cancel.run(this.id);
        }
    }
}
