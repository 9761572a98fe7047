/*
 * Lists the CityInfo entries the hero may see, each labelled with the hero's count, and keeps a
 * row-to-entry map in visibleIndices. getMenuItems must run first, because highlighting and
 * selecting read that map.
 */
package unnamed;

import java.util.Vector;

public final class ItemListMenu extends ActionDispatcher {
    /**
     * Sized to CityInfo.count; only the first slots, one per listed row, are written, and the rest
     * stay 0.
     */
    public int[] visibleIndices;

    public ItemListMenu(int x, int y, String[] strings) {
        super(x, y, strings);
    }

    @Override
    public final void handleAction(int index, int col) {
        // col must be a row position from the latest getMenuItems call.
        setDescription(CityInfo.entries[this.visibleIndices[col]].title);
    }

    @Override
    public final Vector getMenuItems(int index) {
        Vector list = super.getMenuItems(index);
        this.visibleIndices = new int[CityInfo.count];
        int count = 0;
        for (int i = 0; i < CityInfo.count; i++) {
            // An entry shows if the side's requirement plus the owned count is at most the hero's
            // level, or if any are owned. Requirement 3, none owned, level 2: 3 > 2, so it is
            // hidden.
            if (CityInfo.entries[i].requirements[Game.hero.sideIndex] + Game.hero.unitTotals[i] <= Game.hero.level || Game.hero.unitTotals[i] > 0) {
                list.addElement(new StringBuffer().append("(").append(Integer.toString(Game.hero.unitTotals[i])).append(")").append(CityInfo.entries[i].name).toString());
                int[] indices = this.visibleIndices;
                int slot = count;
                count++;
                indices[slot] = i;
            }
        }
        return list;
    }

    @Override
    public final void onMenuSelect(int col, int index) throws Exception {
        // The second argument is the row position here.
        Session.selectedIndex = this.visibleIndices[index];
        open(8);
    }
}
