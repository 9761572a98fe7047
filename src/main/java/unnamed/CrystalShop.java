/*
 * Runs the in-game crystal shop. It lists the shop's rows, updates each row's description, asks
 * for counts and yes/no confirmations, and sends each purchase to the server as a Packet whose
 * reply reloads the hero. Other screens use the static prompt helpers to ask for missing crystals,
 * gold or an item. Those helpers store callbacks and amounts in static fields and show a dialog on
 * a throwaway instance. The matching onConfirm, onBack and onInfoClosed cases later run those
 * callbacks and clear them. Crystal bundles are bought through PaymentService, through a web
 * payment page, or through SMS offers loaded from the server.
 */
package unnamed;

import com.strategicon.framework.NativePaymentBundle;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * All dialog state lives in static fields, so the menu instance and the temporary instances built
 * by the static prompt methods see the same callbacks and counts. Only one prompt of each kind can
 * be pending at a time, because a new prompt overwrites the fields of the previous one.
 */
public final class CrystalShop extends ActionDispatcher {

    /**
     * Not assigned in this class. getMenuItems requests the bundles and waits until this field is
     * non-null before listing rows on screens 228, 230 and 231. Row i of those lists corresponds
     * to bundles[i].
     */
    public static NativePaymentBundle[] bundles;
    /**
     * Counts chosen in the number input, stored by executeTrade and read back by the
     * matching onConfirm case (161→154, 162→156, 163→157, 164→158).
     */
    public static int goldCost;
    public static int heroCost;
    public static int securityCost;
    public static int inventoryCost;
    /**
     * Row chosen on heroism list 92. It indexes Game.premiumPrices for the balance check and the
     * confirm texts, and it is sent as a byte with request 6200000.
     */
    public static byte premiumIndex;
    /**
     * Yes and no callbacks of the market-search prompt 225. runPendingAction runs one of them and
     * clears both, together with pendingRequest.
     */
    public static Action confirmAction;
    public static Action declineAction;
    /**
     * Item the market prompt asks about. Its id and level are handed to MarketSearch when the
     * player accepts.
     */
    public static TaggedRecord pendingRequest;
    /**
     * Callbacks of the exchange prompts 223 and 224. enoughAction runs only after a confirmed
     * exchange. shortAction runs after a declined or failed exchange and at the end of the
     * crystal-purchase path through list 231.
     */
    public static Action enoughAction;
    public static Action shortAction;
    /**
     * Crystals to exchange on dialog 223, or crystals to buy on dialog 224. showExchangeDialog
     * resets it to 0 before choosing the branch.
     */
    public static int exchangeCount;
    /**
     * Callbacks of the crystal prompt 222 and of bundle list 230, which that prompt can open. Both
     * are cleared together after either one resolves.
     */
    public static Action purchaseOkAction;
    public static Action purchaseCancelAction;
    /**
     * Crystals still missing, computed by showCrystalPrompt, or -1 when no target was given. Only
     * a positive value adds an amount to the payment page.
     */
    public static int neededDelta = -1;
    /**
     * Offer picked on list 85. Confirm 152 reads it to build the SMS number and text.
     */
    private static SmsOffer pendingSms;
    /**
     * Replaced by a fresh Vector each time list 85 loads successfully. handleAction and
     * onMenuSelect index it by row id.
     */
    public static Vector smsOffers = new Vector();

    /**
     * Only screens 37 and 82 get hints here. The static prompt methods construct instances with
     * ids 222 to 225 just to show a single dialog, so those instances get no hints.
     */
    public CrystalShop(int screenId, int extra, String text) {
        super(screenId, extra, text);
        switch (screenId) {
            // Hint 0 keeps its two % rate slots unfilled at this point. handleAction fills them
            // from PaymentService.getRate when row 0 is highlighted, while hints 1 to 3 stay fixed
            // text.
            case 37:
                // Hints are split on '|', so entry n is the hint for menu item n (0 top-up … 11
                // pet rename). Prices are fixed at construction; handleAction rebuilds most of them
                // from current values.
                hints = TextUtil.split(new StringBuffer().append("Пополни баланс кристаллов\nПримерный курс: 10\u027e\u027f=%руб=%грн\nПомощь: www.game.example/pay/|Пополни баланс кристаллов\nПримерный курс: 10\u027e\u027f=10руб=3грн\nПринимаем смс, QIWI, Webmoney, Visa, Mastercard, Yandex.Деньги, платежные терминалы, кассы, банковские отделения, и еще более 150 видов платежей. Помощь: www.game.example/pay/|Пополни баланс кристаллов\nПримерный курс: 10\u027e\u027f=10руб=3грн\nПринимаем смс, QIWI, Webmoney, Visa, Mastercard, Yandex.Деньги, платежные терминалы, кассы, банковские отделения, и еще более 150 видов платежей. Помощь: www.game.example/pay/|Приглашай игроков и получай кристаллы даром|")
                    .append(TextUtil.format("Получи %\u027c\u027d за %\u027e\u027f", '%', new String[] { "" + Game.goldPerCrystal, "1" })).append("|")
                    .append(TextUtil.format("Заново расставь баллы по умениям за %\u027e\u027f", '%', new String[] { "" + Game.skillResetPrice })).append("|")
                    .append("Обрети ГЕРОИЗМ и получай больше опыта и золота от боев с монстрами!").append("|")
                    .append(TextUtil.format("Безопасность позволяет отказываться от любых нападений других игроков. Цена %\u027e\u027f за % мин", '%', new String[] { "" + Game.securityPrice, "" + Game.securityDuration / 60L / 1000L })).append("|")
                    .append(TextUtil.format("Увеличь размер инвентаря +1 место за %\u027e\u027f", '%', new String[] { "" + Game.inventorySlotPrice })).append("|")
                    .append(TextUtil.format("Смени расу своего героя за %\u027e\u027f", '%', new String[] { "" + Game.raceChangePrice })).append("|")
                    .append(TextUtil.format("Смени пол своего героя за %\u027e\u027f", '%', new String[] { "" + Game.genderChangePrice })).append("|")
                    .append(TextUtil.format("Смени имя своему питомцу за %\u027e\u027f", '%', new String[] { "" + Game.petRenamePrice })).toString());
                break;
            // Gender list: both rows get the same hint text.
            case 82:
                hints = TextUtil.split(new StringBuffer().append("\u0412\u044b\u0431\u0435\u0440\u0438 \u043f\u043e\u043b").append("|").append("\u0412\u044b\u0431\u0435\u0440\u0438 \u043f\u043e\u043b").toString());
                break;
        }
    }

    /**
     * While the gold offer is opened from outside the shop (ready set by showGoldOffer), going back
     * closes the menu (-2) instead of opening the parent.
     */
    public final int getLimitOverride(int keyCode) {
        if ((ClientHolder.instance.ready)) {
            return -2;
        }
        return (super.getLimitOverride(keyCode));
    }

    /**
     * Runs when an info box closes, and the action id decides what follows. Ids 229, 149 and 150
     * come from the plain bundle list, the invite text and the manual-SMS notice, and all three
     * return to the shop menu.
     */
    public final void onInfoClosed(int action) {
        switch (action) {
            case 229:
            case 149:
            case 150:
                MenuScreen.open(37);
                return;
            // 233 follows a bundle started from list 231, the purchase path of an exchange prompt.
            // shortAction continues the caller's flow, or goBack runs if it is null. Both exchange
            // callbacks are then nulled so a later prompt cannot rerun them.
            case 233: {
                Action chosen;
                if ((shortAction != null)) {
                    chosen = shortAction;
                    chosen.run();
                } else MenuScreen.goBack();
                chosen = null;
                shortAction = chosen;
                enoughAction = chosen;
                return;
            }
            // 232 follows a bundle started from list 230, which is opened by the crystal prompt.
            // purchaseOkAction continues the caller's flow, and both prompt callbacks are then
            // cleared.
            case 232: {
                Action chosen;
                if ((purchaseOkAction != null)) {
                    chosen = purchaseOkAction;
                    chosen.run();
                } else MenuScreen.goBack();
                chosen = null;
                purchaseCancelAction = chosen;
                purchaseOkAction = chosen;
                return;
            }
        }
    }

    /**
     * Leaving a bundle list without buying resolves the prompt that opened it. List 231 runs
     * shortAction, list 230 runs purchaseCancelAction, and both clear their pair of callbacks.
     * Every other screen uses the default back handling.
     */
    public final void onBack() {
        switch (currentScreen) {
            case 231: {
                Action chosen;
                if ((shortAction != null)) {
                    chosen = shortAction;
                    chosen.run();
                } else MenuScreen.goBack();
                chosen = null;
                shortAction = chosen;
                enoughAction = chosen;
                return;
            }
            case 230: {
                Action chosen;
                if ((purchaseCancelAction != null)) {
                    chosen = purchaseCancelAction;
                    chosen.run();
                } else MenuScreen.goBack();
                chosen = null;
                purchaseCancelAction = chosen;
                purchaseOkAction = chosen;
                return;
            }
        }
        super.onBack();
    }

    /**
     * Handles the yes/no answer of each confirm dialog this class opens. screenId is the id given
     * to showConfirm or showDialog, and selected is true for yes.
     */
    public final void onConfirm(int screenId, boolean selected) throws Exception {
        Action chosen;
        switch (screenId) {
            // 224 is the exchange prompt shown when crystals are short. With web payment, yes
            // opens the payment page for exchangeCount crystals, and the flow resumes through
            // shortAction right away either way. Without it, yes opens bundle list 231 and keeps
            // the callbacks for onBack or onInfoClosed(233).
            case 224:
                PaymentService.getInstance();
                if ((PaymentService.useWebPayment())) {
                    if ((selected)) {
                        openPaymentPage(exchangeCount);
                    }
                    if (shortAction != null) {
                        chosen = shortAction;
                        chosen.run();
                    } else MenuScreen.goBack();
                    chosen = null;
                    shortAction = chosen;
                    enoughAction = chosen;
                    return;
                } else {
                    if ((selected)) {
                        MenuScreen.open(231);
                        return;
                    }
                    if ((shortAction != null)) {
                        chosen = shortAction;
                        chosen.run();
                    } else MenuScreen.goBack();
                    chosen = null;
                    shortAction = chosen;
                    enoughAction = chosen;
                    return;
                }
            // 223 is shown when the balance covers the exchange. On yes, exchangeCount crystals
            // are spent through spendCrystals, and enoughAction runs only if the server confirmed.
            // A no, a local shortfall or a refused request runs shortAction instead. goBack stands
            // in for a null callback.
            case 223:
                if ((selected)) {
                    chosen = spendCrystals(exchangeCount) ? enoughAction : shortAction;
                } else chosen = shortAction;
                if ((chosen != null)) {
                    chosen.run();
                } else MenuScreen.goBack();
                chosen = null;
                shortAction = chosen;
                enoughAction = chosen;
                return;
            // 222 is the crystal prompt from showCrystalPrompt. With web payment, yes opens the
            // page asking for neededDelta and runs purchaseOkAction, while no runs
            // purchaseCancelAction. Without web payment, yes opens list 230 and leaves both
            // callbacks pending.
            case 222:
                PaymentService.getInstance();
                if ((PaymentService.useWebPayment())) {
                    if ((selected)) {
                        openPaymentPage(neededDelta);
                        chosen = purchaseOkAction;
                    } else chosen = purchaseCancelAction;
                    if (chosen != null) {
                        chosen.run();
                    } else MenuScreen.goBack();
                    chosen = null;
                    purchaseCancelAction = chosen;
                    purchaseOkAction = chosen;
                    return;
                } else {
                    if ((selected)) {
                        MenuScreen.open(230);
                        return;
                    }
                    if ((purchaseCancelAction != null)) {
                        chosen = purchaseCancelAction;
                        chosen.run();
                    } else MenuScreen.goBack();
                    chosen = null;
                    purchaseCancelAction = chosen;
                    purchaseOkAction = chosen;
                    return;
                }
            // Gold exchange for the count stored from input 161. The shop menu reopens whether or
            // not the spend succeeded.
            case 154:
                if ((selected)) {
                    spendCrystals(goldCost);
                }
                MenuScreen.open(37);
                return;
            // Market prompt. Yes copies the item id and its level, as the count, into MarketSearch
            // and opens screen 104, and confirmAction and declineAction stay set. No goes through
            // runPendingAction, which clears all three fields.
            case 225:
                if ((selected)) {
                    MarketSearch.itemId = pendingRequest.id;
                    MarketSearch.count = pendingRequest.level;
                    MenuScreen.open(104);
                    return;
                } else {
                    runPendingAction(false);
                    return;
                }
            // Skill reset. The cached balance is checked first, and the request then carries
            // Game.skillResetMode. Reply 1457001 reloads the hero from the rest of the packet, and
            // 1457002 means the server found too few crystals.
            case 155:
                if ((selected)) {
                    if (Game.hero.crystals < Game.skillResetPrice) {
                        ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                    } else {
                        // Game.loader.show(true) and Progress.finish() bracket the blocking
                        // request, and the reply code is read from p.in directly after Game.send
                        // returns.
                        Game.loader.show(true);
                        Packet p = new Packet();
                        p.begin(1457000);
                        p.out.writeInt(Game.skillResetMode);
                        Game.send(p);
                        try {
                            switch (p.in.readInt()) {
                                case 1457001: {
                                    Game.hero.load(p.in);
                                    break;
                                }
                                case 1457002: {
                                    ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Progress.finish();
                    }
                }
                MenuScreen.open(37);
                return;
            // Heroism for heroCost periods. The local check multiplies the count by the price of
            // premiumIndex: 3 periods at 20 cost 60, so a balance of 50 is refused before any
            // request. The request carries the count and the index byte.
            case 156:
                if ((selected)) {
                    int need = heroCost;
                    if (need * Game.premiumPrices[premiumIndex] > Game.hero.crystals) {
                        ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                    } else {
                        Game.loader.show(true);
                        Packet p = new Packet();
                        p.begin(6200000);
                        p.out.writeInt(need);
                        p.out.writeByte(premiumIndex);
                        Game.send(p);
                        try {
                            int r = p.in.readInt();
                            if ((r == 6200001)) {
                                Game.hero.load(p.in);
                                ClientHolder.instance.showTimedMessage("Героизм\rдействует!", 3000);
                            } else if ((r == 6200002)) {
                                ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Progress.finish();
                    }
                }
                MenuScreen.open(37);
                return;
            // Inventory slots follow the same pattern: inventoryCost times Game.inventorySlotPrice
            // is checked against the balance, and only the count is sent with 6300000.
            case 158:
                if ((selected)) {
                    int need = inventoryCost;
                    if (need * Game.inventorySlotPrice > Game.hero.crystals) {
                        ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                    } else {
                        Game.loader.show(true);
                        Packet p = new Packet();
                        p.begin(6300000);
                        p.out.writeInt(need);
                        Game.send(p);
                        try {
                            int r = p.in.readInt();
                            if ((r == 6300001)) {
                                Game.hero.load(p.in);
                                ClientHolder.instance.showTimedMessage("Инвентарь расширен!", 3000);
                            } else if ((r == 6300002)) {
                                ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Progress.finish();
                    }
                }
                MenuScreen.open(37);
                return;
            // Security follows the same pattern: securityCost times Game.securityPrice is checked,
            // and the count is sent with 6201000. Reply 6201001 reloads the hero.
            case 157:
                if ((selected)) {
                    int need = securityCost;
                    if (need * Game.securityPrice > Game.hero.crystals) {
                        ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                    } else {
                        Game.loader.show(true);
                        Packet p = new Packet();
                        p.begin(6201000);
                        p.out.writeInt(need);
                        Game.send(p);
                        try {
                            int r = p.in.readInt();
                            if ((r == 6201001)) {
                                Game.hero.load(p.in);
                                ClientHolder.instance.showTimedMessage("Ты теперь\rв безопасности!", 3000);
                            } else if ((r == 6201002)) {
                                ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Progress.finish();
                    }
                }
                MenuScreen.open(37);
                return;
            // 159 and 160 come from gender list 82, and the byte sent is 0 for 159 and 1 for 160.
            // A short balance opens a crystal prompt and returns without reopening the shop.
            case 159:
            case 160:
                if ((selected)) {
                    if (Game.genderChangePrice > Game.hero.crystals) {
                        promptCrystals(new Action(new CancelAction(this), 0), Game.genderChangePrice);
                        return;
                    } else {
                        Game.loader.show(true);
                        Packet p = new Packet();
                        p.begin(4675000);
                        p.out.writeByte((screenId == 159) ? 0 : 1);
                        Game.send(p);
                        try {
                            switch (p.in.readInt()) {
                                case 4675001: {
                                    Game.hero.load(p.in);
                                    ClientHolder.instance.showTimedMessage("Пол сменен!", 3000);
                                    break;
                                }
                                case 4675002: {
                                    ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Progress.finish();
                    }
                }
                MenuScreen.open(37);
                return;
            // Fixed SMS top-up using Game.smsNumber and Game.smsText. If the phone cannot send,
            // info 150 lists the text, number and cost for sending by hand, and closing it returns
            // to the shop. A sent SMS is reported with request 1454000, whose reply is not read.
            case 151: {
                String msg;
                if ((selected)) {
                    if (!Game.sendSms(Game.smsNumber, Game.smsText)) {
                        showInfo(150, new StringBuffer().append("Автоматическая отправка смс из игры через этот телефон невозможна.\rЧтобы добавить себе кристаллов, отправь смс:\r\"").append(Game.smsText).append("\"\rбез кавычек, на номер\r").append(Game.smsNumber).append("\rСтоимость сообщения ").append(Game.smsCost).append(" без НДС.").toString());
                        return;
                    }
                    Game.loader.show(true);
                    Packet p = new Packet();
                    p.begin(1454000);
                    Game.send(p);
                    Progress.finish();
                    msg = "Отправка смс\rпрошла успешно!";
                } else {
                    msg = "Отправка смс отменена!";
                }
                MenuScreen.showMessage(msg);
                MenuScreen.open(37);
                return;
            }
            case 152: {
                if ((selected)) {
                    // sms text: prefix, game keyword, server, offer slot and account
                    String code = new StringBuffer().append(pendingSms.keyPrefix).append("_lastlimit_").append(TextUtil.padLeft(String.valueOf(Game.serverId), '0', 5)).append("_").append(TextUtil.padLeft(String.valueOf(pendingSms.slot), '0', 2)).append("_").append(TextUtil.padLeft(String.valueOf(Game.hero.speed), '0', 8)).toString();
                    // Example: prefix "ab", server 7, slot 3 and hero.speed 12345 give
                    // ab_lastlimit_00007_03_00012345. The manual-send notice repeats this exact
                    // text together with the offer's note.
                    if (!Game.sendSms(pendingSms.number, code)) {
                        showInfo(150, new StringBuffer().append("Автоматическая отправка смс из игры через этот телефон невозможна.\rЧтобы добавить себе кристаллов, отправь смс:\r\"").append(code).append("\"\rбез кавычек, на номер\r").append(pendingSms.number).append("\r").append(pendingSms.note).toString());
                        return;
                    }
                    MenuScreen.showMessage("Отправка смс\rпрошла успешно!");
                } else {
                    MenuScreen.showMessage("Отправка смс отменена!");
                }
                MenuScreen.open(37);
                return;
            }
        }
    }

    /**
     * Exchanges y crystals for gold on the server. It returns true only for reply 1456001, after
     * reloading the hero. A local shortfall, reply 1456002, an unknown code or a read error all
     * give false. The local check uses the cached balance, so the server still makes the final
     * decision.
     */
    private static boolean spendCrystals(int y) throws IOException {
        boolean ok = false;
        if (y > Game.hero.crystals) {
            ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
        } else {
            Game.loader.show(true);
            Packet p = new Packet();
            p.begin(1456000);
            p.out.writeInt(y);
            Game.send(p);
            try {
                switch (p.in.readInt()) {
                    case 1456001: {
                        Game.hero.load(p.in);
                        ok = true;
                        break;
                    }
                    case 1456002: {
                        ClientHolder.instance.showTimedMessage("Не хватает кристаллов!", 2000);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Progress.finish();
        }
        return ok;
    }

    /**
     * Updates the description as the highlight moves. The texts are rebuilt from the current
     * prices rather than from the hints fixed in the constructor.
     */
    public final void handleAction(int screenId, int id) {
        switch (screenId) {
            case 37:
                // Rows 1, 2, 3 and 6 have no case here and fall through to super.handleAction with
                // their constructor hints.
                switch (id) {
                    case 0: {
                        PaymentService.getInstance();
                        // Integer math on the rate: a rate of 1500 gives 1500*10/1000 = 15 for the
                        // first slot and 1500*3/1000 = 4 for the second, because the .5 is
                        // dropped.
                        String perTen = "" + ((PaymentService.getRate() * 10) / 1000);
                        PaymentService.getInstance();
                        MenuScreen.setDescription(TextUtil.format("Пополни баланс кристаллов\nПримерный курс: 10\u027e\u027f=%руб=%грн\nПомощь: www.game.example/pay/", '%', new String[] { perTen, "" + ((PaymentService.getRate() * 3) / 1000) }));
                        return;
                    }
                    case 7: {
                        MenuScreen.setDescription(TextUtil.format("Безопасность позволяет отказываться от любых нападений других игроков. Цена %\u027e\u027f за % мин", '%', new String[] { "" + Game.securityPrice, "" + Game.securityDuration / 60L / 1000L }));
                        return;
                    }
                    case 8: {
                        MenuScreen.setDescription(TextUtil.format("Увеличь размер инвентаря +1 место за %\u027e\u027f", '%', new String[] { "" + Game.inventorySlotPrice }));
                        return;
                    }
                    case 9: {
                        MenuScreen.setDescription(TextUtil.format("Смени расу своего героя за %\u027e\u027f", '%', new String[] { "" + Game.raceChangePrice }));
                        return;
                    }
                    case 10: {
                        MenuScreen.setDescription(TextUtil.format("Смени пол своего героя за %\u027e\u027f", '%', new String[] { "" + Game.genderChangePrice }));
                        return;
                    }
                    case 11: {
                        MenuScreen.setDescription(TextUtil.format("Смени имя своему питомцу за %\u027e\u027f", '%', new String[] { "" + Game.petRenamePrice }));
                        return;
                    }
                    case 5: {
                        MenuScreen.setDescription(TextUtil.format("Заново расставь баллы по умениям за %\u027e\u027f", '%', new String[] { "" + Game.skillResetPrice }));
                        return;
                    }
                    case 4: {
                        MenuScreen.setDescription(TextUtil.format("Получи %\u027c\u027d за %\u027e\u027f", '%', new String[] { "" + Game.goldPerCrystal, "1" }));
                        return;
                    }
                }
                break;
            // Heroism list: the row id indexes the parallel premium arrays. premiumDuration is in
            // ms, so /1000/60 gives minutes, e.g. 5400000 becomes 90.
            case 92:
                MenuScreen.setDescription(TextUtil.formatPercent("Обрети ГЕРОИЗМ и получай в % раз больше опыта и в % раз больше золота от боев с монстрами! Цена %\u027e\u027f за % минут.", new String[] { Game.premiumExpRates[id], Game.premiumGoldRates[id], "" + Game.premiumPrices[id], "" + Game.premiumDuration / 1000L / 60L }));
                return;
            case 230:
            case 231:
            case 228: {
                MenuScreen.setDescription(TextUtil.formatPercent("Купить %\u027e\u027f за %", new String[] { "" + bundles[id].amount, bundles[id].price }));
                // break rather than return, so super.handleAction also runs for bundle rows.
                break;
            }
            // SMS offer row: id indexes smsOffers, which getMenuItems filled when it built list
            // 85.
            case 85: {
                MenuScreen.setDescription(new StringBuffer().append("СМС на номер ").append(((SmsOffer)smsOffers.elementAt(id)).number).append("\r").append(((SmsOffer)smsOffers.elementAt(id)).note).append("\rты получишь ").append(((SmsOffer)smsOffers.elementAt(id)).crystals).append("\u027e\u027f").toString());
                return;
            }
        }
        super.handleAction(screenId, id);
    }

    /**
     * mine=true marks the offer as opened from outside. Going back then closes the menu, and
     * showFollowUp(161) goes back instead of to the shop. The maximum input is the whole crystal
     * balance.
     */
    public final void showGoldOffer(boolean mine) {
        if ((mine)) ClientHolder.instance.ready = true;
        // The upper bound is the whole crystal balance, and each crystal is worth
        // Game.goldPerCrystal gold in the preview and the confirm text.
        askNumber(161, 1, Game.hero.crystals, "\u027e\u027f");
    }

    /**
     * Chooses the screen that follows number inputs 161 to 164. Gold returns to wherever the offer
     * came from, heroism returns to list 92, and security and inventory return to the shop.
     */
    public final void showFollowUp(int screenId) {
        switch (screenId) {
            case 161:
                if ((ClientHolder.instance.ready)) {
                    MenuScreen.goBack();
                } else MenuScreen.open(37);
                return;
            case 164:
                MenuScreen.open(37);
                return;
            case 163:
                MenuScreen.open(37);
                return;
            case 162:
                MenuScreen.open(92);
                return;
        }
    }

    /**
     * Takes the count entered in a number input, stores it in the field that the matching
     * onConfirm case reads, and opens that confirm with the total price.
     */
    public final void executeTrade(int screenId, int value) {
        switch (screenId) {
            case 164:
                inventoryCost = value;
                showConfirm(158, new StringBuffer().append("Расширить инвентарь?\nЦена ").append(value * Game.inventorySlotPrice).append("\u027e\u027f. +").append(value).append(" мест в твой инвентарь!").toString());
                return;
            case 163:
                securityCost = value;
                // Minutes shown are count times duration over 60 and 1000: 2 units of 1800000 ms
                // show 60 minutes.
                showConfirm(157, new StringBuffer().append("Получить безопасность?\nЦена ").append(value * Game.securityPrice).append("\u027e\u027f. Получить безопасность на ").append(value * Game.securityDuration / 60L / 1000L).append(" минут").toString());
                return;
            case 161:
                goldCost = value;
                showConfirm(154, new StringBuffer().append("Получить золото?\nЦена ").append(value).append("\u027e\u027f. +").append(Game.goldPerCrystal * value).append(" золотых в твой кошелек!").toString());
                return;
            case 162:
                heroCost = value;
                // Whole hours come from ms/60/60/1000 and the leftover minutes from ms/60/1000 mod
                // 60. Example: 2 periods of 5400000 ms make 10800000 ms, shown as 3 hours 0
                // minutes.
                showConfirm(156, new StringBuffer().append("Стать героем?\nЦена ").append(value * Game.premiumPrices[premiumIndex]).append("\u027e\u027f. Стать героем на ").append(value * Game.premiumDuration / 60L / 60L / 1000L).append(" часов").append(" ").append(value * Game.premiumDuration / 60L / 1000L % 60L).append(" минут").toString());
                return;
        }
    }

    /**
     * Live preview while the number is edited. It uses the same multiplications as executeTrade,
     * so the preview and the later confirm agree.
     */
    public final void showConfirmText(int screenId, int value) {
        switch (screenId) {
            case 164: {
                // Current capacity is Game.baseLimit plus hero.reserve and hero.bonus.
                MenuScreen.setDescription(new StringBuffer().append("Ты переносишь ").append(Game.baseLimit + Game.hero.reserve + Game.hero.bonus).append(" мест. За ").append(value * Game.inventorySlotPrice).append("\u027e\u027f ты получишь +").append(value).append(" мест").toString());
                return;
            }
            case 163: {
                MenuScreen.setDescription(new StringBuffer().append("Ты потратишь ").append(value * Game.securityPrice).append("\u027e\u027f и получишь \u030e\u030fбезопасность на ").append(value * Game.securityDuration / 60L / 1000L).append(" минут!").toString());
                return;
            }
            case 162: {
                MenuScreen.setDescription(new StringBuffer().append("Ты потратишь ").append(value * Game.premiumPrices[premiumIndex]).append("\u027e\u027f и станешь героем на ").append(value * Game.premiumDuration / 60L / 60L / 1000L).append(" часов").append(" ").append(value * Game.premiumDuration / 60L / 1000L % 60L).append(" минут").toString());
                return;
            }
            case 161: {
                MenuScreen.setDescription(new StringBuffer().append("Сколько кристаллов потратить?\nТы получишь ").append(value * Game.goldPerCrystal).append("\u027c\u027d").toString());
                return;
            }
        }
    }

    /**
     * For shop screen 37, rows are hidden on a fresh set before delegating to the base class.
     * Lists 92, 228/230/231 and 85 append their own rows after whatever the base class returns.
     */
    public final Vector getMenuItems(int screenId) {
        if ((screenId == 37)) {
            resetItems();
            PaymentService.getInstance();
            // Row 0, the bundle purchase, disappears when PaymentService reports it unavailable.
            // With web payment, partner builds that are also store builds lose rows 1 to 3.
            // Without web payment, rows 1 and 2 (payment page and external page) are hidden.
            if (!PaymentService.isAvailable()) hideItem(0);
            PaymentService.getInstance();
            if ((PaymentService.useWebPayment())) {
                if ((Game.isPartnerVersion())) {
                    if ((Game.isStoreVersion())) {
                        hideItem(1);
                        hideItem(2);
                    }
                    if ((Game.isStoreVersion())) hideItem(3);
                }
            } else {
                hideItem(1);
                hideItem(2);
            }
            return (super.getMenuItems(screenId));
        }
        Vector v = super.getMenuItems(screenId);
        switch (screenId) {
            case 92: {
                for (int i = 0; i < Game.premiumExpRates.length; i++) {
                    v.addElement(TextUtil.formatPercent("Премиум x% за %\u027e\u027f", new String[] { Game.premiumExpRates[i], "" + Game.premiumPrices[i] }));
                }
                break;
            }
            case 228:
            case 230:
            case 231: {
                // The bundle array is requested only while it is null, so later visits reuse the
                // cached array without contacting the service.
                if (bundles == null) {
                    Game.loader.show(true);
                    try {
                        PaymentService.getInstance().requestBundles();
                        // wait until the payment service has delivered the bundles
                        while (bundles == null)
                            Thread.yield();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Progress.finish();
                }
                // Row i matches bundles[i]; handleAction and the bundle hints use the same index.
                for (int i = 0; i < bundles.length; i++) {
                    v.addElement(TextUtil.formatPercent("+%\u027e\u027f за %", new String[] { "" + bundles[i].amount, bundles[i].price }));
                }
                break;
            }
            case 85: {
                // load purchase crystals with sms
                Game.loader.show(true);
                // Request 7810000 carries the region id. Reply 7810001 is followed by a count and
                // that many offers, each read in constructor argument order (name, slot, number,
                // prefix, note, crystals). This works because Java evaluates arguments left to
                // right.
                Packet p = new Packet();
                try {
                    p.begin(7810000);
                    p.out.writeInt(Game.getRegionId());
                    Game.send(p);
                    int r = p.in.readInt();
                    if ((r == 7810001)) {
                        smsOffers = new Vector();
                        int c = p.in.readInt();
                        for (int i = 0; i < c; i++) {
                            SmsOffer o = new SmsOffer(p.in.readUTF(), p.in.readInt(), p.in.readUTF(), p.in.readUTF(), p.in.readUTF(), p.in.readInt());
                            smsOffers.addElement(o);
                            v.addElement(new StringBuffer().append(o.name).append(" +").append(o.crystals).append("\u027e\u027f").toString());
                        }
                    } else {
                        v.addElement("error");
                        MenuScreen.showMessage("Ошибка");
                        onBack();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Progress.finish();
                break;
            }
        }
        return (v);
    }

    /**
     * Pet rename input 182: the name is sent with 4650000, and the hero is reloaded only on reply
     * 4650001. Both replies and a cancelled input return to the shop.
     */
    public final void onTextConfirm(int screenId, boolean selected, String value) throws Exception {
        switch (screenId) {
            case 182:
                if ((selected)) {
                    Game.loader.show(true);
                    Packet p = new Packet();
                    try {
                        p.begin(4650000);
                        p.out.writeUTF(value);
                        Game.send(p);
                        int r = p.in.readInt();
                        if ((r == 4650001)) {
                            Game.hero.load(p.in);
                            MenuScreen.open(37);
                        } else {
                            MenuScreen.open(37);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Progress.finish();
                } else {
                    MenuScreen.open(37);
                }
                break;
        }
    }

    /**
     * Acts on a chosen row of the shop rows 0 to 11, gender list 82, heroism list 92, the bundle
     * lists or SMS list 85. Rows whose price exceeds the balance open a crystal prompt instead of
     * their action.
     */
    public final void onMenuSelect(int screenId, int selected) throws Exception {
        switch (screenId) {
            case 37:
                switch (selected) {
                    // The plain bundle list 228 opens only when payments are enabled.
                    case 0: {
                        PaymentService.getInstance();
                        if ((PaymentService.isEnabled())) {
                            MenuScreen.open(228);
                        } else {
                            MenuScreen.showMessage("Платежи отключены!");
                        }
                        break;
                    }
                    // Opens the web payment page with no amount, since -1 adds no amount
                    // parameter.
                    case 1: {
                        openPaymentPage(-1);
                        break;
                    }
                    case 2: {
                        ((MIDlet) Game.midlet).platformRequest("http://wap.nextpay.ru/shop/index.php?root_folder_id=YOUR_FOLDER_ID");
                        break;
                    }
                    // The invite text is fetched from the server. On any other reply or a read
                    // error, the generic error text is shown in info 149 instead.
                    case 3: {
                        Game.loader.show(true);
                        String s = "Произошла ошибка!";
                        Packet p = new Packet();
                        p.begin(7800000);
                        Game.send(p);
                        try {
                            int r = p.in.readInt();
                            if ((r == 7800001)) {
                                s = p.in.readUTF();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Progress.finish();
                        showInfo(149, s);
                        break;
                    }
                    // Gold exchange needs at least one crystal, so an empty or negative balance
                    // prompts for 1.
                    case 4: {
                        if (Game.hero.crystals <= 0) promptCrystals(new Action(new CancelAction(this), 0), 1); else showGoldOffer(false);
                        break;
                    }
                    case 5: {
                        if (Game.hero.crystals < Game.skillResetPrice) {
                            promptCrystals(new Action(new CancelAction(this), 0), Game.skillResetPrice);
                            break;
                        }
                        showConfirm(155, new StringBuffer().append("Сбросить умения?\nЦена ").append(Integer.toString(Game.skillResetPrice)).append("\u027e\u027f. Все баллы умений снимаются в запас, и затем ты сможешь расставить их заново, как угодно.").toString());
                        break;
                    }
                    case 6: {
                        MenuScreen.open(92);
                        break;
                    }
                    case 7: {
                        if (Game.hero.crystals < Game.securityPrice) {
                            promptCrystals(new Action(new CancelAction(this), 0), Game.securityPrice);
                            break;
                        }
                        // The maximum count is what the balance buys: 95 crystals at 30 each allow
                        // 3.
                        askNumber(163, 1, Game.hero.crystals / Game.securityPrice, "");
                        break;
                    }
                    case 8: {
                        if (Game.hero.crystals < Game.inventorySlotPrice) {
                            promptCrystals(new Action(new CancelAction(this), 0), Game.inventorySlotPrice);
                            break;
                        }
                        askNumber(164, 1, Game.hero.crystals / Game.inventorySlotPrice, "");
                        break;
                    }
                    case 9: {
                        // change race
                        CharacterCreation.instance.raceChange = true;
                        MenuScreen.open(2);
                        break;
                    }
                    case 10: {
                        // change gender
                        MenuScreen.open(82);
                        break;
                    }
                    case 11: {
                        // rename pet
                        if (Game.hero.targetX < 0) {
                            MenuScreen.showMessage("У вас нет питомца");
                        } else if ((Game.hero.laneCount < 0)) {
                            MenuScreen.showMessage("У вас нет питомца");
                        } else {
                            if (Game.hero.crystals < Game.petRenamePrice) {
                                promptCrystals(new Action(new CancelAction(this), 0), Game.petRenamePrice);
                                break;
                            }
                            showTextInput(182, "Напиши имя питомца", "");
                        }
                        break;
                    }
                }
                break;
            case 82: {
                // Game.hero.weight is compared with the chosen row, and an equal value refuses the
                // change. Rows 0 and 1 map to confirms 159 and 160, and any other row does
                // nothing.
                if (Game.hero.weight == selected) {
                    ClientHolder.instance.showTimedMessage("Это твой текущий пол!", 3000);
                    break;
                }
                String s;
                switch (selected) {
                    case 0: {
                        screenId = 159;
                        s = new StringBuffer().append("Сменить пол героя на мужской за ").append(Game.genderChangePrice).append("\u027e\u027f?").toString();
                        break;
                    }
                    case 1: {
                        screenId = 160;
                        s = new StringBuffer().append("Сменить пол героя на женский за ").append(Game.genderChangePrice).append("\u027e\u027f?").toString();
                        break;
                    }
                    default:
                        return;
                }
                showConfirm(screenId, s);
                break;
            }
            case 92: {
                // premium
                premiumIndex = (byte) selected;
                int y = Game.hero.crystals;
                if ((y < Game.premiumPrices[premiumIndex])) {
                    promptCrystals(new Action(new CancelAction(this), 0), Game.premiumPrices[premiumIndex]);
                } else if (Game.hero.bonusType >= 0 && premiumIndex != Game.hero.bonusType) {
                    ClientHolder.instance.showTimedMessage("Активен другой премиум!", 3000);
                } else {
                    askNumber(162, 1, Game.hero.crystals / Game.premiumPrices[premiumIndex], "");
                }
                break;
            }
            // Each bundle list starts buying bundles[selected] through PaymentService and then
            // shows a notice. The notice id (229, 232 or 233) tells onInfoClosed which flow to
            // resume.
            case 228: {
                PaymentService.getInstance().purchase(bundles[selected]);
                showInfo(229, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут.");
                break;
            }
            case 230: {
                PaymentService.getInstance().purchase(bundles[selected]);
                showInfo(232, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут.");
                break;
            }
            case 231: {
                PaymentService.getInstance().purchase(bundles[selected]);
                showInfo(233, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут.");
                break;
            }
            case 85: {
                // Kept for confirm 152, which builds the SMS text and number from it.
                pendingSms = (SmsOffer)smsOffers.elementAt(selected);
                showConfirm(152, new StringBuffer().append("Отправить СМС?\r").append(pendingSms.crystals).append("\u027e\u027f\n").append(pendingSms.note).toString());
                break;
            }
        }
    }

    /**
     * Opens the payment page through MIDlet.platformRequest with Game.hero.speed as v1. An out
     * amount is appended only when neededDelta is positive, so -1 or 0 opens the page without one.
     */
    private static void openPaymentPage(int neededDelta) throws ConnectionNotFoundException {
        ((MIDlet) Game.midlet).platformRequest(new StringBuffer().append("https://secure.xsolla.com/paystation2/index.php?marketplace=mobile&theme=100&country=RU&project=YOUR_PROJECT_ID&v1=").append(Game.hero.speed).append((neededDelta > 0) ? new StringBuffer().append("&out=").append(neededDelta).toString() : "").toString());
    }

    /**
     * promptCrystals uses the same action for yes and no. promptCrystalsWithCancel and
     * promptCrystalsWithNote add a separate cancel action and a note line.
     */
    public static void promptCrystals(Action onShop, int y) {
        showCrystalPrompt(onShop, onShop, y, null, null, null);
    }

    public static void promptCrystalsWithCancel(Action onShop, Action onCancel, int y) {
        showCrystalPrompt(onShop, onCancel, y, null, null, null);
    }

    public static void promptCrystalsWithNote(Action onShop, Action onCancel, int y, String note) {
        showCrystalPrompt(onShop, onCancel, y, note, null, null);
    }

    /**
     * Stores both callbacks, computes neededDelta and shows confirm 222. Example: y of 50 with 30
     * crystals gives 20, shown as still needed and later passed to the payment page. A y of 0 or
     * below sets -1 and picks the text without a target. A desc replaces the built text, but its
     * placeholders are still filled.
     */
    public static void showCrystalPrompt(Action onShop, Action onCancel, int y, String note, String action, String desc) {
        purchaseOkAction = onShop;
        purchaseCancelAction = onCancel;
        neededDelta = (y > 0) ? (y - Game.hero.crystals) : -1;
        String msg = desc != null ? desc : new StringBuffer().append((note != null) ? new StringBuffer().append(note).append("\n").toString() : "").append((y > 0) ? "У тебя %now\u027e\u027f, нужно еще %needdelta\u027e\u027f. Получить кристаллы?" : "Не хватает кристаллов: сейчас %now\u027e\u027f. Получить кристаллы?").append((action != null) ? new StringBuffer().append("\n\n").append(action).toString() : "").toString();
        msg = TextUtil.replace(msg, "%now", "" + Game.hero.crystals);
        msg = TextUtil.replace(msg, "%needval", "" + y);
        msg = TextUtil.replace(msg, "%needdelta", "" + neededDelta);
        new CrystalShop(222, -1, "").showConfirm(222, msg);
    }

    /**
     * A single amount y is passed as both min and max, which selects the texts without a range.
     * Balance arguments of -1 keep the balance flag of showDialog off.
     */
    public static void promptExchange(Action onEnough, Action onShort, long y) {
        showExchangeDialog(onEnough, onShort, y, y, null, null, null, -1, -1);
    }

    public static void promptExchangeWithNote(Action onEnough, Action onShort, long y, String note) {
        showExchangeDialog(onEnough, onShort, y, y, note, null, null, -1, -1);
    }

    public static void promptExchangeRange(Action onEnough, Action onShort, long min, long max, String note, String action, String desc) {
        showExchangeDialog(onEnough, onShort, min, max, note, action, desc, -1, -1);
    }

    /**
     * min and max are gold amounts, converted to crystal counts by TextUtil.divide with
     * Game.goldPerCrystal. Example: with maxCrystals 8, a balance of 12 gives dialog 223
     * exchanging 8. A balance of 5, below a minCrystals of 6, gives dialog 224 offering to buy 3.
     */
    public static void showExchangeDialog(Action onEnough, Action onShort, long min, long max, String note, String action, String desc, int balOpen, int balRacks) {
        enoughAction = onEnough;
        shortAction = onShort;
        exchangeCount = 0;
        int minCrystals = (int) TextUtil.divide(min, Game.goldPerCrystal);
        int maxCrystals = (int) TextUtil.divide(max, Game.goldPerCrystal);
        String msg;
        int screenId;
        if (Game.hero.crystals >= minCrystals) {
            msg = desc != null ? desc : new StringBuffer().append((note != null) ? new StringBuffer().append(note).append("\n").toString() : "").append((min == max) ? "У тебя %now\u027c\u027d, нужно еще %needdelta\u027c\u027d. Обменять %crysch\u027e\u027f на %goldch\u027c\u027d и продолжить?" : "У тебя %now\u027c\u027d, нужно еще хотя бы %needdeltamin\u027c\u027d, но рекомендуется %needdeltamax\u027c\u027d. Обменять %crysch\u027e\u027f на %goldch\u027c\u027d и продолжить?").append((action != null) ? new StringBuffer().append("\n\n").append(action).toString() : "").toString();
            exchangeCount = Math.min(Game.hero.crystals, maxCrystals);
            screenId = 223;
        } else {
            msg = desc != null ? desc : new StringBuffer().append((note != null) ? new StringBuffer().append(note).append("\n").toString() : "").append((min == max) ? "У тебя %now\u027c\u027d, нужно еще %needdelta\u027c\u027d, и кристаллов не хватает. Купить %crysch\u027e\u027f для дальнейшего обмена на %goldch\u027c\u027d?" : "У тебя %now\u027c\u027d, нужно еще хотя бы %needdeltamin\u027c\u027d, но рекомендуется %needdeltamax\u027c\u027d. Кристаллов не хватает, купить %crysch\u027e\u027f для дальнейшего обмена на %goldch\u027c\u027d?").append((action != null) ? new StringBuffer().append("\n\n").append(action).toString() : "").toString();
            exchangeCount = maxCrystals - Game.hero.crystals;
            screenId = 224;
        }
        // %now is the gold balance here, not crystals. Longer keys are replaced before their
        // prefixes (%needvalmin and %needvalmax before %needval, %needdeltamin and %needdeltamax
        // before %needdelta); the other order would leave min or max fragments in the text.
        msg = TextUtil.replace(msg, "%now", "" + Game.hero.gold);
        msg = TextUtil.replace(msg, "%needvalmin", "" + min);
        msg = TextUtil.replace(msg, "%needvalmax", "" + max);
        msg = TextUtil.replace(msg, "%needval", "" + min);
        msg = TextUtil.replace(msg, "%needdeltamin", "" + (min - Game.hero.gold));
        msg = TextUtil.replace(msg, "%needdeltamax", "" + (max - Game.hero.gold));
        msg = TextUtil.replace(msg, "%needdelta", "" + (min - Game.hero.gold));
        msg = TextUtil.replace(msg, "%crysch", "" + exchangeCount);
        msg = TextUtil.replace(msg, "%goldch", "" + (exchangeCount * Game.goldPerCrystal));
        // The balance flag of showDialog is on when either balance argument is non-negative.
        new CrystalShop(screenId, -1, "").showDialog(screenId, msg, false, null, balOpen >= 0 || balRacks >= 0, balOpen, balRacks, false, (int[][]) null);
    }

    public static void promptResource(Action onConfirm, Action onDecline, TaggedRecord resource) {
        showResourcePrompt(onConfirm, onDecline, resource, null, null, null);
    }

    public static void promptResourceWithNote(Action onConfirm, Action onDecline, TaggedRecord resource, String note) {
        showResourcePrompt(onConfirm, onDecline, resource, note, null, null);
    }

    /**
     * Stores both callbacks and the item, then shows confirm 225 with %needval set to level, x,
     * label. Example: level 3 and label wood give 3xwood.
     */
    public static void showResourcePrompt(Action onConfirm, Action onDecline, TaggedRecord resource, String note, String action, String desc) {
        confirmAction = onConfirm;
        declineAction = onDecline;
        pendingRequest = resource;
        String msg = desc != null ? desc : new StringBuffer().append((note != null) ? new StringBuffer().append(note).append("\n").toString() : "").append("Требуется %needval. Поискать эту вещь на рынке?").append((action != null) ? new StringBuffer().append("\n\n").append(action).toString() : "").toString();
        msg = TextUtil.replace(msg, "%needval", new StringBuffer().append(resource.level).append("x").append(resource.label).toString());
        new CrystalShop(225, -1, "").showConfirm(225, msg);
    }

    /**
     * Runs the yes or no callback of the market prompt, or clears the TabCatalog panel when that
     * callback is null. It then resets the item and both callbacks so the prompt cannot resolve
     * twice.
     */
    public static void runPendingAction(boolean yes) {
        Action onYesNo = yes ? confirmAction : declineAction;
        if (onYesNo != null) {
            onYesNo.run();
        } else {
            TabCatalog.instance.clearPanel();
        }
        pendingRequest = null;
        declineAction = null;
        confirmAction = null;
    }

}
