package unnamed;

import java.util.Vector;

/**
 * The market screens 100-104 (offers, own goods, events, search). Screen 104 lists the market's
 * offers of the item a prompt needs (MarketSearch, set by CrystalShop's confirm 225): 3110500
 * [long item id][int count], reply 3110501 [int n][n x (int offer id, UTF seller, UTF name, int
 * count, int price, UTF description)]. Choosing one asks to buy it (confirm 108, or the gold
 * exchange when gold is short): 3110600 [int offer id], reply 3110601 with the hero stream, and
 * the action waiting on 225 goes on; back from 104 declines it.
 */
public final class OffersTab extends ActionDispatcher {
    /** Screen 104's offers by row: their ids, prices, rows and descriptions. */
    private static int[] offerIds = new int[0];
    private static int[] prices = new int[0];
    private static String[] offers = new String[0];
    private static String[] descriptions = new String[0];
    /** The row chosen, bought on confirm 108. */
    private static int chosen;

    public OffersTab(int id, int parentId, String rows) {
        super(id, parentId, rows);
    }

    public Vector getMenuItems(int screen) {
        Vector v = super.getMenuItems(screen);
        if (screen == 104) {
            offerIds = new int[0];
            Game.loader.show(true);
            try {
                Packet p = new Packet();
                p.begin(3110500);
                p.out.writeLong(MarketSearch.itemId);
                p.out.writeInt(MarketSearch.count);
                Game.send(p);
                if (p.in.readInt() == 3110501) {
                    int n = p.in.readInt();
                    offerIds = new int[n];
                    prices = new int[n];
                    offers = new String[n];
                    descriptions = new String[n];
                    for (int i = 0; i < n; i++) {
                        offerIds[i] = p.in.readInt();
                        String seller = p.in.readUTF();
                        String name = p.in.readUTF();
                        int count = p.in.readInt();
                        prices[i] = p.in.readInt();
                        descriptions[i] = p.in.readUTF();
                        offers[i] = seller + ": " + count + "x" + name + ", " + prices[i] + "\u027c\u027d";
                        v.addElement(offers[i]);
                    }
                } else {
                    v.addElement(p.in.readUTF());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Progress.finish();
            if (v.isEmpty()) {
                v.addElement("Ничего не найдено");
            }
        }
        return v;
    }

    public void handleAction(int screen, int row) {
        if (screen == 104 && row < offerIds.length) {
            setDescription(descriptions[row]);
        } else {
            super.handleAction(screen, row);
        }
    }

    public void onMenuSelect(int screen, int row) throws Exception {
        if (screen == 104 && row < offerIds.length) {
            chosen = row;
            if (Game.hero.gold < prices[row]) {
                CrystalShop.promptExchange(new Action(this, row), new Action(new CancelAction(this), 0), prices[row]);
            } else {
                showConfirm(108, "Купить?\n" + offers[row]);
            }
        }
    }

    public void onConfirm(int dialog, boolean yes) throws Exception {
        if (dialog == 108 && yes) {
            runServerAction(chosen);
        } else if (dialog == 108) {
            open(104);
        }
    }

    /** Buys the offer of row; bought, the action waiting on prompt 225 goes on. */
    public void runServerAction(int row) {
        boolean bought = false;
        Game.loader.show(true);
        try {
            Packet p = new Packet();
            p.begin(3110600);
            p.out.writeInt(offerIds[row]);
            Game.send(p);
            if (p.in.readInt() == 3110601) {
                Game.hero.load(p.in);
                bought = true;
            } else {
                showMessage(p.in.readUTF());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Progress.finish();
        if (bought) {
            showMessage("Куплено!");
            CrystalShop.runPendingAction(true);
        } else {
            open(104);
        }
    }

    public void onBack() {
        if (this.currentScreen == 104) {
            CrystalShop.runPendingAction(false);
        } else {
            super.onBack();
        }
    }
}
