package unnamed;

import java.util.Vector;

/**
 * The hero's quest journal: the accepted quests (RuleSet2) and the one whose marks the world map
 * shows (MainMenu.openMap).
 */
public final class Listener {
    public static final Listener instance = new Listener();

    /** The accepted quests, RuleSet2 each. */
    public final Vector entries = new Vector();
    /** The quest the world map marks; null for none. */
    public RuleSet2 tracked;
}
