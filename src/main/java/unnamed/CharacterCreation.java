package unnamed;

import java.util.Vector;

/**
 * Screen 2, the races the server names (1401000, answered before login as well). From the login
 * menu (row 0) a race leads to the new hero's name and password (GameMIDlet.showRegistration);
 * with raceChange, set by the crystal shop (row 9), a race is bought for the existing hero at
 * Game.raceChangePrice (confirm 165, 4676000), and back leads to the shop.
 */
public final class CharacterCreation extends ActionDispatcher {
    /** The screen-2 tab, set when it is built. */
    public static CharacterCreation instance;
    public boolean raceChange;
    /** The races' names, row i is race i; null until the server sent them. */
    private static Vector races;
    /** The race chosen for confirm 165. */
    private int race;

    public CharacterCreation(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
        instance = this;
    }

    /** 1401000, reply 1401001 [int n][n x UTF name]. */
    public final Vector getMenuItems(int screen) {
        if (races == null) {
            Game.loader.show(true);
            try {
                Packet p = new Packet();
                p.begin(1401000);
                Game.send(p);
                if (p.in.readInt() == 1401001) {
                    Vector v = new Vector();
                    for (int i = p.in.readInt(); i > 0; i--) {
                        v.addElement(p.in.readUTF());
                    }
                    races = v;
                }
            } catch (Exception e) {
                Game.logError("Can't load the races", true, true, e);
            }
            Progress.finish();
        }
        return races != null ? races : super.getMenuItems(screen);
    }

    public final void onMenuSelect(int screen, int row) throws Exception {
        if (!raceChange) {
            ((GameMIDlet) Game.midlet).showRegistration(row);
            return;
        }
        race = row;
        showConfirm(165, "Сменить расу героя на " + races.elementAt(row) + " за " + Game.raceChangePrice + "\u027e\u027f?");
    }

    /**
     * Confirm 165: with too few crystals the crystal prompt 222 shows (and comes back here);
     * else 4676000 [byte race], reply 4676001 the hero stream, 4676002 [UTF reason]. Then the shop.
     */
    public final void onConfirm(int dialog, boolean yes) throws Exception {
        if (dialog != 165) {
            return;
        }
        if (yes) {
            if (Game.raceChangePrice > Game.hero.crystals) {
                CrystalShop.promptCrystals(new Action(new CancelAction(this), 0), Game.raceChangePrice);
                return;
            }
            Game.loader.show(true);
            try {
                Packet p = new Packet();
                p.begin(4676000);
                p.out.writeByte(race);
                Game.send(p);
                if (p.in.readInt() == 4676001) {
                    Game.hero.load(p.in);
                    ClientHolder.instance.showTimedMessage("Раса сменена!", 3000);
                } else {
                    ClientHolder.instance.showTimedMessage(p.in.readUTF(), 3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Progress.finish();
        }
        raceChange = false;
        open(37);
    }

    /** Back from screen 2: the shop while raceChange is set, else the login menu. */
    public final int getLimitOverride(int screen) {
        return raceChange ? 37 : super.getLimitOverride(screen);
    }
}
