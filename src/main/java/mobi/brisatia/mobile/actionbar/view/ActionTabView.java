package mobi.brisatia.mobile.actionbar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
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

    private static final float TEXT_SP = 16;
    private static final float MIN_TEXT_SP = 12;
    private static final int PADDING_DP = 8;
    private static final int MIN_PADDING_DP = 4;

    private final List<ActionTabItem> tabs = new ArrayList<>();
    /** Measures the titles at a trial size in onMeasure. */
    private final TextPaint measurePaint = new TextPaint();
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
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SP);
        tab.setSingleLine();
        int padding = dp(PADDING_DP);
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

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Every title shows whole in the room the action bar leaves beside the screen's menus: when
     * the row is wider, the padding narrows first (to 4dp), then the text (to 12sp).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int room = MeasureSpec.getSize(widthMeasureSpec);
        float size = TEXT_SP;
        int padding = PADDING_DP;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            while (wanted(size, padding) > room && (padding > MIN_PADDING_DP || size > MIN_TEXT_SP)) {
                if (padding > MIN_PADDING_DP) {
                    padding -= 1;
                } else {
                    size -= 0.5f;
                }
            }
        }
        // setTextSize and setPadding ask for a new layout only when the value changes.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tab.setPadding(dp(padding), 0, dp(padding), 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The width of the row at that text size and padding, measured with each tab's own paint. */
    private int wanted(float size, int padding) {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            measurePaint.set(tab.getPaint());
            measurePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
            width += (int) Math.ceil(measurePaint.measureText(tab.getText().toString())) + 2 * dp(padding);
        }
        return width;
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
