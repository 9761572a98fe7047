package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the game-server stand-in: the startup data and the map, its enemies and quests.
 *
 * 1410000 startup data: the animation slots, the sprite table, the skill table, the terrain and
 * overlay types, the enemies' rules, the hero's collision box and a full hero stream.
 * 1420000 enter the world: the hero's map (id, label, version), his place on it, the map's live
 * stages (16, 6, 7) and the quest journal. 1430000 [int mapId] the map's fixed stages (1, 2, 3, 4,
 * 18, 5), each as [int length][bytes], which the client keeps. 96 the world map, with the marks of
 * the tracked quest.
 *
 * The map: terrain types grass, road and water (not walkable), WIDTH x HEIGHT cells; a river down
 * column 8 with a bridge on the road in row 6, a row of trees, an old man (a quest trigger) who
 * offers one quest, and three enemies: a wolf patrolling east of the river that chases the hero, a
 * hare that stands and flees, and a wolf wandering by the enemies' patterns.
 */
class World {
    static final int TILE = 32;
    static final int WIDTH = 16;
    static final int HEIGHT = 12;
    static final int GRASS = 0;
    static final int ROAD = 1;
    static final int WATER = 2;
    /** Terrain types: image, walkable, blend priority (the lower one's strip covers a border), minimap colour. */
    static final String[] TERRAIN_IMAGES = {"/Data/All/map/grass.png", "/Data/All/map/road.png", "/Data/All/map/water.png"};
    static final boolean[] TERRAIN_WALKABLE = {true, true, false};
    static final int[] TERRAIN_PRIORITY = {2, 1, 3};
    static final int[] TERRAIN_COLOR = {0x3c8c3c, 0xc8b464, 0x2850b4};
    /** Overlay types: tree, old man, bridge, chest. */
    static final int TREE = 0;
    static final int OLD_MAN = 1;
    static final int BRIDGE = 2;
    static final int CHEST = 3;
    static final int TRIGGER = 409;

    private final GameServer server;
    final int mapId = 1;
    final String mapName = "Опушка";
    /** Changes when the map's fixed stages change, so that a kept copy is asked for again. */
    int mapVersion = 2;
    /** How often the map's fixed stages were asked for (1430000). */
    int mapRequests;
    /** The marks of the last world map request (96), {x, y} each. */
    int[][] lastMarks;
    /** Where the hero enters the map, in map pixels: where the world exchange (1440000) last reported him. */
    int heroX = 3 * TILE + TILE / 2;
    int heroY = 8 * TILE + TILE / 2;
    final int[][] tiles = new int[WIDTH][HEIGHT];
    /** Standing objects {x, y, overlay, height}, in map pixels. */
    final int[][] objects;
    /** The enemies: name, waypoints {x, y, wait}, movement type, step delay, aggro range, reaction, can attack, level code. */
    final String[] enemyNames = {"Волк", "Заяц", "Волк"};
    final int[][][] enemyWaypoints = {
        {{11 * TILE + 16, 2 * TILE + 16, 800}, {11 * TILE + 16, 9 * TILE + 16, 800}},
        {{5 * TILE + 16, 10 * TILE + 16, 0}},
        {{13 * TILE, 5 * TILE, 0}}};
    final int[] enemyMovement = {0, 1, 2};
    final int[] enemyStepDelay = {25, 20, 30};
    final int[] enemyAggroRange = {96, 64, 64};
    /** 0 flees, 2 chases, other values keep on. */
    final int[] enemyReaction = {2, 0, 1};
    final boolean[] enemyCanAttack = {true, false, true};
    final int[] enemyLevel = {10003, 10001, 20004};
    /** The quest the hero has taken: the enemy it counts, battles won against it so far (Arena) and needed. */
    static final String QUEST_ENEMY = "Волк";
    int wolvesKilled;
    int wolvesNeeded = 3;

    World(GameServer server) {
        this.server = server;
        // the hero walks one pixel in this many ms and looks like sprite 0 of the sprite table
        server.hero.interval = 20;
        server.hero.sprite = 0;
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                tiles[x][y] = x == 8 ? WATER : y == 6 ? ROAD : GRASS;
            }
        }
        objects = new int[][]{
            {2 * TILE + 16, 3 * TILE + 16, TREE, 0}, {3 * TILE + 16, 3 * TILE + 16, TREE, 0},
            {4 * TILE + 16, 3 * TILE + 16, TREE, 0}, {5 * TILE + 16, 3 * TILE + 16, TREE, 0},
            {8 * TILE + 16, 6 * TILE + 16, BRIDGE, 0}};
    }

    /** The settings this part adds to the login reply. */
    void writeSettings(DataOutputStream out) throws IOException {
    }

    /** The hero level a skill's first level needs (the same for both sides). */
    static int requirement(int skill) {
        return 1 + skill / 2;
    }

    /** Answers command if it is one of this part's; false if not. */
    boolean answer(int command, DataInputStream in, DataOutputStream out) throws IOException {
        switch (command) {
            case 1455000: {
                // learn a level of a skill: allowed while its requirement plus the hero's levels
                // in it stay within the hero level, the rule the client's skill list offers by
                Hero hero = server.hero;
                int skill = in.readInt();
                GameServer.log(command, "learn skill=" + skill);
                if (skill < 0 || skill >= Hero.SKILLS
                        || requirement(skill) + hero.unitCounts[skill] + hero.unitBonus[skill] > hero.level) {
                    out.writeInt(1455002);
                    out.writeUTF("Нужен уровень выше");
                    return true;
                }
                hero.unitCounts[skill]++;
                out.writeInt(1455001);
                hero.write(out, false);
                return true;
            }
            case 1410000:
                GameServer.log(command, "startup data");
                out.writeInt(1410001);
                writeStartup(out);
                server.hero.write(out, true);
                return true;
            case 1420000:
                GameServer.log(command, "enter world x=" + heroX + " y=" + heroY + " wolves=" + wolvesKilled + "/" + wolvesNeeded);
                out.writeInt(1420001);
                out.writeInt(mapId);
                out.writeUTF(mapName);
                out.writeInt(mapVersion);
                out.writeInt(heroX);
                out.writeInt(heroY);
                writeLiveStages(out);
                writeJournal(out);
                return true;
            case 1430000: {
                int id = in.readInt();
                GameServer.log(command, "map mapId=" + id);
                if (id != mapId) {
                    out.writeInt(1430002);
                    out.writeUTF("Нет такой карты");
                    return true;
                }
                mapRequests++;
                out.writeInt(1430001);
                for (int stage : new int[]{1, 2, 3, 4, 18, 5}) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    writeStage(stage, new DataOutputStream(bytes));
                    out.writeInt(bytes.size());
                    bytes.writeTo(out);
                }
                return true;
            }
            case 96: {
                int id = in.readInt();
                int[][] marks = new int[in.readInt()][];
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < marks.length; i++) {
                    marks[i] = new int[]{in.readInt(), in.readInt()};
                    text.append(i > 0 ? " " : "").append(marks[i][0]).append(',').append(marks[i][1]);
                }
                GameServer.log(command, "world map mapId=" + id + " marks=" + text);
                lastMarks = marks;
                out.writeInt(97);
                out.writeUTF(id == mapId ? mapName : "Карта " + id);
                return true;
            }
            case 1440000:
            case 1441000:
            case 1442000:
                answerPush(command, in, out);
                return true;
        }
        return false;
    }

    // ---- the startup data ----

    private void writeStartup(DataOutputStream out) throws IOException {
        // animation slots (Skill.all): 0 the hero standing, 1 the hero walking
        out.writeShort(2);
        writeFrame(out, "/Data/All/unit/hero.png", 0, 0, 22, 36, 1, 0);
        writeFrame(out, "/Data/All/unit/hero.png", 0, 36, 88, 36, 4, 150);
        // sprite table (SpriteData.loadAll): slots second (moving), first (idle), third, item
        out.writeShort(1);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(-1);
        out.writeShort(-1);
        writeSkills(out);
        out.writeShort(TERRAIN_IMAGES.length);
        for (int i = 0; i < TERRAIN_IMAGES.length; i++) {
            writeFrame(out, TERRAIN_IMAGES[i], 0, 0, TILE, TILE, 1, 0);
            // the edge strips drawn over a border: top, right, bottom, left
            writeFrame(out, TERRAIN_IMAGES[i], 0, TILE, TILE, 8, 1, 0);
            writeFrame(out, TERRAIN_IMAGES[i], TILE, 0, 8, TILE, 1, 0);
            writeFrame(out, TERRAIN_IMAGES[i], 0, TILE + 8, TILE, 8, 1, 0);
            writeFrame(out, TERRAIN_IMAGES[i], TILE + 8, 0, 8, TILE, 1, 0);
            out.writeBoolean(TERRAIN_WALKABLE[i]);
            out.writeInt(TERRAIN_PRIORITY[i]);
            out.writeInt(TERRAIN_COLOR[i]);
        }
        out.writeShort(4);
        // tree: unwalkable, drawn from its foot
        writeOverlay(out, "/Data/All/map/tree.png", 32, 48, 16, 44, false, false, true, 0x1e5a1e, 0);
        // the old man: unwalkable
        writeOverlay(out, "/Data/All/unit/oldman.png", 22, 36, 11, 32, false, false, true, -1, 0);
        // bridge: makes the water under it walkable, drawn under everything standing on it
        writeOverlay(out, "/Data/All/map/bridge.png", 32, 32, 16, 16, false, true, false, 0x8c6428, -32);
        // chest
        writeOverlay(out, "/Data/All/map/chest.png", 20, 16, 10, 12, true, false, false, 0xffd700, 0);
        // the enemies' rules: leash factor (tenths), attack and rearm distances squared, patterns
        // of the wanderers (points {dx, dy, wait in ms} from their first waypoint)
        out.writeInt(15);
        out.writeInt(16 * 16);
        out.writeInt(128 * 128);
        int[][][] patterns = {
            {{32, 0, 400}, {32, 32, 400}, {0, 32, 400}, {0, 0, 400}},
            {{-32, 0, 600}, {0, -32, 600}, {0, 0, 600}}};
        out.writeShort(patterns.length);
        for (int[][] pattern : patterns) {
            out.writeShort(pattern.length);
            for (int[] point : pattern) {
                out.writeInt(point[0]);
                out.writeInt(point[1]);
                out.writeInt(point[2]);
            }
        }
        // the hero's collision box: height, width, and the anchor's offsets from its top-left
        out.writeInt(5);
        out.writeInt(10);
        out.writeInt(2);
        out.writeInt(5);
    }

    /** The skill table (CityInfo.load), one row per skill the hero has levels in. */
    private void writeSkills(DataOutputStream out) throws IOException {
        String[] names = {"Сила", "Ловкость", "Выносливость", "Меткость", "Защита", "Уклонение", "Лечение",
            "Ярость", "Скорость", "Удача", "Огонь", "Лед", "Земля", "Воздух", "Торговля", "Ремесло",
            "Следопыт", "Лидерство", "Мудрость"};
        out.writeInt(3);
        out.writeInt(0);
        out.writeInt(100);
        out.writeInt(300);
        out.writeInt(Hero.SKILLS);
        for (int i = 0; i < Hero.SKILLS; i++) {
            out.writeUTF(names[i]);
            out.writeUTF(names[i] + ": навык");
            out.writeUTF("Повышает " + names[i].toLowerCase());
            out.writeUTF("+1 за уровень");
            out.writeUTF("/Data/All/skill/" + i + ".png");
            // the hero level a first level needs, for each side
            out.writeInt(2);
            out.writeInt(requirement(i));
            out.writeInt(requirement(i));
            out.writeInt(i);
            out.writeInt(10 + 10 * i);
            out.writeInt(6);
            for (int v = 0; v < 6; v++) {
                out.writeInt(v);
            }
        }
    }

    private static void writeFrame(DataOutputStream out, String image, int x, int y, int width, int height,
            int frames, int spacing) throws IOException {
        out.writeUTF(image);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(frames);
        out.writeInt(spacing);
        out.writeInt(0);
    }

    private static void writeOverlay(DataOutputStream out, String image, int width, int height, int offsetX,
            int offsetY, boolean animated, boolean bridge, boolean obstacle, int color, int yOffset) throws IOException {
        writeFrame(out, image, 0, 0, width, height, 1, 0);
        out.writeInt(offsetX);
        out.writeInt(offsetY);
        out.writeBoolean(animated);
        out.writeBoolean(bridge);
        out.writeBoolean(obstacle);
        out.writeInt(-1);
        out.writeInt(color);
        out.writeInt(yOffset);
    }

    // ---- the map ----

    private void writeStage(int stage, DataOutputStream out) throws IOException {
        switch (stage) {
            case 1:
                // phase, budgets, mode, an unused int; the labels and their cells; four flags
                out.writeInt(1);
                out.writeInt(30000);
                out.writeInt(3000);
                out.writeInt(0);
                out.writeInt(0);
                String[] labels = {"Лес", "Река", "Старик"};
                int[][] cells = {{3, 2}, {8, 1}, {2, 9}};
                out.writeInt(labels.length);
                for (String label : labels) {
                    out.writeUTF(label);
                }
                out.writeInt(cells.length);
                for (int[] cell : cells) {
                    out.writeInt(cell[0]);
                    out.writeInt(cell[1]);
                }
                for (int i = 0; i < 4; i++) {
                    out.writeBoolean(false);
                }
                break;
            case 2:
                out.writeInt(WIDTH);
                out.writeInt(HEIGHT);
                writeGrid(out, tiles);
                writeGrid(out, new int[WIDTH][HEIGHT], -1);
                break;
            case 3:
                writeNeighbours(out, 1, 0);
                writeNeighbours(out, 0, 1);
                break;
            case 4:
                // the standing objects, listed by the cell they stand on, then the bodies
                for (int x = 0; x < WIDTH; x++) {
                    for (int y = 0; y < HEIGHT; y++) {
                        int n = 0;
                        for (int[] o : objects) {
                            n += o[0] / TILE == x && (o[1] + o[3]) / TILE == y ? 1 : 0;
                        }
                        out.writeShort(n);
                        for (int[] o : objects) {
                            if (o[0] / TILE == x && (o[1] + o[3]) / TILE == y) {
                                for (int v : o) {
                                    out.writeShort(v);
                                }
                            }
                        }
                    }
                }
                out.writeInt(1);
                out.writeInt(TRIGGER);
                out.writeUTF("Старик");
                out.writeInt(0);
                out.writeInt(2);
                out.writeInt(8);
                out.writeInt(16);
                out.writeInt(OLD_MAN);
                out.writeInt(OLD_MAN);
                out.writeShort(0);
                out.writeInt(0);
                break;
            case 18:
                // the old man's RuleSet: name, description, unused, mode, level, disabled, his quests
                out.writeShort(1);
                out.writeUTF("Старик");
                out.writeUTF("Старый охотник");
                out.writeUTF("");
                out.writeByte(0);
                out.writeShort(1);
                out.writeBoolean(false);
                out.writeShort(2);
                out.writeUTF("Волчья стая");
                out.writeShort(1);
                out.writeShort(10);
                out.writeUTF("Заячий хвост");
                out.writeShort(1);
                out.writeShort(10);
                break;
            case 5:
                out.writeInt(enemyNames.length);
                for (int i = 0; i < enemyNames.length; i++) {
                    out.writeUTF(enemyNames[i]);
                    out.writeUTF("");
                    out.writeUTF(enemyNames[i] + " " + (enemyLevel[i] % 10000) + " ур.");
                    out.writeInt(enemyWaypoints[i].length);
                    for (int[] w : enemyWaypoints[i]) {
                        out.writeInt(w[0]);
                        out.writeInt(w[1]);
                        out.writeInt(w[2]);
                        out.writeInt(5000);
                        out.writeBoolean(false);
                        out.writeUTF("");
                        out.writeBoolean(false);
                    }
                    out.writeBoolean(enemyCanAttack[i]);
                    out.writeInt(enemyMovement[i]);
                    out.writeInt(0);
                    out.writeInt(0);
                    out.writeInt(enemyStepDelay[i]);
                    out.writeInt(enemyAggroRange[i]);
                    out.writeInt(enemyReaction[i]);
                    out.writeInt(0);
                    out.writeInt(enemyLevel[i]);
                    out.writeBoolean(false);
                    out.writeInt(0);
                }
                break;
        }
    }

    /** A grid as [int columns], each [int rows] and a short per cell; add is added to each value. */
    private static void writeGrid(DataOutputStream out, int[][] grid, int add) throws IOException {
        out.writeInt(grid.length);
        for (int[] column : grid) {
            out.writeInt(column.length);
            for (int v : column) {
                out.writeShort(v + add);
            }
        }
    }

    private static void writeGrid(DataOutputStream out, int[][] grid) throws IOException {
        writeGrid(out, grid, 0);
    }

    /**
     * The border of each cell with its neighbour (dx, dy) = (1, 0) right or (0, 1) below: the
     * terrain whose edge strip covers it and that strip's side (1 right, 3 left, 2 bottom, 0 top),
     * or -1 where both sides are alike.
     */
    private void writeNeighbours(DataOutputStream out, int dx, int dy) throws IOException {
        out.writeInt(WIDTH);
        for (int x = 0; x < WIDTH; x++) {
            out.writeInt(HEIGHT);
            for (int y = 0; y < HEIGHT; y++) {
                int here = tiles[x][y];
                int next = x + dx < WIDTH && y + dy < HEIGHT ? tiles[x + dx][y + dy] : here;
                out.writeInt(2);
                if (TERRAIN_PRIORITY[here] < TERRAIN_PRIORITY[next]) {
                    out.writeShort(here);
                    out.writeShort(dx == 1 ? 1 : 2);
                } else if (TERRAIN_PRIORITY[here] > TERRAIN_PRIORITY[next]) {
                    out.writeShort(next);
                    out.writeShort(dx == 1 ? 3 : 0);
                } else {
                    out.writeShort(-1);
                    out.writeShort(0);
                }
            }
        }
    }

    /** The stages sent live on entering: 16 the bodies' modes, 6 spawns and the map's state, 7 the enemies' state. */
    private void writeLiveStages(DataOutputStream out) throws IOException {
        out.writeInt(1);
        out.writeInt(0);
        // a chest on the road west of the bridge; no dropped objects
        out.writeInt(1);
        out.writeInt(6);
        out.writeInt(6);
        out.writeInt(CHEST);
        out.writeShort(0);
        out.writeUTF("");
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(enemyNames.length);
        for (int i = 0; i < enemyNames.length; i++) {
            out.writeInt(0);
            out.writeBoolean(true);
            out.writeInt(0);
            out.writeBoolean(enemyMovement[i] == 1);
            out.writeInt(enemyWaypoints[i][0][0]);
            out.writeInt(enemyWaypoints[i][0][1]);
        }
    }

    /**
     * The quest journal (RuleSet2 each) and the index of the tracked quest: the old man's "wolf
     * pack", battles won against wolves so far counted under QUEST_ENEMY, the wolves' den marked on
     * the world map.
     */
    private void writeJournal(DataOutputStream out) throws IOException {
        out.writeShort(1);
        // EventInfo: name, owner, map label, trigger index, location bound, goals
        out.writeUTF("Волчья стая");
        out.writeUTF("");
        out.writeUTF(mapName);
        out.writeShort(0);
        out.writeBoolean(true);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(1);
        out.writeUTF(QUEST_ENEMY);
        out.writeUTF("Убей волков");
        out.writeShort(wolvesNeeded);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(1);
        out.writeUTF("Логово");
        writeMark(out, 12, 5);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        writeMark(out, 2, 8);
        // seed, simplified, map index and active, extra data (no kinds, no position, no mark)
        out.writeLong(0);
        out.writeBoolean(false);
        out.writeInt(mapId);
        out.writeBoolean(true);
        out.writeByte(0);
        out.writeInt(-1);
        out.writeInt(-1);
        if (GameServer.apiLevel >= 7) {
            out.writeBoolean(false);
        }
        // counters: names (monsters killed), shared, flags, used lists, groups
        out.writeShort(1);
        out.writeUTF(QUEST_ENEMY);
        out.writeShort(wolvesKilled);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        // what each goal points at: units, effects (6: the enemies of its name), shared, groups,
        // flags, player states; then the order list
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(6);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(0);
    }

    /** A world-map mark as protocol 7 sends it: present, x, y; below 7 there are none. */
    private static void writeMark(DataOutputStream out, int x, int y) throws IOException {
        if (GameServer.apiLevel < 7) {
            return;
        }
        out.writeBoolean(true);
        out.writeShort(x);
        out.writeShort(y);
    }

    // ---- push: the world's periodic exchange, the heroes nearby and their equipment ----
    /*
     * 1440000 [int x][int y] the world's exchange, which the client makes every few seconds while
     * the hero is in the world, with his place in map pixels; reply 1440001 what happened since:
     * [boolean offer][UTF question, when offer] a trade offer to answer (4343000), [int enemy] the
     * map's enemy whose battle the server offers, -1 none. The rules: Воин (Inventory.NEARBY[0])
     * stands on SELLER_CELL and offers his item (Inventory.offer, while it is pending) to the hero
     * standing there; stepping onto DEN_CELL (not standing on it at the exchange before) sets a
     * battle with the patrolling wolf (enemy 0) on offer, told once. The hero's settings refuse
     * them: 0 "refuse trades" (Hero.active) the offer, 1 "refuse attacks" (Hero.locked) the battle.
     * The place is kept: the hero enters the world there (heroX, heroY).
     * 1441000 the heroes nearby: reply 1441001 [int n][n x UTF name] (Inventory.NEARBY).
     * 1442000 [UTF name] a hero's equipment: reply 1442001 [int style][int variant][short sprite]
     * his look and [short n][n x item] the items he wears (Hero.Item's record), or 1442002 [UTF
     * reason] when no such hero is nearby.
     */
    static final int[] SELLER_CELL = {1, 1};
    static final int[] DEN_CELL = {1, 10};
    /** Whether the hero stood on DEN_CELL at the last world exchange. */
    boolean onDen;
    /** The battle on offer, not yet told: the enemy, -1 none. */
    int battleOffer = -1;
    /** The items each hero of Inventory.NEARBY wears. */
    final Hero.Item[][] nearbyItems = {
        {worn(0, "Секира", "Секира: удар 20"), worn(3, "Кольчуга", "Кольчуга: защита 8")},
        {worn(0, "Лук", "Лук: удар 14")}};

    private static Hero.Item worn(int type, String title, String description) {
        Hero.Item item = new Hero.Item();
        item.type = type;
        item.label = title;
        item.slotTitle = title;
        item.slotDescription = description;
        item.equippable = true;
        item.equipped = 1;
        return item;
    }

    private void answerPush(int command, DataInputStream in, DataOutputStream out) throws IOException {
        if (command == 1440000) {
            heroX = in.readInt();
            heroY = in.readInt();
            int x = heroX / TILE;
            int y = heroY / TILE;
            GameServer.log(command, "world exchange x=" + x + " y=" + y + " (cells)");
            Hero hero = server.hero;
            boolean den = x == DEN_CELL[0] && y == DEN_CELL[1];
            if (den && !onDen && !hero.locked) {
                battleOffer = 0;
            }
            onDen = den;
            Inventory inventory = server.inventory;
            boolean offer = inventory.offer != null && x == SELLER_CELL[0] && y == SELLER_CELL[1] && !hero.active;
            out.writeInt(1440001);
            out.writeBoolean(offer);
            if (offer) {
                out.writeUTF(Inventory.NEARBY[0][0] + " предлагает: " + inventory.offer.label + " за "
                        + inventory.offerPrice + " золота. Купить?");
            }
            out.writeInt(battleOffer);
            battleOffer = -1;
        } else if (command == 1441000) {
            GameServer.log(command, "heroes nearby");
            out.writeInt(1441001);
            out.writeInt(Inventory.NEARBY.length);
            for (int i = 0; i < Inventory.NEARBY.length; i++) {
                out.writeUTF(Inventory.NEARBY[i][0]);
            }
        } else {
            String name = in.readUTF();
            GameServer.log(command, "equipment of name=" + name);
            for (int i = 0; i < Inventory.NEARBY.length; i++) {
                if (Inventory.NEARBY[i][0].equals(name)) {
                    out.writeInt(1442001);
                    out.writeInt(0);
                    out.writeInt(i);
                    out.writeShort(0);
                    out.writeShort(nearbyItems[i].length);
                    for (int j = 0; j < nearbyItems[i].length; j++) {
                        nearbyItems[i][j].write(out);
                    }
                    return;
                }
            }
            out.writeInt(1442002);
            out.writeUTF("Героя нет рядом");
        }
    }
    // ---- end push ----
}
