/*
 * Shows an agreement screen for opening a Hong Kong trade account, where the user must agree to
 * the terms before the finish button works and can then submit a create-account request. onCreate
 * prepares the account manager and request helper, onCreateView inflates the layout through the
 * FragmentAspectj hook, and onActivityCreated finds the views and wires their listeners in that
 * order. The finish button sends one request for both "HKMargin" and "USMargin". On success it
 * updates the cached account and opens AccountHKFinishFragment with request code 100, and an OK
 * result for that code pops this screen. onDestroyView drops subscriptions and closes any loading
 * dialog.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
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
 * 港股开户
 */
public class AccountHKOpenFragment extends BaseContentFragment {
    /**
     * The checked state of this box is the only thing that enables finishButton. It changes when
     * the box is tapped, when the text beside it is tapped, or when the protocol dialog is
     * confirmed.
     */
    private CheckBox agreeCheckBox;
    private LinearLayout agreeLayout;
    private TextView checkContentText;
    private TextView protocolText;
    private Button finishButton;

    /**
     * Holds a dialog only from the request's onStart until dismissLoadingDialog clears it. The
     * request callbacks and onDestroyView share it.
     */
    private CommonLoadingDialog loadingDialog;
    private AccountManager accountManager;
    /**
     * Created in onCreate, so it exists before any listener can fire, and its subscriptions are
     * released in onDestroyView.
     */
    private RxApiRequest apiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onActivityCreated, so both fields are ready before the click
        // listeners that use them are attached.
        accountManager = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();
    }

    /**
     * Set once by the static block below, so it is filled in before any instance builds its join
     * point in onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("AccountHKOpenFragment.java", AccountHKOpenFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.AccountHKOpenFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 50);
    }

    /**
     * This is the body of onCreateView, which the closure calls when the aspect proceeds. Passing
     * false for attachToRoot leaves adding the view to container to the fragment framework.
     */
    static final View inflateFragmentView(AccountHKOpenFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        View view = inflater.inflate(R.layout.fragment_open_hk_account, container, false);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // Whatever the aspect returns is cast to View and becomes this fragment's root view.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AccountHKOpenOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked generic cast is not checked at run time, so any throwable escapes as is.
        // The declared RuntimeException return only lets callers write throw sneakyThrow(t); this
        // method never returns.
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be found before initViews attaches listeners to them. getView() is
        // non-null here because onCreateView has already returned the root.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        agreeLayout = (LinearLayout) v.findViewById(R.id.layout_agreen);
        agreeCheckBox = (CheckBox) v.findViewById(R.id.checkbox_agree);
        finishButton = (Button) v.findViewById(R.id.button_finish);
        checkContentText = (TextView) v.findViewById(R.id.text_check_content);
        protocolText = (TextView) v.findViewById(R.id.text_protocol);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.trade_account_hk));
        // Html.fromHtml turns the markup in the string resource into styled text for the protocol
        // label.
        protocolText.setText(Html.fromHtml(getString(R.string.account_hk_open_protocol)));

        checkContentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the box here fires the checked-change listener below, so finishButton
                // follows taps on the label as well.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocolDialog();
            }
        });

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeCheckBox.setClickable(true);
                // finishButton is enabled exactly while the box is checked. For example, going
                // from unchecked to checked enables it, and unchecking disables it again.
                if (isChecked) {
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setEnabled(false);
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries go in one request, so success or failure covers both together.
                createAccount(new String[]{"HKMargin", "USMargin"});
            }
        });
    }

    /**
     * 创建账户
     */
    private void createAccount(String[] apply) {
        // A fragment with no context sends no request, so no dialog is shown and no navigation
        // happens.
        if (getContext() == null) {
            return;
        }

        // The token is read from accountManager at click time, and the other literal arguments are
        // passed as they stand.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                        .createTradeAccount(accountManager.getToken(), "fdzq", "FDHongKong", apply, "hk3.0"),
                null, true, new OnDataLoader<Object>() {
                    @Override
                    public void onStart() {
                        // Each callback touches the UI only when isEnable() is true. If it is
                        // false here, no dialog is created, and the later dismissLoadingDialog
                        // does nothing.
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getContext());
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        if (isEnable()) {
                            dismissLoadingDialog();
                            // The cached account record is updated with these values before
                            // navigating, so later readers of accountManager.getAccount() see
                            // them.
                            accountManager.getAccount().setAccount_type_intl("M");
                            accountManager.getAccount().setRelated_audit_process("1");
                            accountManager.getAccount().setRelated_process(3);
                            // Request code 100 is the value that onFragmentResult matches to close
                            // this screen.
                            replaceFragmentForResult(AccountHKFinishFragment.class, "AccountFinishFragment", null, 100);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String msg) {
                        if (isEnable()) {
                            dismissLoadingDialog();
                            // On failure the checkbox and button keep their state, so the user can
                            // tap finish again to retry.
                            showToast(msg);
                        }
                    }
                });
    }

    /**
     * 显示协议弹框
     */
    private void showProtocolDialog() {
        // A new dialog is built on each tap on the protocol text. Each document row below builds a
        // Bundle with "web_url" and "web_title", opens WebFragment, and then dismisses the dialog.
        final CommonBigAlertDialog alertDialog = CommonBigAlertDialog.creatDialog(getActivity());
        alertDialog.setContentView(R.layout.layout_open_hk_account_protocol_dialog);
        alertDialog.findViewById(R.id.layout_risk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The relative path and the current token go to UrlConfig.getOpenUrlWithToken,
                // which produces the page address for WebFragment.
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("pdf/web/viewer.html?file=/pdf/pdf/hkaccbook.pdf", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_hk_apply));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                alertDialog.dismiss();
            }
        });
        alertDialog.findViewById(R.id.layout_w8ben).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/w8ben", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_w8ben));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                alertDialog.dismiss();
            }
        });
        alertDialog.findViewById(R.id.layout_protocol_authority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/cssq", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_cssq_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                alertDialog.dismiss();
            }
        });

        alertDialog.findViewById(R.id.layout_protocol_authority2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/cstq", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_cstq_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                alertDialog.dismiss();
            }
        });
        alertDialog.findViewById(R.id.layout_protocol_bond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/khsqh", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_khsqh_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                alertDialog.dismiss();
            }
        });
        alertDialog.findViewById(R.id.layout_protocol_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/hsbcxy", accountManager.getToken()));
                bundle.putString("web_title", getResources().getString(R.string.account_risk_form_hsbcxy_title));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                alertDialog.dismiss();
            }
        });
        alertDialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming counts as agreement. Checking the box triggers the listener that
                // enables finishButton, and a box that is already checked is left alone.
                if (!agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(true);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 100 pops this fragment. Any other code or result leaves
        // the screen in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    popBackStack();
                    break;
            }
        }
    }

    private void dismissLoadingDialog() {
        // Clearing the field means a second call does nothing, for example when onDestroyView runs
        // after onSuccess has already closed the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are dropped and the loading dialog is closed while the views still exist,
        // before the superclass tears the view down.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        dismissLoadingDialog();
        super.onDestroyView();
    }
}
