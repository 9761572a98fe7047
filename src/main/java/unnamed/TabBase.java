package unnamed;

/**
 * The host a PanelController reports to (TabCatalog): soft-key commands on a shown list go through
 * onTabChanged, the same path the countdown's automatic answers take.
 */
public abstract class TabBase {
    /** Soft command on the active tab: 0 back/no, 1 select/yes, 2 the extra command. */
    public abstract void onTabChanged(int command) throws Exception;
}
