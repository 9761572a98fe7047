package unnamed;

/**
 * A battle order on its way to the server (Game2.postMessage, drainMessages). Type 2 orders
 * replace each other and go out at a limited rate; other types are queued.
 */
public final class Message {
    public int type;

    public Message(int type) {
        this.type = type;
    }
}
