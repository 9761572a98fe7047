/*
 * Builds the hero's starting items in the constructor and answers the item commands. answer
 * switches on the command code, reads that command's arguments, and finds the item by its list
 * index checked against its uid. It then changes the hero's gold, crystals and items, and writes
 * code+1 on success or code+2 on refusal, usually followed by the hero. Upgrades and pet training
 * take their cost first and then succeed only on a random roll under the level's chance. take
 * lowers a stack's count and removes the stack at zero, clearing or shifting the summoned pet's
 * index held in hero.laneCount. reply calls meetNeeds before each hero write, so the stone, scroll
 * and key flags always follow the current stacks.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Part of the game-server stand-in: the hero's items (kept in Hero.items) and every item command:
 * equip, use, upgrade, reforge, open, summon, pet training, give look, repair, market, instant
 * sale, sales to other heroes and the answer to a trade offer. Each command changes the hero and
 * replies with the hero stream where the client reads one. What an item's use needs follows what
 * the hero holds (meetNeeds): the stones of an upgrade, the key of a locked box.
 */
class Inventory {
    static final int MARKET_FEE = 5;
    static final int INSTANT_SELL = 40;
    static final int MARKET_MIN = 50;
    static final int MARKET_MAX = 300;
    static final int TRADE_MIN = 50;
    static final int TRADE_MAX = 200;
    static final int CLAN_TRADE_MIN = 30;
    static final int CLAN_TRADE_MAX = 300;
    static final int TRADE_TAX = 10;
    static final int CLAN_TRADE_TAX = 5;
    /** A sale to a hero nearby costs the seller this when the buyer refuses. */
    static final int TRADE_FEE = 20;
    static final int TRADE_TIMEOUT = 30000;
    /** Template id of the locked box's key. */
    static final int KEY = 910;
    /** Per upgrade level: stat bonus %, stones, gold, chance % (sent at login; set before it). */
    static final int[] UPGRADE_BONUS = {0, 10, 20, 35, 50, 70};
    static final int[] UPGRADE_STONES = {1, 2, 3, 4, 5};
    static final int[] UPGRADE_COSTS = {100, 200, 400, 800, 1600};
    int[] upgradeChances = {90, 75, 60, 45, 30};
    /** The template ids of the upgrade stone and of the scrolls that train pet skills 0..7 (STONE + 1 + skill). */
    static final int STONE = 900;
    /** Per pet skill (speed, pull, knockback, ally boost, freeze ms, burn, range, health): values per level. */
    static final int[][] PET_VALUES = {{0, 5, 10, 15}, {0, 1, 2, 3}, {0, 10, 20, 30}, {0, 5, 10, 15},
            {0, 500, 1000, 1500}, {0, 5, 10, 15}, {0, 10, 20, 30}, {0, 10, 20, 30}};
    static final String[] PET_ITEMS = {"Свиток бега", "Свиток притяжения", "Свиток отдачи",
            "Свиток усиления", "Свиток заморозки", "Свиток поджога", "Свиток дальности", "Свиток здоровья"};
    /** Per training level: items, gold, chance % (sent at login; set before it). */
    static final int[] TRAIN_ITEMS = {1, 2, 3};
    static final int[] TRAIN_COSTS = {50, 100, 200};
    int[] trainChances = {90, 70, 50};
    /** Heroes nearby (4341000): name, about text, level; the second is in the hero's clan and refuses every sale. */
    static final String[][] NEARBY = {{"Воин", "Покупает мечи", "5"}, {"Лучник", "Из твоего клана", "7"}};

    private final GameServer server;
    /** A trade offer made to the hero (confirm 47): the item and its price; null when there is none. */
    Hero.Item offer;
    int offerPrice = 200;
    private final Random random = new Random();

    Inventory(GameServer server) {
        this.server = server;
        List<Hero.Item> items = server.hero.items;
        Hero.Item sword = item(1, 101, 0, "Меч", 100);
        sword.equipped = 1;
        sword.equippable = true;
        sword.durability = 40;
        sword.maxDurability = 100;
        sword.repairPrice = 1000;
        sword.maxUpgradeLevel = 5;
        sword.reforgeable = true;
        sword.reforgeInfo = "Перековать в Клинок";
        sword.reforgeTo = "Клинок";
        sword.crystalCost = 5;
        sword.goldCost = 100;
        sword.canReforge = true;
        sword.slotTitle = "Меч";
        sword.slotDescription = "Меч: удар 12";
        sword.firstStat = 12;
        sword.firstStatName = "Удар";
        sword.rangeFrom = 10;
        sword.rangeTo = 14;
        sword.hasRange = true;
        sword.lookKind = 0;
        items.add(sword);
        Hero.Item old = item(2, 102, 0, "Старый меч", 80);
        old.equippable = true;
        old.marketable = true;
        old.firstStat = 8;
        items.add(old);
        Hero.Item pet = item(3, 103, 8, "Волк", 500);
        pet.isPet = true;
        pet.summonInfo = "Призвать волка";
        pet.durability = 10;
        pet.maxDurability = 10;
        items.add(pet);
        Hero.Item chest = item(4, 104, 10, "Сундук", 50);
        chest.count = 3;
        chest.openState = 1;
        chest.openInfo = "Открыть сундук: 50 золота";
        chest.openGold = 50;
        items.add(chest);
        Hero.Item potion = item(5, 105, 9, "Зелье", 20);
        potion.count = 5;
        potion.usable = true;
        potion.marketable = true;
        items.add(potion);
        Hero.Item sample = item(6, 106, 0, "Образец", 10);
        sample.lookTarget = 0;
        sample.canGiveLook = true;
        items.add(sample);
        offer = item(7, 107, 2, "Щит", 150);
        offer.equippable = true;
        Hero.Item dagger = item(8, 108, 0, "Кинжал", 60);
        dagger.equippable = true;
        dagger.reforgeable = true;
        dagger.reforgeInfo = "Перековать в Стилет";
        dagger.reforgeTo = "Стилет";
        dagger.crystalCost = 3;
        dagger.goldCost = 50;
        dagger.canReforge = true;
        dagger.firstStat = 7;
        dagger.firstStatName = "Удар";
        items.add(dagger);
        Hero.Item casket = item(9, 109, 10, "Шкатулка", 40);
        casket.count = 2;
        casket.openState = 1;
        casket.openInfo = "Открыть шкатулку: 3 кристалла";
        casket.openCrystals = 3;
        items.add(casket);
        Hero.Item stones = item(10, STONE, 9, "Камень заточки", 30);
        stones.count = 15;
        items.add(stones);
        Hero.Item scrolls = item(11, STONE + 1, 9, PET_ITEMS[0], 30);
        scrolls.count = 3;
        items.add(scrolls);
        Hero.Item box = item(12, 112, 7, "Ларец", 50);
        box.count = 2;
        box.openCostId = KEY;
        box.openCostCount = 1;
        box.openCostName = "Ключ";
        box.openInfo = "Открыть ларец ключом: 50 золота";
        box.openGold = 50;
        items.add(box);
        meetNeeds();
    }

    private static Hero.Item item(int uid, int key, int type, String label, int goldPrice) {
        Hero.Item item = new Hero.Item();
        item.uid = uid;
        item.key = key;
        item.type = type;
        item.label = label;
        item.goldPrice = goldPrice;
        item.repairPrice = -1;
        item.lookKind = -1;
        return item;
    }

    /** The settings this part adds to the login reply, in Game.readItemSettings' order. */
    void writeSettings(DataOutputStream out) throws IOException {
        int[] trade = {MARKET_FEE, INSTANT_SELL, MARKET_MIN, MARKET_MAX, TRADE_MIN, TRADE_MAX, CLAN_TRADE_MIN,
                CLAN_TRADE_MAX, TRADE_TAX, CLAN_TRADE_TAX, TRADE_FEE, TRADE_TIMEOUT};
        for (int i = 0; i < trade.length; i++) {
            out.writeInt(trade[i]);
        }
        writeTable(out, UPGRADE_BONUS);
        writeTable(out, UPGRADE_STONES);
        writeTable(out, UPGRADE_COSTS);
        writeTable(out, upgradeChances);
        out.writeInt(STONE);
        out.writeUTF("Камень заточки");
        out.writeBoolean(true);
        for (int i = 0; i < 8; i++) {
            writeTable(out, PET_VALUES[i]);
            out.writeInt(STONE + 1 + i);
            out.writeUTF(PET_ITEMS[i]);
            out.writeBoolean(true);
        }
        writeTable(out, TRAIN_ITEMS);
        writeTable(out, TRAIN_COSTS);
        writeTable(out, trainChances);
    }

    private static void writeTable(DataOutputStream out, int[] table) throws IOException {
        out.writeShort(table.length);
        for (int i = 0; i < table.length; i++) {
            out.writeInt(table[i]);
        }
    }

    /** Answers command if it is one of this part's; false if not. */
    boolean answer(int command, DataInputStream in, DataOutputStream out) throws IOException {
        Hero hero = server.hero;
        switch (command) {
            case 4310000:
            case 4320000:
            case 4332000: {
                int index = in.readInt();
                long uid = in.readLong();
                GameServer.log(command, (command == 4310000 ? "equip" : command == 4320000 ? "unequip" : "use")
                        + " index=" + index + " uid=" + uid);
                Hero.Item item = find(index, uid);
                if (item == null || (command == 4332000 ? !item.usable : !item.equippable)) {
                    out.writeInt(command + 2);
                } else if (command == 4310000) {
                    // the other worn items of the type come off where the type has a single slot
                    for (Hero.Item other : hero.items) {
                        if (other.type == item.type && item.type != 8) {
                            other.equipped = 0;
                        }
                    }
                    item.equipped = 1;
                    reply(out, command + 1);
                } else if (command == 4320000) {
                    item.equipped = 0;
                    reply(out, command + 1);
                } else {
                    take(item, 1);
                    reply(out, command + 1);
                }
                return true;
            }
            case 4334000: {
                int index = in.readInt();
                long uid = in.readLong();
                GameServer.log(command, "upgrade index=" + index + " uid=" + uid);
                Hero.Item item = find(index, uid);
                int level = item == null ? 0 : Math.min(item.upgradeLevel, UPGRADE_COSTS.length - 1);
                Hero.Item stones = find(STONE);
                if (item == null || item.upgradeLevel >= item.maxUpgradeLevel || hero.gold < UPGRADE_COSTS[level]
                        || stones == null || stones.count < UPGRADE_STONES[level]) {
                    reply(out, command + 2);
                } else {
                    // the stones and the gold go whether it succeeds or not
                    hero.gold -= UPGRADE_COSTS[level];
                    take(stones, UPGRADE_STONES[level]);
                    boolean success = random.nextInt(100) < upgradeChances[Math.min(level, upgradeChances.length - 1)];
                    if (success) {
                        item.upgradeLevel++;
                        item.firstStat = item.firstStat * (100 + UPGRADE_BONUS[item.upgradeLevel]) / 100;
                    }
                    GameServer.log(command, success ? "upgrade succeeded" : "upgrade failed");
                    reply(out, command + (success ? 1 : 2));
                }
                return true;
            }
            case 4335000: {
                int index = in.readInt();
                long uid = in.readLong();
                GameServer.log(command, "reforge index=" + index + " uid=" + uid);
                Hero.Item item = find(index, uid);
                if (item == null || !item.reforgeable || hero.gold < item.goldCost || hero.crystals < item.crystalCost) {
                    reply(out, command + 2);
                } else {
                    hero.gold -= (int) item.goldCost;
                    hero.crystals -= item.crystalCost;
                    item.label = item.reforgeTo;
                    item.slotTitle = item.label;
                    item.reforgeable = false;
                    out.writeInt(command + 1);
                    out.writeUTF(item.label);
                    hero.write(out, false);
                }
                return true;
            }
            case 4336000:
            case 4339000: {
                int index = in.readInt();
                long uid = in.readLong();
                GameServer.log(command, (command == 4336000 ? "open" : "open to the limit") + " index=" + index + " uid=" + uid);
                Hero.Item item = find(index, uid);
                if (item == null || item.openState != 1) {
                    reply(out, command + 2);
                } else {
                    // each piece gives what the box holds
                    int n = useKeys(item, command == 4336000 ? 1 : item.count);
                    take(item, n);
                    hero.gold += item.openGold * n;
                    hero.crystals += item.openCrystals * n;
                    meetNeeds();
                    out.writeInt(command + 1);
                    out.writeUTF((item.openGold > 0 ? "Золото: " + item.openGold * n : "")
                            + (item.openGold > 0 && item.openCrystals > 0 ? ", " : "")
                            + (item.openCrystals > 0 ? "Кристаллы: " + item.openCrystals * n : ""));
                    hero.write(out, false);
                }
                return true;
            }
            case 4337000: {
                int index = in.readInt();
                long uid = in.readLong();
                GameServer.log(command, "summon index=" + index + " uid=" + uid);
                Hero.Item item = find(index, uid);
                if (item == null || !item.isPet || item.durability <= 0) {
                    reply(out, command + 2);
                } else {
                    // the pet becomes the hero's follower
                    hero.lanes = new int[][]{{0, 0, 1}};
                    hero.laneCount = index;
                    item.durability--;
                    reply(out, command + 1);
                }
                return true;
            }
            case 4338000: {
                int skill = in.readByte();
                int index = in.readInt();
                long uid = in.readLong();
                GameServer.log(command, "train skill=" + skill + " index=" + index + " uid=" + uid);
                Hero.Item item = find(index, uid);
                int level = item == null || skill < 0 || skill > 7 ? 0 : item.training[skill];
                int cost = TRAIN_COSTS[Math.min(level, TRAIN_COSTS.length - 1)];
                int pieces = TRAIN_ITEMS[Math.min(level, TRAIN_ITEMS.length - 1)];
                Hero.Item scrolls = find(STONE + 1 + skill);
                if (item == null || !item.isPet || skill < 0 || skill > 7 || level >= PET_VALUES[skill].length - 1
                        || hero.gold < cost || scrolls == null || scrolls.count < pieces) {
                    reply(out, command + 2);
                } else {
                    // the scrolls and the gold go whether it succeeds or not
                    hero.gold -= cost;
                    take(scrolls, pieces);
                    boolean success = random.nextInt(100) < trainChances[Math.min(level, trainChances.length - 1)];
                    if (success) {
                        item.training[skill]++;
                    }
                    GameServer.log(command, success ? "training succeeded" : "training failed");
                    reply(out, command + (success ? 1 : 2));
                }
                return true;
            }
            case 4350000: {
                int index = in.readInt();
                long uid = in.readLong();
                int target = in.readInt();
                long targetUid = in.readLong();
                GameServer.log(command, "give look index=" + index + " uid=" + uid + " to index=" + target + " uid=" + targetUid);
                Hero.Item sample = find(index, uid);
                Hero.Item item = find(target, targetUid);
                if (sample == null || item == null || !sample.canGiveLook || item.lookKind != sample.lookTarget) {
                    reply(out, command + 2);
                } else {
                    // the target takes the sample's look, the sample is destroyed
                    item.slotTitle = sample.label;
                    take(sample, sample.count);
                    reply(out, command + 1);
                }
                return true;
            }
            case 4331000: {
                int index = in.readInt();
                long uid = in.readLong();
                int points = in.readInt();
                GameServer.log(command, "repair index=" + index + " uid=" + uid + " points=" + points);
                Hero.Item item = find(index, uid);
                long cost = item == null || item.maxDurability <= 0 ? 0 : repairCost(item, points);
                if (item == null || item.repairPrice < 0 || points <= 0
                        || item.durability + points > item.maxDurability || hero.gold < cost) {
                    out.writeInt(command + 2);
                } else {
                    hero.gold -= (int) cost;
                    item.durability += points;
                    reply(out, command + 1);
                }
                return true;
            }
            case 4333000: {
                GameServer.log(command, "repair all");
                int spent = 0;
                long needed = 0;
                for (Hero.Item item : hero.items) {
                    if (item.equipped == 1 && item.repairPrice > 0 && item.durability < item.maxDurability) {
                        int missing = item.maxDurability - item.durability;
                        int points = (int) Math.min(missing, (long) hero.gold * item.maxDurability / item.repairPrice);
                        int cost = (int) repairCost(item, points);
                        hero.gold -= cost;
                        spent += cost;
                        item.durability += points;
                        needed += repairCost(item, missing - points);
                    }
                }
                out.writeInt(command + 1);
                out.writeInt(spent);
                out.writeLong(needed);
                hero.write(out, false);
                return true;
            }
            case 3110400: {
                int index = in.readInt();
                long uid = in.readLong();
                int amount = in.readInt();
                int price = in.readInt();
                GameServer.log(command, "market index=" + index + " uid=" + uid + " amount=" + amount + " price=" + price);
                Hero.Item item = find(index, uid);
                int fee = price * MARKET_FEE / 100;
                if (item == null || !item.marketable || item.locked || amount < 1 || amount > item.count
                        || !inBand(item, amount, price, MARKET_MIN, MARKET_MAX) || hero.gold < fee) {
                    out.writeInt(command + 2);
                } else {
                    hero.gold -= fee;
                    server.market.put(hero.name, item, amount, price);
                    take(item, amount);
                    reply(out, command + 1);
                }
                return true;
            }
            case 4330000: {
                int index = in.readInt();
                long uid = in.readLong();
                int amount = in.readInt();
                GameServer.log(command, "sell index=" + index + " uid=" + uid + " amount=" + amount);
                Hero.Item item = find(index, uid);
                if (item == null || item.unsellable || amount < 1 || amount > item.count) {
                    out.writeInt(command + 2);
                } else {
                    hero.gold += amount * item.goldPrice * INSTANT_SELL / 100;
                    hero.crystals += amount * item.crystalPrice;
                    take(item, amount);
                    reply(out, command + 1);
                }
                return true;
            }
            case 4341000: {
                int index = in.readInt();
                GameServer.log(command, "heroes nearby index=" + index);
                out.writeInt(command + 1);
                out.writeInt(NEARBY.length);
                for (int i = 0; i < NEARBY.length; i++) {
                    out.writeUTF(NEARBY[i][0]);
                    out.writeUTF(NEARBY[i][1]);
                    out.writeInt(Integer.parseInt(NEARBY[i][2]));
                    out.writeShort(-1);
                    out.writeBoolean(i == 1);
                }
                return true;
            }
            case 4340000: {
                int mode = in.readByte();
                String buyer = mode == 1 ? in.readUTF() : String.valueOf(in.readInt());
                int price = in.readInt();
                long uid = in.readLong();
                int index = in.readInt();
                int amount = in.readInt();
                GameServer.log(command, "sell to a hero mode=" + mode + " buyer=" + buyer + " price=" + price
                        + " uid=" + uid + " index=" + index + " amount=" + amount);
                Hero.Item item = find(index, uid);
                boolean clan = mode == 5 || buyer.equals(NEARBY[1][0]);
                String refusal = item == null || !item.marketable || amount < 1 || amount > item.count ? "Нет такой вещи"
                        : !inBand(item, amount, price, clan ? CLAN_TRADE_MIN : TRADE_MIN, clan ? CLAN_TRADE_MAX : TRADE_MAX)
                        ? "Цена вне пределов" : buyer.equals(NEARBY[1][0]) ? buyer + " отказался от сделки" : null;
                if (refusal != null) {
                    hero.gold -= Math.min(hero.gold, TRADE_FEE);
                    out.writeInt(command + 2);
                    out.writeUTF(refusal);
                    hero.write(out, false);
                } else {
                    take(item, amount);
                    hero.gold += price - price * (clan ? CLAN_TRADE_TAX : TRADE_TAX) / 100;
                    reply(out, command + 1);
                }
                return true;
            }
            case 4343000: {
                boolean accept = in.readBoolean();
                GameServer.log(command, "answer the trade offer accept=" + accept);
                if (offer == null || accept && hero.gold < offerPrice) {
                    out.writeInt(command + 2);
                } else {
                    if (accept) {
                        hero.gold -= offerPrice;
                        hero.items.add(offer);
                    }
                    offer = null;
                    reply(out, command + 1);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The hero's item at index, if its uid is uid (below protocol 7 the client knows no uids). */
    private Hero.Item find(int index, long uid) {
        List<Hero.Item> items = server.hero.items;
        return index >= 0 && index < items.size() && (items.get(index).uid == uid || GameServer.apiLevel < 7)
                ? items.get(index) : null;
    }

    /** The hero's stack of the template key; null when he has none. */
    Hero.Item find(int key) {
        for (Hero.Item item : server.hero.items) {
            if (item.key == key) {
                return item;
            }
        }
        return null;
    }

    /**
     * Takes n pieces of item; the last one takes the item away, and with it the follower if it is
     * the summoned pet (laneCount keeps pointing at the summoned pet).
     */
    private void take(Hero.Item item, int n) {
        Hero hero = server.hero;
        item.count -= n;
        if (item.count <= 0) {
            int index = hero.items.indexOf(item);
            hero.items.remove(index);
            if (index == hero.laneCount) {
                hero.lanes = new int[0][];
            } else if (index < hero.laneCount) {
                hero.laneCount--;
            }
        }
    }

    private void reply(DataOutputStream out, int code) throws IOException {
        meetNeeds();
        out.writeInt(code);
        server.hero.write(out, false);
    }

    /**
     * Sets the items' flags from what the hero holds: the stones and scrolls their next upgrade or
     * training needs, and whether a locked box's key is there (openState 1, else 2).
     */
    void meetNeeds() {
        Hero.Item stones = find(STONE);
        for (Hero.Item item : server.hero.items) {
            int need = UPGRADE_STONES[Math.min(item.upgradeLevel, UPGRADE_STONES.length - 1)];
            item.hasUpgradeStones = stones != null && stones.count >= need;
            for (int k = 0; k < 8 && item.isPet; k++) {
                Hero.Item scrolls = find(STONE + 1 + k);
                item.hasTrainItems[k] = scrolls != null
                        && scrolls.count >= TRAIN_ITEMS[Math.min(item.training[k], TRAIN_ITEMS.length - 1)];
            }
            if (item.openCostName != null) {
                Hero.Item keys = find((int) item.openCostId);
                item.openState = keys != null && keys.count >= item.openCostCount ? 1 : 2;
            }
        }
    }

    /** A locked box opens n times at most as its keys allow; the keys used are taken. */
    private int useKeys(Hero.Item box, int n) {
        if (box.openCostName != null) {
            Hero.Item keys = find((int) box.openCostId);
            n = keys == null ? 0 : Math.min(n, keys.count / box.openCostCount);
            if (n > 0) {
                take(keys, n * box.openCostCount);
            }
        }
        return n;
    }

    /** Gold for points of durability, rounded up as the client shows it. */
    private static long repairCost(Hero.Item item, int points) {
        return ((long) points * item.repairPrice + item.maxDurability - 1) / item.maxDurability;
    }

    /** Whether price lies in min%..max% of the gold price of amount pieces. */
    private static boolean inBand(Hero.Item item, int amount, int price, int min, int max) {
        long total = (long) amount * item.goldPrice;
        return price >= total * min / 100 && price <= total * max / 100;
    }
}
