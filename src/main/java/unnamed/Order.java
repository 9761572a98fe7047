package unnamed;

/** One row of the hero's notes table (Strategy.setTable): a name, an amount and a level. */
public final class Order {
    public String name;
    public int amount;
    public int level;
}
