package unnamed;

/**
 * The login screen 1 shown at start: row 0 makes a new hero (the races of screen 2), row 1 logs in
 * through GameMIDlet's credentials form, the last row quits the MIDlet.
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
                CharacterCreation.instance.raceChange = false;
                open(2);
                return;
            case 1:
                ((GameMIDlet) Game.midlet).showLogin();
                return;
            case 3:
                Game.quitGame();
                return;
        }
    }
}
