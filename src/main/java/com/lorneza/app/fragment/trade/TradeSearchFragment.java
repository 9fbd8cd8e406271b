/*
 * Searches stocks from an entry field placed in the action bar and returns the chosen stock to the
 * caller. Each edit or editor action calls searchStocks, which cancels the previous search
 * subscription before starting a new one, so only the latest keyword's results reach
 * showSearchResults. Tapping a row puts the Stock into a result Bundle under "stock", sets
 * RESULT_OK and pops the back stack. An optional "keyword" argument prefills the field.
 * onDestroyView hides the keyboard, removes the action bar view and cancels all requests.
 */
package com.lorneza.app.fragment.trade;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.SearchAdapter;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.SearchEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import rx.Subscription;

public class TradeSearchFragment extends BaseContentFragment {

    private PromptView promptView;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    private SearchEditText searchEditText;

    private SearchAdapter searchAdapter;

    private AccountManager userManager;
    private RxApiRequest apiRequest;
    /**
     * Latest search request, kept so it can be cancelled when a newer search starts or the field
     * is emptied or cleared.
     */
    private Subscription searchSubscription;
    /**
     * Starts as the "keyword" argument and is overwritten by each search the user triggers.
     */
    private String keyword;

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = AccountManager.getInstance(getContext());
        apiRequest = new RxApiRequest();
        searchAdapter = new SearchAdapter(getContext());
        searchAdapter.setSelfVisible(false);
        // With no arguments the keyword stays null and initViews skips the prefill.
        keyword = null == getArguments() ? null : getArguments().getString("keyword");
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeSearchFragment.java", TradeSearchFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeSearchFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 69);
    }

    /**
     * Inflates the shared list-with-refresh layout; findViews expects the promptView, listView and
     * swipeRefreshLayout ids from it.
     */
    static final View createFragmentView(TradeSearchFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeSearchViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * Lets the static createFragmentView reach the base onCreateView, which it cannot call with
     * super.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run before initViews, which sets a listener on listView.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View contentView) {
        promptView = (PromptView) contentView.findViewById(R.id.promptView);
        listView = (ListView) contentView.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Inflated with no parent because the action bar hosts it; onDestroyView removes it again.
        searchEditText = (SearchEditText) ViewGroup.inflate(getActivity(), R.layout.layout_search_view, null);
        getCustomActionBar().setCustomView(searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The check uses the untrimmed text, so a keyword of spaces is still searched;
                // returning true marks the action as handled in every case.
                if (TextUtils.isEmpty(searchEditText.getText())) {
                    showToast(R.string.stock_search_validate_null_keywords);
                } else {
                    keyword = v.getText().toString();
                    searchStocks(keyword);
                    hideSoftInput();
                }
                return true;
            }
        });
        searchEditText.setOnTextChangedListener(new SearchEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                Log.d("onTextChanged " + text);
                // Non-empty text searches on every keystroke; empty text cancels any pending
                // search and clears the list so stale results do not arrive afterwards.
                if (text.length() > 0) {
                    keyword = String.valueOf(text);
                    searchStocks(keyword);
                } else {
                    if (searchSubscription != null) {
                        apiRequest.unSubscription(searchSubscription);
                    }
                    searchAdapter.clear();
                }
            }
        });
        searchEditText.setOnClearClickListener(new SearchEditText.OnClearClickListener() {
            @Override
            public void OnClearClick() {
                Log.d("OnClearClick");
                // The clear button does the same cleanup as emptying the field by hand.
                if (searchSubscription != null) {
                    apiRequest.unSubscription(searchSubscription);
                }
                searchAdapter.clear();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are Stock objects because showSearchResults fills the adapter only with the
            // search response list.
            Stock stock = (Stock) parent.getItemAtPosition(position);
            hideSoftInput();

            Bundle data = new Bundle();
            data.putParcelable("stock", stock);
            // The caller receives the chosen Stock as a Parcelable under "stock".
            setResult(Activity.RESULT_OK, data);
            popBackStack();
        }
        });
        showSoftInput(searchEditText);
        if(!TextUtils.isEmpty(keyword)){
            searchEditText.setText(keyword);
            // Puts the cursor after the prefilled text, e.g. keyword "600" gives position 3.
            searchEditText.setSelection(keyword.length());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private void searchStocks(String keyword) {
        // Cancelling first keeps responses in order: typing "a" then "ab" drops the "a" request,
        // so only "ab" results are shown.
        if (searchSubscription != null) {
            apiRequest.unSubscription(searchSubscription);
        }
        searchSubscription = apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class)
                .search(userManager.getToken(), keyword, "0"), "list", true, new OnDataLoader<List<Stock>>() {
            @Override
            public void onSuccess(List<Stock> list) {
                onListLoaded(list);
            }

            @Override
            public void onStart() {
                Log.d("optionalList onStart");
            }

            public void onListLoaded(List<Stock> list) {
                Log.d("optionalList onSuccess");
                if (isEnable()) {
                    // The keyword parameter shadows the field, so results are labelled with the
                    // keyword this request was made for, even if the field changed since.
                    showSearchResults(list, keyword);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Failures are logged with code and message, and the message is shown only while
                // the fragment is usable.
                Log.d(TAG, "optionalList onFailure code:" + errorCode + "," + errorMsg);
                if (isEnable()) {
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResults(List<Stock> list, String key) {
        searchAdapter.setKeyword(key);
        // The adapter is attached on every result, so the list appears only after the first
        // response.
        listView.setAdapter(searchAdapter);
        // A null or empty list shows the empty-search prompt with the theme's emptySearchDrawable;
        // otherwise the adapter's rows are replaced and the content is shown.
        if (null != list && list.size() > 0) {
            searchAdapter.clear();
            searchAdapter.addAll(list);
            promptView.showContent();
        } else {
            promptView.showPrompt(R.string.stock_search_empty, getAttrTypedValue(R.attr.emptySearchDrawable).resourceId);
        }
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden and the action bar view removed before the base teardown, while
        // the activity is still reachable.
        hideSoftInput();
        getCustomActionBar().removeCustomView();
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Hides the keyboard before leaving by the up arrow, since the field still has focus.
        hideSoftInput();
        return super.onSupportNavigateUp();
    }
}
