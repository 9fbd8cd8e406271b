/*
 * Builds the bottom tab bar of five tabs, each switching the main content through
 * setContentFragment with a tab constant as module id. onContentChange maps that id back to a
 * highlighted tab through selectTab and records a "tab" analytics event. Views are found in
 * onViewCreated, while listeners and the initial selection are set in onActivityCreated, in that
 * order. The trade tab picks its target from the account state held by AccountManager.
 */
package com.lorneza.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.fragment.user.UserSaxoLoginFragment;

import mobi.brisatia.mobile.base.BaseMenuFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MenuFragment extends BaseMenuFragment{
	/**
	 * These values serve both as module ids for setContentFragment and as keys in onContentChange
	 * and selectTab, so they must stay distinct.
	 */
	public static final int TAB_MARKETS = 1;
	public static final int TAB_TRADE = 2;
	public static final int TAB_MINE = 4;
	public static final int TAB_BULLMAN = 5;
	public static final int TAB_HOME = 6;
	private View marketsTab;
	private View tradeTab;
	private View mineTab;
	private View homeTab;
	private View bullmanTab;
	private AccountManager userSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so the trade tab's click handler can read it.
		userSession = AccountManager.getInstance(getContext());
	}

	private static JoinPoint.StaticPart onCreateViewStaticPart = null;

	static {
		initStaticParts();
	}

	// Runs once when the class loads. The signature strings describe onCreateView as the aspect
	// reports it.
	private static void initStaticParts() {
		Factory factory = new Factory("MenuFragment.java", MenuFragment.class);
		onCreateViewStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.MenuFragment",
				"android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
				"inflater:container:savedInstanceState", "", "android.view.View"), 47);
	}

	/**
	 * Called through the closure, which passes the state array in fragment, inflater, container,
	 * saved state, join point order. fragment_menu is inflated with attachToRoot false.
	 */
	static final View onCreateViewAdvice(MenuFragment fragment, LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState, JoinPoint joinPoint) {
		fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
			// back into onCreateViewAdvice with the array below.
			JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
			// Order must match the casts the closure performs: fragment, inflater, container, saved
			// state, join point.
			Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
			return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new MenuFragmentOnCreateViewAction(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			// Checked throwables from the aspect pass through unwrapped.
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Gives the static onCreateViewAdvice access to the superclass onCreateView.
	private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated precedes onActivityCreated, so the tab fields exist before initViews
		// attaches listeners.
		findViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(savedInstanceState);
		// initViews runs before initData, and both run after findViews has bound the tab fields
		// that selectTab uses.
		initData(savedInstanceState);
	}

	@Override
	protected FragmentInfo getNavigtionUpToFragment() {
		return null;
	}

	@Override
	protected void findViews(View view) {
		marketsTab = view.findViewById(R.id.layout_menu_markets);
		tradeTab = view.findViewById(R.id.layout_menu_trade);
		mineTab = view.findViewById(R.id.layout_menu_mine);
		homeTab = view.findViewById(R.id.layout_menu_home);
		bullmanTab = view.findViewById(R.id.layout_menu_bullman);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		marketsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(MarketsFragment.class, "MarketsFragment", null, TAB_MARKETS);
			}
		});
		tradeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no account, the login screen opens with "login_to" naming TradeFragment,
				// through the overload without a module id.
				if (userSession.getAccount() == null) {
					Bundle bundle = new Bundle();
					bundle.putString("login_to", TradeFragment.class.getName());
					setContentFragment(UserLoginFragment.class, "UserLoginFragment", bundle);
				} else if (userSession.isProcessComplete() && userSession.getAccount().getUser_status() == 0) {
					// Broker type 3 with saxo_login 0 opens UserSaxoLoginFragment, while broker
					// type 3 with saxo_login 1 opens TradeFragment.
					if(3 == userSession.getBrokerType() && 0 == userSession.getAccount().getSaxo_login()) {
						setContentFragment(UserSaxoLoginFragment.class, "UserSaxoLoginFragment", null, TAB_TRADE);
					} else {
						setContentFragment(TradeFragment.class, "TradeFragment", null, TAB_TRADE);
					}
				} else {
					setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, TAB_TRADE);
				}

			}
		});
		mineTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(MineFragment.class, "MineFragment", null, TAB_MINE);
			}
		});
		homeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(HomeFragment.class, "HomeFragment", null, TAB_HOME);
			}
		});
		bullmanTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(BullManFragment.class, "BullManFragment", null, TAB_BULLMAN);

			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// On restore, only the highlight is reapplied for the saved module. On a fresh start, the
		// current id is passed back through setCurrentModuleId.
		if (savedInstanceState != null) {
			selectTab(getCurrentModuleId());
		} else {
			setCurrentModuleId(getCurrentModuleId());
		}
	}

	@Override
	protected void onContentChange(int module) {
		// Skipped while the view is absent, so selectTab never touches unbound tab fields.
		if (getView() != null) {
			selectTab(module);
			// An id outside the five constants clears every highlight and records no event.
			switch (module) {
				case TAB_MARKETS:
					AnalyticsProvider.getInstance().track2("tab", EventConstants.sortType(getString(R.string.menu_markets)));
					break;
				case TAB_TRADE:
					AnalyticsProvider.getInstance().track2("tab", EventConstants.sortType(getString(R.string.menu_trade)));
					break;
				case TAB_BULLMAN:
					AnalyticsProvider.getInstance().track2("tab", EventConstants.sortType(getString(R.string.menu_bullman)));
					break;
				case TAB_MINE:
					AnalyticsProvider.getInstance().track2("tab", EventConstants.sortType(getString(R.string.menu_mine)));
					break;
				case TAB_HOME:
					AnalyticsProvider.getInstance().track2("tab", EventConstants.sortType(getString(R.string.menu_home)));
					break;
			}
		}
	}

    /**
     * Nothing happens when the menu opens.
     */
    @Override
    protected void onOpen() {

    }

    /**
     * Nothing happens when the menu closes.
     */
    @Override
    protected void onClosed() {

    }

	/**
	 * At most one tab ends up selected: selectTab(6) selects only home, and an unknown id
	 * deselects all five.
	 */
	protected void selectTab(int tab) {
		marketsTab.setSelected(tab == TAB_MARKETS);
		tradeTab.setSelected(tab == TAB_TRADE);
		mineTab.setSelected(tab == TAB_MINE);
		bullmanTab.setSelected(tab == TAB_BULLMAN);
		homeTab.setSelected(tab == TAB_HOME);
	}

}
