package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/** The client's shared state and its one connection to the game server. */
public final class Game {
    /** The running MIDlet. */
    public static Object midlet;
    /** The server's address, a socket:// URL taken from the application property Server-Address. */
    public static String serverAddress;

    public static String loginName;
    public static String loginPassword;
    public static String savedPassword;
    public static boolean loggedIn;

    public static long bytesSent;
    public static long bytesReceived;
    public static long sessionStart;

    private static StreamConnection connection;
    private static DataInputStream input;
    private static DataOutputStream output;

    /**
     * Sends the packet and waits for the reply, which it leaves in p.in. Each message goes as an int
     * length and that many bytes. The connection opens on the first send; after a failure it is
     * closed and the next send opens it again.
     */
    public static synchronized void send(Packet p) throws IOException {
        try {
            if (connection == null) {
                connection = (StreamConnection) Connector.open(serverAddress);
                input = connection.openDataInputStream();
                output = connection.openDataOutputStream();
                sessionStart = System.currentTimeMillis();
            }
            byte[] data = p.toByteArray();
            output.writeInt(data.length);
            output.write(data);
            output.flush();
            bytesSent += data.length + 4;
            byte[] reply = new byte[input.readInt()];
            input.readFully(reply);
            bytesReceived += reply.length + 4;
            p.in = new DataInputStream(new ByteArrayInputStream(reply));
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    public static synchronized void disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        connection = null;
    }

    /**
     * Logs in: 1400000 [UTF name][UTF password]. Reply 1400001 is success: [int apiLevel], the hero
     * stream, then the settings (readSettings). 1400002 carries the refusal's reason. Returns null
     * once logged in, else the reason.
     */
    public static String login(String name, String password) throws IOException {
        Packet p = new Packet();
        p.begin(1400000);
        p.out.writeUTF(name);
        p.out.writeUTF(password);
        send(p);
        int code = p.in.readInt();
        if (code == 1400001) {
            apiLevel = p.in.readInt();
            // a login's hero stream starts anew, whoever was logged in before
            Strategy.resetQueue();
            hero.load(p.in);
            readSettings(p.in);
            loginName = name;
            loginPassword = password;
            savedPassword = password;
            loggedIn = true;
            return null;
        }
        if (code == 1400002) {
            return p.in.readUTF();
        }
        throw new IOException("login reply " + code);
    }

    /**
     * Makes a new hero: 1402000 [UTF name][UTF password][byte race]. Reply 1402001 is success,
     * 1402002 carries the refusal's reason. Returns null once made, else the reason.
     */
    public static String register(String name, String password, int race) throws IOException {
        Packet p = new Packet();
        p.begin(1402000);
        p.out.writeUTF(name);
        p.out.writeUTF(password);
        p.out.writeByte(race);
        send(p);
        int code = p.in.readInt();
        if (code == 1402001) {
            return null;
        }
        if (code == 1402002) {
            return p.in.readUTF();
        }
        throw new IOException("register reply " + code);
    }

    /** The settings that follow the hero stream in the login reply, each part in this order. */
    private static void readSettings(DataInputStream in) throws IOException {
        readAccountSettings(in);
        readItemSettings(in);
        readShopSettings(in);
        readClanSettings(in);
    }

    // ---- account settings, the menus ----
    /**
     * The account settings of the login reply: [int minPasswordLength][int maxPasswordLength]
     * [int minDamageFactor][int maxDamageFactor][int baseLimit].
     */
    static void readAccountSettings(DataInputStream in) throws IOException {
        minPasswordLength = in.readInt();
        maxPasswordLength = in.readInt();
        minDamageFactor = in.readInt();
        maxDamageFactor = in.readInt();
        baseLimit = in.readInt();
    }

    // ---- startup data, the map ----
    /** The map's stages kept in the record stores, one record each, in the order they are loaded. */
    private static final int[] FIXED_STAGES = {1, 2, 3, 4, 18, 5};
    /** The stages that come live on entering the map, after the fixed ones. */
    private static final int[] LIVE_STAGES = {16, 6, 7};
    /** Id of the hero's record in the scene; the others are overlay ids, 10000 + enemy, Body.MARKER_ID + state. */
    private static final short HERO_ID = -1;
    /** Drawn over a quest giver for the states of RuleSet.updateState 1 to 4. */
    private static final String[] QUEST_MARKS = {"", "-", "?", "*", "!"};
    /** The map enterMap loaded, put in place by the next frame (updateWorld). */
    private static TileMap nextMap;
    /** What the last frame draws, in depth order. */
    private static EventQueue scene;
    /** The camera place that would centre the hero, toward which ClientHolder eases the camera. */
    private static final Camera heroView = new Camera();
    /**
     * The enemy (index into enemyList.cells) that touched the hero and started the encounter on
     * offer, or -1. The hero stands still (phase 1) meanwhile; the battle start takes it from here.
     */
    public static int encounter = -1;

    /**
     * After login: the startup data (1410000), then the hero's map (enterMap). Shows the busy
     * indicator meanwhile; a failure is shown and logged.
     */
    public static void enterWorld() {
        loader.show(true);
        try {
            readStartupData();
            enterMap();
        } catch (Exception e) {
            logError("Can't enter the world", true, true, e);
        }
        Progress.finish();
    }

    /** Sends p, whose command is command; returns its reply after the code command + 1, else throws the reason. */
    private static DataInputStream exchange(Packet p, int command) throws IOException {
        send(p);
        int code = p.in.readInt();
        if (code != command + 1) {
            throw new IOException(code == command + 2 ? p.in.readUTF() : "reply " + code + " to " + command);
        }
        return p.in;
    }

    /**
     * 1410000, reply [short n][n x SpriteFrame] the animation slots (Skill.all), the sprite table
     * (SpriteData.loadAll), the skill table (CityInfo.load), [short n][n x Level] the terrain types,
     * [short n][n x overlay type] (readOverlayType), the enemies' rules [int leashFactor][int
     * attackDistanceSq][int rearmDistanceSq][short n][n x [short k][k x (int dx, int dy, int wait)]]
     * (Enemy.patterns), [int sizeY][int sizeX][int anchorY][int anchorX] the hero's collision box,
     * then a full hero stream, which sums his skills with the table just read.
     */
    private static void readStartupData() throws IOException {
        Packet p = new Packet();
        p.begin(1410000);
        DataInputStream in = exchange(p, 1410000);
        Skill[] slots = new Skill[in.readShort()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Skill();
            slots[i].anim = new Anim(new SpriteFrame(in));
        }
        Skill.all = slots;
        SpriteData.loadAll(in);
        CityInfo.load(p);
        Level[] terrain = new Level[in.readShort()];
        for (int i = 0; i < terrain.length; i++) {
            terrain[i] = new Level(in);
        }
        OverlayType[] types = new OverlayType[in.readShort()];
        int animated = 0;
        for (int i = 0; i < types.length; i++) {
            types[i] = readOverlayType(in);
            animated += types[i].active ? 1 : 0;
        }
        int[] watched = new int[animated];
        for (int i = 0, k = 0; i < types.length; i++) {
            if (types[i].active) {
                watched[k++] = i;
            }
        }
        terrainTypes = terrain;
        overlayTypes = types;
        animatedOverlayTypes = watched;
        Enemy.leashFactor = in.readInt();
        Enemy.attackDistanceSq = in.readInt();
        Enemy.rearmDistanceSq = in.readInt();
        int[][][] patterns = new int[in.readShort()][][];
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = new int[in.readShort()][];
            for (int j = 0; j < patterns[i].length; j++) {
                patterns[i][j] = new int[]{in.readInt(), in.readInt(), in.readInt()};
            }
        }
        Enemy.patterns = patterns;
        // The new box empties the hero's queue, so the snapshot that follows is taken whatever its version.
        Strategy.setBounds(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        hero.load(in);
    }

    /**
     * An overlay type: its SpriteFrame, [int offsetX][int offsetY][boolean active][boolean
     * makesWalkable][boolean makesUnwalkable][int tileCode][int overrideColor][int yOffset].
     */
    private static OverlayType readOverlayType(DataInputStream in) throws IOException {
        OverlayType t = new OverlayType();
        t.frame = new Anim(new SpriteFrame(in));
        t.offsetX = in.readInt();
        t.offsetY = in.readInt();
        t.active = in.readBoolean();
        t.makesWalkable = in.readBoolean();
        t.makesUnwalkable = in.readBoolean();
        t.tileCode = in.readInt();
        t.overrideColor = in.readInt();
        t.yOffset = in.readInt();
        return t;
    }

    /**
     * 1420000, reply [int mapId][UTF label][int version][int x][int y] (the hero's place in map
     * pixels), the live stages 16, 6 and 7, [short n][n x RuleSet2] the quest journal and [short
     * tracked] the index of the quest the world map marks (-1 none). The map's fixed stages are
     * read from the record stores named after its id and version; when missing they are asked for
     * with 1430000 [int mapId], reply [int length][bytes] per stage, and kept. The map goes in
     * place on the next frame.
     */
    public static void enterMap() throws Exception {
        level = null;
        nextMap = null;
        mapLoading = true;
        Packet p = new Packet();
        p.begin(1420000);
        DataInputStream in = exchange(p, 1420000);
        int id = in.readInt();
        TileMap map = new TileMap();
        map.label = in.readUTF();
        String store = "map" + id + "_" + in.readInt();
        int x = in.readInt();
        int y = in.readInt();
        byte[][] stages = new byte[FIXED_STAGES.length][];
        boolean kept = true;
        for (int i = 0; i < stages.length && kept; i++) {
            kept = (stages[i] = RecordCache.readRecord(store, i)) != null;
        }
        if (!kept) {
            Packet m = new Packet();
            m.begin(1430000);
            m.out.writeInt(id);
            DataInputStream stagesIn = exchange(m, 1430000);
            int size = 0;
            for (int i = 0; i < stages.length; i++) {
                stagesIn.readFully(stages[i] = new byte[stagesIn.readInt()]);
                size += stages[i].length;
            }
            if (RecordCache.createStore(store, size)) {
                for (int i = 0; i < stages.length; i++) {
                    RecordCache.addRecord(store, stages[i], i);
                }
            }
        }
        for (int i = 0; i < stages.length; i++) {
            map.loadStage(p, new DataInputStream(new ByteArrayInputStream(stages[i])), font, FIXED_STAGES[i]);
        }
        for (int i = 0; i < LIVE_STAGES.length; i++) {
            map.loadStage(p, in, font, LIVE_STAGES[i]);
        }
        Listener journal = Listener.instance;
        journal.entries.removeAllElements();
        for (int i = in.readShort(); i > 0; i--) {
            journal.entries.addElement(new RuleSet2(in));
        }
        int tracked = in.readShort();
        journal.tracked = tracked >= 0 ? (RuleSet2) journal.entries.elementAt(tracked) : null;
        mapId = id;
        encounter = -1;
        hero.resetTo(x, y);
        nextMap = map;
    }

    /**
     * The world's part of a frame: puts a newly loaded map in place; then the hero walks by the
     * pressed keys, the camera is sent after him, the objects, the hero and the enemies near him
     * (which move) are queued in depth order for drawWorld, an enemy touching the hero starts an
     * encounter, and the quest givers' markers and the journal's highlights are brought up to date.
     */
    public static void updateWorld() {
        if (nextMap != null) {
            level = nextMap;
            nextMap = null;
            mapLoading = false;
            hero.centerOn(camera, level);
            targetPosition[0] = camera.x;
            targetPosition[1] = camera.y;
            ClientHolder.instance.updateViewport(camera);
            renderer.reset();
            renderer.renderDirty(camera, level, terrainTypes);
        }
        TileMap map = level;
        if (map == null || mapLoading) {
            return;
        }
        hero.updateDirection();
        hero.update(map, terrainTypes, overlayTypes);
        heroView.width = camera.width;
        heroView.height = camera.height;
        hero.centerOn(heroView, map);
        targetPosition[0] = heroView.x;
        targetPosition[1] = heroView.y;
        EventQueue queue = new EventQueue();
        map.collectObjects(camera, queue);
        queue.insertSorted(new EventRecord((short) hero.cellX, (short) hero.cellY, HERO_ID, (short) hero.cellY));
        int touched = enemyList.scanNearbyCells(camera, hero, map, terrainTypes, overlayTypes, queue);
        if (touched >= 0 && encounter < 0) {
            encounter = touched;
            enemyList.cells[touched].armed = false;
            hero.markActive();
        }
        if (map.triggers != null) {
            map.updateTriggers(hero, Listener.instance);
        }
        java.util.Vector quests = Listener.instance.entries;
        for (int i = 0; i < quests.size(); i++) {
            ((RuleSet2) quests.elementAt(i)).collectMatches(map, enemyList, hero);
        }
        RuleSet2 tracked = Listener.instance.tracked;
        for (int i = 0; tracked != null && i < tracked.groupIds.length; i++) {
            enemyList.cells[tracked.groupIds[i]].highlighted = true;
        }
        scene = queue;
    }

    /** Draws the last frame's scene over the map's tiles, in depth order, through the camera. */
    public static void drawWorld(javax.microedition.lcdui.Graphics g) {
        EventQueue queue = scene;
        TileMap map = level;
        if (map == null || queue == null) {
            return;
        }
        g.translate(-camera.x, -camera.y);
        try {
            for (EventRecord r = queue.head; r != null; r = r.next) {
                int id = r.unitId;
                if (id == HERO_ID) {
                    hero.draw(g);
                } else if (id > Body.MARKER_ID) {
                    String mark = QUEST_MARKS[id - Body.MARKER_ID];
                    font.drawString(g, mark, r.x - font.stringWidth(mark) / 2, r.y - Level.tileHeight - font.height);
                } else if (id >= 10000) {
                    enemyList.cells[id - 10000].draw(g, camera, map, true);
                } else {
                    OverlayType t = overlayTypes[id];
                    t.frame.drawAt(g, r.x - t.offsetX, r.y - t.offsetY);
                }
            }
        } finally {
            g.translate(camera.x, camera.y);
        }
    }

    /**
     * The world map (main menu row "map", dialog 96): sends command [int mapId][int n][n x (int x,
     * int y)] with the marks it shows; the reply [int command + 1][UTF name] names the map, which
     * is returned (the map id when there is no answer).
     */
    public static String requestMap(int command, int mapId, int[][] marks) {
        loader.show(true);
        String name = String.valueOf(mapId);
        try {
            Packet p = new Packet();
            p.begin(command);
            p.out.writeInt(mapId);
            p.out.writeInt(marks.length);
            for (int i = 0; i < marks.length; i++) {
                p.out.writeInt(marks[i][0]);
                p.out.writeInt(marks[i][1]);
            }
            name = exchange(p, command).readUTF();
        } catch (Exception e) {
            logError("Can't get the world map", true, true, e);
        }
        Progress.finish();
        return name;
    }

    // ---- inventory ----
    /**
     * The inventory settings of the login reply, into the fields of the menus section (menusinv):
     * the trade and market settings, the upgrade tables and stone, per pet skill (speed, pull,
     * knockback, ally boost, freeze, burn, range, health) its value table and training item, then
     * the training tables. A table is [short n][n ints].
     */
    static void readItemSettings(DataInputStream in) throws IOException {
        marketFeePercent = in.readInt();
        instantSellPercent = in.readInt();
        marketMinPercent = in.readInt();
        marketMaxPercent = in.readInt();
        tradeMinPercent = in.readInt();
        tradeMaxPercent = in.readInt();
        clanTradeMinPercent = in.readInt();
        clanTradeMaxPercent = in.readInt();
        tradeTaxPercent = in.readInt();
        clanTradeTaxPercent = in.readInt();
        tradeFee = in.readInt();
        tradeTimeout = in.readInt();
        upgradeBonus = readTable(in);
        upgradeStoneCounts = readTable(in);
        upgradeCosts = readTable(in);
        upgradeChances = readTable(in);
        upgradeStoneId = in.readInt();
        upgradeStoneName = in.readUTF();
        upgradeStoneForSale = in.readBoolean();
        petSpeedValues = readTable(in);
        petSpeedItemId = in.readInt();
        petSpeedItemName = in.readUTF();
        petSpeedItemForSale = in.readBoolean();
        petPullValues = readTable(in);
        petPullItemId = in.readInt();
        petPullItemName = in.readUTF();
        petPullItemForSale = in.readBoolean();
        petKnockbackValues = readTable(in);
        petKnockbackItemId = in.readInt();
        petKnockbackItemName = in.readUTF();
        petKnockbackItemForSale = in.readBoolean();
        petAllyBoostValues = readTable(in);
        petAllyBoostItemId = in.readInt();
        petAllyBoostItemName = in.readUTF();
        petAllyBoostItemForSale = in.readBoolean();
        petFreezeValues = readTable(in);
        petFreezeItemId = in.readInt();
        petFreezeItemName = in.readUTF();
        petFreezeItemForSale = in.readBoolean();
        petBurnValues = readTable(in);
        petBurnItemId = in.readInt();
        petBurnItemName = in.readUTF();
        petBurnItemForSale = in.readBoolean();
        petRangeValues = readTable(in);
        petRangeItemId = in.readInt();
        petRangeItemName = in.readUTF();
        petRangeItemForSale = in.readBoolean();
        petHealthValues = readTable(in);
        petHealthItemId = in.readInt();
        petHealthItemName = in.readUTF();
        petHealthItemForSale = in.readBoolean();
        petTrainItemCounts = readTable(in);
        petTrainCosts = readTable(in);
        petTrainChances = readTable(in);
    }

    private static int[] readTable(DataInputStream in) throws IOException {
        int[] table = new int[in.readShort()];
        for (int i = 0; i < table.length; i++) {
            table[i] = in.readInt();
        }
        return table;
    }

    // ---- shop ----
    /**
     * The shop's settings: [int goldPerCrystal, skillResetPrice, securityPrice, inventorySlotPrice,
     * raceChangePrice, genderChangePrice, petRenamePrice][long securityDuration, premiumDuration]
     * [byte n, n x (int price, UTF expRate, UTF goldRate)][int skillResetMode, serverId]
     * [UTF smsNumber, smsText, smsCost].
     */
    static void readShopSettings(DataInputStream in) throws IOException {
        goldPerCrystal = in.readInt();
        skillResetPrice = in.readInt();
        securityPrice = in.readInt();
        inventorySlotPrice = in.readInt();
        raceChangePrice = in.readInt();
        genderChangePrice = in.readInt();
        petRenamePrice = in.readInt();
        securityDuration = in.readLong();
        premiumDuration = in.readLong();
        int n = in.readByte();
        premiumPrices = new int[n];
        premiumExpRates = new String[n];
        premiumGoldRates = new String[n];
        for (int i = 0; i < n; i++) {
            premiumPrices[i] = in.readInt();
            premiumExpRates[i] = in.readUTF();
            premiumGoldRates[i] = in.readUTF();
        }
        skillResetMode = in.readInt();
        serverId = in.readInt();
        smsNumber = in.readUTF();
        smsText = in.readUTF();
        smsCost = in.readUTF();
    }

    // ---- clan ----
    /**
     * The clan settings of the login reply: [int joinCost][int minLevel] (an application's price in
     * crystals and the hero level it needs), [boolean isOfficer][boolean isElder] (the hero's rank,
     * which lets it accept applications), [int n] n x [UTF name] (the realm's clans, screen 80).
     */
    static void readClanSettings(DataInputStream in) throws IOException {
        joinCost = in.readInt();
        minLevel = in.readInt();
        ClanTab.isOfficer = in.readBoolean();
        ClanTab.isElder = in.readBoolean();
        ClanTab.clans = new String[in.readInt()];
        for (int i = 0; i < ClanTab.clans.length; i++) {
            ClanTab.clans[i] = in.readUTF();
        }
    }

    // ---- battle: the encounter, its query and the exchanges ----
    /** Ms between two battle exchanges (1300010) of a running battle. */
    private static final int TURN_TIME = 300;
    /** True from an encounter until its battle is over or declined (the battle thread runs). */
    private static boolean battleOn;

    /**
     * The battle's part of a frame: an encounter (Game.encounter) starts the battle thread
     * (runBattle); a running battle advances (Game2.tick) and queues its units for drawBattle.
     */
    public static void updateBattle() {
        final int enemy = encounter;
        if (enemy >= 0 && !battleOn) {
            battleOn = true;
            new Thread() {
                public void run() {
                    runBattle(enemy);
                }
            }.start();
        }
        Game2 battle = Game2.current();
        if (battle != null) {
            battle.tick();
            battle.markAllDirty();
        }
    }

    /** Draws the running battle over the world: the units, their bars and popups, the casts. */
    public static void drawBattle(javax.microedition.lcdui.Graphics g) {
        Game2 battle = Game2.current();
        if (battle == null) {
            return;
        }
        g.translate(-camera.x, -camera.y);
        try {
            battle.draw(g);
            battle.drawPendingHits(g);
        } finally {
            g.translate(camera.x, camera.y);
        }
    }

    /** A key pressed in the world: true when a running battle took it (Player.keyPressed). */
    public static boolean battleKey(int keyCode, int action) {
        Game2 battle = Game2.current();
        return battle != null && Player.keyPressed(battle, keyCode, action);
    }

    /**
     * The battle thread of the encounter with the map's enemy (index into enemyList.cells).
     * 1300000 [int enemy][int x][int y] (the hero's place in map pixels), reply [boolean local][boolean fleeAllowed][boolean retreatAllowed]
     * [int seconds][UTF question][the battle's snapshot (Game2)]; the battle waits (pending)
     * while the query (BattleConfirmScreen, action 6) counts the seconds down, which then says
     * yes. Accepted, or not fled from a battle the server runs (not local), it runs: every
     * TURN_TIME 1300010 [int n][n x Message], reply [int n][n x BattleEvent][boolean over], when
     * over followed by [boolean won][UTF result] and the hero stream; a won battle counts the
     * beaten enemy's name in each quest of the journal (RuleSet2.nextCount). Then, or when declined
     * or fled, the map is restored and the hero is back in the world.
     */
    static void runBattle(int enemy) {
        Game2 battle = null;
        try {
            Packet p = new Packet();
            p.begin(1300000);
            p.out.writeInt(enemy);
            p.out.writeInt(hero.cellX);
            p.out.writeInt(hero.cellY);
            DataInputStream in = exchange(p, 1300000);
            BattleInfo.localBattle = in.readBoolean();
            BattleInfo.escapeRules.fleeAllowed = in.readBoolean();
            BattleInfo.escapeRules.retreatAllowed = in.readBoolean();
            int seconds = in.readInt();
            String question = in.readUTF();
            battle = new Game2(level, in);
            renderer.reset();
            BattleInfo.offsetX = enemyList.cells[enemy].cellX;
            BattleInfo.offsetY = enemyList.cells[enemy].cellY;
            Game2.setPending(battle);
            BattleConfirmScreen query = new BattleConfirmScreen(6, -2, "");
            // the countdown's end answers the active tab's dialog with yes
            TabCatalog.instance.activeTab = query;
            query.showConfirm(6, question);
            // the query takes the keys: their releases go to it, so the held ones are let go here
            hero.clearSignals();
            ClientHolder.instance.startCountdown(seconds, 6);
            while (TabCatalog.instance.activeTab == query && Game2.current() != battle) {
                Thread.sleep(50);
            }
            ClientHolder.instance.stopCountdown();
            if (Game2.current() != battle && !BattleInfo.localBattle) {
                // the server's battle goes on unless fled (leaveBattle dropped it)
                Game2.promotePending();
            }
            if (Game2.current() == battle) {
                Player.selectedUnitId = battle.player.unitIds.isEmpty() ? -1 : ((Integer) battle.player.unitIds.elementAt(0)).intValue();
                playBattle(battle, enemyList.cells[enemy].name);
            }
        } catch (Exception e) {
            logError("The battle failed", true, true, e);
        }
        Progress.finish();
        if (battle != null) {
            Game2.setCurrent(null);
            level.undoChanges();
            level.flushDeferred();
            renderer.reset();
        }
        hero.markInactive();
        encounter = -1;
        battleOn = false;
    }

    /** The exchanges of a running battle with the enemy of that name until the server ends it; its result is shown as a toast. */
    private static void playBattle(Game2 battle, String enemy) throws Exception {
        while (true) {
            Message[] orders = battle.drainMessages();
            Packet p = new Packet();
            p.begin(1300010);
            p.out.writeInt(orders.length);
            for (int i = 0; i < orders.length; i++) {
                orders[i].write(p.out);
            }
            DataInputStream in = exchange(p, 1300010);
            Progress.finish();
            BattleEvent[] events = new BattleEvent[in.readInt()];
            for (int i = 0; i < events.length; i++) {
                events[i] = BattleEvent.read(in);
            }
            battle.addEvents(events);
            if (in.readBoolean()) {
                boolean won = in.readBoolean();
                String result = in.readUTF();
                hero.load(in);
                for (int i = 0; won && i < Listener.instance.entries.size(); i++) {
                    ((RuleSet2) Listener.instance.entries.elementAt(i)).nextCount(enemy);
                }
                // the last events (the deaths) play out first
                while (!battle.isEventQueueEmpty()) {
                    Thread.sleep(50);
                }
                Thread.sleep(1000);
                ActionDispatcher.showMessage(result);
                return;
            }
            Thread.sleep(TURN_TIME);
        }
    }

    // ---- push: what the server tells unasked, another hero's equipment ----
    /** Ms between two world exchanges (1440000). */
    private static final int PUSH_TIME = 3000;
    /** When the next world exchange is due. */
    private static long nextPush;
    /** True while a world exchange runs (on its own thread). */
    private static boolean pushing;

    /**
     * Each frame: while the hero is in the world (map loaded, no battle, no menu or dialog open),
     * every PUSH_TIME one world exchange (exchangeWorld) on a thread of its own.
     */
    public static void updatePush() {
        if (pushing || level == null || mapLoading || battleOn || encounter >= 0 || TabCatalog.instance.activeTab != null
                || System.currentTimeMillis() < nextPush) {
            return;
        }
        pushing = true;
        new Thread() {
            public void run() {
                exchangeWorld();
            }
        }.start();
    }

    /**
     * 1440000 [int x][int y] (the hero's place in map pixels), reply what happened since: [boolean
     * offer][UTF question, when offer] a trade offer, asked as confirm 47 of the dialog host 106
     * (InventoryMenu, which answers it with 4343000), and [int enemy] the map's enemy whose battle
     * the server offers (-1 none), which goes the way of an encounter (updateBattle, runBattle).
     */
    static void exchangeWorld() {
        try {
            Packet p = new Packet();
            p.begin(1440000);
            p.out.writeInt(hero.cellX);
            p.out.writeInt(hero.cellY);
            DataInputStream in = exchange(p, 1440000);
            String offer = in.readBoolean() ? in.readUTF() : null;
            int enemy = in.readInt();
            if (offer != null && TabCatalog.instance.activeTab == null) {
                InventoryMenu host = new InventoryMenu();
                TabCatalog.instance.activeTab = host;
                host.showConfirm(47, offer);
                hero.clearSignals();
            } else if (enemy >= 0 && encounter < 0) {
                encounter = enemy;
                hero.markActive();
            }
        } catch (Exception e) {
            logError("The world exchange failed", false, true, e);
        }
        nextPush = System.currentTimeMillis() + PUSH_TIME;
        pushing = false;
    }

    /**
     * Another hero's equipment, view only (slot view 74 of InventoryMenu; back leads to screen 63):
     * 1442000 [UTF name], reply [int style][int variant][Sprite look][short n][n x item]
     * (Strategy.readItem), each item shown in its type's slot; 1442002 [UTF reason] is shown.
     */
    public static void showEquipment(String name) {
        loader.show(true);
        try {
            Packet p = new Packet();
            p.begin(1442000);
            p.out.writeUTF(name);
            DataInputStream in = exchange(p, 1442000);
            int style = in.readInt();
            int variant = in.readInt();
            Sprite look = new Sprite(in);
            // one entry per item type; the types 0 to 10 each have a slot (InventoryMenu.SLOT_TYPES)
            String[] titles = new String[11];
            String[] descriptions = new String[titles.length];
            Item[] items = new Item[titles.length];
            for (int i = in.readShort(); i > 0; i--) {
                Item item = Strategy.readItem(in);
                titles[item.type] = item.slotTitle;
                descriptions[item.type] = item.slotDescription;
                items[item.type] = item;
            }
            // loadSlots takes only the number of types from its fourth argument
            new InventoryMenu().loadSlots(style, variant, titles, titles, descriptions, items, look);
        } catch (Exception e) {
            logError(String.valueOf(e.getMessage()), true, true, e);
        }
        Progress.finish();
    }
    // ---- end push ----

    // ---- busy indicator, client mode, the login settings ----
    /** The one busy indicator: loader.show(true) before a blocking exchange, Progress.finish() after. */
    public static final Progress loader = new Progress();
    /** True while a message of TabCatalog.sendMessage is on screen. */
    public static boolean dialogPending;
    /** The view TabCatalog.reloadPrimary/reloadSecondary reload; none while null. */
    public static View activeView;
    /** Id of the current map, shown by the world map of the main menu. */
    public static int mapId;
    /** Factors, in thousandths, of the hero's damage range in the status (minimum, maximum). */
    public static int minDamageFactor = 1000;
    public static int maxDamageFactor = 1000;
    /** Password length the settings screen accepts. */
    public static int minPasswordLength = 6;
    public static int maxPasswordLength = 12;
    /** Auto-login: log in with the saved name and password without typing them. */
    public static boolean autoLogin;
    /** The client's mode: 0 at the login screen, 1 in the game. */
    public static int currentMode;

    /** Enters mode and saves the login settings (name, auto-login flag and, with it, the password). */
    public static void switchMode(int mode) {
        currentMode = mode;
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(loginName == null ? "" : loginName);
            out.writeBoolean(autoLogin);
            out.writeUTF(autoLogin && savedPassword != null ? savedPassword : "");
            byte[] data = bytes.toByteArray();
            javax.microedition.rms.RecordStore store = openStore("settings", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
            }
            closeStore(store);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads what switchMode saved, if anything: loginName, autoLogin and savedPassword. */
    public static void loadSettings() {
        try {
            javax.microedition.rms.RecordStore store = openStore("settings", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
                loginName = in.readUTF();
                autoLogin = in.readBoolean();
                savedPassword = in.readUTF();
            }
            closeStore(store);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Leaving the game: saves the login settings, closes the connection and ends the MIDlet. */
    public static void quitGame() {
        switchMode(0);
        ((GameMIDlet) midlet).quit();
    }

    // ---- drawing: fonts, screen, camera target, overlays ----
    /** The bitmap fonts for text and for titles and the countdown digits; Font.loadFonts loads them. */
    public static Font font;
    public static Font titleFont;
    /** The screen's size in pixels (width, height; x and y stay 0), which the canvas keeps up to date. */
    public static final Camera screen = new Camera();
    /** The camera position, in map pixels, that ClientHolder.updateScene moves the camera toward. */
    public static final int[] targetPosition = new int[2];
    /** Per-frame HUD counters, cleared by ClientHolder.updateScene at the start of each frame. */
    public static final CounterState hud = new CounterState(0);
    /** Views drawn over the map; each is refreshed every frame after the camera moves. */
    public static View[] overlays = new View[0];
    // ---- the hero, the protocol level, the follower, errors ----
    /** The player's hero: the very object Strategy.current (one hero, no copy). */
    public static final Strategy hero = Strategy.current;
    /**
     * The server's protocol version: from 7 on the streams carry the parts read under
     * "apiLevel >= 7" (item uids, trades, quest marks). login sets it from the login reply.
     */
    public static int apiLevel;
    /** Inventory places every hero has; Strategy.getLimit adds the bought and bonus places. */
    public static int baseLimit;
    /**
     * The follower (Strategy's pet) steps after the hero until it is within this squared distance
     * in pixels; from below it lines up followOffsetX pixels to the hero's left. After each hero
     * update it is put back at the spawn offset from the hero. These are defaults: nothing in the
     * tree sets them.
     */
    public static int followRadiusSq = 24 * 24;
    public static int followOffsetX = 16;
    public static int spawnOffsetX = -16;
    public static int spawnOffsetY = 0;
    /**
     * Animation frames CharRender draws the follower with: x while it stands, y while it walks.
     * Nothing advances them yet (the frame loop would), so the follower shows frame 0.
     */
    public static int x;
    public static int y;

    /**
     * Logs a failure: the text and the exception, with its stack trace when trace is set, and shows
     * the text on screen when show is set.
     */
    public static void logError(String text, boolean show, boolean trace, Exception e) {
        System.out.println(text + ": " + e);
        if (trace) {
            e.printStackTrace();
        }
        if (show && ClientHolder.instance != null) {
            ClientHolder.instance.showMessage(text);
        }
    }

    /**
     * The hero's values changed (Strategy applied an update): the open view, if any, redraws from
     * them, after reloading its first part when reload is set.
     */
    public static void refresh(boolean reload) {
        View view = activeView;
        if (view != null) {
            if (reload) {
                view.reloadPrimary();
            }
            view.refresh();
        }
    }

    /**
     * How a monster's level compares with the hero's, as a 1-based index into Assets.levelIcons:
     * 1 lower, 2 the same, 3 higher.
     */
    public static int compareLevels(int level, int heroLevel) {
        if (level < heroLevel) {
            return 1;
        }
        return level == heroLevel ? 2 : 3;
    }
    // ---- the current map, its types and enemies, record stores ----
    /** The current map. */
    public static TileMap level;
    /** Draws the current map's tiles (ClientHolder drives it each frame). */
    public static TileMapView renderer = new TileMapView();
    /**
     * The terrain (tile) types, indexed by TileMap.tileTypes. For the map a Level's active means
     * walkable, offsetX is its blend priority (the lower one's edge strip is drawn over a border)
     * and offsetY its minimap colour.
     */
    public static Level[] terrainTypes = new Level[0];
    /** The overlay types, indexed by TileMap.overlayTypes and CellObject.overlayIndex. */
    public static OverlayType[] overlayTypes = new OverlayType[0];
    /** The ids of the overlay types whose animation ClientHolder.paintGame watches for changes. */
    public static int[] animatedOverlayTypes = new int[0];
    /** True while the map is being loaded: the map view then draws nothing and keeps no buffers. */
    public static boolean mapLoading;
    /** The current map's enemies. */
    public static SpatialGrid enemyList = new SpatialGrid();
    /**
     * How far past the camera, in pixels, TileMap.collectObjects still takes objects, so that
     * images reaching into the view from outside it are drawn. The bottom margin is larger because
     * objects stand on their bottom cell and reach up.
     */
    public static int marginLeft = 36;
    public static int marginTop = 36;
    public static int marginRight = 36;
    public static int marginBottom = 72;
    /**
     * How RecordCache keeps map data: 1 makes room for each new store by evicting the oldest
     * ones, 3 caches nothing, any other value caches without checking the room.
     */
    public static int storageMode = 1;
    /** What TimedPair.getMode gives for an enabled and for a disabled pair. */
    public static int enabledPairMode;
    public static int disabledPairMode;

    public static javax.microedition.rms.RecordStore openStore(String name, boolean create)
            throws javax.microedition.rms.RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(name, create);
    }

    public static void closeStore(javax.microedition.rms.RecordStore store)
            throws javax.microedition.rms.RecordStoreException {
        store.closeRecordStore();
    }

    /** Shows the player an error as an on-screen message, and logs it. */
    public static void showError(String text) {
        System.out.println("error: " + text);
        ClientHolder.instance.showMessage(text);
    }
    // ---- battle drawing ----
    /** The view onto the map that the battle (Game2.draw, GameActor) is drawn through. */
    public static Camera camera = new Camera();
    /** Font of the hp number that replaces a battle unit's hp bar; Assets.init defaults it to font. */
    public static Font numberFont;
    /** Width in pixels that a battle unit's damage or hp number takes per character. */
    public static int glyphSize = 6;
    // ---- item settings: trade, upgrade, pet training ----
    /*
     * The server's trade, upgrade and pet-training settings that InventoryMenu reads, filled from the
     * login reply by readItemSettings; these are the defaults until then (slotLimits keeps its own).
     */
    /** Market listing fee, percent of the price asked; paid in gold up front. */
    public static int marketFeePercent = 5;
    /** Instant sale to the state pays this percent of the gold price. */
    public static int instantSellPercent = 40;
    /** Allowed price band of a market listing, percent of Item.totalPrice. */
    public static int marketMinPercent = 50;
    public static int marketMaxPercent = 300;
    /** Allowed price band of a sale to a hero nearby, and to a clan member. */
    public static int tradeMinPercent = 50;
    public static int tradeMaxPercent = 300;
    public static int clanTradeMinPercent = 50;
    public static int clanTradeMaxPercent = 300;
    /** Tax kept from the price of a sale to a hero nearby / to a clan member, percent. */
    public static int tradeTaxPercent;
    public static int clanTradeTaxPercent;
    /** Gold a sale to a hero nearby costs up front (the seller's fine if the buyer refuses). */
    public static int tradeFee;
    /** Ms the busy bar of a sale to another hero runs while his answer is awaited; 0 = no bar. */
    public static int tradeTimeout;
    /**
     * How many items of each type (index = Item.type) the hero may wear: by default the number of
     * equipment slots of the type in InventoryMenu.SLOT_TYPES (type 8 has three, 0..10 one, others
     * none).
     */
    public static int[] slotLimits = new int[128];
    static {
        for (int i = 0; i < InventoryMenu.SLOT_TYPES.length; i++) {
            slotLimits[InventoryMenu.SLOT_TYPES[i]]++;
        }
    }
    /**
     * Upgrade tables, indexed by the item's upgrade level (read through valueAt): the stat bonus in
     * percent, the stones needed, the gold cost and the chance of success in percent; and the stone
     * item (template id, name, whether the market sells it).
     */
    public static int[] upgradeBonus = {0};
    public static int[] upgradeStoneCounts = {0};
    public static int[] upgradeCosts = {0};
    public static int[] upgradeChances = {0};
    public static int upgradeStoneId;
    public static String upgradeStoneName = "";
    public static boolean upgradeStoneForSale;
    /**
     * Pet training: per skill (speed, pull, knockback, ally boost, freeze in ms, burn, range,
     * health) the value at each training level (a skill can be trained while its level is below the
     * last index) and the item training it needs (template id, name, whether the market sells it);
     * per training level the items needed, the gold cost and the chance of success in percent.
     */
    public static int[] petSpeedValues = {0};
    public static int[] petPullValues = {0};
    public static int[] petKnockbackValues = {0};
    public static int[] petAllyBoostValues = {0};
    public static int[] petFreezeValues = {0};
    public static int[] petBurnValues = {0};
    public static int[] petRangeValues = {0};
    public static int[] petHealthValues = {0};
    public static int petSpeedItemId;
    public static int petPullItemId;
    public static int petKnockbackItemId;
    public static int petAllyBoostItemId;
    public static int petFreezeItemId;
    public static int petBurnItemId;
    public static int petRangeItemId;
    public static int petHealthItemId;
    public static String petSpeedItemName = "";
    public static String petPullItemName = "";
    public static String petKnockbackItemName = "";
    public static String petAllyBoostItemName = "";
    public static String petFreezeItemName = "";
    public static String petBurnItemName = "";
    public static String petRangeItemName = "";
    public static String petHealthItemName = "";
    public static boolean petSpeedItemForSale;
    public static boolean petPullItemForSale;
    public static boolean petKnockbackItemForSale;
    public static boolean petAllyBoostItemForSale;
    public static boolean petFreezeItemForSale;
    public static boolean petBurnItemForSale;
    public static boolean petRangeItemForSale;
    public static boolean petHealthItemForSale;
    public static int[] petTrainItemCounts = {0};
    public static int[] petTrainCosts = {0};
    public static int[] petTrainChances = {0};

    /** table[index], the index clamped to the table (past the end: the last entry); 0 for none. */
    public static int valueAt(int[] table, int index) {
        if (table == null || table.length == 0) {
            return 0;
        }
        return table[Math.max(0, Math.min(index, table.length - 1))];
    }
    // ---- shop and clan settings, payments, battle choice ----
    /*
     * The server's shop and clan settings that CrystalShop and MenuScreen read, filled from the login
     * reply by readShopSettings and readClanSettings (joinCost, minLevel); until then every price is 1
     * (the shop divides the balance by several of them, so none may be 0), the durations one hour,
     * and no premium tiers.
     */
    /** Gold the player gets for one crystal. */
    public static int goldPerCrystal = 1;
    /** Crystal prices: skill reset, security, one more inventory place, race, gender, pet name. */
    public static int skillResetPrice = 1;
    public static int securityPrice = 1;
    public static int inventorySlotPrice = 1;
    public static int raceChangePrice = 1;
    public static int genderChangePrice = 1;
    public static int petRenamePrice = 1;
    /** Ms of security (refusing other players' attacks) and of premium that one unit buys. */
    public static long securityDuration = 3600000L;
    public static long premiumDuration = 3600000L;
    /** Premium tiers (rows of screen 92): crystal price, experience and gold factor shown. */
    public static int[] premiumPrices = new int[0];
    public static String[] premiumExpRates = new String[0];
    public static String[] premiumGoldRates = new String[0];
    /** Sent with the skill reset request (1457000). */
    public static int skillResetMode;
    /** Number of the game server, part of the text of a payment sms. */
    public static int serverId;
    /** The fixed payment sms (confirm 151): its number, its text and the price shown with them. */
    public static String smsNumber = "";
    public static String smsText = "";
    public static String smsCost = "";
    /** Crystals a clan application costs (clan page 81), and the hero level it needs. */
    public static int joinCost = 1;
    public static int minLevel = 1;
    /** Factor of the busy time shown while a battle offered by BattleConfirmScreen starts. */
    public static int timeScale = 1;
    /** When the player last did something; BattleConfirmScreen resets it after a remote battle query. */
    public static final IdleTimer idleTimer = new IdleTimer();

    /**
     * Sends an sms through the phone. This client has no messaging API (WMA, JSR 120) to send it
     * with, so it always answers false, and the caller shows the text and number to send by hand.
     */
    public static boolean sendSms(String number, String text) {
        return false;
    }

    /**
     * The build's settings, as application properties (the .jad): Partner-Version and
     * Store-Version are "true" in a partner's build and in an application store's build, which hide
     * payment rows of the shop; Region-Id is the region whose sms offers the shop asks for (0 when
     * unset).
     */
    public static boolean isPartnerVersion() {
        return "true".equals(appProperty("Partner-Version"));
    }

    public static boolean isStoreVersion() {
        return "true".equals(appProperty("Store-Version"));
    }

    public static int getRegionId() {
        return intProperty("Region-Id", 0);
    }

    /** The MIDlet's application property key, or null when unset or before the MIDlet runs. */
    public static String appProperty(String key) {
        return midlet == null ? null : ((javax.microedition.midlet.MIDlet) midlet).getAppProperty(key);
    }

    /** The application property key as an int, or fallback when it is unset or no number. */
    public static int intProperty(String key, int fallback) {
        String value = appProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // not a number: the fallback
            }
        }
        return fallback;
    }

    /** The player said yes to a local battle: the battle prepared for the offer starts. */
    public static void startLocalBattle() {
        Game2.promotePending();
    }

    /** The player said yes to a battle the server runs: the battle prepared for the offer starts. */
    public static void acceptBattle() {
        Game2.promotePending();
    }

    /**
     * The player declined or fled the battle offered: it is dropped, no battle runs, and the busy
     * indicator shown while it was starting is hidden.
     */
    public static void leaveBattle() {
        Game2.setPending(null);
        Game2.setCurrent(null);
        Progress.finish();
    }
}
