package unnamed;

/**
 * The way back from a prompt to the menu screen that opened it: wraps the dispatcher (host) whose
 * hook showed the prompt. An Action over it runs when the prompt is declined or done. Step 0 (or
 * more) shows the host's own screen again; a negative step goes back from it to its parent
 * (getLimitOverride; -2 closes the menu). A host that is no registered screen (a one-off dialog
 * host) goes back from the active screen instead.
 */
public final class CancelAction {
    private final ActionDispatcher host;

    public CancelAction(ActionDispatcher host) {
        this.host = host;
    }

    public final void run(int step) {
        int screen = this.host.ids[0];
        if (TabCatalog.findTab(screen) != this.host) {
            ActionDispatcher.goBack();
        } else if (step >= 0) {
            ActionDispatcher.open(screen);
        } else {
            int target = this.host.getLimitOverride(screen);
            if (target == -2) {
                ActionDispatcher.closeMenu();
            } else if (target >= 0) {
                ActionDispatcher.open(target);
            }
        }
    }
}
