/*
 * Shows the IPO schedule as a single unpaged list in a ListView inside a SmartRefreshLayout, under
 * a column header built from a ViewStub. onActivityCreated runs findViews, initViews and initData
 * in that order, and initData makes the first request. The same loadSchedule request is also sent
 * on pull-to-refresh, on a prompt click, and when the fragment becomes visible while the session
 * flag is set. A non-empty result replaces every row. Both success and failure close the refresh
 * header, and pending requests are cancelled in onDestroyView.
 */
package com.lorneza.app.fragment.ipo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.IPOScheduleAdapter;
import com.lorneza.app.model.trade.IPOScheduleData;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class IPOScheduleListFragment extends BaseContentFragment {

    private PromptView promptView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private IPOScheduleAdapter scheduleAdapter;
    private AccountManager accountManager;
    private RxApiRequest apiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        scheduleAdapter = new IPOScheduleAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        
        // The stub takes the listed-IPO header layout: its two price columns are hidden and its
        // other two column titles are changed to name and industry to fit the schedule rows.
        ViewStub stub = (ViewStub) view.findViewById(R.id.viewStub_header);
        stub.setLayoutResource(R.layout.layout_header_ipo_listed);
        stub.inflate();
        findViewById(R.id.text_header_new_price).setVisibility(View.GONE);
        findViewById(R.id.text_header_issue_price).setVisibility(View.GONE);
        TextView stockName = (TextView) view.findViewById(R.id.text_header_stock_name);
        TextView increase = (TextView) view.findViewById(R.id.text_header_increase);
        stockName.setText(R.string.name);
        increase.setText(R.string.industry);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        listView.setAdapter(scheduleAdapter);
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                loadSchedule();
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadSchedule();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadSchedule();
    }

    private void loadSchedule() {
        ApiService service = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false);
        apiRequest.subscriber(service.ipoScheduleList(accountManager.getToken()), "list", true, new OnDataLoader<List<IPOScheduleData>>() {
            @Override
            public void onSuccess(List<IPOScheduleData> list) {
                showSchedules(list);
            }

            @Override
            public void onStart() {
                // During pull-to-refresh the refresh header already shows progress, so the
                // full-screen loading prompt appears only for other loads.
                if (isEnable() && !refreshLayout.isRefreshing()) {
                    promptView.showLoading();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (isEnable()) {
                    // The refresh header closes here as in showSchedules, as failed, before the
                    // prompt changes.
                    refreshLayout.finishRefresh(false);
                    promptView.showPrompt(msg);
                }
            }
        });
    }

    /**
     * Only reached from onSuccess; the refresh header is closed as successful even when the list
     * is empty.
     */
    private void showSchedules(List<IPOScheduleData> list) {
        if (isEnable()) {
            refreshLayout.finishRefresh(true);
            if (list != null && !list.isEmpty()) {
                promptView.showContent();
                // clearAddAll swaps in the new rows, so repeated refreshes do not duplicate
                // entries.
                scheduleAdapter.clearAddAll(list);
            } else {
                // A null or empty result shows the empty-schedule prompt with the themed
                // empty-stock image.
                promptView.showPrompt(R.string.IPO_list_no_content, getAttrTypedValue(R.attr.emptyStockDrawable).resourceId);
            }
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // Works like the rescinded-orders tab: the flag triggers one reload when this page is
        // shown and is then reset so it fires only once.
        if (isEnable() && isVisibleToUser && getSession().getBoolean("refreshIPOListFragmentDate", false)) {
            loadSchedule();
            getSession().put("refreshIPOListFragmentDate", false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        if (apiRequest != null) {
            // Cancelling pending requests keeps the callbacks from touching refreshLayout or
            // promptView after the views are destroyed.
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

}
