package unnamed;

/**
 * Squad member actions (88: expel, make leader, leave the squad).
 */
public final class ExpelTab extends ActionDispatcher {
    public ExpelTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }
}
