package mobi.brisatia.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.Session;

import mobi.brisatia.mobile.actionbar.CustomActionBar;

/**
 * Base of every screen of a {@link BaseNavigationFragmentActivity}: the content-stack calls,
 * results between screens, the action bar title, toasts, soft input and theme look-ups.
 * Subclasses bind their views in findViews, set them up in initViews and load in initData.
 */
public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    private Handler handler;
    /** The application, when it is the framework's. */
    protected CoreApplication app;
    private CharSequence title;
    private boolean menuEnable = true;
    // Result handed to the screen that opened this one for a result.
    int requestCode = -1;
    BaseFragment resultTarget;
    int resultCode = Activity.RESULT_CANCELED;
    Bundle resultData;

    /**
     * A runnable posted through postRunnable to the main thread.
     */
    public static abstract class StaticInnerRunnable implements Runnable {
    }

    protected abstract FragmentInfo getNavigtionUpToFragment();

    protected abstract void findViews(View view);

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    /** True: opening this screen first empties the content stack. */
    public boolean isCleanStack() {
        return false;
    }

    /** True: the stack holds at most one screen of this class; opening it again drops the old one. */
    public boolean isSingleton() {
        return false;
    }

    /** The screen's title and menus go up before its own onActivityCreated, which may mark the menus. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseNavigationFragmentActivity activity = getNavigationActivity();
        if (activity != null && activity.getCustomFragmentManager().getTopFragment() == this) {
            activity.onContentFragmentShown(this);
        }
    }

    /** The result of a screen opened with replaceFragmentForResult. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Back key; true when the screen took it. */
    public boolean onBackPressed() {
        return false;
    }

    /** The up button: to the screen getNavigtionUpToFragment names, else back. */
    public boolean onSupportNavigateUp() {
        FragmentInfo info = getNavigtionUpToFragment();
        if (info != null) {
            replaceFragment(info.getFragmentClass(), info.getTag(), info.getArgs());
        } else {
            popBackStack();
        }
        return true;
    }

    public void onDrawerClosed() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context.getApplicationContext() instanceof CoreApplication) {
            app = (CoreApplication) context.getApplicationContext();
        }
    }

    /** The app's session (its kept key-value store); the application's, so it outlives the attachment. */
    public Session getSession() {
        return app.getSession();
    }

    /** An app service by name, see {@link CoreApplication#getAppService(String)}. */
    public Object getAppService(String name) {
        return ((CoreApplication) getActivity().getApplication()).getAppService(name);
    }

    /** Added, with an activity and a view: safe to touch views from a callback. */
    public boolean isEnable() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing() && getView() != null;
    }

    private BaseNavigationFragmentActivity getNavigationActivity() {
        Activity activity = getActivity();
        return activity instanceof BaseNavigationFragmentActivity ? (BaseNavigationFragmentActivity) activity : null;
    }

    public BaseNavigationFragmentActivity getActionBarActivity() {
        return (BaseNavigationFragmentActivity) getActivity();
    }

    public CustomActionBar getCustomActionBar() {
        return getActionBarActivity().getCustomActionBar();
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        BaseNavigationFragmentActivity activity = getNavigationActivity();
        if (activity != null) {
            activity.getCustomActionBar().setTitle(title);
        }
    }

    public CharSequence getTitle() {
        return title;
    }

    /** False hides the activity's menu pane while this screen is on top. */
    public void setMenuEnable(boolean enable) {
        menuEnable = enable;
        BaseNavigationFragmentActivity activity = getNavigationActivity();
        if (activity != null && activity.getCustomFragmentManager().getTopFragment() == this) {
            activity.showMenu(enable);
        }
    }

    public boolean isMenuEnable() {
        return menuEnable;
    }

    public <T extends View> T findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        showToast(getString(resId), Toast.LENGTH_SHORT);
    }

    public void showToast(String text, int duration) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public void postRunnable(StaticInnerRunnable runnable) {
        getHandler().post(runnable);
    }

    /** The theme's value of attr, resolved through references. */
    public TypedValue getAttrTypedValue(int attr) {
        TypedValue value = new TypedValue();
        getActivity().getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    public int getThemeAttrColor(int attr) {
        TypedValue value = getAttrTypedValue(attr);
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return getResources().getColor(value.resourceId);
    }

    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = getView();
        }
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Nearest enclosing content screen, for pages inside a screen's tabs. */
    public BaseContentFragment getParentContentFragment() {
        Fragment parent = getParentFragment();
        while (parent != null && !(parent instanceof BaseContentFragment)) {
            parent = parent.getParentFragment();
        }
        return (BaseContentFragment) parent;
    }

    public void setContentFragment(Class<?> cls, String tag, Bundle args) {
        getActionBarActivity().setContentFragment(cls, tag, args);
    }

    public void setContentFragment(Class<?> cls, String tag, Bundle args, int moduleId) {
        getActionBarActivity().setContentFragment(cls, tag, args, moduleId);
    }

    public void replaceFragment(Class<?> cls) {
        replaceFragment(cls, cls.getName(), null);
    }

    public void replaceFragment(Class<?> cls, Bundle args) {
        replaceFragment(cls, cls.getName(), args);
    }

    public void replaceFragment(Class<?> cls, String tag, Bundle args) {
        getActionBarActivity().replaceFragment(cls, tag, args);
    }

    /** Opens a screen whose setResult comes back through onFragmentResult with requestCode. */
    public void replaceFragmentForResult(Class<?> cls, String tag, Bundle args, int requestCode) {
        getActionBarActivity().replaceFragmentForResult(cls, tag, args, requestCode, this);
    }

    /** A page inside a screen's tabs opens the next screen on behalf of that screen. */
    public void replaceParentFragment(Class<?> cls, String tag, Bundle args) {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            ((BaseFragment) parent).replaceFragment(cls, tag, args);
        } else {
            replaceFragment(cls, tag, args);
        }
    }

    public void popBackStack() {
        getActionBarActivity().popBackStack();
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }
}
