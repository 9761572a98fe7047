package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the images that map, font and sprite data name by resource path. Each path is loaded
 * once: strips that share an image (tiles, font icons) get the same Image object.
 */
public final class ImageLoader {
    /**
     * Side of the placeholder in pixels: room for the regions tile and sprite strips cut from an
     * image (SpriteFrame rejects a region that does not fit).
     */
    private static final int PLACEHOLDER_SIZE = 256;
    private static Image placeholder;
    /** Path to the Image loaded for it (the placeholder for a missing one). */
    private static final Hashtable loaded = new Hashtable();

    /**
     * Loads the image at path, a resource path such as "/Data/All/x.png". When the image is
     * missing or unreadable it returns a fully transparent placeholder, so the game goes on
     * without the picture.
     */
    public static synchronized Image load(String path) {
        Image image = (Image) loaded.get(path);
        if (image != null) {
            return image;
        }
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("image not found: " + path);
            if (placeholder == null) {
                placeholder = Image.createRGBImage(new int[PLACEHOLDER_SIZE * PLACEHOLDER_SIZE], PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, true);
            }
            image = placeholder;
        }
        loaded.put(path, image);
        return image;
    }
}
