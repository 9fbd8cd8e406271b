/*
 * Shows the account upgrade screen, for either the ordinary upgrade or the HSGT upgrade chosen by
 * the "HSGT" argument, and submits that upgrade to the trade API. onCreate reads the account
 * region and both upgrade status codes from AccountManager. onActivityCreated then binds the
 * views, and initViews uses those flags to choose texts, visibility and what the continue button
 * does. A submit shows the shared loading dialog; on success it sets the matching status to "2"
 * locally and opens AccountUpgradeFinishFragment with request code 100, and onFragmentResult pops
 * this screen when that screen returns RESULT_OK. View creation runs through FragmentAspectj by
 * way of a join point built once in a static initializer.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.MarketsFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class AccountUpgradeFragment extends BaseContentFragment {
    private TextView upgradeTitleText;
    private LinearLayout cashAccountLayout;
    private LinearLayout hsgtAccountLayout;
    private LinearLayout protocolLayout;
    private TextView protocolText;
    private CheckBox agreeCheckBox;
    private TextView personalCashBondTipText;
    private LinearLayout commitLayout;
    private TextView commitTipsText;
    private Button continueButton;
    /**
     * Raw status codes from the account info; initViews only acts on "1" and "2", and they stay
     * null when no account info is loaded.
     */
    private String upgradeStatus,upgradeStatusHsgt;
    private AccountManager accountManager;
    private RxApiRequest apiRequest;
    /**
     * Shared by both submit paths; it is non-null only while a request is in flight, and
     * dismissLoadingDialog resets it.
     */
    private CommonLoadingDialog loadingDialog = null;
    private boolean isHkAccount = false;//是否是香港账户
    private boolean isHsgtAccount = false;//是否是沪港通账户

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();
        // With no account info, both statuses stay null and isHkAccount stays false, so initViews
        // uses the non-HK texts and skips the status switch completely.
        if (accountManager != null && accountManager.getAccountInfo() != null) {
            isHkAccount = accountManager.getAccountInfo().isHKAccount();
            upgradeStatus = accountManager.getAccountInfo().getUpgrade_status();
            upgradeStatusHsgt = accountManager.getAccountInfo().getUpgrade_status_hsgt();
        }
        // A missing arguments bundle or a missing "HSGT" key leaves this on the ordinary upgrade
        // path.
        if (getArguments() != null) {
            isHsgtAccount = getArguments().getBoolean("HSGT", false);
        }
    }

    /**
     * Built once, and reused by every onCreateView call as the static half of its join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("AccountUpgradeFragment.java", AccountUpgradeFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.AccountUpgradeFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 71);
    }

    /**
     * This is the real view-creation body that the closure calls. The superclass hook runs first,
     * but the returned view is the inflated upgrade layout. attachToRoot is false because the
     * fragment manager attaches the view itself.
     */
    static final View createViewBody(AccountUpgradeFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_account_upgrade, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The cast relies on the aspect returning the View the closure produced by calling
            // createViewBody.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AccountUpgradeOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable propagates unchanged.
        // Declaring RuntimeException as the return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    // Gives the static createViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run before initViews, because initViews dereferences every view field.
        // getView() is the layout that createViewBody inflated.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        upgradeTitleText = (TextView) view.findViewById(R.id.text_upgrade_title);
        cashAccountLayout = (LinearLayout) view.findViewById(R.id.layout_upgrade_cash_account);
        hsgtAccountLayout = (LinearLayout) view.findViewById(R.id.layout_upgrade_hsgt_account);
        protocolLayout = (LinearLayout) view.findViewById(R.id.layout_protocol);
        protocolText = (TextView) view.findViewById(R.id.text_protocol);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.checkbox_user_agree);
        personalCashBondTipText = (TextView) view.findViewById(R.id.text_mine_upgrade_personal_cash_bond_account_tip2);
        commitLayout = (LinearLayout) view.findViewById(R.id.layout_apply_commit);
        commitTipsText = (TextView) view.findViewById(R.id.text_apply_commit_tips);
        continueButton = (Button) view.findViewById(R.id.btn_continue);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (isHsgtAccount) {
            setTitle(R.string.mine_upgrade_account_HSGT);
        } else {
            setTitle(R.string.mine_upgrade_account);
        }
        // For non-HK accounts this checkbox is the only thing that toggles the continue button.
        // Unticking it disables the button again.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            }
        });
        //title
        if (isHkAccount) {
            // Only one of the two upgrade sections stays visible for HK accounts. Non-HK accounts
            // keep both sections as the layout declares them.
            if (isHsgtAccount) {
                upgradeTitleText.setText(getResources().getString(R.string.mine_upgrade_title_hsgt));
                cashAccountLayout.setVisibility(View.GONE);
            } else {
                upgradeTitleText.setText(getResources().getString(R.string.mine_upgrade_title_hk));
                hsgtAccountLayout.setVisibility(View.GONE);
            }
            commitTipsText.setText(getResources().getString(R.string.mine_upgrade_apply_commit_hk_tips));
            // HK accounts skip the agreement step: the protocol row is hidden and the button is
            // enabled without the checkbox.
            protocolLayout.setVisibility(View.GONE);
            continueButton.setEnabled(true);
            personalCashBondTipText.setText(getResources().getString(R.string.mine_upgrade_personal_cash_bond_account_tip2_hk));
        } else {
            upgradeTitleText.setText(getResources().getString(R.string.mine_upgrade_title));
            commitTipsText.setText(getResources().getString(R.string.mine_upgrade_apply_commit_tips));
            personalCashBondTipText.setText(getResources().getString(R.string.mine_upgrade_personal_cash_bond_account_tip2_globle));
        }
        // apply status
        if (!TextUtils.isEmpty(upgradeStatusHsgt) && !TextUtils.isEmpty(upgradeStatus)) {
            String status = "";
            if (isHsgtAccount){
                status = upgradeStatusHsgt;
            }else{
                status = upgradeStatus;
            }
            // Any code other than "1" or "2" matches no case, and the button keeps no click
            // listener.
            switch (status) {
                case "1":// 1 = unapplied
                    if (isHkAccount) {
                        continueButton.setText(getResources().getString(R.string.IPO_trade_submit));
                    } else {
                        // Here the protocol row is revealed, and submitting still needs the
                        // checkbox to be ticked to enable the button.
                        protocolLayout.setVisibility(View.VISIBLE);
                    }
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same isHsgtAccount flag chose both the status code and the
                            // endpoint, so the request always matches the screen shown.
                            if (isHsgtAccount) {
                                submitHsgtUpgrade();
                            } else {
                                submitAccountUpgrade();
                            }
                        }
                    });
                    break;
                case "2":// 2 = applied
                    // An already-applied account gets the commit tip and an enabled button
                    // whatever the checkbox state. The button becomes a shortcut to the markets.
                    commitLayout.setVisibility(View.VISIBLE);
                    continueButton.setEnabled(true);
                    continueButton.setText(getResources().getString(R.string.mine_upgrade_see_market));
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // curTab selects the tab MarketsFragment opens on. The cast below
                            // throws ClassCastException if the host activity is not MainActivity.
                            bundle.putString("curTab", "RecommendTabFragment");
                            ((MainActivity) getActivity()).setContentFragment(MarketsFragment.class, "MarketsFragment",
                                    bundle, 1);
                        }
                    });
                    break;
            }
        }
        // This listener is set even when protocolLayout is hidden; the hidden row simply cannot be
        // tapped.
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocolDialog();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * 提交普通现金升级账户
     */
    private void submitAccountUpgrade() {
        // Sends the ordinary upgrade with the current token. Each callback checks isEnable()
        // before touching dialogs or views, because the response can arrive after the screen has
        // changed.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).accountUpgrade(accountManager.getToken()),
                null, true, new OnDataLoader<Object>() {

                    @Override
                    public void onStart() {
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getContext());
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (isEnable()) {
                            dismissLoadingDialog();
                            // Updating the cached account info means a later visit to this screen
                            // reads "2" and shows the applied state without refetching.
                            accountManager.getAccountInfo().setUpgrade_status("2");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isHK", isHkAccount);
                            // Request code 100 is the value onFragmentResult checks before popping
                            // this screen.
                            replaceFragmentForResult(AccountUpgradeFinishFragment.class, "AccountUpgradeFinishFragment",
                                    bundle, 100);
                        }
                    }

                    @Override
                    public void onFailure(String requestUrl, String errorCode) {
                        if (isEnable()) {
                            dismissLoadingDialog();
                            // The error code string is shown as the toast text.
                            showToast(errorCode);
                        }
                    }
                });
    }

    /**
     * 提交升级沪港通账户
     */
    private void submitHsgtUpgrade() {
        // Mirrors submitAccountUpgrade, with three differences: the HSGT endpoint, the HSGT status
        // field, and an extra isHSGT flag passed to the finish screen.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).accountHSGTUpgrade(accountManager.getToken()),
                null, true, new OnDataLoader<Object>() {
                    @Override
                    public void onStart() {
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getContext());
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (isEnable()) {
                            dismissLoadingDialog();
                            // Only the HSGT status changes, so the ordinary upgrade status is left
                            // as it was.
                            accountManager.getAccountInfo().setUpgrade_status_hsgt("2");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isHK", isHkAccount);
                            bundle.putBoolean("isHSGT", isHsgtAccount);
                            replaceFragmentForResult(AccountUpgradeFinishFragment.class, "AccountUpgradeFinishFragment",
                                    bundle, 100);
                        }
                    }

                    @Override
                    public void onFailure(String requestUrl, String errorCode) {
                        if (isEnable()) {
                            dismissLoadingDialog();
                            showToast(errorCode);
                        }
                    }
                });
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.onFragmentResult(requestCode, resultCode, result);
        // Both values must match. Any other result only reaches the superclass, and this screen
        // stays.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            popBackStack();
        }
    }

    /**
     * 查看协议弹窗
     */
    private void showProtocolDialog() {
        // Returns early so that no dialog is built against a fragment that isEnable() rejects.
        if (!isEnable()) {
            return;
        }
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setContentView(R.layout.layout_open_account_protocol_dialog);
        // The cash-account protocol entry in the shared dialog layout does not apply to an
        // upgrade, so it is hidden.
        View protocolLayout1 = dialog.findViewById(R.id.layout_protocol_cash_account);
        protocolLayout1.setVisibility(View.GONE);
        dialog.findViewById(R.id.layout_protocol_authority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Each protocol entry opens WebFragment with a URL built from its own path plus
                // the current token. The dialog is dismissed after the replacement is requested,
                // so it does not remain over the web page.
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/cssq", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_cssq_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_protocol_authority2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/cstq", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_cstq_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_protocol_bond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/khsqh", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_khsqh_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_protocol_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/hsbcxy", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_hsbcxy_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming counts as agreement. Ticking the box fires the checkbox listener,
                // which enables the continue button.
                if (!agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(true);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void dismissLoadingDialog() {
        // Nulling the field makes a second call a no-op. Both a request callback and onDestroyView
        // can reach this method.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so the dialog is gone and every pending request is
        // unsubscribed. Late callbacks then cannot touch views that no longer exist.
        dismissLoadingDialog();
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returns no fragment for up navigation from this screen.
        return null;
    }
}
