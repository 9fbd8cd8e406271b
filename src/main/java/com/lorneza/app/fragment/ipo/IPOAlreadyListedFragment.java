/*
 * Shows a pull-to-refresh list of IPO entries fetched from the trade API and keeps live prices on
 * each row. Each start reloads the list. A successful load builds a Stock per entry, fills the
 * adapter, then subscribes every stock for statistics and dynamic quotes, whose callbacks refresh
 * the matching row. The QuoteSubscriber created in onCreate follows the lifecycle: it is
 * registered with QuoteBridge on start, its subscriptions run between resume and pause, and it is
 * released on stop. Callbacks check isEnable() before touching views.
 */
package com.lorneza.app.fragment.ipo;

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
import com.lorneza.app.fragment.adapter.IpoListAdapter;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.model.ipo.IpoListInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class IPOAlreadyListedFragment extends BaseContentFragment implements ConnectionListener {
    private PromptView promptView;
    private ListView listView;
    private ViewStub footerStub;
    private SmartRefreshLayout refreshLayout;
    private RxApiRequest rxRequest;
    private AccountManager accountManager;
    private IpoListAdapter listAdapter;
    /**
     * Owns this fragment's quote subscriptions and is registered with QuoteBridge only between
     * onStart and onStop.
     */
    private QuoteSubscriber quoteManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        quoteManager = new QuoteSubscriber(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must run before initViews, which sets the adapter and listeners on the views
        // it finds.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View rootView) {
        promptView = (PromptView) rootView.findViewById(R.id.promptView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The shared list layout has a header stub, which is pointed at the IPO-listed header and
        // inflated at once, so the header appears before any data arrives.
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewStub_header);
        viewStub.setLayoutResource(R.layout.layout_header_ipo_listed);
        viewStub.inflate();
        footerStub = (ViewStub) rootView.findViewById(R.id.viewStub_footer);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        listAdapter = new IpoListAdapter(getContext());
        listView.setAdapter(listAdapter);

        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View v) {
                loadList();
            }
        });

        // Items reach the adapter only after showList has attached their Stock, so getStock() is
        // set for any row that can be tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IpoListInfo listInfo = (IpoListInfo) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock", listInfo.getStock());
                replaceParentFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
            }
        });

        // Pull-to-refresh reruns the same load, and the refreshing state keeps onStart of the
        // loader from also showing the loading prompt.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadList();
            }
        });

        if (!accountManager.isProfessional()) {
        }
    }

    /**
     * initData is invoked from onStart, so the list reloads each time the fragment starts, for
     * example when returning from stock details.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        loadList();
    }

    private void loadList() {
        // Fetches finished IPOs with the current account token. Results and errors arrive through
        // the OnDataLoader callbacks below, and the request goes through rxRequest, which
        // onDestroyView clears.
        rxRequest.subscriber(rxRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).ipoFinishList(accountManager.getToken(), 2), "list", new OnDataLoader<List<IpoListInfo>>() {
            @Override
            public void onStart() {
                // The loading prompt is skipped during a pull-to-refresh because the refresh
                // header already shows progress.
                if (isEnable() && !refreshLayout.isRefreshing()) {
                    promptView.showLoading();
                }
            }

            @Override
            public void onSuccess(List<IpoListInfo> o) {
                List<IpoListInfo> list = (List<IpoListInfo>) o;
                handleList(list);
            }

            @Override
            public void onFailure(String code, String message) {
                if (isEnable()) {
                    // Passing false ends the refresh as failed. The server message then replaces
                    // the list, and clicking that prompt retries loadList.
                    refreshLayout.finishRefresh(false);
                    promptView.showPrompt(message);
                }
            }

            public void handleList(List<IpoListInfo> list) {
                // Results that arrive when isEnable() is false are dropped, leaving the views
                // untouched.
                if (isEnable()) {
                    refreshLayout.finishRefresh(true);
                    showList(list);
                }
            }
        });
    }

    private void showList(final List<IpoListInfo> list) {
        // A null or empty response shows the common empty prompt and leaves the adapter contents
        // unchanged.
        if (list == null || list.isEmpty()) {
            promptView.showPrompt(R.string.common_empty);
        } else {
            promptView.showContent();
            // Each entry gets a Stock built from its name, product code, market, exchange code and
            // ei. The item click handler and the quote requests both read it back through
            // getStock().
            for (IpoListInfo info : list) {
                Stock stock = new Stock(info.getName(), info.getProduct_code(), info.getMarket());
                stock.setExchange(info.getExchange_code());
                stock.setEi(info.getEi());
                info.setStock(stock);
            }
            // clearAddAll is used so that a refresh replaces the rows rather than duplicating
            // them.
            listAdapter.clearAddAll(list);
            prefetchQuotes(list);
        }
    }

    private void prefetchQuotes(final List<IpoListInfo> list) {
        if (!isEnable()) return;
        if (list.isEmpty()) return;
        // The subscription work is posted rather than run inline, and it captures the same list
        // that was just given to the adapter.
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                // Dropping earlier subscriptions first keeps repeated loads from stacking
                // duplicate quote listeners.
                quoteManager.unsubscribeAndClear();
                for (int i = 0; i < list.size(); i++) {
                    final IpoListInfo info = list.get(i);
                    Stock stock = info.getStock();
                    // Each listener captures its own info, so an update refreshes only that
                    // entry's row.
                    quoteManager.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int action, Stock stock) {
                            if (isEnable()) {
                                listAdapter.refreshPrice(listView, info);
                            }
                        }
                    });
                    // The flag is true for US or HS exchange stocks and for professional accounts.
                    // For example, a stock on neither exchange viewed by a non-professional
                    // account is requested with false.
                    quoteManager.requestDyna(stock, stock.isUsExchange() || stock.isHsExchange() || accountManager.isProfessional(),
                            new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int action, Stock stock) {
                                    if (isEnable()) {
                                        listAdapter.refreshPrice(listView, info);
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (quoteManager != null) {
            // While started, this fragment receives connection changes through onConnected, and
            // onStop detaches it again.
            quoteManager.setStateListener(this);
        }
        if (quoteManager != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    QuoteBridge.getInstance().addSubscriber(quoteManager);
                }
            });
        }
        initData(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions run only while the fragment is resumed, and onPause stops them through the
        // same posted path.
        if (quoteManager != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteManager != null) {
                        quoteManager.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (quoteManager != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteManager != null) {
                        quoteManager.stopSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown mirrors onStart. The state listener and receive listeners are removed at once,
        // while release and removal from QuoteBridge are posted like the registration was.
        if (quoteManager != null) {
            quoteManager.setStateListener((ConnectionListener) null);
        }
        if (quoteManager != null) {
            quoteManager.clearListeners();
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteManager != null) {
                        quoteManager.release();
                    }
                    QuoteBridge.getInstance().removeSubscriber(quoteManager);
                }
            });
        }
    }

    @Override
    public void onConnected() {
        // On a new connection, subscriptions restart only when isRunning() is true.
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quoteManager != null && quoteManager.isRunning()) {
                    quoteManager.startSubscriptions();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDestroyView() {
        // Pending list requests are ended through rxRequest before the view hierarchy is torn
        // down.
        if (rxRequest != null) {
            rxRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
