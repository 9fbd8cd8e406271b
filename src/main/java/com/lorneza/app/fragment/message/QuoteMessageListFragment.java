/*
 * Shows a paged list of quote messages fetched with the account token, with pull-to-refresh,
 * scroll-triggered loading of more pages, and a prompt view for loading, empty and error states.
 * onActivityCreated binds the views, wires the listeners and loads page 1. The field page holds
 * the page most recently requested: load-more raises it before calling loadPage, the callback
 * shows a result only if its page still matches the field, and a failed later page steps it back.
 * showQuotes replaces the rows for page 1, saving the first row's id per user, and appends for
 * later pages; tapping a row opens stock details.
 */
package com.lorneza.app.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.MessageCenterAdapter;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.model.message.QuoteMessage;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.listview.LoadMoreAdapter;
import com.lorneza.app.view.listview.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class QuoteMessageListFragment extends BaseContentFragment {

    /**
     * showQuotes keeps load-more on only for a page of exactly this many rows: 10 keeps it on, 9
     * turns it off.
     */
    private static final int PAGE_SIZE = 10;
    private AccountManager userManager;
    private RxApiRequest apiRequest;

    private PromptView promptView;
    private ListView listView;
    private MessageCenterAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Page most recently requested; it starts at 1 and goes back to 1 on refresh, on a prompt tap
     * and in initData.
     */
    private int page=1;
    private LoadMoreAdapter<QuoteMessage> loadMoreAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getContext());
        adapter = new MessageCenterAdapter(getContext());
    }

    /**
     * Filled once by initStaticParts when the class loads; every onCreateView builds its join
     * point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("QuoteMessageListFragment.java", QuoteMessageListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.message.QuoteMessageListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 55);
    }

    /**
     * Runs when the aspect lets onCreateView proceed: it calls the superclass version, drops its
     * result, and inflates the refresh list layout unattached for the fragment manager to attach.
     */
    static final View onCreateViewBody(QuoteMessageListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        return view;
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new QuoteMessageListCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found before initViews uses them, and data loads last so the listeners and
        // adapter exist when results arrive.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout=(SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.message_notice_quote);
        loadMoreAdapter=new LoadMoreAdapter<>(adapter);
        loadMoreAdapter.setAbsListView(listView);
        loadMoreAdapter.setIsPullMode(true);
        listView.setDividerHeight(0);
        listView.setAdapter(loadMoreAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Builds a Stock from the message's name, symbol and market plus exchange and
                    // ei, and passes it under the key stock to StockDetailsFragment; any exception
                    // is logged instead of leaving the click handler.
                    QuoteMessage message = (QuoteMessage) parent.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    Stock stock = new Stock(message.getName(),message.getSymbol(),message.getMarket());
                    stock.setExchange(message.getExchange());
                    stock.setEi(message.getEi());
                    bundle.putParcelable("stock", stock);
                    replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
                }catch (Exception e){
                    Log.e(TAG,"replaceFragment",e);
                }
            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Raised before the request: after page 2 the field becomes 3 and page 3 is
                // fetched; onFailure steps it back if that load fails.
                page++;
                loadPage(page);
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at 1, which also makes any later reply for an older page fail
                // the match in onLoaded.
                page = 1;
                loadPage(page);
            }
        });

        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(final View v) {
                page = 1;
                loadPage(page);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        page = 1;
        loadPage(page);
    }

    private void loadPage(int page) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class,false).getQuoteMessageList(userManager.getToken(),page + ""), "list", true, new OnDataLoader<List<QuoteMessage>>() {

            @Override
            public void onSuccess(List<QuoteMessage> obj) {
                List<QuoteMessage> list = (List<QuoteMessage>) obj;
                onLoaded(list);
            }

            @Override
            public void onStart() {
                // Only the first page replaces the content with the loading state.
                if (isEnable() && page == 1) {
                    promptView.showLoading();
                }
            }

            public void onLoaded(List<QuoteMessage> data) {
                // Stale replies are dropped: if the field is 1 after a refresh, a late reply for
                // page 3 is ignored and only the page-1 reply is shown.
                if (isEnable() && page == QuoteMessageListFragment.this.page) {
                    showQuotes(data);
                    refreshLayout.finishRefresh(true);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (isEnable()) {
                    refreshLayout.finishRefresh(false);
                    // A failed first page shows the error prompt, tappable to retry. For a later
                    // page the field steps back only if this was the current request, so with the
                    // field at 3 a failed page 3 sets it to 2 and the next load-more asks for 3
                    // again.
                    if (page==1) {
                        promptView.showPrompt(msg);
                    }else {
                        if (page == QuoteMessageListFragment.this.page) {
                            QuoteMessageListFragment.this.page--;
                        }
                        showToast(msg);
                    }
                }
            }
        });
    }

    private void showQuotes(List<QuoteMessage> data) {
        // A null or empty first page shows the empty prompt and keeps the old rows; a first page
        // with rows stores its first id, clears the adapter, then adds the rows so a refresh
        // replaces rather than appends.
        if(page==1){
            if(data==null||data.isEmpty()){
                promptView.showPrompt(R.string.message_notice_quote_list_empty,getAttrTypedValue(R.attr.emptyMessageDrawable).resourceId);
            }else{
                // The key is the prefix plus the current user's uid; Integer.parseInt throws
                // NumberFormatException if the first row's id is not a decimal integer.
                getSession().saveInt("noticeQuote_messageid"+ AccountManager.getInstance(getActivity()).getUid(),Integer.parseInt(data.get(0).getId()));
                adapter.clear();
                loadMoreAdapter.addMoreData(data);
                promptView.showContent();
            }
        }else{
            loadMoreAdapter.addMoreData(data);
            promptView.showContent();
        }
        // Exactly PAGE_SIZE rows may mean another page; null, shorter or longer lists end paging.
        if(data!=null&&data.size()==PAGE_SIZE){
            loadMoreAdapter.setHasMore(true);
        }else{
            loadMoreAdapter.setHasMore(false);
        }

    }

    @Override
    public void onDestroyView() {
        // Ends apiRequest's subscriptions before super.onDestroyView; the next view's initData
        // starts loading again.
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

}
