package unnamed;

/**
 * The last entry of TabCatalog's table: owns no id, so findTab never returns it.
 */
public final class TabEnd extends ActionDispatcher {
    public static final TabEnd instance = new TabEnd();

    private TabEnd() {
        super(-1, -1, new String[0]);
        this.ids = new int[0];
    }
}
