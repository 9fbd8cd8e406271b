/*
 * Shows, prefills and submits the investment-experience step of account opening. The form has
 * seven product spinners, an optional other product, a multi-choice purpose list with a free-text
 * field for "other", a risk-tolerance spinner and three derivatives-knowledge check boxes.
 * onCreateView goes through FragmentAspectj before inflating, and onActivityCreated then binds
 * views, wires listeners and starts loading saved answers, which fillExperience writes into the
 * form. The continue button runs validateInput, then submitExperience2 sends
 * buildExperienceParams; the stream flag and the returned status pick the next screen. One
 * loading-dialog field and the request subscriptions are shared by the load and the submit, and
 * onDestroyView releases them.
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
import com.lorneza.app.model.open.Experience;
import com.lorneza.app.model.open.FinishStatus;
import com.lorneza.app.model.open.InvestProduct;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.MultiChoiceView;
import com.lorneza.app.view.RectangleStepView;
import com.lorneza.app.view.SpinnerView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用户的投资经验界面
 * The type User invest fragment.
 */
public class UserInvestFragment extends BaseContentFragment implements View.OnClickListener {

    /**
     * One spinner per product class. An empty selection is left out of the submitted map, and a
     * non-empty one is sent under its own investment_products key.
     */
    private SpinnerView securitiesSpinner;
    private SpinnerView futuresSpinner;
    private SpinnerView preciousMetalsSpinner;
    private SpinnerView fundSpinner;
    private SpinnerView foreignCurrencySpinner;
    private SpinnerView bondSpinner;
    private SpinnerView derivativesSpinner;

    private EditText otherProductNameEdit;
    private EditText otherProductYearsEdit;

    private MultiChoiceView purposeView;
    private ViewGroup otherDestinationLayout;
    private EditText otherDestinationEdit;

    private SpinnerView riskToleranceSpinner;
    /**
     * String resources handed to riskToleranceSpinner through setDifferenceNames in initSpinners,
     * listed from highest to lowest.
     */
    private int[] riskHoldOptions = {R.string.account_invest_risk_hold_hignest,
            R.string.account_invest_risk_hold_high, R.string.account_invest_risk_hold_middle,
            R.string.account_invest_risk_hold_low, R.string.account_invest_risk_hold_lowest};

    /**
     * Each box adds one derivatives_knowledge entry when checked: educated, withWorkExperience and
     * withPracticalExperience, in that order.
     */
    private CheckBox knowOneCheckBox;
    private CheckBox knowTwoCheckBox;
    private CheckBox knowThreeCheckBox;
    private Button continueButton;

    /**
     * Read from the arguments in onCreate. stream marks the sequential open-account flow,
     * "refused" in openAccountStepStatus shows the error text, and entrance picks the close target
     * and is passed on to the next fragments.
     */
    private boolean stream;
    private String openAccountStepStatus;
    private String entrance;
    private RectangleStepView stepView;

    private AccountManager accountManager;
    private RxApiRequest apiRequest;
    /**
     * Shared by loadExperience and submitExperience2. dismissLoadingDialog sets it back to null,
     * so only the most recently shown dialog is held.
     */
    private CommonLoadingDialog loadingDialog = null;
    /**
     * Kept so onDestroyView can cancel the load; the submit request is tracked by apiRequest
     * instead.
     */
    private Subscription experienceSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, stream stays false and both strings stay null. Close then goes to
        // TradeStatusFragment, and a successful submit takes the finish-or-pop branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            stream = bundle.getBoolean("stream", false);
            openAccountStepStatus = bundle.getString("open_account_step_status");
            entrance = bundle.getString("entrance");
        }
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getActivity());
    }

    /**
     * Filled by the static initializer so it exists before the first onCreateView builds its join
     * point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserInvestFragment.java", UserInvestFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.UserInvestFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 109);
    }

    /**
     * The real onCreateView body, reached through the closure. Only the inflater and container are
     * used, and attachToRoot is false because the fragment returns the view rather than adding it
     * itself.
     */
    static final View inflateView(UserInvestFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_invest_experience, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserInvestViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at runtime and the original throwable is
        // thrown unchanged. At the call site T is inferred as an unchecked type, so nothing has to
        // be declared, and the return type is never reached.
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews has to run first, because initViews and initData read the fields it assigns.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        securitiesSpinner = (SpinnerView) view.findViewById(R.id.select_view_invest_security);
        futuresSpinner = (SpinnerView) view.findViewById(R.id.select_view_invest_options);
        preciousMetalsSpinner = (SpinnerView) view.findViewById(R.id.select_view_invest_metals);
        fundSpinner = (SpinnerView) view.findViewById(R.id.select_view_invest_fund);
        foreignCurrencySpinner = (SpinnerView) view.findViewById(R.id.select_view_invest_foreign_currency);
        bondSpinner = (SpinnerView) view.findViewById(R.id.select_view_invest_bond);
        derivativesSpinner = (SpinnerView) view.findViewById(R.id.select_view_invest_derivatives);

        otherProductNameEdit = (EditText) view.findViewById(R.id.et_invest_other_product_name);
        otherProductYearsEdit = (EditText) view.findViewById(R.id.et_invest_other_product_years);

        riskToleranceSpinner = (SpinnerView) view.findViewById(R.id.select_view_invest_risk_tolerance);

        purposeView = (MultiChoiceView) findViewById(R.id.select_open_invest_purpose);
        otherDestinationLayout = (ViewGroup) view.findViewById(R.id.rl_invest_destination_other);
        otherDestinationEdit = (EditText) view.findViewById(R.id.et_invest_destination_other);

        knowOneCheckBox = (CheckBox) view.findViewById(R.id.cb_know_one);
        knowTwoCheckBox = (CheckBox) view.findViewById(R.id.cb_know_two);
        knowThreeCheckBox = (CheckBox) view.findViewById(R.id.cb_know_three);

        continueButton = (Button) findViewById(R.id.btn_invest_continue);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Builds the step view and registers the derivatives listener before the other listeners
        // are attached.
        setTitle(getResources().getString(R.string.account_status_invest));

        initStepView();
        initSpinners();

        // This left menu is removed again in onDestroyView through clearLeftMenu.
        getCustomActionBar().setLeftMenu(17, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });
        // Forces the third knowledge box to match the derivatives spinner, so the user can't check
        // it without a derivatives value or uncheck it while one is set. CompoundButton only
        // notifies when the state actually changes, so the nested setChecked stops after one call.
        knowThreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!TextUtils.isEmpty(derivativesSpinner.getSelectValue())) {
                    knowThreeCheckBox.setChecked(true);
                } else {
                    knowThreeCheckBox.setChecked(false);
                }
            }
        });
        continueButton.setOnClickListener(this);
        purposeView.setOnItemSelectedListener(new MultiChoiceView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MultiChoiceView parent, int position, boolean isSelected) {
                // Only index 4 toggles the free-text row. validateInput and buildExperienceParams
                // look for the value "other" instead, so the item at index 4 and the "other" value
                // have to stay the same item.
                if (position == 4) {
                    otherDestinationLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fetch is asynchronous, so initStepState sets up the header and button without
        // waiting for the saved answers.
        loadExperience();
        initStepState();
    }

    private void initStepState() {
        // With stream set, the step view is shown and the button keeps its layout text. Without
        // it, the button reads submit in both cases, and "refused" swaps the step view for the
        // error text.
        if (stream) {
            stepView.setVisibility(View.VISIBLE);
            findViewById(R.id.text_error).setVisibility(View.GONE);
        } else {
            if ("refused".equals(openAccountStepStatus)) {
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
     * Continue only closes the dialog. Close also leaves this screen for the fragment chosen by
     * entrance.
     */
    private void showCloseDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(
                getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);

        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);

        TextView continueTextView = (TextView) dialog.findViewById(R.id.text_open_account_continue);
        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView closeTextView = (TextView) dialog.findViewById(R.id.text_open_account_close);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The null check comes before equals, so a missing entrance falls through to
                // TradeStatusFragment.
                if (entrance != null && entrance.equals("MineFragment")) {
                    setContentFragment(
                            MineFragment.class, "MineFragment", null, 4);
                } else {
                    setContentFragment(
                            TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                }
            }
        });

    }

    private void initStepView() {
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        // Marks this screen as step 8 of 10. The schedule value on the next line is passed
        // separately and is not derived from this pair.
        stepView.setRectangleStepViewStep(8, 10);
        stepView.setRectangleStepSchedule(80);
        stepView.showRectangleStepView(getActivity());
    }

    private void initSpinners() {
        // Any non-empty derivatives choice asks for risk confirmation. Clearing the choice
        // unchecks the practical-experience box, which keeps the box's own listener rule.
        derivativesSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String item) {
                if (!TextUtils.isEmpty(item)) {
                    showRiskConfirmDialog();
                } else {
                    knowThreeCheckBox.setChecked(false);
                }
            }
        });
        riskToleranceSpinner.setDifferenceNames(riskHoldOptions);
    }

    /**
     * The dialog can't be cancelled by back or an outside touch, so the user has to pick one of
     * its two buttons.
     */
    private void showRiskConfirmDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(
                getActivity());
        dialog.setMessage(R.string.account_invest_dialog_title);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        dialog.setLeftButtonInfo(getString(R.string.account_invest_dialog_close), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Declining clears the derivatives selection and unchecks the box, so neither the
                // derivatives value nor the practical-experience flag is submitted.
                derivativesSpinner.setSelectValue("");
                knowThreeCheckBox.setChecked(false);
            }
        });

        dialog.setRightButtonInfo(getString(R.string.account_invest_dialog_continue), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting checks the box. The derivatives spinner already has a value at this
                // point, so the box listener keeps it checked.
                knowThreeCheckBox.setChecked(true);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the continue button is routed here; the menu and dialog buttons use their own
        // listeners.
        switch (view.getId()) {
            case R.id.btn_invest_continue:
                if (validateInput()) {
                    submitExperience2();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. The
     * other-product name and years must both be set or both be empty: a name with empty years asks
     * for the years, and years with no name asks for the name. At least one purpose is required,
     * "other" needs its text, and a risk tolerance must be chosen. The seven product spinners are
     * never required.
     */
    public boolean validateInput() {
        if (!TextUtils.isEmpty(otherProductNameEdit.getText().toString())
                && TextUtils.isEmpty(otherProductYearsEdit.getText().toString())) {
            showToast(getResources().getString(R.string.account_invest_input_other_product_year_please));
            return false;
        } else if (TextUtils.isEmpty(otherProductNameEdit.getText().toString())
                && !TextUtils.isEmpty(otherProductYearsEdit.getText().toString())) {
            showToast(getResources().getString(R.string.account_invest_input_other_product_name_please));
            return false;
        } else if (purposeView.getSelectValues().length == 0) {
            showToast(getResources().getString(R.string.account_invest_select_purpose_please));
            return false;
        }
        for (int i = 0; i < purposeView.getSelectValues().length; i++) {
            if ("other".equals(purposeView.getSelectValues()[i]) &&
                    TextUtils.isEmpty(otherDestinationEdit.getText().toString())) {
                showToast(getResources().getString(R.string.account_invest_input_other_purpose_please));
                return false;
            }
        }
        if (TextUtils.isEmpty(riskToleranceSpinner.getSelectValue())) {
            showToast(getResources().getString(R.string.account_invest_select_risk_hold_please));
            return false;
        }
        return true;
    }

    public void submitExperience2() {
        // The map is built when this line runs, so it reflects the form at the moment continue is
        // tapped.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                .submitExperience(buildExperienceParams()), true, new OnDataLoader<FinishStatus>() {
                    @Override
                    public void onStart() {
                        // isEnable() guards every UI touch in these callbacks, so nothing is shown
                        // or replaced once the fragment no longer passes it.
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(UserInvestFragment.this.getActivity(),
                                    getResources().getString(R.string.common_submitting));
                        }
                    }

                    @Override
                    public void onSuccess(FinishStatus finishStatus) {
                        if (isEnable()) {
                            dismissLoadingDialog();
                            AnalyticsProvider.getInstance().track2("Investment_experience", EventConstants.modifySuccess(true));

                            //如果是从入口就进来了 并且是流程中 需要下一步接着走
                            if (stream) {
                                // In the flow, the next step is UserRiskFragment, with stream
                                // forced to true and the same entrance.
                                Bundle oldBundle = new Bundle();
                                oldBundle.putBoolean("stream", true);
                                oldBundle.putString("entrance", entrance);
                                replaceFragment(UserRiskFragment.class, "UserRiskFragment", oldBundle);

                            } else {
                                //如果已经提交完了则弹出或者返回到填写状态界面
                                if (finishStatus.getStatus().equals("all_submitted")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("stream", true);
                                    bundle.putString("entrance", entrance);
                                    replaceFragmentForResult(AccountFinishFragment.class, "AccountFinishFragment", bundle, 100);
                                } else {
                                    popBackStack();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, String code) {
                        if (isEnable()) {
                            AnalyticsProvider.getInstance().track2("Investment_experience", EventConstants.modifySuccess(false));
                            dismissLoadingDialog();
                        }
                    }
                });

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle bundle) {
        super.onFragmentResult(requestCode, resultCode, bundle);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 100:
                        popBackStack();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flattens the form into bracketed form keys. Empty spinners are omitted, and the other
     * product is added only when both its fields are set. Selecting the purposes "other" and one
     * more gives investment_objective_options[other]=other, a second entry of the same shape, and
     * other_investment_objective with the free text. risk_tolerance is always put, and
     * validateInput has already made it non-empty.
     */
    public HashMap<String, String> buildExperienceParams() {
        HashMap<String, String> map = new HashMap<>();

        // The token is added only when present, so an empty token leaves the key out.
        if (!TextUtils.isEmpty(accountManager.getToken())) {
            map.put("token", accountManager.getToken());
        }

        if (!TextUtils.isEmpty(securitiesSpinner.getSelectValue())) {
            map.put("investment_products[securities]", securitiesSpinner.getSelectValue());
        }
        if (!TextUtils.isEmpty(futuresSpinner.getSelectValue())) {
            map.put("investment_products[futures]", futuresSpinner.getSelectValue());
        }
        if (!TextUtils.isEmpty(preciousMetalsSpinner.getSelectValue())) {
            map.put("investment_products[preciousMetals]", preciousMetalsSpinner.getSelectValue());
        }
        if (!TextUtils.isEmpty(fundSpinner.getSelectValue())) {
            map.put("investment_products[funds]", fundSpinner.getSelectValue());
        }
        if (!TextUtils.isEmpty(foreignCurrencySpinner.getSelectValue())) {
            map.put("investment_products[forex]", foreignCurrencySpinner.getSelectValue());
        }
        if (!TextUtils.isEmpty(bondSpinner.getSelectValue())) {
            map.put("investment_products[bond]", bondSpinner.getSelectValue());
        }
        if (!TextUtils.isEmpty(derivativesSpinner.getSelectValue())) {
            map.put("investment_products[derivatives]", derivativesSpinner.getSelectValue());
        }
        if (!TextUtils.isEmpty(otherProductNameEdit.getText().toString())
                && !TextUtils.isEmpty(otherProductYearsEdit.getText().toString())) {
            map.put("investment_products[other][name]", otherProductNameEdit.getText().toString());
            map.put("investment_products[other][year]", otherProductYearsEdit.getText().toString());
        }


        if (purposeView.getSelectValues().length != 0) {
            for (int i = 0; i < purposeView.getSelectValues().length; i++) {
                // Each selected value becomes both the key suffix and the value, and a repeated
                // value overwrites its own key.
                map.put("investment_objective_options[" + purposeView.getSelectValues()[i] + "]", purposeView.getSelectValues()[i]);
                if ("other".equals(purposeView.getSelectValues()[i])) {
                    map.put("other_investment_objective", otherDestinationEdit.getText().toString());
                }
            }
        }
        map.put("risk_tolerance", riskToleranceSpinner.getSelectValue());
        if (knowOneCheckBox.isChecked()) {
            map.put("derivatives_knowledge[educated]", "educated");
        }
        if (knowTwoCheckBox.isChecked()) {
            map.put("derivatives_knowledge[withWorkExperience]", "withWorkExperience");
        }
        if (knowThreeCheckBox.isChecked()) {
            map.put("derivatives_knowledge[withPracticalExperience]", "withPracticalExperience");
        }

        return map;
    }

    /**
     * Shows the waiting dialog, requests the saved "experience" step with the token, parses the
     * result on the io scheduler and applies it on the main thread.
     */
    public void loadExperience() {
        if (isEnable()) {
            loadingDialog = CommonLoadingDialog.show(UserInvestFragment.this.getActivity(),
                    getResources().getString(R.string.common_waiting));
        }
        experienceSubscription = apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                .getOpenAccountSingleStep("experience", accountManager.getToken())
                .map(new Func1<String, Experience>() {
                    @Override
                    public Experience call(String result) {
                        Experience experience = null;
                        try {
                            // An empty body, a status other than 0 or a JSONException each turn
                            // into null, which onNext ignores.
                            if (TextUtils.isEmpty(result)) {
                                experience = null;
                            } else {
                                JSONObject object = new JSONObject(result);
                                // getInt throws JSONException when status is missing, so that case
                                // also gives null. Gson parse errors are not caught here and reach
                                // onError instead.
                                if (object.getInt("status") == 0) {
                                    String dataString = object.getString("data");
                                    experience = new Gson().fromJson(dataString, Experience.class);
                                } else {
                                    experience = null;
                                }
                            }
                        } catch (JSONException e) {
                            experience = null;
                        }
                        return experience;
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Experience>() {
                    @Override
                    public void onCompleted() {
                        // Either terminal event closes the dialog, so it is closed even when
                        // onNext skipped a null result.
                        if (isEnable()) {
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isEnable()) {
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onNext(Experience experience) {
                        // A null experience leaves the form as the layout built it.
                        if (isEnable() && experience != null) {
                            fillExperience(experience);
                            dismissLoadingDialog();
                        }
                    }
                });
    }

    /**
     * Only non-empty saved values are written, so layout defaults stay for the rest. A saved
     * derivatives value also checks the practical-experience box, matching the rule kept by that
     * box's listener.
     */
    private void fillExperience(Experience experience) {
        if (experience != null) {
            InvestProduct products = experience.getInvestment_products();
            if (!TextUtils.isEmpty(products.getSecurities())) {
                securitiesSpinner.setSelectValue(products.getSecurities());
            }
            if (!TextUtils.isEmpty(products.getFutures())) {
                futuresSpinner.setSelectValue(products.getFutures());
            }
            if (!TextUtils.isEmpty(products.getPreciousMetals())) {
                preciousMetalsSpinner.setSelectValue(products.getPreciousMetals());
            }
            if (!TextUtils.isEmpty(products.getFunds())) {
                fundSpinner.setSelectValue(products.getFunds());
            }
            if (!TextUtils.isEmpty(products.getForex())) {
                foreignCurrencySpinner.setSelectValue(products.getForex());
            }
            if (!TextUtils.isEmpty(products.getBond())) {
                bondSpinner.setSelectValue(products.getBond());
            }
            if (!TextUtils.isEmpty(products.getDerivatives())) {
                derivativesSpinner.setSelectValue(products.getDerivatives());
                knowThreeCheckBox.setChecked(true);
            }
            if (products.getOther() != null) {
                otherProductNameEdit.setText(products.getOther().getName());
                otherProductYearsEdit.setText(products.getOther().getYear());
            }

            String[] objectiveOptions = experience.getInvestment_objective_options();
            // With no saved purposes the method returns here, so the risk tolerance and the
            // knowledge boxes are left unfilled.
            if (objectiveOptions == null || objectiveOptions.length == 0) {
                return;
            }
            List<String> optionList = Arrays.asList(objectiveOptions);
            purposeView.setSelectValue(optionList);
            if (optionList.contains("other")){
                // The row is shown explicitly here rather than through the purpose item listener.
                otherDestinationLayout.setVisibility(View.VISIBLE);
                otherDestinationEdit.setText(experience.getOther_investment_objective());
            }

            riskToleranceSpinner.setSelectValue(experience.getRisk_tolerance());

            String[] knowOptions = experience.getDerivatives_knowledge();

            // No saved knowledge entries leaves all three boxes as they are.
            if (knowOptions == null || knowOptions.length == 0) {
                return;
            }
            List<String> knowList = Arrays.asList(knowOptions);

            if (knowList.contains("educated")) {
                knowOneCheckBox.setChecked(true);
            }
            if (knowList.contains("withWorkExperience")) {
                knowTwoCheckBox.setChecked(true);
            }
            if (knowList.contains("withPracticalExperience")) {
                // Checking this box fires its listener, which keeps it checked only while the
                // derivatives spinner has a value.
                knowThreeCheckBox.setChecked(true);
            }

        }
    }


    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * The null check makes repeat calls harmless, and clearing the field stops a dialog from being
     * dismissed twice.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog, the left menu from initViews and both request streams are released before
        // super, so no callback reaches views after they are gone.
        dismissLoadingDialog();
        getCustomActionBar().clearLeftMenu();
        if (apiRequest != null) {
            // Cancels the submit request started through apiRequest.subscriber.
            apiRequest.unAllSubscription();
        }
        if (experienceSubscription != null) {
            experienceSubscription.unsubscribe();
            experienceSubscription = null;
        }
        super.onDestroyView();
    }
}
