package mobi.brisatia.mobile.actionbar;

import android.view.View;

import java.util.List;

import mobi.brisatia.mobile.actionbar.view.ActionTabView;

/**
 * The tab strip of the action bar as screens drive it: add tabs, select one by id, listen.
 */
public class ActionTab {
    private final ActionTabView tabView;
    private final View titleView;

    /** The tabs take the place of the title view while there are any. */
    public ActionTab(ActionTabView tabView, View titleView) {
        this.tabView = tabView;
        this.titleView = titleView;
    }

    /**
     * Adds a tab whose view gets the tab id; selected 1 makes it the selected tab.
     */
    public ActionTabItem newTab(int id, CharSequence title, int selected) {
        ActionTabItem item = new ActionTabItem(id, title);
        tabView.addTab(item, selected == 1);
        titleView.setVisibility(View.GONE);
        return item;
    }

    public List<ActionTabItem> getTabs() {
        return tabView.getTabs();
    }

    public void setTabSelected(int id) {
        tabView.setTabSelected(id);
    }

    public void setOnTabSelectedListener(ActionTabView.OnTabSelectedListener listener) {
        tabView.setOnTabSelectedListener(listener);
    }

    public void clear() {
        tabView.clearTabs();
    }
}
