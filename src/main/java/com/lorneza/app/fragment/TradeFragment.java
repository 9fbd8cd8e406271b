/*
 * Drives the trading tab screen: a title that can switch broker accounts, a paged shortcut menu,
 * an asset header view, an IPO notice banner, and a two-tab container holding a position list and
 * a today's-orders list as child fragments. The position child hands over each loaded Portfolio
 * through onPortfolioLoaded; this class keeps it in a field, updates the shared static exchange
 * rates and pushes it to the header. Pull-to-refresh and the action-bar refresh button both reach
 * the children through refreshTradeLists and reload the banner. Actions needing trading authority
 * pass through requireTradeAuth first. The session store holds saved broker accounts, the banner
 * dismissal date, the eye state and per-broker risk-dialog flags.
 */
package com.lorneza.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.RedDotManager;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.BrokersAdapter;
import com.lorneza.app.fragment.adapter.TradeMenuAdapter;
import com.lorneza.app.fragment.ipo.IPOOrderTabFragment;
import com.lorneza.app.fragment.ipo.IPOTabFragment;
import com.lorneza.app.fragment.message.MessageCenterFragment;
import com.lorneza.app.fragment.more.TradePasswordFragment;
import com.lorneza.app.fragment.more.TradeSetPasswordFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.open.AccountUpgradeFragment;
import com.lorneza.app.fragment.quote.SearchFragment;
import com.lorneza.app.fragment.trade.CancelOrderTabFragment;
import com.lorneza.app.fragment.trade.FundHistoryTabFragment;
import com.lorneza.app.fragment.trade.IBDividendFragment;
import com.lorneza.app.fragment.trade.OrderHistoryTabFragment;
import com.lorneza.app.fragment.trade.TradeAccountRiskFragment;
import com.lorneza.app.fragment.trade.TradeDebtFragment;
import com.lorneza.app.fragment.trade.TradeEmptyMoneyFragment;
import com.lorneza.app.fragment.trade.TradeExchangeVerifyFragment;
import com.lorneza.app.fragment.trade.TradeOrdersFragment;
import com.lorneza.app.fragment.trade.TradePlaceFragment;
import com.lorneza.app.fragment.trade.TradePositionFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.fragment.user.UserSaxoLoginFragment;
import com.lorneza.app.model.ipo.IpoInfo;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.model.user.User;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.util.FingerprintGuider;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CirclePageIndicator;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonPopupWindow;
import com.lorneza.app.view.TradeMktView;
import com.lorneza.app.view.badgeview.BadgeTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;
import java.util.Set;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;
import mobi.brisatia.mobile.utils.TimeUtils;

import org.jetbrains.annotations.NotNull;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Serves as the callback target for the orders list, the position list and the asset header. Every
 * callback reads or writes the same portfolio field, the showUsd flag and the child fragments in
 * the fl_container view.
 */
public class TradeFragment extends BaseContentFragment implements TradeOrdersFragment.OrdersChangeListener, TradePositionFragment.ParentCallback, TradeMktView.ActionListener, TradeMktView.StatusListener {

    /**
     * The broker type number is appended to this to form one session key per broker; for example,
     * broker type 2 gives DisplayRiskDialog2.
     */
    private static final String riskDialogKeyPrefix = "DisplayRiskDialog";
    private ViewPager menuPager;
    private CirclePageIndicator menuIndicator;
    private TradeMktView mktView;
    private TextView warningContent;
    private ImageView warningCloseView;
    private SmartRefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private BadgeTextView menuBadge;
    private TradeMenuAdapter menuAdapter;
    private AccountManager accountManager;
    private RxApiRequest apiRequest;
    /**
     * Time of the last accepted search tap. Starts at 0, so the first tap is always accepted.
     */
    private long lastSearchClickTime = 0L;
    private ObserverManager observerManager;

    /**
     * Picks which figures the header and the frozen-funds dialog show: the portfolio's USD fields
     * when true, its HKD fields when false. Only onExchangeClick flips it, and it persists across
     * portfolio reloads.
     */
    private boolean showUsd;

    /**
     * The three rates are static, so every instance shares them and they outlive this screen. They
     * start at fixed defaults, and onPortfolioLoaded overwrites each one only with a finite,
     * nonzero value.
     */
    private static double rate = 7.8;
    private static double usdCnyRate = 6.6147;
    private static double hkdCnyRate = 0.8450;
    /**
     * Latest portfolio from the position child. It is null until the first load and is set back to
     * null after a broker switch; menu actions and dialogs read it as it is at that moment.
     */
    private Portfolio portfolio;
    /**
     * Taken from the curTab argument; onResume uses it only as the fallback when the session has
     * no curTab.
     */
    private String initialTab;
    /**
     * Created in onActivityCreated. requireTradeAuth uses it on its fingerprint and password
     * paths, so those paths rely on that method having run.
     */
    private FingerprintGuider tradeAuthHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.apiRequest = new RxApiRequest();
        this.accountManager = AccountManager.getInstance(getContext());
        // Fetched from the app service registry. It delivers the @Subscribe events handled by
        // updateMessageCenterRedPot once this fragment registers in onActivityCreated.
        this.observerManager = (ObserverManager) getAppService("ObserverManager");
        this.menuAdapter = new TradeMenuAdapter();
        if (getArguments() != null) {
            // With no curTab argument this stays null.
            this.initialTab = getArguments().getString("curTab");
        }
    }

    /**
     * Describes onCreateView for the analytics aspect. It is filled once by the static
     * initializer, before any instance can call onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeFragment.java", TradeFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.TradeFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 125);
    }

    /**
     * Real body of onCreateView, reached through the aspect's closure. It runs the superclass
     * onCreateView only for its effects and discards its result. It then inflates the trade layout
     * with attachToRoot false, because the fragment framework attaches the returned view itself.
     */
    static final View onCreateViewBody(TradeFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trade, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeFragmentOnCreateViewAction(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the throwable leaves without a
        // throws clause. The method never returns; its return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    // Gives the static onCreateViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before initViews, because initViews attaches listeners and adapters
        // to the views found here.
        findViews(view);
        initViews(savedInstanceState);

        // Broker switching is offered only when the session lists more than one broker key and a
        // user is logged in. Each key names a User serialized under that broker; keys that
        // deserialize to null are skipped.
        Set<String> brokers = getSession().getStringSet("Brokers", null);
        final BrokersAdapter adapter = new BrokersAdapter(getActivity());
        if (null != brokers && brokers.size() > 1 && accountManager.isLoggedIn()) {
            for (String key : brokers) {
                User user = (User) getSession().getSerializable(key);
                if (user != null) {
                    adapter.add(user);
                }
            }

            // The active user may not be among the stored ones. Matching is by broker string only;
            // if no match is found, the user is added and saved under its broker key so the next
            // visit finds it.
            List<User> users = adapter.getItems();
            User user = accountManager.getUser();
            boolean find = false;
            for (User invite : users) {
                if (TextUtils.equals(invite.getBroker(), user.getBroker())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                adapter.add(user);
                getSession().saveSerializable(user.getBroker(), user);
            }
            // Checked again because skipped keys can leave only one entry. With a single account
            // the title stays a plain label with no drop-down arrow.
            if (adapter.getCount() > 1) {
                final TextView titleView = (TextView) getCustomActionBar().findViewById(R.id.actionbar_main_title);
                // A down arrow marks the closed drop-down. It turns into an up arrow while the
                // popup is open and back to a down arrow when an item is tapped.
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_down_gray), null);
                titleView.setCompoundDrawablePadding(10);
                adapter.setSelectedMode(true);
                adapter.selectUser(user);

                getCustomActionBar().setOnTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_up_gray), null);

                        // The popup is 230dp wide, uses the theme's popupCenterDrawable
                        // background, and lists the same adapter in single-selection mode.
                        PopupWindow popupWindow = CommonPopupWindow.build(getContext(), getAttrTypedValue(R.attr.popupCenterDrawable).resourceId, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(230.0F),
                                adapter, new CommonPopupWindow.OnActionListener() {
                                    @Override
                                    public void onClick(int position) {
                                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_down_gray), null);
                                        // Tapping the account that is already selected only
                                        // restores the arrow; nothing else changes.
                                        if (!adapter.getItemSelected(position)) {
                                            User user = (User) adapter.getItem(position);
                                            adapter.singleSelected(position);
                                            Log.d("FindTradeAccount_Select", user.getBroker());
                                            // The user and its auth token are replaced before
                                            // MainActivity is told, so onAccountSwitched and
                                            // refreshBrokerViews already see the new account.
                                            accountManager.setUser(user);
                                            accountManager.updateUserAuth(user.getUid(), user.getToken());
                                            ((MainActivity) getActivity()).onAccountSwitched();
                                            ((MainActivity) getActivity()).refreshBrokerViews();
                                            // A broker type 3 user whose saxo_login is 0 is sent
                                            // to that login screen first, and the trade screen is
                                            // not rebuilt in that case.
                                            if (accountManager.getBrokerType() == 3 && user.getSaxo_login() == 0) {
                                                setContentFragment(UserSaxoLoginFragment.class, "UserSaxoLoginFragment", null, 2);
                                            } else {
                                                // Rebuilds the title and menu for the new broker
                                                // type and restores the position/orders children. It
                                                // reloads them with cacheFirst set and clears the
                                                // old portfolio, so dialogs opened now do not show
                                                // the previous account's figures.
                                                initViews(null);
                                                onHideCashInEntrance();
                                                refreshTradeLists(true, false);
                                                // If the header's eye is not open, closeEyes is
                                                // applied again after the reload.
                                                if (!mktView.isOpen()) {
                                                    mktView.closeEyes();
                                                }
                                                portfolio = null;
                                            }
                                        }
                                    }
                                });
                        // Anchored to the fragment's root view, centered horizontally, 60dp from
                        // the top.
                        popupWindow.showAtLocation(getView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(60.0F));
                    }
                });
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts the position and orders children in place when the container holds at most one
        // fragment; after a restore that already left both children, it does nothing.
        onHideCashInEntrance();
        // Paired with unregister in onDestroyView.
        observerManager.register(this);
        // A badge is attached only while the unread count is positive; otherwise menuBadge stays
        // null until a show event arrives.
        int num = RedDotManager.getInstance(getContext()).getMineRedDot();
        if (num > 0) {
            menuBadge = new BadgeTextView(getActivity());
            // Looks up the message menu item in the activity, using the id that
            // onMenuActionCreated gives it.
            menuBadge.setTargetView(getActivity().findViewById(R.id.menu_message_id));
            menuBadge.setmDefaultTopPadding(20);
            menuBadge.setmDefaultRightPadding(20);
        }

        tradeAuthHelper = new FingerprintGuider(getActivity(), getChildFragmentManager());
        // First banner load; the refresh paths later call it again.
        loadIpoNotice();
    }

    @Override
    protected void findViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        warningContent = (TextView) view.findViewById(R.id.text_warning_content);
        warningCloseView = (ImageView) view.findViewById(R.id.image_warning_close);
        mktView = (TradeMktView) view.findViewById(R.id.trade_view);

        // These two lookups go through the base class findViewById rather than the passed view.
        menuPager = (ViewPager) findViewById(R.id.viewpage_trade_menu);
        menuIndicator = (CirclePageIndicator) findViewById(R.id.indicator_trade_menu);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_trade);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (accountManager.getUser() != null) {
            // Broker types 0 to 3 each get their own title. Any other value leaves the previous
            // title, and the logged-out case falls back to the trade_account_hk title.
            switch (accountManager.getBrokerType()) {
                case 0:
                    setTitle(R.string.trade_account_global);
                    break;
                case 1:
                    setTitle(R.string.trade_account_hk);
                    break;
                case 2:
                    setTitle(R.string.trade_account_ib);
                    break;
                case 3:
                    setTitle(R.string.trade_account_sb);
                    break;
            }
        } else {
            setTitle(R.string.trade_account_hk);
        }
        // Tapping the banner text opens the IPO list.
        warningContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(IPOTabFragment.class, "IPOTabFragment", null);
                AnalyticsProvider.getInstance().track2("trade_marquee", EventConstants.tradeMarquee("点击"));

            }
        });
        warningCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing hides the banner and stores today's date under ipo_warning.
                // showIpoNotice keeps the banner hidden while that date equals the current date,
                // so it can come back on a later day.
                findViewById(R.id.layout_warning).setVisibility(View.GONE);
                getSession().put("ipo_warning", TimeUtils.getCurrentDate());
                AnalyticsProvider.getInstance().track2("trade_marquee", EventConstants.tradeMarquee("关闭"));

            }
        });
        mktView.setActionListener(this);
        mktView.setStatusListener(this);
        mktView.inflateLayout();

        // Without a user, the adapter keeps whatever trade type it already had.
        if (accountManager.getUser() != null) {
            menuAdapter.setTradeType(accountManager.getBrokerType());
        }

        menuPager.setAdapter(menuAdapter);
        menuIndicator.setViewPager(menuPager);
        menuAdapter.setListener(new TradeMenuAdapter.TradeMenuListener() {
            @Override
            public void buy() {
                // bsflag B or S tells the order screen the side; TradeEnterType records that the
                // entry came from this menu.
                final Bundle bundle = new Bundle();
                bundle.putString("bsflag", "B");
                bundle.putSerializable("TradeEnterType", EventConstants.TradeEnterType.Trade);
                // Navigation happens only in onGuideEnd, and only while isEnable holds, because
                // authorization can finish after the fragment has left the screen. Passing true
                // lets requireTradeAuth offer the fingerprint guide after a password login.
                requireTradeAuth(new FingerprintGuider.Callback2() {
                    @Override
                    public void onGuideEnd() {
                        if (isEnable()) {
                            replaceFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                        }
                    }

                    @Override
                    public void onGuideFailed(@NotNull CharSequence errorMsg) {
                        if (isEnable()) {
                            showToast(errorMsg.toString());
                        }
                    }
                }, true);
                // Analytics fire right away, whatever the outcome of authorization.
                AnalyticsProvider.getInstance().track2("stock_trade", EventConstants.entranceTurnover("交易下单入口", getString(R.string.trade_menu_buy)));
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_buy)));
            }

            @Override
            public void sell() {
                final Bundle bundle = new Bundle();
                bundle.putString("bsflag", "S");
                bundle.putSerializable("TradeEnterType", EventConstants.TradeEnterType.Trade);
                requireTradeAuth(new FingerprintGuider.Callback2() {
                    @Override
                    public void onGuideEnd() {
                        if (isEnable()) {
                            replaceFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                        }
                    }

                    @Override
                    public void onGuideFailed(@NotNull CharSequence errorMsg) {
                        if (isEnable()) {
                            showToast(errorMsg.toString());
                        }
                    }
                }, true);
                AnalyticsProvider.getInstance().track2("stock_trade", EventConstants.entranceTurnover("交易下单入口", getString(R.string.trade_menu_sell)));
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_sell)));
            }

            @Override
            public void onCancel() {
                // Passing false means a password login here never opens the fingerprint guide.
                requireTradeAuth(new FingerprintGuider.Callback2() {
                    @Override
                    public void onGuideEnd() {
                        if (isEnable()) {
                            replaceFragment(CancelOrderTabFragment.class, "CancelOrderTabFragment", null);
                        }
                    }

                    @Override
                    public void onGuideFailed(@NotNull CharSequence errorMsg) {
                        if (isEnable()) {
                            showToast(errorMsg.toString());
                        }
                    }
                }, false);
                AnalyticsProvider.getInstance().track2("trade_positions_cancel", EventConstants.tradePositionsCancel());
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_cancel)));
            }

            @Override
            public void history() {
                // Order history, fund history, IPO, account and dividend open without trade
                // authorization.
                replaceFragment(OrderHistoryTabFragment.class, "OrderHistoryTabFragment", null);
                AnalyticsProvider.getInstance().track2("trade_positions_entrust", EventConstants.tradePositionsEntrust());
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_history)));
            }

            @Override
            public void fund() {
                replaceFragment(FundHistoryTabFragment.class, "FundHistoryTabFragment", null);
                AnalyticsProvider.getInstance().track2("trade_positions_details", EventConstants.tradePositionsDetails());
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_fund)));
            }

            @Override
            public void cashIn() {
                // Broker types 2 and 3 open their own deposit page in a separate activity. Every
                // other type, including 0 and 1, falls to default and opens the HK page inside
                // this activity as a WebFragment.
                switch (accountManager.getBrokerType()) {
                    default:
                        openHkCashWeb(false);
                        break;
                    case 2:
                        openWebPage("", UrlConfig.getMobileUrl("app/module/ibDepositCurrencyBank.html"));
                        break;
                    case 3:
                        openWebPage("", UrlConfig.getMobileUrl("app/module/saxoDepositCardStyle.html"));
                        break;
                }
                AnalyticsProvider.getInstance().track2("trade_positions_deposit", EventConstants.tradePositionsDeposit());
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_cash_in)));
            }

            @Override
            public void cashOut() {
                // Same split as cashIn, using the withdrawal pages.
                switch (accountManager.getBrokerType()) {
                    default:
                        openHkCashWeb(true);
                        break;
                    case 2:
                        openWebPage("", UrlConfig.getMobileUrl("app/module/ibDrawGuide.html"));
                        break;
                    case 3:
                        openWebPage("", UrlConfig.getMobileUrl("app/module/saxoDrawGuide.html"));
                        break;
                }
                AnalyticsProvider.getInstance().track2("trade_positions_withdraw", EventConstants.tradePositionsWithdraw());
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_cash_out)));
            }

            @Override
            public void ipo() {
                replaceFragment(IPOTabFragment.class, "IPOTabFragment", null);
                AnalyticsProvider.getInstance().track2("trade_positions_ipo", EventConstants.tradePositionsIpo());
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_ipo)));
            }

            @Override
            public void exchange() {
                requireTradeAuth(new FingerprintGuider.Callback2() {
                    @Override
                    public void onGuideEnd() {
                        if (isEnable()) {
                            // Passes the portfolio field as it stands, which is null before the
                            // first load or right after a broker switch; a null currency means
                            // none is preset.
                            new TradeExchangeVerifyFragment.Factory()
                                    .newInstance(getContext(), portfolio, null)
                                    .show(getFragmentManager(), "TradeExchangeVerifyFragment");
                        }
                    }

                    @Override
                    public void onGuideFailed(@NotNull CharSequence errorMsg) {
                        if (isEnable()) {
                            showToast(errorMsg.toString());
                        }
                    }
                }, false);
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_exchange)));
                AnalyticsProvider.getInstance().track2("currency_exchange", EventConstants.currencyExchange("常用功能"));

            }

            @Override
            public void account() {
                final Bundle bundle = new Bundle();
                // The risk screen gets the current portfolio, which may still be null.
                bundle.putParcelable("portfolio", portfolio);
                replaceFragment(TradeAccountRiskFragment.class, "TradeAccountRiskFragment", bundle);
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_account)));
            }

            @Override
            public void dividend() {
                replaceFragment(IBDividendFragment.class, "IBDividendFragment", null);
                AnalyticsProvider.getInstance().track2("trade_common_function", EventConstants.tradeCommonFunction(getString(R.string.trade_menu_dividend)));
            }
        });

        // A pull always skips the cache (cacheFirst false). Only broker type 2 asks the position
        // list merely to mark its cache invalid.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                AnalyticsProvider.getInstance().track2("trade_refresh", EventConstants.tradeRefresh("下拉刷新"));
                refreshTradeLists(false, accountManager.getBrokerType() == 2);
                loadIpoNotice();
            }
        });

        // The tab count guard makes this block run on the first initViews only. Without it, every
        // broker switch would add two more tabs and another set of listeners.
        if (tabLayout.getTabCount() < 2) {
            // Both tabs are added before the listener, so this initial selection does not run
            // onTabSelected; the starting children come from onHideCashInEntrance.
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(R.string.trade_asset_tab_position), 0, true);
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(R.string.trade_asset_tab_today), 1, false);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment targetFragment;
                    // Tab 0 maps to the position child and tab 1 to the orders child. Each is
                    // reused by tag and created and added only if it is missing.
                    if (tab.getPosition() == 0) {
                        targetFragment = fragmentManager.findFragmentByTag("TradePositionFragment");
                        if (targetFragment == null) {
                            Log.d("TradeX", "TradePositionFragment fragment not found");
                            targetFragment = TradePositionFragment.newInstance(null);
                            fragmentTransaction.add(R.id.fl_container, targetFragment, "TradePositionFragment");
                        }
                        AnalyticsProvider.getInstance().track2("trade_switch", EventConstants.tradeSwitch(getString(R.string.trade_asset_tab_position)));
                    } else {
                        targetFragment = fragmentManager.findFragmentByTag("TradeOrdersFragment");
                        if (targetFragment == null) {
                            Log.d("TradeX", "TradeOrdersFragment fragment not found");
                            targetFragment = TradeOrdersFragment.newInstance();
                            fragmentTransaction.add(R.id.fl_container, targetFragment, "TradeOrdersFragment");
                        }
                        AnalyticsProvider.getInstance().track2("trade_switch", EventConstants.tradeSwitch(getString(R.string.trade_asset_tab_today)));
                    }
                    // Every child except the target is hidden, including a cash-in placeholder if
                    // one is present.
                    List<Fragment> fragments = fragmentManager.getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment == targetFragment) {
                            fragmentTransaction.show(fragment);
                        } else {
                            fragmentTransaction.hide(fragment);
                        }
                    }
                    // Committing after the state is saved throws IllegalStateException, so in that
                    // case the tab change is not applied to the container.
                    if (!targetFragment.isStateSaved()) {
                        fragmentTransaction.commit();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            getCustomActionBar().enableRefresh(true, 3);
            getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {

                // Kept per listener instance. For example, taps at 5000 and 6000 ms: the second is
                // within 1200 ms and only logged; a tap at 6300 ms is accepted.
                long lastClickTime = 0L;

                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 1200L) {
                        lastClickTime = System.currentTimeMillis();
                        AnalyticsProvider.getInstance().track2("trade_refresh", EventConstants.tradeRefresh("刷新"));
                        // Turns on the action-bar spinner; onRefreshDone turns it off.
                        getCustomActionBar().refreshing(true);
                        refreshTradeLists(false, accountManager.getBrokerType() == 2);
                        loadIpoNotice();
                    } else {
                        Log.d("click too quick");
                    }
                }
            });
        }
    }

    /**
     * Sends the refresh to each child by its type. cacheFirst goes to both lists, and
     * onlyMarkCacheInvalid goes only to the position list. The cash-in placeholder loads nothing,
     * so when it is present the refresh indicators stop at once.
     */
    private void refreshTradeLists(boolean cacheFirst, boolean onlyMarkCacheInvalid) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof TradeOrdersFragment) {
                ((TradeOrdersFragment) fragment).loadOrders(cacheFirst);
            } else if (fragment instanceof TradePositionFragment) {
                ((TradePositionFragment) fragment).fetchPortfolio(cacheFirst, onlyMarkCacheInvalid);
            } else if (fragment instanceof TradeEmptyMoneyFragment) {
                onRefreshDone();
            }
        }
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // Id 1 is the search item; case 1 in onMenuActionSelected matches it.
        menu.addMenu(1, R.string.action_menu_search, getAttrTypedValue(R.attr.commonSearchDrawable).resourceId, 1);
        menu.addMenu(R.id.menu_message_id, R.string.action_menu_message_center, getAttrTypedValue(R.attr.commonMessageDrawable).resourceId, 1);

        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        // The message item returns true at once and skips the superclass handler; search falls
        // through to it.
        switch (item.getId()) {
            case R.id.menu_message_id:
                // A logged-in user opens the message center and the red-dot count is cleared;
                // anyone else is sent to the login screen.
                if (accountManager.isLoggedIn()) {
                    this.replaceFragment(MessageCenterFragment.class, MessageCenterFragment.class.getName(), null);
                    RedDotManager.getInstance(this.getContext()).resetMineRedDot();
                } else {
                    this.replaceFragment(UserLoginFragment.class, "UserLoginFragment", null);
                }
                return true;

            case 1:
                // Search opens with empty keywords and ignores taps less than two seconds after
                // the last accepted one, or while the fragment is not enabled.
                if (System.currentTimeMillis() - lastSearchClickTime > 2 * 1000L && isEnable()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("keywords", "");
                    this.setContentFragment(SearchFragment.class, "SearchFragment", bundle);
                    lastSearchClickTime = System.currentTimeMillis();
                    AnalyticsProvider.getInstance().track2("search", EventConstants.entranceOnly("交易tab"));
                }
                break;
        }
        return super.onMenuActionSelected(item);
    }

    @Subscribe(value = "updateMessageCenterRedPot")
    public void updateMessageCenterRedPot(boolean isShow) {
        // Events that arrive while the fragment is not enabled are dropped.
        if (!this.isEnable()) {
            return;
        }

        // A show event attaches a new badge to the message item and keeps it in menuBadge; a hide
        // event hides whatever badge menuBadge holds, if any.
        if (isShow) {
            menuBadge = new BadgeTextView(getActivity());
            menuBadge.setTargetView(getActivity().findViewById(R.id.menu_message_id));
            menuBadge.setmDefaultTopPadding(20);
            menuBadge.setmDefaultRightPadding(20);
        } else {
            if (menuBadge != null) {
                menuBadge.setVisibility(View.GONE);
            }
        }


    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // No up-navigation fragment is given for this screen.
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the session or the argument supplies a nonempty curTab, the session's curTab entry is
        // removed.
        if (!TextUtils.isEmpty(getSession().getString("curTab", initialTab))){
            getSession().remove("curTab");
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the action-bar setup made for this screen and drops the eye state from the
        // session. It cancels pending requests so their callbacks do not reach views that are
        // going away, and unregisters from events, all before the superclass tears the view down.
        getCustomActionBar().removeCustomView();
        getCustomActionBar().clearListNavigation();
        getSession().remove("trade_asset_visiable");
        getCustomActionBar().enableRefresh(false);
        apiRequest.unAllSubscription();
        observerManager.unregister(this);
        super.onDestroyView();
    }


    /*
     *
     * TradeMktView CallBack
     *
     */

    @Override
    public void onAssetClick() {
        // Builds the total-asset explanation. When the portfolio's ipo_pending is "1", the IPO
        // lines are shown; otherwise they are hidden and broker types 2 and 3 get their own
        // description, while other types keep the layout's text.
        final CommonBigAlertDialog bigAlertDialog = CommonBigAlertDialog.creatDialog(getActivity());
        final View contentView = LayoutInflater.from(getActivity()).
                inflate(R.layout.dialog_asset, (ViewGroup) bigAlertDialog.getContentView(), false);
        if (portfolio != null && TextUtils.equals("1", portfolio.getIpo_pending())) {
            contentView.findViewById(R.id.text_ipo).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.text_ipo_view).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.text_ipo).setVisibility(View.GONE);
            contentView.findViewById(R.id.text_ipo_view).setVisibility(View.GONE);
            TextView contentTextView = (TextView) contentView.findViewById(android.R.id.content);
            switch (accountManager.getBrokerType()) {
                case 2:
                    contentTextView.setText(R.string.trade_asset_describe_ib);
                    break;
                case 3:
                    contentTextView.setText(R.string.trade_asset_describe_saxo);
                    break;
            }
        }


        bigAlertDialog.setTitle(R.string.trade_total_asset_label_1);
        bigAlertDialog.showCloseButton(true);
        bigAlertDialog.setContentView(contentView);
        // The right button opens the asset help page in a separate activity.
        bigAlertDialog.setRightButtonInfo(getString(R.string.trade_total_asset_click),
                new CommonBigAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWebPage(getString(R.string.mine_help), UrlConfig.getMobileUrl("fdzq/Tooltip/zi-chan-xin-xi.html"));
                        AnalyticsProvider.getInstance().track2("trade_asset_interpretation", EventConstants.tradeAssetInterpretation(getString(R.string.trade_total_asset_click)));

                    }
                });
        // Opens the IPO order tabs with a curTab hint and then dismisses the dialog.
        contentView.findViewById(R.id.text_ipo_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("curTab", "IpoOrderDetailFragment");
                replaceFragment(IPOOrderTabFragment.class, "IPOOrderTabFragment", bundle);
                bigAlertDialog.dismiss();
            }
        });
    }

    @Override
    public void onUpgradeBtnClick() {
        replaceFragment(AccountUpgradeFragment.class, "AccountUpgradeFragment", null);
    }

    @Override
    public void onUpgradeTipsClick() {
        final CommonBigAlertDialog bigAlertDialog = CommonBigAlertDialog.creatDialog(getActivity());
        bigAlertDialog.setTitle(R.string.trade_asset_finance);
        // The message depends on whether the user is an HK account, so a user must be present. The
        // button leads to account upgrade.
        if (accountManager.getUser().isHKAccount()) {
            bigAlertDialog.setMessage(R.string.mine_upgrade_personal_cash_bond_account_tip3_hk);
        } else {
            bigAlertDialog.setMessage(R.string.mine_upgrade_personal_cash_bond_account_tip3_globle);
        }

        bigAlertDialog.setRightButtonInfo(getString(R.string.trade_asset_upgrade_now),
                new CommonBigAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment(AccountUpgradeFragment.class, "AccountUpgradeFragment", null);
                    }
                });

    }

    @Override
    public void onFrozenTipsClick() {
        // Skipped when the fragment is detached, since the dialog needs an activity.
        if (getActivity() != null) {
            CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
            dialog.setTitle(R.string.trade_asset_frozen_title);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_frozen_funds, null);
            dialog.setContentView(view);

            // The value is checked with the HKD field even when USD is shown. For example, os_buy
            // "1200.5" parses to more than 0, so the row shows "1200.5" plus the HK currency
            // label, or the os_buy_usd field plus the US label when showUsd is set. Empty, zero,
            // negative or unparsable values hide the row.
            if (portfolio != null && !TextUtils.isEmpty(portfolio.getOs_buy())) {
                try {
                    double edd = Double.parseDouble(portfolio.getOs_buy());
                    if (edd > 0) {
                        view.findViewById(R.id.layout_entrustment).setVisibility(View.VISIBLE);
                        TextView ed = (TextView) view.findViewById(R.id.text_entrustment_num);
                        ed.setText(showUsd ? String.format("%s%s", portfolio.getOs_buy_usd(), getString(R.string.stock_currency_US)) :
                                String.format("%s%s", portfolio.getOs_buy(), getString(R.string.stock_currency_HK)));
                    } else {
                        view.findViewById(R.id.layout_entrustment).setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException", e);
                    view.findViewById(R.id.layout_entrustment).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.layout_entrustment).setVisibility(View.GONE);
            }

            // Same rule for the IPO hold amount, checked with the HKD field. When the row is
            // shown, its link also opens the IPO order tabs and dismisses the dialog.
            if (portfolio != null && !TextUtils.isEmpty(portfolio.getIpo_hold())) {
                try {
                    double ipo_hold = Double.parseDouble(portfolio.getIpo_hold());
                    if (ipo_hold > 0) {
                        view.findViewById(R.id.layout_ipo).setVisibility(View.VISIBLE);
                        TextView ipo = (TextView) view.findViewById(R.id.text_ipo_num);
                        ipo.setText(showUsd ? String.format("%s%s", portfolio.getIpo_hold_usd(), getString(R.string.stock_currency_US)) :
                                String.format("%s%s", portfolio.getIpo_hold(), getString(R.string.stock_currency_HK)));
                        view.findViewById(R.id.text_ipo_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("curTab", "IPOOrderDetailFragment");
                                replaceFragment(IPOOrderTabFragment.class, "IPOOrderTabFragment", bundle);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        view.findViewById(R.id.layout_ipo).setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException", e);
                    view.findViewById(R.id.layout_ipo).setVisibility(View.GONE);

                }
            } else {
                view.findViewById(R.id.layout_ipo).setVisibility(View.GONE);

            }

            dialog.setRightButtonInfo(getString(R.string.dialog_i_have_know), null);
        }
    }

    @Override
    public void onDebtClick() {
        // Opens the debt sheet only when there is a portfolio with cash data; otherwise the tap
        // does nothing.
        if (portfolio != null && portfolio.getCash() != null) {
            TradeDebtFragment fragment = TradeDebtFragment.newInstance(portfolio.getCash());
            fragment.setOnDebtActionListener(new TradeDebtFragment.OnDebtActionListener() {
                @Override
                public void onRepayCash(final Portfolio.Cash cash) {
                    // Repaying goes through trade authorization without the fingerprint guide,
                    // then opens currency exchange preset to the debt's currency.
                    requireTradeAuth(new FingerprintGuider.Callback2() {
                        @Override
                        public void onGuideEnd() {
                            if (isEnable()) {
                                new TradeExchangeVerifyFragment.Factory().newInstance(getContext(), portfolio, cash.getCurrency())
                                        .show(getFragmentManager(), "TradeExchangeVerifyFragment");
                            }
                        }

                        @Override
                        public void onGuideFailed(@NotNull CharSequence errorMsg) {
                            if (isEnable()) {
                                showToast(errorMsg.toString());
                            }
                        }
                    }, false);

                }

                @Override
                public void onSeeAll() {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("portfolio", portfolio);
                    replaceFragment(TradeAccountRiskFragment.class, "TradeAccountRiskFragment", bundle);

                }

                @Override
                public void onDepositNow() {
                    // Always opens the broker type 2 deposit page, whatever the current broker.
                    openWebPage("", UrlConfig.getMobileUrl("app/module/ibDepositCurrencyBank.html"));

                }
            });
            fragment.show(getChildFragmentManager(), "DebtDialog");
        }
    }

    @Override
    public void onCFDClick(String portfolioCfd, String cfdOnhand) {
        // Nothing happens without a portfolio. The two values come from the caller as text; only
        // the currency label is derived, HKD when base_ccy is exactly "HKD" and the USD label
        // otherwise.
        if (portfolio != null) {
            CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
            dialog.setTitle(R.string.asset_value_cfd);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trade_cfd,
                    (ViewGroup) dialog.getContentView(), false);
            TextView text1 = (TextView) view.findViewById(R.id.text1);
            TextView text2 = (TextView) view.findViewById(R.id.text2);
            TextView text3 = (TextView) view.findViewById(R.id.text3);
            TextView text4 = (TextView) view.findViewById(R.id.text4);
            String currency = getString(TextUtils.equals("HKD", portfolio.getBase_ccy()) ?
                    R.string.trade_fund_ccy_hsd : R.string.trade_fund_ccy_usd);
            text3.setText(getString(R.string.cfd_value_1, currency));
            text4.setText(getString(R.string.cfd_value_2, currency));
            text1.setText(portfolioCfd);
            text2.setText(cfdOnhand);
            dialog.setContentView(view);
            dialog.setRightButtonInfo(getString(R.string.common_dialog_i_known), null);
            dialog.show();
        }
    }

    @Override
    public void onRiskLevelClick(int riskLevel, String riskLevelMessage) {
        CommonBigAlertDialog bigAlertDialog = CommonBigAlertDialog.creatDialog(getActivity());
        // 0 is safe and -1 is risk companion. In the else branch, 1 is low, 2 is high, and any
        // other value, such as 5 or -2, is treated as extreme. Only the else branch left-aligns
        // the message.
        if (riskLevel == 0) {
            bigAlertDialog.setTitle(R.string.level_safe, R.mipmap.ic_status_safe);
        } else if (riskLevel == -1) {
            bigAlertDialog.setTitle(R.string.level_risk_companion, R.mipmap.ic_status_risk_companion);
        } else {
            bigAlertDialog.setMessageContentGravity(Gravity.START);
            if (riskLevel == 1) {
                bigAlertDialog.setTitle(R.string.level_low_risk, R.mipmap.ic_status_warning);
            } else if (riskLevel == 2) {
                bigAlertDialog.setTitle(R.string.level_high_risk, R.mipmap.ic_status_dangerous);
            } else {
                bigAlertDialog.setTitle(R.string.level_extreme_risk, R.mipmap.ic_status_dangerous);
            }
        }
        bigAlertDialog.setMessage(riskLevelMessage);
        // The know-more action opens the risk screen with the current portfolio for broker types 2
        // and 3; every other type opens the liquidation-risk help page.
        CommonBigAlertDialog.OnButtonClickListener onButtonClickListener = new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                if (accountManager.getBrokerType() == 2 || accountManager.getBrokerType() == 3) {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("portfolio", portfolio);
                    replaceFragment(TradeAccountRiskFragment.class, "TradeAccountRiskFragment", bundle);

                } else {
                    openWebPage(getString(R.string.mine_help), UrlConfig.getMobileUrl("fdzq/Tooltip/ping-cang-feng-xian.html"));
                }
                AnalyticsProvider.getInstance().track2("trade_account_risk", EventConstants.tradeAccountRisk(getString(R.string.trade_know_more)));
            }
        };
        // Broker type 1 puts deposit on the right and know-more on the left, and its deposit opens
        // only for HK account users but is tracked either way. Types 2 and 3 swap the sides and
        // open their own deposit pages. All other types get only know-more.
        if (accountManager.getBrokerType() == 1) {
            bigAlertDialog.setRightButtonInfo(getString(R.string.trade_deposit_now),
                    new CommonBigAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (accountManager.getUser().isHKAccount()) {
                                openHkCashWeb(false);
                            }
                            AnalyticsProvider.getInstance().track2("trade_account_risk", EventConstants.tradeAccountRisk(getString(R.string.trade_deposit_now)));

                        }
                    });
            bigAlertDialog.setLeftButtonInfo(getString(R.string.trade_know_more),
                    onButtonClickListener);

        } else if (accountManager.getBrokerType() == 2 || accountManager.getBrokerType() == 3) {
            bigAlertDialog.setRightButtonInfo(getString(R.string.trade_know_more), onButtonClickListener);
            bigAlertDialog.setLeftButtonInfo(getString(R.string.trade_deposit_now),
                    new CommonBigAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebPage("", UrlConfig.getMobileUrl(
                                    accountManager.getBrokerType() == 2 ?
                                            "app/module/ibDepositCurrencyBank.html" : "app/module/saxoDepositCardStyle.html"));
                        }
                    });
        } else {
            bigAlertDialog.setRightButtonInfo(getString(R.string.trade_know_more), onButtonClickListener);
        }
        bigAlertDialog.show();
    }


    @Override
    public void onExchangeClick() {
        // The flag flips even when no portfolio is loaded; the next load then draws with the new
        // choice.
        showUsd = !showUsd;
        if (portfolio != null) {
            mktView.updateHeaderViews(portfolio, showUsd);
            mktView.updateMktValues(portfolio, showUsd);
        }
    }

    @Override
    public void onSaveEyeStatus(boolean isOpen) {
        // onDestroyView removes this key, so the eye state does not outlive the view.
        getSession().put("trade_asset_visiable", isOpen);
    }


    @Override
    public void onUpdateAllAssetStatus() {
        // With no portfolio yet, for example before the first load or just after a broker switch,
        // the header shows empty placeholders.
        if (portfolio == null) {
            mktView.updateWithNoneValues();
        } else {
            mktView.updateHeaderViews(portfolio, showUsd);
            mktView.updateMktValues(portfolio, showUsd);
        }
    }

    @Override
    public double getCurrencyRate(int type) {
        // Type 0 returns rate (7.8 until a portfolio replaces it), 1 returns hkdCnyRate and 2
        // returns usdCnyRate. Any other type returns 1.0, so multiplying by it leaves the amount
        // unchanged.
        double rate;
        switch (type) {
            case 0:
                rate = TradeFragment.rate;
                break;
            case 1:
                rate = TradeFragment.hkdCnyRate;
                break;
            case 2:
                rate = TradeFragment.usdCnyRate;
                break;
            default:
                rate = 1.0;
                break;

        }
        return rate;
    }

    @Override
    public boolean checkRiskDialogNotDisplayed() {
        // Defaults to true for a broker that has never saved a choice. The flag is read and
        // written per broker type, so switching brokers switches flags.
        return getSession().getBoolean(riskDialogKeyPrefix + accountManager.getBrokerType(), true);
    }

    @Override
    public void saveDialogAutoDisplayStatus(boolean needDisplay) {
        getSession().put(riskDialogKeyPrefix + accountManager.getBrokerType(), needDisplay);
    }

    @Override
    public void onCashInEntrance(String cashInType) {
        // replace drops every child in the container, both lists included, and leaves only the
        // cash-in placeholder; the tabs are hidden because there is nothing to switch between.
        tabLayout.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_container, TradeEmptyMoneyFragment.newInstance(cashInType), "TradeEmptyMoneyFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onHideCashInEntrance() {
        // Rebuilds only when the container is empty or holds a single fragment, as after
        // onCashInEntrance. With both lists present it does nothing, so repeated calls are
        // harmless.
        List<Fragment> ft = getChildFragmentManager().getFragments();
        if (ft.isEmpty() || ft.size() == 1) {
            tabLayout.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : ft) {
                fragmentTransaction.remove(fragment);
            }
            // Both lists are added in this order. onOrdersUpdated relies on that order, with
            // position at index 0 and orders at index 1, matching the tab positions.
            TradePositionFragment positionFragment = TradePositionFragment.newInstance(null);
            TradeOrdersFragment ordersFragment = TradeOrdersFragment.newInstance();
            fragmentTransaction.add(R.id.fl_container, positionFragment, "TradePositionFragment");
            fragmentTransaction.add(R.id.fl_container, ordersFragment, "TradeOrdersFragment");
            fragmentTransaction.commit();
        }
    }

    /*
     *
     * TradePositionFragment CallBack
     *
     */

    @Override
    public void onPortfolioLoaded(Portfolio portfolio) {
        // Each rate from the portfolio replaces the shared value only when finite and nonzero. For
        // example, "7.85" becomes the new rate, while "0" keeps the previous 7.8.
        this.portfolio = portfolio;
        double portfolioRate = QuoteUtils.toDouble(this.portfolio.getRate());
        double portfolioUsdCnyRate = QuoteUtils.toDouble(this.portfolio.getUsd_cny_rate());
        double portfolioHkdCnyRate = QuoteUtils.toDouble(this.portfolio.getHkd_cny_rate());
        TradeFragment.rate = QuoteUtils.isNaNOrInfinite(portfolioRate) || QuoteUtils.isZero(portfolioRate) ? TradeFragment.rate : portfolioRate;
        TradeFragment.usdCnyRate = QuoteUtils.isNaNOrInfinite(portfolioUsdCnyRate) || QuoteUtils.isZero(portfolioUsdCnyRate) ? TradeFragment.usdCnyRate : portfolioUsdCnyRate;
        TradeFragment.hkdCnyRate = QuoteUtils.isNaNOrInfinite(portfolioHkdCnyRate) || QuoteUtils.isZero(portfolioHkdCnyRate) ? TradeFragment.hkdCnyRate : portfolioHkdCnyRate;
        // The four total fields are reset to "0" before the header draws; market values are drawn
        // separately, through onPositionsChanged.
        this.portfolio.setTotal_mkt_value("0");
        this.portfolio.setTotal_asset_cash("0");
        this.portfolio.setTotal_mkt_value_usd("0");
        this.portfolio.setTotal_asset_cash_usd("0");
        mktView.updateHeaderViews(portfolio, showUsd);

    }

    @Override
    public void onPositionsChanged() {
        // Redraws market values from the stored portfolio, using the current currency choice.
        mktView.updateMktValues(portfolio, showUsd);
    }

    @Override
    public void onRefreshDone() {
        // Stops both the pull indicator and the action-bar spinner, whichever one started the
        // refresh.
        refreshLayout.finishRefresh(true);
        getCustomActionBar().refreshing(false);
    }


    /*
     *
     * OrdersChangeListener CallBack
     *
     */
    @Override
    public void onOrdersUpdated() {
        // Treats a child's list index as its tab position. For example, with tab 1 selected and
        // children [position, orders], position is hidden and orders shown. If any child's state
        // is saved, the method returns and the whole transaction is abandoned uncommitted.
        int checkedPosition = tabLayout.getSelectedTabPosition();
        List<Fragment> ft = getChildFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < ft.size(); i++) {
            Fragment fragment = ft.get(i);
            if (fragment.isStateSaved()) {
                return;
            } else {
                if (checkedPosition == i) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
        fragmentTransaction.commit();
    }

    /*
     *
     * Load IPO Notice
     *
     */
    private void loadIpoNotice() {
        // Only logged-in users get the list. Failures are ignored, and the banner keeps its
        // earlier state.
        if (accountManager.isLoggedIn()) {
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).ipoList(accountManager.getToken()),
                    "list", new OnDataLoader<List<IpoInfo>>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(List<IpoInfo> responseData) {
                            showIpoNotice(responseData);
                        }

                        @Override
                        public void onFailure(String e, String errorMsg) {

                        }
                    });
        }

    }

    private void showIpoNotice(List<IpoInfo> ipoList) {
        if (!isEnable()) {
            return;
        }
        // Builds HTML text: the notice header, then one formatted entry per IPO with name, product
        // code, market (HK when the exchange code is HKEX, US otherwise) and remaining count.
        StringBuilder sb = new StringBuilder(getString(R.string.trade_asset_notice));
        for (int i = 0; i < ipoList.size(); i++) {
            IpoInfo info = ipoList.get(i);
            sb.append(String.format(getString(R.string.trade_asset_notice_format), info.getName(),
                    info.getProduct_code(), info.getExchange_code().equals("HKEX") ? "HK" : "US", info.getRemaining()));
        }
        warningContent.setText(Html.fromHtml(sb.toString()));
        // Focus lets a marquee-style TextView scroll its text.
        warningContent.requestFocus();
        // The banner shows only when the list is nonempty and it was not dismissed today. For
        // example, with three IPOs and ipo_warning equal to today's date, it stays hidden.
        if (!TimeUtils.getCurrentDate().equals(getSession().getString("ipo_warning", null)) && !ipoList.isEmpty()) {
            findViewById(R.id.layout_warning).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_warning).setVisibility(View.GONE);
        }
    }

    private void openWebPage(String title, String url) {
        // Web pages open in a new DynamicActivity that hosts a WebFragment, passed by class name
        // with its argument bundle.
        Intent intent = new Intent(getContext(), DynamicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        // An empty title is left out of the bundle, so the page gets no title.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("web_title", title);
        }
        intent.putExtra("class", WebFragment.class.getName());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }


    private void openHkCashWeb(boolean isWithDraw) {
        Bundle bundle = new Bundle();
        // HK cash pages open inside this activity as a WebFragment; isWithDraw picks the
        // withdrawal entrance over the deposit page.
        bundle.putString("web_url", UrlConfig.getMobileUrl(isWithDraw ? "app/module/hkDrawEntrance.html" : "app/module/hkDepositCurrencyBank.html"));
        replaceFragment(WebFragment.class, "WebFragment", bundle);
    }

    /*
     * 指纹验证
     */
    public void requireTradeAuth(final FingerprintGuider.Callback2 callback, final boolean checkFingerprint) {
        // Checks run in this order: an existing trade login proceeds at once; a user without a
        // trade password must set one; a stored fingerprint token on a device that supports
        // fingerprint starts fingerprint auth; otherwise the trade password is asked for.
        if (accountManager.isTradeLoggedIn()) {
            callback.onGuideEnd();
        } else {
            // set_trade_pwd of 0 leads to the set-password dialog. A new token continues to
            // onGuideEnd; cancelling ends the flow without calling either callback method.
            if (accountManager.getUser() != null && accountManager.getUser().getSet_trade_pwd() == 0) {
                TradeSetPasswordFragment fragment = TradeSetPasswordFragment.newInstance();
                fragment.setPasswordSetListener(new TradePasswordFragment.TradeAuthListener() {
                    @Override
                    public void onTradeTokenReceived(String token) {
                        callback.onGuideEnd();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                fragment.show(getChildFragmentManager(), "TradeSetPasswordFragment");
            } else {
                // The callback is handed to the guider before any guider step starts, so
                // fingerprint auth and the fingerprint guide can report back through it.
                tradeAuthHelper.setCallback(callback);
                if (tradeAuthHelper.checkFingerprintAvail(getActivity()) && !TextUtils.isEmpty(accountManager.getFingerprintToken())) {
                    tradeAuthHelper.startFingerprintAuth(true);
                } else {
                    TradePasswordFragment fragment = TradePasswordFragment.newInstance();
                    fragment.setAuthListener(new TradePasswordFragment.TradeAuthListener() {
                        @Override
                        public void onTradeTokenReceived(String token) {
                            // After a password login with checkFingerprint set, a device that
                            // supports fingerprint and a guide not yet shown open the guide
                            // instead of calling onGuideEnd here; the guider then holds the
                            // callback set above.
                            if (checkFingerprint && tradeAuthHelper.checkFingerprintAvail(getActivity()) && !accountManager.isFingerprintGuideShown()) {
                                tradeAuthHelper.openFingerprintGuide(getActivity());
                            } else {
                                callback.onGuideEnd();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    fragment.show(getChildFragmentManager(), "TradePasswordFragment");
                }
            }
        }
    }

}
