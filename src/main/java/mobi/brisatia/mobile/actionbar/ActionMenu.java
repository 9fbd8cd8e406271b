package mobi.brisatia.mobile.actionbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The right-hand menu entries a screen declares in onMenuActionCreated, in the order added.
 */
public class ActionMenu {
    private final List<ActionMenuItem> items = new ArrayList<>();

    public ActionMenuItem addMenu(int id, int titleRes, int iconRes, int showAsAction) {
        ActionMenuItem item = new ActionMenuItem(id, titleRes, iconRes, showAsAction);
        items.add(item);
        return item;
    }

    public List<ActionMenuItem> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }
}
