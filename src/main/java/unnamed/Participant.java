/*
 * Holds a participant read from a stream: id, name, timestamp, a lock flag and a byte-counted list
 * of items. It also carries an active flag that changes the displayed name for a while after
 * activation. differsFrom compares two participants by timestamp and by each item's uid and
 * upgrade level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Participant
{
  public int id;
  public String name;
  public long timestamp = 0L;
  public Item[] units = new Item[0];
  public boolean locked = false;
  public boolean active = false;
  public long activatedAt = 0L;

  public Participant(DataInputStream stream)
    throws IOException
  {
    readFields(stream);
  }

  private void readFields(DataInputStream stream)
    throws IOException
  {
    this.id = stream.readInt();
    this.name = stream.readUTF();
    this.timestamp = stream.readLong();
    this.locked = stream.readBoolean();
    // The count is a signed byte, so the item list holds at most 127 entries.
    this.units = new Item[stream.readByte()];

    for (int i = 0; i < this.units.length; i++)
      this.units[i] = Strategy.readItem(stream);
  }

  // While active, the suffix alternates every 300 ticks during the first 1800 ticks.
  public final String getDisplayName()
  {
    // For example, 350 ticks after activation, 350 % 600 = 350 is at least 300, so the first
    // suffix is shown. At 100 ticks, or from 1800 on, the second is shown.
    return this.name + ((this.active) && (TextUtil.now - this.activatedAt) < 1800L && (TextUtil.now - this.activatedAt) % 600L >= 300L ? "  " : "\u036a\u036b");
  }

  public final void deactivate()
  {
    this.active = false;
  }

  public final void activate()
  {
    this.active = true;
    this.activatedAt = TextUtil.now;
  }

  /**
   * Names, ids and lock flags are not compared, and items are matched by position.
   */
  public final boolean differsFrom(Participant other)
  {
    if (this.timestamp != other.timestamp)
      return true;
    if (this.units.length != other.units.length)
      return true;

    for (int i = 0; i < this.units.length; i++)
    {
      Item own = this.units[i];
      Item theirs = other.units[i];
      if ((own.uid != theirs.uid) || (own.upgradeLevel != theirs.upgradeLevel))
        return true;
    }
    return false;
  }
}
