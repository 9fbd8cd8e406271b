/*
 * Lets the user find stocks: it shows local search history with a grid of hot stocks, runs a
 * keyword search against the stock API as the user types, and adds or removes a result from the
 * optional list. onActivityCreated finds the views, wires the listeners and then loads history and
 * hot stocks. Text changes go to search2, which cancels the previous request so that only the
 * latest keyword's results arrive. History and search results both pass through showSearchResults,
 * which moves the hot-stock grid between the list header and headerContainer. Network calls run
 * through apiRequest and local store work through loadManager, and onDestroyView cancels both.
 */
package com.lorneza.app.fragment.quote;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.cache.StockService;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.SearchAdapter;
import com.lorneza.app.fragment.adapter.StockHotAdapter;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.SearchEditText;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import rx.Subscription;

public class SearchFragment extends BaseContentFragment {

    /**
     * Used for the token, suid, uid and login state on every request and every history write.
     */
    private AccountManager userManager;
    private RxApiRequest apiRequest;
    private RxTaskManager loadManager;
    /**
     * The single in-flight search request. search2 and the text and clear listeners cancel it
     * before anything replaces or clears the results.
     */
    private Subscription searchSubscription;
    private SearchEditText searchEditText;
    private String searchKeyword;
    /**
     * Holds a freshly inflated hot-stock grid only while there is no history; it is hidden and
     * emptied whenever the grid lives in the list header instead.
     */
    private LinearLayout headerContainer;
    private PromptView promptView;
    private ListView listView;
    private GridView hotGridView;
    private StockService optionalStore;
    /**
     * List footer row. Tapping it clears the search history.
     */
    private View footerView;
    /**
     * List header that carries the hot-stock grid while history rows are shown.
     */
    private View hotStockView;
    /**
     * Set from the "tradeSearch" argument. When true, picking a stock returns it to the caller,
     * indexes and plates are refused, the search call sends "0" instead of "1", and the adapter's
     * self toggle is hidden.
     */
    private boolean tradeMode = false;
    
    /**
     * Created once and kept across view recreation. Whichever grid is currently attached shares
     * this adapter.
     */
    private StockHotAdapter hotAdapter;
    private SearchAdapter searchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getContext());
        optionalStore = new StockService(getContext());
        loadManager = new RxTaskManager();

        Bundle arguments = getArguments();
        // Without the argument, or with no arguments at all, tradeMode stays false, so the
        // fragment opens stock details.
        if (arguments != null && arguments.containsKey("tradeSearch")) {
            tradeMode = arguments.getBoolean("tradeSearch");
        }
    }

    /**
     * Filled by the static initializer before any instance exists; onCreateView needs it to build
     * each join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("SearchFragment.java", SearchFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.SearchFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 81);
    }

    /**
     * Called back with the state array from onCreateView. It runs the base class's onCreateView
     * only for its side effects, discards its view, and returns the search layout inflated without
     * attaching it to the container.
     */
    static final View createFragmentView(SearchFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect's return value is the view the closure produced.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new SearchFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * Lets createFragmentView, a static method, reach the base class's onCreateView on a given
     * instance.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initViews uses the views that findViews sets, and initData's loaders
        // fill adapters that initViews creates.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);
        headerContainer = (LinearLayout) view.findViewById(R.id.headerStub);
        // The footer and header are inflated here but are only attached to the list by
        // showSearchResults.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_search, null);
        hotStockView = LayoutInflater.from(getContext()).inflate(R.layout.layout_stock_hot, null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Adapters survive view recreation, so this reuses their data instead of replacing it.
        if(hotAdapter == null) {
            hotAdapter = new StockHotAdapter(getContext());
        }
        if(searchAdapter == null) {
            searchAdapter = new SearchAdapter(getContext());
        }

        searchAdapter.setSelfVisible(!tradeMode);

        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts header rows, so the position maps correctly. A header
                // or footer added without data yields null, which the check below skips.
                Stock stock = (Stock) parent.getItemAtPosition(position);
                if (stock != null) {
                    stock.setSuid(userManager.getSuid());
                    // Stored in seconds: for example, 1700000000123 ms becomes 1700000000.
                    stock.setSearch((int)(System.currentTimeMillis() / 1000));
                    // The history write runs on loadManager so it stays off the click handler, and
                    // it is queued before the fragment navigates away.
                    loadManager.executeConsumer(new RxTaskManager.StringConsumer() {
                        @Override
                        public void consume(String s) {
                            optionalStore.addSearchHistory(userManager.getSuid(), stock);
                        }
                    });

                    if (tradeMode) {
                        if (stock.isIndex() || stock.isPlate()) {
                            showToast(R.string.trade_place_stock_no_deal);
                            // Returning here also skips the analytics event, so only accepted
                            // picks are tracked.
                            return;
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("stock", stock);
                            // Hands the chosen stock back under the key "stock" and closes the
                            // search.
                            setResult(Activity.RESULT_OK, bundle);
                            popBackStack();
                        }
                    } else {
                        // The keyboard is hidden before leaving so it doesn't stay open over the
                        // details screen.
                        hideSoftInput();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stock", stock);
                        replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
                    }

                    AnalyticsProvider.getInstance().track2(
                            "check_stock", EventConstants.entrancePage("搜索列表"));
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadManager.executeConsumer(new RxTaskManager.StringConsumer() {
                    @Override
                    public void consume(String s) {
                        optionalStore.clearSearchHistory(userManager.getSuid());
                    }
                });

                // Called right after queueing the clear, without waiting for it, so the UI shows
                // the empty-history state at once.
                showHistoryPanel();
            }
        });

        hotAdapter.setOnItemClickListener(new StockHotAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Unlike list taps, picks from the hot grid record no history and send no
                // analytics event.
                Stock stock = (Stock) hotAdapter.getItem(position);
                hideSoftInput();
                if (tradeMode) {
                    if (stock.isIndex() || stock.isPlate()) {
                        showToast(R.string.trade_place_stock_no_deal);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stock", stock);
                        setResult(Activity.RESULT_OK, bundle);
                        popBackStack();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("stock", stock);
                    replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
                }
            }
        });
        searchAdapter.setOnItemSelectListener(new SearchAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Toggling needs a signed-in user. Otherwise the login screen opens and nothing
                // else happens.
                if (userManager.isLoggedIn()) {
                    final Stock stock = (Stock) searchAdapter.getItem(position);
                    // An isSelf value of 1 means the stock is already optional, so a tap removes
                    // it. Any other value adds it and also records the stock in history.
                    if (1 == stock.getIsSelf()) {
                        deleteOptional(stock);
                        AnalyticsProvider.getInstance().track2("delete_optional",
                                EventConstants.entranceProperties("搜索"));
                    } else {
                        stock.setSuid(userManager.getSuid());
                        stock.setSearch((int)(System.currentTimeMillis() / 1000));
                        loadManager.executeConsumer(new RxTaskManager.StringConsumer() {
                            @Override
                            public void consume(String s) {
                                optionalStore.addSearchHistory(userManager.getSuid(), stock);
                            }
                        });
                        addOptional(stock);
                        AnalyticsProvider.getInstance().track2("add_optional",
                                EventConstants.marketContractEntrance(stock.getMarket(), stock.getDisplayCode(), "搜索"));
                    }
                } else {
                    setContentFragment(UserLoginFragment.class, "UserLoginFragment", null);
                }
            }
        });


        searchEditText = (SearchEditText) LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_view, null);
        // The search box lives in the action bar, so onDestroyView has to remove it again.
        getCustomActionBar().setCustomView(searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This checks the box's own text while the keyword is read from v. Both refer to
                // the same field.
                if (TextUtils.isEmpty(searchEditText.getText())) {
                    showToast(R.string.stock_search_validate_null_keywords);
                } else {
                    searchKeyword = v.getText().toString();
                    search2(searchKeyword);
                    hideSoftInput();
                }
                // The action is always consumed, even when empty input only produces a toast.
                return true;
            }
        });

        searchEditText.setOnTextChangedListener(new SearchEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("onTextChanged " + s);
                // Every keystroke starts a search. search2 drops the previous request, so fast
                // typing leaves only the last keyword's result.
                if (s.length() > 0) {
                    searchKeyword = String.valueOf(s);
                    search2(searchKeyword);
                } else {
                    // Clearing the text by deleting it cancels the pending search and empties the
                    // list, but it does not reload history the way the clear button does.
                    if (searchSubscription != null)
                        apiRequest.unSubscription(searchSubscription);

                    searchAdapter.clear();
                }
            }
        });

        searchEditText.setOnClearClickListener(new SearchEditText.OnClearClickListener() {
            @Override
            public void OnClearClick() {
                Log.d("OnClearClick");
                if (searchSubscription != null)
                    apiRequest.unSubscription(searchSubscription);

                searchAdapter.clear();
                // The clear button returns to the history view.
                loadLocalStocks();
            }
        });

        // Opens the keyboard on the search box as soon as the screen is ready.
        showSoftInput(searchEditText);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadLocalStocks();
        // The two loads run independently. Hot stocks fill hotAdapter whenever they arrive,
        // whichever grid it is attached to.
        loadHotStocks();
    }

    private void loadLocalStocks() {
        // The loading state stays until applyHistory runs showResults, which replaces it with
        // content or a prompt.
        promptView.showLoading();

        loadManager.executeLoader(new RxTaskManager.ResultLoader() {
            @Override
            public Object load(String url) {
                // The url parameter is ignored; history comes from the local store for the current
                // suid.
                return loadHistory(url);
            }

            @Override
            public void accept(Object data) {
                applyHistory((List<Stock>) data);
            }


            public List<Stock> loadHistory(String url) {
                return optionalStore.findSearchHistory(userManager.getSuid());
            }

            public void applyHistory(List<Stock> data) {
                // Skips the UI update when isEnable() reports false, for example after the view
                // has gone while the load was running.
                if (isEnable()) {
                    showResults(data, true);
                }
            }
        });
    }


    private void showHistoryPanel() {
        // Detaches the footer and the list header so the emptied list shows no clear-history row
        // and no second hot-stock grid.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(hotStockView);
        }

        searchAdapter.clear();

        headerContainer.setVisibility(View.VISIBLE);
        // Shadows the field. A new grid is inflated for headerContainer, and hotGridView now
        // points to it rather than to the list header's grid.
        final View hotStockView = LayoutInflater.from(getContext()).inflate(R.layout.layout_stock_hot, null);
        hotGridView = (GridView) hotStockView.findViewById(R.id.gridView);
        hotGridView.setAdapter(hotAdapter);

        headerContainer.addView(hotStockView);
        // Shows the same empty-history prompt that showSearchResults shows for empty history.
        promptView.showPrompt(R.string.stock_search_history_empty, getAttrTypedValue(R.attr.emptyHistoryDrawable).resourceId);

    }


    private void showResults(final List<Stock> data, boolean history) {
        // Passes a null keyword, so the adapter is not given a search term while history is shown.
        showSearchResults(data, history, null);
    }

    private void showSearchResults(final List<Stock> data, boolean history, String keyword) {
        searchAdapter.setKeyword(keyword);

        // History with rows puts the hot grid in the list header. Empty history puts it in
        // headerContainer above a prompt. Search results show no hot grid at all.
        if (history) {
            if (data != null && data.size() > 0) {
                // The count checks keep the header and footer from being added twice when history
                // is shown again.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(hotStockView);
                }
                // The adapter is set after the header and footer are added, because older ListView
                // versions reject addHeaderView once an adapter is set.
                listView.setAdapter(searchAdapter);
                searchAdapter.clearAddAll(data);
                hotGridView = (GridView) hotStockView.findViewById(R.id.gridView);
                hotGridView.setAdapter(hotAdapter);
                // The grid now lives in the list header, so the standalone copy in headerContainer
                // is hidden and discarded.
                headerContainer.setVisibility(View.GONE);
                headerContainer.removeAllViews();
                promptView.showContent();
            } else {
                headerContainer.setVisibility(View.VISIBLE);
                final View hotStockView = LayoutInflater.from(getContext()).inflate(R.layout.layout_stock_hot, null);
                hotGridView = (GridView) hotStockView.findViewById(R.id.gridView);
                hotGridView.setAdapter(hotAdapter);

                // Emptied first so repeated empty-history loads don't stack several grids.
                headerContainer.removeAllViews();
                headerContainer.addView(hotStockView);
                promptView.showPrompt(R.string.stock_search_history_empty, getAttrTypedValue(R.attr.emptyHistoryDrawable).resourceId);
            }
        } else {
            headerContainer.setVisibility(View.GONE);
            headerContainer.removeAllViews();
            // Search results drop the clear-history footer and the hot-stock header, leaving only
            // matches.
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(hotStockView);
            }
            listView.setAdapter(searchAdapter);
            // A null or empty result shows the no-match prompt. The adapter keeps its previous
            // rows behind that prompt because clearAddAll is only called when there is data.
            if (data != null && data.size() > 0) {
                searchAdapter.clearAddAll(data);
                promptView.showContent();
            } else {
                promptView.showPrompt(R.string.stock_search_empty, getAttrTypedValue(R.attr.emptySearchDrawable).resourceId);
            }
        }
    }

    private void showHotStocks(final List<Stock> data) {
        hotAdapter.clearAddAll(data);
    }

    /**
     * The parameter grant_type carries the search keyword. The previous subscription is cancelled
     * first, so only one search is ever outstanding.
     */
    private void search2(String grant_type) {
        if (searchSubscription != null) {
            apiRequest.unSubscription(searchSubscription);
        }
        // The third argument tells the API which market scope to search: "0" in trade mode and "1"
        // otherwise. The keyword is also passed to showSearchResults for the adapter.
        searchSubscription = apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class).search(userManager.getToken(), grant_type, tradeMode ? "0" : "1"), "list", true, new OnDataLoader<List<Stock>>() {
            @Override
            public void onSuccess(List<Stock> data) {
                applyResults(data);
            }

            @Override
            public void onStart() {
                Log.d("optionalList onStart");
            }

            public void applyResults(List<Stock> data) {
                Log.d("optionalList onSuccess");
                if (isEnable()) {
                    showSearchResults(data, false, grant_type);
                }

            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "optionalList onFailure code:" + code +"," + msg);
                // Failures are shown as a toast only while the fragment is still enabled; the list
                // is left as it was.
                if (isEnable()) {
                    showToast(msg);
                }
            }
        });
    }

    private void loadHotStocks() {
        // The subscription is not stored, so nothing cancels it early; only unAllSubscription in
        // onDestroyView stops it. Failures are only logged, which leaves the hot grid empty.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getCmsUrl(), ApiService.class).hotStock("9"), "list", true, new OnDataLoader<List<Stock>>() {
            @Override
            public void onSuccess(List<Stock> data) {
                applyHotStocks(data);
            }

            @Override
            public void onStart() {
                Log.d("hotStock onStart");
            }

            public void applyHotStocks(List<Stock> data) {
                Log.d("hotStock onSuccess");
                if (isEnable()) {
                    showHotStocks(data);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "hotStock onFailure code:" + code +"," + msg);
            }
        });
    }

    private void deleteOptional(final Stock stock) {
        // The stock is identified by symbol and exchange joined with a dot; for example, symbol
        // "ABC" on exchange "X" is sent as "ABC.X".
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).optionalDelete(userManager.getToken(), stock.getSymbol() + "." + stock.getExchange()), true, new OnDataLoader<String>() {
            @Override
            public void onSuccess(String data) {
                handleDeleted((String) data);
            }

            @Override
            public void onStart() {
                Log.d("optionalDelete onStart");
            }

            public void handleDeleted(String data) {
                Log.d("optionalDelete onSuccess");
                if (isEnable()) {
                    searchAdapter.notifyDataSetChanged();
                    ToastUtils.showSuccessToast(getContext(), getString(R.string.stock_self_delete_succeed));
                    // The stock object is updated in place, and it is the same object the adapter
                    // holds, so its isSelf flag flips to 0. The local store then removes it off
                    // the UI thread.
                    stock.setSuid(userManager.getSuid());
                    stock.setIsSelf(0);
                    loadManager.executeConsumer(new RxTaskManager.StringConsumer() {
                        @Override
                        public void consume(String s) {
                            optionalStore.removeOptional(userManager.getUid(),stock);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "optionalDelete onFailure code:" + code +"," + msg);
                if (isEnable()) {
                    showToast(msg);
                }
            }
        });
    }

    private void addOptional(final Stock stock) {
        // Unlike delete, add sends symbol and exchange as separate arguments.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).optionalAdd(userManager.getToken(), stock.getSymbol(), stock.getExchange()), true, new OnDataLoader<String>() {
            @Override
            public void onSuccess(String data) {
                handleAdded((String) data);
            }

            @Override
            public void onStart() {
                Log.d("doOptionalAdd onStart");
            }

            public void handleAdded(String data) {
                Log.d("doOptionalAdd onSuccess");
                if (isEnable()) {
                    searchAdapter.notifyDataSetChanged();
                    ToastUtils.showSuccessToast(getContext(), getString(R.string.stock_self_add_succeed));

                    // On success the stock is marked optional (isSelf 1) with sno reset to 0 and
                    // the current suid, then written to the local store on loadManager.
                    stock.setSno(0);
                    stock.setSuid(userManager.getSuid());
                    stock.setIsSelf(1);
                    loadManager.executeConsumer(new RxTaskManager.StringConsumer() {
                        @Override
                        public void consume(String s) {
                            optionalStore.addOptional(userManager.getUid(), stock);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "doOptionalAdd onFailure code:" + code +"," + msg);
                if (isEnable()) {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        hideSoftInput();
        // Removes the search box that initViews placed in the action bar.
        getCustomActionBar().removeCustomView();

        // Cancelling every request and local task before the view is destroyed keeps callbacks
        // from touching views that are gone. The isEnable() checks guard callbacks that were
        // already running.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if (loadManager != null) {
            loadManager.clearSubscriptions();
        }

        super.onDestroyView();
    }


    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        // Together with the adapters kept in initViews, this lets one instance be reused, so its
        // data survives when the view is recreated.
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard opened in initViews is closed before navigating up.
        hideSoftInput();
        return super.onSupportNavigateUp();
    }
}
