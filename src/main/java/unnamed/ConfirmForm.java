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

    /**
     * 53, accepting the application of MenuState.current.selectedSlot: on yes 4460000 [int id];
     * 4460001 accepted, 4460002 refused with its reason. Either way the applications show again.
     */
    public final void onConfirm(int dialog, boolean yes) throws Exception {
        if (dialog != 53) {
            return;
        }
        if (yes) {
            Game.loader.show(true);
            try {
                Packet p = new Packet();
                p.begin(4460000);
                p.out.writeInt(MenuState.current.selectedSlot);
                Game.send(p);
                showMessage(p.in.readInt() == 4460001 ? "Герой принят в клан" : p.in.readUTF());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Progress.finish();
        }
        open(51);
    }
}
