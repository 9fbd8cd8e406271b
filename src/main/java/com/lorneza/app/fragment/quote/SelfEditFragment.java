/*
 * Shows the user's saved stocks as an editable list that can be drag-sorted, multi-selected,
 * deleted, pinned to the top or unpinned. The list is read from StockService by a background
 * loader and handed to SelfEditAdapter, which holds the items and selection state that every
 * handler reads and changes. Dropping a dragged row saves the new order without a dialog and keeps
 * the fragment open, while the done menu item saves with a loading dialog and then pops the
 * fragment. In both cases the server is called first and the local store is written only after
 * success. Deletion asks for confirmation, calls the server, and then clears the stocks locally;
 * every asynchronous callback that touches views first checks isEnable().
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorneza.app.fragment.adapter.SelfEditAdapter;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.PromptView;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class SelfEditFragment extends BaseContentFragment {
    private DynamicListView listView;
    private TextView selectAllText;
    private TextView deleteText;
    private PromptView promptView;
    private SelfEditAdapter adapter;

    private AccountManager userAccount;
    private RxApiRequest rxRequest;
    private StockService stockDao;
    private RxTaskManager taskRunner;
    /**
     * The list most recently read from the store in loadData, and passed to the adapter there; no
     * other method assigns it.
     */
    private List<Stock> stocks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These helpers are created here, before any view exists, because onActivityCreated starts
        // loadData and later clicks start server calls that use them.
        rxRequest = new RxApiRequest();
        userAccount = AccountManager.getInstance(getContext());
        stockDao = new StockService(getContext());
        taskRunner = new RxTaskManager();
    }

    /**
     * Set by initStaticParts from the static initializer below, so it is already filled in before
     * any instance can reach onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("SelfEditFragment.java", SelfEditFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.SelfEditFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 61);
    }

    /**
     * Calls the superclass onCreateView but does not use its return value; the view this fragment
     * uses is the inflated list layout. Passing false for attachToRoot leaves attaching the view
     * to the fragment system.
     */
    static final View createViewWithAspect(SelfEditFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_edit, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createViewWithAspect with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new SelfEditFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it cannot fail and the original throwable reaches
        // the caller unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)"; no value is ever returned.
        throw (T) thrown;
    }

    // Gives the static createViewWithAspect access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: findViews fills the view fields that initViews uses, and initViews
        // creates the adapter that loadData's callback fills through showStocks.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        listView = v.findViewById(R.id.listView);
        selectAllText = v.findViewById(R.id.text_self_edit_all);
        deleteText = v.findViewById(R.id.text_self_edit_del);
        promptView = v.findViewById(R.id.promptView);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.stock_title_edit);
        adapter = new SelfEditAdapter(getContext());
        adapter.setSelectedMode(true);
        listView.setAdapter(adapter);
        listView.enableDragAndDrop();
        // A drag starts only from the row's view with id list_item_self_move, so taps elsewhere on
        // the row still reach the select, pin and unpin controls.
        listView.setDraggableManager(new TouchViewDraggableManager(R.id.list_item_self_move));
        listView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                Log.d(originalPosition + ">" + "-->" + newPosition);
                // Only the moved row's pin flag is corrected before the full order is sent.
                // Passing done=false means no loading dialog is shown and the fragment stays open.
                updateTopFlag(newPosition);
                saveOptionalOrder(adapter.getItems(), false);
            }
        });
        adapter.setListener(new SelfEditAdapter.OnItemActionListener() {
            @Override
            public void onSelect(int position) {
                adapter.invertSelected(position);
                refreshActionLabels();
            }

            @Override
            public void onPin(int position) {
                moveToTop(position);
            }

            @Override
            public void onUnpin(int position) {
                unpinItem(position);
            }
        });
        selectAllText.setSelected(true);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list makes the button do nothing. When everything is already selected,
                // invertAll is used to toggle each row; for example, 3 of 3 selected becomes 0 of
                // 3, and the labels then return to their plain text.
                if (!adapter.getItems().isEmpty()) {
                    if (!adapter.isSelectAll()) {
                        adapter.selectAll();
                    } else {
                        adapter.invertAll();
                    }
                    refreshActionLabels();
                }
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation is offered only when at least one stock is selected, so
                // deleteOptional never receives an empty list from this path.
                if (!adapter.getSelected().isEmpty()) {
                    confirmDelete();
                }
            }
        });
    }

    /**
     * Keeps pinned stocks contiguous at the head after a drag. Example with pin flags [A1, B1, C0,
     * D0]: dropping A at 2 gives [B1, C0, A1, D0], and because C above it is unpinned, A becomes
     * "0". Dropping D at 0 gives [D0, A1, B1, C0], and because A below it is pinned, D becomes
     * "1". A pinned stock dropped at position 0 keeps its flag, and neighbours are never changed.
     */
    private void updateTopFlag(int newPosition) {
        List<Stock> stocks = adapter.getItems();
        // Guards against a reported position past the end of the list.
        if (newPosition < stocks.size()) {
            Stock stock = stocks.get(newPosition);
            if (TextUtils.equals("1", stock.getIs_top())) {
                if (newPosition > 0) {
                    int last = newPosition - 1;
                    if (!TextUtils.equals("1", stocks.get(last).getIs_top())) {
                        stock.setIs_top("0");
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                int next = newPosition + 1;
                if (next < stocks.size() && TextUtils.equals("1", stocks.get(next).getIs_top())) {
                    stock.setIs_top("1");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Places the stock at index 0, above any stocks that are already pinned. Selection is read by
     * position before remove shifts the positions, then applied again at the new index. The new
     * order is not saved here; that happens on the next drag or on done.
     */
    private void moveToTop(int position) {
        Stock stock = adapter.getItem(position);
        stock.setIs_top("1");
        boolean isSelected = adapter.getItemSelected(position);
        adapter.remove(stock);
        adapter.add(0, stock);
        if (isSelected) {
            adapter.selected(0);
        }
    }

    /**
     * Puts the unpinned stock just below the last pinned one. Example: [A1, B1, C1, D0] with B
     * unpinned becomes [A1, C1, D0] after removal; the first unpinned stock is at index 2, so the
     * result is [A1, C1, B0, D0]. Selection is carried over the same way as in moveToTop.
     */
    private void unpinItem(int position) {
        Stock stock = adapter.getItem(position);
        stock.setIs_top("0");
        boolean isSelected = adapter.getItemSelected(position);
        adapter.remove(stock);
        List<Stock> stocks = adapter.getItems();
        if (!stocks.isEmpty()) {
            // count is the size after removal, so adding at count appends the stock to the end.
            int count = stocks.size();
            boolean added = false;
            for (int i = 0; i < count; i++) {
                if (!TextUtils.equals("1", stocks.get(i).getIs_top())) {
                    added = true;
                    adapter.add(i, stock);
                    if (isSelected) {
                        adapter.selected(i);
                    }
                    break;
                }
            }
            // Every remaining stock is pinned, so no index was found in the loop and the stock
            // goes to the end.
            if (!added) {
                adapter.add(count, stock);
                if (isSelected) {
                    adapter.selected(count);
                }
            }
        } else {
            // The stock was the only item in the list, so it goes back at index 0.
            adapter.add(0, stock);
            if (isSelected) {
                adapter.selected(0);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadData();
    }


    private void showStocks(List<Stock> stocks) {
        adapter.clearAddAll(stocks);
    }

    /**
     * The delete label shows the selection size and is marked selected whenever one or more stocks
     * are selected. Example: 2 of 5 selected gives the select-all text and the delete text plus
     * "(2)"; 5 of 5 selected switches the select-all label to the cancel text.
     */
    private void refreshActionLabels() {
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

    private void confirmDelete() {
        CommonBigAlertDialog confirmDialog = CommonBigAlertDialog.creatDialog(getActivity());
        confirmDialog.setMessage(R.string.dialog_delete_selected_stocks);
        // The cancel listener is empty, so cancelling leaves the selection and the list unchanged.
        confirmDialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        confirmDialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                // The shallow copy gives deleteOptional a list that later changes to the adapter's
                // selection cannot alter. The casts require getSelected to return an ArrayList.
                @SuppressWarnings("unchecked") ArrayList<Stock> toDelete
                        = (ArrayList<Stock>) ((ArrayList<Stock>) adapter.getSelected()).clone();
                deleteOptional(toDelete);
            }
        });
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // The id 1 given here is the case that onMenuActionSelected handles as done.
        menu.addMenu(1, R.string.action_menu_done, -1, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem menuItem) {
        switch (menuItem.getId()) {
            case 1: {
                // The action is ignored when the fragment is not enabled or before initViews has
                // created the adapter. An empty list has nothing to save, so the fragment just
                // pops.
                if (isEnable() && adapter != null) {
                    List<Stock> stocks = adapter.getItems();
                    if (stocks.isEmpty()) {
                        popBackStack();
                    } else {
                        // done=true shows a loading dialog and pops the fragment only after both
                        // the server save and the local save finish.
                        saveOptionalOrder(stocks, true);
                    }
                }
                return true;
            }
            default:
                return super.onMenuActionSelected(menuItem);
        }
    }

    private void loadData() {
        promptView.showLoading();
        taskRunner.executeLoader(new RxTaskManager.ResultLoader<List<Stock>>() {
            @Override
            public List<Stock> load(String tag) {
                // Runs in the loader's load step, so the database read stays inside
                // RxTaskManager's task rather than in the view code.
                return stockDao.findOptionalByUid(userAccount.getSuid());
            }

            @Override
            public void accept(List<Stock> stocks) {
                if (isEnable()) {
                    promptView.showContent();
                    SelfEditFragment.this.stocks = stocks;
                    showStocks(SelfEditFragment.this.stocks);
                }
            }
        });
    }

    private void deleteOptional(final List<Stock> toDelete) {
        AnalyticsProvider.getInstance().track2("delete_optional", EventConstants.entranceProperties("编辑自选"));
        // Builds comma-separated "symbol.exchange" pairs with no trailing comma; for example,
        // stocks S1 on E1 and S2 on E2 give "S1.E1,S2.E2".
        StringBuilder symbols = new StringBuilder();
        for (int i = 0; i < toDelete.size(); i++) {
            symbols.append(toDelete.get(i).getSymbol());
            symbols.append(".");
            symbols.append(toDelete.get(i).getExchange());
            if (i != toDelete.size() - 1) {
                symbols.append(",");
            }
        }
        rxRequest.subscriber(rxRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).optionalDelete(userAccount.getToken(), symbols.toString()), true, new OnDataLoader<String>() {

            // Set only in onStart and only while the fragment is enabled; the other callbacks
            // dismiss it.
            CommonLoadingDialog loadingDialog;

            @Override
            public void onStart() {
                Log.d("optionalDelete onStart");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                Log.d(TAG, "optionalDelete onFailure code:" + errorNo + "," + strMsg);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(strMsg);
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.d("optionalDelete onSuccess");
                if (isEnable()) {
                    // Each deleted stock is marked with isSelf 0 and removed from the adapter
                    // before the background step clears it from the store, so the list updates as
                    // soon as the server confirms.
                    for (int i = 0; i < toDelete.size(); i++) {
                        Stock stock = toDelete.get(i);
                        stock.setIsSelf(0);
                        adapter.remove(stock);
                    }
                    taskRunner.executeLoader(new RxTaskManager.ResultLoader<Void>() {
                        @Override
                        public Void load(String tag) {
                            stockDao.clearOptionalList(userAccount.getUid(), toDelete);
                            return null;
                        }

                        @Override
                        public void accept(Void aVoid) {
                            if (isEnable()) {
                                loadingDialog.dismiss();
                                // The selection has shrunk, so the labels are recomputed; an
                                // emptied list closes the editor.
                                refreshActionLabels();
                                if (adapter.getItems().isEmpty()) {
                                    popBackStack();
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Renumbers each stock's sno to its list index, then sends two strings. One holds every stock
     * as "symbol.exchange" in display order, and the other holds only the pinned ones. Example: P
     * (pinned, E1), Q (E2), R (E3) gives sno 0, 1, 2, symbols "P.E1,Q.E2,R.E3" and tops "P.E1".
     */
    private void saveOptionalOrder(final List<Stock> items, final boolean done) {
        Log.d(TAG, "doOptionalEdit");
        AnalyticsProvider.getInstance().track2("sort_optional", EventConstants.sortType("拖动"));
        StringBuilder symbols = new StringBuilder();
        StringBuilder tops = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            Stock stock = items.get(i);
            // Both callers pass adapter.getItems(), so the adapter's own Stock objects take the
            // new numbers, and updateOptionalList later writes these numbers to the store.
            stock.setSno(i);
            symbols.append(stock.getSymbol());
            symbols.append(".");
            symbols.append(stock.getExchange());
            if (TextUtils.equals("1", stock.getIs_top())) {
                // A comma goes before each pinned entry except the first, because pinned stocks
                // are not always next to each other in the loop.
                if (tops.length() > 0) {
                    tops.append(",");
                }
                tops.append(stock.getSymbol());
                tops.append(".");
                tops.append(stock.getExchange());
            }
            if (i != items.size() - 1) {
                symbols.append(",");
            }
        }
        Log.d(TAG, "symbols = " + symbols);
        rxRequest.subscriber(rxRequest.api(UrlConfig.getTradeApiUrl(),
                ApiService.class, false).optionalEdit(userAccount.getToken(), symbols.toString(), tops.toString()), true, new OnDataLoader<String>() {

            CommonLoadingDialog loadingDialog;

            @Override
            public void onStart() {
                Log.d("optionalEdit onStart");
                if (isEnable()) {
                    // Only done saves show a dialog; drag saves leave loadingDialog null, which is
                    // why the other callbacks check it before dismissing.
                    if (done) {
                        loadingDialog = CommonLoadingDialog.show(getContext());
                    }
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                Log.d(TAG, "optionalEdit onFailure code:" + errorNo + "," + strMsg);
                if (isEnable()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // On failure the store is not updated, but the sno values set above stay on
                    // the in-memory stocks.
                    showToast(strMsg);
                }

            }

            @Override
            public void onSuccess(String response) {
                Log.d("optionalEdit onSuccess");
                if (isEnable()) {
                    taskRunner.executeLoader(new RxTaskManager.ResultLoader<Void>() {
                        @Override
                        public Void load(String tag) {
                            // The local order is written only after the server accepts it.
                            stockDao.updateOptionalList(userAccount.getUid(), items);
                            return null;
                        }

                        @Override
                        public void accept(Void aVoid) {
                            if (isEnable()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                if (done) {
                                    popBackStack();
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Cancels pending server requests and loaders so their callbacks do not run against views
        // that no longer exist.
        if (rxRequest != null) {
            rxRequest.unAllSubscription();
        }
        if (taskRunner != null) {
            taskRunner.clearSubscriptions();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
