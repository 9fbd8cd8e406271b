/*
 * Collects the user's income sources, annual income and net asset value as one step of account
 * opening and posts them to the server. onCreate reads the launch arguments; onActivityCreated
 * then binds the views, wires the listeners and, when the step status is "refused", fetches the
 * earlier answers and fills the form with them. The submit button builds a flat string map from
 * the form and sends it, and the success callback picks the next screen from fromStream and the
 * returned status. Both requests share apiRequest and the single loadingDialog reference, and
 * onDestroyView dismisses the dialog and cancels the subscriptions.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.model.open.FinanceStatus;
import com.lorneza.app.model.open.FinishStatus;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.MultiChoiceView;
import com.lorneza.app.view.RectangleStepView;
import com.lorneza.app.view.SpinnerView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.HashMap;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * 个人财务状况
 */
public class FinanceStatusFragment extends BaseContentFragment {

    /**
     * Holds the subscriptions of both requests so that onDestroyView can cancel them together.
     */
    private RxApiRequest apiRequest;
    private AccountManager accountManager;
    private RectangleStepView stepView;
    private MultiChoiceView incomeSourceView;
    private SpinnerView annualIncomeView;
    private SpinnerView netAssetValueView;
    private Button submitButton;
    private EditText otherIncomeSourceInput;

    /**
     * Assigned by the onStart callback of either request and reset to null by dismissLoading, so
     * repeated dismiss calls do nothing.
     */
    private CommonLoadingDialog loadingDialog = null;
    /**
     * Read from the "stream" argument and false by default; it decides whether the step bar shows
     * and where a successful submit navigates.
     */
    private boolean fromStream;
    /**
     * The value "refused" makes initData fetch the saved answers and makes updateStepState show
     * the error text outside the stream.
     */
    private String openAccountStepStatus;
    /**
     * Passed on to the next fragment, and checked against "MineFragment" to pick the target of the
     * close dialog.
     */
    private String entrance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        // Without arguments, fromStream stays false and both strings stay null, which gives the
        // non-refused layout, no data load, and a close that goes to TradeStatusFragment.
        if (getArguments() != null) {
            fromStream = getArguments().getBoolean("stream", false);
            openAccountStepStatus = getArguments().getString("open_account_step_status");
            entrance = getArguments().getString("entrance");
        }
    }

    /**
     * Built once in the static initializer below, so it is already set when the first onCreateView
     * builds its join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("FinanceStatusFragment.java", FinanceStatusFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.FinanceStatusFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 75);
    }

    /**
     * The real body of onCreateView, run by the aspect through the closure. It calls the
     * superclass onCreateView and ignores the returned view. It then inflates the layout with
     * attachToRoot false, so the layout is not added to container here.
     */
    static final View inflateView(FinanceStatusFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_open_finance_status, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new FinanceStatusViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static inflateView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews has to run first because initViews and initData dereference the fields it
        // sets. It runs here rather than in onCreate because getView() only returns the inflated
        // layout after onCreateView.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        incomeSourceView = (MultiChoiceView) findViewById(R.id.select_open_finance_income_source);
        otherIncomeSourceInput = (EditText) findViewById(R.id.edit_open_finance_income_source_other);
        annualIncomeView = (SpinnerView) findViewById(R.id.select_open_finance_annual_income);
        netAssetValueView = (SpinnerView) findViewById(R.id.select_open_finance_total_assert);
        submitButton = (Button) findViewById(R.id.btn_open_continue);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.account_status_finance);
        stepView.setRectangleStepViewStep(7, 10);
        stepView.setRectangleStepSchedule(70);
        stepView.showRectangleStepView(getActivity());
        incomeSourceView.setOnItemSelectedListener(new MultiChoiceView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MultiChoiceView view, int position, boolean isChecked) {
                // Only the item at position 5 shows or hides the free-text field, following its
                // checked state.
                if (position == 5) {
                    otherIncomeSourceInput.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }

                // Here the check uses the selected value "other" and not a position. With two
                // values selected, one of them "other", and the field blank or only spaces, the
                // button is disabled. Typing text enables it on the next evaluation.
                boolean hasOther = false;
                for (int i = 0; i < incomeSourceView.getSelectValues().length; i++) {
                    if ("other".equals(incomeSourceView.getSelectValues()[i])) {
                        hasOther = true;
                    }
                }

                if (incomeSourceView.getSelectValues().length == 0 ||
                        (hasOther && TextUtils.isEmpty(otherIncomeSourceInput.getText().toString().trim()))) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
        otherIncomeSourceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed text is tested, so "  " disables the button and "a" enables it,
                // whatever items are selected.
                submitButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // Each selected value gets an indexed key. With two selections the map holds
                    // income_source_options[0] and income_source_options[1].
                    HashMap<String, String> map = new HashMap<String, String>();
                    boolean hasOther = false;
                    for (int i = 0; i < incomeSourceView.getSelectValues().length; i++) {
                        map.put("income_source_options[" + i + "]", incomeSourceView.getSelectValues()[i]);
                        if ("other".equals(incomeSourceView.getSelectValues()[i])) {
                            hasOther = true;
                        }
                    }

                    // The free text goes out only if "other" is among the selections. It is sent
                    // untrimmed, and any text left in the field after unchecking "other" is
                    // dropped.
                    if (hasOther && !TextUtils.isEmpty(otherIncomeSourceInput.getText())) {
                        map.put("other_income_source", otherIncomeSourceInput.getText().toString());
                    }

                    map.put("annual_income", annualIncomeView.getSelectValue());
                    map.put("net_asset_value", netAssetValueView.getSelectValue());
                    // The same account token is sent by loadStatus to fetch the saved answers.
                    map.put("token", accountManager.getToken());

                    submitFinance(map);

                }
            }
        });

        getCustomActionBar().setLeftMenu(17, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseDialog();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout state is set before the optional load, so the error text already shows while
        // the refused answers load.
        this.updateStepState();
        if ("refused".equals(openAccountStepStatus)) {
            loadStatus();
        }
    }

    /**
     * fromStream takes priority: in the stream the step bar always shows and the error text stays
     * hidden, even if the status is "refused". Outside the stream, "refused" hides the step bar
     * and shows the error text, and both of those branches relabel the button as submit.
     */
    private void updateStepState() {
        if (fromStream) {
            stepView.setVisibility(View.VISIBLE);
            findViewById(R.id.text_error).setVisibility(View.GONE);
        } else {
            if ("refused".equals(openAccountStepStatus)) {
                submitButton.setText(getString(R.string.account_button_submit));
                stepView.setVisibility(View.GONE);
                findViewById(R.id.text_error).setVisibility(View.VISIBLE);
            } else {
                submitButton.setText(getString(R.string.account_button_submit));
                stepView.setVisibility(View.VISIBLE);
                findViewById(R.id.text_error).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The checks run in a fixed order and only the first missing item gets a toast. No income
     * source gives the income-source message, even if the other two values are also empty.
     */
    private boolean validateInput() {
        if (incomeSourceView.getSelectValues().length == 0) {
            showToast(getString(R.string.account_finance_status_validate_income_source));
            return false;
        } else if (TextUtils.isEmpty(annualIncomeView.getSelectValue())) {
            showToast(getString(R.string.account_finance_status_validate_annual_salary));
            return false;
        } else if (TextUtils.isEmpty(netAssetValueView.getSelectValue())) {
            showToast(getString(R.string.account_finance_status_validate_asset_value));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The continue option only closes the dialog. The close option leaves the opening flow and
     * goes to a screen chosen by entrance.
     */
    private void showCloseDialog() {
        final CommonBigAlertDialog commonBigAlertDialog = CommonBigAlertDialog.creatDialog(getActivity());
        commonBigAlertDialog.setMessage(R.string.account_close_dialog_title);
        commonBigAlertDialog.setContentView(R.layout.layout_open_account_close_dialog_item);

        ((TextView) commonBigAlertDialog.findViewById(R.id.text_open_account_continue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonBigAlertDialog.dismiss();
            }
        });

        ((TextView) commonBigAlertDialog.findViewById(R.id.text_open_account_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonBigAlertDialog.dismiss();
                // entrance is checked for null before equals, so a missing argument sends the user
                // to TradeStatusFragment.
                if (entrance != null && entrance.equals("MineFragment")) {
                    setContentFragment(MineFragment.class, "MineFragment", null, 4);
                } else {
                    setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                }
            }
        });
    }

    /**
     * A null status leaves the form unchanged. The button state is set only when the saved options
     * contain "other": disabled if no other-income text was saved, otherwise enabled with the text
     * put back into the field.
     */
    private void applyStatus(FinanceStatus status) {
        if (status != null) {
            annualIncomeView.setSelectValue(status.getAnnual_income());
            netAssetValueView.setSelectValue(status.getNet_asset_value());
            incomeSourceView.setSelectValue(status.getIncome_source_options());

            for (int i = 0; i < status.getIncome_source_options().size(); i++) {
                if (TextUtils.equals("other", status.getIncome_source_options().get(i))) {
                    otherIncomeSourceInput.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(status.getOther_income_source())) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                        otherIncomeSourceInput.setText(status.getOther_income_source());
                    }
                }
            }
        }
    }

    private void loadStatus() {
        // "finance" names the step whose saved answers are requested. The response arrives as a
        // FinanceStatus in the callbacks below.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class).getOpenAccountSingleStep("finance", accountManager.getToken()), true, new OnDataLoader<FinanceStatus>() {
            @Override
            public void onSuccess(FinanceStatus data) {
                // handleStatus is declared on this anonymous loader, so this refers to the loader,
                // while applyStatus and dismissLoading reach the fragment.
                this.handleStatus(data);
            }

            @Override
            public void onStart() {
                // Each callback checks isEnable() before it touches dialogs or views.
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            public void handleStatus(FinanceStatus status) {
                if (isEnable()) {
                    dismissLoading();
                    applyStatus(status);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (isEnable()) {
                    dismissLoading();
                    showToast(errorMessage);
                }
            }
        });
    }

    private void submitFinance(HashMap<String, String> map) {
        // finishFinance receives the map built by the submit listener, and its result decides the
        // navigation in handleResult.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class).finishFinance(map), true, new OnDataLoader<FinishStatus>() {
            @Override
            public void onSuccess(FinishStatus data) {
                this.handleResult(data);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            public void handleResult(FinishStatus status) {
                if (isEnable()) {
                    dismissLoading();
                    // The success event is tracked before any navigation, so it is recorded
                    // whichever branch runs.
                    AnalyticsProvider.getInstance().track2("Financial_status", EventConstants.transferSuccess(true));
                    // In the stream the user moves on to UserInvestFragment no matter what the
                    // server returns. Otherwise "all_submitted" opens AccountFinishFragment with
                    // request code 100, and any other status pops back to the previous screen.
                    if (fromStream) {
                        Bundle args = new Bundle();
                        args.putBoolean("stream", fromStream);
                        args.putString("entrance", entrance);
                        replaceFragment(UserInvestFragment.class, "UserInvestFragment", args);
                    } else if (status.getStatus().equals("all_submitted")) {
                        Bundle args = new Bundle();
                        args.putBoolean("stream", fromStream);
                        args.putString("entrance", entrance);
                        replaceFragmentForResult(AccountFinishFragment.class, "AccountFinishFragment", args, 100);
                    } else {
                        popBackStack();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (isEnable()) {
                    // On failure the user sees a fixed commit-failed string, not the server's
                    // errorMessage as in loadStatus.
                    AnalyticsProvider.getInstance().track2("Financial_status", EventConstants.transferSuccess(false));
                    dismissLoading();
                    showToast(getResources().getString(R.string.account_commit_fail));
                }
            }
        });
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    popBackStack();
                    break;
            }
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Both request callbacks and onDestroyView call this, and the null check followed by the reset
     * keeps it from dismissing the same dialog twice.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed, the left menu set in initViews is removed, and the
        // subscriptions are cancelled before super, so no callback after this point reaches the
        // views being torn down.
        this.dismissLoading();
        getCustomActionBar().clearLeftMenu();
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

}
