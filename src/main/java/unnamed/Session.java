package unnamed;

/**
 * Screen 8 ("learn") under the skill list: ItemListMenu stores the chosen skill's CityInfo index
 * in selectedIndex before opening it.
 */
public final class Session extends ActionDispatcher {
    /** CityInfo index of the skill chosen in screen 7. */
    public static int selectedIndex;

    public Session(int id, int parentId, String[] rows) {
        super(id, parentId, rows);
    }

    /**
     * "Learn": 1455000 [int skill index]. Reply 1455001 carries the hero stream with the new count,
     * 1455002 the refusal's reason. The skill list 7 shows again either way.
     */
    @Override
    public void onMenuSelect(int screen, int row) throws Exception {
        Game.loader.show(true);
        Packet p = new Packet();
        try {
            p.begin(1455000);
            p.out.writeInt(selectedIndex);
            Game.send(p);
            if (p.in.readInt() == 1455001) {
                Game.hero.load(p.in);
            } else {
                ClientHolder.instance.showTimedMessage(p.in.readUTF(), 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Progress.finish();
        open(7);
    }
}
