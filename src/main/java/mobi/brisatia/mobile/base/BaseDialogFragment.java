/*
 * Gives the app's dialogs the helpers that BaseFragment offers screens: the session from the
 * application, an attached-state check, view lookup, null-safe toasts, a lazily made main-thread
 * handler, theme look-ups and soft input. The two differ in hideSoftInput, which looks first at
 * the dialog's own window for the focused view.
 */
package mobi.brisatia.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.Session;

/**
 * Base of the app's dialogs, with the helpers of {@link BaseFragment}: toasts, soft input,
 * theme look-ups and a main-thread handler.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected final String TAG = getClass().getSimpleName();

    private Handler handler;

    protected abstract FragmentInfo getNavigtionUpToFragment();

    protected abstract void findViews(View view);

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    /** The app's session (its kept key-value store). */
    public Session getSession() {
        // Works only while attached, because getActivity() is null otherwise; the application must
        // also be a CoreApplication.
        return ((CoreApplication) getActivity().getApplication()).getSession();
    }


    /** Added, with an activity and a view: safe to touch views from a callback. */
    public boolean isEnable() {
        // The checks run in order, so isFinishing is called only when an activity exists.
        return isAdded() && getActivity() != null && !getActivity().isFinishing() && getView() != null;
    }

    public View findViewById(int id) {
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
        // A detached fragment has no context, and the toast is then dropped.
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper, so posted runnables run on the UI thread whichever thread
            // posts them.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public void postRunnable(BaseFragment.StaticInnerRunnable runnable) {
        getHandler().post(runnable);
    }

    public TypedValue getAttrTypedValue(int attr) {
        TypedValue value = new TypedValue();
        getActivity().getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    public int getThemeAttrColor(int attr) {
        TypedValue value = getAttrTypedValue(attr);
        // A colour written directly in the theme comes back as its value in data. Otherwise
        // resourceId names a colour resource that is loaded, and this throws when the attribute is
        // not set and resourceId is 0.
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
        // A dialog has its own window, so its focused view is tried first, with the activity's
        // focus as the fallback.
        View focus = getDialog() != null && getDialog().getCurrentFocus() != null
                ? getDialog().getCurrentFocus() : activity.getCurrentFocus();
        if (focus == null) {
            focus = getView();
        }
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showSoftInput(EditText editText) {
        // Focus comes first so the input method has a target; SHOW_IMPLICIT lets the system
        // decline the request.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
