package mobi.brisatia.mobile.actionbar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.actionbar.ActionTabItem;

/**
 * A row of text tabs in the action bar; each tab view carries its item id as view id.
 */
public class ActionTabView extends LinearLayout {

    public interface OnTabSelectedListener {
        /** Called on a tap; the tab is selected unless the listener returns true (it kept the tap). */
        boolean onTabSelected(ActionTabItem item);
    }

    private final List<ActionTabItem> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int selectedId = View.NO_ID;

    public ActionTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void addTab(final ActionTabItem item, boolean selected) {
        tabs.add(item);
        TextView tab = new TextView(getContext());
        tab.setId(item.getId());
        tab.setText(item.getTitle());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tab.setSingleLine();
        // narrow enough for three titles beside the menu icons
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || !listener.onTabSelected(item)) {
                    setTabSelected(item.getId());
                }
            }
        });
        addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (selected || selectedId == View.NO_ID) {
            setTabSelected(item.getId());
        }
        setVisibility(VISIBLE);
    }

    public List<ActionTabItem> getTabs() {
        return tabs;
    }

    public void setTabSelected(int id) {
        selectedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = tab.getId() == id;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void clearTabs() {
        tabs.clear();
        removeAllViews();
        selectedId = View.NO_ID;
        listener = null;
        setVisibility(GONE);
    }
}
