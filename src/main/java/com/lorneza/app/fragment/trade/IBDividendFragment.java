/*
 * Shows the dividend records for the account held by AccountManager over a date range, which
 * defaults to the last 30 days. View creation goes through the FragmentAspectj aspect, whose
 * closure calls back into onCreateViewAdvice to inflate the layout. findViews then binds the
 * widgets and inflates the header stub, and initViews wires the date pickers, the search button,
 * pull-to-refresh and row taps before the first load. loadDividends picks one of two report
 * endpoints by broker type and hands the results to the shared DividendAdapter and PromptView. The
 * fromDate and toDate fields are the state that every load reads, and tapping a row opens
 * StockDetailsFragment for that stock.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.DividendAdapter;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.model.trade.Dividend;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.DateTimePicker;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

public class IBDividendFragment extends BaseContentFragment {

    private TextView fromDateView;
    private TextView toDateView;
    private TextView searchView;
    private PromptView promptView;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    private DividendAdapter adapter;
    private AccountManager account;

    /**
     * Date strings in the format TimeUtils produces; onCreate sets them, the pickers change them,
     * and every request sends their current values as they are.
     */
    private String fromDate;
    private String toDate;

    /**
     * Holds every subscription that loadDividends starts, so onDestroyView can cancel them all in
     * one call.
     */
    private RxApiRequest apiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default range runs from today minus 30 days through today, so a fresh screen asks
        // for about a month of records.
        fromDate = TimeUtils.addDay(TimeUtils.getCurrentDate(), -30);
        toDate = TimeUtils.getCurrentDate();
        apiRequest = new RxApiRequest();
        account = AccountManager.getInstance(getContext());
    }

    /**
     * This must stay above the static block: static initializers run in text order, so this null
     * is assigned first and then replaced by initStaticParts; in the reverse order the field would
     * end up null and makeJP would get no static part.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("IBDividendFragment.java", IBDividendFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.IBDividendFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 64);
    }

    /**
     * The superclass onCreateView is called only for its side effects and its result is dropped.
     * The fragment's own layout is inflated with attachToRoot false, so the returned view is not
     * yet attached to container and the fragment machinery adds it.
     */
    static final View onCreateViewAdvice(IBDividendFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_ib_dividend, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new IBDividendViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so it never throws ClassCastException; T is inferred as
        // RuntimeException at the call site, which lets checked throwables escape onCreateView
        // without a throws clause.
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This binds the fields before onActivityCreated runs initViews, which reads every one of
        // them.
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because it creates the adapter that the load's success callback
        // fills.
        initViews(savedInstanceState);
        loadDividends();
    }

    @Override
    protected void findViews(View view) {
        fromDateView = (TextView) view.findViewById(R.id.text_order_history_from);
        toDateView = (TextView) view.findViewById(R.id.text_order_history_to);
        searchView = (TextView) view.findViewById(R.id.text_order_history_search);
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A ViewStub can be inflated only once, and its layout resource must be set before
        // inflate; after that call the stub is replaced in the hierarchy by the header layout.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.viewStub_header);
        viewStub.setLayoutResource(R.layout.layout_header_dividend);
        viewStub.inflate();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.trade_menu_dividend);
        fromDateView.setText(fromDate);
        toDateView.setText(toDate);
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePicker.setDate(getContext(), toDate, new DateTimePicker.OnDateSetListener() {
                    @Override
                    public void OnDateSet(String date) {
                        // A picked date later than today is clamped to today's date. The end date
                        // is not compared with fromDate here; that check happens only when search
                        // is tapped.
                        if (TimeUtils.convertToDate(date).after(TimeUtils.convertToDate(TimeUtils.getCurrentDate()))) {
                            date = TimeUtils.getCurrentDate();
                        }
                        toDateView.setText(date);
                        toDate = date;
                    }
                });
            }
        });
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePicker.setDate(getContext(), fromDate, new DateTimePicker.OnDateSetListener() {
                    @Override
                    public void OnDateSet(String date) {
                        // The same clamp to today applies to the start date, so a start date after
                        // toDate can still be stored until search rejects it.
                        if (TimeUtils.convertToDate(date).after(TimeUtils.convertToDate(TimeUtils.getCurrentDate()))) {
                            date = TimeUtils.getCurrentDate();
                        }
                        fromDateView.setText(date);
                        fromDate = date;
                    }
                });
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // after is strict, so a range whose start and end are the same day passes and
                // loads; only a start date later than the end date shows the toast.
                if (TimeUtils.convertToDate(fromDate).after(TimeUtils.convertToDate(toDate))) {
                    showToast(R.string.trade_order_history_data_error);
                } else {
                    loadDividends();
                }
            }
        });

        adapter = new DividendAdapter(getActivity());
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadDividends();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the dividend's identifying fields into a new Stock and passes it under
                // the key "stock" to StockDetailsFragment; a null item opens nothing.
                Dividend dividend = (Dividend) listView.getItemAtPosition(position);
                if (dividend != null) {
                    Stock stock = new Stock();
                    stock.setName(dividend.getName());
                    stock.setMarket(dividend.getMarket());
                    stock.setExchange(dividend.getExchange());
                    stock.setSymbol(dividend.getSymbol());
                    stock.setEi(dividend.getEi());
                    Bundle args = new Bundle();
                    args.putParcelable("stock", stock);
                    replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", args);
                }
            }
        });
    }


    @Override
    protected void initData(Bundle savedInstanceState) {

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

    @Override
    public void onDestroyView() {
        // Subscriptions are cancelled before the view is torn down, so pending callbacks stop
        // before they can reach promptView, adapter or refreshLayout.
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    private void loadDividends() {
        OnDataLoader dataLoader = new OnDataLoader<List<Dividend>>() {
            @Override
            public void onSuccess(List<Dividend> result) {
                showDividends(result);
            }

            @Override
            public void onStart() {
                // The isEnable check keeps the loading state off promptView while the fragment is
                // not enabled.
                if (isEnable()) {
                    promptView.showLoading();
                }
            }

            public void showDividends(List<Dividend> dividends) {
                Log.d("Fetch_Dividend_Success", "Result: " + dividends);

                if (isEnable()) {
                    // A null or empty list shows a fixed prompt and leaves the adapter's earlier
                    // contents in place; any other list replaces them.
                    if (dividends == null || dividends.isEmpty()) {
                        promptView.showPrompt("暂无分红派息记录");
                    } else {
                        adapter.clearAddAll(dividends);
                        promptView.showContent();
                    }
                }
                // This runs whether or not the fragment is enabled, so the refresh indicator
                // always stops after a successful response.
                refreshLayout.finishRefresh(true);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                Log.d("Fetch_Dividend_Fail", "Result: " + message);

                promptView.showPrompt(message);
                refreshLayout.finishRefresh(false);
            }
        };

        // Broker type 2 uses the dividend report; any other broker uses the SAXO report and shows the tips line
        if (account.getBrokerType() == 2) {
            // Both branches send the current fromDate, toDate and account token; only the server
            // index and the ApiService method differ.
            apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class)
                    .dividendReport(fromDate, toDate, account.getToken()), "list", true, dataLoader);
        } else {
            // The tips line is made visible here and no shown code hides it again, so it stays
            // visible for the rest of the view's life.
            findViewById(R.id.text_tips).setVisibility(View.VISIBLE);
            apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(3), ApiService.class)
                    .saxoDividendReport(fromDate, toDate, account.getToken()), "list", true, dataLoader);
        }
    }
}
