/*
 * Shows one fund type's cash movement records, named by the "type" argument, in a list with
 * collapsible sticky section headers. Three dropdown headers pick a currency, a status and a time
 * period. onCreate sets up the request helper and reads the type, and onCreateView inflates the
 * list layout through FragmentAspectj. onActivityCreated then runs findViews, initViews and
 * initData in that order, because each step needs the views or fields set by the one before. Every
 * dropdown choice stores an Action in a shared field and calls loadHistory, which fetches records
 * for the period and then filters them locally by type, status and currency before showHistory
 * fills the adapter.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.ActionAdapter2;
import com.lorneza.app.fragment.adapter.FundHistoryAdapter;
import com.lorneza.app.model.Action;
import com.lorneza.app.model.trade.FundData;
import com.lorneza.app.model.trade.FundHistory;
import com.lorneza.app.util.TimeUtils2;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonPopupWindow;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.listview.BaseAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FundHistoryListFragment extends BaseContentFragment {

    private PromptView promptView;
    private View ccyView;
    private View statusView;
    private View periodView;
    private ViewStub headerViewStub;

    private ExpandableStickyListHeadersListView listView;
    private FundHistoryAdapter listAdapter;
    private SmartRefreshLayout refreshLayout;

    private RxApiRequest apiRequest;
    private AccountManager account;

    /**
     * Holds the "type" argument. filterHistory compares every record's type against it, and the
     * value "1" adds the P status choice and the deposit tab label in tracking.
     */
    private String fundType;
    /**
     * Current selections. For currency and status the type is the key to match, and a null type
     * means no filter. For the period the type is the value from TimeUtils2 sent as the period of
     * the request, and the name is what the header shows and what analytics records.
     */
    private Action ccyAction;
    private Action statusAction;
    private Action periodAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Owns the request subscriptions that onDestroyView releases.
        apiRequest = new RxApiRequest();
        account = AccountManager.getInstance(getContext());

        // Without arguments fundType stays null.
        if (getArguments() != null) {
            fundType = getArguments().getString("type");
        }
    }

    /**
     * Built once by initStaticParts and reused for every onCreateView join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("FundHistoryListFragment.java", FundHistoryListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.FundHistoryListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 75);
    }

    /**
     * Takes the place of the onCreateView body. It still runs the superclass onCreateView, but it
     * returns fragment_list_sticky inflated with attachToRoot false, so the container does not
     * receive the view here.
     */
    static final View onCreateViewAdvice(FundHistoryListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_sticky, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new FundHistoryListViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original throwable is thrown as is; the
        // declared return type only lets callers write "throw".
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the layout.
        // findViews must run first, since initViews uses the header views it finds.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ExpandableStickyListHeadersListView) view.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is switched off, and the refresh listener set in initViews only ends the
        // animation.
        refreshLayout.setEnabled(false);

        headerViewStub = (ViewStub) view.findViewById(R.id.viewStub_header);
        headerViewStub.setLayoutResource(R.layout.layout_header_fund);
        // The stub has to be inflated before the three lookups below, because those ids belong to
        // layout_header_fund. A ViewStub can be inflated only once, since inflating removes it
        // from its parent.
        headerViewStub.inflate();

        ccyView = view.findViewById(R.id.layout_header_fund_ccy);
        statusView = view.findViewById(R.id.layout_header_fund_status);
        periodView = view.findViewById(R.id.layout_header_fund_period);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.trade_menu_fund);
        listAdapter = new FundHistoryAdapter(getContext());
        listView.setAdapter(listAdapter);
        // Tapping a section header toggles whether that section's rows are shown.
        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (listView.isHeaderCollapsed(headerId)) {
                    listView.expand(headerId);
                } else {
                    listView.collapse(headerId);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Reports success at once without reloading anything.
                refreshLayout.finishRefresh(true);
            }
        });

        // Each tap builds a fresh adapter and marks the current selection so that the popup
        // highlights it. The dropdown is as wide as the header view it hangs from.
        ccyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final BaseAdapter adapter = buildCcyAdapter();
                adapter.setSelectedMode(true);
                adapter.singleSelected(ccyAction);
                CommonPopupWindow.build(getContext(),
                        view.getWidth(),
                        adapter,
                        new CommonPopupWindow.OnActionListener() {
                            @Override
                            public void onClick(int position) {
                                // Replaces the selection and relabels the header, then reloads
                                // with the current period. Currency filtering is done locally, so
                                // the same period is fetched again and re-filtered with the new
                                // key.
                                ccyAction = (Action) adapter.getItem(position);
                                adapter.singleSelected(ccyAction);
                                ((TextView) view.findViewById(R.id.text_header_fund_ccy)).setText(ccyAction.getName());
                                loadHistory(periodAction.getType());
                                AnalyticsProvider.getInstance().track2("capita_details_currency", EventConstants.capitaDetailsCurrency(ccyAction.getName()));
                            }
                        }
                ).showAsDropDown(view);
            }
        });
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final BaseAdapter adapter = buildStatusAdapter();
                adapter.setSelectedMode(true);
                adapter.singleSelected(statusAction);
                CommonPopupWindow.build(getContext(),
                        view.getWidth(),
                        adapter,
                        new CommonPopupWindow.OnActionListener() {
                            @Override
                            public void onClick(int position) {
                                // Same flow as the currency picker, but with the status key that
                                // filterHistory matches against each record's status.
                                statusAction = (Action) adapter.getItem(position);
                                adapter.singleSelected(statusAction);
                                ((TextView) view.findViewById(R.id.text_header_fund_status)).setText(statusAction.getName());
                                loadHistory(periodAction.getType());
                                AnalyticsProvider.getInstance().track2("capita_details_state", EventConstants.capitaDetailsState(statusAction.getName()));
                            }
                        }
                ).showAsDropDown(view);
            }
        });
        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final BaseAdapter adapter = buildPeriodAdapter();
                adapter.setSelectedMode(true);
                adapter.singleSelected(periodAction);
                CommonPopupWindow.build(getContext(),
                        view.getWidth(),
                        adapter,
                        new CommonPopupWindow.OnActionListener() {
                            @Override
                            public void onClick(int position) {
                                // Changing the period is the only choice that alters the request
                                // itself, because its type is sent as the period argument.
                                periodAction = (Action) adapter.getItem(position);
                                adapter.singleSelected(periodAction);
                                ((TextView) view.findViewById(R.id.text_header_fund_period)).setText(periodAction.getName());
                                loadHistory(periodAction.getType());
                                AnalyticsProvider.getInstance().track2("capita_details_cycle", EventConstants.capitaDetailsCycle(periodAction.getName()));
                            }
                        }
                ).showAsDropDown(view);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Defaults are no currency filter, no status filter and a one-week period. They must be
        // set before loadHistory, because the filter, the header reads and trackFundView all use
        // these fields.
        ccyAction = new Action(null, getString(R.string.trade_fund_header_ccy));
        statusAction = new Action(null, getString(R.string.trade_fund_header_status));
        periodAction = new Action(TimeUtils2.getDateOneWeekAgo(), getString(R.string.trade_fund_period_week));

        loadHistory(periodAction.getType());
    }


    /**
     * The first entry has a null key and shows the header text, so choosing it clears the currency
     * filter.
     */
    private BaseAdapter buildCcyAdapter() {
        ActionAdapter2 mActionAdapter = new ActionAdapter2(getContext());
        List<Action> actions = new ArrayList<Action>();
        actions.add(new Action(null, getString(R.string.trade_fund_header_ccy)));
        actions.add(new Action("USD", getString(R.string.trade_fund_ccy_usd)));
        actions.add(new Action("HKD", getString(R.string.trade_fund_ccy_hsd)));
        actions.add(new Action("CNY", getString(R.string.trade_fund_ccy_cny)));
        mActionAdapter.addAll(actions);
        return mActionAdapter;
    }

    private BaseAdapter buildStatusAdapter() {
        ActionAdapter2 mActionAdapter = new ActionAdapter2(getContext());
        List<Action> actions = new ArrayList<Action>();
        actions.add(new Action(null, getString(R.string.trade_fund_header_status)));
        actions.add(new Action("Y", getString(R.string.trade_fund_status_y)));
        actions.add(new Action("N", getString(R.string.trade_fund_status_n)));
        actions.add(new Action("REJ", getString(R.string.trade_fund_status_rej)));
        // Only the fund type "1", which trackFundView labels as the deposit tab, offers the P
        // status.
        if ("1".equals(fundType)) {
            actions.add(new Action("P", getString(R.string.trade_fund_status_p)));
        }
        mActionAdapter.addAll(actions);
        return mActionAdapter;
    }

    /**
     * The dates are computed each time a popup is built, so they follow the current day rather
     * than the time the fragment opened.
     */
    private BaseAdapter buildPeriodAdapter() {
        ActionAdapter2 mActionAdapter = new ActionAdapter2(getContext());
        List<Action> actions = new ArrayList<Action>();
        actions.add(new Action(TimeUtils2.getDateOneWeekAgo(), getString(R.string.trade_fund_period_week)));
        actions.add(new Action(TimeUtils2.getDateOneMonthAgo(), getString(R.string.trade_fund_period_1m)));
        actions.add(new Action(TimeUtils2.getDateThreeMonthsAgo(), getString(R.string.trade_fund_period_3m)));
        mActionAdapter.addAll(actions);
        return mActionAdapter;
    }

    /**
     * Returns true when both strings are null or when they are equal, and false when only one of
     * them is null. For example, (null, null) gives true and ("USD", null) gives false.
     */
    private boolean equalsNullable(String source, String target) {
        return source == null && target == null
                ? true : (source != null && target != null
                ? source.equals(target)
                : false);
    }

    /**
     * Keeps only records whose type equals fundType, then applies the status and currency keys. An
     * empty or null key places no limit on that field. For example, statusKey "Y" with a null
     * ccyKey keeps every "Y" record in any currency. The input list is left unchanged, and the
     * result keeps its order.
     */
    private List<FundHistory> filterHistory(String statusKey, String ccyKey, List<FundHistory> historyList) {
        List<FundHistory> filterHistoryList = new ArrayList<>();
        FundHistory history;
        for (int i = 0; i < historyList.size(); i++) {
            history = historyList.get(i);
            if (fundType.equals(history.getType())) {
                if (TextUtils.isEmpty(ccyKey) && TextUtils.isEmpty(statusKey)) {
                    filterHistoryList.add(history);
                } else if (TextUtils.isEmpty(ccyKey)) {
                    if (TextUtils.equals(statusKey, history.getStatus())) {
                        filterHistoryList.add(history);
                    }
                } else if (TextUtils.isEmpty(statusKey)) {
                    if (TextUtils.equals(ccyKey, history.getCcy())) {
                        filterHistoryList.add(history);
                    }
                } else if (TextUtils.equals(statusKey, history.getStatus())
                        && TextUtils.equals(ccyKey, history.getCcy())) {
                    filterHistoryList.add(history);
                }
            }
        }
        return filterHistoryList;
    }

    /**
     * Replaces the whole adapter contents rather than appending. An empty result shows the
     * empty-fund prompt with the drawable resolved from the theme attribute emptyFundDrawable.
     */
    private void showHistory(List<FundHistory> historyList) {
        listAdapter.clear();
        listAdapter.addAll(historyList);
        refreshLayout.finishRefresh(true);
        Log.d("showContent");
        if (historyList.isEmpty()) {
            promptView.showPrompt(R.string.trade_fund_empty, getAttrTypedValue(R.attr.emptyFundDrawable).resourceId);
        } else {
            promptView.showContent();
        }
    }

    /**
     * Records a view event, then requests cashIo from the server chosen by the account's broker
     * type. The call carries both tokens, the period value and fundType. The callbacks update
     * views only while isEnable() is true.
     */
    private void loadHistory(String period) {
        trackFundView();
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(account.getBrokerType()), ApiService.class, false)
                .cashIo(account.getToken(), account.getTradeToken()
                        , period, fundType), "list", true, new OnDataLoader<List<FundData>>() {
            @Override
            public void onSuccess(List<FundData> data) {
                onFundList(data);
            }

            @Override
            public void onStart() {
                Log.d("cashIo onStart");
                if (isEnable()) {
                    promptView.showLoading();
                }
            }

            public void onFundList(List<FundData> fundList) {
                Log.d("cashIo onSuccess");
                if (isEnable()) {
                    List<FundHistory> historyList = new ArrayList<>();
                    // Flattens the inner list of every FundData in order. For example, two entries
                    // holding 3 and 2 records give 5 records before filtering.
                    for (int i = 0; i < fundList.size(); i++) {
                        historyList.addAll(fundList.get(i).getList());
                    }
                    // The filter reads the selections as they are when the response arrives, not
                    // as they were when the request was sent.
                    showHistory(filterHistory(statusAction.getType(), ccyAction.getType(), historyList));
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "cashIo onFailure code:" + code + "," + msg);
                if (isEnable()) {
                    // On failure the prompt shows the message that came with the failure.
                    promptView.showPrompt(msg);
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reads the old hint before super replaces it, so tracking runs only on a real change.
        // Because trackFundView then checks the new hint, only a false-to-true change records an
        // event.
        boolean visibleHint = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser != visibleHint) {
            trackFundView();
        }
    }

    private void trackFundView() {
        // Before initData runs the selections are null, so hint changes that early record nothing.
        // The currency key is appended to its name, for example "USD" after the name, and nothing
        // is appended for the null "all" entry.
        if (ccyAction != null && statusAction != null && periodAction != null && getUserVisibleHint()) {
            AnalyticsProvider.getInstance().track2("see_trade_fund",
                    EventConstants.tradeAccountCurrencyStatusCycle(account.getTradeAccount(), getString("1".equals(fundType)
                            ? R.string.trade_fund_tab_deposit : R.string.trade_fund_tab_withdraw),
                            ccyAction.getName() + (ccyAction.getType() != null ? ccyAction.getType() : ""),
                            statusAction.getName(), periodAction.getName()));
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the request subscriptions before the superclass tears the view down, while the
        // views are still in place.
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }


    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

}
