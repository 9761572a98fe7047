package unnamed;

/**
 * The chat screens (58: channel list, 59/90/91/216/217/218: its sub-screens).
 */
public final class ChatTab extends ActionDispatcher {
    public ChatTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }
}
