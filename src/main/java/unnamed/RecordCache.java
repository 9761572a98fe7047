/*
 * Caches data in RMS record stores and tracks them in a queue string kept as record 1 of a
 * separate queue store, with names joined by '*' and the newest first. createStore makes an empty
 * store, frees the oldest queued stores when space is short in storage mode 1, and then pushes the
 * name to the front. addRecord appends records strictly in index order, and readRecord reads them
 * back by zero-based index. Errors are swallowed: callers get false or null, or the store is
 * dropped.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordCache
{
    /**
     * Failures, including a missing store, are ignored. The name is taken off the queue first so
     * the queue does not list a store that is gone.
     */
    public static void deleteStore(String s, boolean dequeue)
    {
        try
        {
            if(dequeue)
                removeFromQueue(s);
            RecordStore.deleteRecordStore(s);
            return;
        }
        catch(RecordStoreException e) { }
    }

    /**
     * Counts the matches first, then fills an array of that size; it returns null rather than an
     * empty array when nothing matches.
     */
    public static String[] listStores(String s)
    {
        String names[] = RecordStore.listRecordStores();
        int i = names != null ? names.length : 0;
        int j = 0;
        for(int k = 0; k < i; k++)
            if(names[k].startsWith(s))
                j++;

        String matches[] = null;
        if(j > 0)
        {
            matches = new String[j];
            int j1 = 0;
            for(int l = 0; l < i; l++)
                if(names[l].startsWith(s))
                {
                    matches[j1] = names[l];
                    j1++;
                }

        }
        return matches;
    }

    /**
     * Gives 0 when the store cannot be opened or measured.
     */
    private static int getStoreSize(String s)
    {
        RecordStore store = null;
        int i = 0;
        try
        {
            store = Game.openStore(s, false);
            i = store.getSize();
            Game.closeStore(store);
        }
        catch(RecordStoreException e)
        {
            try
            {
                if(store != null)
                    Game.closeStore(store);
            }
            catch(RecordStoreException e2) { }
        }
        return i;
    }

    /**
     * Any old store of that name is deleted first, which also takes it off the queue, so freeSpace
     * cannot delete the store being made. Mode 1 checks free space against i, mode 3 refuses, and
     * other modes create without checking.
     */
    public static boolean createStore(String s, int i)
    {
        RecordStore store = null;
        try
        {
            deleteStore(s, true);
            store = Game.openStore(s, true);
            switch(Game.storageMode)
            {
            default:
                break;

            case 1:
                if(store.getSizeAvailable() < i && !freeSpace(i))
                {
                    try
                    {
                        Game.closeStore(store);
                        RecordStore.deleteRecordStore(s);
                        return false;
                    }
                    catch(RecordStoreException e)
                    {
                        return false;
                    }
                }
                break;

            case 3:
                Game.closeStore(store);
                return false;
            }
            pushToQueue(s);
            Game.closeStore(store);
            return true;
        }
        catch(RecordStoreException e)
        {
            return false;
        }
    }

    /**
     * i is the zero-based index the record must take, so it must equal the current record count;
     * records therefore go in as 0, 1, 2 and so on. On a mismatch or any store error the whole
     * store is deleted.
     */
    public static void addRecord(String s, byte data[], int i)
    {
        RecordStore store = null;
        try
        {
            store = Game.openStore(s, false);
            if(store.getNumRecords() == i)
            {
                store.addRecord(data, 0, data.length);
            } else
            {
                Game.showError("Нарушен порядок сохранения карты");
                throw new RecordStoreException("records out of order");
            }
            Game.closeStore(store);
            return;
        }
        catch(RecordStoreException e)
        {
            try
            {
                if(store != null)
                {
                    Game.closeStore(store);
                    deleteStore(s, true);
                }
            }
            catch(RecordStoreException e2)
            {
                return;
            }
        }
    }

    public static byte[] readRecord(String s, int i)
    {
        byte data[] = null;
        RecordStore store = null;
        try
        {
            store = Game.openStore(s, false);
            int j = store.getNumRecords();
            if(j > i)
            {
                // RMS record IDs start at 1, so index i is ID i + 1.
                data = store.getRecord(i + 1);
                Game.closeStore(store);
                return data;
            }
            Game.closeStore(store);
            // Also null when i is past the last record.
            return null;
        }
        catch(RecordStoreException e)
        {
            try
            {
                if(store != null)
                    Game.closeStore(store);
                return data;
            }
            catch(RecordStoreException e2)
            {
                return data;
            }
        }
    }

    /**
     * Walks from the oldest name, adding store sizes until the total reaches i, then deletes
     * exactly those. For example, with queue "c*b*a", a of 300, b of 500 and a need of 700, it
     * deletes a and b. If the total never reaches i, nothing is deleted and it returns false.
     */
    private static boolean freeSpace(int i)
    {
        String s = readQueue();
        if(s == null)
            return false;
        String names[] = split(s, '*');
        // split returns null for a single name with no separator.
        if(names == null)
            names = new String[] { s };
        int j = 0;
        boolean flag = false;
        int k = -1;
        // the queue holds the newest store first, so stores are freed from the end
        for(int l = names.length - 1; l >= 0; l--)
        {
            j += getStoreSize(names[l]);
            k = l;
            if(j >= i)
            {
                flag = true;
                break;
            }
        }

        if(flag)
        {
            for(int i1 = names.length - 1; i1 >= k; i1--)
                deleteStore(names[i1], true);

            return true;
        } else
        {
            return false;
        }
    }

    private static String readQueue()
    {
        byte data[] = null;
        RecordStore store = null;
        try
        {
            // Opening with create set makes an empty queue store on first use; no records means an
            // empty queue.
            store = Game.openStore("feastofwar_cache_queue", true);
            int i = store.getNumRecords();
            if(i <= 0)
            {
                Game.closeStore(store);
                return null;
            }
            data = store.getRecord(1);
            Game.closeStore(store);
        }
        catch(RecordStoreException e)
        {
            try
            {
                if(store != null)
                    Game.closeStore(store);
            }
            catch(RecordStoreException e2) { }
        }
        if(data == null)
            return null;
        // Decoded with the platform default encoding, matching getBytes in writeQueue.
        String s = new String(data);
        return s;
    }

    private static void writeQueue(byte data[])
    {
        RecordStore store = null;
        try
        {
            store = Game.openStore("feastofwar_cache_queue", true);
            int i = store.getNumRecords();
            // The whole queue lives in record 1, so it is overwritten when present.
            if(i > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            Game.closeStore(store);
            return;
        }
        catch(RecordStoreException e)
        {
            try
            {
                if(store != null)
                    Game.closeStore(store);
            }
            catch(RecordStoreException e2)
            {
                return;
            }
        }
    }

    /**
     * Moves the name to the front: any earlier entry is removed first, so a name is listed once,
     * e.g. pushing "a" onto "b*a" gives "a*b".
     */
    private static String pushToQueue(String s)
    {
        String s1 = readQueue();
        String s2;
        if(s1 == null)
        {
            s2 = s;
        } else
        {
            // indexOf is only a quick pre-test; withoutName does the exact whole-name match.
            if(s.length() > 0 && s1.indexOf(s) >= 0)
            {
                // Takes out the whole name, not a part of a longer one.
                s1 = withoutName(s1, s);
                if(s1.endsWith("*"))
                    s1 = s1.substring(0, s1.length() - 1);
            }
            s2 = s1.length() > 0 ? s + "*" + s1 : s;
        }
        s1 = s2;
        writeQueue(s2.getBytes());
        return s1;
    }

    private static void removeFromQueue(String s)
    {
        String s1 = readQueue();
        if(s1 == null)
            return;
        // An empty name or one not found leaves the queue unwritten.
        if(s.length() < 1 || s1.indexOf(s) < 0)
        {
            return;
        }
        else
        {
            s1 = withoutName(s1, s);
            if(s1.endsWith("*"))
                s1 = s1.substring(0, s1.length() - 1);
            writeQueue(s1.getBytes());
            return;
        }
    }

    /** The queue without the name s, which must match a whole name between the '*'s, e.g. "m12*m1" less "m1" is "m12". */
    private static String withoutName(String queue, String s)
    {
        // Wrapping in '*' lets the first and last names match like middle ones, e.g. "b*a" less
        // "a": "*b*a*" finds "*a*" at 2, leaves "*b*", and returns "b".
        String q = "*" + queue + "*";
        int i = q.indexOf("*" + s + "*");
        if(i < 0)
            return queue;
        q = q.substring(0, i) + q.substring(i + s.length() + 1);
        return q.length() > 1 ? q.substring(1, q.length() - 1) : "";
    }

    /**
     * Returns null when c never occurs; empty pieces are kept, e.g. "a**b" gives "a", "" and "b".
     */
    private static String[] split(String s, char c)
    {
        int i = 0;
        for(int j = 0; j < s.length(); j++)
            if(s.charAt(j) == c)
                i++;

        if(i < 1)
            return null;
        i++;
        String parts[] = new String[i];
        String s1 = "";
        int k = 0;
        for(int l = 0; l < s.length(); l++)
        {
            String s2;
            if(s.charAt(l) == c)
            {
                parts[k] = s1;
                k++;
                s2 = "";
            } else
            {
                s2 = s1 + s.charAt(l);
            }
            s1 = s2;
        }

        parts[k] = s1;
        return parts;
    }
}
