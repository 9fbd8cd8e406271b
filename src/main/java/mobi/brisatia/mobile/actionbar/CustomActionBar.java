/*
 * Builds the action bar in code as a horizontal row: up button, a single left entry, a centre
 * frame that stacks the title, the tab strip and an optional custom view, then a row of right-hand
 * entries. The refresh button has its own frame holding an icon and a spinner. That frame is not
 * added in the constructor; placeRefresh moves it into the right-hand row whenever setActionMenu
 * or enableRefresh(true) runs. newTab, clearActionTabs, setCustomView and removeCustomView each
 * set the title's visibility, so it shows only when neither tabs nor a custom view hold the
 * centre.
 */
package mobi.brisatia.mobile.actionbar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.brisatia.mobile.actionbar.view.ActionTabView;

/**
 * The action bar of a navigation activity, built in code: up button, left menu, title (or tabs
 * or a screen's custom view) in the middle, the screen's menus and a refresh button on the right.
 */
public class CustomActionBar extends LinearLayout {

    /** Hands a tapped right-hand menu entry to the screen on top. */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(ActionMenuItem item);
    }

    private final ImageView homeView;
    private final LinearLayout leftMenuLayout;
    private final FrameLayout centerLayout;
    private final TextView titleView;
    private final ActionTabView tabView;
    private final ActionTab actionTab;
    private final LinearLayout menuLayout;
    private final FrameLayout refreshLayout;
    private final ImageView refreshView;
    private final ProgressBar refreshProgress;
    private View customView;

    public CustomActionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(48);

        homeView = new ImageView(context);
        homeView.setImageResource(android.R.drawable.ic_menu_revert);
        homeView.setScaleType(ImageView.ScaleType.CENTER);
        homeView.setContentDescription("up");
        homeView.setVisibility(GONE);
        addView(homeView, new LayoutParams(size, size));

        leftMenuLayout = new LinearLayout(context);
        leftMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftMenuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        centerLayout = new FrameLayout(context);
        titleView = new TextView(context);
        // The title keeps the app's id actionbar_main_title, which screens look up.
        int titleId = getResources().getIdentifier("actionbar_main_title", "id", context.getPackageName());
        // getIdentifier returns 0 when the app defines no such id; the title then gets a generated
        // id, so it still has a unique one.
        titleView.setId(titleId != 0 ? titleId : View.generateViewId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerLayout.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Hidden until the first tab is added; ActionTab hides the title at the same time, since
        // both sit centred in one frame.
        tabView = new ActionTabView(context);
        tabView.setVisibility(GONE);
        centerLayout.addView(tabView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionTab = new ActionTab(tabView, titleView);
        // Width 0 with weight 1 means the centre takes whatever width the fixed and wrap-content
        // slots leave, and that is the room ActionTabView's onMeasure fits its titles into.
        addView(centerLayout, new LayoutParams(0, size, 1));

        menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        refreshLayout = new FrameLayout(context);
        refreshView = new ImageView(context);
        refreshView.setImageResource(android.R.drawable.ic_popup_sync);
        refreshView.setScaleType(ImageView.ScaleType.CENTER);
        refreshView.setContentDescription("refresh");
        refreshLayout.addView(refreshView, new FrameLayout.LayoutParams(size, size));
        refreshProgress = new ProgressBar(context);
        refreshProgress.setIndeterminate(true);
        refreshProgress.setVisibility(GONE);
        refreshLayout.addView(refreshProgress, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        // Not added to any parent here; it first appears when placeRefresh puts it among the
        // right-hand entries.
        refreshLayout.setVisibility(GONE);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 48dp at density 1.5 gives 72 + 0.5 = 72.5, which is cut to
        // 72.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** Shows the up button, which runs the listener. */
    public void setDisplayHomeAsUp(boolean show, OnClickListener listener) {
        homeView.setVisibility(show ? VISIBLE : GONE);
        // Hiding also drops the listener, so showing the button again needs a listener passed in.
        homeView.setOnClickListener(show ? listener : null);
    }

    /** One entry left of the title: an icon, or the title text when icon is -1. */
    public void setLeftMenu(int id, int titleRes, int iconRes, OnClickListener listener) {
        // Only one left entry is kept: a new call replaces the old one.
        leftMenuLayout.removeAllViews();
        View view = createMenuView(id, titleRes, iconRes);
        view.setOnClickListener(listener);
        leftMenuLayout.addView(view);
    }

    public void clearLeftMenu() {
        leftMenuLayout.removeAllViews();
    }

    /** Puts the screen's menus on the right; the refresh button stays last. */
    public void setActionMenu(ActionMenu menu, final OnMenuItemClickListener listener) {
        // This also removes the refresh frame when it sits here, and placeRefresh then puts it
        // back at the end. Example: two entries give a child count of 2, so refresh goes to index
        // 2, after them. Its visibility is left unchanged.
        menuLayout.removeAllViews();
        if (menu != null) {
            for (final ActionMenuItem item : menu.getItems()) {
                View view = createMenuView(item.getId(), item.getTitleRes(), item.getIconRes());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is used only on a tap, so a menu with entries needs a
                        // non-null listener.
                        listener.onMenuItemClick(item);
                    }
                });
                menuLayout.addView(view);
            }
        }
        placeRefresh(menuLayout.getChildCount());
    }

    private View createMenuView(int id, int titleRes, int iconRes) {
        View view;
        // A positive icon id makes an icon entry whose title serves as its content description; 0
        // or -1 makes a text entry, which stays empty when titleRes is not positive.
        if (iconRes > 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(iconRes);
            image.setScaleType(ImageView.ScaleType.CENTER);
            if (titleRes > 0) {
                image.setContentDescription(getResources().getString(titleRes));
            }
            view = image;
            view.setLayoutParams(new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));
        } else {
            TextView text = new TextView(getContext());
            if (titleRes > 0) {
                text.setText(titleRes);
            }
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp(12), 0, dp(12), 0);
            view = text;
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // The view id is the menu id, so the entry can be found with findViewById.
        view.setId(id);
        return view;
    }

    public void enableRefresh(boolean enable) {
        // The child count includes the refresh frame when it is already placed, and placeRefresh
        // removes it before clamping. Example: two entries plus refresh give 3; after removal 2
        // children remain, and min(3, 2) = 2, so refresh stays last.
        enableRefresh(enable, menuLayout.getChildCount());
    }

    /** Shows or hides the refresh button, at the given index among the right-hand entries. */
    public void enableRefresh(boolean enable, int index) {
        if (enable) {
            placeRefresh(index);
            refreshLayout.setVisibility(VISIBLE);
        } else {
            // Disabling also stops the spinner and drops the click listener, so enabling again
            // needs setOnRefreshClickListener. Enabling leaves the spinner state as it was.
            refreshing(false);
            refreshLayout.setVisibility(GONE);
            refreshView.setOnClickListener(null);
        }
    }

    private void placeRefresh(int index) {
        // A view can have only one parent, so the frame is detached before it is added again;
        // addView would otherwise throw.
        if (refreshLayout.getParent() != null) {
            ((LinearLayout) refreshLayout.getParent()).removeView(refreshLayout);
        }
        // The index is clamped to 0..child count, so -1 puts refresh first and a large index puts
        // it last.
        menuLayout.addView(refreshLayout, Math.max(0, Math.min(index, menuLayout.getChildCount())));
    }

    /** While refreshing the button turns into a spinner. */
    public void refreshing(boolean refreshing) {
        // INVISIBLE, not GONE: the frame wraps its children, so the 48dp icon keeps its width and
        // the bar does not shift while the 24dp spinner shows.
        refreshView.setVisibility(refreshing ? INVISIBLE : VISIBLE);
        refreshProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setOnRefreshClickListener(OnClickListener listener) {
        refreshView.setOnClickListener(listener);
    }

    public ActionTab getActionTab() {
        return actionTab;
    }

    public void clearActionTabs() {
        actionTab.clear();
        // With the tabs gone, the title comes back unless a custom view holds the centre.
        titleView.setVisibility(customView == null ? VISIBLE : GONE);
    }

    /** A screen's own view in place of the title. */
    public void setCustomView(View view) {
        removeCustomView();
        customView = view;
        titleView.setVisibility(GONE);
        centerLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void removeCustomView() {
        if (customView != null) {
            centerLayout.removeView(customView);
            customView = null;
        }
        titleView.setVisibility(tabView.getTabs().isEmpty() ? VISIBLE : GONE);
    }

    /** The title as a drop-down: taps on it run the listener. */
    public void setOnTitleClickListener(OnClickListener listener) {
        // Setting a listener also makes the title clickable; clearListNavigation undoes that
        // separately, because a null listener does not.
        titleView.setOnClickListener(listener);
    }

    /** Ends the title drop-down: no listener, no arrow. */
    public void clearListNavigation() {
        titleView.setOnClickListener(null);
        titleView.setClickable(false);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
