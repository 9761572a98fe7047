package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bitmap font: glyphs cut from one image strip (glyphRanges), icons for codes from 900 up
 * (icons), and the markup codes that MarkupParser reads. A font is loaded from a plain metrics
 * file (see /Data/All/font/font.txt). Where the glyph image is missing or blank, the glyphs are
 * drawn once with the system font into a strip of their own, so text stays readable.
 */
public final class Font {
    /** Two-letter colour names for the named-colour code, each an {r, g, b} array. */
    public static final Hashtable namedColors = new Hashtable();

    /** Icon characters come in pairs from ICON_FIRST on: the first of a pair is the icon, the second is skipped. */
    private static final char ICON_FIRST = '\u025a';
    private static final char ICON_LAST = '\u036f';

    static {
        namedColor("wh", 255, 255, 255);
        namedColor("bk", 0, 0, 0);
        namedColor("gy", 128, 128, 128);
        namedColor("rd", 255, 0, 0);
        namedColor("gn", 0, 160, 0);
        namedColor("bl", 0, 0, 255);
        namedColor("ye", 255, 255, 0);
        namedColor("or", 255, 128, 0);
    }

    /** The glyph strip, and where this font's glyphs start in it. */
    public Image image;
    public int regionX;
    public int regionY;
    /** Per glyph: first and last column in the strip (inclusive) and its top row. */
    public int[][] glyphRanges;
    /** Height of every glyph, and width of every icon, in pixels. */
    public int height;
    public int iconWidth;
    /** Icon number n is drawn for token 900 + n. */
    public Anim[] icons = new Anim[0];
    /** The characters in glyph order; the first is the space, token 0, where lines may break. */
    private String chars = " ";

    private static void namedColor(String name, int r, int g, int b) {
        namedColors.put(name, new int[]{r, g, b});
    }

    /** Loads Game.font and Game.titleFont; the start calls this before anything draws text. */
    public static void loadFonts() throws IOException {
        Game.font = load("/Data/All/font/font.txt");
        Game.titleFont = load("/Data/All/font/title.txt");
    }

    /**
     * Reads a metrics file: one "key values" line each for image (path), region (x y), height,
     * iconWidth, icons (path count width height: a strip of one-frame icons), fallback (plain or
     * bold, small, medium or large, and the text colour as hex RGB), chars (the rest of the line,
     * starting with the space), then one "glyph first last top" line per character.
     */
    public static Font load(String path) throws IOException {
        Font font = new Font();
        InputStream in = Font.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("no font " + path);
        }
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        String[] fallback = {"plain", "small", "ffffff"};
        java.util.Vector glyphs = new java.util.Vector();
        String line;
        while ((line = readLine(reader)) != null) {
            if (line.startsWith("chars ")) {
                font.chars = line.substring(6);
                continue;
            }
            String[] f = words(line);
            if (f.length == 0 || f[0].startsWith("#")) {
                continue;
            }
            if (f[0].equals("image")) {
                try {
                    font.image = Image.createImage(f[1]);
                } catch (IOException e) {
                    font.image = null;
                }
            } else if (f[0].equals("region")) {
                font.regionX = Integer.parseInt(f[1]);
                font.regionY = Integer.parseInt(f[2]);
            } else if (f[0].equals("height")) {
                font.height = Integer.parseInt(f[1]);
            } else if (f[0].equals("iconWidth")) {
                font.iconWidth = Integer.parseInt(f[1]);
            } else if (f[0].equals("icons")) {
                font.icons = loadIcons(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
            } else if (f[0].equals("fallback")) {
                fallback = new String[]{f[1], f[2], f[3]};
            } else if (f[0].equals("glyph")) {
                glyphs.addElement(new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])});
            }
        }
        reader.close();
        font.glyphRanges = new int[glyphs.size()][];
        glyphs.copyInto(font.glyphRanges);
        if (font.image == null || font.glyphRanges.length != font.chars.length() || isBlank(font.image)) {
            font.drawWithSystemFont(fallback);
        }
        return font;
    }

    /** Icon sets already loaded, by strip path: fonts that name the same strip share its icons. */
    private static final Hashtable iconSets = new Hashtable();

    /** Icons as one-frame animations, cut side by side from one strip. */
    private static Anim[] loadIcons(String path, int count, int width, int height) throws IOException {
        Anim[] icons = (Anim[]) iconSets.get(path);
        if (icons != null) {
            return icons;
        }
        icons = new Anim[count];
        for (int i = 0; i < count; i++) {
            // SpriteFrame is only read from a stream: path, region x, y, width, height, frame
            // count, spacing and the frame index list.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(path);
            out.writeInt(i * width);
            out.writeInt(0);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(0);
            icons[i] = new Anim(new SpriteFrame(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        }
        iconSets.put(path, icons);
        return icons;
    }

    private static boolean isBlank(Image image) {
        int w = image.getWidth();
        int[] row = new int[w];
        for (int y = 0; y < image.getHeight(); y++) {
            image.getRGB(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                if ((row[x] >>> 24) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The fallback: draws every character with the system font into a new strip, in the given
     * colour on transparent, and measures the glyphs and the height from it.
     */
    private void drawWithSystemFont(String[] fallback) {
        javax.microedition.lcdui.Font sys = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                fallback[0].equals("bold") ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN,
                fallback[1].equals("large") ? javax.microedition.lcdui.Font.SIZE_LARGE
                        : fallback[1].equals("medium") ? javax.microedition.lcdui.Font.SIZE_MEDIUM : javax.microedition.lcdui.Font.SIZE_SMALL);
        int color = Integer.parseInt(fallback[2], 16) & 0xffffff;
        height = sys.getHeight();
        glyphRanges = new int[chars.length()][];
        int total = 0;
        for (int i = 0; i < glyphRanges.length; i++) {
            int w = Math.max(1, sys.charWidth(shown(chars.charAt(i))));
            glyphRanges[i] = new int[]{total, total + w - 1, 0};
            total += w;
        }
        Image canvas = Image.createImage(total, height);
        Graphics g = canvas.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, total, height);
        g.setColor(0xffffff);
        g.setFont(sys);
        for (int i = 0; i < glyphRanges.length; i++) {
            g.drawChar(shown(chars.charAt(i)), glyphRanges[i][0], 0, Graphics.TOP | Graphics.LEFT);
        }
        // White on black becomes the colour with the brightness as its opacity.
        int[] rgb = new int[total * height];
        canvas.getRGB(rgb, 0, total, 0, 0, total, height);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = ((rgb[i] >> 8) & 0xff) << 24 | color;
        }
        image = Image.createRGBImage(rgb, total, height, true);
        regionX = 0;
        regionY = 0;
    }

    /** The character the system font draws for c: U+0259, the range dash, as '-'. */
    private static char shown(char c) {
        return c == '\u0259' ? '-' : c;
    }

    /** The glyph number of c in the font; '?' (or else the space) for a character it lacks. */
    public static int mapChar(char c, Font font) {
        int i = font.chars.indexOf(c);
        if (i < 0) {
            i = Math.max(0, font.chars.indexOf('?'));
        }
        return i;
    }

    /**
     * The token for character c after prev: -5 a line break ('\n' or '\r', with "\r\n" counting
     * once), -2 a named colour (the next two characters name it), -3 a colour as nine digits, -4
     * back to no colour (codes U+0002, U+0003, U+0004), 900 + n icon n, -6 nothing (the second
     * half of an icon pair), else the glyph number.
     */
    public static int tokenFor(char c, Font font, char prev) {
        if (c == '\n' && prev == '\r') {
            return -6;
        }
        if (c == '\n' || c == '\r') {
            return -5;
        }
        if (c >= '\u0002' && c <= '\u0004') {
            return -c;
        }
        if (c >= ICON_FIRST && c <= ICON_LAST) {
            return (c - ICON_FIRST) % 2 == 0 ? 900 + (c - ICON_FIRST) / 2 : -6;
        }
        return mapChar(c, font);
    }

    /** Width of s in pixels, on one line, colour codes left out. */
    public int stringWidth(String s) {
        return run(null, s, 0, 0);
    }

    /** Draws s on one line with its top-left corner at (x, y); colour codes and line breaks are left out. */
    public void drawString(Graphics g, String s, int x, int y) {
        run(g, s, x, y);
    }

    /** Draws (unless g is null) and measures s. */
    private int run(Graphics g, String s, int x, int y) {
        int penX = x;
        char prev = ' ';
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int token = tokenFor(c, this, prev);
            prev = c;
            if (token == -2) {
                i += 2;
            } else if (token == -3) {
                i += 9;
            } else if (token >= 900) {
                if (token - 900 < icons.length) {
                    if (g != null) {
                        icons[token - 900].drawAt(g, penX, y);
                    }
                    penX += iconWidth;
                }
            } else if (token >= 0) {
                int[] r = glyphRanges[token];
                int w = r[1] - r[0] + 1;
                if (g != null) {
                    g.drawRegion(image, regionX + r[0], regionY + r[2], w, height, 0, penX, y, 0);
                }
                penX += w;
            }
        }
        return penX - x;
    }

    /** Moves the icon animations to the current frame; called once per frame. */
    public void advanceIcons() {
        for (int i = 0; i < icons.length; i++) {
            icons[i].advanceLoop();
        }
    }

    private static String[] words(String line) {
        java.util.Vector v = new java.util.Vector();
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < line.length() && line.charAt(i) > ' ') {
                i++;
            }
            if (i > start) {
                v.addElement(line.substring(start, i));
            }
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /** One line without its end, or null at the end of the stream. */
    private static String readLine(InputStreamReader reader) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = reader.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }
}
