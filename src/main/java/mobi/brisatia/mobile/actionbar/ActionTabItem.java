package mobi.brisatia.mobile.actionbar;

/**
 * One tab of the action bar's tab strip.
 */
public class ActionTabItem {
    private final int id;
    private final CharSequence title;

    public ActionTabItem(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }
}
