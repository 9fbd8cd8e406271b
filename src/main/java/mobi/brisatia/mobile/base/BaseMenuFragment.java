package mobi.brisatia.mobile.base;

/**
 * The menu pane of a navigation activity (e.g. a bottom tab bar). The activity keeps the current
 * module id; each change comes to onContentChange.
 */
public abstract class BaseMenuFragment extends BaseFragment {

    protected abstract void onContentChange(int module);

    /** The pane was shown. */
    protected abstract void onOpen();

    /** The pane was hidden. */
    protected abstract void onClosed();

    public int getCurrentModuleId() {
        return getActionBarActivity().getCurrentModuleId();
    }

    public void setCurrentModuleId(int module) {
        getActionBarActivity().setCurrentModuleId(module);
    }
}
