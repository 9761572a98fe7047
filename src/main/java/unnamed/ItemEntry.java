package unnamed;

public final class ItemEntry {
    public Sprite owner;
    public byte kind;
    public byte status;
    public int level;
    /** A member of the player's clan: selling to it uses the clan price band and tax. */
    public boolean clanMember = false;
    /**
     * Starts at -1 until a slot is assigned.
     */
    public int slot = -1;
    public String label;
    public String name;
    public String description;
    
    public ItemEntry(String name, String description, int level, Sprite owner) {
        this.name = name;
        this.description = description;
        this.level = level;
        this.owner = owner;
    }
    
    /**
     * Example: level 3, name "Axe" gives "(3)Axe".
     */
    public final String label() {
        return new StringBuffer().append("(").append(level).append(")").append(name).toString();
    }
}
