/*
 * Shows a refreshable list of entries under a header inflated at runtime, and opens a stock detail
 * screen for the tapped row. View creation passes through the FragmentAspectj aspect, which calls
 * back into createFragmentView to inflate the layout. onActivityCreated then looks up the views
 * and wires the list, the action-bar refresh button and the pull-to-refresh listener. onStart
 * calls initData on every start. onDestroyView turns the action-bar refresh off again and drops
 * every subscription held by apiRequest.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.AhListAdapter;
import com.lorneza.app.model.quote.AhListInfo;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class InvestmentCalendarFragment extends BaseContentFragment implements ConnectionListener {

    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private PromptView promptView;

    private AhListAdapter adapter;
    /**
     * Created in onCreate, before any view exists, so onDestroyView can release its subscriptions
     * even if the view was never fully set up.
     */
    private RxApiRequest apiRequest;
    private AccountManager appManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        appManager = AccountManager.getInstance(getContext());
    }

    /**
     * Set by the static initializer before any instance exists, so onCreateView always sees a
     * non-null value.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("InvestmentCalendarFragment.java", InvestmentCalendarFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.InvestmentCalendarFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 52);
    }

    /**
     * Calls the base onCreateView only for its side effects and discards its result. Passing false
     * leaves attaching the inflated view to the fragment manager rather than adding it to the
     * container here.
     */
    static final View createFragmentView(InvestmentCalendarFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_investment_calendar, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new InvestmentCalendarFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The static createFragmentView cannot call super itself, so it reaches the base
     * implementation through this instance method.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view built in onCreateView. findViews must run first because
        // initViews dereferences listView and refreshLayout.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View root) {
        promptView = root.findViewById(R.id.promptView);
        listView = root.findViewById(R.id.listView);
        refreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        // The stub is replaced by the header layout when inflated, so a second findViews on the
        // same hierarchy would get null here.
        ViewStub viewStubHeader = root.findViewById(R.id.viewStub_header);
        viewStubHeader.setLayoutResource(R.layout.layout_header_ah);
        viewStubHeader.inflate();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.stock_market_calendar));
        adapter = new AhListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collects each row's getHk_stock value in adapter order, so the position passed
                // along indexes the same element. For example, tapping the third row sends the
                // whole list with position 2. The cast requires every adapter item to be an
                // AhListInfo.AhInfo, and putParcelableArrayList requires the collected values to
                // be Parcelable.
                List stocks = adapter.getItems();
                List stockList = new ArrayList<>();
                for (int i = 0; i < stocks.size(); i++) {
                    stockList.add(((AhListInfo.AhInfo) stocks.get(i)).getHk_stock());
                }
                Bundle args = new Bundle();
                args.putParcelableArrayList("stocks", (ArrayList) stockList);
                args.putInt("position", position);
                setContentFragment(StockDetailsTabFragment.class, "StockDetailsTabFragment", args);
            }
        });
        getCustomActionBar().enableRefresh(true);
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            // Kept per listener instance and starting at 0, so the first click always passes.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // Ignore refresh clicks within 2 seconds of the previous one
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    postRunnable(new BaseFragment.StaticInnerRunnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    Log.d("click too quick");
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the detail screen, and always with a null
        // bundle.
        initData(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDestroyView() {
        // Reverses the enableRefresh(true) made in initViews.
        getCustomActionBar().enableRefresh(false);
        // Guards against onDestroyView being reached without onCreate having assigned the request
        // object.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
