/*
 * Shows a paged list of IPO orders of order type 2, drawn by IpoOrderDetailAdapter inside a
 * LoadMoreRecyclerAdapter. onActivityCreated runs findViews, initViews and initData in that order,
 * and initData asks for page 1. Scrolling to the end loads the next page. A prompt click, or
 * becoming visible while the session flag is set, reloads from page 1. The field page records the
 * latest page asked for: a response for any other page is dropped, and a failed later page moves
 * the field back by one. Pending requests are cancelled in onDestroyView.
 */
package com.lorneza.app.fragment.ipo;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.IpoOrderDetailAdapter;
import com.lorneza.app.model.ipo.IpoOrderNew;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.recyleview.LoadMoreRecyclerAdapter;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * @Description:IPO订单撤销列表
 */
public class IPOOrderRescindedFragment extends BaseContentFragment {

    private PromptView promptView;
    private RecyclerView recyclerView;
    private IpoOrderDetailAdapter orderAdapter;
    private LoadMoreRecyclerAdapter<IpoOrderNew> loadMoreAdapter;
    private AccountManager accountManager;
    private RxApiRequest apiRequest;

    /**
     * The same type goes to the adapter mode and to the ipoDetailNew request, so the rows the
     * server returns match the layout the adapter draws.
     */
    private static final int orderType = 2;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        orderAdapter = new IpoOrderDetailAdapter(getContext());
        orderAdapter.setMode(orderType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_recyler, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: findViews fills promptView and recyclerView before initViews uses them,
        // and initViews installs the listeners before initData sends the first request.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(final View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.common_list_divider, getActivity().getTheme()));
        recyclerView.addItemDecoration(itemDecoration);
        // The wrapper owns appending through addMoreData, while page-1 clearing goes straight to
        // orderAdapter in showOrders.
        loadMoreAdapter = new LoadMoreRecyclerAdapter<>(orderAdapter);
        loadMoreAdapter.setIsPullMode(true);
        loadMoreAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(loadMoreAdapter);
        
        // 关闭内嵌滚动
        recyclerView.setNestedScrollingEnabled(false);

        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The field moves before the request so the callbacks can compare it with the page
                // they were started for; e.g. field 2 becomes 3 and page 3 is requested.
                page++;
                loadPage(page);
            }
        });

        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying restarts at page 1, which makes showOrders replace the rows rather than
                // append them.
                page = 1;
                loadPage(page);
            }
        });
    }

    /**
     * Shared by the load-more listener, the prompt, the visibility refresh and the callbacks; a
     * page of exactly pageSize rows is taken to mean more may follow.
     */
    private int page = 1;
    private static final int pageSize = 10;

    @Override
    protected void initData(final Bundle savedInstanceState) {
        loadPage(page);
    }

    /**
     * The parameter shadows the field, so the callbacks see the page this request was made for,
     * and reach the current field through IPOOrderRescindedFragment.this.page.
     */
    private void loadPage(final int page) {
        ApiService service = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false);
        apiRequest.subscriber(service.ipoDetailNew(accountManager.getToken(), page, pageSize, orderType), "list", new OnDataLoader<List<IpoOrderNew>>() {
            @Override
            public void onSuccess(List<IpoOrderNew> list) {
                // Drops stale results: if a reload set the field back to 1 while page 3 was still
                // pending, the page 3 rows are ignored.
                if (page == IPOOrderRescindedFragment.this.page) {
                    showOrders(list);
                }
            }

            @Override
            public void onStart() {
                // The full loading prompt is shown only for the first page; later pages keep the
                // current rows on screen.
                if (isEnable() && page == 1) {
                    promptView.showLoading();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Example: page 3 fails while the field is still 3, so the field becomes 2 and the
                // next load-more asks for page 3 again. Page 1 is never moved back.
                if (page > 1 && page == IPOOrderRescindedFragment.this.page) {
                    IPOOrderRescindedFragment.this.page = page - 1;
                }
                // Only a first-page failure replaces the content with the error message.
                if (isEnable() && page == 1) {
                    promptView.showPrompt(msg);
                }
            }
        });

    }

    private void showOrders(final List<IpoOrderNew> list) {
        if (isEnable()) {
            // This reads the field rather than the response's page; onSuccess calls it only when
            // the two match.
            if (page == 1) {
                if (list != null && !list.isEmpty()) {
                    // Clearing first makes a page-1 load replace the old rows instead of adding to
                    // them.
                    orderAdapter.clear();
                    loadMoreAdapter.addMoreData(list);
                    promptView.showContent();
                } else {
                    promptView.showPrompt(R.string.adviser_article_no_content, getAttrTypedValue(R.attr.emptyIpoDrawable).resourceId);
                }
            } else {
                loadMoreAdapter.addMoreData(list);
                promptView.showContent();
            }
            // E.g. 10 rows keep load-more on, while 7 rows or a null list turn it off, so
            // onLoadMore stops firing.
            if (list != null && list.size() == pageSize) {
                loadMoreAdapter.setHasMore(true);
            } else {
                loadMoreAdapter.setHasMore(false);
            }

        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // The session flag asks for one reload the next time this tab is shown; it is reset after
        // the request so it fires only once.
        if (isEnable() && isVisibleToUser && getSession().getBoolean("refreshRescindedFragmentDate", false)) {
            page = 1;
            loadPage(page);
            getSession().put("refreshRescindedFragmentDate", false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        if (apiRequest != null) {
            // Cancelling here stops the callbacks from touching views after they are destroyed.
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

}
