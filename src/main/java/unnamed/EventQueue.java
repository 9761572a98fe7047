/*
 * Keeps EventRecords in a doubly linked list ordered by comesAfter, keeping head, tail and size in
 * step. insertSorted places a single record, scanning back from the tail, so records that arrive
 * in order are appended at once. merge splices another ordered queue in with one forward pass.
 * Merged records stay linked into this queue, and the other queue's fields are left as they were.
 */
package unnamed;

public final class EventQueue
{
  public EventRecord head = null;
  public EventRecord tail = null;

  public int size = 0;

  public final void clear()
  {
    // Only the queue's ends are dropped; the records keep their own prev and next links.
    this.head = this.tail = null;
    this.size = 0;
  }

  /**
   * Sets only record.prev, so record.next must already be null for the tail to end the list.
   */
  private void addLast(EventRecord record)
  {
    if (this.tail == null)
      this.head = record;
    else
    {
      record.prev = this.tail;
      this.tail.next = record;
    }

    this.tail = record;
    this.size += 1;
  }

  private void addFirst(EventRecord record)
  {
    if (this.head == null)
    {
      this.head = record;
      this.tail = record;
    }
    else
    {
      record.next = this.head;
      this.head.prev = record;
      this.head = record;
    }

    this.size += 1;
  }

  // Walks back from the tail and links the record in right after the first record it comes after.
  public final void insertSorted(EventRecord record)
  {
    EventRecord candidate;
    if ((this.tail == null) || (record.comesAfter(this.tail)))
      addLast(record);
    else
    {
      EventRecord cursor = this.tail;
      while ((candidate = cursor.prev) != null)
      {
        if (record.comesAfter(candidate))
        {
          // cursor now holds candidate's old successor, which becomes record's next.
          cursor = candidate.next;
          candidate.next = record;
          record.prev = candidate;
          record.next = cursor;
          if (cursor == null)
            this.tail = record;
          else
            cursor.prev = record;
          this.size += 1;
          return;
        }
        cursor = candidate;
      }

      // No record before the tail came before the new record, so it becomes the head.
      addFirst(record);
    }
  }

  // Moves the records of another sorted queue into this one, keeping the order.
  public final void merge(EventQueue other)
  {
    if (other.head == null)
      return;
    // An empty queue takes over the other chain whole.
    if (this.head == null)
    {
      this.head = other.head;
      this.tail = other.tail;
      this.size = other.size;
    }
    else
    {
      EventRecord incoming = other.head;
      // i counts the records spliced during the walk, so the rest can be counted as other.size -
      // i.
      int i = 0;
      EventRecord current = this.head;
      do
      {
        // Each incoming record goes before the first current record that comes after it. current
        // then moves onto the inserted record, so the next incoming record is compared from there
        // onward.
        if (current.comesAfter(incoming))
        {
          EventRecord nextIncoming = incoming.next;
          EventRecord previous = current.prev;
          current.prev = incoming;
          incoming.next = current;
          incoming.prev = previous;
          if (previous == null)
            this.head = incoming;
          else
            previous.next = incoming;
          this.size += 1;
          i++;
          current = incoming;
          if ((incoming = nextIncoming) == null)
            return;
        }
      }
      while ((current = current.next) != null);
      // The walk ran past the tail, so the remaining incoming chain is attached whole. For
      // example, if other held 5 records and 2 were spliced, 3 are added here.
      incoming.prev = this.tail;
      this.tail.next = incoming;
      this.tail = other.tail;
      this.size += other.size - i;
    }
  }
}
