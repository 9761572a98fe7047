package unnamed;

/**
 * The picker and confirmation screens (19 help, 60 mute time, 61 chat font, 206, 236, …) and, with
 * the no-argument constructor, an unregistered host for one-off confirmations (MenuScreen's 53).
 */
public final class ConfirmForm extends ActionDispatcher {
    public ConfirmForm() {
        this(-1, -1, "");
    }

    public ConfirmForm(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }
}
