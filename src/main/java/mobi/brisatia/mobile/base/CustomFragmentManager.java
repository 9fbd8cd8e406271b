package mobi.brisatia.mobile.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

/**
 * The content stack of one activity. The screen on top has its view; the ones below are
 * detached (their views destroyed, their state kept) and attached again when they come back.
 */
public class CustomFragmentManager {
    private static final String TAG = "CustomFragmentManager";
    private static final String STATE_COUNT = "content_stack_count";
    private static final String STATE_ENTRY = "content_stack_";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Fragment> stack = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CustomFragmentManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public int size() {
        return stack.size();
    }

    public Fragment getTopFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Puts fragment on top. A clean-stack screen first removes every screen; a singleton removes
     * the earlier screen of its class.
     */
    public void push(Fragment fragment, String tag) {
        // Screens that leave go in a transaction of their own, committed first, so their
        // onDestroyView (which tidies the action bar) runs before the new screen sets it up.
        FragmentTransaction leave = fragmentManager.beginTransaction();
        boolean cleanStack = fragment instanceof BaseFragment && ((BaseFragment) fragment).isCleanStack();
        boolean singleton = fragment instanceof BaseFragment && ((BaseFragment) fragment).isSingleton();
        if (cleanStack) {
            for (Fragment old : stack) {
                leave.remove(old);
            }
            stack.clear();
        } else if (singleton) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Fragment old = stack.get(i);
                if (old.getClass() == fragment.getClass()) {
                    leave.remove(old);
                    stack.remove(i);
                }
            }
        }
        Fragment top = getTopFragment();
        if (top != null) {
            leave.detach(top);
        }
        if (!leave.isEmpty()) {
            leave.commitAllowingStateLoss();
        }
        stack.add(fragment);
        fragmentManager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
        Log.d(TAG, "push " + tag + ", size " + stack.size());
    }

    /**
     * Removes the top screen and shows the one below. A screen opened for a result hands its
     * result to the screen that asked. Returns false on an empty stack.
     */
    public boolean popBackStack() {
        if (stack.isEmpty()) {
            return false;
        }
        final Fragment top = stack.remove(stack.size() - 1);
        fragmentManager.beginTransaction().remove(top).commitAllowingStateLoss();
        Fragment below = getTopFragment();
        if (below != null) {
            fragmentManager.beginTransaction().attach(below).commitAllowingStateLoss();
        }
        Log.d(TAG, "pop " + top.getTag() + ", size " + stack.size());
        if (top instanceof BaseFragment && ((BaseFragment) top).resultTarget != null) {
            // Delivered once the transactions above have run and the asking screen has its view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment popped = (BaseFragment) top;
                    popped.resultTarget.onFragmentResult(popped.requestCode, popped.resultCode, popped.resultData);
                    popped.resultTarget = null;
                }
            });
        }
        return true;
    }

    void saveState(Bundle outState) {
        outState.putInt(STATE_COUNT, stack.size());
        for (int i = 0; i < stack.size(); i++) {
            fragmentManager.putFragment(outState, STATE_ENTRY + i, stack.get(i));
        }
    }

    void restoreState(Bundle savedState) {
        stack.clear();
        int count = savedState.getInt(STATE_COUNT, 0);
        for (int i = 0; i < count; i++) {
            Fragment fragment = fragmentManager.getFragment(savedState, STATE_ENTRY + i);
            if (fragment != null) {
                stack.add(fragment);
            }
        }
    }
}
