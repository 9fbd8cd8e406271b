/*
 * Shows one step of an account-opening flow: a form of disclosure spinners and an agreement
 * checkbox, submitted to the open-account API. On activity creation it binds the views, wires the
 * listeners, then loads the step's saved data, whose account_type field picks the wording of the
 * protocol link and the protocol dialog. A spinner answered "true" raises an error dialog when it
 * is picked and again in checkRiskAnswers before submit, so answers are sent only when no tested
 * spinner holds "true" and the box is ticked. After a successful submit, streamMode and the
 * returned status decide whether the flow goes on to the signature screen, to the finish screen or
 * back. Both requests share the loadingDialog field, and onDestroyView clears it along with the
 * pending subscriptions.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.model.open.FinishStatus;
import com.lorneza.app.model.open.Risk;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.RectangleStepView;
import com.lorneza.app.view.SpinnerView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.HashMap;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * 个人风险披露声明
 */
public class UserRiskFragment extends BaseContentFragment {
    /**
     * Progress bar at the top. findViews sets it to step 9 of 10 with a 90 percent schedule, and
     * updateStepViews decides whether it is shown.
     */
    private RectangleStepView stepView;// 状态栏

    /**
     * Each spinner's selected value is compared with the string "true"; the listeners and
     * checkRiskAnswers both treat that value as a disqualifying answer.
     */
    private SpinnerView csrcRegistrantSpinner;//注册人
    private SpinnerView workInCsrcSpinner;//证监会编制
    private SpinnerView workInCompanySpinner;//本公司编制
    private SpinnerView associateCompanySpinner;//本公司关联编制
    private SpinnerView companyWorkerRelationSpinner; //本公司关系人
    private SpinnerView relationOpenAccountSpinner;//关联代开账户
    private SpinnerView hkQuotedCompanySpinner; //在港上市公司
    private SpinnerView suffrageSpinner; // 选举权
    private SpinnerView stockRightSpinner; // 股份

    /**
     * Must be ticked before submit. Tapping the layout_agreen row toggles it, and the protocol
     * dialog's confirm button ticks it.
     */
    private CheckBox agreeCheckBox;//协议风险
    /**
     * Submits only after checkRiskAnswers passes; updateStepViews sets its label outside stream
     * mode.
     */
    private Button continueButton;//完成提交风险接口

    /**
     * Supplies the token sent with both API calls and appended to every protocol page URL.
     */
    private AccountManager loginManager;
    /**
     * Created in onCreate and used for both requests; onDestroyView cancels its subscriptions.
     */
    private RxApiRequest apiRequest;

    /**
     * Reads the flow arguments before any view exists. Without arguments, streamMode stays false
     * and stepStatus and entrance stay null, which updateStepViews and showCloseDialog handle as
     * the non-stream, not-refused path that returns to TradeStatusFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            streamMode = getArguments().getBoolean("stream", false);
            stepStatus = getArguments().getString("open_account_step_status");
            entrance = getArguments().getString("entrance");
        }
        apiRequest = new RxApiRequest();
        loginManager = AccountManager.getInstance(getActivity());
    }

    /**
     * Static description of the onCreateView execution, built once by initStaticParts and reused
     * for every join point made in onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        // Runs during class initialisation, before any instance exists, so onCreateViewStaticPart
        // is set before makeJP reads it.
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserRiskFragment.java", UserRiskFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.UserRiskFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 74);
    }

    /**
     * Does the real work of onCreateView. It inflates the layout with attachToRoot false because
     * the fragment framework attaches the returned view to the container itself. fragment and
     * joinPoint are accepted so the closure can pass its whole state array, but they are not used
     * here.
     */
    static final View inflateUserRiskView(UserRiskFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_open_user_risk, container, false);
    }

    /**
     * Returns whatever FragmentAspectj.fragmentOnCreateViewMethod returns, cast to View.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateUserRiskView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserRiskViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) to satisfy
        // the compiler's flow check.
        throw (T) thrown;
    }

    /**
     * The order matters. findViews fills the fields that initViews attaches listeners to, and
     * initData's updateStepViews reads stepView and continueButton, so both must run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    /**
     * The step bar is configured here, before the flow arguments are consulted. updateStepViews
     * later decides its visibility.
     */
    @Override
    protected void findViews(View view) {
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        stepView.setRectangleStepViewStep(9, 10);
        stepView.setRectangleStepSchedule(90);
        stepView.showRectangleStepView(getActivity());

        //具备证监会注册
        csrcRegistrantSpinner = (SpinnerView) view.findViewById(R.id.select_view_CSRC_registrant);
        //工作单位证监编制
        workInCsrcSpinner = (SpinnerView) view.findViewById(R.id.select_view_work_in_CSRC);
        //工作单位本公司编制
        workInCompanySpinner = (SpinnerView) view.findViewById(R.id.select_view_work_in_fdzq);
        //工作单位本公司关联编制
        associateCompanySpinner = (SpinnerView) view.findViewById(R.id.select_view_work_associate_fdzq);
        //本公司关系人
        companyWorkerRelationSpinner = (SpinnerView) view.findViewById(R.id.select_view_fdzq_worker_relation);
        //关联代开账户
        relationOpenAccountSpinner = (SpinnerView) view.findViewById(R.id.select_view_relation_open_account);
        //在港上市公司
        hkQuotedCompanySpinner = (SpinnerView) view.findViewById(R.id.select_view_work_in_HK_quoted_company);
        //选举权
        suffrageSpinner = (SpinnerView) view.findViewById(R.id.select_view_fdzq_suffrage);
        //股份权益
        stockRightSpinner = (SpinnerView) view.findViewById(R.id.select_view_fdzq_stock_right);
        //同意风险声明事项
        agreeCheckBox = (CheckBox) view.findViewById(R.id.checkbox_agree);
        //继续提交
        continueButton = (Button) view.findViewById(R.id.btn_risk_continue);
        //声明协议
        protocolText = (TextView) view.findViewById(R.id.text_protocol);

    }

    /**
     * Each disclosure spinner gets a listener that shows the error dialog as soon as "true" is
     * picked. The listener does not reset the selection, so checkRiskAnswers repeats the same test
     * at submit time.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.account_status_risk));

        csrcRegistrantSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                // TextUtils.equals returns false when selectValue is null, so a spinner with no
                // selection never triggers the dialog.
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        workInCsrcSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        workInCompanySpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        associateCompanySpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        companyWorkerRelationSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        companyWorkerRelationSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        relationOpenAccountSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        hkQuotedCompanySpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        suffrageSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        stockRightSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String selectValue) {
                if (TextUtils.equals("true", selectValue)) {
                    showErrorDialog();
                }
            }
        });

        // The whole agreement row toggles the checkbox, so taps on its text also count.
        findViewById(R.id.layout_agreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless checkRiskAnswers passes. On failure it has already shown
                // the error dialog or the toast.
                if (checkRiskAnswers()) {
                    // Answers go out under API field names that differ from the view names, for
                    // example csrcRegistrantSpinner as licensee. agree can be the literal "true"
                    // because checkRiskAnswers has already required the ticked box.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("licensee", csrcRegistrantSpinner.getSelectValue());
                    params.put("licensed_corporation", workInCsrcSpinner.getSelectValue());
                    params.put("fdzq_employer", workInCompanySpinner.getSelectValue());
                    params.put("fdzq_affiliate_employer", associateCompanySpinner.getSelectValue());
                    params.put("managed_account", relationOpenAccountSpinner.getSelectValue());
                    params.put("agree", "true");
                    params.put("token", loginManager.getToken());
                    submitRiskStep(params);
                }
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocolDialog();
            }
        });

        // Replaces the action bar's left menu with a close item that asks for confirmation.
        // onDestroyView clears this menu again.
        getCustomActionBar().setLeftMenu(Gravity.CENTER, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseDialog();
            }
        });
    }

    /**
     * Starts the asynchronous load and updates the step views at once. updateStepViews depends
     * only on the arguments and not on the loaded data, so it does not wait for the response.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        loadRiskStep();
        updateStepViews();
    }

    /**
     * 检查答案
     */
    private boolean checkRiskAnswers() {
        // The spinners are tested in screen order, and the chain stops at the first "true", so a
        // failed check shows exactly one error dialog. For example, with workInCsrcSpinner at
        // "true" and the box unticked, only the error dialog appears and not the toast. result
        // becomes true only when every test passes.
        boolean result = false;
        if (TextUtils.equals("true", csrcRegistrantSpinner.getSelectValue())) {
            showErrorDialog();
        } else if (TextUtils.equals("true", workInCsrcSpinner.getSelectValue())) {
            showErrorDialog();
        } else if (TextUtils.equals("true", workInCompanySpinner.getSelectValue())) {
            showErrorDialog();
        } else if (TextUtils.equals("true", associateCompanySpinner.getSelectValue())) {
            showErrorDialog();
        } else if (TextUtils.equals("true", companyWorkerRelationSpinner.getSelectValue())) {
            showErrorDialog();
        } else if (TextUtils.equals("true", relationOpenAccountSpinner.getSelectValue())) {
            showErrorDialog();
        } else if (TextUtils.equals("true", hkQuotedCompanySpinner.getSelectValue())) {
            showErrorDialog();
        } else if (TextUtils.equals("true", suffrageSpinner.getSelectValue())) {
            showErrorDialog();
        } else if (TextUtils.equals("true", stockRightSpinner.getSelectValue())) {
            showErrorDialog();
        } else if (!agreeCheckBox.isChecked()) {
            // Reached only when none of the nine spinners holds "true".
            showToast(R.string.account_risk_status_confirm_please);
        } else {
            result = true;
        }
        return result;

    }


    /**
     * 状态栏处理
     */
    private boolean streamMode;
    /**
     * Step status from the arguments. Outside stream mode, "refused" swaps the step bar for the
     * text_error view.
     */
    private String stepStatus;
    /**
     * Name of the screen that started the flow. It is passed on to the next step, and the close
     * dialog uses it to choose where to return.
     */
    private String entrance;

    /**
     * Three cases. Stream mode shows the step bar and hides the error. Non-stream with "refused"
     * hides the bar and shows the error. Any other non-stream status shows the bar and hides the
     * error. Only the non-stream branches relabel the button as submit, so in stream mode it keeps
     * its layout text.
     */
    private void updateStepViews() {
        if (streamMode) {
            stepView.setVisibility(View.VISIBLE);
            findViewById(R.id.text_error).setVisibility(View.GONE);
        } else {
            if ("refused".equals(stepStatus)) {
                continueButton.setText(getString(R.string.account_button_submit));
                stepView.setVisibility(View.GONE);
                findViewById(R.id.text_error).setVisibility(View.VISIBLE);
            } else {
                continueButton.setText(getString(R.string.account_button_submit));
                stepView.setVisibility(View.VISIBLE);
                findViewById(R.id.text_error).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping it opens the protocol dialog. Its text is set from the account type once the step
     * data loads.
     */
    private TextView protocolText;// 声明、协议头部文字
    /**
     * Stays null until loadRiskStep succeeds. showProtocolDialog checks for null and in that case
     * leaves the dialog's layout defaults untouched.
     */
    private Risk risk;//协议类型

    /**
     * 显示协议弹窗
     */
    private void showProtocolDialog() {
        // Builds a new dialog on each tap. Account type "M" shows the margin-account section and
        // the margin title. Any other non-empty type hides that section and uses the cash title. A
        // missing risk or an empty type keeps the layout as inflated.
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setContentView(R.layout.layout_open_account_protocol_dialog);

        if (risk != null && !TextUtils.isEmpty(risk.getAccount_type())) {
            if (risk.getAccount_type().equals("M")) {
                dialog.findViewById(R.id.layout_protocol_margin_account).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.account_risk_status_protocol_margin);
            } else {
                dialog.findViewById(R.id.layout_protocol_margin_account).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.account_risk_status_protocol_cash);
            }
        }

        // Each document row opens WebFragment with a token-bearing page URL built from a path
        // under OpenAccount. It then dismisses the dialog so the dialog does not stay above the
        // new screen.
        dialog.findViewById(R.id.layout_risk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Unlike the rows below, this row passes no web_title.
                bundle.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/agreement", loginManager.getToken()));
                replaceFragment(WebFragment.class, "WebFragment", bundle);
                dialog.dismiss();
            }
        });

        /*协议*/
        dialog.findViewById(R.id.layout_w8ben).setOnClickListener(new View.OnClickListener() {  //W8BEN
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/w8ben", loginManager.getToken()));
                extra.putString("web_title", getResources().getString(R.string.account_risk_form_w8ben));
                replaceFragment(WebFragment.class, "WebFragment", extra);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_fatca).setOnClickListener(new View.OnClickListener() {  //FATCA
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/fatca", loginManager.getToken()));
                extra.putString("web_title", getResources().getString(R.string.account_risk_form_fatca_title));
                replaceFragment(WebFragment.class, "WebFragment", extra);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.layout_crs).setOnClickListener(new View.OnClickListener() { //CRS
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/crs", loginManager.getToken()));
                extra.putString("web_title", getResources().getString(R.string.account_risk_form_crs_title));
                replaceFragment(WebFragment.class, "WebFragment", extra);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.layout_protocol_authority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/cssq", loginManager.getToken()));
                extra.putString("web_title", getResources().getString(R.string.account_risk_form_cssq_title));
                replaceFragment(WebFragment.class, "WebFragment", extra);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.layout_protocol_authority2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/cstq", loginManager.getToken()));
                extra.putString("web_title", getResources().getString(R.string.account_risk_form_cstq_title));
                replaceFragment(WebFragment.class, "WebFragment", extra);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.layout_protocol_bond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/khsqh", loginManager.getToken()));
                extra.putString("web_title", getResources().getString(R.string.account_risk_form_khsqh_title));
                replaceFragment(WebFragment.class, "WebFragment", extra);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.layout_protocol_other).setOnClickListener(new View.OnClickListener() {  //其他协议
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putString("web_url", UrlConfig.getOpenUrlWithToken("OpenAccount/hsbcxy", loginManager.getToken()));
                extra.putString("web_title", getResources().getString(R.string.account_risk_form_hsbcxy_title));
                replaceFragment(WebFragment.class, "WebFragment", extra);
                dialog.dismiss();
            }
        });

        // Confirming the dialog ticks the agreement box, so closing the protocol this way counts
        // as agreeing. It never unticks the box.
        dialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(true);
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 关闭提示弹窗
     */
    private void showCloseDialog() {
        // The continue item only closes the dialog, leaving the user on this step.
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);
        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);

        ((TextView) dialog.findViewById(R.id.text_open_account_continue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.text_open_account_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // entrance chooses the return target. The value "MineFragment" goes to
                // MineFragment; anything else, including null, goes to TradeStatusFragment. The
                // null check comes first, so equals is never called on null.
                if (entrance != null && entrance.equals("MineFragment")) {
                    setContentFragment(MineFragment.class, "MineFragment", null, 4);
                } else {
                    setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                }
            }
        });
        dialog.show();
    }

    private void showErrorDialog() {
        // Creates a new dialog on each call. The right button gets the close label and a listener
        // with no action of its own.
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_risk_dialog_error_title);
        dialog.setRightButtonInfo(getString(R.string.account_risk_dialog_error_close), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.show();
    }


    //网络接口
    private void loadRiskStep() {
        // Fetches the saved "risk" step with the user's token. onStart shows a loading dialog that
        // handleRisk or onFailure dismisses. isEnable guards every UI change because the response
        // can arrive after the fragment's view is gone.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                .getOpenAccountSingleStep("risk", loginManager.getToken()), true, new OnDataLoader<Risk>() {
            @Override
            public void onSuccess(Risk object) {
                Risk risk = (Risk) object;
                handleRisk(risk);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (isEnable()) {
                    dismissLoadingDialog();
                    showToast(errorMessage);
                }
            }

            public void handleRisk(Risk risk) {
                if (isEnable()) {
                    dismissLoadingDialog();
                    // Stored for showProtocolDialog, which reads account_type from it.
                    UserRiskFragment.this.risk = risk;
                    showProtocolTitle(risk);
                }
            }
        });

    }

    /**
     * Shared by both requests. dismissLoadingDialog sets it back to null after dismissing.
     */
    private CommonLoadingDialog loadingDialog = null;

    //根据账户类型显示头部文字
    private void showProtocolTitle(Risk risk) {
        // Uses the same account-type rule as the dialog: "M" picks the margin text, any other
        // non-empty value picks the cash text, and an empty value leaves the layout text.
        if (!TextUtils.isEmpty(risk.getAccount_type())) {
            if (risk.getAccount_type().equals("M")) {
                protocolText.setText(R.string.account_risk_status_protocol_margin);
            } else {
                protocolText.setText(R.string.account_risk_status_protocol_cash);
            }
        }
    }

    /**
     * Posts the answers to finishRiskStep. The loading dialog follows the same onStart and dismiss
     * pattern as loadRiskStep. Analytics record Identity_disclosure with success true on success
     * and false on failure.
     */
    public void submitRiskStep(HashMap<String, String> map) {

        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                .finishRiskStep(map), true, new OnDataLoader<FinishStatus>() {
            @Override
            public void onSuccess(FinishStatus object) {
                FinishStatus finishStatus = (FinishStatus) object;
                handleFinishStatus(finishStatus);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            public void handleFinishStatus(FinishStatus finishStatus) {
                if (isEnable()) {
                    dismissLoadingDialog();
                    //发射事件
                    AnalyticsProvider.getInstance().track2("Identity_disclosure", EventConstants.exchangeSuccess(true));
                    // Stream mode always goes on to UserSignatureFragment and carries stream and
                    // entrance, so that screen continues the same flow.
                    if (streamMode) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("stream", streamMode);
                        bundle.putString("entrance", entrance);//路由到电子签名
                        replaceFragment(UserSignatureFragment.class, "UserSignatureFragment", bundle);
                    } else {
                        // Outside stream mode, status "all_submitted" opens AccountFinishFragment
                        // for a result with request code 100, which onFragmentResult matches. Any
                        // other status returns to the previous screen. getStatus must not return
                        // null here, because equals is called on its result.
                        if (finishStatus.getStatus().equals("all_submitted")) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("stream", streamMode);
                            bundle.putString("entrance", entrance);
                            replaceFragmentForResult(AccountFinishFragment.class, "AccountFinishFragment", bundle, 100);
                        } else {
                            popBackStack();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (isEnable()) {
                    //发射事件
                    AnalyticsProvider.getInstance().track2("Identity_disclosure", EventConstants.exchangeSuccess(false));
                    dismissLoadingDialog();
                    showToast(errorMessage);
                }
            }
        });
    }


    /**
     * Pops this step only when the finish screen returns RESULT_OK for request 100. Any other
     * result leaves the user on this step.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            popBackStack();
        }
    }

    /**
     * Returns no navigation-up target for this fragment.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Sets the field to null after dismissing, so a second call does nothing. For example,
     * onDestroyView calling it after a response has already dismissed the dialog has no effect.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Dismisses any loading dialog, removes the close menu added in initViews and cancels the
     * request subscriptions before calling super.
     */
    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        getCustomActionBar().clearLeftMenu();
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }

        super.onDestroyView();
    }
}
