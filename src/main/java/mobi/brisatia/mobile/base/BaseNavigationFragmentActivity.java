/*
 * Builds its whole view tree in code: a vertical column of action bar, content container and a
 * hidden menu container, with a full-size mask frame layered over it in a FrameLayout root. Every
 * way of opening a screen goes through openFragment into a CustomFragmentManager that owns the
 * content stack in the content container. Back presses reach the top fragment first and then pop
 * that stack. The current module id and the stack are written to the saved-state bundle and read
 * back in onCreate. The package-level hooks onContentFragmentShown and showMenu refresh the action
 * bar and the menu pane for whichever screen is on top.
 */
package mobi.brisatia.mobile.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.actionbar.CustomActionBar;
import mobi.brisatia.mobile.logging.Log;

/**
 * An activity of one content stack under a custom action bar, with an optional menu pane at the
 * bottom and a mask view over everything. Its views are built in code.
 */
public class BaseNavigationFragmentActivity extends FragmentActivity {
    private static final String TAG = "BaseNavigationActivity";
    /**
     * Holds the current module id across recreation; -1 means no module has been chosen.
     */
    private static final String STATE_MODULE = "current_module_id";
    // Above the small ids screens give their action-bar menu items (TradeFragment's search is 1),
    // so finding the content container never lands on a menu view.
    private static final int CONTENT_ID = 0x10000 + 1;
    /**
     * Both ids must stay the same across recreation: the restored menu fragment is found by
     * MENU_ID, and restored fragments go back into views with the same ids.
     */
    private static final int MENU_ID = 0x10000 + 2;

    private CustomActionBar actionBar;
    private FrameLayout contentLayout;
    private FrameLayout menuLayout;
    private FrameLayout maskView;
    private CustomFragmentManager customFragmentManager;
    private BaseMenuFragment menuFragment;
    /**
     * Stays -1 until setCurrentModuleId runs, and that is also the fallback when the bundle lacks
     * the key.
     */
    private int currentModuleId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        actionBar = new CustomActionBar(this);
        frame.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = new FrameLayout(this);
        contentLayout.setId(CONTENT_ID);
        // A height of 0 with weight 1 gives the content all the height left over by the action bar
        // and the menu pane.
        frame.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        menuLayout = new FrameLayout(this);
        menuLayout.setId(MENU_ID);
        // Starts hidden; showMenu reveals it only once a menu fragment exists.
        menuLayout.setVisibility(View.GONE);
        frame.addView(menuLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the frame so it draws above everything, including the action bar; it stays
        // gone until displayMaskView(true).
        maskView = new FrameLayout(this);
        maskView.setVisibility(View.GONE);
        root.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // A new manager is made on every create; on restore its list is rebuilt from the bundle,
        // in the saved order, from fragments the framework has already re-added.
        customFragmentManager = new CustomFragmentManager(getSupportFragmentManager(), CONTENT_ID);
        if (savedInstanceState != null) {
            currentModuleId = savedInstanceState.getInt(STATE_MODULE, -1);
            customFragmentManager.restoreState(savedInstanceState);
            // The framework re-added the menu fragment; keeping a reference to it makes a later
            // setMenuFragment call a no-op instead of replacing it.
            Fragment menu = getSupportFragmentManager().findFragmentById(MENU_ID);
            if (menu instanceof BaseMenuFragment) {
                menuFragment = (BaseMenuFragment) menu;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_MODULE, currentModuleId);
        customFragmentManager.saveState(outState);
    }

    /** Puts the menu pane's fragment in place (once; a restored one stays). */
    protected void setMenuFragment(BaseMenuFragment fragment) {
        if (menuFragment != null) {
            return;
        }
        menuFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(MENU_ID, fragment).commitAllowingStateLoss();
    }

    public CustomActionBar getCustomActionBar() {
        return actionBar;
    }

    public CustomFragmentManager getCustomFragmentManager() {
        return customFragmentManager;
    }

    public FrameLayout getMaskView() {
        return maskView;
    }

    public void displayMaskView(boolean display) {
        maskView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setActionbarShow(boolean show) {
        actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    public int getCurrentModuleId() {
        return currentModuleId;
    }

    /** The module (menu tab) the content belongs to; the menu pane hears of each change. */
    public void setCurrentModuleId(int moduleId) {
        // Stored before the menu pane is told, so a pane that calls getCurrentModuleId inside
        // onContentChange sees the new value.
        currentModuleId = moduleId;
        if (menuFragment != null) {
            menuFragment.onContentChange(moduleId);
        }
    }

    public void setContentFragment(Class<?> cls, String tag, Bundle args) {
        // The module id is left unchanged; only the four-argument form moves it.
        openFragment(cls, tag, args, -1, null);
    }

    public void setContentFragment(Class<?> cls, String tag, Bundle args, int moduleId) {
        // The screen is pushed first, so the menu pane hears of the module change after the new
        // content is queued.
        openFragment(cls, tag, args, -1, null);
        setCurrentModuleId(moduleId);
    }

    public void replaceFragment(Class<?> cls, String tag, Bundle args) {
        openFragment(cls, tag, args, -1, null);
    }

    public void replaceFragmentForResult(Class<?> cls, String tag, Bundle args, int requestCode, BaseFragment target) {
        // requestCode and target are recorded on the new screen;
        // CustomFragmentManager.popBackStack later delivers its result to target.
        openFragment(cls, tag, args, requestCode, target);
    }

    private void openFragment(Class<?> cls, String tag, Bundle args, int requestCode, BaseFragment target) {
        // Builds the fragment by class name with args as its arguments, which needs a public
        // no-argument constructor.
        Fragment fragment = Fragment.instantiate(this, cls.getName(), args);
        // Result fields are set only when a target is given, so the -1 request code of the plain
        // routes never takes effect.
        if (fragment instanceof BaseFragment && target != null) {
            ((BaseFragment) fragment).requestCode = requestCode;
            ((BaseFragment) fragment).resultTarget = target;
        }
        customFragmentManager.push(fragment, tag);
    }

    /** Back one screen; the last screen's pop closes the activity unless another screen follows. */
    public void popBackStack() {
        customFragmentManager.popBackStack();
        if (customFragmentManager.size() == 0) {
            // The check is posted so that a screen pushed right after this pop keeps the activity
            // open. For example, pop and then setContentFragment in one handler gives size 1 by
            // the time this runs, and finish is skipped.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (customFragmentManager.size() == 0) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The top screen gets the first chance; returning true from its onBackPressed consumes the
        // press.
        Fragment top = customFragmentManager.getTopFragment();
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        // With two or more screens one is popped; with one or none the default handling closes the
        // activity.
        if (customFragmentManager.size() > 1) {
            customFragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Shows or hides the menu pane. */
    void showMenu(boolean show) {
        // Without a menu fragment the pane stays hidden whatever is asked.
        if (menuFragment == null) {
            return;
        }
        boolean shown = menuLayout.getVisibility() == View.VISIBLE;
        // Acts only on a real change, so onOpen and onClosed fire once per transition.
        if (show != shown) {
            menuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            // Visibility changes even while the fragment is not attached, but the callbacks are
            // skipped then.
            if (menuFragment.isAdded()) {
                if (show) {
                    menuFragment.onOpen();
                } else {
                    menuFragment.onClosed();
                }
            }
        }
    }

    /** A content screen came on top: its title, up button, menus and menu pane; tabs are its own to add. */
    void onContentFragmentShown(final BaseFragment fragment) {
        Log.d(TAG, "shown " + fragment.getTag());
        // Tabs from the previous screen are always cleared; the new screen adds its own.
        actionBar.clearActionTabs();
        // A null title leaves the previous screen's title in place.
        if (fragment.getTitle() != null) {
            actionBar.setTitle(fragment.getTitle());
        }
        // Up leads back or to the screen the fragment names; a root screen (one that cleans the
        // stack) alone on the stack has none.
        boolean up = customFragmentManager.size() > 1 || fragment.getNavigtionUpToFragment() != null
                || !fragment.isCleanStack();
        // For one screen on the stack that cleans the stack and names no up target, all three
        // terms are false and the button is hidden. The listener always calls the fragment's own
        // onSupportNavigateUp.
        actionBar.setDisplayHomeAsUp(up, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onSupportNavigateUp();
            }
        });
        // A fresh menu is built on every show. Returning false from onMenuActionCreated empties
        // it, and a screen that is not a BaseContentFragment gets an empty menu.
        ActionMenu menu = new ActionMenu();
        if (fragment instanceof BaseContentFragment && !((BaseContentFragment) fragment).onMenuActionCreated(menu)) {
            menu.clear();
        }
        actionBar.setActionMenu(menu, new CustomActionBar.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(ActionMenuItem item) {
                if (fragment instanceof BaseContentFragment) {
                    ((BaseContentFragment) fragment).onMenuActionSelected(item);
                }
            }
        });
        // The menu pane follows each screen's isMenuEnable, so it can toggle on every push or pop.
        showMenu(fragment.isMenuEnable());
    }
}
