package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The battle's pictures: the animation table (cast projectiles, impacts, deaths), the ground marks
 * under units, status and effect icons, stat up/down bubbles, popups and corpses. init fills
 * whatever the start has not loaded with blank placeholders.
 */
public final class Assets {
    /**
     * Indexed by Game2.animIds (projectiles 1 to 34), Game2.EFFECT_IDS (impacts 36 to 38) and the
     * death animations 4 (enemies) and 35 (allies).
     */
    public static Anim[] anims;
    /**
     * Drawn centred on a unit's point: 1 under a corpse, 12 other, 13 allied and 14 own units; 6 marks
     * the selected unit. On the map: 5 an enemy's speech bubble, 26 the ring under a highlighted
     * enemy, and the level and grade badges of levelIcons and gradeIcons.
     */
    public static SpriteFrame[] groundMarks;
    /** groundMarks indices of an enemy's level badge, by Game.compareLevels: lower, same, higher. */
    public static int[] levelIcons = {27, 28, 29};
    /** groundMarks indices of an enemy's grade badge, grades 1 to 6. */
    public static int[] gradeIcons = {30, 31, 32, 33, 34, 35};
    /** Ability icons, indexed like Game2.animIds; a null entry shows the first frame of the ability's animation. */
    public static Image[] actionIcons;

    /** Popups of damage (event 10) and of healing (event 11). */
    public static Image popupD;
    public static Image popupE;

    /** Bubbles of a stat A to G going up or down (RecordEntry.deltaA to deltaG). */
    public static Image upA;
    public static Image upB;
    public static Image upC;
    public static Image upD;
    public static Image upE;
    public static Image upF;
    public static Image upG;
    public static Image downA;
    public static Image downB;
    public static Image downC;
    public static Image downD;
    public static Image downE;
    public static Image downF;
    public static Image downG;

    /** Bubbles that RecordEntry's showIcon fields ask for; iconC shows a shortened stun. */
    public static Image iconA;
    public static Image iconB;
    public static Image iconC;
    public static Image iconX;
    public static Image iconY;
    public static Image iconZ;

    /** Rising effect icons of types 1 to 3 (GameActor.addEffect). */
    public static Image effectIconOne;
    public static Image effectIconTwo;
    public static Image effectIconThree;

    /** Status icons beside a slowed, rooted or frozen unit. */
    public static Image slowIcon;
    public static Image burnIcon;
    public static Image freezeIcon;

    /** Still images of dead allies and of other dead units. */
    public static Image allyCorpse;
    public static Image corpse;

    /**
     * Call once before the first battle, after the fonts are loaded: every picture still null here
     * and in CharRender gets a blank placeholder, and GameActor's number fonts and Game.numberFont
     * default to Game.font.
     */
    public static void init() throws IOException {
        if (anims == null)
            anims = new Anim[39];
        if (groundMarks == null)
            groundMarks = new SpriteFrame[36];
        SpriteFrame blank = null;
        for (int i = 0; i < anims.length; i++) {
            if (anims[i] == null) {
                if (blank == null)
                    blank = blankFrame(16, 16);
                anims[i] = new Anim(blank);
            }
        }
        for (int i = 0; i < groundMarks.length; i++) {
            if (groundMarks[i] == null) {
                if (blank == null)
                    blank = blankFrame(16, 16);
                groundMarks[i] = blank;
            }
        }
        if (actionIcons == null)
            actionIcons = new Image[Game2.animIds.length];

        popupD = orBlank(popupD, 16, 16);
        popupE = orBlank(popupE, 16, 16);
        upA = orBlank(upA, 8, 8);
        upB = orBlank(upB, 8, 8);
        upC = orBlank(upC, 8, 8);
        upD = orBlank(upD, 8, 8);
        upE = orBlank(upE, 8, 8);
        upF = orBlank(upF, 8, 8);
        upG = orBlank(upG, 8, 8);
        downA = orBlank(downA, 8, 8);
        downB = orBlank(downB, 8, 8);
        downC = orBlank(downC, 8, 8);
        downD = orBlank(downD, 8, 8);
        downE = orBlank(downE, 8, 8);
        downF = orBlank(downF, 8, 8);
        downG = orBlank(downG, 8, 8);
        iconA = orBlank(iconA, 8, 8);
        iconB = orBlank(iconB, 8, 8);
        iconC = orBlank(iconC, 8, 8);
        iconX = orBlank(iconX, 8, 8);
        iconY = orBlank(iconY, 8, 8);
        iconZ = orBlank(iconZ, 8, 8);
        effectIconOne = orBlank(effectIconOne, 8, 8);
        effectIconTwo = orBlank(effectIconTwo, 8, 8);
        effectIconThree = orBlank(effectIconThree, 8, 8);
        slowIcon = orBlank(slowIcon, 8, 8);
        burnIcon = orBlank(burnIcon, 8, 8);
        freezeIcon = orBlank(freezeIcon, 8, 8);
        allyCorpse = orBlank(allyCorpse, CharRender.WIDTH, 12);
        corpse = orBlank(corpse, CharRender.WIDTH, 12);

        CharRender.body = orBlank(CharRender.body, CharRender.WIDTH, CharRender.HEIGHT);
        CharRender.hitImage = orBlank(CharRender.hitImage, 16, 16);
        CharRender.weaponIcon = orBlank(CharRender.weaponIcon, 8, 8);

        if (GameActor.fontLight == null)
            GameActor.fontLight = Game.font;
        if (GameActor.fontDark == null)
            GameActor.fontDark = Game.font;
        if (Game.numberFont == null)
            Game.numberFont = Game.font;
    }

    private static Image orBlank(Image image, int width, int height) {
        return image != null ? image : Image.createRGBImage(new int[width * height], width, height, true);
    }

    /**
     * A one-frame strip of a fully transparent picture. SpriteFrame is only read from a stream, so
     * the record is written for it; the image path names no resource, and ImageLoader gives its
     * transparent placeholder for it.
     */
    private static SpriteFrame blankFrame(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("(battle placeholder)");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(1);
        out.writeInt(300);
        out.writeInt(0);
        return new SpriteFrame(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }
}
