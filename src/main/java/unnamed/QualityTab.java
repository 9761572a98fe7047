package unnamed;

/**
 * The hero screen 4 (qualities, skills, quests, photos).
 */
public final class QualityTab extends ActionDispatcher {
    public QualityTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }
}
