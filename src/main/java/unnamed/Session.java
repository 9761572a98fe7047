package unnamed;

/**
 * Screen 8 ("learn") under the skill list: ItemListMenu stores the chosen skill's CityInfo index
 * in selectedIndex before opening it.
 */
public final class Session extends ActionDispatcher {
    /** CityInfo index of the skill chosen in screen 7. */
    public static int selectedIndex;

    public Session(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
    }
}
