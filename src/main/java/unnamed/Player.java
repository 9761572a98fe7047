package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The battle screen's state that Game2 reads: the selected unit and whether the battle clock may
 * jump ahead to queued events instead of waiting for them; and the battle's keys, which choose a
 * unit and an ability and give the orders (Messages) Game2 sends to the server.
 */
public final class Player {
    /** When set, Game2 advances its clock toward events that lie ahead instead of holding them. */
    public static boolean skipWaiting = false;
    /** ownerId of the selected unit, drawn with a mark; -1 for none. */
    public static int selectedUnitId = -1;

    /**
     * Told of every move order (event 0): own is true for the player's units, target is the unit
     * followed (-1 none), (x, y) the goal point. The client does nothing with it.
     */
    public static void notifyMove(boolean own, int target, int x, int y) {
    }

    /**
     * A key pressed in battle: * selects the player's next unit (selectedUnitId), # the next
     * ability (battle.focusId, -1 after the last: none); the arrows send the selected unit one tile
     * that way, fire sends it after the nearest living enemy: a cast of the chosen ability when it is
     * ready (no cooldown, charges left), else an attack. Returns false for the keys it leaves alone.
     */
    public static boolean keyPressed(Game2 battle, int keyCode, int action) {
        if (keyCode == Canvas.KEY_STAR) {
            GameActor[] own = Game2.ownedUnits();
            for (int i = 0; i < own.length; i++) {
                if (own[i].ownerId == selectedUnitId || i == own.length - 1) {
                    selectedUnitId = own[(i + 1) % own.length].ownerId;
                    break;
                }
            }
            return true;
        }
        if (keyCode == Canvas.KEY_POUND) {
            int next = -1;
            for (int key = battle.focusId + 1; key < Game2.animIds.length && next < 0; key++) {
                next = battle.player.abilities.get(new Byte((byte) key)) != null ? key : -1;
            }
            battle.focusId = next;
            return true;
        }
        int dx = action == Canvas.RIGHT ? 1 : (action == Canvas.LEFT ? -1 : 0);
        int dy = action == Canvas.DOWN ? 1 : (action == Canvas.UP ? -1 : 0);
        if (action != Canvas.FIRE && dx == 0 && dy == 0) {
            return false;
        }
        GameActor unit = battle.getUnit(selectedUnitId);
        if (unit == null || unit.isDead) {
            return true;
        }
        Message order = new Message(2);
        order.x = unit.x + dx * Level.tileWidth;
        order.y = unit.y + dy * Level.tileHeight;
        if (action == Canvas.FIRE) {
            GameActor foe = null;
            GameActor[] all = Game2.allUnits();
            for (int i = 0; i < all.length; i++) {
                if (!all[i].isDead && all[i].allyId != unit.allyId && (foe == null
                        || distance(unit, all[i]) < distance(unit, foe))) {
                    foe = all[i];
                }
            }
            if (foe == null) {
                return true;
            }
            Ability a = (Ability) battle.player.abilities.get(new Byte((byte) battle.focusId));
            if (battle.focusId >= 0 && a != null && a.cooldown == 0 && a.charges > 0) {
                order = new Message(1);
                order.abilityId = battle.focusId;
            }
            order.targetId = foe.ownerId;
            order.x = foe.x;
            order.y = foe.y;
        }
        order.unitId = unit.ownerId;
        battle.postMessage(order);
        return true;
    }

    private static int distance(GameActor a, GameActor b) {
        return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
    }
}
