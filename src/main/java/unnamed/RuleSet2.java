/*
 * Reads a rule record from a DataInputStream when constructed, then uses its count tables and
 * effect tables to work out which flags, body or item indexes, grid cells and marker pairs apply.
 * The constructor fills header, seed, flags, map info, the optional extra data, five keyed tables
 * and seven effect tables in a fixed stream order. nextCount and the add*Entry methods then raise
 * the per-name counters. collectMatches reads those counters, the header and the effect tables,
 * and writes deduplicated results into sharedIds, groupIds, flagIds and extraEntries. Kind codes
 * mean the same thing everywhere: 1 to 4 go to the flag list as they are, 6 triggers a lookup by
 * name or position, and any other value is divided by ten to give an index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class RuleSet2 {
   public EventInfo header;
   public long seed = 0L;
   public long version = 0L;
   public MapInfo mapInfo = null;
   public ExtraData extraData = new ExtraData();
   public boolean simplified = false;
   /**
    * Name-to-Integer counters: nameCounts is compared with effect versions, and the shared, group
    * and flag counters with the matching entry's code; lists maps a key to a Vector of Short
    * indexes already used for flag entries.
    */
   public Hashtable nameCounts = new Hashtable(   );
   public Hashtable sharedCounts = new Hashtable(   );
   public Hashtable groupCounts = new Hashtable(   );
   public Hashtable flagCounts = new Hashtable(   );
   public Hashtable lists = new Hashtable(   );
   /**
    * Each table has one row per header item, by position: units, effects, sharedEntries,
    * groupEntries, flagEntries and playerStates in that order, and each row holds kind codes.
    */
   public int[][] unitEffects = new int[0][];
   public int[][] effectIndexes = new int[0][];
   public int[][] sharedIndexes = new int[0][];
   public int[][] groupIndexes = new int[0][];
   public int[][] flagIndexes = new int[0][];
   public int[][] regionIndexes = new int[0][];
   /**
    * Kind codes walked in order only when header.appliesTo accepts this rule.
    */
   public int[] itemOrder = new int[0];
   /**
    * Outputs of collectMatches, replaced in full on each call.
    */
   public int[] sharedIds = new int[0];
   public int[] groupIds = new int[0];
   public int[] flagIds = new int[0];
   public short[][] extraEntries = new short[0][];
   /**
    * Reset to -1 at the start of each collectMatches and set only by a kind 6 code in extraData,
    * with Z and layer then forced to -1.
    */
   public int ownerIndex = -1;
   public int ownerX = -1;
   public int ownerY = -1;
   public int ownerZ = -1;
   public int ownerLayer = -1;
   public boolean reserved = false;
   public long lastStamp = -1L;
   public boolean matched = false;

   public RuleSet2(DataInputStream stream) throws Exception {
      this.readRules(stream);
   }

   /**
    * Relies on readRules having created header and mapInfo, so it must not be called on a partly
    * read object.
    */
   public final boolean isEligible() {
      return this.header.locationBound && !this.simplified && this.mapInfo.index >= 0 && this.mapInfo.active;
   }

   /**
    * The first call for a name stores and returns 1; a second call for the same name returns 2.
    */
   public final int nextCount(String name) {
      if (this.nameCounts.containsKey(name)) {
         int count = ((Integer)this.nameCounts.get(name)).intValue() + 1;
         this.nameCounts.put(name, new Integer(count));
         return count;
      } else {
         this.nameCounts.put(name, new Integer(1));
         return 1;
      }
   }

   /**
    * No used-index table is passed, so the same index can raise the group count again on every
    * call.
    */
   public final boolean addGroupEntry(String key, short index, String name) {
      return tryAddEntry(key, index, name, (Hashtable)null, this.groupCounts, this.header.groupEntries);
   }

   public final boolean addSharedEntry(String key, short index, String name) {
      return tryAddEntry(key, index, name, (Hashtable)null, this.sharedCounts, this.header.sharedEntries);
   }

   /**
    * Flag entries pass lists, so an index already recorded under the key is refused.
    */
   public final boolean addFlagEntry(String key, short index, String name) {
      return tryAddEntry(key, index, name, this.lists, this.flagCounts, this.header.flagEntries);
   }

   /**
    * Returns false on a null or empty name, on an index already recorded under key, or when no
    * entry has this name with key among its labels; otherwise it adds one to the name's count and
    * records the index. Example: addFlagEntry("k", 5, "n") returns true with count 1 and lists
    * k=[5], and the same call again returns false with the count unchanged.
    */
   private static boolean tryAddEntry(String key, short index, String name, Hashtable usedLists, Hashtable counts, ResourceInfo[] entries) {
      if (name != null && name.length() != 0) {
         Vector used;
         if (usedLists == null) {
            used = null;
         } else {
            used = (Vector)usedLists.get(key);
         }

         // Short compares by value, so a new box matches a stored one.
         if (used != null && used.contains(new Short(index))) {
            return false;
         } else {
            boolean found = false;

            // Every entry is scanned with no early exit; one match is enough.
            for(int i = 0; i < entries.length; ++i) {
               ResourceInfo entry = entries[i];
               if (entry.name.equals(name) && TextUtil.contains(entry.labels, key)) {
                  found = true;
               }
            }

            if (!found) {
               return false;
            } else {
               if (counts.containsKey(name)) {
                  int count = ((Integer)counts.get(name)).intValue() + 1;
                  counts.put(name, new Integer(count));
               } else {
                  counts.put(name, new Integer(1));
               }

               if (usedLists != null) {
                  if (used == null) {
                     used = new Vector();
                     usedLists.put(key, used);
                  }

                  used.addElement(new Short(index));
               }

               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * The read order must match the stream exactly: header, seed, simplified flag, map info,
    * optional extra data, then name, shared, flag, list and group tables, then the effect tables.
    */
   private void readRules(DataInputStream stream) throws Exception {
      this.header = new EventInfo(stream);
      this.seed = stream.readLong();
      // version comes from TextUtil.now, not from the stream.
      this.version = TextUtil.now;
      this.simplified = stream.readBoolean();
      this.mapInfo = new MapInfo();
      this.mapInfo.read(stream);
      // Extra data is present only for a placed, non-simplified record; otherwise extraData keeps
      // its empty default.
      if (this.mapInfo.index >= 0 && !this.simplified) {
         this.extraData.read(stream);
      }

      // Clearing first means a repeated read replaces the tables rather than merging into them.
      this.nameCounts.clear();
      this.groupCounts.clear();
      this.sharedCounts.clear();
      this.flagCounts.clear();
      this.lists.clear();
      // A count of zero or below skips the loop, so an empty table costs just this one short.
      short count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         this.nameCounts.put(stream.readUTF(), new Integer(stream.readShort()));
      }

      count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         this.sharedCounts.put(stream.readUTF(), new Integer(stream.readShort()));
      }

      count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         this.flagCounts.put(stream.readUTF(), new Integer(stream.readShort()));
      }

      // Each list entry is a key followed by a short size and that many short indexes.
      count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         Vector list = new Vector();
         this.lists.put(stream.readUTF(), list);
         short size = stream.readShort();

         for(int j = 0; j < size; ++j) {
            list.addElement(new Short(stream.readShort()));
         }
      }

      count = stream.readShort();

      for(int i = 0; i < count; ++i) {
         this.groupCounts.put(stream.readUTF(), new Integer(stream.readShort()));
      }

      this.readEffects(stream);
   }

   /**
    * Six tables, then itemOrder; the order must match the writer, and the tables are indexed in
    * parallel with the header arrays.
    */
   public final void readEffects(DataInputStream stream) throws IOException {
      this.unitEffects = readEffectTable(stream);
      this.effectIndexes = readEffectTable(stream);
      this.sharedIndexes = readEffectTable(stream);
      this.groupIndexes = readEffectTable(stream);
      this.flagIndexes = readEffectTable(stream);
      this.regionIndexes = readEffectTable(stream);
      this.itemOrder = readIntArray(stream);
   }

   /**
    * The row count is a signed byte, so there are at most 127 rows, and a negative byte makes the
    * allocation throw.
    */
   private static int[][] readEffectTable(DataInputStream stream) throws IOException {
      byte length = stream.readByte();
      int[][] table = new int[length][];

      for(int i = 0; i < length; ++i) {
         table[i] = readIntArray(stream);
      }

      return table;
   }

   /**
    * Each value takes one byte unless that byte is zero. Example: bytes 05 give 5, while 00
    * followed by short 41 gives 410.
    */
   public static int[] readIntArray(DataInputStream stream) throws IOException {
      byte length = stream.readByte();
      int[] values = new int[length];

      for(int i = 0; i < length; ++i) {
         byte small = stream.readByte();
         // a zero byte means the value follows as a short, scaled by ten
         if (small == 0) {
            // Scaling by ten lets a kind of 410 decode later as index 41 through kind / 10.
            values[i] = stream.readShort() * 10;
         } else {
            values[i] = small;
         }
      }

      return values;
   }

   /**
    * A name with no entry counts as 0.
    */
   public static int countOf(String name, Hashtable counts) {
      int total = 0;
      Integer count = (Integer)counts.get(name);
      if (count != null) {
         total += count.intValue();
      }

      return total;
   }

   /**
    * If the header accepts the strategy, only itemOrder is walked. Otherwise extraData, units,
    * player states, effects and the three entry groups each add results when their requirement is
    * still unmet. Results are deduplicated and stored in the output fields.
    */
   public final void collectMatches(TileMap map, SpatialGrid grid, Strategy strategy) {
      Vector sharedList = new Vector();
      Vector groupList = new Vector();
      Vector flagList = new Vector();
      Vector markerList = new Vector();
      this.ownerIndex = -1;
      this.matched = this.header.appliesTo(strategy, this);
      Vector target;
      int value;
      if (this.matched) {
         int count = this.itemOrder.length;

         for(int i = 0; i < count; ++i) {
            int kind = this.itemOrder[i];
            switch (kind) {
               case 1:
               case 2:
               case 3:
               case 4:
                  target = flagList;
                  value = kind;
                  break;
               case 6:
                  for(int j = 0; j < map.bodies.length; ++j) {
                     Body body;
                     // Selects kind 409 bodies, matched by owner name when one is set and by group
                     // index otherwise.
                     if ((body = map.bodies[j]).kind == 409 && (this.header.ownerName.length() > 0 ? body.name.equals(this.header.ownerName) : body.groupIndex == ((EventInfo)this.header).index)) {
                        addUnique(sharedList, j);
                     }
                  }
                  // continue skips the shared addUnique below, because the indexes were already
                  // added.
                  continue;
               default:
                  target = sharedList;
                  // Example: kind 230 adds index 23 to the shared list.
                  value = kind / 10;
                  break;
            }

            addUnique(target, value);
         }

         // Marker pairs are collected only at API level 7 or above.
         if (Game.apiLevel >= 7 && this.header.marker != null) {
            addUniqueShorts(markerList, this.header.marker);
         }

         this.sharedIds = toIntArray(sharedList);
         this.groupIds = toIntArray(groupList);
         this.flagIds = toIntArray(flagList);
         this.extraEntries = toShortArrays(markerList);
         return;
      } else {
         if (this.extraData != null) {
            int count = this.extraData.kinds.length;

            for(int i = 0; i < count; ++i) {
               int kind = this.extraData.kinds[i];
               switch (kind) {
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                     target = flagList;
                     value = kind;
                     break;
                  case 6:
                     // The owner position comes from map info and the extra data rather than from
                     // a body.
                     this.ownerIndex = this.mapInfo.index;
                     this.ownerX = this.extraData.x;
                     this.ownerY = this.extraData.y;
                     this.ownerZ = -1;
                     this.ownerLayer = -1;
                     continue;
                  default:
                     target = sharedList;
                     value = kind / 10;
                     break;
               }

               addUnique(target, value);
            }

            if (Game.apiLevel >= 7 && this.extraData.marker != null) {
               addUniqueShorts(markerList, this.extraData.marker);
            }
         }

         int unitCount = this.header.units.length;

         for(int i = 0; i < unitCount; ++i) {
            Unit unit = this.header.units[i];
            int required = -1;
            // A positive unit level is the requirement itself. Otherwise the requirement is the
            // highest level among player states with the same id, and it stays -1 when there is
            // none.
            if (unit.level > 0) {
               required = Math.max(-1, unit.level);
            } else {
               for(int j = 0; j < this.header.playerStates.length; ++j) {
                  TaggedRecord record;
                  if ((record = this.header.playerStates[j]).id == ((TaggedRecord)unit).id) {
                     required = Math.max(required, record.level);
                  }
               }
            }

            // A unit is collected when it has no requirement or the strategy's total for its id is
            // below it. Example: required 3 and total 2 collects, total 3 does not.
            if (required < 0 || strategy.sumAmountByKey(((TaggedRecord)unit).id) < required) {
               int effectCount = this.unitEffects[i].length;

               for(int j = 0; j < effectCount; ++j) {
                  this.collectArchiveByKind(grid, this.unitEffects[i][j], unit.name, flagList, sharedList, groupList);
               }

               if (Game.apiLevel >= 7) {
                  int markerCount = unit.markers.length;

                  for(int j = 0; j < markerCount; ++j) {
                     short[] marker;
                     if ((marker = unit.markers[j]) != null) {
                        addUniqueShorts(markerList, marker);
                     }
                  }
               }
            }
         }

         int stateCount = this.header.playerStates.length;

         for(int i = 0; i < stateCount; ++i) {
            PlayerStateReader state = this.header.playerStates[i];
            // A state is collected while the strategy's total for its id is below the state's
            // level.
            if (strategy.sumAmountByKey(((TaggedRecord)state).id) < state.level) {
               int kindCount = this.regionIndexes[i].length;

               for(int j = 0; j < kindCount; ++j) {
                  int kind = this.regionIndexes[i][j];
                  switch (kind) {
                     case 1:
                     case 2:
                     case 3:
                     case 4:
                        addUnique(flagList, kind);
                        break;
                     case 6:
                        for(int k = 0; k < state.entries.length; ++k) {
                           Condition condition;
                           if ((condition = state.entries[k]).mapName.equals(map.label)) {
                              for(int p = 0; p < condition.positions.length; ++p) {
                                 try {
                                    // Each position is a (row, column) pair into the body grid for
                                    // conditions on this map; an out-of-range pair throws, and
                                    // that pair is skipped after the trace is printed.
                                    int bodyIndex = map.bodyIndexGrid[condition.positions[p][0]][condition.positions[p][1]];
                                    // Only placed bodies in mode 0 are added.
                                    if (bodyIndex >= 0 && map.bodies[bodyIndex].mode == 0) {
                                       addUnique(sharedList, bodyIndex);
                                    }
                                 } catch (Exception e) {
                                    e.printStackTrace();
                                 }
                              }
                           }
                        }
                        break;
                     default:
                        addUnique(sharedList, kind / 10);
                        break;
                  }
               }

               if (Game.apiLevel >= 7) {
                  int conditionCount = state.entries.length;

                  for(int j = 0; j < conditionCount; ++j) {
                     Condition condition;
                     if ((condition = state.entries[j]).marker != null) {
                        addUniqueShorts(markerList, condition.marker);
                     }
                  }
               }
            }
         }

         int effectTotal = this.header.effects.length;

         for(int i = 0; i < effectTotal; ++i) {
            Effect effect;
            // An effect applies while the name's count stays below its version.
            if (countOf((effect = this.header.effects[i]).name, this.nameCounts) < effect.version) {
               int kindCount = this.effectIndexes[i].length;

               for(int j = 0; j < kindCount; ++j) {
                  this.collectArchiveByKind(grid, this.effectIndexes[i][j], effect.name, flagList, sharedList, groupList);
               }

               if (Game.apiLevel >= 7) {
                  int markerCount = effect.argPairs.length;

                  for(int j = 0; j < markerCount; ++j) {
                     short[] marker;
                     if ((marker = effect.argPairs[j]) != null) {
                        addUniqueShorts(markerList, marker);
                     }
                  }
               }
            }
         }

         // Body kinds 406, 401 and 409 pair with shared, group and flag entries; only the flag
         // group passes lists, to exclude bodies already used.
         this.collectEntries(map, this.header.sharedEntries, this.sharedCounts, (Hashtable)null, this.sharedIndexes, 406, flagList, sharedList, markerList);
         this.collectEntries(map, this.header.groupEntries, this.groupCounts, (Hashtable)null, this.groupIndexes, 401, flagList, sharedList, markerList);
         this.collectEntries(map, this.header.flagEntries, this.flagCounts, this.lists, this.flagIndexes, 409, flagList, sharedList, markerList);
         this.sharedIds = toIntArray(sharedList);
         this.groupIds = toIntArray(groupList);
         this.flagIds = toIntArray(flagList);
         this.extraEntries = toShortArrays(markerList);
      }
   }

   /**
    * Expects Integer elements, as addUnique stores.
    */
   private static int[] toIntArray(Vector list) {
      int[] values = new int[list.size()];

      for(int i = 0; i < list.size(); ++i) {
         values[i] = ((Integer)list.elementAt(i)).intValue();
      }

      return values;
   }

   private static short[][] toShortArrays(Vector list) {
      short[][] values = new short[list.size()][];

      for(int i = 0; i < list.size(); ++i) {
         values[i] = (short[])((short[])list.elementAt(i));
      }

      return values;
   }

   /**
    * An entry applies while its name count is below its code, or always when the code is -1.
    * Example: code 2 applies at count 1 but not at 2.
    */
   private void collectEntries(TileMap map, ResourceInfo[] entries, Hashtable counts, Hashtable usedLists, int[][] kinds, int bodyKind, Vector flagList, Vector sharedList, Vector markerList) {
      int entryCount = entries.length;

      for(int i = 0; i < entryCount; ++i) {
         ResourceInfo entry;
         if (countOf((entry = entries[i]).name, counts) < entry.code || entry.code == -1) {
            int kindCount = kinds[i].length;

            for(int j = 0; j < kindCount; ++j) {
               this.collectByKind(map, kinds[i][j], bodyKind, entry.name, usedLists, flagList, sharedList);
            }

            if (Game.apiLevel >= 7) {
               int markerCount = entry.extras.length;

               for(int j = 0; j < markerCount; ++j) {
                  short[] marker;
                  if ((marker = entry.extras[j]) != null) {
                     addUniqueShorts(markerList, marker);
                  }
               }
            }
         }
      }

   }

   // kinds 1-4 are added directly, 6 selects by name, any other value is an index times ten
   private void collectByKind(TileMap map, int kind, int bodyKind, String name, Hashtable usedLists, Vector flagList, Vector sharedList) {
      Vector target;
      int value;
      switch (kind) {
         case 1:
         case 2:
         case 3:
         case 4:
            target = flagList;
            value = kind;
            break;
         case 6:
            // Kind 6 searches map bodies of the entry's body kind, and return skips the addUnique
            // below.
            this.collectByName(map, bodyKind, name, usedLists, sharedList);
            return;
         default:
            target = sharedList;
            value = kind / 10;
            break;
      }

      addUnique(target, value);
   }

   /**
    * Same decoding as collectByKind, except that kind 6 searches grid cells and fills the group
    * list instead of map bodies.
    */
   private void collectArchiveByKind(SpatialGrid grid, int kind, String name, Vector flagList, Vector sharedList, Vector groupList) {
      Vector target;
      int value;
      switch (kind) {
         case 1:
         case 2:
         case 3:
         case 4:
            target = flagList;
            value = kind;
            break;
         case 6:
            this.collectArchiveByName(grid, name, groupList);
            return;
         default:
            target = sharedList;
            value = kind / 10;
            break;
      }

      addUnique(target, value);
   }

   /**
    * Adds the index of each body with this kind and name, unless the used-index list stored under
    * the map's label already holds that index.
    */
   private void collectByName(TileMap map, int bodyKind, String name, Hashtable usedLists, Vector list) {
      int bodyCount = map.bodies.length;

      for(int i = 0; i < bodyCount; ++i) {
         if (map.bodies[i].kind == bodyKind && map.bodies[i].name.equals(name)) {
            Vector used;
            if (usedLists == null) {
               used = null;
            } else {
               used = (Vector)usedLists.get(map.label);
            }

            // The index is boxed as Short to match the Short values stored by tryAddEntry.
            if (used == null || !used.contains(new Short((short)i))) {
               addUnique(list, i);
            }
         }
      }

   }

   /**
    * Adds every grid cell index whose name matches, in cell order.
    */
   private void collectArchiveByName(SpatialGrid grid, String name, Vector list) {
      int cellCount = grid.cells.length;

      for(int i = 0; i < cellCount; ++i) {
         if (grid.cells[i].name.equals(name)) {
            addUnique(list, i);
         }
      }

   }

   /**
    * The linear contains keeps the first insertion order and compares Integers by value.
    */
   private static void addUnique(Vector list, int value) {
      Integer boxed = new Integer(value);
      if (!list.contains(boxed)) {
         list.addElement(boxed);
      }

   }

   // skips the pair if an entry with the same first two values is already present
   private static void addUniqueShorts(Vector list, short[] values) {
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         short[] existing = (short[])((short[])list.elementAt(i));
         // Two non-null arrays count as equal when their first two values match, so each non-null
         // array needs at least two elements; a null argument never matches and is appended.
         if ((existing != null || values != null) && existing != null && values != null && existing[0] == values[0] && existing[1] == values[1]) {
            return;
         }
      }

      list.addElement(values);
   }
}
