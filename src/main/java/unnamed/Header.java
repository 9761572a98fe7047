package unnamed;

import java.io.DataInputStream;

/**
 * One quest an NPC (RuleSet) offers: its name and the hero levels it is meant for. RuleSet's
 * marker shows "offered" for a quest that is enabled (not in the journal yet) and applicable (the
 * hero is in its level range), and "comes later" for one the hero has not outgrown but is still
 * too low for.
 */
public final class Header {
    public String name = "";
    public int minLevel;
    /** Negative: no upper limit. */
    public int maxLevel = -1;

    /** Layout: UTF name, short minimum and short maximum level. */
    public Header(DataInputStream in) throws Exception {
        this.name = in.readUTF();
        this.minLevel = in.readShort();
        this.maxLevel = in.readShort();
    }

    /** Not yet in the hero's journal. */
    public final boolean isEnabledFor(Listener listener) {
        for (int i = 0; i < listener.entries.size(); i++) {
            if (((RuleSet2) listener.entries.elementAt(i)).header.name.equals(this.name)) {
                return false;
            }
        }
        return true;
    }

    /** The hero has not outgrown the quest. */
    public final boolean isSatisfiedBy(Strategy strategy) {
        return this.maxLevel < 0 || strategy.level <= this.maxLevel;
    }

    /** The hero can take the quest now: not outgrown and high enough. */
    public final boolean isApplicable(Strategy strategy, Listener listener) {
        return isSatisfiedBy(strategy) && strategy.level >= this.minLevel;
    }
}
