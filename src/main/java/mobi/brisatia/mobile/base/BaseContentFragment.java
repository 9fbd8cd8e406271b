package mobi.brisatia.mobile.base;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;

/**
 * A screen of the content stack with its own action bar menus.
 */
public abstract class BaseContentFragment extends BaseFragment {

    /** Fills the action bar's right-hand menus when the screen comes on top; true shows them. */
    public boolean onMenuActionCreated(ActionMenu menu) {
        return false;
    }

    /** A tap on one of those menus; true when handled. */
    public boolean onMenuActionSelected(ActionMenuItem item) {
        return false;
    }
}
