/*
 * Reads one record header from a stream in a fixed layout: a boolean, seven ints, an entry count,
 * and then that many RecordEntry records. Each RecordEntry reads its own bytes from the same
 * stream. The two getters turn groupIndex into a value from Game2's lookup tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class RecordHeader {
  public int widthCode;
  public int heightCode;
  public int flags;
  public int frameCount;
  public int lengthValue;
  public int offsetValue;
  public int groupIndex;
  public RecordEntry[] entries;
  public boolean enabled;

  public RecordHeader(DataInputStream stream) throws Exception {
    readFields(stream);
  }

  private void readFields(DataInputStream stream) throws Exception {
    this.enabled = stream.readBoolean();
    this.widthCode = stream.readInt();
    this.heightCode = stream.readInt();
    this.flags = stream.readInt();
    this.frameCount = stream.readInt();
    this.lengthValue = stream.readInt();
    this.offsetValue = stream.readInt();
    this.groupIndex = stream.readInt();
    int entryCount = stream.readInt();
    // A negative count is rejected before any entry is read. A count of zero leaves entries as an
    // empty array.
    if (entryCount < 0) {
      throw new IOException("invalid entry count " + entryCount);
    }
    Vector readEntries = new Vector();

    for (int i = 0; i < entryCount; i++) {
      readEntries.addElement(new RecordEntry(stream));
    }

    // The array is sized from the entries actually collected, so its length equals entryCount.
    this.entries = new RecordEntry[readEntries.size()];
    readEntries.copyInto(this.entries);
  }

  public final int getGroupValue() {
    // No bounds check is done here, so a groupIndex that is negative or too large throws
    // ArrayIndexOutOfBoundsException.
    return Game2.animIds[this.groupIndex];
  }

  public final int getOptionalGroupValue() {
    // Any negative groupIndex, such as -1, returns -1 without touching the table.
    return this.groupIndex < 0 ? -1 : Game2.EFFECT_IDS[this.groupIndex];
  }
}
