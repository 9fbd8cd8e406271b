/*
 * Lets the user pick which area their ID card comes from: inland, hk or abroad. It shows that
 * area's tips panel and enables the continue button only while that area's agreement box is
 * ticked. onCreate prepares the account manager, the request helper and the entrance argument, and
 * onActivityCreated then finds views, wires listeners and picks a starting area. The accountArea
 * field is shared by the tab listener, selectArea, both checkbox listeners and the protocol
 * dialog's confirm button. Continue sends a create-trade-account request, and on success the
 * fragment is replaced by IDCardVerifyFragment. onCreateView runs through an analytics aspect
 * rather than inflating directly.
 */
package com.lorneza.app.fragment.open;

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
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * Once hk is selected, nothing in this class enables the continue button until another area is
 * chosen. The checkbox listeners and the dialog's confirm button act only for inland or abroad.
 */
public class IDCardAreaFragment extends BaseContentFragment {

    /**
     * Inland panel views. All but the tab and the panel itself are looked up inside inlandTips,
     * because the abroad panel reuses the same child ids.
     */
    private TextView inlandTab;
    private LinearLayout inlandTips;
    private TextView inlandTitle;
    private TextView inlandSelectTip;
    private TextView inlandMarginTip3;
    private TextView inlandMarginTip4;
    private LinearLayout inlandAgreeLayout;
    private CheckBox inlandAgreeCheck;
    private TextView inlandProtocol;

    /**
     * The hk panel has only its tab and container; no checkbox or protocol link is wired for it.
     */
    private TextView hkTab;
    private LinearLayout hkTips;

    /**
     * Abroad panel views, found inside abroadTips; its checkbox has its own id, checkbox_agree2.
     */
    private TextView abroadTab;
    private LinearLayout abroadTips;
    private TextView abroadTitle;
    private TextView abroadSelectTip;
    private TextView abroadMarginTip3;
    private TextView abroadMarginTip4;
    private LinearLayout abroadAgreeLayout;
    private CheckBox abroadAgreeCheck;
    private TextView abroadProtocol;

    private Button continueButton;
    /**
     * Holds "inland", "hk", "abroad" or null. It stays null until initViews derives it from the
     * account or a tab is clicked. The field outlives the view, so a rebuilt view restores the
     * last choice.
     */
    private String accountArea;
    /**
     * Taken from the fragment arguments and passed unchanged to IDCardVerifyFragment on success;
     * null when no arguments were given.
     */
    private String entrance;
    private AccountManager accountManager;
    /**
     * Owns the subscriptions made in openAccount; onDestroyView cancels them all.
     */
    private RxApiRequest apiRequest;
    /**
     * Non-null only between a request's onStart and dismissLoading.
     */
    private CommonLoadingDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();
        // Without arguments entrance stays null and is forwarded as null.
        if (getArguments() != null) {
            entrance = getArguments().getString("entrance");
        }
    }

    /**
     * Built once by the static initializer; every onCreateView call reuses it to make its join
     * point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("IDCardAreaFragment.java", IDCardAreaFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.IDCardAreaFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 77);
    }

    /**
     * Does the real work of onCreateView when the aspect proceeds. attachToRoot is false because
     * the fragment host adds the returned view to the container itself.
     */
    static final View inflateContentView(IDCardAreaFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_open_idcard_area, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateContentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new IDCardAreaViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to an erased type variable lets a checked throwable leave the method
        // without a throws clause. The declared return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews has to run first, because initViews dereferences every field it assigns;
        // getView() returns the view built by onCreateView.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        inlandTab = (TextView) v.findViewById(R.id.text_open_account_inland);
        inlandTips = (LinearLayout) v.findViewById(R.id.layout_tips_inland);
        // Searching inside inlandTips rather than the root matters. Both panels contain
        // text_open_account_title and the other shared ids, and a root search would return the
        // first match only.
        inlandTitle = (TextView) inlandTips.findViewById(R.id.text_open_account_title);
        inlandSelectTip = (TextView) inlandTips.findViewById(R.id.text_select_investment_after_open);
        inlandMarginTip3 = (TextView) inlandTips.findViewById(R.id.text_magin_tips3);
        inlandMarginTip4 = (TextView) inlandTips.findViewById(R.id.text_magin_tips4);
        inlandAgreeCheck = (CheckBox)inlandTips.findViewById(R.id.checkbox_agree);
        inlandAgreeLayout = (LinearLayout) inlandTips.findViewById(R.id.layout_agreen);
        inlandProtocol = (TextView) inlandTips.findViewById(R.id.text_protocol);

        hkTab = (TextView) v.findViewById(R.id.text_open_account_hk);
        hkTips = (LinearLayout) v.findViewById(R.id.layout_tips_hk);

        abroadTab = (TextView) v.findViewById(R.id.text_open_account_abroad);
        abroadTips = (LinearLayout) v.findViewById(R.id.layout_tips_abroad);
        abroadTitle = (TextView) abroadTips.findViewById(R.id.text_open_account_title);
        abroadSelectTip = (TextView) abroadTips.findViewById(R.id.text_select_investment_after_open);
        abroadMarginTip3 = (TextView) abroadTips.findViewById(R.id.text_magin_tips3);
        abroadMarginTip4 = (TextView) abroadTips.findViewById(R.id.text_magin_tips4);
        abroadAgreeCheck = (CheckBox)abroadTips.findViewById(R.id.checkbox_agree2);
        abroadAgreeLayout = (LinearLayout) abroadTips.findViewById(R.id.layout_agreen);
        abroadProtocol = (TextView) abroadTips.findViewById(R.id.text_protocol);

        // The continue button lives outside both panels, so one button serves whichever area is
        // selected.
        continueButton = (Button) v.findViewById(R.id.btn_continue_open);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.trade_account_global));
        // One listener serves all three tabs and the continue button, dispatching on view id.
        inlandTab.setOnClickListener(areaClickListener);
        hkTab.setOnClickListener(areaClickListener);
        abroadTab.setOnClickListener(areaClickListener);
        continueButton.setOnClickListener(areaClickListener);

        // Empty only on the first view of this fragment instance; otherwise the remembered area is
        // reapplied.
        if (TextUtils.isEmpty(accountArea)) {
            // With no account, no area is selected: every panel keeps its layout visibility and
            // the button keeps its layout enabled state.
            if (accountManager.getAccount() != null) {
                // Only "CN" maps to inland; any other phone area maps to hk. For example, "US"
                // gives hk, never abroad.
                if (accountManager.getAccount().getPhone_number_area().equals("CN")) {
                    accountArea = "inland";
                    selectArea("inland");
                } else {
                    accountArea = "hk";
                    selectArea("hk");
                }
            }
        } else {
            selectArea(accountArea);
        }

        // Inland and abroad get identical title and selection texts, and both show margin tips 3
        // and 4.
        inlandTitle.setText(getResources().getString(R.string.account_type_instruction_title_magin_true));
        inlandSelectTip.setText(getResources().getString(R.string.account_type_choice_open_magin_true));
        inlandMarginTip3.setVisibility(View.VISIBLE);
        inlandMarginTip4.setVisibility(View.VISIBLE);

        abroadTitle.setText(getResources().getString(R.string.account_type_instruction_title_magin_true));
        abroadSelectTip.setText(getResources().getString(R.string.account_type_choice_open_magin_true));
        abroadMarginTip3.setVisibility(View.VISIBLE);
        abroadMarginTip4.setVisibility(View.VISIBLE);
        // Tapping anywhere on the agreement row flips the checkbox, and its change listener then
        // updates the button.
        inlandAgreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inlandAgreeCheck.setChecked(!inlandAgreeCheck.isChecked());
            }
        });
        inlandAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only while the inland tab is selected and accountArea is "inland", so the
                // hidden panel's box never changes the button. Ticking enables continue; unticking
                // disables it.
                if (inlandTab.isSelected()) {
                    if (isChecked && !TextUtils.isEmpty(accountArea) && accountArea.equals("inland")) {
                        continueButton.setEnabled(true);
                    } else {
                        continueButton.setEnabled(false);
                    }
                }
            }
        });
        // Both protocol links open the same dialog, and its confirm button ticks the box of
        // whichever area is current.
        inlandProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocolDialog();
            }
        });
        abroadAgreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abroadAgreeCheck.setChecked(!abroadAgreeCheck.isChecked());
            }
        });
        abroadAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the inland listener: acts only while the abroad tab is selected and
                // accountArea is "abroad".
                if (abroadTab.isSelected()) {
                    if (isChecked && !TextUtils.isEmpty(accountArea) && accountArea.equals("abroad")) {
                        continueButton.setEnabled(true);
                    } else {
                        continueButton.setEnabled(false);
                    }
                }
            }
        });
        abroadProtocol.setOnClickListener(new View.OnClickListener() {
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
     * Each tab click logs an Idcard_area analytics event with that area's display label, stores
     * the area and refreshes the panels.
     */
    View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_open_account_inland:
                    AnalyticsProvider.getInstance().track2("Idcard_area", EventConstants.idcardArea("中国大陆"));
                    accountArea = "inland";
                    selectArea(accountArea);
                    break;
                case R.id.text_open_account_hk:
                    AnalyticsProvider.getInstance().track2("Idcard_area", EventConstants.idcardArea("中国香港"));
                    accountArea = "hk";
                    selectArea(accountArea);
                    break;
                case R.id.text_open_account_abroad:
                    AnalyticsProvider.getInstance().track2("Idcard_area", EventConstants.idcardArea("其他国家/地区"));
                    accountArea = "abroad";
                    selectArea(accountArea);
                    break;
                case R.id.btn_continue_open:
                    // The request always asks for the same two account types; the chosen area is
                    // not sent with it.
                    openAccount(new String[]{"HKMargin", "USMargin"});
                    break;
            }
        }
    };

    // Shows the tips of the chosen area; continuing needs that area's agreement to be checked.
    private void selectArea(String accountArea) {
        // A string other than the three literals matches no case and leaves every view unchanged.
        // Callers here pass only those literals.
        switch (accountArea) {
            case "inland":
                inlandTab.setSelected(true);
                hkTab.setSelected(false);
                abroadTab.setSelected(false);
                inlandTips.setVisibility(View.VISIBLE);
                hkTips.setVisibility(View.GONE);
                abroadTips.setVisibility(View.GONE);
                // The button follows the box state kept in the view. For example, tick inland,
                // switch to hk (disabled), then back to inland: the box is still ticked, so
                // continue is enabled again.
                if (inlandAgreeCheck.isChecked()) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
                break;
            case "hk":
                inlandTab.setSelected(false);
                hkTab.setSelected(true);
                abroadTab.setSelected(false);
                inlandTips.setVisibility(View.GONE);
                hkTips.setVisibility(View.VISIBLE);
                abroadTips.setVisibility(View.GONE);
                // The hk panel has no agreement box, so selecting hk always disables continue.
                continueButton.setEnabled(false);
                break;
            case "abroad":
                inlandTab.setSelected(false);
                hkTab.setSelected(false);
                abroadTab.setSelected(true);
                inlandTips.setVisibility(View.GONE);
                hkTips.setVisibility(View.GONE);
                abroadTips.setVisibility(View.VISIBLE);
                // Same rule as inland, using the abroad panel's own checkbox.
                if (abroadAgreeCheck.isChecked()) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
                break;
        }
    }

    private void openAccount(String[] accountTypes) {
        // Only the token comes from the account manager; every other request argument is a fixed
        // literal.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class).createTradeAccount(
                accountManager.getToken(), "examplebroker", "ExampleBrokerage", accountTypes, "hk3.0"), null, true, new OnDataLoader<Object>() {
            @Override
            public void onStart() {
                // Each callback checks isEnable() before touching the UI, so a response after the
                // fragment is gone does nothing visible.
                if (isEnable())
                    loadingDialog = CommonLoadingDialog.show(getContext());
            }

            @Override
            public void onSuccess(Object data) {
                if (isEnable()) {
                    dismissLoading();
                    // Updates the account object in memory before moving on, so later screens read
                    // the new international account type.
                    accountManager.getAccount().setAccount_type_intl("M");
                    Bundle bundle = new Bundle();
                    // IDCardVerifyFragment receives stream=true plus the original entrance value.
                    bundle.putBoolean("stream", true);
                    bundle.putString("entrance", entrance);
                    replaceFragment(IDCardVerifyFragment.class, "IDCardVerifyFragment", bundle);
                }
            }

            @Override
            public void onFailure(String e, String errorMsg) {
                if (isEnable()) {
                    // The loading dialog is closed before the server's error message is shown, and
                    // the user stays on this screen.
                    dismissLoading();
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Every document row builds a URL from its path and the current token, opens it in a
     * WebFragment and closes the dialog. The confirm button instead ticks the current area's
     * agreement box.
     */
    private void showProtocolDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setContentView(R.layout.layout_open_account_protocol_dialog);
        dialog.findViewById(R.id.layout_risk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // This row sets no web_title; each other row passes a title string.
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/agreement", accountManager.getToken()));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_w8ben).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/w8ben", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_w8ben));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_fatca).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/fatca", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_fatca_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_crs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/crs", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_crs_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_protocol_authority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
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
                // setChecked fires the checkbox change listener, which enables continue for the
                // selected area. If the box is already ticked nothing changes. With hk or no area,
                // no box is touched and the dialog just closes.
                if (!TextUtils.isEmpty(accountArea) && accountArea.equals("inland")) {
                    if (!inlandAgreeCheck.isChecked()) {
                        inlandAgreeCheck.setChecked(true);
                    }
                } else if (!TextUtils.isEmpty(accountArea) && accountArea.equals("abroad")) {
                    if (!abroadAgreeCheck.isChecked()) {
                        abroadAgreeCheck.setChecked(true);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clearing the field after dismiss makes a second call do nothing, so both onSuccess/onFailure
     * and onDestroyView can call it.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed and subscriptions cancelled before the view goes away, so no
        // request callback runs against a destroyed view.
        dismissLoading();
        if (apiRequest != null) apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returns null instead of a FragmentInfo for up navigation.
        return null;
    }
}
