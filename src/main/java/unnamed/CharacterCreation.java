package unnamed;

/**
 * Screen 2, the character creation under the login screen. instance is the screen TabCatalog
 * registers. raceChange is set by the crystal shop (row 9) before it opens the screen
 * to change the race of the existing hero rather than to create one; the screen has no rows yet,
 * so nothing reads it.
 */
public final class CharacterCreation extends ActionDispatcher {
    /** The screen-2 tab, set when it is built. */
    public static CharacterCreation instance;
    public boolean raceChange;

    public CharacterCreation(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
        instance = this;
    }
}
