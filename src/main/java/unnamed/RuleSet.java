/*
 * Loads a named group of Header rules from a stream, then rates the group against a Listener's
 * entries and a Strategy, storing the result in state. updateState searches listener.entries
 * first, by map label and index and then by owner name. If neither search settles the result, it
 * falls back to evaluating the group's own rules.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class RuleSet {
  public Header[] rules = null;

  public String name = "";
  public String description = "";
  public byte mode = 0;
  public short level = 54;
  public boolean disabled = false;
  public byte state = 4;
  public int index = 0;

  public RuleSet(DataInputStream stream, int ruleIndex) throws Exception {
    readFields(stream, ruleIndex);
  }

  private void readFields(DataInputStream stream, int ruleIndex) throws Exception {
    this.name = stream.readUTF();
    this.description = stream.readUTF();
    // A third string is read and discarded so that the fields after it stay aligned with the
    // stream.
    stream.readUTF();
    this.mode = stream.readByte();
    this.level = stream.readShort();
    this.disabled = stream.readBoolean();
    // The count is read as a signed short, so a negative value makes this allocation throw
    // NegativeArraySizeException.
    this.rules = new Header[stream.readShort()];

    for (int i = 0; i < this.rules.length; i++) {
      this.rules[i] = new Header(stream);
    }

    this.index = ruleIndex;
  }

  /**
   * An entry matches only when its EventInfo label equals the map's label and its EventInfo index
   * equals index. The result is never null; when nothing matches it is an empty Vector.
   */
  public static Vector findMatchingEntries(TileMap tileMap, int index, Listener listener) {
    Vector matches = new Vector();
    Vector entries = listener.entries;

    for (int i = 0; i < entries.size(); i++) {
      RuleSet2 entry = (RuleSet2) entries.elementAt(i);

      if (((EventInfo) entry.header).label.equals(tileMap.label)
          && ((EventInfo) entry.header).index == index) {
        matches.addElement(entry);
      }
    }

    return matches;
  }

  private static Vector findEntriesByName(String name, Listener listener) {
    // An empty name returns null rather than an empty Vector, and updateState checks for that
    // null.
    if (name.length() == 0) {
      return null;
    }

    Vector matches = new Vector();
    Vector entries = listener.entries;

    for (int i = 0; i < entries.size(); i++) {
      RuleSet2 entry = (RuleSet2) entries.elementAt(i);

      if (entry.header.ownerName.length() > 0 && name.equals(entry.header.ownerName)) {
        matches.addElement(entry);
      }
    }

    return matches;
  }

  public final Vector selectApplicableRules(Strategy strategy, Listener listener) {
    Vector selected = new Vector();
    int i = 0;

    // Mode 0 stops at the first rule enabled for the listener and adds it only if it applies, so
    // it returns at most one rule. Other modes collect every enabled, applicable rule. For
    // example, given A (not enabled), B (enabled, not applicable) and C (enabled, applicable),
    // mode 0 returns nothing and other modes return C.
    if (this.mode == 0) {
      for (; i < this.rules.length; i++) {
        Header rule = this.rules[i];

        if (rule.isEnabledFor(listener)) {
          if (rule.isApplicable(strategy, listener)) {
            selected.addElement(rule);
          }

          break;
        }
      }
    } else {
      for (; i < this.rules.length; i++) {
        Header rule = this.rules[i];

        if (rule.isEnabledFor(listener) && rule.isApplicable(strategy, listener)) {
          selected.addElement(rule);
        }
      }
    }

    return selected;
  }

  public final int countApplicableRules(Strategy strategy, Listener listener) {
    int count = 0;

    for (int i = 0; i < this.rules.length; i++) {
      Header rule = this.rules[i];

      // This tests isSatisfiedBy instead of isApplicable and ignores mode, so it can count rules
      // that selectApplicableRules would not return.
      if (rule.isSatisfiedBy(strategy) && rule.isEnabledFor(listener)) {
        count++;
      }
    }

    return count;
  }

  public final void updateState(TileMap tileMap, int index, Strategy strategy,
      Listener listener) {
    if (this.disabled) {
      this.state = 0;
      return;
    }

    Vector matches = findMatchingEntries(tileMap, index, listener);

    // The order of these checks sets their priority. State 2 comes from an applying entry that
    // either matched the map and has no owner name or matched by name. Otherwise, any selected
    // rule gives 4, map matches that did not apply give 3, rules that are only satisfied give 1,
    // and 0 covers everything else.
    if (matches != null && matches.size() > 0) {
      for (int i = 0; i < matches.size(); i++) {
        RuleSet2 entry = (RuleSet2) matches.elementAt(i);

        if (entry.header.ownerName.length() == 0 && entry.header.appliesTo(strategy, entry)) {
          this.state = 2;
          return;
        }
      }
    }

    Vector nameMatches = findEntriesByName(this.name, listener);

    if (nameMatches != null && nameMatches.size() > 0) {
      for (int i = 0; i < nameMatches.size(); i++) {
        RuleSet2 entry = (RuleSet2) nameMatches.elementAt(i);

        if (entry.header.appliesTo(strategy, entry)) {
          this.state = 2;
          return;
        }
      }
    }

    Vector selected = selectApplicableRules(strategy, listener);

    if (selected.size() > 0) {
      this.state = 4;
      return;
    }

    if (matches != null && matches.size() > 0) {
      this.state = 3;
      return;
    }

    if (countApplicableRules(strategy, listener) > 0) {
      this.state = 1;
      return;
    }

    this.state = 0;
  }
}
