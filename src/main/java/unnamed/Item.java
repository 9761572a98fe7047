package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * One record of the hero stream: an inventory item of Strategy.items (a pet is an item with isPet
 * set), or a unit of a trade side (Participant.units). Strategy.readItem fills it in stream order;
 * the delta events ElementUpdateEvent, ShortBoolUpdate and ElementStrategyEvent change single
 * fields of it.
 */
public final class Item {
    /** Instance id sent with every item request; in the stream only at Game.apiLevel 7 and up. */
    public long uid;
    /** Template id, the one Strategy.canCover and sumAmountByKey match. */
    public int key;
    /** Pieces in this stack. */
    public int count;
    /** Item type, the index into Game.slotLimits and InventoryMenu's slot types. */
    public int type;
    public int durability;
    public int maxDurability;
    /** Price of a full repair, maxDurability points. */
    public int repairPrice;
    public boolean marketable;
    /** Pet skill levels: Byte skill (0..7) to Integer level. */
    public final Hashtable counts = new Hashtable();
    public boolean equippable;
    /** 0 cannot be opened, 1 can be opened now, 2 needs openCost, 3 durability is at zero. */
    public int openState;
    /** What opening still needs (openState 2), else null. */
    public TaggedRecord openCost;
    public String openInfo = "";
    public boolean reforgeable;
    public String reforgeInfo = "";
    public int crystalCost;
    public long goldCost;
    public boolean canReforge;
    public int linkedIndex;
    /** The item's name; renaming a pet changes it (event 121). */
    public String label = "";
    public String slotTitle = "";
    public String slotDescription = "";
    /** 1 when worn. */
    public int equipped;
    /** Another item whose lookKind equals this lookTarget can take this item's look; -1 none. */
    public int lookTarget;
    public int lookKind;
    /** Price of one piece in gold and in crystals. */
    public int goldPrice;
    public int crystalPrice;
    public boolean locked;
    public boolean usable;
    public boolean unsellable;
    /** False for an unstable item, which cannot be used and does not count as taking a place. */
    public boolean stable = true;
    public boolean canGiveLook;
    public boolean hasUpgradeStones;
    public int upgradeLevel;
    public int maxUpgradeLevel;
    public boolean dirty;
    public int category;
    public boolean isPet;
    public String summonInfo = "";
    /** Whether the hero holds the items that training pet skill 0..7 needs. */
    public boolean hasSpeedTrainItems;
    public boolean hasPullTrainItems;
    public boolean hasKnockbackTrainItems;
    public boolean hasAllyBoostTrainItems;
    public boolean hasFreezeTrainItems;
    public boolean hasBurnTrainItems;
    public boolean hasRangeTrainItems;
    public boolean hasHealthTrainItems;
    public int firstStat;
    public int secondStat;
    public int thirdStat;
    public int fourthStat;
    public int rangeFrom;
    public int rangeTo;
    public int statG;
    public int statH;
    /** Names of the four stats, shown with their values (the upgrade prompt). */
    public String firstStatName = "";
    public String secondStatName = "";
    public String thirdStatName = "";
    public String fourthStatName = "";
    /** Whether the description shows rangeFrom - rangeTo. */
    public boolean hasRange;

    /**
     * The part of the record between the strings and the equipped flag: [UTF x4] the stat names,
     * [boolean] hasRange.
     */
    public final void readExtras(DataInputStream in) throws IOException {
        this.firstStatName = in.readUTF();
        this.secondStatName = in.readUTF();
        this.thirdStatName = in.readUTF();
        this.fourthStatName = in.readUTF();
        this.hasRange = in.readBoolean();
    }

    /** Level of pet skill k, 0 when never trained. */
    public final int trainingLevel(byte k) {
        Integer level = (Integer) this.counts.get(new Byte(k));
        return level == null ? 0 : level.intValue();
    }

    public final String name() {
        return this.label;
    }

    /** The row text: "3xName [+2]" (count only above 1, upgrade level only above 0). */
    public final String label() {
        StringBuffer sb = new StringBuffer();
        if (this.count > 1) {
            sb.append(this.count).append("x");
        }
        sb.append(this.label);
        if (this.upgradeLevel > 0) {
            sb.append(" [+").append(this.upgradeLevel).append("]");
        }
        return sb.toString();
    }

    /** Gold price of n pieces. */
    public final long totalPrice(int n) {
        return (long) this.goldPrice * n;
    }

    /** The record carries no picture as far as the code shows. */
    public final boolean hasImage() {
        return false;
    }

    /** Picture of the item for a hero look (style, variant); none, see hasImage. */
    public final Sprite image(int style, int variant) {
        return null;
    }

    /** Shows the item in the screen's description pane: description, value range and picture. */
    public final void describeTo(ActionDispatcher screen) {
        ActionDispatcher.clearDescription();
        ActionDispatcher.setDescription(this.slotDescription);
        if (this.hasRange) {
            ActionDispatcher.setDescriptionRange(this.rangeFrom, this.rangeTo);
        }
        if (this.hasImage()) {
            ActionDispatcher.setImage(this.image(Game.hero.owner, Game.hero.weight));
        }
    }
}
