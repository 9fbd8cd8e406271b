/*
 * Shows a paged news list for the stock passed in the "stock" argument, fetching pages of
 * PAGE_SIZE items through RxApiRequest. Page 1 drives the PromptView (loading, empty or error
 * state), while later pages are appended through the load-more wrapper, which also tells whether
 * another page exists. currentPage is shared between the load-more listener, the retry click and
 * the failure callback, which rolls it back when a later page fails. A tap marks an item as read
 * in the session store, logs the click remotely and opens a web detail page. Pending requests are
 * dropped in onDestroyView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.StockNewsAdapter;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.quote.StockNews;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.LoadMoreRecyclerAdapter;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.StringUtils;

public class StockNewsFragment extends BaseContentFragment {

    /**
     * Page size sent with each request; a page that comes back exactly this full is taken to mean
     * more pages may exist.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView recyclerView;
    /**
     * Wraps adapter and adds the load-more behavior; data is added through this wrapper, not
     * through adapter.
     */
    private LoadMoreRecyclerAdapter<StockNews> loadMoreAdapter;
    private StockNewsAdapter adapter;

    private RxTaskManager session;
    private RxApiRequest apiRequest;

    /**
     * 1-based number of the page last requested; reset to 1 by initData and by retry, incremented
     * by load-more.
     */
    private int currentPage = 1;
    /**
     * Supplies the market, display code and exchange for both the news request and the click log.
     */
    private Stock stock;

    private PromptView promptView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        session = new RxTaskManager();
        adapter = new StockNewsAdapter(getContext());
        if (getArguments() != null) {
            stock = getArguments().getParcelable("stock");
        }
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockNewsFragment.java", StockNewsFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockNewsFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 65);
    }

    static final View createFragmentView(StockNewsFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        // Runs the base class's onCreateView, then returns the inflated layout instead of the base
        // result.
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_stock_news, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockNewsViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * Bridge that lets the static createFragmentView reach super.onCreateView, which only an
     * instance method of this class can call.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration drawableItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        drawableItemDecoration.setDrawable(getResources().getDrawable(R.drawable.common_list_divider, getActivity().getTheme()));
        recyclerView.addItemDecoration(drawableItemDecoration);
        adapter = new StockNewsAdapter(getContext());
        loadMoreAdapter = new LoadMoreRecyclerAdapter<>(adapter);
        // Pull mode is required for loadMoreNews to trigger a load.
        loadMoreAdapter.setIsPullMode(true);
        loadMoreAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                final StockNews item = adapter.getItem(position);
                // The read flag is stored under "News:" plus the MD5 of the URL, the same key
                // markReadStatus reads when a page arrives; notifyItemChanged redraws the row.
                item.setRead(true);
                getSession().saveBoolean("News:" + StringUtils.md5(item.getUrl()), true);
                adapter.notifyItemChanged(position);
                // An item with an empty URL is still marked read, but nothing opens.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    // Unwrap the redirect url or drop the query string before building the detail page url
                    String url = item.getUrl();
                    if (item.getUrl().startsWith("http://cj.sina.com.cn/article/normal_detail?url=")) {
                        url = item.getUrl().substring(item.getUrl().indexOf("url=") + 4);
                    } else if (item.getUrl().startsWith("http://finance.sina.com.cn/") && item.getUrl().contains("?")) {
                        url = item.getUrl().substring(0, item.getUrl().indexOf("?"));
                    } else if (item.getUrl().startsWith("http://cj.sina.com.cn/article/detail/") && item.getUrl().contains("?")) {
                        url = item.getUrl().substring(0, item.getUrl().indexOf("?"));
                    } else if (item.getUrl().contains("?")) {
                        url = item.getUrl().substring(0, item.getUrl().indexOf("?"));
                    }
                    // The click log gets the item's full URL, not the trimmed one.
                    logNewsClick2(stock, item.getUrl());
                    Bundle args = new Bundle();
                    args.putString("web_title", getResources().getString(R.string.news_detail_title));
                    String detailUrl = String.format(UrlConfig.getMobileUrl("detail.html?news_id=%s&&url=%s"), item.getNews_id(), url);
                    args.putString("web_url", detailUrl);
                    args.putBoolean("web_shared", true);
                    args.putString("share_title", item.getTitle());
                    // When the parent content fragment is itself nested, the web page replaces
                    // that parent's parent; otherwise it replaces the parent content fragment
                    // itself.
                    if (getParentContentFragment().getParentFragment() != null) {
                        getParentContentFragment().replaceParentFragment(WebFragment.class, "WebFragment", args);
                    } else {
                        getParentContentFragment().replaceFragment(WebFragment.class, "WebFragment", args);
                    }
                }
            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number advances before the request. A failed later page shows nothing,
                // and onFailure rolls the page number back.
                currentPage++;
                loadNews(currentPage);
            }
        });
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                // Retry always starts over from page 1, which brings the loading state back.
                currentPage = 1;
                loadNews(currentPage);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        currentPage = 1;
        loadNews(currentPage);
    }

    /**
     * Page 1 shows either the empty prompt or the items. Later pages are appended even when empty.
     * hasMore is true only for a full page: 10 items means yes, 7 means no, and a final page of
     * exactly 10 costs one more request, which comes back empty.
     */
    private void showNews(List<StockNews> items) {
        if (currentPage == 1) {
            if (items == null || items.isEmpty()) {
                promptView.showPrompt(R.string.adviser_article_no_content, getAttrTypedValue(R.attr.emptyDrawable).resourceId);
            } else {
                loadMoreAdapter.addData(items);
                promptView.showContent();
            }

        } else {
            loadMoreAdapter.addMoreData(items);
            promptView.showContent();
        }
        if (null != items && items.size() == PAGE_SIZE) {
            loadMoreAdapter.setHasMore(true);
        } else {
            loadMoreAdapter.setHasMore(false);
        }
    }

    /**
     * Asks the adapter to load more only in pull mode, when more pages exist and no load is
     * running.
     */
    public void loadMoreNews() {
        if (loadMoreAdapter.isPullMode()
                && loadMoreAdapter.hasMore()
                && !loadMoreAdapter.isLoading()) {
            loadMoreAdapter.loadMore();
        }
    }

    private void loadNews(final int page) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getCmsUrl(), ApiService.class, false)
                .getStockNews(stock.getMarket(), stock.getDisplayCode(), String.valueOf(page), String.valueOf(PAGE_SIZE), "fdzqapp"), "list", true, new OnDataLoader<List<StockNews>>() {
            @Override
            public void onSuccess(List<StockNews> t) {
                // Results are dropped when they arrive after the fragment stopped being enabled;
                // read flags are applied before display.
                List<StockNews> items = (List<StockNews>) t;
                handleNews(items);
            }

            @Override
            public void onStart() {
                // Only page 1 shows the loading state, so the list stays visible while later pages
                // load.
                if (isEnable() && page == 1) {
                    promptView.showLoading();
                }
            }

            public void handleNews(List<StockNews> items) {
                if (isEnable()) {
                    showNews(markReadStatus(items));
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // Rolls back only if this page is still the current one: if page 3 fails,
                // currentPage returns to 2 and the next load-more asks for 3 again. After a retry
                // has reset currentPage to 1, the stale failure changes nothing. Only page 1
                // failures show the message.
                if (page > 1 && currentPage == page) {
                    currentPage--;
                }
                if (isEnable() && page == 1) {
                    promptView.showPrompt(message);
                }
            }
        });
    }

    /**
     * URL-encodes the article URL and a fixed list URL, then sends a request with no loader
     * attached. Hong Kong stocks are reported as "hk", all others by their exchange.
     */
    private void logNewsClick2(Stock stock, String url) {
        try {
            String encodeUrl = URLEncoder.encode(url, "UTF-8");
            String listUrl = "https://www.app.example/";
            String encodeListUrl = URLEncoder.encode(listUrl, "UTF-8");
            String tag = "3";
            String city = "35";
            String agent = "format";
            apiRequest.subscriber(apiRequest.api("https://cj.sina.com.cn", ApiService.class, false).logNewsClick(stock.isHkExchange() ? "hk" : stock.getExchange(), stock.getDisplayCode(), encodeUrl, encodeListUrl, tag, city, agent), null, true, null, false);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch only logs.
            Log.e(TAG, "UnsupportedEncodingException", e);
        }
    }

    /**
     * Sets each item's read flag in place from the session store and returns the same list; a null
     * or empty list is returned unchanged.
     */
    private List<StockNews> markReadStatus(List<StockNews> items) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setRead(getSession().getBoolean("News:" + StringUtils.md5(items.get(i).getUrl()), false));
            }
        }
        return items;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        if (apiRequest != null) {
            // Drops every pending request from apiRequest, click logs included, before the view is
            // torn down.
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

}
