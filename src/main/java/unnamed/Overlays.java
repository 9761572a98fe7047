package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What is drawn over the map's tiles: the current map's text labels, which sit in map pixels and
 * are drawn through the camera. updateCamera picks the labels in view once per frame and
 * paintView draws them; paintLayers is the pass in screen pixels after the countdown and the
 * message: the minimap. Nothing is done while no map is loaded.
 */
public final class Overlays {
    public static final Overlays instance = new Overlays();

    public void updateCamera(Camera camera) {
        if (Game.level != null && !Game.mapLoading) {
            Game.level.collectVisibleSprites(camera, Game.level);
        }
    }

    public void paintView(Graphics g, Camera camera) {
        if (Game.level == null || Game.mapLoading || Game.font == null) {
            return;
        }
        g.translate(-camera.x, -camera.y);
        try {
            Game.level.drawSprites(g, Game.font);
        } finally {
            g.translate(camera.x, camera.y);
        }
    }

    /** The minimap (TileMap.cachedMap) in the top right corner while its setting (5) is on and no menu shows. */
    public void paintLayers(Graphics g) {
        TileMap map = Game.level;
        if (map != null && !Game.mapLoading && map.cachedMap != null && Game.hero.visible && !TabCatalog.instance.isReady()) {
            g.drawImage(map.cachedMap, Game.screen.width - 2, 2, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
