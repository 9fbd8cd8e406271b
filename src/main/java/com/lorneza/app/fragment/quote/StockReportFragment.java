/*
 * Lists a stock's announcements in a RecyclerView ten at a time, marks opened items as read and
 * opens them in a WebFragment hosted by DynamicActivity. initData and the prompt's retry tap reset
 * page to 1, and load-more bumps it, before calling loadReports. Each reply passes through
 * applyReadState, which restores read flags saved in the session, and then through showReports,
 * which either fills the first page or appends, and sets hasMore. The page field is shared by
 * these callbacks: a failed later page rolls it back, so the next load-more asks for the same page
 * again.
 */
package com.lorneza.app.fragment.quote;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.StockReportAdapter;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.quote.StockReport;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.LoadMoreRecyclerAdapter;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.utils.StringUtils;

public class StockReportFragment extends BaseContentFragment {

    /**
     * Sent as the page size and used to infer more data: a reply of exactly 10 items means another
     * page may exist.
     */
    private static final int PAGE_SIZE = 10;
    private static final String ARG_STOCK = "stock";
    private RecyclerView recyclerView;
    private StockReportAdapter adapter;
    private LoadMoreRecyclerAdapter<StockReport> loadMoreAdapter;
    private PromptView promptView;
    /**
     * A 1-based index of the page most recently asked for. showReports reads it to choose between
     * replacing the list and appending to it.
     */
    private int page = 1;
    private Stock stock;
    private RxApiRequest apiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        adapter = new StockReportAdapter(getContext());
        if (getArguments() != null) {
            stock = getArguments().getParcelable(ARG_STOCK);
        }
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockReportFragment.java", StockReportFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockReportFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 58);
    }

    /**
     * Runs as the body of onCreateView when the closure proceeds. It inflates fragment_stock_news
     * without attaching it, and the superclass view is dropped.
     */
    static final View createView(StockReportFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_stock_news, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockReportViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static createView access to the superclass onCreateView.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The divider is resolved against the activity's theme.
        Drawable drawable = getResources().getDrawable(R.drawable.common_list_divider, getActivity().getTheme());
        decoration.setDrawable(drawable);
        recyclerView.addItemDecoration(decoration);

        // The load-more wrapper owns the RecyclerView and wraps adapter. Pull mode must be on for
        // the public loadMore to do anything.
        loadMoreAdapter = new LoadMoreRecyclerAdapter<>(adapter);
        loadMoreAdapter.setIsPullMode(true);
        loadMoreAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Opening an item marks it read in memory and stores "Report:" plus
                // StringUtils.md5 of its event id in the session, so applyReadState can restore
                // the flag on later loads. The row is then redrawn.
                StockReport item = adapter.getItem(position);
                item.setRead(true);
                getSession().saveBoolean("Report:" + StringUtils.md5(item.getEventId()), true);
                adapter.notifyItemChanged(position);
                String newURl = null;
                // The link is chosen in three cases. For an HS stock with a pdf link, the PDF
                // viewer URL is used. For an HS stock without one, or for any item with an empty
                // event id, the item's url is used. Otherwise the mobile report-detail page is
                // used; for example, event id 123 gives report-detail.html?eventid=123.
                if (TextUtils.isEmpty(item.getEventId()) || stock.isHsExchange()) {
                    if (!TextUtils.isEmpty(item.getPdf_link()) && stock.isHsExchange()) {
                        newURl = UrlConfig.getPdfViewerUrl(item.getPdf_link());
                    } else {
                        newURl = item.getUrl();
                    }
                } else {
                    newURl = UrlConfig.getMobileUrl("report-detail.html?eventid=") + item.getEventId();
                }
                // An empty link only logs and returns, and the item stays marked as read.
                if (TextUtils.isEmpty(newURl)) {
                    Log.e(TAG,"newURl is null");
                    return;
                }
                // DynamicActivity receives the fragment class name and an args bundle with the
                // title and URL, with sharing turned off.
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_title", getResources().getString(R.string.report_detail_title));
                bundle.putString("web_url", newURl);
                bundle.putBoolean("web_shared", false);
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", bundle);
                startActivity(intent);
            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; onFailure undoes this if that page
                // fails.
                page++;
                loadReports(page);

            }

        });

        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                // A retry from the prompt always starts again from the first page.
                page = 1;
                loadReports(page);

            }
        });
    }

    /**
     * Lets a caller ask for the next page. It does nothing unless pull mode is on, more data is
     * expected and no load is running, which stops one page from being requested twice.
     */
    public void loadMore() {
        if (loadMoreAdapter.isPullMode() && loadMoreAdapter.hasMore()
                && !loadMoreAdapter.isLoading()) {
            loadMoreAdapter.loadMore();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        page = 1;
        loadReports(page);

    }

    /**
     * Example: on page 1, an empty or null reply shows the empty prompt with the theme's
     * emptyDrawable; otherwise the items become the list. Later pages are appended as given. Only
     * a reply of exactly 10 leaves hasMore true, so 7 items or null end paging. When the last page
     * holds exactly 10, one extra request returns fewer items and turns paging off.
     */
    private void showReports(List<StockReport> reports) {
        if (page == 1) {
            if (reports == null || reports.isEmpty()) {
                promptView.showPrompt(R.string.adviser_article_no_content, getAttrTypedValue(R.attr.emptyDrawable).resourceId);
            } else {
                loadMoreAdapter.addData(reports);
                promptView.showContent();
            }
        } else {
            loadMoreAdapter.addMoreData(reports);
            promptView.showContent();
        }
        if (reports != null && reports.size() == PAGE_SIZE) {
            loadMoreAdapter.setHasMore(true);
        } else {
            loadMoreAdapter.setHasMore(false);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadReports(final int page) {
        String args = "";
        apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class)
                .getStockAnnouncement(args, stock.getExchange().startsWith("HK") ? "hk" : stock.getExchange(),
                        stock.getDisplayCode(), String.valueOf(page), String.valueOf(PAGE_SIZE)),
                "lists", true, new OnDataLoader<List<StockReport>>() {
            @Override
            public void onSuccess(List<StockReport> object) {
                onReportsLoaded(object);
            }

            @Override
            public void onStart() {
                // The full-screen loading state appears only for the first page; later pages rely
                // on the load-more adapter.
                if (isEnable() && page == 1) {
                    promptView.showLoading();
                }
            }

            public void onReportsLoaded(List<StockReport> stockReports) {
                if (isEnable())
                    showReports(applyReadState(stockReports));
            }

            @Override
            public void onFailure(String code, String message) {
                // The field is decremented only if it still equals the failed page, so a newer
                // page request is not undone. For example, if page 3 fails while the field is 3,
                // it drops to 2, and the next load-more asks for 3 again. Only a first-page
                // failure shows the message.
                if (page > 1 && StockReportFragment.this.page == page)
                    StockReportFragment.this.page--;
                if (isEnable() && page == 1)
                    promptView.showPrompt(message);
            }
        });
    }

    // Restores the read flag stored in the session when an item was opened
    private List<StockReport> applyReadState(List<StockReport> reports) {
        // A null or empty list is returned unchanged. Each item's flag is taken from its session
        // key, defaulting to unread.
        if (reports != null && !reports.isEmpty()) {
            for (int i = 0; i < reports.size(); i++) {
                reports.get(i).setRead(getSession().getBoolean("Report:" + StringUtils.md5(reports.get(i).getEventId()), false));
            }
        }
        return reports;
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are dropped before the view goes away.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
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

}
