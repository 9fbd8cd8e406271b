/*
 * Shows the signed-in account's IPO orders as a paged list and lets the user cancel an order. The
 * first page is requested from initData. Scrolling to the end requests the next page, and the
 * retry prompt restarts from page one. Every response is tagged with its page number and applied
 * only if that page is still currentPage, so an outdated response cannot overwrite newer results.
 * A cancel tap from the adapter builds a confirmation dialog whose confirm button sends the cancel
 * request, and success reloads page one.
 */
package com.lorneza.app.fragment.ipo;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.recyleview.LoadMoreRecyclerAdapter;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class IPOOrderDetailFragment extends BaseContentFragment {
    /**
     * Rows asked for per request. A response holding exactly this many rows is taken to mean more
     * pages may follow.
     */
    private static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 1;
    private PromptView promptView;

    private RecyclerView recyclerView;

    private AccountManager accountManager;

    private RxApiRequest apiRequest;

    private IpoOrderDetailAdapter adapter;

    private LoadMoreRecyclerAdapter<IpoOrderNew> loadMoreAdapter;

    /**
     * The most recently requested page number. Every response is compared against it before being
     * applied.
     */
    private int currentPage = FIRST_PAGE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        adapter = new IpoOrderDetailAdapter(getContext());
        adapter.setMode(1);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_recyler, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The three setup steps run here, after getView() exists, and in this order. initViews
        // needs the found views, and initData's first request should start only after the
        // listeners are attached.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View rootView) {
        promptView = (PromptView) rootView.findViewById(R.id.promptView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        // The divider drawable is resolved against the activity's theme, so it follows themed
        // attributes.
        divider.setDrawable(getResources().getDrawable(R.drawable.common_list_divider, getActivity().getTheme()));
        recyclerView.addItemDecoration(divider);
        loadMoreAdapter = new LoadMoreRecyclerAdapter<>(adapter);
        loadMoreAdapter.setIsPullMode(true);
        loadMoreAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The counter moves before the request is sent. If a later page fails, it is moved
                // back and a toast is shown.
                currentPage++;
                loadPage(currentPage);
            }
        });
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying always restarts at the first page, so the result replaces the list
                // instead of being appended to it.
                currentPage = FIRST_PAGE;
                loadPage(currentPage);
            }
        });

        adapter.setListener(new IpoOrderDetailAdapter.OrderCancelListener() {
            @Override
            public void onCancel(IpoOrderNew order) {

                showCancelDialog(order);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadPage(currentPage);
    }

    private void loadPage(final int page) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false)
                .ipoDetailNew(accountManager.getToken(), page, PAGE_SIZE, 1), "list", new OnDataLoader<List<IpoOrderNew>>() {
            @Override
            public void onStart() {
                // The full-screen loading state appears only for the first page. Later pages rely
                // on the load-more footer.
                if (isEnable() && page == FIRST_PAGE) {
                    promptView.showLoading();
                }
            }

            @Override
            public void onSuccess(List<IpoOrderNew> data) {
                // Outdated responses are dropped. For example, if a retry resets currentPage to 1
                // while page 3 is still loading, page 3's result is discarded when it arrives.
                if (page == currentPage) {
                    showOrders(data);
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // A first-page failure replaces the list with a prompt whose click retries. For a
                // later page, say currentPage 3 failing, the counter returns to 2, so the next
                // load-more asks for page 3 again.
                if (isEnable() && page == FIRST_PAGE) {
                    promptView.showPrompt(strMsg);
                } else if (page > FIRST_PAGE && page == currentPage) {
                    currentPage--;
                    if (isEnable()) {
                        showToast(strMsg);
                    }
                }
            }
        });
    }

    private void showOrders(List<IpoOrderNew> data) {
        if (isEnable()) {
            // On the first page the adapter is cleared before rows are added, so a reload replaces
            // the list. An empty or null result shows the empty prompt with the themed empty-IPO
            // drawable.
            if (currentPage == FIRST_PAGE) {
                if (data != null && !data.isEmpty()) {
                    adapter.clear();
                    loadMoreAdapter.addMoreData(data);
                    promptView.showContent();
                } else {
                    adapter.clear();
                    promptView.showPrompt(R.string.adviser_article_no_content, getAttrTypedValue(R.attr.emptyIpoDrawable).resourceId);
                }

            } else {
                loadMoreAdapter.addMoreData(data);
                promptView.showContent();
            }

            // Example: 10 rows keep load-more enabled, while 7 rows or null disable it. A last
            // page that is exactly full therefore costs one more request that comes back short.
            if (data != null && data.size() == PAGE_SIZE) {
                loadMoreAdapter.setHasMore(true);
            } else {
                loadMoreAdapter.setHasMore(false);
            }
        }
    }

    private void cancelOrder(final IpoOrderNew order) {
        // Cancelling sends both the session token and the trade token, plus the order's exchange
        // code and symbol.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .ipoCancel(
                        accountManager.getToken(),
                        accountManager.getTradeToken(),
                        order.getExchange_code(),
                        order.getSymbol()),
                true,
                new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                        Log.d("ipoCancel onStart");
                    }

                    @Override
                    public void onSuccess(String msg) {
                        if (isEnable()) {
                            Log.d("ipoCancel=" + msg);
                            // The toast text comes from getParserResult()'s message, not from the
                            // msg argument.
                            ToastUtils.showSuccessToast(getContext(), getParserResult().getMessage());
                            // The list is reloaded from page one so the cancelled order's new
                            // state is shown. A true flag is also stored in the session under
                            // "refreshRescindedFragmentDate".
                            currentPage = FIRST_PAGE;
                            loadPage(currentPage);
                            getSession().put("refreshRescindedFragmentDate", true);
                        }
                    }

                    @Override
                    public void onFailure(String errorNo, String strMsg) {
                        Log.d(TAG, "ipoCancel onFailure code:" + errorNo + "," + strMsg);
                        if (isEnable()) {
                            showToast(strMsg);
                        }
                    }
                });
    }

    private void showCancelDialog(final IpoOrderNew order) {
        if (isEnable()) {
            final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
            // The message depends on the loan amount: a value above 0 picks the financing text,
            // zero or below picks the cash text. A null loan amount leaves the dialog's default
            // message.
            if (order.getLoan_amt() != null) {
                double loanAmt = Double.parseDouble(order.getLoan_amt());
                if (loanAmt > 0) {
                    dialog.setMessage(R.string.IPO_trade_financing_rescinded_message);
                } else {
                    dialog.setMessage(R.string.IPO_trade_cashing_rescinded_message);
                }
            }

            //设置左右按钮文字跟事件。
            dialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel),
                    new CommonBigAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            // The confirm button sends the cancel request for the order captured when the dialog
            // was built.
            dialog.setRightButtonInfo(getString(R.string.trade_account_select_submit),
                    new CommonBigAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder(order);
                        }
                    }
            );
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Cancels every pending list and cancel request before the view is torn down, so their
        // callbacks no longer run against it.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }
}
