package unnamed;

/**
 * One animation slot of a unit sprite (idle, moving or attacking; see SpriteData's slots): the
 * animation Sprite draws for it. The table all holds every one the game knows, indexed by the ids
 * that SpriteData.loadAll reads.
 */
public final class Skill {
    public static Skill[] all = new Skill[0];

    public Anim anim;
}
