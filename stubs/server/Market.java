package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the game-server stand-in: the market. It keeps the offers, a few of other sellers and
 * what the hero puts up with the item menu's market row (Inventory, 3110400), answers the search
 * for an item by template id and count (3110500) and sells an offer to the hero (3110600): the
 * item to the hero's items, the price from the hero's gold.
 */
class Market {
    /** One offer: who sells, the pieces (an item with its count) and the price of them all. */
    static class Offer {
        int id;
        String seller;
        Hero.Item item;
        int price;
    }

    private final GameServer server;
    final List<Offer> offers = new ArrayList<Offer>();
    private int nextId = 1;
    /** Uids of the items bought, apart from the stand-in's own items. */
    private int nextUid = 1000;

    Market(GameServer server) {
        this.server = server;
        put("Торговец", piece(Inventory.STONE, "Камень заточки", "Камень для заточки вещей"), 1, 90);
        put("Кузнец", piece(Inventory.STONE, "Камень заточки", "Камень для заточки вещей"), 2, 150);
        put("Странник", piece(Inventory.KEY, "Ключ", "Открывает ларец"), 1, 60);
        put("Кузнец", piece(Inventory.KEY, "Ключ", "Открывает ларец"), 1, 80);
        put("Маг", piece(901, Inventory.PET_ITEMS[0], "Учит питомца бегу"), 1, 120);
    }

    private static Hero.Item piece(int key, String label, String description) {
        Hero.Item item = new Hero.Item();
        item.key = key;
        item.type = 7;
        item.label = label;
        item.slotDescription = description;
        item.goldPrice = 50;
        item.marketable = true;
        item.repairPrice = -1;
        item.lookKind = -1;
        return item;
    }

    /** Puts up count pieces of item for price (the hero's listing takes them from the hero). */
    void put(String seller, Hero.Item item, int count, int price) {
        Offer offer = new Offer();
        offer.id = nextId++;
        offer.seller = seller;
        offer.item = item.copy();
        offer.item.count = count;
        offer.item.equipped = 0;
        offer.price = price;
        offers.add(offer);
    }

    /** Answers command if it is one of this part's; false if not. */
    boolean answer(int command, DataInputStream in, DataOutputStream out) throws IOException {
        Hero hero = server.hero;
        switch (command) {
            case 3110500: {
                long key = in.readLong();
                int count = in.readInt();
                GameServer.log(command, "market search key=" + key + " count=" + count);
                List<Offer> found = new ArrayList<Offer>();
                for (Offer offer : offers) {
                    if (offer.item.key == key && offer.item.count >= count) {
                        found.add(offer);
                    }
                }
                out.writeInt(command + 1);
                out.writeInt(found.size());
                for (Offer offer : found) {
                    out.writeInt(offer.id);
                    out.writeUTF(offer.seller);
                    out.writeUTF(offer.item.label);
                    out.writeInt(offer.item.count);
                    out.writeInt(offer.price);
                    out.writeUTF(offer.item.slotDescription.length() > 0 ? offer.item.slotDescription : offer.item.label);
                }
                return true;
            }
            case 3110600: {
                int id = in.readInt();
                GameServer.log(command, "market buy offer=" + id);
                Offer offer = null;
                for (Offer o : offers) {
                    if (o.id == id) {
                        offer = o;
                    }
                }
                if (offer == null || hero.gold < offer.price) {
                    out.writeInt(command + 2);
                    out.writeUTF(offer == null ? "Предложение уже снято" : "Не хватает золота");
                    return true;
                }
                offers.remove(offer);
                hero.gold -= offer.price;
                // pieces join the hero's stack of them, the one Inventory counts (meetNeeds)
                Hero.Item stack = offer.item.equippable || offer.item.isPet ? null : server.inventory.find(offer.item.key);
                if (stack != null) {
                    stack.count += offer.item.count;
                } else {
                    offer.item.uid = nextUid++;
                    hero.items.add(offer.item);
                }
                server.inventory.meetNeeds();
                out.writeInt(command + 1);
                hero.write(out, false);
                return true;
            }
            default:
                return false;
        }
    }
}
