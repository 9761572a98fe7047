/*
 * answer switches on the command code and routes most purchases through spend, which takes
 * crystals only when the purchase is allowed and the hero has enough. The shared tail then writes
 * command+1 with the hero, or command+2 alone. Race change, invite, sms offers and sms sent write
 * their own replies and return early. writeSettings sends the prices, durations, premium tiers and
 * sms details in the login reply.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the game-server stand-in: the crystal shop's prices and commands. Each spend takes its
 * price in crystals from the hero and changes the hero as bought; a spend the crystals don't cover
 * (or that the hero's state rules out) is refused with the command's refusal (+2).
 */
class Shop {
    private final GameServer server;

    /** Gold for one crystal; crystal prices of a skill reset, security, one inventory place, race, gender, pet name. */
    int goldPerCrystal = 100;
    int skillResetPrice = 30;
    int securityPrice = 5;
    int inventorySlotPrice = 10;
    int raceChangePrice = 30;
    int genderChangePrice = 40;
    int petRenamePrice = 20;
    /** Ms of security and of premium one unit buys. */
    long securityDuration = 30 * 60000L;
    long premiumDuration = 60 * 60000L;
    /** Premium tiers: crystal price, experience and gold factor shown. */
    int[] premiumPrices = {10, 25};
    String[] premiumExpRates = {"1.5", "2"};
    String[] premiumGoldRates = {"1.5", "2"};
    int skillResetMode;
    int serverId = 1;
    /** The fixed payment sms: number, text, price. */
    String smsNumber = "4460";
    String smsText = "GAME 1";
    String smsCost = "3 руб.";

    Shop(GameServer server) {
        this.server = server;
    }

    /** The settings this part adds to the login reply (read by the client's Game.readShopSettings). */
    void writeSettings(DataOutputStream out) throws IOException {
        int[] prices = {goldPerCrystal, skillResetPrice, securityPrice, inventorySlotPrice, raceChangePrice,
                genderChangePrice, petRenamePrice};
        for (int i = 0; i < prices.length; i++) {
            out.writeInt(prices[i]);
        }
        out.writeLong(securityDuration);
        out.writeLong(premiumDuration);
        out.writeByte(premiumPrices.length);
        for (int i = 0; i < premiumPrices.length; i++) {
            out.writeInt(premiumPrices[i]);
            out.writeUTF(premiumExpRates[i]);
            out.writeUTF(premiumGoldRates[i]);
        }
        out.writeInt(skillResetMode);
        out.writeInt(serverId);
        out.writeUTF(smsNumber);
        out.writeUTF(smsText);
        out.writeUTF(smsCost);
    }

    /** Answers command if it is one of this part's; false if not. */
    boolean answer(int command, DataInputStream in, DataOutputStream out) throws IOException {
        Hero hero = server.hero;
        boolean done;
        switch (command) {
            case 1456000: {
                int count = in.readInt();
                GameServer.log(command, "gold exchange crystals=" + count);
                done = spend(count, count > 0);
                if (done) {
                    hero.gold += count * goldPerCrystal;
                }
                break;
            }
            case 1457000: {
                GameServer.log(command, "skill reset mode=" + in.readInt());
                done = spend(skillResetPrice, true);
                if (done) {
                    hero.unitCounts = new int[hero.unitCounts.length];
                }
                break;
            }
            case 6200000: {
                int count = in.readInt();
                int tier = in.readByte();
                GameServer.log(command, "premium count=" + count + " tier=" + tier);
                boolean known = tier >= 0 && tier < premiumPrices.length;
                done = spend(known ? count * premiumPrices[tier] : 0,
                        known && count > 0 && (hero.bonusType < 0 || hero.bonusType == tier));
                if (done) {
                    hero.bonusType = tier;
                    hero.bonusTime += count * premiumDuration;
                }
                break;
            }
            case 6201000: {
                int count = in.readInt();
                GameServer.log(command, "security count=" + count);
                done = spend(count * securityPrice, count > 0);
                if (done) {
                    hero.cooling = true;
                    hero.cooldown += count * securityDuration;
                }
                break;
            }
            case 6300000: {
                int count = in.readInt();
                GameServer.log(command, "inventory places count=" + count);
                done = spend(count * inventorySlotPrice, count > 0);
                if (done) {
                    hero.reserve += count;
                }
                break;
            }
            case 4675000: {
                int gender = in.readByte();
                GameServer.log(command, "gender=" + gender);
                done = spend(genderChangePrice, (gender == 0 || gender == 1) && gender != hero.weight);
                if (done) {
                    hero.weight = gender;
                }
                break;
            }
            case 4676000: {
                int race = in.readByte();
                GameServer.log(command, "race=" + race);
                String refusal = race < 0 || race >= GameServer.RACES.length ? "Нет такой расы"
                        : race == hero.owner ? "Это твоя раса" : raceChangePrice > hero.crystals ? "Не хватает кристаллов!" : null;
                if (refusal != null) {
                    out.writeInt(4676002);
                    out.writeUTF(refusal);
                    return true;
                }
                spend(raceChangePrice, true);
                hero.owner = race;
                out.writeInt(4676001);
                hero.write(out, false);
                return true;
            }
            case 4650000: {
                String name = in.readUTF();
                GameServer.log(command, "pet name=" + name);
                done = spend(petRenamePrice, hero.lanes.length > 0 && hero.laneCount >= 0
                        && hero.laneCount < hero.items.size() && name.length() > 0);
                if (done) {
                    hero.items.get(hero.laneCount).label = name;
                }
                break;
            }
            case 7800000:
                GameServer.log(command, "invite");
                out.writeInt(7800001);
                out.writeUTF("Пригласи друга в игру: пусть при регистрации назовет твой номер " + hero.speed
                        + ", и ты получишь кристаллы.");
                return true;
            case 7810000: {
                GameServer.log(command, "sms offers region=" + in.readInt());
                out.writeInt(7810001);
                out.writeInt(2);
                writeSmsOffer(out, "СМС 3 руб.", 1, "4460", "GAME", "Стоимость 3 руб. без НДС", 10);
                writeSmsOffer(out, "СМС 9 руб.", 2, "4461", "GAME", "Стоимость 9 руб. без НДС", 35);
                return true;
            }
            case 1454000:
                GameServer.log(command, "sms sent");
                out.writeInt(1454001);
                return true;
            default:
                return false;
        }
        out.writeInt(command + (done ? 1 : 2));
        if (done) {
            hero.write(out, false);
        }
        return true;
    }

    /** Takes price crystals from the hero if allowed and they cover it; false (nothing taken) if not. */
    private boolean spend(int price, boolean allowed) {
        if (!allowed || price < 0 || price > server.hero.crystals) {
            return false;
        }
        server.hero.crystals -= price;
        return true;
    }

    private static void writeSmsOffer(DataOutputStream out, String name, int slot, String number, String keyPrefix,
                                      String note, int crystals) throws IOException {
        out.writeUTF(name);
        out.writeInt(slot);
        out.writeUTF(number);
        out.writeUTF(keyPrefix);
        out.writeUTF(note);
        out.writeInt(crystals);
    }
}
