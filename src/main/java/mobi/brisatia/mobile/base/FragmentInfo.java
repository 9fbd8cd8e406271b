package mobi.brisatia.mobile.base;

import android.os.Bundle;

/**
 * The screen that the up button leads to: class, tag and arguments.
 */
public class FragmentInfo {
    private final Class<?> fragmentClass;
    private final String tag;
    private final Bundle args;

    public FragmentInfo(Class<?> fragmentClass, String tag, Bundle args) {
        this.fragmentClass = fragmentClass;
        this.tag = tag;
        this.args = args;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getArgs() {
        return args;
    }
}
