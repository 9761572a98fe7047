package unnamed;

/**
 * Fixed texts of the client. slotTemplates: what an equipment slot (InventoryMenu.SLOT_TYPES order,
 * 13 slots) shows when no worn item describes it; '%' is replaced by the number of the hero's items
 * of the slot's type.
 */
public final class Texts {
    public static final String[] slotTemplates = new String[13];

    static {
        for (int i = 0; i < slotTemplates.length; i++) {
            slotTemplates[i] = "\u041d\u0438\u0447\u0435\u0433\u043e \u043d\u0435 \u043d\u0430\u0434\u0435\u0442\u043e. \u0412\u0435\u0449\u0435\u0439 \u044d\u0442\u043e\u0433\u043e \u0442\u0438\u043f\u0430: %";
        }
    }

    private Texts() {
    }
}
