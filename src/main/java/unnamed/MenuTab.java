package unnamed;

import java.util.Vector;

/**
 * Screens 70 (neighbours), 63 (actions on another hero) and 40 of the world menu. Screen 70 lists
 * the heroes nearby as the server names them (1441000, reply [int n][n x UTF name]); choosing one
 * opens 63 for him, whose row 0 "О герое" shows his equipment (Game.showEquipment).
 */
public final class MenuTab extends ActionDispatcher {
    /** The heroes screen 70 lists, and the one chosen there, whom screen 63 acts on. */
    private static String[] neighbours = new String[0];
    private static String chosen;

    public MenuTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }

    public Vector getMenuItems(int screen) {
        Vector rows = super.getMenuItems(screen);
        if (screen == 70) {
            Game.loader.show(true);
            try {
                Packet p = new Packet();
                p.begin(1441000);
                Game.send(p);
                if (p.in.readInt() == 1441001) {
                    neighbours = new String[p.in.readInt()];
                    for (int i = 0; i < neighbours.length; i++) {
                        rows.addElement(neighbours[i] = p.in.readUTF());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Progress.finish();
        }
        return rows;
    }

    public void onMenuSelect(int screen, int row) throws Exception {
        if (screen == 70 && row < neighbours.length) {
            chosen = neighbours[row];
            open(63);
        } else if (screen == 63 && row == 0) {
            Game.showEquipment(chosen);
        }
    }
}
