/*
 * Shows the current account's trade messages page by page, with pull-to-refresh, load-more paging
 * and a prompt view for loading, empty and error states. View creation goes through the fragment
 * aspect's around advice, whose closure calls back into onCreateViewBody. onActivityCreated then
 * binds views, wires listeners and loads page 1. pageIndex holds the most recently requested page:
 * initData, refresh and prompt retry reset it to 1, load-more increments it, and a failed later
 * page rolls it back. Responses for any page other than pageIndex are dropped. Tapping a message
 * opens an IPO or order-detail screen chosen from its type and JSON data.
 */
package com.lorneza.app.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.TradeMessageAdapter;
import com.lorneza.app.fragment.ipo.IPOOrderTabFragment;
import com.lorneza.app.fragment.ipo.IPOTabFragment;
import com.lorneza.app.fragment.trade.OrderDetailsFragment;
import com.lorneza.app.model.message.TradeMessage;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.listview.LoadMoreAdapter;
import com.lorneza.app.view.listview.OnLoadMoreListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.lang.invoke.MethodHandles;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeMessageListFragment extends BaseContentFragment {

    /**
     * Page length sent with each request. Only a response of exactly this many items turns
     * load-more on.
     */
    private static final int PAGE_SIZE = 10;
    // Join point describing onCreateView for the analytics aspect
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;


    private PromptView promptView;
    private ListView listView;
    private ViewStub viewStub;
    private TradeMessageAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RxApiRequest apiRequest;
    private AccountManager accountManager;
    /**
     * Wraps adapter to add load-more paging and is the adapter set on the ListView, so clicked
     * positions resolve through it.
     */
    private LoadMoreAdapter<TradeMessage> loadMoreAdapter;
    /**
     * Most recently requested page, starting at 1; only the response for this page is shown.
     */
    private int pageIndex = 1;

    static {
        initJoinPoints();
    }

    /**
     * Runs once from the static initializer and builds the static join point for onCreateView
     * executions. onCreateView pairs it with live arguments through Factory.makeJP.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("TradeMessageListFragment.java", TradeMessageListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.message.TradeMessageListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 67);
    }

    /**
     * Creates the request helper, account manager and adapter before the view exists, because
     * initViews and the load callbacks use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        adapter = new TradeMessageAdapter(getContext());
    }

    /**
     * Target of the around closure. It runs the base class's onCreateView through
     * superOnCreateView, then inflates fragment_list_refresh unattached and returns it.
     */
    static final View onCreateViewBody(TradeMessageListFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.superOnCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        return view;
    }

    /**
     * The state array's order must match the indexes TradeMessageListCreateViewClosure.run reads,
     * or its casts throw. Any Throwable from the advice is rethrown unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The view is created inside the fragment aspect's around advice
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(
                    new TradeMessageListCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * findViews must fill the fields before initViews wires them, and initData's first load
     * updates those views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }


    @Override
    protected void findViews(View view) {

        // These ids must exist in fragment_list_refresh, or the fields stay null and initViews
        // fails.
        promptView = view.findViewById(R.id.promptView);
        listView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle(R.string.message_trade_remind);
        // The adapter from onCreate is wrapped here, and the wrapper is what the list shows.
        loadMoreAdapter = new LoadMoreAdapter<>(adapter);
        loadMoreAdapter.setAbsListView(listView);
        loadMoreAdapter.setIsPullMode(true);
        listView.setDividerHeight(0);
        listView.setAdapter(loadMoreAdapter);
        // Navigates from the clicked message, with the tracing and analytics calls placed around
        // the navigation.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private static JoinPoint.StaticPart onItemClickStaticPart = null;

            static {
                initJoinPoints();
            }

            private static void initJoinPoints() {
                // An anonymous class has no name to write .class with, so lookupClass() supplies
                // the listener's own class to the join point factory.
                Factory factory = new Factory("TradeMessageListFragment.java",
                        MethodHandles.lookup().lookupClass());
                onItemClickStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onItemClick",
                        "com.lorneza.app.fragment.message.TradeMessageListFragment$1",
                        "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"),
                        102);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    JoinPoint joinPoint = Factory.makeJP(onItemClickStaticPart, this, this,
                            new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
                    try {
                        // parent is the ListView, so the item comes through loadMoreAdapter; the
                        // cast expects a TradeMessage at that position.
                        TradeMessage message = (TradeMessage) parent.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        // For messages of type "ipoList", the "type" field of the JSON data picks
                        // the screen. "0" opens the IPO tab on IPOListFragment; any other value
                        // opens the IPO order tab on IpoOrderDetailFragment.
                        if (message.getType().equals("ipoList")) {
                            JSONObject json = NBSJSONObjectInstrumentation.init(message.getData());
                            String type = json.getString("type");

                            if (type.equals("0")) {
                                bundle.putString("curTab", "IPOListFragment");
                                replaceFragment(IPOTabFragment.class, "IPOTabFragment", bundle);
                            } else {
                                bundle.putString("curTab", "IpoOrderDetailFragment");
                                replaceFragment(IPOOrderTabFragment.class, "IPOOrderTabFragment", bundle);
                            }
                        } else {
                            // Every other message must carry "order_no" in its JSON data. That
                            // value opens the order details, with this screen's title passed as
                            // the entrance label.
                            JSONObject json = NBSJSONObjectInstrumentation.init(message.getData());
                            String orderNo = json.getString("order_no");
                            bundle.putString("orderNo", orderNo);
                            bundle.putString("OrderDetailEntrance", getString(R.string.message_trade_remind));
                            replaceFragment(OrderDetailsFragment.class, "OrderDetailsFragment", bundle);
                        }

                    } catch (JSONException e) {
                        // Malformed data or a missing key throws JSONException from getString,
                        // which is only logged, so no screen opens.
                        Log.e(TAG, "replaceFragment", e);
                    } finally {
                        // Sits in finally, so the analytics hook and the trace exit run even when
                        // parsing fails or another exception propagates.
                        AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
                        NBSEventTraceEngine.onItemClickExit();
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            // Rethrows any Throwable without declaring it; the return type only lets callers write
            // throw sneakyThrow(t).
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The index moves forward before the request; onFailure moves it back if that page
                // fails.
                pageIndex++;
                loadPage(pageIndex);
            }
        });

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarting at page 1 makes showMessages clear the adapter before adding the new
                // first page.
                pageIndex = 1;
                loadPage(pageIndex);
            }
        });
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A retry from the prompt view also restarts at page 1.
                pageIndex = 1;
                loadPage(pageIndex);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first load always starts at page 1, even when the view is recreated with an existing
        // adapter.
        pageIndex = 1;
        loadPage(pageIndex);
    }

    /**
     * page is captured final so the callbacks can compare it with pageIndex, which may have
     * changed by the time the response arrives.
     */
    private void loadPage(final int page) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false)
            .getMegList(accountManager.getToken(), page, PAGE_SIZE), "lists", true, new OnDataLoader<List<TradeMessage>>() {
            @Override
            public void onStart() {
                // Only first-page loads show the loading prompt, so load-more keeps the list
                // visible.
                if (isEnable() && page == 1) {
                    promptView.showLoading();
                }
            }

            @Override
            public void onSuccess(List<TradeMessage> result) {
                handleMessages(result);
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failed first page replaces the content with the error prompt, and a failed
                // later page only shows a toast.
                if (isEnable()) {
                    refreshLayout.finishRefresh(false);
                    if (page == 1) {
                        promptView.showPrompt(msg);
                    } else {
                        // Rolls back only if no newer request has moved pageIndex. Example: page 3
                        // fails while pageIndex is 3, so pageIndex becomes 2 and the next
                        // load-more asks for page 3 again. If a refresh has already reset
                        // pageIndex to 1, it is left alone.
                        if (pageIndex == page) {
                            pageIndex--;
                        }
                        showToast(msg);
                    }
                }
            }

            public void handleMessages(List<TradeMessage> messages) {
                // Drops stale responses. Example: a refresh resets pageIndex to 1 while page 2 is
                // loading, so the page 2 response is ignored entirely.
                if (isEnable() && page == pageIndex) {
                    showMessages(messages);
                    refreshLayout.finishRefresh(true);
                }
            }
        });
    }


    /**
     * Fills the list for the current pageIndex and sets whether more pages may be loaded.
     */
    private void showMessages(List<TradeMessage> messages) {
        if (pageIndex == 1) {
            if (messages == null || messages.isEmpty()) {
                // An empty first page shows the empty prompt and leaves the adapter's items
                // untouched.
                promptView.showPrompt(R.string.message_trade_remind_list_empty, getAttrTypedValue(R.attr.emptyMessageDrawable).resourceId);
            } else {
                // Stores the first item's id, parsed as an int, under "tradeRemid_messageid" plus
                // the user id, then replaces the list content with this page.
                getSession().saveInt("tradeRemid_messageid" + AccountManager.getInstance(getActivity()).getUid(), Integer.parseInt(messages.get(0).getId()));
                adapter.clear();
                loadMoreAdapter.addMoreData(messages);
                promptView.showContent();
            }
        } else {
            // Later pages are appended after what is already listed.
            loadMoreAdapter.addMoreData(messages);
            promptView.showContent();
        }
        // Only a full page enables load-more. Example: 10 items sets hasMore true, while 7 items
        // or a null list sets it false.
        if (messages != null && messages.size() == PAGE_SIZE) {
            loadMoreAdapter.setHasMore(true);
        } else {
            loadMoreAdapter.setHasMore(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Request subscriptions held by apiRequest are released before the base class tears the
        // view down.
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Gives no up-navigation target.
        return null;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same unchecked rethrow as the listener's helper; onCreateView uses this one.
        throw (T) thrown;
    }

    /**
     * Gives the static onCreateViewBody a way to call the base class's onCreateView, which only an
     * instance method can reach through super.
     */
    private View superOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
