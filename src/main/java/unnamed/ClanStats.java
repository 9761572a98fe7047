/*
 * Reads one fixed-layout binary record from a DataInputStream, keeping only the first int and the
 * 4th, 5th, 6th and 8th booleans. The other values are still read so that the stream stays aligned
 * for whatever is read after this record.
 */
package unnamed;

import java.io.DataInputStream;

public final class ClanStats {
   public int version;
   public boolean canManage;
   public boolean canInvite;
   public boolean canKick;
   public boolean isActive;

   public ClanStats(DataInputStream stream) throws Exception {
      this.read(stream);
   }

   /**
    * Reads in strict order: six ints, then eight booleans; every read advances the stream, so
    * skipping a discard would shift all later fields.
    */
   private void read(DataInputStream stream) throws Exception {
      this.version = stream.readInt();
      stream.readInt();
      stream.readInt();
      stream.readInt();
      stream.readInt();
      stream.readInt();
      stream.readBoolean();
      stream.readBoolean();
      stream.readBoolean();
      this.canManage = stream.readBoolean();
      this.canInvite = stream.readBoolean();
      this.canKick = stream.readBoolean();
      stream.readBoolean();
      this.isActive = stream.readBoolean();
   }
}
