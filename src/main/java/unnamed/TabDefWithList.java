package unnamed;

/**
 * The login screen 1 shown at start: its first two rows log in through GameMIDlet's credentials
 * form, its last row quits the MIDlet.
 */
public final class TabDefWithList extends ActionDispatcher {
    public TabDefWithList(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }

    public final void onMenuSelect(int screen, int row) throws Exception {
        if (screen != 1) {
            return;
        }
        switch (row) {
            case 0:
            case 1:
                ((GameMIDlet) Game.midlet).showLogin();
                return;
            case 3:
                Game.applyPassword();
                return;
        }
    }
}
