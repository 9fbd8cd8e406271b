package mobi.brisatia.mobile.actionbar;

/**
 * One menu entry of the action bar: id, title, icon (-1 for a text entry) and show-as flag.
 */
public class ActionMenuItem {
    private final int id;
    private final int titleRes;
    private final int iconRes;
    private final int showAsAction;

    public ActionMenuItem(int id, int titleRes, int iconRes, int showAsAction) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.showAsAction = showAsAction;
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getShowAsAction() {
        return showAsAction;
    }
}
