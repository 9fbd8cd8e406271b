/*
 * Loads the signed-in user's swap records for a chosen period and lets the user filter the list by
 * the currency swapped out and the currency swapped in. onViewCreated runs findViews, initViews
 * and initData in that order, and initData starts the first request for the one-week period.
 * loadSwapRecords asks for records from a start date up to today and passes the response to
 * showRecord. showRecord rebinds the in and out header pickers to that response and filters its
 * list into the shared adapter. The three Action fields hold the current selections, and every
 * reload and every refilter reads them.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.ActionAdapter2;
import com.lorneza.app.fragment.adapter.SwapRecordAdapter;
import com.lorneza.app.model.Action;
import com.lorneza.app.model.trade.SwapRecord;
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

/**
 * Description：兑换记录
 *
 */
public class ExchangeRecordFragment extends BaseContentFragment {
    /**
     * Supplies the token sent with each swap request. It is set in onCreate, so loadSwapRecords
     * must not run before onCreate.
     */
    private AccountManager userManager;
    /**
     * Holds every request subscription; onDestroyView cancels them all at once.
     */
    private RxApiRequest rxRequest;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private PromptView promptView;
    private SwapRecordAdapter adapter;
    private TextView inHeaderText, outHeaderText;
    private View inHeaderLayout;
    private View outHeaderLayout;
    private View timeHeaderLayout;
    /**
     * cycleAction's type is a start date string. The types of inAction and outAction are currency
     * codes, where null means any currency on that side.
     */
    private Action cycleAction, inAction, outAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers exist before any view is created, because initData calls loadSwapRecords as
        // soon as the view is ready.
        rxRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getActivity());
    }

    /**
     * Static description of onCreateView, filled once by the static block and passed to
     * Factory.makeJP on every onCreateView call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("ExchangeRecordFragment.java", ExchangeRecordFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.ExchangeRecordFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 61);
    }

    /**
     * Holds the real work of onCreateView and is reached through the closure. attachToRoot is
     * false because the fragment's view is returned here rather than added to container.
     */
    static final View inflateLayout(ExchangeRecordFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_swap_record, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateLayout with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // Whatever fragmentOnCreateViewMethod returns is cast to View and becomes the
            // fragment's root view.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new ExchangeRecordViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the inferred T lets a checked throwable leave without a throws clause. The
        // method never returns normally; its RuntimeException return type only lets callers write
        // throw.
        throw (T) thrown;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first because initViews and initData use the fields it sets;
        // getView() returns the view that onCreateView just produced.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        setTitle(getString(R.string.trade_swap_record));
        promptView = view.findViewById(R.id.promptView);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        listView = view.findViewById(R.id.listView);
        outHeaderText = view.findViewById(R.id.text_header_out);
        inHeaderText = view.findViewById(R.id.text_header_in);
        inHeaderLayout = view.findViewById(R.id.layout_header_in);
        outHeaderLayout = view.findViewById(R.id.layout_header_out);
        timeHeaderLayout = view.findViewById(R.id.layout_header_time);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // One adapter serves the fragment's whole view lifetime, and showList replaces its
        // contents on each load or filter change.
        adapter = new SwapRecordAdapter(getContext());
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout h) {
                // Pull to refresh reloads with the current period's start date. cycleAction is set
                // by initData, which runs right after initViews, before any refresh can start.
                loadSwapRecords(cycleAction.getType());
            }
        });
        timeHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new option list is built on every tap, so the start dates are worked out again
                // from the current day.
                final BaseAdapter adapter1 = buildCycleAdapter();
                adapter1.setSelectedMode(true);
                adapter1.singleSelected(cycleAction);
                CommonPopupWindow.build(getContext(),
                        view.getWidth(),
                        adapter1,
                        new CommonPopupWindow.OnActionListener() {
                            @Override
                            public void onClick(int pos) {
                                cycleAction = (Action) adapter1.getItem(pos);
                                adapter1.singleSelected(cycleAction);
                                // Here view is the time header layout that was tapped, so the
                                // period label is looked up inside it.
                                TextView text_header_time = view.findViewById(R.id.text_header_time);
                                text_header_time.setText(cycleAction.getName());
                                // A new period means a new request. When its response arrives,
                                // bindRecord resets both currency filters to any currency.
                                loadSwapRecords(cycleAction.getType());
                                //神策统计-兑换明细页-周期切换点击事件
                                AnalyticsProvider.getInstance().track2("swap_details_cycle", EventConstants.swapDetailsCycle(cycleAction.getType()));
                            }
                        }).showAsDropDown(view);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A null type matches any currency in filterRecords, so the first list shows every
        // returned record.
        inAction = new Action(null, getString(R.string.trade_swap_in));
        outAction = new Action(null, getString(R.string.trade_swap_out));
        // The default period runs from one week ago to today; it matches the first entry of
        // buildCycleAdapter.
        cycleAction = new Action(TimeUtils2.getDateOneWeekAgo(), getString(R.string.trade_fund_period_week));
        loadSwapRecords(cycleAction.getType());
    }

    private void loadSwapRecords(String startDate) {
        ApiService apiService = rxRequest.api(UrlConfig.getServerUrl(2), ApiService.class);
        // The end date is always today, so each period covers its start date through the current
        // day.
        String endDate = TimeUtils2.getTodayDate();
        rxRequest.subscriber(apiService.getSwapRecord(userManager.getToken(), startDate, endDate), true, new OnDataLoader<SwapRecord>() {
            @Override
            public void onSuccess(SwapRecord t) {
                onRecordLoaded((SwapRecord) t);
            }

            @Override
            public void onStart() {
                // The loading prompt stays until onRecordLoaded or onFailure replaces it.
                promptView.showLoading();
            }

            public void onRecordLoaded(SwapRecord data) {
                Log.d(TAG, "onSuccess");
                showRecord(data);
                // Ends the pull-to-refresh animation. On the first automatic load no refresh is
                // running, but the call is still made.
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "onFailure");
                // On failure the adapter keeps its previous records, and the server's message is
                // shown over them.
                refreshLayout.finishRefresh(false);
                promptView.showPrompt(message);
            }
        });
    }

    private void showRecord(SwapRecord record) {
        bindRecord(record);
        // Filters with the selections bindRecord just reset, so a fresh response always appears
        // unfiltered first.
        showList(filterRecords(outAction.getType(), inAction.getType(), record.getList()));
    }

    /**
     * Each response resets both currency selections to any currency and rebinds both header
     * listeners to this record. Later picker changes then refilter this record's list locally
     * without another request.
     */
    private void bindRecord(final SwapRecord record) {
        inAction = new Action(null, getString(R.string.trade_swap_in));
        outAction = new Action(null, getString(R.string.trade_swap_out));
        inHeaderText.setText(inAction.getName());
        outHeaderText.setText(outAction.getName());
        inHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options come from the in list of the record captured when this listener was
                // bound.
                final BaseAdapter adapter1 = buildInAdapter(record);
                adapter1.setSelectedMode(true);
                adapter1.singleSelected(inAction);
                CommonPopupWindow.build(getContext(),
                        view.getWidth(),
                        adapter1,
                        new CommonPopupWindow.OnActionListener() {
                            @Override
                            public void onClick(int pos) {
                                inAction = (Action) adapter1.getItem(pos);
                                adapter1.singleSelected(inAction);
                                inHeaderText.setText(inAction.getName());
                                // Refilters locally, combining the new in currency with the out
                                // currency currently selected.
                                showList(filterRecords(outAction.getType(), inAction.getType(), record.getList()));
                                AnalyticsProvider.getInstance().track2("exchange_currency_switch", EventConstants.exchangeCurrencySwitch(inAction.getName()));
                            }
                        }).showAsDropDown(view);
            }
        });
        outHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options come from the out list of the record captured when this listener was
                // bound.
                final BaseAdapter adapter1 = buildOutAdapter(record);
                adapter1.setSelectedMode(true);
                adapter1.singleSelected(outAction);
                CommonPopupWindow.build(getContext(),
                        view.getWidth(),
                        adapter1,
                        new CommonPopupWindow.OnActionListener() {
                            @Override
                            public void onClick(int pos) {
                                outAction = (Action) adapter1.getItem(pos);
                                adapter1.singleSelected(outAction);
                                outHeaderText.setText(outAction.getName());
                                // Same local refilter as the in picker, with the roles swapped.
                                showList(filterRecords(outAction.getType(), inAction.getType(), record.getList()));
                                //神策统计-兑换明细页-币种切换点击事件
                                AnalyticsProvider.getInstance().track2("original_currency_switch", EventConstants.originalCurrencySwitch(outAction.getName()));
                            }
                        }).showAsDropDown(view);
            }
        });
    }

    /**
     * A null or empty code matches anything on its side. For example, outCcy "A" with inCcy null
     * keeps every item whose from_ccy is "A", whatever its to_ccy. With both codes set, an item
     * needs both currencies to match. An empty list gives an empty result.
     */
    private List<SwapRecord.ListBean> filterRecords(String outCcy, String inCcy, List<SwapRecord.ListBean> list) {
        List<SwapRecord.ListBean> newList = new ArrayList<>();
        for (SwapRecord.ListBean item : list) {
            // This test does not depend on the item, so when both codes are empty the whole list
            // is copied in order.
            if (TextUtils.isEmpty(outCcy) && TextUtils.isEmpty(inCcy)) {
                newList.add(item);
            } else if (TextUtils.isEmpty(outCcy) && TextUtils.equals(inCcy, item.getTo_ccy())) {
                newList.add(item);
            } else if (TextUtils.isEmpty(inCcy) && TextUtils.equals(outCcy, item.getFrom_ccy())) {
                newList.add(item);
            } else if (TextUtils.equals(outCcy, item.getFrom_ccy()) && TextUtils.equals(inCcy, item.getTo_ccy())) {
                newList.add(item);
            }
        }
        return newList;
    }

    private void showList(List<SwapRecord.ListBean> records) {
        // Replaces the adapter's whole contents rather than appending to them.
        adapter.clearAddAll(records);
        Log.d("showContent");
        // When the filter leaves nothing, the empty prompt is shown with the drawable the current
        // theme gives for its emptyDrawable attribute.
        if (records.isEmpty()) {
            promptView.showPrompt(R.string.trade_swap_empty, getAttrTypedValue(R.attr.emptyDrawable).resourceId);
        } else {
            promptView.showContent();
        }
    }

    private BaseAdapter buildInAdapter(SwapRecord record) {
        ActionAdapter2 adapter = new ActionAdapter2(getContext());
        List<Action> actions = new ArrayList<>();
        // The leading entry has a null type, so picking it removes the in-currency filter.
        actions.add(new Action(null, getString(R.string.trade_swap_in)));
        for (SwapRecord.InBean bean : record.getIn()) {
            actions.add(new Action(bean.getCcy(), bean.getName()));
        }
        adapter.addAll(actions);
        return adapter;
    }

    private BaseAdapter buildOutAdapter(SwapRecord record) {
        ActionAdapter2 adapter = new ActionAdapter2(getContext());
        List<Action> actions = new ArrayList<>();
        // The leading entry has a null type, so picking it removes the out-currency filter.
        actions.add(new Action(null, getString(R.string.trade_swap_out)));
        for (SwapRecord.OutBean bean : record.getOut()) {
            actions.add(new Action(bean.getCcy(), bean.getName()));
        }
        adapter.addAll(actions);
        return adapter;
    }

    /**
     * Each option's type is a start date worked out when the list is built, ordered from the
     * shortest period to the longest.
     */
    private BaseAdapter buildCycleAdapter() {
        ActionAdapter2 adapter = new ActionAdapter2(getContext());
        List<Action> actions = new ArrayList<>();
        actions.add(new Action(TimeUtils2.getDateOneWeekAgo(), getString(R.string.trade_fund_period_week)));
        actions.add(new Action(TimeUtils2.getDateOneMonthAgo(), getString(R.string.trade_fund_period_1m)));
        actions.add(new Action(TimeUtils2.getDateThreeMonthsAgo(), getString(R.string.trade_fund_period_3m)));
        adapter.addAll(actions);
        return adapter;
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests before the views go away, because the callbacks touch
        // promptView and refreshLayout.
        rxRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
