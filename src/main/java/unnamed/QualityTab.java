package unnamed;

/**
 * The hero screen 4 (qualities, skills, quests, photos): qualities shows the hero's status (info
 * 72, MainMenu.showStatus), skills opens the skill list 7.
 */
public final class QualityTab extends ActionDispatcher {
    public QualityTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }

    public final void onMenuSelect(int screen, int row) throws Exception {
        if (row == 0) {
            ((MainMenu) TabCatalog.findTab(0)).showStatus();
        } else if (row == 1) {
            open(7);
        }
    }
}
