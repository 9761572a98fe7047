package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * A quest's definition (RuleSet2.header, StrategyData.header): who gives and takes it back (the NPC
 * called ownerName, or else the NPC of trigger index on the map labelled label), and its goals:
 * units (items to hold), playerStates (items to collect on the map), effects (monsters to kill,
 * counted in RuleSet2.nameCounts) and the shared, group and flag entries (things to visit,
 * counted in the quest's tables of the same name).
 */
public final class EventInfo {
    public String name = "";
    public String ownerName = "";
    public String label = "";
    public int index = -1;
    /** Only a placed quest (RuleSet2.isEligible) is bound to a location. */
    public boolean locationBound;
    public Unit[] units = new Unit[0];
    public PlayerStateReader[] playerStates = new PlayerStateReader[0];
    public Effect[] effects = new Effect[0];
    public ResourceInfo[] sharedEntries = new ResourceInfo[0];
    public ResourceInfo[] groupEntries = new ResourceInfo[0];
    public ResourceInfo[] flagEntries = new ResourceInfo[0];
    /** World-map mark of the place to take the quest back to (protocol 7 on), or null. */
    public short[] marker;

    /**
     * Layout: UTF name, UTF owner name, UTF map label,
     * short trigger index, boolean location bound, then each goal list as a short count and its
     * records, and from protocol 7 on a presence flag and the two shorts of the mark.
     */
    public EventInfo(DataInputStream in) throws Exception {
        this.name = in.readUTF();
        this.ownerName = in.readUTF();
        this.label = in.readUTF();
        this.index = in.readShort();
        this.locationBound = in.readBoolean();
        this.units = new Unit[in.readShort()];
        for (int i = 0; i < this.units.length; i++) {
            this.units[i] = new Unit(in);
        }
        this.playerStates = new PlayerStateReader[in.readShort()];
        for (int i = 0; i < this.playerStates.length; i++) {
            this.playerStates[i] = new PlayerStateReader(in);
        }
        this.effects = new Effect[in.readShort()];
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = new Effect(in);
        }
        this.sharedEntries = readEntries(in);
        this.groupEntries = readEntries(in);
        this.flagEntries = readEntries(in);
        if (Game.apiLevel >= 7 && in.readBoolean()) {
            this.marker = new short[] { in.readShort(), in.readShort() };
        }
    }

    private static ResourceInfo[] readEntries(DataInputStream in) throws Exception {
        ResourceInfo[] entries = new ResourceInfo[in.readShort()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new ResourceInfo(in);
        }
        return entries;
    }

    /**
     * True when the quest is done, i.e. nothing is left that RuleSet2.collectMatches would point
     * at: the hero holds every unit's and player state's count, every effect's monster has been
     * counted up to its limit, and every capped entry up to its cap (code -1 is no cap).
     */
    public final boolean appliesTo(Strategy strategy, RuleSet2 quest) {
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i].level > 0 && strategy.sumAmountByKey(this.units[i].id) < this.units[i].level) {
                return false;
            }
        }
        for (int i = 0; i < this.playerStates.length; i++) {
            if (strategy.sumAmountByKey(this.playerStates[i].id) < this.playerStates[i].level) {
                return false;
            }
        }
        for (int i = 0; i < this.effects.length; i++) {
            if (RuleSet2.countOf(this.effects[i].name, quest.nameCounts) < this.effects[i].version) {
                return false;
            }
        }
        return reached(this.sharedEntries, quest.sharedCounts) && reached(this.groupEntries, quest.groupCounts)
                && reached(this.flagEntries, quest.flagCounts);
    }

    private static boolean reached(ResourceInfo[] entries, Hashtable counts) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].code != -1 && RuleSet2.countOf(entries[i].name, counts) < entries[i].code) {
                return false;
            }
        }
        return true;
    }
}
