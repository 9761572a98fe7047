package unnamed;

/**
 * The item a unit sprite definition names (SpriteData.item), a table of its own: all is indexed by
 * the fourth short SpriteData.loadAll reads. It is not the hero's inventory record (Item). Nothing
 * in the client reads an entry's contents.
 */
public final class SpriteItem {
    public static SpriteItem[] all = new SpriteItem[0];
}
