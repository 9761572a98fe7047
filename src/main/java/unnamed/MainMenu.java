/*
 * Builds the main game menu and its two submenus: the constructor picks the hint texts for a
 * screen, and handleAction turns the highlighted entry into a description. onMenuSelect either
 * moves to another screen with open or raises a dialog whose numeric id comes back through
 * onConfirm or onTextConfirm. Those handlers send a Packet with Game.send, read the reply through
 * packet.in, reload Game.hero on the expected reply code and usually return to screen 71. The only
 * state kept between calls is newPassword, which must be set by a validated text dialog 131 before
 * confirm dialog 133 can send it.
 */
package unnamed;

import java.util.Vector;

public final class MainMenu extends ActionDispatcher {
    /**
     * Filled only when a password passes every check in onTextConfirm case 131, and read when
     * dialog 133 is confirmed, so its value comes from the last accepted input; it starts empty.
     */
    private String newPassword = "";

    public MainMenu() {
        // Item count 202 matches no case in the next constructor, so that constructor returns
        // before assigning hints and leaves the field as the base class set it.
        this(202, -2, "");
    }

    public MainMenu(int itemCount, int replyAction, String title) {
        super(itemCount, replyAction, title);
        String options;
        // Each case builds one string whose entries TextUtil.split turns into hints; entry order
        // must match the choice numbers used in handleAction and onMenuSelect for the same screen.
        switch (itemCount) {
            case 36:
                options = "Карта всех локаций игры, со схемой кварталов Арены и Таверны|"
                        + "Твои сделки с другими игроками|"
                        + "Игроки рядом с тобой|"
                        + "Мировые цитадели\r" + "Дают членам клана владельца бонус к опыту и золоту|"
                        + "Братство героев с общей целью|"
                        + "Отряд|"
                        + "Торговые предложения от других игроков|"
                        + "Посмотреть бои других героев|"
                        + "Выбери чтобы вернуться в меню";
                break;
            case 71:
                options = "Задай текст о себе, видный всем игрокам|"
                        + "Выбери, чтобы сменить размер шрифта в чате|"
                        + "Выбери режим показа миникарты, золота, таймеров, и т.п.|"
                        + "Выбери режим показа компаса|"
                        + "Выбери показывать миникарту или нет|"
                        + "Выбери чтобы отклонять предложения о торговле|"
                        + "Выбери чтобы отказываться от вызовов на бой на тех картах где это разрешено|"
                        + "Выбери чтобы отказываться от приглашений в группу автоматически|"
                        + "Нападать если коснулся героя?\n"
                        + "Не работает там где возможен отказ, и на соклановцев и героев отряда.|"
                        + "Выбери чтобы входить в игру без ввода пароля|"
                        + "Смени свой пароль|"
                        + "Покинуть игру? После выхода в опасной зоне, твой герой находится в игре ещё 60 секунд, и может быть атакован без тебя другими героями. Опасные зоны помечены красным на карте мира (МЕНЮ-Мир-Карта)";
                break;
            case 0:
                options = "Узнай мировые новости|Пообщайся с игроками|Полюбуйся собой|Вещей: % из % возможных.\nНестабильных: %|Получи особые награды!|Настройки, помощь, выход";
                break;
            default:
                // Any other screen id skips the split entirely.
                return;
        }
        this.hints = TextUtil.split(options);
    }

    /**
     * Works out the description for the highlighted entry; cases that return set their own text,
     * and every other pair reaches the base class unchanged through the final call.
     */
    public final void handleAction(int menuId, int choice) {
        switch (menuId) {
            // Only entry 3 of the root screen needs live numbers; its stored text has
            // placeholders, so the description is rebuilt each time from current hero values.
            case 0:
                if (choice == 3) {
                    // The three values fill the three % marks of entry 3 in order: total items,
                    // capacity as baseLimit + reserve + bonus, then countMarked.
                    setDescription(TextUtil.format(this.hints.elementAt(3).toString(), '%', new String[]{String.valueOf(Game.hero.getFreeCount()), String.valueOf(Game.baseLimit + Game.hero.reserve + Game.hero.bonus), String.valueOf(Game.hero.countMarked())}));
                    return;
                }
                break;
            // Screen 71 has two leading entries with no hint text, so hint index equals choice -
            // 2: choice 12 (change password) reads hint 10, "Смени свой пароль".
            case 71:
                if (choice == 0) {
                    setDescription("Прочти помощь по игре");
                    return;
                } else if (choice == 1) {
                    // Duration is measured from sessionStart to TextUtil.now.
                    setDescription("Трафик за текущий сеанс\r" + "Принято " + Game.bytesReceived + " байт\r" + "Передано " + Game.bytesSent + " байт\r" + "Длительность сеанса \r" + TextUtil.formatDuration(TextUtil.now - Game.sessionStart));
                    return;
                } else {
                    // the first two entries are handled here, the rest is shifted for the base class
                    super.handleAction(menuId, choice - 2);
                    return;
                }
        }
        super.handleAction(menuId, choice);
    }

    /**
     * Answers -2 whenever ClientHolder.instance.ready is set, and otherwise defers to the base
     * class for the given mode.
     */
    public final int getLimitOverride(int mode) {
        if (ClientHolder.instance.ready) {
            return -2;
        }
        return super.getLimitOverride(mode);
    }

    /**
     * Only screen 36 changes the visible rows; every mode then gets the base class list.
     */
    public final Vector getMenuItems(int mode) {
        switch (mode) {
            case 36:
                resetItems();
                // resetItems runs first; row 1 is also hidden below API level 7 or when there are no
                // deals, and row 5 for tier 2.
                if (Game.apiLevel < 7 || Game.hero.getEntryCount() == 0) {
                    hideItem(1);
                }
                if (Game.hero.tier == 2) {
                    hideItem(5);
                }
                break;
        }
        return super.getMenuItems(mode);
    }

    public final void onTextInput(String text) {
        // The base class sees the text first; masking only changes what the panel displays, not
        // the text itself.
        super.onTextInput(text);
        switch (currentScreen) {
            case 131:
                // Empty input is skipped, since charAt(length - 1) would otherwise read index -1.
                if (text.length() >= 1) {
                    // mask all but the last typed character
                    String v = "";
                    // Typing "abc" gives "**c": two stars for the first two characters, then the
                    // last one as typed.
                    for (int i = 0; i < text.length() - 1; i++) {
                        v = v + "*";
                    }
                    v = v + text.charAt(text.length() - 1);
                    TabCatalog.instance.panel.setDisplayText(v);
                }
                break;
        }
    }

    /**
     * Maps a chosen entry to its next screen id or to a dialog; screen 0 opens its target at once,
     * while screens 36 and 71 break out to a shared open call at the end.
     */
    public final void onMenuSelect(int menuId, int choice) throws Exception {
        int nextMode;
        switch (menuId) {
            case 0:
                switch (choice) {
                    case 0:
                        nextMode = 36;
                        break;
                    case 1:
                        nextMode = 58;
                        break;
                    case 2:
                        nextMode = 4;
                        break;
                    case 3:
                        // The inventory entry opens no screen id; it builds an InventoryMenu and
                        // refreshes its slots instead.
                        InventoryMenu tradeMenu = new InventoryMenu();
                        tradeMenu.refreshSlots(true, false);
                        return;
                    case 4:
                        nextMode = 37;
                        break;
                    case 5:
                        nextMode = 71;
                        break;
                    default:
                        return;
                }
                // Returns here so the shared open call below is not reached a second time.
                open(nextMode);
                return;
            case 36:
                switch (choice) {
                    case 0:
                        // The map entry goes through openMap, which sends its own request with
                        // screen id 96.
                        openMap();
                        return;
                    case 1:
                        nextMode = 245;
                        break;
                    case 2:
                        nextMode = 70;
                        break;
                    case 3:
                        nextMode = 94;
                        break;
                    case 4:
                        nextMode = 48;
                        break;
                    case 5:
                        nextMode = 87;
                        break;
                    case 6:
                        nextMode = 100;
                        break;
                    case 7:
                        nextMode = 64;
                        break;
                    default:
                        return;
                }
                break;
            case 71:
                // Choice 1 here has no case and falls to default, so selecting it does nothing;
                // its text comes only from handleAction.
                switch (choice) {
                    case 0:
                        nextMode = 19;
                        break;
                    case 2:
                        // Dialog 130 starts filled with the current description, with a limit of
                        // 512; the answer arrives in onTextConfirm case 130.
                        showTextInput(130, "Напиши текст о себе", Game.hero.description, 512);
                        return;
                    case 3:
                        nextMode = 61;
                        break;
                    case 4:
                        nextMode = 206;
                        break;
                    case 5:
                        nextMode = 236;
                        break;
                    case 6:
                        // Dialogs 209 and 137 to 140 share one handler in onConfirm that sends the
                        // answer to the server.
                        showConfirm(209, "Показывать миникарту?");
                        return;
                    case 7:
                        showConfirm(137, "Отклонять предложения о торговле?");
                        return;
                    case 8:
                        showConfirm(138, "Отказываться от нападений?");
                        return;
                    case 9:
                        showConfirm(139, "Отказываться от приглашений в группу?");
                        return;
                    case 10:
                        showConfirm(140, "Нападать если коснулся героя?\n"
                                + "Не работает там где возможен отказ, и на соклановцев и героев отряда.");
                        return;
                    case 11:
                        showConfirm(136, "Входить в игру под последним ником не вводя пароль?");
                        return;
                    case 12:
                        // The password dialog uses id 131, which both onTextInput masking and the
                        // checks in onTextConfirm look for.
                        showPasswordInput(131, "Введи новый пароль" + " (обязательно от 6 до 12 символов, буквы и цифры)", "");
                        return;
                    case 13:
                        showConfirm(134, "Ты уверен?");
                        return;
                    default:
                        return;
                }
                break;
            default:
                return;
        }
        // Reached only from screens 36 and 71 after a case stored nextMode.
        open(nextMode);
    }

    /**
     * Id 72 is the info screen shown by showStatus; when it closes, a ready client closes the menu
     * and otherwise screen 4 opens.
     */
    public final void onInfoClosed(int menuId) {
        switch (menuId) {
            case 72:
                if (ClientHolder.instance.ready) {
                    closeMenu();
                    return;
                }
                open(4);
                break;
        }
    }

    /**
     * Routes yes or no answers by dialog id; each path ends by opening screen 71 except quitting
     * and the failed or interrupted password change.
     */
    public final void onConfirm(int dialogId, boolean result) throws Exception {
        switch (dialogId) {
            case 209:
            case 137:
            case 138:
            case 139:
            case 140:
                // Shown before sending and hidden by Progress.finish below, which runs
                // whether or not the exchange succeeded.
                Game.loader.show(true);
                Packet packet = new Packet();
                try {
                    // One request code serves all five toggles, and the next int tells them apart:
                    // 209 writes 5, 137 writes 0, 138 writes 1, 139 writes 2 and 140 writes 3.
                    packet.begin(1458000);
                    switch (dialogId) {
                        case 209:
                            packet.out.writeInt(5);
                            break;
                        case 137:
                            packet.out.writeInt(0);
                            break;
                        case 138:
                            packet.out.writeInt(1);
                            break;
                        case 139:
                            packet.out.writeInt(2);
                            break;
                        case 140:
                            packet.out.writeInt(3);
                            break;
                    }
                    // Confirming "decline trade" therefore sends 0 followed by 1; cancelling it
                    // sends 0 followed by 0.
                    packet.out.writeInt(result ? 1 : 0);
                    Game.send(packet);
                    // The hero is reloaded and success shown only for reply 1458001; any other
                    // code falls through silently.
                    if (packet.in.readInt() == 1458001) {
                        Game.hero.load(packet.in);
                        showMessage("Успех!");
                    }
                } catch (Exception e) {
                    // A failed exchange is only printed, so the loader is still finished and
                    // screen 71 still opens.
                    e.printStackTrace();
                }
                Progress.finish();
                open(71);
                break;
            case 134:
                // Dialog 134 is the quit question; only a yes calls Game.quitGame, anything else
                // returns to settings.
                if (result) {
                    Game.quitGame();
                    return;
                }
                open(71);
                return;
            case 136:
                // The flag is set before switchMode so that the save picks up the new value.
                Game.autoLogin = result;
                // Saves the login settings with the changed flag.
                Game.switchMode(Game.currentMode);
                open(71);
                return;
            case 133:
                // Dialog 133 is raised only by onTextConfirm case 131, so newPassword already
                // passed the space, length and isWeak checks.
                if (result) {
                    Game.loader.show(true);
                    try {
                        Packet packet2 = new Packet();
                        packet2.begin(4670000);
                        packet2.out.writeUTF(newPassword);
                        Game.send(packet2);
                        // Both stored passwords change only after reply 4670001, so a refused
                        // change leaves savedPassword and loginPassword as they were.
                        if (packet2.in.readInt() == 4670001) {
                            Game.hero.load(packet2.in);
                            Game.savedPassword = newPassword;
                            Game.loginPassword = newPassword;
                            Game.switchMode(Game.currentMode);
                            ClientHolder.instance.showTimedMessage("Пароль сменен!", 4000);
                            open(71);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    Progress.finish();
                    return;
                }
                open(71);
                return;
        }
    }

    /**
     * Handles answers from text dialogs; unlike onConfirm, it also receives the typed text, which
     * is null-checked nowhere and so is expected to be non-null.
     */
    public final void onTextConfirm(int dialogId, boolean confirmed, String text) throws Exception {
        switch (dialogId) {
            // Dialog 65 opens screen 64 on confirm, the same screen as entry 7 of screen 36, and
            // returns to screen 36 on cancel.
            case 65:
                if (!confirmed) {
                    open(36);
                    return;
                }
                open(64);
                return;
            case 130:
                if (confirmed) {
                    // The local description changes before the request is sent, so it stays
                    // updated even if sending fails; the reply int is read and ignored.
                    Game.hero.description = text;
                    Game.loader.show(true);
                    Packet packet = new Packet();
                    try {
                        packet.begin(1452000);
                        packet.out.writeUTF(text);
                        Game.send(packet);
                        packet.in.readInt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Progress.finish();
                }
                open(71);
                break;
            case 131:
                if (confirmed) {
                    // Checks run in order and stop at the first failure: "abc 123" is rejected for
                    // its space before its length or letters are checked.
                    if (text.indexOf(" ") >= 0) {
                        ClientHolder.instance.showMessage("Нельзя использовать пробел в пароле");
                        return;
                    } else if (text.length() < Game.minPasswordLength || text.length() > Game.maxPasswordLength) {
                        ClientHolder.instance.showMessage("Неверная длина пароля");
                        return;
                    } else if (Market.isWeak(text)) {
                        ClientHolder.instance.showMessage("Нужны буквы и символы!");
                        return;
                    } else {
                        // Failed checks return without reopening screen 71; only an accepted
                        // password moves on, to confirm dialog 133.
                        newPassword = text;
                        showConfirm(133, "Сменить пароль?");
                        return;
                    }
                }
                open(71);
                return;
            case 132:
                if (confirmed) {
                    // Empty text sends nothing but still returns to screen 71, as cancelling does.
                    if (!text.equals("")) {
                        Game.loader.show(true);
                        Packet packet2 = new Packet();
                        try {
                            // The text is followed by a fixed int 0, and the reply int is read and
                            // discarded.
                            packet2.begin(1459000);
                            packet2.out.writeUTF(text);
                            packet2.out.writeInt(0);
                            Game.send(packet2);
                            packet2.in.readInt();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        Progress.finish();
                    }
                }
                open(71);
                return;
        }
    }

    /**
     * Id 96 is the map request sent by openMap; leaving it closes the menu for a ready client and
     * otherwise returns to screen 36.
     */
    public final void onNavigate(int menuId) {
        switch (menuId) {
            case 96:
                if (ClientHolder.instance.ready) {
                    closeMenu();
                    return;
                }
                open(36);
                break;
        }
    }

    public final void openMap() {
        int[][] extraMapMarks;
        // Extra map marks are sent only at API level 7 or above and only when
        // Listener.instance.tracked is set; every other case sends an empty array, never null.
        if (Game.apiLevel >= 7) {
            RuleSet2 extraData = Listener.instance.tracked;
            if (extraData != null) {
                short[][] entries = extraData.extraEntries;
                extraMapMarks = new int[entries.length][];
                for (int i = 0; i < entries.length; i++) {
                    // Only the first two shorts of each entry are kept, widened to int: an entry
                    // {3, 4, 9} becomes {3, 4}, so each entry needs at least two values.
                    extraMapMarks[i] = new int[]{entries[i][0], entries[i][1]};
                }
            } else {
                extraMapMarks = new int[0][];
            }
        } else {
            extraMapMarks = new int[0][];
        }
        // Uses the same id 96 that onNavigate checks when the map is left.
        sendRequest(96, Game.mapId, extraMapMarks);
    }

    /**
     * Builds one text from hero values and shows it as info screen 72; closing it is handled by
     * onInfoClosed.
     */
    public final void showStatus() {
        String info = Game.hero.name + " (" + Integer.toString(Game.hero.level) + "ур)\n" + Integer.toString(Game.hero.income) + "\u027a\u027b" + " из " + Integer.toString(Game.hero.maxGold) + "\u027a\u027b\n" + Integer.toString(Game.hero.gold) + "\u027c\u027d " + Game.hero.crystals + "\u027e\u027f";
        if (Game.hero.bonusType >= 0) {
            // Integer division in milliseconds: bonusTime 5,400,000 gives 5,400,000 / 3,600,000 =
            // 1 hour and (90 % 60) = 30 minutes, shown as "1ч 30м".
            info = info + "\n\u02e6\u02e7Герой еще " + (Game.hero.bonusTime / 1000 / 60 / 60) + "ч " + ((Game.hero.bonusTime / 1000 / 60) % 60) + "м";
        }
        if (Game.hero.cooling) {
            info = info + "\n\u030e\u030fБезопасность еще " + (Game.hero.cooldown / 1000 / 60 / 60) + "ч " + ((Game.hero.cooldown / 1000 / 60) % 60) + "м";
        }
        String cities = "";
        // Only towns with a positive total are listed; unitTotals must have at least
        // CityInfo.count elements.
        for (int i = 0; i < CityInfo.count; i++) {
            if (Game.hero.unitTotals[i] > 0) {
                // The first listed town is put on a new line and later ones follow a comma: totals
                // {2, 0, 5} give "\n(2)" + first name + ", (5)" + third name.
                cities = cities + (cities.length() == 0 ? "\n" : ", ") + "(" + Game.hero.unitTotals[i] + ")" + CityInfo.entries[i].name;
            }
        }
        // Factors are thousandths: maxWood 200 with minDamageFactor 1500 shows 300; maxStone 1250
        // shows "1.2"; interval 100 with tileWidth 16 gives 600 / 16 = 37 and 6000 / 16 = 375, whose
        // last digit makes "37.5".
        showInfo(72, info + "\n\n" + ((Game.hero.maxWood * Game.minDamageFactor) / 1000) + "\u0259" + ((Game.hero.maxWood * Game.maxDamageFactor) / 1000) + "\u0272\u0273" + " в " + (Game.hero.maxStone / 1000) + "." + ((Game.hero.maxStone % 1000) / 100) + " сек\n" + Game.hero.goldRate + "\u028e\u028f из " + Game.hero.woodRate + "\u028e\u028f\n" + ((60000 / Game.hero.interval) / Level.tileWidth) + "." + ((600000 / Game.hero.interval / Level.tileWidth) % 10) + "\u0268\u0269" + " " + Game.hero.moveCost + "\u026e\u026f" + " " + Game.hero.moveTime + "\u0270\u0271" + "\n" + cities);
    }
}
