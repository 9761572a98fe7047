package unnamed;

/**
 * A view with two parts that can be reloaded (Game.activeView): TabCatalog.reloadPrimary and
 * reloadSecondary reload one part and then refresh the whole view.
 */
public interface View {
    void reloadPrimary();

    void reloadSecondary();

    void refresh();
}
