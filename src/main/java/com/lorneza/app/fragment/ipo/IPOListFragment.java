/*
 * Shows a list of upcoming share offerings with pull-to-refresh, and uses a prompt view for the
 * loading, empty and error states. onCreate builds the request helper, the account manager and the
 * adapter. onActivityCreated then looks up the views, wires the listeners and starts the first
 * load. Every reload goes through loadIpoList, which is triggered by the first load, a tap on the
 * prompt, a pull-to-refresh, or becoming visible while a session flag is set. Row actions go to
 * login, the trade screen or the account-opening guide, or open a web page in DynamicActivity
 * hosting WebFragment. onDestroyView cancels pending requests.
 */
package com.lorneza.app.fragment.ipo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.IpoAdapter;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.open.AccountHKOpenGuide;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.model.ipo.IpoInfo;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class IPOListFragment extends BaseContentFragment {
    private AccountManager accountManager;
    private RxApiRequest apiRequest;
    private IpoAdapter ipoAdapter;
    private SmartRefreshLayout refreshLayout;
    private PromptView promptView;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request helper, account manager and adapter are made in onCreate, so they are kept
        // when the view is destroyed and rebuilt.
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        ipoAdapter = new IpoAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without attaching it to the container; its children are looked up
        // later, in onActivityCreated.
        return inflater.inflate(R.layout.fragment_recyler, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initViews uses the fields set by findViews, and initData starts a
        // load whose callbacks use promptView and refreshLayout.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        promptView = view.findViewById(R.id.promptView);
        recyclerView = view.findViewById(R.id.recyclerView);
        // A ViewStub can be inflated only once, so it gets its footer layout here, once for each
        // freshly inflated view.
        ViewStub viewStub = view.findViewById(R.id.viewStub_footer);
        viewStub.setLayoutResource(R.layout.layout_footer_ipo_list);
        viewStub.inflate();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(ipoAdapter);
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is tapped after an empty or failed result, and the tap retries the
                // same request.
                loadIpoList();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadIpoList();
            }
        });

        ipoAdapter.setListener(new IpoAdapter.IpoActionListener() {
            @Override
            public void onTradeClick(IpoInfo info) {
                // There are three outcomes: login, the trade screen, or the opening guide. Codes
                // 100 and 101 tell the parent which result it got. The analytics event below is
                // sent in every branch, whatever the outcome.
                if (!accountManager.isLoggedIn()) { //未登录,请登录
                    ((BaseFragment) getParentFragment()).replaceFragmentForResult(UserLoginFragment.class,
                            "UserLoginFragment", null, 100);
                } else if ((accountManager.getBrokerType() == 0 || accountManager.getBrokerType() == 1) && accountManager.isProcessComplete()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mIPOName", info.getName());
                    bundle.putString("mIPOExchangeCode", info.getExchange_code());
                    bundle.putString("mIPOProductCode", info.getProduct_code());
                    bundle.putString("charge", info.getCharge());
                    bundle.putString("loan_charge", info.getLoan_charge());
                    bundle.putString("maxMarginRatio", info.getMax_margin_ratio());
                    bundle.putString("mInterestRate", info.getInterest_rate());
                    bundle.putString("mInterestDay", info.getInterest_day());
                    bundle.putString("mIssuePriceRange", info.getIssue_price_range());
                    // This passes the quantity list, which includes the zero entry put first when
                    // the list was loaded.
                    bundle.putParcelableArrayList("mIpoQtyListInfo",
                            (ArrayList<? extends Parcelable>) info.getQty_list());

                    replaceParentFragment(IPOTradeFragment.class, "IPOTradeFragment", bundle);
                } else { //未开户港美股户或者开户流程未完成
                    ((BaseFragment) getParentFragment()).replaceFragmentForResult(AccountHKOpenGuide.class, "AccountHKOpenGuide",
                            null, 101);
                }

                //神策埋点
                AnalyticsProvider.getInstance().track2("new_share_subscription",
                        EventConstants.newShareSubscription("交易-新股认购"));
            }

            @Override
            public void onProspectusClick(IpoInfo info) {
                Bundle bundle = new Bundle();
                Log.e(TAG, "Info_url="+info.getInfo_url());


                // Any URL containing ".pdf" anywhere, such as ".../a.pdf?v=1", is wrapped in the
                // PDF viewer URL. Other URLs are loaded as they are.
                if (info.getInfo_url().contains(".pdf")) {
                    bundle.putString("web_url", UrlConfig.getPdfViewerUrl(info.getInfo_url()));
                } else {
                    bundle.putString("web_url", info.getInfo_url());
                }

                bundle.putString("web_title", getString(R.string.IPO_list_prospectus));
                // DynamicActivity is given the fragment class name under "class" and its arguments
                // under "args".
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", bundle);
                startActivity(intent);

                // Tracking is skipped when there is no account or its broker is empty.
                // "FDInternational" maps to one label and any other broker to the other.
                if (accountManager.getAccount() !=null && !TextUtils.isEmpty(accountManager.getAccount().getBroker())){
                    AnalyticsProvider.getInstance().track2(
                            "check_prospectus",
                                    EventConstants.accountTypeContract(accountManager.getAccount().getBroker().equals("FDInternational") ? "国际户" : "香港户", info.getProduct_code())
                    );
                }
            }

            @Override
            public void onCompanyClick(IpoInfo info) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", info.getCompany_url());
                bundle.putString("web_title", info.getName());
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadIpoList();
    }

    /**
     * 股票列表
     */
    private void loadIpoList() {
        // The request is built against the trade API URL with the current token and tagged "list";
        // its callbacks update the list and prompt only while isEnable() holds.
        apiRequest.subscriber(
                apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false).ipoList(accountManager.getToken()), "list", new OnDataLoader<List<IpoInfo>>() {
                    @Override
                    public void onSuccess(List<IpoInfo> data) {
                        showIpoList(data);
                    }

                    @Override
                    public void onStart() {
                        // During a pull-to-refresh the refresh header is already spinning, so the
                        // full loading prompt is shown only for other triggers.
                        if (isEnable() && !refreshLayout.isRefreshing()) {
                            promptView.showLoading();
                        }
                    }

                    // This is not a callback override; onSuccess calls it with the fetched list.
                    public void showIpoList(List<IpoInfo> ipoInfoList) {
                        if (isEnable()) {
                            // Success closes the refresh header as done; a failure closes it as
                            // failed.
                            refreshLayout.finishRefresh(true);
                            // A null or empty list both lead to the empty prompt below.
                            if (ipoInfoList != null && !ipoInfoList.isEmpty()) {
                                promptView.showContent();
                                // A zero entry with amount "0.00", qty "0" and id "0" is put at
                                // the start of each offering's quantity list. For example,
                                // quantities [100, 200] become [0, 100, 200]. Each response is a
                                // fresh list, so this happens once per load, but every quantity
                                // list must be non-null and support add.
                                for (IpoInfo ipoInfo : ipoInfoList) {
                                    List<IpoInfo.QtyListBean> qtyListBean = ipoInfo.getQty_list();
                                    IpoInfo.QtyListBean bean = new IpoInfo.QtyListBean();
                                    bean.setAmount("0.00");
                                    bean.setQty("0");
                                    bean.setId("0");
                                    qtyListBean.add(0, bean);
                                }
                                // Clearing before addAll replaces the old rows instead of adding
                                // to them.
                                ipoAdapter.clear();
                                ipoAdapter.addAll(ipoInfoList);
                            } else {
                                ipoAdapter.clear();
                                // The adapter is emptied too, so stale rows from an earlier load
                                // don't stay behind the prompt.
                                promptView.showPrompt(R.string.IPO_list_no_content, getAttrTypedValue(R.attr.emptyStockDrawable).resourceId);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String code, String desc) {
                        if (isEnable()) {
                            // On failure the adapter keeps its previous rows and the server's
                            // description is shown in the prompt.
                            refreshLayout.finishRefresh(false);
                            promptView.showPrompt(desc);
                        }
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A reload happens only when the fragment becomes visible while the session flag is true.
        // The flag is then reset, so one request to refresh causes at most one reload.
        if (isEnable() && isVisibleToUser && getSession().getBoolean("refreshIPOListFragmentDate", false)) {
            loadIpoList();
            getSession().put("refreshIPOListFragmentDate", false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the subscriptions before the view goes away stops late callbacks from
        // touching views that are gone.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }
}
