/*
 * Drives the hero's inventory menus. These are the equipment slot view (menu 5, or 74 when filled
 * through loadSlots), the list of items of one type (10), the action menu for one item (11), the
 * selling, buyer and market menus (105, 13, 93), pet training (97) and look transfer (207).
 * getMenuItems builds each list and handleAction describes the highlighted row. onMenuSelect,
 * executeTrade, onConfirm and runServerAction carry a choice through quantity prompts,
 * confirmations and shop prompts to a blocking server request. Static fields hold the selection
 * between these calls, so selectedIndex, amount and tradeMode must be set before later steps read
 * them. Many replies end with Game.hero.load, and then list 10 is reopened.
 */
package unnamed;

import java.util.Vector;

public final class InventoryMenu extends ActionDispatcher
{
  /**
   * The item type shown at each of the 13 slot positions. Type 8 sits at positions 7, 9 and 11,
   * and every other type from 0 to 10 appears once. The slot arrays below are indexed by these
   * same positions.
   */
  public static final int[] SLOT_TYPES = { 0, 3, 6, 1, 7, 4, 2, 8, 5, 8, 9, 8, 10 };
  /**
   * Text template for each slot position. showSlotInfo uses it when a slot has no description of
   * its own and replaces '%' with the slot's item count.
   */
  public static final String[] SLOT_TEMPLATES = Texts.slotTemplates;
  /**
   * Items offered as look donors in menu 207. Filled in onMenuSelect case 9 and read there by row
   * index.
   */
  private static Vector lookCandidates = new Vector();

  /**
   * Item chosen in menu 207 whose look is to be given to the selected item. onConfirm case 208
   * sends its list position and uid.
   */
  private static Item lookDonor = null;

  /**
   * Item type whose items list 10 shows. selectGroup sets it from SLOT_TYPES, and getMenuItems
   * case 10 filters Game.hero.items by it.
   */
  private static int selectedType = 0;

  /**
   * Position in Game.hero.items of the item that menus 11, 105, 13, 93 and 97 act on. onMenuSelect
   * case 10 sets it through listIndices, so any change to the hero's item list before the next
   * request can point it at a different item; the uid sent next to it lets the server tell.
   */
  public static int selectedIndex;

  /**
   * Quantity for the next sale or market post, or the number of durability points for a repair.
   * executeTrade and runServerAction case 4 set it, and onConfirm 119/120, runServerAction 5 and
   * the direct trade request send it.
   */
  public static int amount = 0;

  // Selling mode: 0 instant sale, 1 to a hero nearby, 5 to a clan member, 6 to the market
  private static int tradeMode = 0;

  /**
   * Skill row (0 to 7) picked in menu 97. describeUpgrade and onConfirm case 238 read it.
   */
  private static byte trainSkill = 0;

  /**
   * One flag per pet skill row in menu 97, true while the skill's level is below the last index of
   * its value table. getMenuItems case 97 rebuilds it and onMenuSelect case 97 reads it by row.
   */
  private static boolean[] trainable = new boolean[8];

  /**
   * Per-slot description shown by showSlotInfo. A null entry makes it fall back to SLOT_TEMPLATES.
   */
  private static String[] slotDescriptions = new String[SLOT_TYPES.length];

  /**
   * Per-slot title handed to setSlots. In refreshSlots a non-null entry also marks the position as
   * taken by an equipped item.
   */
  private static String[] slotTitles = new String[SLOT_TYPES.length];
  /**
   * Number of the hero's items whose type matches each position. Every position of a repeated type
   * gets the same count, so three type-8 items give 3 at positions 7, 9 and 11.
   */
  private static int[] slotCounts = new int[SLOT_TYPES.length];
  /**
   * Mark per slot handed to setSlots by refreshSlots. The first position of a type counts that
   * type's items, and every later position of the same type is set to -1.
   */
  private static int[] slotMarks = new int[SLOT_TYPES.length];
  /**
   * Optional two-value range per slot, {rangeFrom, rangeTo}, passed to
   * MenuScreen.setDescriptionRange in menu 5.
   */
  private static int[][] slotRanges = new int[SLOT_TYPES.length][];
  /**
   * Image per slot shown with its description. Null means none.
   */
  private static Sprite[] slotImages = new Sprite[SLOT_TYPES.length];
  /**
   * Total price the player entered for a market post. runServerAction case 5 sends it after any
   * gold exchange prompt.
   */
  private static int marketPrice = 0;

  /**
   * Copy of selectedIndex taken when an open is started. runServerAction case 9 uses it, so an
   * open resumed after a resource prompt targets the item picked then.
   */
  private static int openIndex = 0;

  /**
   * Copy of selectedIndex for an upgrade, read by runServerAction case 7 after onConfirm 237 or a
   * shop prompt.
   */
  private static int upgradeIndex = 0;

  /**
   * Copy of selectedIndex for pet training, read by runServerAction case 8.
   */
  private static int trainIndex = 0;

  /**
   * Copy of trainSkill for training, sent as the first byte of the training request.
   */
  private static int trainSkillIndex = 0;
  /**
   * The default screen is menu 106 with parent -1 and an empty title.
   */
  public InventoryMenu() { this(106, -1, ""); }
  /**
   * Only menus 11 and 105 get hint texts here, split on '|', one per row. The hint for the market
   * row holds a '$' placeholder, and handleAction fills it with Game.marketFeePercent when that
   * row is highlighted.
   */
  public InventoryMenu(int paramInt1, int paramInt2, String paramString) { super(paramInt1, paramInt2, paramString);
    switch (paramInt1) {
    case 11:
      this.hints = TextUtil.split("\u041d\u0430\u0434\u0435\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442|\u0421\u043d\u044f\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442|\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u043f\u0440\u044f\u043c\u043e\u0439 \u0441\u0435\u0439\u0447\u0430\u0441|\u0423\u043b\u0443\u0447\u0448\u0438\u0442\u044c \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u0430 \u0432\u0435\u0449\u0438 \u0437\u0430 \u0447\u0438\u0441\u0442\u044b\u0439 \u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0439 \u0438\u043b\u0438 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b|\u0421\u0434\u0435\u043b\u0430\u0442\u044c \u0438\u0437 \u0432\u0435\u0449\u0438 \u043d\u043e\u0432\u0443\u044e \u0432\u0435\u0449\u044c|\u041e\u0442\u043a\u0440\u044b\u0442\u044c|\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0435 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0440\u0430\u0437? (\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0445\u0432\u0430\u0442\u0438\u0442 \u043c\u0435\u0441\u0442\u0430 \u0438 \u043a\u043b\u044e\u0447\u0435\u0439)|\u041f\u0440\u0438\u0437\u0432\u0430\u0442\u044c|\u0423\u043b\u0443\u0447\u0448\u0438\u0442\u044c \u0445\u0430\u0440\u0430\u043a\u0442\u0435\u0440\u0438\u0441\u0442\u0438\u043a\u0438 \u043f\u0438\u0442\u043e\u043c\u0446\u0430, \u043e\u0431\u0443\u0447\u0438\u0432 \u0435\u0433\u043e|\u0412\u044b\u0431\u0435\u0440\u0438, \u0447\u0442\u043e\u0431\u044b \u0441\u043c\u0435\u043d\u0438\u0442\u044c \u0432\u043d\u0435\u0448\u043d\u0438\u0439 \u0432\u0438\u0434 \u0434\u0440\u0443\u0433\u043e\u0439 \u0432\u0435\u0449\u0438 \u0442\u0430\u043a\u043e\u0433\u043e \u0436\u0435 \u0442\u0438\u043f\u0430, \u043e\u0431\u0440\u0430\u0437\u0435\u0446 \u0431\u0443\u0434\u0435\u0442 \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d|\u041f\u043e\u0447\u0438\u043d\u0438\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442|\u041e\u0442\u043f\u0440\u0430\u0432\u044c \u0432\u0435\u0449\u044c \u043d\u0430 \u0440\u044b\u043d\u043e\u043a, \u0437\u0430 $% \u043e\u0442 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0439 \u0446\u0435\u043d\u044b|\u041c\u043e\u043c\u0435\u043d\u0442\u0430\u043b\u044c\u043d\u043e \u043f\u0440\u043e\u0434\u0430\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0437\u0430 \u0433\u043e\u0441\u0443\u0434\u0430\u0440\u0441\u0442\u0432\u0435\u043d\u043d\u0443\u044e \u0446\u0435\u043d\u0443"); break;
    case 105:
      this.hints = TextUtil.split("\u041e\u0442\u043f\u0440\u0430\u0432\u044c \u0432\u0435\u0449\u044c \u043d\u0430 \u0440\u044b\u043d\u043e\u043a, \u0437\u0430 $% \u043e\u0442 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0439 \u0446\u0435\u043d\u044b|\u041c\u043e\u043c\u0435\u043d\u0442\u0430\u043b\u044c\u043d\u043e \u043f\u0440\u043e\u0434\u0430\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0437\u0430 \u0433\u043e\u0441\u0443\u0434\u0430\u0440\u0441\u0442\u0432\u0435\u043d\u043d\u0443\u044e \u0446\u0435\u043d\u0443|\u041f\u0440\u043e\u0434\u0430\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0433\u0435\u0440\u043e\u044e \u0440\u044f\u0434\u043e\u043c|\u041f\u0440\u043e\u0434\u0430\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0433\u0435\u0440\u043e\u044e, \u0441\u043e\u0441\u0442\u043e\u044f\u0449\u0435\u043c\u0443 \u0432 \u043e\u0434\u043d\u043e\u043c \u0441 \u0442\u043e\u0431\u043e\u0439 \u043a\u043b\u0430\u043d\u0435"); break;
    case 97:
    }
  }

  /**
   * Leaving the item list (10) rebuilds the slot data from the hero's items so that changes made
   * there show in the slot view. Any other screen goes back the usual way.
   */
  public final void onBack() {
    if (this.currentScreen == 10)
    {
      refreshSlots(false, false);
    }else super.onBack();
  }

  /**
   * Menu 74 always gets 63. Menu 5 gets -2 while ClientHolder.instance.ready is true and 0
   * otherwise; refreshSlots can set that flag.
   */
  public final int getLimitOverride(int paramInt)
  {
    switch (paramInt) {
    case 74:
      return 63;
    case 5:
      return (ClientHolder.instance.ready) ? -2 : 0;
    }
    return super.getLimitOverride(paramInt);
  }

  /**
   * Fills the description pane for the row the cursor is on. paramInt1 is the menu id and
   * paramInt2 the row.
   */
  public final void handleAction(int paramInt1, int paramInt2)
  {
    switch (paramInt1) {
    case 11:
      if (paramInt2 == 3) {
        // Menu 11 rows 3, 4, 7 and 5 describe the selected item from its own upgrade, reforge,
        // summon and open texts. Row 3 shows the next level (upgradeLevel + 1) until
        // maxUpgradeLevel is reached, then a fixed text.
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        MenuScreen.setDescription((item.upgradeLevel < item.maxUpgradeLevel) ? TextUtil.formatValue("\u0423\u043b\u0443\u0447\u0448\u0438\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0434\u043e [+%]", String.valueOf(item.upgradeLevel + 1)) : "\u041f\u0440\u0435\u0434\u0435\u043b\u044c\u043d\u0430\u044f \u0437\u0430\u0442\u043e\u0447\u043a\u0430");
      }
      else if (paramInt2 == 4) {
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        MenuScreen.setDescription(item.reforgeInfo); } else {
        if (paramInt2 == 7) {
          Item item = (Item)Game.hero.items.elementAt(selectedIndex);
          MenuScreen.setDescription(item.summonInfo);
        } else if (paramInt2 == 5) {
          Item item = (Item)Game.hero.items.elementAt(selectedIndex);
          MenuScreen.setDescription(item.openInfo);
        } else if (paramInt2 == 11 && Game.apiLevel >= 7) {
          // Row 11 is the market row only at apiLevel 7 and above. Below that it falls through to
          // the generic branch.
          MenuScreen.setDescription(TextUtil.format("\u041e\u0442\u043f\u0440\u0430\u0432\u044c \u0432\u0435\u0449\u044c \u043d\u0430 \u0440\u044b\u043d\u043e\u043a, \u0437\u0430 $% \u043e\u0442 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0439 \u0446\u0435\u043d\u044b", '$', new String[] { String.valueOf(Game.marketFeePercent) }));
        } else if (paramInt2 == 12) {
          // Row 12 appends Game.instantSellPercent to the text, so 50 shows as 50%.
          MenuScreen.setDescription("\u041c\u043e\u043c\u0435\u043d\u0442\u0430\u043b\u044c\u043d\u043e \u043f\u0440\u043e\u0434\u0430\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0437\u0430 " + Game.instantSellPercent + "% \u043e\u0442 \u0446\u0435\u043d\u044b");
        } else {
          // Below apiLevel 7 the hints are replaced with a list matching the 12 fixed labels that
          // getMenuItems uses at that level, before the generic handler shows the hint for the
          // row.
          if (Game.apiLevel < 7) {
            this.hints = TextUtil.split("\u041d\u0430\u0434\u0435\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442|\u0421\u043d\u044f\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442|\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u043f\u0440\u044f\u043c\u043e\u0439 \u0441\u0435\u0439\u0447\u0430\u0441|\u0423\u043b\u0443\u0447\u0448\u0438\u0442\u044c \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u0430 \u0432\u0435\u0449\u0438 \u0437\u0430 \u0447\u0438\u0441\u0442\u044b\u0439 \u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0439 \u0438\u043b\u0438 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b|\u0421\u0434\u0435\u043b\u0430\u0442\u044c \u0438\u0437 \u0432\u0435\u0449\u0438 \u043d\u043e\u0432\u0443\u044e \u0432\u0435\u0449\u044c|\u041e\u0442\u043a\u0440\u044b\u0442\u044c|\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0435 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0440\u0430\u0437? (\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0445\u0432\u0430\u0442\u0438\u0442 \u043c\u0435\u0441\u0442\u0430 \u0438 \u043a\u043b\u044e\u0447\u0435\u0439)|\u041f\u0440\u0438\u0437\u0432\u0430\u0442\u044c|\u0423\u043b\u0443\u0447\u0448\u0438\u0442\u044c \u0445\u0430\u0440\u0430\u043a\u0442\u0435\u0440\u0438\u0441\u0442\u0438\u043a\u0438 \u043f\u0438\u0442\u043e\u043c\u0446\u0430, \u043e\u0431\u0443\u0447\u0438\u0432 \u0435\u0433\u043e|\u0412\u044b\u0431\u0435\u0440\u0438, \u0447\u0442\u043e\u0431\u044b \u0441\u043c\u0435\u043d\u0438\u0442\u044c \u0432\u043d\u0435\u0448\u043d\u0438\u0439 \u0432\u0438\u0434 \u0434\u0440\u0443\u0433\u043e\u0439 \u0432\u0435\u0449\u0438 \u0442\u0430\u043a\u043e\u0433\u043e \u0436\u0435 \u0442\u0438\u043f\u0430, \u043e\u0431\u0440\u0430\u0437\u0435\u0446 \u0431\u0443\u0434\u0435\u0442 \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d|\u041f\u043e\u0447\u0438\u043d\u0438\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442|\u0412\u044b\u0431\u0435\u0440\u0438 \u0441\u043f\u043e\u0441\u043e\u0431 \u0438 \u043f\u0440\u043e\u0434\u0430\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442");
          }
          super.handleAction(paramInt1, paramInt2);
        }
      }
    break;
    case 207:
      ((Item)lookCandidates.elementAt(paramInt2)).describeTo(this); break;
    case 10:
      // The row maps to an item through listIndices from getMenuItems case 10.
      Item item = (Item)Game.hero.items.elementAt(MenuState.current.listIndices[paramInt2]);
      item.describeTo(this);
      break;
    case 13:
      // Row 0 of the buyer list is a prompt row, and row r of 1 or more shows buyers[r - 1]. A
      // null buyers array shows a fixed text instead.
      MenuScreen.clearDescription();
      if (MenuState.current.buyers == null) {
        MenuScreen.setDescription("\u0412 \u044d\u0442\u043e\u0439 \u0437\u043e\u043d\u0435 \u0442\u043e\u0440\u0433\u043e\u0432\u043b\u044f \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430");
      } else {
        if (paramInt2 == 0) {
          MenuScreen.setDescription("\u0412\u044b\u0431\u0435\u0440\u0438, \u043a\u043e\u043c\u0443 \u043f\u0440\u043e\u0434\u0430\u0442\u044c \u044d\u0442\u0443 \u0432\u0435\u0449\u044c");
        } else {
          MenuScreen.setDescription(MenuState.current.buyers[(paramInt2 - 1)].description);
          MenuScreen.setImage(MenuState.current.buyers[(paramInt2 - 1)].owner);
        }
      }
      break;
    case 97:
      // The row number is the pet skill index from 0 to 7 passed to describeUpgrade.
      MenuScreen.setDescription(describeUpgrade(paramInt2, (Item)Game.hero.items.elementAt(selectedIndex)));
      break;
    case 105:
      if (paramInt2 == 0) {
        MenuScreen.setDescription(TextUtil.format("\u041e\u0442\u043f\u0440\u0430\u0432\u044c \u0432\u0435\u0449\u044c \u043d\u0430 \u0440\u044b\u043d\u043e\u043a, \u0437\u0430 $% \u043e\u0442 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0439 \u0446\u0435\u043d\u044b", '$', new String[] { String.valueOf(Game.marketFeePercent) }));
      }
      else if (paramInt2 == 1) {
        MenuScreen.setDescription("\u041c\u043e\u043c\u0435\u043d\u0442\u0430\u043b\u044c\u043d\u043e \u043f\u0440\u043e\u0434\u0430\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0437\u0430 " + Game.instantSellPercent + "% \u043e\u0442 \u0446\u0435\u043d\u044b");
      }
      else super.handleAction(paramInt1, paramInt2); break;
    // Same layout as menu 13: a prompt row, then one row per buyer.
    case 93:
      MenuScreen.clearDescription();
      if (MenuState.current.buyers == null) {
        MenuScreen.setDescription("\u0412 \u044d\u0442\u043e\u0439 \u0437\u043e\u043d\u0435 \u0442\u043e\u0440\u0433\u043e\u0432\u043b\u044f \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430");
      } else {
        if (paramInt2 == 0) {
          MenuScreen.setDescription("\u0412\u044b\u0431\u0435\u0440\u0438, \u043a\u043e\u043c\u0443 \u043f\u0440\u043e\u0434\u0430\u0442\u044c \u044d\u0442\u0443 \u0432\u0435\u0449\u044c");
        } else {
          MenuScreen.setDescription(MenuState.current.buyers[(paramInt2 - 1)].description);
          MenuScreen.setImage(MenuState.current.buyers[(paramInt2 - 1)].owner);
        }
      }
      break;
    }
  }

  /**
   * paramInt1 is the slot menu (74 or 5) and paramInt2 the slot position. Any other menu id does
   * nothing.
   */
  public final void showSlotInfo(int paramInt1, int paramInt2)
  {
    switch (paramInt1) {
    case 74:
      String str1 = slotDescriptions[paramInt2];

      // Without a description the slot template is shown with its count. After loadSlots every
      // count is 0, so menu 74 always shows templates with 0 in them.
      String str2 = str1 != null ? str1 : TextUtil.format(SLOT_TEMPLATES[paramInt2], '%', new String[] { String.valueOf(slotCounts[paramInt2]) });

      MenuScreen.setDescription(str2);

      if (slotImages[paramInt2] != null) {
        MenuScreen.setImage(slotImages[paramInt2]);
      }
      break;
    case 5:
      String str3 = slotDescriptions[paramInt2];
      // Only menu 5 applies a range, and only when refreshSlots found an equipped item with
      // hasRange set.
      boolean bool = (slotRanges[paramInt2] != null);

      int k = -1; int m = -1;

      if (bool) {
        k = slotRanges[paramInt2][0];
        m = slotRanges[paramInt2][1];
      }

      int n = slotCounts[paramInt2];
      String str4 = str3 != null ? str3 : TextUtil.format(SLOT_TEMPLATES[paramInt2], '%', new String[] { String.valueOf(n) });

      MenuScreen.setDescription(str4);

      if (bool) {
        MenuScreen.setDescriptionRange(k, m);
      }
      if (slotImages[paramInt2] != null) {
        MenuScreen.setImage(slotImages[paramInt2]);
      }
    }
  }

  /**
   * Choosing a slot in menu 5 opens list 10 for that slot's item type. Menu 74 ignores the choice.
   */
  public final void selectGroup(int paramInt1, int paramInt2)
  {
    switch (paramInt1) {
    case 74:
      return;
    case 5:
      // A slot with no items of its type does not open the empty list.
      if (slotCounts[paramInt2] < 1) return;
      selectedType = SLOT_TYPES[paramInt2];
      MenuScreen.open(10);
    }
  }

  /**
   * Only menu 5 offers repairing everything. The answer comes back to onConfirm case 121.
   */
  public final void promptRepairAll(int paramInt)
  {
    switch (paramInt) {
    case 74:
      return;
    case 5:
      showConfirm(121, "\u041f\u043e\u0447\u0438\u043d\u0438\u0442\u044c \u0432\u0441\u0435 \u043d\u0430\u0434\u0435\u0442\u044b\u0435 \u0432\u0435\u0449\u0438");
    }
  }

  /**
   * Builds the row labels for a menu, starting from the superclass list. Some cases also rebuild
   * state that later handlers read by row, such as listIndices, buyers and trainable.
   */
  public final Vector getMenuItems(int paramInt) {
    Vector localVector = super.getMenuItems(paramInt);
    switch (paramInt) {
    case 5:
      // The slot view is drawn through setSlots inside refreshSlots, so it returns
      // MenuScreen.emptyItems and no row labels.
      refreshSlots(false, false);
      return MenuScreen.emptyItems;
    case 207:
      // One label per look candidate in lookCandidates order, which handleAction and onMenuSelect
      // rely on when they index by row.
      for (int i1 = 0; i1 < lookCandidates.size(); i1++) {
        localVector.addElement(((Item)lookCandidates.elementAt(i1)).label());
      }
      break;
    case 105: {
      // Rows 0 (market) and 2 are hidden for items that are not marketable or are locked. Row 3
      // needs both Game.hero.dirty and marketable. The superclass list is fetched again after
      // resetItems and the hideItem calls, and that second list is returned.
      resetItems();
      Item item = (Item)Game.hero.items.elementAt(selectedIndex);
      if ((!item.marketable) || (item.locked)) hideItem(0);
      if ((!item.marketable) || (item.locked)) hideItem(2);
      if ((!Game.hero.dirty) || (!item.marketable)) hideItem(3);
      localVector = super.getMenuItems(paramInt);
      break;
    }
    case 11:
      // At apiLevel 7 and above each of the 13 rows, 0 to 12, is hidden unless the selected item
      // supports it.
      if (Game.apiLevel >= 7) {
        resetItems();
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        // Rows 0 and 1 both go when the item's type has no slot limit, except a type-8 item with
        // linkedIndex 0 or more, or when the item is not equippable. Otherwise only one is kept:
        // an equipped item hides row 0 and any other hides row 1.
        if (((Game.slotLimits[item.type] < 1) && ((item.type != 8) || (item.linkedIndex < 0))) || (!item.equippable)) {
          hideItem(0);
          hideItem(1);
        } else hideItem(item.equipped != 0 ? 0 : 1);
        if (!item.usable) hideItem(2);
        if (item.maxUpgradeLevel <= 0) hideItem(3);
        if (!item.reforgeable) hideItem(4);
        // An openState of 0 hides both open rows (5 and 6). Non-pets lose summon and train (7 and
        // 8).
        if (item.openState == 0) {
          hideItem(5);
          hideItem(6);
        }
        if (!item.isPet) {
          hideItem(7);
          hideItem(8);
        }
        // A negative lookTarget means no look can be given, so row 9 is hidden. onMenuSelect case
        // 9 needs candidates with lookKind of 0 or more.
        if (item.lookTarget < 0) hideItem(9);
        // Repair (row 10) shows only with a repairPrice of 0 or more, a positive maxDurability and
        // durability below it.
        if ((item.repairPrice < 0) || (item.durability >= item.maxDurability) || (item.maxDurability <= 0)) hideItem(10);
        // Unsellable items lose both sale rows. Items that are not marketable or are locked lose
        // only the market row (11) and keep instant sale (12).
        if (item.unsellable) { hideItem(11); hideItem(12); } else if ((!item.marketable) || (item.locked)) hideItem(11);
        localVector = super.getMenuItems(paramInt);
      } else {
        // Below apiLevel 7 the same checks run, except that only row 11 can be hidden for sales,
        // since it opens menu 105 where the sale kind is picked.
        resetItems();
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        if (((Game.slotLimits[item.type] < 1) && ((item.type != 8) || (item.linkedIndex < 0))) || (!item.equippable)) {
          hideItem(0);
          hideItem(1);
        } else hideItem(item.equipped != 0 ? 0 : 1);
        if (!item.usable) hideItem(2);
        if (item.maxUpgradeLevel <= 0) hideItem(3);
        if (!item.reforgeable) hideItem(4);
        if (item.openState == 0) {
          hideItem(5);
          hideItem(6);
        }
        if (!item.isPet) {
          hideItem(7);
          hideItem(8);
        }
        if (item.lookTarget < 0) hideItem(9);
        if ((item.repairPrice < 0) || (item.durability >= item.maxDurability) || (item.maxDurability <= 0)) hideItem(10);
        if (item.unsellable) hideItem(11);
        // The returned labels are this fixed 12-entry list rather than the superclass list.
        localVector = TextUtil.split("\u041d\u0430\u0434\u0435\u0442\u044c|\u0421\u043d\u044f\u0442\u044c|\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c|\u0417\u0430\u0442\u043e\u0447\u0438\u0442\u044c|\u041f\u0435\u0440\u0435\u043a\u043e\u0432\u0430\u0442\u044c|\u041e\u0442\u043a\u0440\u044b\u0442\u044c|\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0434\u043e \u043f\u0440\u0435\u0434\u0435\u043b\u0430|\u041f\u0440\u0438\u0437\u0432\u0430\u0442\u044c|\u041e\u0431\u0443\u0447\u0438\u0442\u044c|\u0414\u0430\u0442\u044c \u043e\u0431\u0440\u0430\u0437|\u041f\u043e\u0447\u0438\u043d\u0438\u0442\u044c|\u041f\u0440\u043e\u0434\u0430\u0442\u044c...");
      }
      break;
    case 10: {
      // First pass: n counts equipped items of selectedType and i2 counts all items of that type.
      // i2 is incremented for every match, equipped or not.
      int n = 0; int i2 = 0;
      for (int i1 = 0; i1 < Game.hero.items.size(); i1++) {
        if (((Item)Game.hero.items.elementAt(i1)).type == selectedType) {
          if (((Item)Game.hero.items.elementAt(i1)).equipped == 1) n++; i2++;
        }
      }

      // No items of the type leave nothing to list, so the screen goes back and null is returned.
      if (i2 == 0) {
        onBack();
        localVector = null;
        break;
      }
      // Second pass: equipped items are inserted at the top in inventory order and the rest
      // appended, and listIndices maps each row to its position in Game.hero.items. Starting from
      // an empty list, items [A type 2, B type 2 equipped, C type 3, D type 2 equipped] with
      // selectedType 2 give n = 2, rows [B, D, A] and listIndices [1, 3, 0].
      MenuState.current.listIndices = new int[i2]; int i3 = -1; int i4 = -1;
      for (int i1 = 0; i1 < Game.hero.items.size(); i1++) {
        Item item = (Item)Game.hero.items.elementAt(i1);
        if (item.type == selectedType) {
          if (item.equipped == 1) {
            i4++; MenuState.current.listIndices[i4] = i1;
            // Equipped rows get a fixed two-character prefix before the label.
            localVector.insertElementAt("\u025e\u025f" + item.label(), i4);
          } else {
            i3++; MenuState.current.listIndices[(i3 + n)] = i1;
            localVector.addElement(item.label());
          }
        }
      }
      break;
    }
    case 13: {
      // Asks the server who can buy the selected item. The request carries selectedIndex, and the
      // reply is read in the same call.
      Game.loader.show(true);
      Packet packet = new Packet();
      try {
        packet.begin(4341000);
        packet.out.writeInt(selectedIndex);
        Game.send(packet);
        int i2 = packet.in.readInt();
        // Status 4341001 carries a count and then that many buyer records. Each record holds two
        // strings, an int and a sprite, then a clan flag. The fields must be read in exactly this
        // order.
        if (i2 == 4341001) {
          MenuState.current.buyers = new ItemEntry[packet.in.readInt()];
          for (int i4 = 0; i4 < MenuState.current.buyers.length; i4++) {
            ItemEntry buyer = new ItemEntry(packet.in.readUTF(), packet.in.readUTF(), packet.in.readInt(), new Sprite(packet.in));

            buyer.clanMember = packet.in.readBoolean();
            localVector.addElement(buyer.label());
            MenuState.current.buyers[i4] = buyer;
          }
        }
        // Status 4341002 leaves no buyers, so menu 105 opens instead and this list stays empty.
        if (i2 == 4341002) {
          MenuState.current.buyers = null;
          MenuScreen.open(105);
          localVector = MenuScreen.emptyItems;
        }
      } catch (Exception localException1) {
        // Read or send errors are printed and swallowed, so Progress.finish still runs and the
        // menu shows whatever rows were read before the error.
        localException1.printStackTrace();
      }
      Progress.finish();
      break;
    }
    // Same layout as case 13 for the clan buyer list. The request has no payload, and each record
    // carries an extra int slot that is sent back when selling to that buyer.
    case 93: {
      Game.loader.show(true);
      Packet packet = new Packet();
      try {
        packet.begin(4440000);
        Game.send(packet);
        int i2 = packet.in.readInt();
        if (i2 == 4440001) {
          MenuState.current.buyers = new ItemEntry[packet.in.readInt()];
          for (int i4 = 0; i4 < MenuState.current.buyers.length; i4++) {
            ItemEntry buyer = new ItemEntry(packet.in.readUTF(), packet.in.readUTF(), packet.in.readInt(), new Sprite(packet.in));

            buyer.slot = packet.in.readInt();
            // Every buyer from this list counts as a clan member, so executeTrade applies the clan
            // price limits and tax.
            buyer.clanMember = true;
            localVector.addElement(buyer.label());
            MenuState.current.buyers[i4] = buyer;
          }
        }
        if (i2 == 4440002) {
          MenuState.current.buyers = null;
          MenuScreen.open(105);
          localVector = MenuScreen.emptyItems;
        }
      } catch (Exception localException2) {
        localException2.printStackTrace();
      }
      Progress.finish();
      break;
    }
    case 97: {
      Item item = (Item)Game.hero.items.elementAt(selectedIndex);
      // A skill is trainable while its level is below the last index of its value table. With 5
      // speed values, levels 0 to 3 are trainable and level 4 is not.
      trainable = new boolean[] { item.trainingLevel((byte)0) < Game.petSpeedValues.length - 1, item.trainingLevel((byte)1) < Game.petPullValues.length - 1, item.trainingLevel((byte)2) < Game.petKnockbackValues.length - 1, item.trainingLevel((byte)3) < Game.petAllyBoostValues.length - 1, item.trainingLevel((byte)4) < Game.petFreezeValues.length - 1, item.trainingLevel((byte)5) < Game.petBurnValues.length - 1, item.trainingLevel((byte)6) < Game.petRangeValues.length - 1, item.trainingLevel((byte)7) < Game.petHealthValues.length - 1 };
      for (int i1 = 0; i1 < localVector.size(); i1++) {
        // Each row label gets the current level of the matching skill in front, so level 2 reads
        // "(2)" before the label. Row i is taken as skill i.
        localVector.setElementAt("(" + item.trainingLevel((byte)i1) + ")" + localVector.elementAt(i1), i1);
      }

      break;
    }
    }
    return localVector;
  }

  /**
   * After a number prompt (123 or 124) is cancelled, the item action menu reopens, or menu 105
   * below apiLevel 7.
   */
  public final void showFollowUp(int paramInt) {
    switch (paramInt) {
    case 123:
      MenuScreen.open(Game.apiLevel >= 7 ? 11 : 105);
      break;
    case 124:
      MenuScreen.open(Game.apiLevel >= 7 ? 11 : 105);
    }
  }

  /**
   * Called with the answer to a number prompt. For 124 paramInt2 is the quantity and for 123 it is
   * the total price. What follows depends on tradeMode and on Game.apiLevel.
   */
  public final void executeTrade(int paramInt1, int paramInt2) {
    switch (paramInt1) {
    case 124:
      if (Game.apiLevel >= 7) {
        // Instant sale: shows a confirmation (119) with the gold and crystal totals. onConfirm
        // then sends amount.
        if (tradeMode == 0) {
          Item item = (Item)Game.hero.items.elementAt(selectedIndex);
          amount = paramInt2;
          String str2 = "\u041f\u0440\u043e\u0434\u0430\u0442\u044c \u0437\u0430";
          // The gold part is shown when goldPrice is positive or no crystal price exists. Example:
          // amount 3, goldPrice 200 and instantSellPercent 50 give 3 × 200 × 50 / 100 = 300. The
          // crystal part is amount × crystalPrice without any percentage.
          if ((item.goldPrice > 0) || (item.crystalPrice <= 0)) {
            str2 = str2 + " " + amount * item.goldPrice * Game.instantSellPercent / 100 + "\u027c\u027d";
          }
          if (item.crystalPrice > 0) {
            str2 = str2 + " " + amount * item.crystalPrice + "\u027e\u027f";
          }
          showConfirm(119, str2);
        } else if (tradeMode == 6) {
          amount = paramInt2;
          Item item = (Item)Game.hero.items.elementAt(selectedIndex);
          long l1 = item.totalPrice(amount);
          askNumber(123, (int)(l1 * Game.marketMinPercent / 100L), (int)(l1 * Game.marketMaxPercent / 100L), "\u027c\u027d", TextUtil.format("\u041f\u043e \u043a\u0430\u043a\u043e\u0439 \u0446\u0435\u043d\u0435? \u0426\u0435\u043d\u0430 \u0443\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442\u0441\u044f \u0437\u0430 \u0432\u0441\u0435 \u0432\u0435\u0449\u0438. \u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0440\u0430\u0437\u043c\u0435\u0449\u0435\u043d\u0438\u044f \u043d\u0430 \u0440\u044b\u043d\u043a\u0435 $% \u043e\u0442 \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u043e\u0439 \u0446\u0435\u043d\u044b.", '$', new String[] { String.valueOf(Game.marketFeePercent) }));

          return;
        } else {
          // At apiLevel 7 and above only modes 0 and 6 are handled here. Any other mode returns to
          // list 10.
          MenuScreen.open(10);
        }
      } else if (tradeMode == 0) {
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        amount = paramInt2;
        String str1 = "\u041f\u0440\u043e\u0434\u0430\u0442\u044c \u0437\u0430";
        if ((item.goldPrice > 0) || (item.crystalPrice <= 0)) {
          str1 = str1 + " " + amount * item.goldPrice * Game.instantSellPercent / 100 + "\u027c\u027d";
        }
        if (item.crystalPrice > 0) {
          str1 = str1 + " " + amount * item.crystalPrice + "\u027e\u027f";
        }
        showConfirm(119, str1);
      } else if ((tradeMode == 6) || (tradeMode == 1) || (tradeMode == 5)) {
        amount = paramInt2;
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        long l2 = item.totalPrice(amount);
        long l3 = 0L;
        long l4 = 0L;
        if (tradeMode == 6) {
          l3 = l2 * Game.marketMinPercent / 100L;
          l4 = l2 * Game.marketMaxPercent / 100L;
        } else {
          l3 = l2 * Game.tradeMinPercent / 100L;
          l4 = l2 * Game.tradeMaxPercent / 100L;
          // Reads buyers[selectedBuyer], so onMenuSelect case 13 or 93 must have filled buyers and
          // selectedBuyer first.
          if (MenuState.current.buyers[MenuState.current.selectedBuyer].clanMember) {
            l3 = l2 * Game.clanTradeMinPercent / 100L;
            l4 = l2 * Game.clanTradeMaxPercent / 100L;
          }

        }

        if (tradeMode == 6) {
          askNumber(123, (int)l3, (int)l4, "\u027c\u027d", TextUtil.format("\u041f\u043e \u043a\u0430\u043a\u043e\u0439 \u0446\u0435\u043d\u0435? \u0426\u0435\u043d\u0430 \u0443\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442\u0441\u044f \u0437\u0430 \u0432\u0441\u0435 \u0432\u0435\u0449\u0438. \u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0440\u0430\u0437\u043c\u0435\u0449\u0435\u043d\u0438\u044f \u043d\u0430 \u0440\u044b\u043d\u043a\u0435 $% \u043e\u0442 \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u043e\u0439 \u0446\u0435\u043d\u044b.", '$', new String[] { String.valueOf(Game.marketFeePercent) }));
        }
        else
        {
          // The prompt shows the tax for this buyer and Game.tradeFee.
          int i1 = Game.tradeTaxPercent;
          if (MenuState.current.buyers[MenuState.current.selectedBuyer].clanMember) i1 = Game.clanTradeTaxPercent;
          askNumber(123, (int)l3, (int)l4, "\u027c\u027d", "\u041f\u043e \u043a\u0430\u043a\u043e\u0439 \u0446\u0435\u043d\u0435? \u0426\u0435\u043d\u0430 \u0443\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442\u0441\u044f \u0437\u0430 \u0432\u0441\u0435 \u0432\u0435\u0449\u0438. \u0418\u0437 \u0446\u0435\u043d\u044b \u0431\u0443\u0434\u0435\u0442 \u0443\u0434\u0435\u0440\u0436\u0430\u043d \u043d\u0430\u043b\u043e\u0433 " + i1 + "%\n\u0417\u0430 \u043e\u0442\u043a\u0430\u0437 \u043f\u043e\u043a\u0443\u043f\u0430\u0442\u0435\u043b\u044f \u0448\u0442\u0440\u0430\u0444 \u043f\u0440\u043e\u0434\u0430\u0432\u0446\u0443 " + Game.tradeFee + "\u027c\u027d");
        } } else {
        MenuScreen.open(10);
      }
      break;
    // Handles the price entered for a market post, or below apiLevel 7 also for a direct trade.
    case 123:
      if (Game.apiLevel >= 7) {
        if (tradeMode == 6) {
          marketPrice = paramInt2;
          // The posting fee is the entered price times marketFeePercent / 100 in integer maths, so
          // 2000 at 5% costs 100. Short of gold, the exchange prompt gets action code 5, the same
          // code runServerAction is called with when gold is enough.
          int i2 = paramInt2 * Game.marketFeePercent / 100;
          if (Game.hero.gold < i2) {
            CrystalShop.promptExchangeWithNote(new Action(this, 5), new Action(new CancelAction(this), -1), i2, "\u041d\u0430\u0434\u043e %needval\u027c\u027d \u0437\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443 \u043d\u0430 \u0440\u044b\u043d\u043e\u043a.");
            break;
          }
          runServerAction(5);
        } else {
          MenuScreen.open(10);
        } } else if (tradeMode == 6) {
        marketPrice = paramInt2;
        int i3 = paramInt2 * Game.marketFeePercent / 100;
        if (Game.hero.gold < i3) {
          CrystalShop.promptExchangeWithNote(new Action(this, 5), new Action(new CancelAction(this), -1), i3, "\u041d\u0430\u0434\u043e %needval\u027c\u027d \u0437\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443 \u043d\u0430 \u0440\u044b\u043d\u043e\u043a.");
          break;
        }
        runServerAction(5);
      } else {
        // Direct trade (modes 1 and 5): a cancelable wait with Game.tradeTimeout while the request
        // goes out and the reply is read.
        Game.loader.showCancelable(true, true, Game.tradeTimeout);
        Packet packet = new Packet();
        try {
          Item item = (Item)Game.hero.items.elementAt(selectedIndex);
          packet.begin(4340000);
          // Payload order: mode byte, then the buyer's name for mode 1 or the buyer's slot for
          // mode 5, then price, item uid, selectedIndex and amount.
          packet.out.writeByte(tradeMode);
          switch (tradeMode) {
          case 1:
            packet.out.writeUTF(MenuState.current.buyers[MenuState.current.selectedBuyer].name);
            break;
          case 5:
            packet.out.writeInt(MenuState.current.buyers[MenuState.current.selectedBuyer].slot);
          }
          packet.out.writeInt(paramInt2);
          packet.out.writeLong(item.uid);
          packet.out.writeInt(selectedIndex);
          packet.out.writeInt(amount);
          Game.send(packet);
          int i3 = packet.in.readInt();
          // On success the hero state follows the status. On status 4340002 a message string comes
          // first and then the hero state, so the order of reads differs between the two branches.
          if (i3 == 4340001) {
            Game.hero.load(packet.in);
            MenuScreen.showMessage("\u0422\u043e\u0440\u0433 \u0443\u0441\u043f\u0435\u0448\u0435\u043d!");
          }
          else if (i3 == 4340002) {
            MenuScreen.showMessage(packet.in.readUTF());
            Game.hero.load(packet.in);
          }
        } catch (Exception localException1) {
          localException1.printStackTrace();
        }
        Progress.finish();
        // List 10 reopens whatever the result, including after an exception.
        MenuScreen.open(10);
      }
    }
  }

  public final void showConfirmText(int paramInt1, int paramInt2)
  {
  }

  /**
   * Handles a chosen row. paramInt1 is the menu id and paramInt2 the row, which is mapped to an
   * item or buyer through state set by getMenuItems.
   */
  public final void onMenuSelect(int paramInt1, int paramInt2) throws Exception {
    switch (paramInt1) {
    case 105: {
      Item item;
      switch (paramInt2) {
      // Row 0 is the market and row 1 instant sale. A single item skips the quantity prompt and
      // goes straight to executeTrade with 1. Otherwise the quantity is asked in the range 1 to
      // count.
      case 0:
        tradeMode = 6;
        item = (Item)Game.hero.items.elementAt(selectedIndex);
        if (item.count == 1) executeTrade(124, 1); else
          askNumber(124, 1, item.count, "", "\u0421\u043a\u043e\u043b\u044c\u043a\u043e \u0448\u0442\u0443\u043a \u043f\u0440\u043e\u0434\u0430\u0442\u044c?");
        break;
      case 1:
        tradeMode = 0;
        item = (Item)Game.hero.items.elementAt(selectedIndex);
        if (item.count == 1) executeTrade(124, 1); else
          askNumber(124, 1, item.count, "", "\u0421\u043a\u043e\u043b\u044c\u043a\u043e \u0448\u0442\u0443\u043a \u043f\u0440\u043e\u0434\u0430\u0442\u044c?");
        break;
      // Selling to a nearby hero costs Game.tradeFee up front. With enough gold,
      // runServerAction(3) sets mode 1 and opens the buyer list (13). Otherwise the exchange
      // prompt carries the same code 3.
      case 2:
        if (Game.hero.gold < Game.tradeFee) {
          CrystalShop.promptExchangeWithNote(new Action(this, 3), new Action(new CancelAction(this), -1), Game.tradeFee, "\u0414\u043b\u044f \u043e\u043f\u043b\u0430\u0442\u044b \u0442\u043e\u0440\u0433\u043e\u0432\u043b\u0438 \u043d\u0443\u0436\u043d\u043e %needval\u027c\u027d.");
          return;
        }
        runServerAction(3); break;
      // Row 3 opens the clan buyer list. The mode is set to 5 only once a buyer is chosen there.
      case 3:
        MenuScreen.open(93); break;
      }break;
    }
    case 10: {
      // Maps the list row back to the inventory position through listIndices. Items flagged as not
      // stable show a message and the action menu does not open.
      selectedIndex = MenuState.current.listIndices[paramInt2];
      Item item = (Item)Game.hero.items.elementAt(selectedIndex);
      if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); break;
      }MenuScreen.open(11);
      break;
    }
    case 11: {
      // The item is read once here at selectedIndex, and several rows read it again before use.
      Item item = (Item)Game.hero.items.elementAt(selectedIndex);
      switch (paramInt2) {
      case 0:
      case 1:
      case 2: {
        // Equipping and using need a stable item. Unequipping does not.
        if ((paramInt2 == 0) || (paramInt2 == 2)) {
          if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); return;
          }
        }Game.loader.show(true);
        Packet packet = new Packet();
        try
        {
          // Rows 0, 1 and 2 send the same payload, index and uid, under request codes 4310000,
          // 4320000 and 4332000.
          if (paramInt2 == 0) packet.begin(4310000); else if (paramInt2 == 1) packet.begin(4320000); else
            packet.begin(4332000);
          packet.out.writeInt(selectedIndex);
          packet.out.writeLong(item.uid);
          Game.send(packet);
          paramInt1 = packet.in.readInt();
          // Any of the three success codes counts as success, whichever request was sent. Only
          // then is the hero state read from the reply.
          if ((paramInt1 != 4310001) && (paramInt1 != 4320001) && (paramInt1 != 4332001)) {
            if (paramInt2 == 0) MenuScreen.showMessage("\u041d\u0435\u043b\u044c\u0437\u044f \u043d\u0430\u0434\u0435\u0442\u044c!");
            else if (paramInt2 == 1) MenuScreen.showMessage("\u041d\u0435\u043b\u044c\u0437\u044f \u0441\u043d\u044f\u0442\u044c!"); else
              MenuScreen.showMessage("\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c!");
          }
          else {
            Game.hero.load(packet.in);
            if (paramInt2 == 0) MenuScreen.showMessage("\u041d\u0430\u0434\u0435\u0442\u043e!");
            else if (paramInt2 == 1) MenuScreen.showMessage("\u0421\u043d\u044f\u0442\u043e!"); else
              MenuScreen.showMessage("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u043e!");
          }
        } catch (Exception localException2) {
          localException2.printStackTrace();
        }
        Progress.finish();
        MenuScreen.open(10);

        break;
      }
      // Upgrade: refuses at maxUpgradeLevel, otherwise asks for confirmation (237). The text shows
      // stone count, gold cost and chance at the current level and each non-zero stat after the
      // upgrade.
      case 3: {
        if (item.upgradeLevel >= item.maxUpgradeLevel) {
          MenuScreen.showMessage("\u0414\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442 \u043f\u0440\u0435\u0434\u0435\u043b");
          return;
        }
        // The new stat is stat × (100 + bonus) / 100, with the bonus taken for the next level and
        // the product in long. A stat of 150 with bonus 10 shows 165.
        int i3 = Game.valueAt(Game.upgradeBonus, item.upgradeLevel + 1);
        showConfirm(237, "\u041d\u0443\u0436\u043d\u043e " + Game.valueAt(Game.upgradeStoneCounts, item.upgradeLevel) + Game.upgradeStoneName + " " + Game.valueAt(Game.upgradeCosts, item.upgradeLevel) + "\u027c\u027d\n"
          + "\u0428\u0430\u043d\u0441 \u0443\u0441\u043f\u0435\u0445\u0430 " + Game.valueAt(Game.upgradeChances, item.upgradeLevel) + "%"
          + (item.firstStat == 0 ? "" : "\n" + item.firstStatName + "\u0272\u0273" + " >> " + (long)item.firstStat * (100 + i3) / 100L + "\u0272\u0273")
          + (item.secondStat == 0 ? "" : "\n" + (item.secondStat > 0 ? "+" : "") + item.secondStatName + "\u028e\u028f" + " >> " + (item.secondStat > 0 ? "+" : "") + (long)item.secondStat * (100 + i3) / 100L + "\u028e\u028f")
          + (item.thirdStat == 0 ? "" : "\n" + item.thirdStatName + "\u026e\u026f" + " >> " + (long)item.thirdStat * (100 + i3) / 100L + "\u026e\u026f")
          + (item.fourthStat == 0 ? "" : "\n" + item.fourthStatName + "\u0270\u0271" + " >> " + (long)item.fourthStat * (100 + i3) / 100L + "\u0270\u0271"));
        break;
      }
      // Open: openIndex keeps the item for a resumed action. openState 3 refuses, 1 opens at once
      // and any other state needs openCost, paid through a resource prompt whose confirm action
      // uses code 9.
      case 5:
        item = (Item)Game.hero.items.elementAt(selectedIndex);
        openIndex = selectedIndex;
        if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); break;
        }if (item.openState == 3) { MenuScreen.showMessage("\u041f\u0440\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u043d\u0430 \u043d\u0443\u043b\u0435"); break;
        }if (item.openState == 1) { runServerAction(9); break;
        }
        if (item.openCost != null) {
          CrystalShop.promptResource(new Action(this, 9), new Action(new CancelAction(this), 0), item.openCost);

          return;
        }
        MenuScreen.showMessage("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442\r\u0432\u0435\u0449\u0435\u0439!"); break;
      // Summon: refuses unstable items and items with durability 0 or less. The reply status only
      // picks the message, and the hero state is loaded either way.
      case 7: {
        item = (Item)Game.hero.items.elementAt(selectedIndex);
        if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); break;
        }if (item.durability <= 0) { MenuScreen.showMessage("\u041f\u0440\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u043d\u0430 \u043d\u0443\u043b\u0435"); break;
        }Game.loader.show(true); Packet packet = new Packet();
        try {
          packet.begin(4337000);
          packet.out.writeInt(selectedIndex);
          packet.out.writeLong(item.uid);
          Game.send(packet);
          MenuScreen.showMessage(packet.in.readInt() == 4337001 ? "\u041f\u0440\u0438\u0437\u044b\u0432 \u0443\u0434\u0430\u0447\u0435\u043d" : "\u041f\u0440\u0438\u0437\u044b\u0432 \u043d\u0435\u0443\u0434\u0430\u0447\u0435\u043d");
          Game.hero.load(packet.in);
        } catch (Exception localException3) {
          localException3.printStackTrace();
        }
        Progress.finish();
        MenuScreen.open(10);

        break;
      }
      // Open to the limit: needs a stable item with openState exactly 1.
      case 6: {
        item = (Item)Game.hero.items.elementAt(selectedIndex);
        if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); break;
        }if (item.openState == 3) { MenuScreen.showMessage("\u041f\u0440\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u043d\u0430 \u043d\u0443\u043b\u0435"); break;
        }if (item.openState != 1) { MenuScreen.showMessage("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442\r\u0432\u0435\u0449\u0435\u0439!"); break;
        }
        boolean bool = false;
        Game.loader.show(true);
        Packet packet = new Packet();
        try {
          packet.begin(4339000);
          packet.out.writeInt(selectedIndex);
          packet.out.writeLong(item.uid);
          Game.send(packet);
          // Both outcomes carry the refreshed item list after the status, so load runs either
          // way.
          int i5 = packet.in.readInt();
          // On success the text goes to info dialog 117, and list 10 reopens only when
          // onInfoClosed sees it closed. On failure list 10 reopens here.
          if (i5 == 4339001) { showInfo(117, packet.in.readUTF()); bool = true; } else {
            MenuScreen.showMessage("\u041d\u0435\u0443\u0434\u0430\u0447\u0430");
          }Game.hero.load(packet.in);
        } catch (Exception localException4) {
          localException4.printStackTrace();
        }
        Progress.finish();
        if (!bool) MenuScreen.open(10); break;
      }
      // Give look: collects every other item whose lookKind equals this item's lookTarget and is 0
      // or more, into lookCandidates for menu 207.
      case 9:
        if (item.canGiveLook) {
          lookCandidates.removeAllElements();
          for (int i2 = 0; i2 < Game.hero.items.size(); i2++) {
            Item candidate = (Item)Game.hero.items.elementAt(i2);
            if ((candidate.lookKind == item.lookTarget) && (candidate.lookKind >= 0) && (i2 != selectedIndex))
            {
              lookCandidates.addElement(candidate);
            }
          }
          if (lookCandidates.size() <= 0) MenuScreen.showMessage("\u041d\u0435\u0442 \u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0445 \u0432\u0435\u0449\u0435\u0439"); else
            MenuScreen.open(207);
        }
        else {
          MenuScreen.showMessage("\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c!"); } break;
      // Row 8 opens pet training (97), and row 4 goes to the reforge checks in runServerAction(6).
      case 8:
        MenuScreen.open(97); break;
      case 4:
        runServerAction(6); break;
      // Repair: the price of one point is repairPrice / maxDurability. With enough gold for at
      // least one point, runServerAction(4) works out how many points the gold covers.
      case 10:
        tradeMode = 0;
        item = (Item)Game.hero.items.elementAt(selectedIndex);
        // Example: repairPrice 1000, maxDurability 100 and durability 40 give 10 per point. Short
        // of 10 gold, the exchange prompt offers from 10 up to 1000 × 60 / 100 = 600, the full
        // missing cost.
        if (Game.hero.gold < TextUtil.divide((long)item.repairPrice, (long)item.maxDurability)) {
          CrystalShop.promptExchangeRange(new Action(this, 4), new Action(new CancelAction(this), -1), TextUtil.divide((long)item.repairPrice, (long)item.maxDurability), TextUtil.divide((long)(item.repairPrice * (item.maxDurability - item.durability)), (long)item.maxDurability), null, null, null);

          return;
        }runServerAction(4); break;
      // At apiLevel 7 and above row 11 starts a market post directly. Below that it opens menu 105
      // to pick the sale kind. Both refuse unstable and unsellable items.
      case 11:
        if (Game.apiLevel >= 7) {
          item = (Item)Game.hero.items.elementAt(selectedIndex);
          if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); break;
          }if (item.unsellable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0431\u044b\u0432\u0430\u0435\u043c\u0430\u044f!"); break;
          }tradeMode = 6;
          if (item.count == 1) executeTrade(124, 1); else
            askNumber(124, 1, item.count, "", "\u0421\u043a\u043e\u043b\u044c\u043a\u043e \u0448\u0442\u0443\u043a \u043f\u0440\u043e\u0434\u0430\u0442\u044c?");
        }
        else {
          item = (Item)Game.hero.items.elementAt(selectedIndex);
          if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); break;
          }if (item.unsellable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0431\u044b\u0432\u0430\u0435\u043c\u0430\u044f!"); break;
          }MenuScreen.open(105);
        }break;
      // Instant sale for apiLevel 7 and above, with the same checks as row 11.
      case 12:
        item = (Item)Game.hero.items.elementAt(selectedIndex);
        if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); break;
        }if (item.unsellable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0431\u044b\u0432\u0430\u0435\u043c\u0430\u044f!"); break;
        }tradeMode = 0;
        if (item.count == 1) executeTrade(124, 1); else
          askNumber(124, 1, item.count, "", "\u0421\u043a\u043e\u043b\u044c\u043a\u043e \u0448\u0442\u0443\u043a \u043f\u0440\u043e\u0434\u0430\u0442\u044c?");
      }break;
    }
    case 97:
      // Skills at their last level are refused. Otherwise the skill is remembered and its cost
      // text shown for confirmation (238).
      if (trainable[paramInt2]) {
        trainSkill = (byte)paramInt2;
        showConfirm(238, describeUpgrade(trainSkill, (Item)Game.hero.items.elementAt(selectedIndex)));
      }
      else { MenuScreen.showMessage("\u0414\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442 \u043f\u0440\u0435\u0434\u0435\u043b"); } break;
    // Row 0 is the prompt row, so only rows of 1 or more pick buyers[row - 1] as the clan buyer.
    case 93:
      if (paramInt2 > 0) {
        tradeMode = 5;
        MenuState.current.selectedBuyer = (paramInt2 - 1);
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        if (item.count == 1) executeTrade(124, 1); else
          askNumber(124, 1, item.count, "", "\u0421\u043a\u043e\u043b\u044c\u043a\u043e \u0448\u0442\u0443\u043a \u043f\u0440\u043e\u0434\u0430\u0442\u044c?");
      }
      break;
    case 13:
      // Same as menu 93 but for a nearby hero (mode 1).
      if (paramInt2 > 0) {
        tradeMode = 1;
        MenuState.current.selectedBuyer = (paramInt2 - 1);
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        if (item.count == 1) executeTrade(124, 1); else
          askNumber(124, 1, item.count, "", "\u0421\u043a\u043e\u043b\u044c\u043a\u043e \u0448\u0442\u0443\u043a \u043f\u0440\u043e\u0434\u0430\u0442\u044c?");
      }
      break;
    // Remembers the chosen donor and asks to confirm. The text gets the donor's name for the first
    // '%' and the selected item's name for the second.
    case 207: {
      lookDonor = ((Item)lookCandidates.elementAt(paramInt2));
      Item item = (Item)Game.hero.items.elementAt(selectedIndex);
      showConfirm(208, TextUtil.format("\u0423\u0432\u0435\u0440\u0435\u043d \u0447\u0442\u043e \u0445\u043e\u0447\u0435\u0448\u044c, \u0447\u0442\u043e\u0431\u044b % \u0441\u0442\u0430\u043b \u0432\u044b\u0433\u043b\u044f\u0434\u0435\u0442\u044c \u043a\u0430\u043a %?\n\u041e\u0431\u0440\u0430\u0437\u0435\u0446 \u0431\u0443\u0434\u0435\u0442 \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d", '%', new String[] { lookDonor.name(), item.name() }));
    }
    }
  }

  /**
   * Builds the cost and effect text for training pet skill paramInt (0 to 7). It takes the skill's
   * current level i1, the training item's name and the current value, then the next value unless
   * i1 is already at the last index of the table.
   */
  private static String describeUpgrade(int paramInt, Item pet)
  {
    String str1 = ""; int i1 = 0; String str2 = "";
    switch (paramInt) {
    case 0:
      str1 = Game.petSpeedItemName;
      i1 = pet.trainingLevel((byte)0);
      // Each skill reads its own value table at i1 and i1 + 1. The same level i1 also indexes the
      // shared tables of item counts, costs and chances below.
      str2 = TextUtil.format("\u0421\u0435\u0439\u0447\u0430\u0441 \u0431\u0435\u0433 \u043f\u0438\u0442\u043e\u043c\u0446\u0430 \u0443\u0432\u0435\u043b\u0438\u0447\u0435\u043d \u043d\u0430 $%\n", '$', new String[] { Integer.toString(Game.valueAt(Game.petSpeedValues, i1)) }) + (
        i1 >= Game.petSpeedValues.length - 1 ? "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e." : TextUtil.format("\u041f\u043e\u0441\u043b\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u0431\u0435\u0433 \u0441\u0442\u0430\u043d\u0435\u0442 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0430 $%", '$', new String[] { Integer.toString(Game.valueAt(Game.petSpeedValues, i1 + 1)) }));

      break;
    case 1:
      str1 = Game.petPullItemName;
      i1 = pet.trainingLevel((byte)1);
      str2 = TextUtil.format("\u0421\u0435\u0439\u0447\u0430\u0441 \u043f\u0440\u0438\u0442\u044f\u0433\u0438\u0432\u0430\u043d\u0438\u0435 \u043f\u0438\u0442\u043e\u043c\u0446\u0430 $\n", '$', new String[] { Integer.toString(Game.valueAt(Game.petPullValues, i1)) }) + (
        i1 >= Game.petPullValues.length - 1 ? "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e." : TextUtil.format("\u041f\u043e\u0441\u043b\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u043f\u0440\u0438\u0442\u044f\u0433\u0438\u0432\u0430\u043d\u0438\u0435 \u0441\u0442\u0430\u043d\u0435\u0442 \u0440\u0430\u0432\u043d\u043e $", '$', new String[] { Integer.toString(Game.valueAt(Game.petPullValues, i1 + 1)) }));

      break;
    case 2:
      str1 = Game.petKnockbackItemName;
      i1 = pet.trainingLevel((byte)2);
      str2 = TextUtil.format("\u0421\u0435\u0439\u0447\u0430\u0441 \u043e\u0442\u0434\u0430\u0447\u0430 \u043f\u0438\u0442\u043e\u043c\u0446\u0430 $%\n", '$', new String[] { Integer.toString(Game.valueAt(Game.petKnockbackValues, i1)) }) + (
        i1 >= Game.petKnockbackValues.length - 1 ? "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e." : TextUtil.format("\u041f\u043e\u0441\u043b\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u043e\u0442\u0434\u0430\u0447\u0430 \u0441\u0442\u0430\u043d\u0435\u0442 $%", '$', new String[] { Integer.toString(Game.valueAt(Game.petKnockbackValues, i1 + 1)) }));

      break;
    case 3:
      str1 = Game.petAllyBoostItemName;
      i1 = pet.trainingLevel((byte)3);
      str2 = TextUtil.format("\u0421\u0435\u0439\u0447\u0430\u0441 \u0443\u0441\u0438\u043b\u0435\u043d\u0438\u0435 \u043e\u0442 \u0441\u043e\u044e\u0437\u043d\u0438\u043a\u043e\u0432 \u0443 \u043f\u0438\u0442\u043e\u043c\u0446\u0430 $%\n", '$', new String[] { Integer.toString(Game.valueAt(Game.petAllyBoostValues, i1)) }) + (
        i1 >= Game.petAllyBoostValues.length - 1 ? "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e." : TextUtil.format("\u041f\u043e\u0441\u043b\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u0443\u0441\u0438\u043b\u0435\u043d\u0438\u0435 \u043e\u0442 \u0441\u043e\u044e\u0437\u043d\u0438\u043a\u043e\u0432 \u0441\u0442\u0430\u043d\u0435\u0442 $%", '$', new String[] { Integer.toString(Game.valueAt(Game.petAllyBoostValues, i1 + 1)) }));
      break;
    case 4:
      str1 = Game.petFreezeItemName;
      i1 = pet.trainingLevel((byte)4);
      // Freeze values are shown through TextUtil.formatFraction with 1000, unlike the other
      // skills, which print the raw integer.
      str2 = TextUtil.format("\u0421\u0435\u0439\u0447\u0430\u0441 \u043f\u0438\u0442\u043e\u043c\u0435\u0446 \u0437\u0430\u043c\u043e\u0440\u0430\u0436\u0438\u0432\u0430\u0435\u0442 \u043d\u0430 $ \u0441\n", '$', new String[] { TextUtil.formatFraction(Game.valueAt(Game.petFreezeValues, i1), 1000) }) + (
        i1 >= Game.petFreezeValues.length - 1 ? "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e." : TextUtil.format("\u041f\u043e\u0441\u043b\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u043f\u0438\u0442\u043e\u043c\u0435\u0446 \u0441\u0442\u0430\u043d\u0435\u0442 \u0437\u0430\u043c\u043e\u0440\u0430\u0436\u0438\u0432\u0430\u0442\u044c \u043d\u0430 $ \u0441", '$', new String[] { TextUtil.formatFraction(Game.valueAt(Game.petFreezeValues, i1 + 1), 1000) }));

      break;
    case 5:
      str1 = Game.petBurnItemName;
      i1 = pet.trainingLevel((byte)5);
      str2 = TextUtil.format("\u0421\u0435\u0439\u0447\u0430\u0441 \u043f\u043e\u0434\u0436\u043e\u0433 \u043f\u0438\u0442\u043e\u043c\u0446\u0430 $% \u043e\u0442 \u0441\u0438\u043b\u044b \u0443\u0434\u0430\u0440\u0430\n", '$', new String[] { Integer.toString(Game.valueAt(Game.petBurnValues, i1)) }) + (
        i1 >= Game.petBurnValues.length - 1 ? "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e." : TextUtil.format("\u041f\u043e\u0441\u043b\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u043f\u043e\u0434\u0436\u043e\u0433 \u0441\u0442\u0430\u043d\u0435\u0442 $% \u043e\u0442 \u0441\u0438\u043b\u044b \u0443\u0434\u0430\u0440\u0430 \u043f\u0438\u0442\u043e\u043c\u0446\u0430", '$', new String[] { Integer.toString(Game.valueAt(Game.petBurnValues, i1 + 1)) }));
      break;
    case 6:
      str1 = Game.petRangeItemName;
      i1 = pet.trainingLevel((byte)6);
      str2 = TextUtil.format("\u0421\u0435\u0439\u0447\u0430\u0441 \u0434\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0443\u0434\u0430\u0440\u0430 \u043f\u0438\u0442\u043e\u043c\u0446\u0430 \u0443\u0432\u0435\u043b\u0438\u0447\u0435\u043d\u0430 \u043d\u0430 $%\n", '$', new String[] { Integer.toString(Game.valueAt(Game.petRangeValues, i1)) }) + (
        i1 >= Game.petRangeValues.length - 1 ? "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e." : TextUtil.format("\u041f\u043e\u0441\u043b\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u0434\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0443\u0434\u0430\u0440\u0430 \u0441\u0442\u0430\u043d\u0435\u0442 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0430 $%", '$', new String[] { Integer.toString(Game.valueAt(Game.petRangeValues, i1 + 1)) }));
      break;
    case 7:
      str1 = Game.petHealthItemName;
      i1 = pet.trainingLevel((byte)7);
      str2 = TextUtil.format("\u0421\u0435\u0439\u0447\u0430\u0441 \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u0435 \u043f\u0438\u0442\u043e\u043c\u0446\u0430 \u0443\u0432\u0435\u043b\u0438\u0447\u0435\u043d\u043e \u043d\u0430 $%\n", '$', new String[] { Integer.toString(Game.valueAt(Game.petHealthValues, i1)) }) + (
        i1 >= Game.petHealthValues.length - 1 ? "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e." : TextUtil.format("\u041f\u043e\u0441\u043b\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u0435 \u0441\u0442\u0430\u043d\u0435\u0442 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0430 $%", '$', new String[] { Integer.toString(Game.valueAt(Game.petHealthValues, i1 + 1)) }));
    }

    // An index outside 0 to 7 leaves the name and effect text empty and uses level 0 for count,
    // cost and chance.
    return "\u041d\u0443\u0436\u043d\u043e " + Game.valueAt(Game.petTrainItemCounts, i1) + str1 + " " + Game.valueAt(Game.petTrainCosts, i1) + "\u027c\u027d" + "\n" + "\u0428\u0430\u043d\u0441 \u0443\u0441\u043f\u0435\u0445\u0430 " + Game.valueAt(Game.petTrainChances, i1) + "%\n" + str2;
  }

  /**
   * Closing the info dialog from an open to the limit returns to list 10.
   */
  public final void onInfoClosed(int paramInt)
  {
    switch (paramInt) {
    case 117:
      MenuScreen.open(10);
    }
  }

  /**
   * Receives the answer to a confirmation dialog. paramInt is the dialog id given to showConfirm
   * and paramBoolean is the answer.
   */
  public final void onConfirm(int paramInt, boolean paramBoolean) throws Exception
  {
    // The sale and repair branches use this copy of selectedIndex taken on entry.
    int index = selectedIndex;
    switch (paramInt) {
    // Answers a pending trade. The map is redrawn in full first, and the screen returns to the game
    // whatever the reply.
    case 47: {
      ClientHolder.instance.requestFullRender();
      Game.loader.show(true);
      Packet packet = new Packet();
      try {
        packet.begin(4343000);
        packet.out.writeBoolean(paramBoolean);
        Game.send(packet);
        int i1 = packet.in.readInt();
        // Only status 4343001 carries hero state. 4343002 shows a message without reloading, and
        // the menu closes in every case.
        if (i1 == 4343001) {
          Game.hero.load(packet.in);
          if (!paramBoolean) MenuScreen.showMessage("\u041e\u0442\u043a\u0430\u0437 \u043e\u0442 \u0441\u0434\u0435\u043b\u043a\u0438"); else
            MenuScreen.showMessage("\u0422\u043e\u0440\u0433 \u0443\u0441\u043f\u0435\u0448\u0435\u043d!");
        }
        else if (i1 == 4343002) {
          MenuScreen.showMessage("\u041f\u0440\u043e\u0432\u0430\u043b!");
        }
      } catch (Exception localException1) {
        localException1.printStackTrace();
      }
      Progress.finish();
      closeMenu();
      return;
    }
    // Reforge confirmed: on status 4335001 the message is "+" followed by a string from the reply.
    // The hero state is loaded after the message in both outcomes. A refusal returns to menu 11.
    case 118:
      if (paramBoolean) {
        Game.loader.show(true);
        Packet packet = new Packet();
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        try {
          packet.begin(4335000);
          packet.out.writeInt(selectedIndex);
          packet.out.writeLong(item.uid);
          Game.send(packet);
          MenuScreen.showMessage(packet.in.readInt() == 4335001 ? "+" + packet.in.readUTF() : "\u041d\u0435\u0443\u0434\u0430\u0447\u0430");
          Game.hero.load(packet.in);
        } catch (Exception localException2) {
          localException2.printStackTrace();
        }
        Progress.finish();
        MenuScreen.open(10);
        return;
      }
      MenuScreen.open(11);
      return;
    // Instant sale confirmed: sends index, uid and amount. Hero state is read only on 4330001. Yes
    // and no both end on list 10.
    case 119:
      if (paramBoolean) {
        Game.loader.show(true);
        Packet packet = new Packet();
        Item item = (Item)Game.hero.items.elementAt(index);
        try {
          packet.begin(4330000);
          packet.out.writeInt(index);
          packet.out.writeLong(item.uid);
          packet.out.writeInt(amount);
          Game.send(packet);
          if (packet.in.readInt() == 4330001) {
            Game.hero.load(packet.in);
            MenuScreen.showMessage("\u041f\u0440\u043e\u0434\u0430\u043d\u043e!");
          } else {
            MenuScreen.showMessage("\u041d\u0435 \u043f\u0440\u043e\u0434\u0430\u043d\u043e!");
          }
        } catch (Exception localException3) {
          localException3.printStackTrace();
        }
        Progress.finish();
      }
      MenuScreen.open(10);
      return;
    // Repair confirmed: amount is the number of points chosen by runServerAction(4). The request
    // layout matches the sale one.
    case 120:
      if (paramBoolean) {
        Game.loader.show(true);
        Packet packet = new Packet();
        Item item = (Item)Game.hero.items.elementAt(index);
        try {
          packet.begin(4331000);
          packet.out.writeInt(index);
          packet.out.writeLong(item.uid);
          packet.out.writeInt(amount);
          Game.send(packet);
          if (packet.in.readInt() == 4331001) {
            Game.hero.load(packet.in);
            MenuScreen.showMessage("\u041e\u0442\u0440\u0435\u043c\u043e\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u043e!");
          } else {
            MenuScreen.showMessage("\u041d\u0435 \u043e\u0442\u0440\u0435\u043c\u043e\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u043e!");
          }
        } catch (Exception localException4) {
          localException4.printStackTrace();
        }
        Progress.finish();
      }
      MenuScreen.open(10);
      return;
    // Repair-all confirmed runs the request (2). Declining only rebuilds the slots (1).
    case 121:
      runServerAction(paramBoolean ? 2 : 1);
      break;
    // Look transfer confirmed: the donor's position is looked up afresh with indexOf, since
    // lookCandidates holds Item objects, not positions. Its uid is sent as well.
    case 208:
      if (paramBoolean) {
        Game.loader.show(true);
        Packet packet = new Packet();
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        try {
          packet.begin(4350000);
          packet.out.writeInt(selectedIndex);
          packet.out.writeLong(item.uid);
          packet.out.writeInt(Game.hero.items.indexOf(lookDonor));
          packet.out.writeLong(lookDonor.uid);
          Game.send(packet);
          MenuScreen.showMessage(packet.in.readInt() == 4350001 ? "\u0423\u0441\u043f\u0435\u0445!" : "\u041d\u0435\u0443\u0434\u0430\u0447\u0430");
          Game.hero.load(packet.in);
        } catch (Exception localException5) {
          localException5.printStackTrace();
        }
        Progress.finish();
        MenuScreen.open(10);
        return;
      }
      MenuScreen.open(11);
      return;
    // Upgrade confirmed: first checks upgrade stones and then gold. When anything is missing, a
    // shop prompt carries action code 7 and the request waits for it.
    case 237:
      if (paramBoolean) {
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        upgradeIndex = selectedIndex;
        boolean proceed = true;
        // Without hasUpgradeStones, a resource prompt appears only when the hero cannot cover the
        // stone count and the stone is for sale. In every other case a message is shown, and the
        // upgrade does not proceed either way.
        if (!item.hasUpgradeStones) {
          if (!Game.hero.canCover(Game.upgradeStoneId, Game.valueAt(Game.upgradeStoneCounts, item.upgradeLevel), false) && Game.upgradeStoneForSale) {
            CrystalShop.promptResource(new Action(this, 7), new Action(new CancelAction(this), 0), new TaggedRecord(Game.upgradeStoneId, Game.valueAt(Game.upgradeStoneCounts, item.upgradeLevel), Game.upgradeStoneName));
          } else {
            MenuScreen.showMessage("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442\r\u0432\u0435\u0449\u0435\u0439!");
          }
          proceed = false;
        } else {
          // The cost index is clamped to the table's last entry, so a table of 5 costs at level 7
          // uses index 4.
          int i3 = Game.upgradeCosts[Math.min(item.upgradeLevel, Game.upgradeCosts.length - 1)];
          if (Game.hero.gold < i3) {
            Action cancelAction = new Action(new CancelAction(this), 0);
            CrystalShop.promptExchange(new Action(this, 7), cancelAction, (long)i3);
            proceed = false;
          }
        }
        if (proceed) {
          runServerAction(7);
        }
        return;
      }
      MenuScreen.open(11);
      return;
    // Training confirmed: the switch picks the training item, level and sale flag for the chosen
    // skill, and the same stone-then-gold checks as the upgrade follow with action code 8.
    case 238:
      if (paramBoolean) {
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        // Index and skill are copied so a training resumed from a shop prompt still targets this
        // pet and skill.
        trainIndex = selectedIndex;
        trainSkillIndex = trainSkill;
        boolean hasItems = false;
        int level = 0;
        int itemId = 0;
        String itemName = "";
        boolean forSale = false;
        switch (trainSkill) {
        case 0:
          hasItems = item.hasSpeedTrainItems;
          level = item.trainingLevel((byte)0);
          itemId = Game.petSpeedItemId;
          itemName = Game.petSpeedItemName;
          forSale = Game.petSpeedItemForSale;
          break;
        case 1:
          hasItems = item.hasPullTrainItems;
          level = item.trainingLevel((byte)1);
          itemId = Game.petPullItemId;
          itemName = Game.petPullItemName;
          forSale = Game.petPullItemForSale;
          break;
        case 2:
          hasItems = item.hasKnockbackTrainItems;
          level = item.trainingLevel((byte)2);
          itemId = Game.petKnockbackItemId;
          itemName = Game.petKnockbackItemName;
          forSale = Game.petKnockbackItemForSale;
          break;
        case 3:
          hasItems = item.hasAllyBoostTrainItems;
          level = item.trainingLevel((byte)3);
          itemId = Game.petAllyBoostItemId;
          itemName = Game.petAllyBoostItemName;
          forSale = Game.petAllyBoostItemForSale;
          break;
        case 4:
          hasItems = item.hasFreezeTrainItems;
          level = item.trainingLevel((byte)4);
          itemId = Game.petFreezeItemId;
          itemName = Game.petFreezeItemName;
          forSale = Game.petFreezeItemForSale;
          break;
        case 5:
          hasItems = item.hasBurnTrainItems;
          level = item.trainingLevel((byte)5);
          itemId = Game.petBurnItemId;
          itemName = Game.petBurnItemName;
          forSale = Game.petBurnItemForSale;
          break;
        case 6:
          hasItems = item.hasRangeTrainItems;
          level = item.trainingLevel((byte)6);
          itemId = Game.petRangeItemId;
          itemName = Game.petRangeItemName;
          forSale = Game.petRangeItemForSale;
          break;
        case 7:
          hasItems = item.hasHealthTrainItems;
          level = item.trainingLevel((byte)7);
          itemId = Game.petHealthItemId;
          itemName = Game.petHealthItemName;
          forSale = Game.petHealthItemForSale;
          break;
        }
        boolean proceed = true;
        if (!hasItems) {
          if (!Game.hero.canCover(itemId, Game.valueAt(Game.petTrainItemCounts, level), false) && forSale) {
            CrystalShop.promptResource(new Action(this, 8), new Action(new CancelAction(this), 0), new TaggedRecord(itemId, Game.valueAt(Game.petTrainItemCounts, level), itemName));
          } else {
            MenuScreen.showMessage("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442\r\u0432\u0435\u0449\u0435\u0439!");
          }
          proceed = false;
        } else {
          int i5 = Game.petTrainCosts[Math.min(level, Game.petTrainCosts.length - 1)];
          if (Game.hero.gold < i5) {
            CrystalShop.promptExchange(new Action(this, 8), new Action(new CancelAction(this), 0), (long)i5);
            proceed = false;
          }
        }
        if (proceed) {
          runServerAction(8);
        }
        return;
      }
      // Declining training returns to the training list.
      MenuScreen.open(97);
      return;
    }
  }

  /**
   * Runs a numbered step that may follow a prompt. The codes match the Action codes handed to
   * CrystalShop prompts elsewhere in this class, so each case reads the item from a saved index
   * rather than from the prompt.
   */
  public final void runServerAction(int paramInt)
  {
    switch (paramInt) {
    // Opens the item at openIndex. A success string comes with a "+" in front, and the hero state
    // is read after either message.
    case 9: {
      Game.loader.show(true);
      Packet packet = new Packet();
      try {
        Item item = (Item)Game.hero.items.elementAt(openIndex);
        packet.begin(4336000);
        packet.out.writeInt(openIndex);
        packet.out.writeLong(item.uid);
        Game.send(packet);
        int i1 = packet.in.readInt();
        if (i1 == 4336001) {
          String str = packet.in.readUTF();
          str = "+" + str;
          MenuScreen.showMessage(str);
        } else {
          MenuScreen.showMessage("\u041d\u0435\u0443\u0434\u0430\u0447\u0430"); } Game.hero.load(packet.in);
      } catch (Exception localException1) {
        localException1.printStackTrace();
      }
      Progress.finish();
      MenuScreen.open(10); break;
    }
    case 3:
      tradeMode = 1;
      MenuScreen.open(13); break;
    case 1:
      refreshSlots(false, false);
      break;
    // Posts amount items at marketPrice to the market. Only status 3110401 carries hero state.
    case 5: {
      Game.loader.show(true);
      Packet packet = new Packet();
      try {
        Item item = (Item)Game.hero.items.elementAt(selectedIndex);
        packet.begin(3110400);
        packet.out.writeInt(selectedIndex);
        packet.out.writeLong(item.uid);
        packet.out.writeInt(amount);
        packet.out.writeInt(marketPrice);
        Game.send(packet);
        int i1 = packet.in.readInt();
        if (i1 == 3110401) {
          Game.hero.load(packet.in);
          MenuScreen.showMessage("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u043d\u0430 \u0440\u044b\u043d\u043e\u043a");
        }
        else if (i1 == 3110402) {
          MenuScreen.showMessage("\u041f\u0440\u043e\u0432\u0430\u043b!");
        }
      } catch (Exception localException2) {
        localException2.printStackTrace();
      }
      Progress.finish();
      MenuScreen.open(10); break;
    }
    case 4: {
      Item item = (Item)Game.hero.items.elementAt(selectedIndex);
      // The number of points to repair is as many as the gold buys, capped at the missing ones.
      // Example: repairPrice 1000, maxDurability 100, durability 40 and gold 300 give 300 × 100 /
      // 1000 = 30 points of the 60 missing, for 300 gold. A price of 0 repairs them all for free.
      int i1 = (item.repairPrice == 0) ? item.maxDurability - item.durability : (int)Math.min((long)Game.hero.gold * item.maxDurability / item.repairPrice, item.maxDurability - item.durability);

      // The point count is kept in amount for the request in onConfirm case 120.
      amount = i1;
      // The confirmation shows the cost as points × repairPrice / maxDurability, and the
      // durability as it will be after the repair.
      showConfirm(120, "\u041f\u043e\u0447\u0438\u043d\u0438\u0442\u044c \u0437\u0430 " + TextUtil.divide((long)(i1 * item.repairPrice), (long)item.maxDurability) + "\u027c\u027d? \u041f\u0440\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u0441\u0442\u0430\u043d\u0435\u0442 " + (item.durability + i1) + "/" + item.maxDurability);
      break;
    }
    // Reforge: unstable items are refused. Without canReforge, a crystal shortfall opens the
    // crystal prompt, which has no retry action, and a gold shortfall opens an exchange that
    // retries code 6.
    case 6: {
      Item item = (Item)Game.hero.items.elementAt(selectedIndex);
      if (!item.stable) { MenuScreen.showMessage("\u0412\u0435\u0449\u044c \u043d\u0435\u0441\u0442\u0430\u0431\u0438\u043b\u044c\u043d\u0430!"); break;
      }if (!item.canReforge) {
        if (item.crystalCost > Game.hero.crystals) {
          CrystalShop.promptCrystals(new Action(new CancelAction(this), 0), item.crystalCost);
          return;
        }
        if (item.goldCost > Game.hero.gold) {
          CrystalShop.promptExchange(new Action(this, 6), new Action(new CancelAction(this), 0), item.goldCost);
          return;
        }
        // Neither currency is short, yet canReforge is false, so only a message is shown.
        MenuScreen.showMessage("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442\r\u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0432!");
      } else {
        showConfirm(118, item.reforgeInfo);
      } break;
    }
    // Sends the upgrade for upgradeIndex. The hero state comes right after the status, so it is
    // loaded before the status is checked.
    case 7: {
      Game.loader.show(true);
      Packet packet = new Packet();
      try {
        Item item = (Item)Game.hero.items.elementAt(upgradeIndex);
        packet.begin(4334000);
        packet.out.writeInt(upgradeIndex);
        packet.out.writeLong(item.uid);
        Game.send(packet);
        int i2 = packet.in.readInt();
        Game.hero.load(packet.in);
        if (i2 == 4334001) {
          MenuScreen.showMessage("\u0417\u0430\u0442\u043e\u0447\u043a\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u0430!");
        }
        else {
          MenuScreen.showMessage("\u0417\u0430\u0442\u043e\u0447\u043a\u0430 \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c"); } } catch (Exception localException4) {
        localException4.printStackTrace();
      }
      Progress.finish();
      MenuScreen.open(10); break;
    }
    // Sends training for trainSkillIndex on the pet at trainIndex. The skill byte goes first,
    // before index and uid.
    case 8: {
      Game.loader.show(true);
      Packet packet = new Packet();
      try {
        Item item = (Item)Game.hero.items.elementAt(trainIndex);
        packet.begin(4338000);
        packet.out.writeByte(trainSkillIndex);
        packet.out.writeInt(trainIndex);
        packet.out.writeLong(item.uid);
        Game.send(packet);
        int i3 = packet.in.readInt();
        Game.hero.load(packet.in);
        if (i3 == 4338001) {
          MenuScreen.showMessage("\u041e\u0431\u0443\u0447\u0435\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e");
        }
        else {
          MenuScreen.showMessage("\u041e\u0431\u0443\u0447\u0435\u043d\u0438\u0435 \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c"); } } catch (Exception localException5) {
        localException5.printStackTrace();
      }
      Progress.finish();
      MenuScreen.open(10); break;
    }
    // Repair all: on success the reply holds the amount repaired, then a remaining cost l2, then
    // hero state.
    case 2: {
      long l2 = 0L;
      Game.loader.show(true);
      Packet packet = new Packet();
      try {
        packet.begin(4333000);
        Game.send(packet);
        int i1 = packet.in.readInt();
        if (i1 == 4333001) {
          int i4 = packet.in.readInt();
          l2 = packet.in.readLong();
          Game.hero.load(packet.in);
          MenuScreen.showMessage("\u041f\u043e\u0447\u0438\u043d\u0435\u043d\u043e \u043d\u0430 " + i4 + "\u027c\u027d");
        }
      } catch (Exception localException7) {
        localException7.printStackTrace();
      }
      Progress.finish();
      // A remaining cost above 0 offers an exchange. Accepting retries this step (2) and
      // cancelling rebuilds the slots (1). With nothing left, or on failure, the slots are
      // rebuilt.
      if (l2 > 0L) {
        CrystalShop.promptExchangeWithNote(new Action(this, 2), new Action(this, 1), l2, "\u0414\u043b\u044f \u043f\u043e\u043b\u043d\u043e\u0439 \u043f\u043e\u0447\u0438\u043d\u043a\u0438 \u043d\u0443\u0436\u043d\u043e \u0435\u0449\u0435 %needval\u027c\u027d.");
        return;
      }

      refreshSlots(false, false);
    }
    }
  }

  /**
   * First slot position showing item type paramInt, or -1 when no slot shows it: 8 gives 7 and 11
   * gives -1.
   */
  private static int indexOfGroup(int paramInt)
  {
    for (int i1 = 0; i1 < SLOT_TYPES.length; i1++) {
      if (SLOT_TYPES[i1] == paramInt) return i1;
    }
    return -1;
  }

  /**
   * All slot positions showing item type paramInt in ascending order, as boxed Integers: 8 gives
   * [7, 9, 11], and a missing type gives an empty Vector.
   */
  private static Vector indicesOfGroup(int paramInt) {
    Vector localVector = new Vector();
    for (int i1 = 0; i1 < SLOT_TYPES.length; i1++) {
      if (SLOT_TYPES[i1] == paramInt) localVector.addElement(new Integer(i1));
    }
    return localVector;
  }

  /**
   * Rebuilds all slot arrays from Game.hero.items and hands them to setSlots for menu 5. Counts
   * and marks come from every item, while titles, descriptions, ranges and images come only from
   * items with equipped == 1.
   */
  public final void refreshSlots(boolean paramBoolean1, boolean paramBoolean2)
  {
    // ClientHolder.instance.ready is overwritten with the second flag only when the first is set.
    // getLimitOverride(5) reads it.
    if (paramBoolean1) ClientHolder.instance.ready = paramBoolean2;

    // Every array is cleared first, so slots emptied since the last call do not keep old data.
    for (int i1 = 0; i1 < slotCounts.length; i1++) slotCounts[i1] = 0;
    for (int i1 = 0; i1 < slotMarks.length; i1++) slotMarks[i1] = 0;
    for (int i1 = 0; i1 < slotDescriptions.length; i1++) slotDescriptions[i1] = null;
    for (int i1 = 0; i1 < slotRanges.length; i1++) slotRanges[i1] = null;
    for (int i1 = 0; i1 < slotTitles.length; i1++) slotTitles[i1] = null;
    for (int i1 = 0; i1 < slotImages.length; i1++) slotImages[i1] = null;

    for (int i2 = 0; i2 < Game.hero.items.size(); i2++) {
      Item item = (Item)Game.hero.items.elementAt(i2);
      // Items whose type no slot shows get i3 = -1 and are skipped entirely.
      int i3 = indexOfGroup(item.type);
      Vector localVector = indicesOfGroup(item.type);
      if (i3 >= 0) {
        for (int i4 = 0; i4 < localVector.size(); i4++) {
          int i5 = ((Integer)localVector.elementAt(i4)).intValue();
          // Each item adds 1 to the count at every position of its type, and adds to the mark only
          // at the first position.
          slotCounts[i5] += 1;
          if (i4 == 0) slotMarks[i5] += 1; else
            slotMarks[i5] = -1;
        }
        // Equipped items take the first position of their type whose title is still null. With two
        // equipped type-8 items, the first lands at 7. For the second, position 7 is taken, so the
        // walk goes 7 then 9 and stops at 9.
        if (item.equipped == 1) {
          // Move on to the next free slot of the same group
          for (int i4 = 0; (slotTitles[i3] != null) && (i4 <= localVector.size() - 1); i4++) {
            i3 = ((Integer)localVector.elementAt(i4)).intValue();
          }
          if ((i3 >= 0) && (i3 <= SLOT_TYPES.length - 1)) {
            slotTitles[i3] = item.slotTitle;
            slotDescriptions[i3] = item.slotDescription;
            // A range is stored only for items with hasRange. Otherwise the cleared null stays and
            // showSlotInfo shows no range.
            if (item.hasRange) {
              slotRanges[i3] = new int[] { item.rangeFrom, item.rangeTo };
            }
            // The image is built from the hero's owner and weight values.
            if (item.hasImage()) {
              slotImages[i3] = item.image(Game.hero.owner, Game.hero.weight);
            }
          }
        }
      }
    }
    // Slot view 5 gets the titles, the marks, false and the hero's sprite.
    setSlots(5, slotTitles, slotMarks, false, Game.hero.sprite);
  }

  /**
   * Fills the slots from given arrays instead of from the hero, then shows them as menu 74. Entry
   * i of each array belongs to item type i, and paramInt1 and paramInt2 go to Item.image.
   * slotCounts stays 0 and no marks or ranges are set.
   */
  public final void loadSlots(int paramInt1, int paramInt2, String[] paramArrayOfString1, String[] paramArrayOfString2, String[] paramArrayOfString3, Item[] paramArrayOfItem, Sprite paramSprite)
  {
    for (int i1 = 0; i1 < slotCounts.length; i1++) slotCounts[i1] = 0;
    for (int i1 = 0; i1 < slotMarks.length; i1++) slotMarks[i1] = 0;
    for (int i1 = 0; i1 < slotDescriptions.length; i1++) slotDescriptions[i1] = null;
    for (int i1 = 0; i1 < slotRanges.length; i1++) slotRanges[i1] = null;
    for (int i1 = 0; i1 < slotTitles.length; i1++) slotTitles[i1] = null;
    for (int i1 = 0; i1 < slotImages.length; i1++) slotImages[i1] = null;

    for (int i1 = 0; i1 < paramArrayOfString2.length; i1++) {
      // Type i is placed at the first position of that type, so for type 8 only position 7 is
      // filled.
      int i2 = indexOfGroup(i1);
      // Null or empty strings are stored as null, so showSlotInfo falls back to the template for
      // that slot.
      slotDescriptions[i2] = ((paramArrayOfString3[i1] != null) && (paramArrayOfString3[i1].length() > 0) ? paramArrayOfString3[i1] : null);

      slotTitles[i2] = ((paramArrayOfString1[i1] != null) && (paramArrayOfString1[i1].length() > 0) ? paramArrayOfString1[i1] : null);

      if ((paramArrayOfItem[i1] != null) && (paramArrayOfItem[i1].hasImage()))
        slotImages[i2] = paramArrayOfItem[i1].image(paramInt1, paramInt2);
    }
    // Positions whose type is not below the length of paramArrayOfString2 get the title "?". With
    // 9 entries, the positions for types 9 and 10 show "?".
    for (int i1 = 0; i1 < SLOT_TYPES.length; i1++) {
      if (SLOT_TYPES[i1] >= paramArrayOfString2.length)
        slotTitles[i1] = "?";
    }
    // Menu 74 gets no marks (null), true, and the given sprite instead of the hero's.
    setSlots(74, slotTitles, null, true, paramSprite);
  }
}
