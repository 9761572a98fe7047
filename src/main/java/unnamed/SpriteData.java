/*
 * Builds the global SpriteData.all table from a binary stream. A short count comes first, then
 * four shorts per entry. Three shorts are skill indices and one is an item index, and a negative
 * value means empty. The indices resolve against Skill.all and SpriteItem.all, so those tables
 * must be loaded first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteData
{
    /**
     * Indices into skills. GameActor draws the first slot when idle, the second when moving and
     * the third when attacking.
     */
    public static byte SLOT_FIRST = 0;
    public static byte SLOT_SECOND = 1;
    public static byte SLOT_THIRD = 2;
    public Skill[] skills;
    public SpriteItem item = null;
    public static SpriteData[] all;
    
    private void readSkills(final DataInputStream dataInputStream) throws IOException {
        this.skills = new Skill[3];
        final short short1;
        // The stream stores the second slot first, then the first, then the third.
        this.skills[SLOT_SECOND] = ((short1 = dataInputStream.readShort()) < 0) ? null : Skill.all[short1];
        final short short2;
        this.skills[SLOT_FIRST] = ((short2 = dataInputStream.readShort()) < 0) ? null : Skill.all[short2];
        final short short3;
        this.skills[SLOT_THIRD] = ((short3 = dataInputStream.readShort()) < 0) ? null : Skill.all[short3];
        final short short4;
        this.item = ((short4 = dataInputStream.readShort()) < 0) ? null : SpriteItem.all[short4];
    }
    
    public static void loadAll(final DataInputStream dataInputStream) throws IOException {
        SpriteData.all = new SpriteData[dataInputStream.readShort()];
        for (int i = 0; i < SpriteData.all.length; ++i) {
            // Updates the loader text with a 1-based count such as 3/12.
            Game.loader.setMessage(new StringBuffer().append("Спрайт в игре ").append(i + 1).append("/").append(SpriteData.all.length).toString());
            final SpriteData sprite;
            (sprite = new SpriteData()).readSkills(dataInputStream);
            SpriteData.all[i] = sprite;
        }
    }
}
