/*
 * Shows the signed-in user's trading account state and lets them continue account opening, re-open
 * a closed account or dial customer service. onCreate builds the request helper and account
 * manager; onCreateView sends view creation through FragmentAspectj with a TradeStatusViewClosure
 * that calls back into createFragmentView; onActivityCreated then binds views, requests the
 * account list and picks one of three panels from the cached user status. Both network calls share
 * apiRequest, and onDestroyView unsubscribes it and dismisses any re-open dialog still showing.
 */
package com.lorneza.app.fragment.trade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.user.AccountListInfo;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class TradeStatusFragment extends BaseContentFragment {
    /**
     * View fields are bound in findViews from the inflated layout and stay null until
     * onActivityCreated runs.
     */
    private ImageView statusImage, contentImage;
    private LinearLayout accountOpenLayout;
    private Button nextButton;
    private TextView tipsText;
    private LinearLayout closedLayout;
    private Button reopenButton;
    private LinearLayout reopenedLayout;
    /**
     * Shared by both requests so onDestroyView can unsubscribe them in one call; created in
     * onCreate.
     */
    private RxApiRequest apiRequest;
    private AccountManager accountManager;
    /**
     * Latest dialog shown by requestIbReOpen, kept on the fragment so onDestroyView can dismiss it
     * if no callback did.
     */
    private CommonLoadingDialog reopenLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeStatusFragment.java", TradeStatusFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeStatusFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 57);
    }

    /**
     * Calls the base onCreateView only for its side effects and discards its result, then inflates
     * the layout with attachToRoot false so container supplies layout params but the fragment
     * framework adds the view.
     */
    static final View createFragmentView(TradeStatusFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trade_status_new, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeStatusViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * Lets the static createFragmentView reach the base implementation, which it could not call
     * through super itself.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initData(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        statusImage = v.findViewById(R.id.image_status);
        contentImage = v.findViewById(R.id.image_content);

        accountOpenLayout = v.findViewById(R.id.layout_account_open);
        nextButton = v.findViewById(R.id.btn_next);
        tipsText = v.findViewById(R.id.tv_tips);

        closedLayout = v.findViewById(R.id.layout_closed);
        reopenButton = v.findViewById(R.id.btn_reopen);

        reopenedLayout = v.findViewById(R.id.layout_reopened);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (accountManager.getRecommendedAccount() == null) {
            requestOpenAccountList();
        } else {
            refreshAccountStatus();
        }
    }

    /**
     * Picks the panel from user_status: 0 shows account opening, 1 the closed panel, 2 the
     * reopened panel. A null user or any other status leaves visibility unchanged.
     */
    private void refreshAccountStatus() {
        if (accountManager.getUserInfo() != null) {
            switch (accountManager.getUserInfo().getUser_status()) {
                case 0:
                    accountOpenLayout.setVisibility(View.VISIBLE);
                    closedLayout.setVisibility(View.GONE);
                    reopenedLayout.setVisibility(View.GONE);
                    showBrokerStatus();
                    break;
                case 1:
                    accountOpenLayout.setVisibility(View.GONE);
                    closedLayout.setVisibility(View.VISIBLE);
                    reopenedLayout.setVisibility(View.GONE);
                    showReopenedStatus();
                    break;
                case 2:
                    accountOpenLayout.setVisibility(View.GONE);
                    closedLayout.setVisibility(View.GONE);
                    reopenedLayout.setVisibility(View.VISIBLE);
                    showReopenedStatus();
                    break;
            }
        }
    }

    /**
     * Reads the recommended account on every step, so a missing one here throws
     * NullPointerException; callers reach this only after initViews saw a non-null account.
     */
    private void showBrokerStatus() {
        setTitle(accountManager.getRecommendedAccount().getBroker_name());
        // Status 1 and 2 select a progress image, Hong Kong or IB variant; 0, 3 and other values
        // leave the current background.
        switch (accountManager.getRecommendedAccount().getStatus_num()) {
            case 1:
                statusImage.setBackgroundResource(isHongKongBroker() ?
                        R.drawable.ic_trade_status_pro1_hk : R.drawable.ic_trade_status_pro1_ib);
                break;
            case 2:
                statusImage.setBackgroundResource(isHongKongBroker() ?
                        R.drawable.ic_trade_status_pro2_hk : R.drawable.ic_trade_status_pro2_ib);
                break;
            case 0:
            case 3:
            default:
                break;
        }

        int resId;
        // FDInteractive and FDSaxo get their own content image; every other broker string,
        // FDHongKong included, falls back to the Hong Kong image.
        switch (accountManager.getRecommendedAccount().getBroker()) {
            case "FDInteractive":
                resId = R.drawable.ic_trade_status_content_ib;
                break;
            case "FDSaxo":
                resId = R.drawable.ic_trade_status_content_saxo;
                break;
            case "FDHongKong":
            default:
                resId = R.drawable.ic_trade_status_content_hk;
                break;
        }
        contentImage.setBackgroundResource(resId);

        tipsText.setText(isHongKongBroker() ? R.string.account_status_tips_hk : R.string.account_status_tips_ib);
        nextButton.setText(accountManager.getRecommendedAccount().getStatus_name());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the account at click time, so a list refreshed after binding is
                // honoured; status 3 opens the trade screen, anything else opens the account's
                // open_url in a web page and records an analytics event.
                if (accountManager.getRecommendedAccount().getStatus_num() == 3) {
                    setContentFragment(TradeFragment.class, "TradeFragment", null, 2);
                } else {
                    Bundle params = new Bundle();
                    params.putString("web_url", accountManager.getRecommendedAccount().getOpen_url());
                    params.putBoolean("web_shared", false);
                    replaceFragment(WebFragment.class, "WebFragment", params);
                    AnalyticsProvider.getInstance().track2("open_account", EventConstants.openAccountType(accountManager.getRecommendedAccount().getBroker_name(), "交易模块"));
                }
            }
        });
    }

    /**
     * Used for both the closed and reopened panels; title comes from the user info rather than the
     * recommended account.
     */
    private void showReopenedStatus() {
        setTitle(accountManager.getUserInfo().getBroker_name());
        statusImage.setBackgroundResource(R.mipmap.ic_trade_status_pro2_ib);
        contentImage.setBackgroundResource(R.mipmap.ic_trade_status_content_ib);
        reopenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestIbReOpen();
            }
        });
    }

    /**
     * Does nothing without user info. Results are applied only while isEnable() holds, so a
     * response arriving after the fragment is gone is ignored.
     */
    private void requestOpenAccountList() {
        if (accountManager.getUserInfo() != null) {
            ApiService apiService = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class);
            apiRequest.subscriber(apiService.openAccountList(accountManager.getToken()), true, new OnDataLoader<AccountListInfo>() {
                @Override
                public void onStart() {
                    Log.d("h5OpenAccount onStart");
                }

                @Override
                public void onSuccess(AccountListInfo result) {
                    Log.d("h5OpenAccount onSuccess ");
                    if (isEnable()) {
                        accountManager.setAccountList(result);
                        initViews(null); // 刷新状态
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    Log.d(TAG, "h5OpenAccount onFailure code:" + errorCode + "," + errorMsg);
                    if (isEnable()) {
                        showToast(errorMsg);
                    }
                }
            });
        }
    }

    private void requestIbReOpen() {
        if (accountManager.getUserInfo() != null) {
            ApiService apiService = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class);
            // On success the status is set to 2 locally rather than refetched, so
            // refreshAccountStatus switches straight to the reopened panel.
            apiRequest.subscriber(apiService.ibReOpen(accountManager.getToken()), true, new OnDataLoader<String>() {
                // Created in onStart and dismissed in whichever outcome callback runs, or when the
                // view is destroyed.
                CommonLoadingDialog loadingDialog;

                @Override
                public void onStart() {
                    loadingDialog = CommonLoadingDialog.show(getContext(), R.string.common_waiting);
                    reopenLoadingDialog = loadingDialog;
                    Log.d("h5OpenAccount onStart");
                }

                @Override
                public void onSuccess(String result) {
                    if (isEnable()) {
                        loadingDialog.dismiss();
                        accountManager.getUserInfo().setUser_status(2);
                        refreshAccountStatus();
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    Log.d(TAG, "h5OpenAccount onFailure code:" + errorCode + "," + errorMsg);
                    if (isEnable()) {
                        loadingDialog.dismiss();
                        showToast(errorMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        requestOpenAccountList();
    }

    /**
     * Exact string comparison through TextUtils.equals, so a null broker simply counts as not Hong
     * Kong here.
     */
    private boolean isHongKongBroker() {
        return TextUtils.equals(accountManager.getRecommendedAccount().getBroker(), "FDHongKong");
    }

    @Override
    public boolean isCleanStack() {
        return true;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu actionMenu) {
        actionMenu.addMenu(1, R.string.action_menu_service, getAttrTypedValue(R.attr.commonDialDrawable).resourceId, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        switch (item.getId()) {
            case 1:
                callCustomerService();
                break;
        }
        return super.onMenuActionSelected(item);
    }

    /**
     * Trims the phone resource and removes newlines before building the tel: URI, so a value of "
     * 12\n34 " becomes tel:1234; ACTION_DIAL opens the dialer without placing the call.
     */
    private void callCustomerService() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
                getString(R.string.contact_service_phone).trim().replaceAll("\n", "")));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        apiRequest.unAllSubscription();
        if (reopenLoadingDialog != null) {
            reopenLoadingDialog.dismiss();
            reopenLoadingDialog = null;
        }
        super.onDestroyView();
    }
}
