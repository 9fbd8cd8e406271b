/*
 * Lists IPOs waiting to be listed. initData calls loadData, which requests ipoFinishList with the
 * account token and the value 1 through RxApiRequest, and the callbacks either fill an
 * IpoListedAdapter or show a prompt. A shared header layout is inflated from a ViewStub, with the
 * price and increase columns hidden and the date and rate columns shown. Pull-to-refresh and a tap
 * on the prompt both reload, a row tap opens the stock detail by ipo_id, and onDestroyView cancels
 * the request subscriptions.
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
import com.lorneza.app.fragment.adapter.IpoListedAdapter;
import com.lorneza.app.model.ipo.IpoListInfo;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 港股打新 待上市
 */

public class IPOTobeListedFragment  extends BaseContentFragment {
    private PromptView promptView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private IpoListedAdapter adapter;
    private AccountManager accountManager;
    private RxApiRequest apiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so loadData and onDestroyView share one request object across view
        // recreations.
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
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
        promptView = view.findViewById(R.id.promptView);
        listView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The header columns exist only after the stub is inflated, so their visibility can only
        // be set after inflate(). A ViewStub can be inflated once, and findViews runs once per
        // created view.
        ViewStub stub = view.findViewById(R.id.viewStub_header);
        stub.setLayoutResource(R.layout.layout_header_ipo_listed);
        stub.inflate();
        findViewById(R.id.text_header_new_price).setVisibility(View.GONE);
        findViewById(R.id.text_header_increase).setVisibility(View.GONE);
        findViewById(R.id.text_header_date).setVisibility(View.VISIBLE);
        findViewById(R.id.text_header_rate).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        adapter = new IpoListedAdapter(getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's ipo_id is the only argument given to
                // IPONewStockSpecificFragment, which is opened through replaceParentFragment.
                Log.d("IPOList", "Clicked position = " + position + ", Item = " + adapter.getItem(position).getIpo_id());
                Bundle bundle = new Bundle();
                bundle.putString("ipo_id", adapter.getItem(position).getIpo_id());
                replaceParentFragment(IPONewStockSpecificFragment.class, "IPONewStockSpecificFragment", bundle);
            }
        });
        listView.setAdapter(adapter);
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                // The retry tap and pull-to-refresh use the same loadData, so both replace the
                // list in the same way.
                loadData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadData();
    }

    private void loadData() {
        // The subscription is tagged "list", and the token comes from AccountManager at call time,
        // so a login between loads is picked up on the next request.
        apiRequest.subscriber(
                apiRequest.api(
                        UrlConfig.getTradeApiUrl(),
                        ApiService.class
                ).ipoFinishList(accountManager.getToken(), 1),
                "list",
                new OnDataLoader<List<IpoListInfo>>() {
                    @Override
                    public void onSuccess(List<IpoListInfo> result) {
                        // Success goes through handleList, which applies the isEnable() guard
                        // before touching views.
                        handleList(result);
                    }

                    @Override
                    public void onStart() {
                        // The loading prompt is skipped while the list is being pulled to refresh.
                        if (isEnable() && !refreshLayout.isRefreshing()) promptView.showLoading();
                    }

                    public void handleList(List<IpoListInfo> contents) {
                        // Success and failure both close the refresh header (as done or failed)
                        // before updating the view, and only while isEnable() holds.
                        if (isEnable()) {
                            refreshLayout.finishRefresh(true);
                            showList(contents);
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (isEnable()) {
                            refreshLayout.finishRefresh(false);
                            promptView.showPrompt(msg);
                        }
                    }
                });
    }

    private void showList(List<IpoListInfo> list) {
        // A null list and an empty list are treated alike, and both show the common empty prompt.
        if (list == null || list.isEmpty()) {
            promptView.showPrompt(R.string.common_empty);
        } else {
            promptView.showContent();
            // The adapter is cleared before adding, so a refresh replaces rows instead of
            // appending: 5 old rows and 3 new ones leave 3.
            adapter.clear();
            adapter.addAll(list);
        }
    }

    @Override
    public void onDestroyView() {
        if (apiRequest != null) {
            // Cancels subscriptions made by loadData when the view goes away. apiRequest can only
            // be null if onCreate did not run.
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
