package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.MyTipAdapter;
import com.lorneza.app.model.trade.MyTip;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.InputMethodUtils;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 我的提醒
 */

public class StockDetailsTipMyFragment extends BaseContentFragment implements ConnectionListener {
    /**
     * Both the tip-list load and the delete call go through this request object, and onDestroyView
     * calls unAllSubscription on it when the view is torn down.
     */
    private RxApiRequest apiRequest;
    private RxApiRequest spareRequest;
    /**
     * userManager supplies the token sent with each trade API call; userPermissions comes from the
     * same getInstance call and is read only to choose the flag for Hong Kong dyna requests.
     */
    private AccountManager userManager;
    /**
     * Created in onCreate with TAG and registered with QuoteBridge in onStart, then released and
     * removed in onStop; onResume, onPause, onHiddenChanged and onConnected start or stop its
     * subscriptions in between.
     */
    private QuoteSubscriber quoteSubscriber;
    private AccountManager userPermissions;

    private PromptView promptView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private MyTipAdapter adapter;
    /**
     * Page number that the next load-more asks for. After a full page of 20 it becomes page + 1,
     * and after a short page it stays at the loaded page while load-more is turned off. Example:
     * page 1 returns 20 rows, so currentPage is 2; page 2 returns 7, so it stays 2 and load-more
     * is disabled.
     */
    private int currentPage = 1;

    /**
     * Bar holding the select-all and delete buttons; toggleEditMode and a successful delete set
     * whether it is visible.
     */
    private LinearLayout editLayout;
    private TextView selectAllText;
    private TextView deleteText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getContext());
        quoteSubscriber = new QuoteSubscriber(TAG);
        userPermissions = AccountManager.getInstance(getContext());
        this.spareRequest = new RxApiRequest();
    }

    /**
     * Set by the static initializer before any instance exists, so onCreateView can always build
     * its join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockDetailsTipMyFragment.java", StockDetailsTipMyFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockDetailsTipMyFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 71);
    }

    /**
     * Does the real inflation for onCreateView and passes false so the layout is not attached to
     * container here; the fragment manager attaches the returned view.
     */
    static final View createView(StockDetailsTipMyFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_stock_details_tip_my_setting, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockDetailsTipMyViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * Views are looked up from getView() here, after onCreateView has returned the layout, so
     * listView, adapter and the other view fields stay null until this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        listView = view.findViewById(R.id.listView);
        editLayout = view.findViewById(R.id.layout_edit);
        promptView = view.findViewById(R.id.promptView);
        selectAllText = view.findViewById(R.id.text_self_edit_all);
        deleteText = view.findViewById(R.id.text_self_edit_del);
    }

    /**
     * Builds the adapter and routes its callbacks to the parent StockDetailsTipTabFragment. A
     * pull-to-refresh reloads page 1, and the select-all and delete buttons act on the adapter's
     * selection.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        adapter = new MyTipAdapter(getContext());
        adapter.setSelectedMode(true);
        listView.setAdapter(adapter);
        adapter.setOnTipClickListener(new MyTipAdapter.TipClickListener() {
            @Override
            public void onEditTip(MyTip tip) {
                // The parent is cast to StockDetailsTipTabFragment here and in the other
                // callbacks, so this fragment only works under that parent; any other parent type
                // throws ClassCastException.
                if (null != getParentFragment())
                    ((StockDetailsTipTabFragment) getParentFragment()).showTip(tip);
            }

            @Override
            public void onItemChecked(int position) {
                // Flips one row's checked state, then refreshes the select-all label and the count
                // shown on the delete button.
                adapter.invertSelected(position);
                updateSelectionUi();
            }

            @Override
            public void onStockClick(Stock stock) {
                // The tapped stock is passed to StockDetailsFragment under the key "stock". The
                // keyboard is hidden before the parent swaps in the detail screen.
                Bundle b = new Bundle();
                b.putParcelable("stock", stock);
                if (null != getParentFragment()) {
                    InputMethodUtils.hideKeyboard(getActivity());
                    ((StockDetailsTipTabFragment) getParentFragment()).replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", b);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadTips(1);
            }
        });

        selectAllText.setSelected(true);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows there is nothing to select, so the click is ignored.
                if (adapter.getItems().isEmpty())
                    return;
                // When not every row is selected, selects all of them; otherwise it calls
                // invertAll on the current selection.
                if (!adapter.isSelectAll()) {
                    adapter.selectAll();
                } else
                    adapter.invertAll();
                updateSelectionUi();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected no confirmation dialog is built.
                if (adapter.getSelected().isEmpty())
                    return;
                List<MyTip> tips = adapter.getSelected();
                showDeleteConfirm(tips);
            }
        });
    }

    /**
     * Called after each successful page load, and each call sets a new listener. That listener
     * reads currentPage when the user pulls, not when it was registered.
     */
    private void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.setEnableLoadmore(enabled);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadTips(currentPage);
            }
        });
    }

    /**
     * Cancel only closes the dialog, and confirm deletes the list captured when the delete button
     * was clicked.
     */
    private void showDeleteConfirm(List<MyTip> tips) {
        CommonBigAlertDialog commonAlertDialog = CommonBigAlertDialog.creatDialog(getActivity());
        commonAlertDialog.setMessage(R.string.dialog_delete_tip);
        commonAlertDialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        commonAlertDialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                deleteTips(tips);
            }
        });
    }

    /**
     * Joins the tips into one comma-separated string of symbol.exchange pairs and sends a single
     * delete request. Example: tips with symbol A on exchange X and symbol B on exchange Y give
     * "A.X,B.Y", and one tip gives no comma.
     */
    private void deleteTips(final List<MyTip> tips) {
        StringBuilder sb = new StringBuilder();
        int size = tips.size();
        for (int i = 0; i < size; i++) {
            MyTip tip = tips.get(i);
            sb.append(tip.getSymbol());
            sb.append(".");
            sb.append(tip.getExchange());
            if (i != size - 1) sb.append(",");
        }
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false).deleteMyTip(userManager.getToken(),
                sb.toString()), true, new OnDataLoader<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object o) {
                Log.d(TAG, "deleteMyTip onSuccess");
                ToastUtils.showSuccessToast(getContext(), getString(R.string.stock_setting_tip_has_delete));
                // The success toast always shows, but the local list is changed only while
                // isEnable() holds and the adapter exists. The server-side delete has already
                // succeeded either way.
                if (isEnable() && adapter != null) {
                    // The deleted rows are removed from the adapter in place rather than by
                    // reloading the list, so later pages already loaded stay on screen.
                    adapter.getItems().removeAll(tips);
                    adapter.notifyDataSetChanged();
                    adapter.clearSelect();
                    // Leaves selection mode and hides the edit bar, the same end state as
                    // toggleEditMode's exit path.
                    adapter.setSelectionMode(false);
                    editLayout.setVisibility(View.GONE);
                    if (null != getParentFragment())
                        ((StockDetailsTipTabFragment) getParentFragment()).updateMyTipMenu();
                    updateEmptyState(adapter.getItems());
                }
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    /**
     * When every row is selected, the select-all button shows the cancel label and delete shows
     * the count. Otherwise select-all shows its normal label, and delete is plain and unselected
     * with zero picks. Example: 3 of 5 rows picked gives the delete label with "(3)" appended and
     * delete selected.
     */
    private void updateSelectionUi() {
        if (adapter.isSelectAll()) {
            selectAllText.setText(R.string.common_dialog_cancel);
            deleteText.setText(getString(R.string.stock_self_del) + "(" + adapter.getSelected().size() + ")");
            deleteText.setSelected(true);
        } else {
            selectAllText.setText(getString(R.string.stock_self_all));
            if (adapter.getSelected().isEmpty()) {
                deleteText.setText(getString(R.string.stock_self_del));
                deleteText.setSelected(false);
            } else {
                deleteText.setSelected(true);
                deleteText.setText(getString(R.string.stock_self_del) + "(" + adapter.getSelected().size() + ")");
            }
        }
    }

    /**
     * Always starts from page 1; onStart calls this too, so every start replaces the rows.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        loadTips(1);
    }

    /**
     * Page size is fixed at 20, and a reply shorter than that is treated as the last page.
     * Requests are tied to apiRequest, so onDestroyView cancels any that are still pending.
     */
    public void loadTips(final int page) {
        Log.d(TAG, "getMyTipList");
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false).getMyTipList(userManager.getToken(), page,
                20), "list", true, new OnDataLoader<List<MyTip>>() {
            @Override
            public void onStart() {
                Log.d(TAG, "getMyTipList onStart");
            }

            @Override
            public void onSuccess(List<MyTip> MyTips) {
                Log.d(TAG, "getMyTipList onSuccess");
                if (isEnable()) {
                    // Ends the pull-to-refresh spinner whether or not the reply holds data;
                    // onFailure does the same.
                    refreshLayout.finishRefresh(true);
                    if (MyTips != null) {
                        if (MyTips.size() < 20) {
                            currentPage = page;
                            setLoadMoreEnabled(false);
                        } else {
                            currentPage = page + 1;
                            setLoadMoreEnabled(true);
                        }
                        // The adapter is cleared only for the first page, so later pages append
                        // to the list.
                        if (page == 1) adapter.clear();
                        adapter.addAll(MyTips);
                        // Subscribes quotes for every row loaded so far, not just the new page,
                        // because loadStockQuotes clears all earlier requests first.
                        loadStockQuotes(adapter.getItems());
                    }
                    // A null reply shows the empty prompt even if rows from earlier pages are
                    // still in the adapter.
                    updateEmptyState(MyTips == null ? null : adapter.getItems());
                }
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "getMyTipList onFailure code = " + code + ", message = " + message);
                if (isEnable()) refreshLayout.finishRefresh(true);
            }
        });
    }

    /**
     * Also asks the parent to update its my-tip menu, then shows the empty prompt for a null or
     * empty list and the content otherwise.
     */
    private void updateEmptyState(List<MyTip> myTips) {
        if (null != getParentFragment())
            ((StockDetailsTipTabFragment) getParentFragment()).updateMyTipMenu();
        if (myTips == null || myTips.isEmpty()) {
            promptView.showPrompt(R.string.stock_setting_tip_has_no_set_tip);
        } else {
            promptView.showContent();
        }
    }

    /**
     * Flips selection mode and shows or hides the edit bar to match. It always clears the
     * selection and resets both labels, so entering or leaving edit mode starts with nothing
     * picked. Before initViews the adapter is null and the call does nothing.
     */
    public void toggleEditMode() {
        if (adapter == null) return;
        if (adapter.isSelectionMode()) {
            editLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.VISIBLE);
        }
        adapter.setSelectionMode(!adapter.isSelectionMode());
        adapter.clearSelect();
        selectAllText.setText(getString(R.string.stock_self_all));
        deleteText.setText(getString(R.string.stock_self_del));
        deleteText.setSelected(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start from page 1, which replaces the rows.
        initData(null);
        // The state listener is set before registration is posted, so onConnected can reach this
        // fragment once the subscriber is added to QuoteBridge.
        if (quoteSubscriber != null) {
            quoteSubscriber.setStateListener(this);
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    QuoteBridge.getInstance().addSubscriber(quoteSubscriber);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same visibility test as onPause, so subscriptions started here are the ones
        // stopped there.
        if (getUserVisibleHint() && !isHidden() && quoteSubscriber != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null)
                        quoteSubscriber.startSubscriptions();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !isHidden() && quoteSubscriber != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null)
                        quoteSubscriber.stopSubscriptions();
                }
            });
        }
    }

    @Override
    public void onConnected() {
        // Restarts subscriptions after a reconnect, but only while the fragment is visible.
        // Resumed and running are checked again inside the runnable because the fragment's state
        // may change before it runs.
        if (getUserVisibleHint() && !isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (isResumed() && quoteSubscriber != null && quoteSubscriber.isRunning()) {
                        quoteSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Drops all earlier quote requests, then builds a Stock for each tip from the tip's name,
     * exchange, symbol, market and ei and attaches it with setStock. It then asks for statistics
     * and dyna data for that stock, and each reply simply redraws the list.
     */
    private void loadStockQuotes(final List<MyTip> myTips) {
        if (isEnable()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    quoteSubscriber.unsubscribeAndClear();
                    int size = myTips.size();
                    for (int i = 0; i < size; i++) {
                        MyTip myTip = myTips.get(i);
                        final Stock stock = new Stock();
                        stock.setName(myTip.getName());
                        stock.setExchange(myTip.getExchange());
                        stock.setSymbol(myTip.getSymbol());
                        stock.setMarket(myTip.getMarket());
                        stock.setEi(myTip.getEi());
                        myTip.setStock(stock);

                        quoteSubscriber.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int cmd, Stock response) {
                                if (isEnable()) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // The flag is true for every stock outside Hong Kong, and for Hong Kong
                        // stocks only when the user is professional.
                        quoteSubscriber.requestDyna(stock, !stock.isHkExchange() || userPermissions.isProfessional(), new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int cmd, Stock response) {
                                if (isEnable()) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Both checks return false before initViews has created the adapter.
     */
    public boolean isEditing() {
        return adapter != null && adapter.isSelectionMode();
    }

    public boolean hasItems() {
        return adapter != null && adapter.getItems().size() > 0;
    }

    /**
     * Acts only while resumed: hiding stops subscriptions and showing starts them again, so a
     * hidden tab does not keep receiving quotes.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null) {
                        if (hidden) {
                            quoteSubscriber.stopSubscriptions();
                        } else {
                            quoteSubscriber.startSubscriptions();
                        }
                    }
                }
            });
        }
    }

    /**
     * State and receive listeners are cleared at once, so no callbacks reach the fragment after it
     * stops. Release and removal from QuoteBridge are posted, and onStart adds the subscriber back
     * on the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (quoteSubscriber != null) {
            quoteSubscriber.setStateListener(null);
            quoteSubscriber.clearListeners();
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null)
                        quoteSubscriber.release();
                    QuoteBridge.getInstance().removeSubscriber(quoteSubscriber);
                }
            });
        }
    }

    /**
     * Cancels the requests made through apiRequest once the view is gone, so their callbacks are
     * not delivered to views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
    }

    /**
     * Returns null, so this fragment names no fragment to navigate up to.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
