/*
 * Collects a user's employment details for an account-opening form, posts them to the server and
 * then moves to the next screen. onCreate reads the stream, step-status and entrance arguments.
 * onActivityCreated then binds views, wires listeners and starts the loads, in that order. The
 * chosen employment status decides which fields are shown, which are validated and which keys go
 * into the submitted map. For a refused step the earlier answers are fetched and filled back in,
 * while province data is always fetched for the address picker. The requests share one
 * RxApiRequest, and onDestroyView cancels it together with any open dialog or picker.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lorneza.app.model.open.AddressData;
import com.lorneza.app.model.open.EmployStatus;
import com.lorneza.app.model.open.FinishStatus;
import com.lorneza.app.model.open.ProvinceArea;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.RectangleStepView;
import com.lorneza.app.view.SpinnerView;
import com.lorneza.app.view.pickerview.PickFactory;
import com.lorneza.app.view.pickerview.PickerListener;
import com.lorneza.app.view.pickerview.PickerViewManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * Screen for the employment step of account opening, hosted through the BaseContentFragment
 * navigation helpers.
 */
public class EmployStatusFragment extends BaseContentFragment {
    private RectangleStepView stepView;
    private SpinnerView statusSpinner;
    private EditText otherStatusInput;
    private EditText companyNameInput;
    private TextView companyAreaText;
    private EditText companyAddressInput;
    private EditText companyPhoneInput;
    private SpinnerView positionSpinner;
    private SpinnerView yearSpinner;
    private SpinnerView industrySpinner;
    private EditText industryOtherInput;
    private Button continueButton;
    private RxApiRequest apiRequest;
    /**
     * When true the skip link and step bar are shown, and a successful submit goes straight to
     * FinanceStatusFragment instead of depending on the server status.
     */
    private boolean streamMode;
    /**
     * Forwarded to the next fragments; when it equals "MineFragment", closing the flow returns
     * there, and any other value, null included, returns to TradeStatusFragment.
     */
    private String entrance;
    /**
     * Set in the onStart callbacks of the fetch and the submit and cleared by dismissLoading; only
     * the latest dialog is referenced.
     */
    private CommonLoadingDialog loadingDialog = null;
    private AccountManager userManager;
    /**
     * Stays null until loadAreaData succeeds, so taps on the area text do nothing before then.
     */
    private AddressData addressData;
    /**
     * Recreated each time the picker opens and kept only so onDestroyView can dismiss a picker
     * still on screen.
     */
    private PickerViewManager pickerManager;
    private TextView skipText;//跳过
    private String stepStatus;//开户进度状态（refused拒绝）

    /**
     * Runs before any view exists; with no arguments, streamMode stays false and stepStatus and
     * entrance stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getContext());
        if (getArguments() != null) {
            streamMode = getArguments().getBoolean("stream", false);
            stepStatus = getArguments().getString("open_account_step_status");
            entrance = getArguments().getString("entrance");
        }
    }

    /**
     * Built once by initStaticParts from the static block below, before any instance can call
     * onCreateView, which needs it to be non-null.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("EmployStatusFragment.java", EmployStatusFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.EmployStatusFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 79);
    }

    /**
     * Body the closure runs for onCreateView: the superclass result is computed and discarded,
     * then the layout is inflated with attachToRoot false so the fragment manager can attach it.
     */
    static final View inflateView(EmployStatusFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_open_employ_status, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new EmployStatusOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at run time, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets the caller write throw sneakyThrow(...), which is
        // never reached.
        throw (T) thrown;
    }

    // Gives the static inflateView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * findViews must come first because initViews sets listeners on the fields it assigns, and
     * initData may call fillStatus on those same views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    /**
     * The passed view comes from getView() in onActivityCreated; the skip link is looked up on it,
     * the rest through the base class findViewById.
     */
    @Override
    protected void findViews(View view) {
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        statusSpinner = (SpinnerView) findViewById(R.id.select_open_employ_status);
        otherStatusInput = (EditText) findViewById(R.id.edit_open_employ_status_other);
        companyNameInput = (EditText) findViewById(R.id.edit_open_employ_company);
        companyAreaText = (TextView) findViewById(R.id.edit_open_employ_status_company_area);
        companyAddressInput = (EditText) findViewById(R.id.edit_open_employ_status_company_address);
        companyPhoneInput = (EditText) findViewById(R.id.edit_open_employ_status_company_phone);
        industrySpinner = (SpinnerView) findViewById(R.id.select_open_employ_company_industry);
        industryOtherInput = (EditText) findViewById(R.id.edit_open_employ_status_industry_other);
        positionSpinner = (SpinnerView) findViewById(R.id.select_open_employ_company_position);
        yearSpinner = (SpinnerView) findViewById(R.id.select_open_employ_company_year);
        continueButton = (Button) findViewById(R.id.btn_open_continue);
        skipText = (TextView) view.findViewById(R.id.text_skip);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.account_status_work);
        // The skip link is offered only in stream mode, where the fragment is one step in a
        // sequence.
        if(streamMode){
            skipText.setVisibility(View.VISIBLE);
        }else {
            skipText.setVisibility(View.GONE);
        }
        stepView.setRectangleStepViewStep(6, 10);
        stepView.setRectangleStepSchedule(60);
        stepView.showRectangleStepView(getActivity());

        // Three cases: retired, student or housewife hide both the company block and the free-text
        // field; "other" shows only the free-text field; any other value, including none, shows
        // the company block.
        statusSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String value) {
                if ("retired".equals(value) ||
                        "student".equals(value) ||
                        "housewife".equals(value)) {
                    findViewById(R.id.layout_open_employ_company).setVisibility(View.GONE);
                    findViewById(R.id.layout_open_employ_status_other).setVisibility(View.GONE);
                } else if ("other".equals(value)) {
                    findViewById(R.id.layout_open_employ_company).setVisibility(View.GONE);
                    findViewById(R.id.layout_open_employ_status_other).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_open_employ_company).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_open_employ_status_other).setVisibility(View.GONE);
                }
            }
        });
        companyAreaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the area list has loaded the tap is ignored with no message.
                if (addressData != null) {
                    showAddressPicker(companyAreaText, addressData);
                }
            }
        });
        // "other", "student" and "housewife" reveal the free-text industry field, and any other
        // industry hides it.
        industrySpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String value) {
                if ("other".equals(value) || "student".equals(value) ||
                        "housewife".equals(value)) {
                    findViewById(R.id.layout_open_employ_status_industry_other).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_open_employ_status_industry_other).setVisibility(View.GONE);
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is built only after validation passes, following the same three-way
                // split on the status as the spinner listener.
                if (validateInput()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("employment_options", statusSpinner.getSelectValue());
                    // Empty on purpose: for these three statuses only employment_options and the
                    // token are sent.
                    if ("retired".equals(statusSpinner.getSelectValue()) ||
                            "student".equals(statusSpinner.getSelectValue()) ||
                            "housewife".equals(statusSpinner.getSelectValue())) {

                    } else if ("other".equals(statusSpinner.getSelectValue())) {
                        map.put("other_employment", otherStatusInput.getText().toString());
                    } else {
                        map.put("company_name", companyNameInput.getText().toString());
                        // Area and street are joined with "@@@", which fillStatus splits on again;
                        // area "A B" and street "C" travel as "A B@@@C" and read back as ["A B",
                        // "C"].
                        map.put("company_address", companyAreaText.getText() + "@@@" + companyAddressInput.getText());
                        map.put("company_phone_number", companyPhoneInput.getText().toString());
                        // tax_area comes from a string resource and contry_code is a fixed
                        // literal, so neither depends on user input; the key names are sent
                        // exactly as written.
                        map.put("tax_area", getString(R.string.account_employ_status_country_hint));
                        map.put("contry_code", "+86");
                        map.put("years_of_service", yearSpinner.getSelectValue());
                        map.put("job_title", positionSpinner.getSelectValue());
                        map.put("business_industry_options", industrySpinner.getSelectValue());
                        if ("other".equals(industrySpinner.getSelectValue())) {
                            map.put("other_business_industry", industryOtherInput.getText().toString());
                        }
                    }
                    // The token is added after the branches, so every status sends it.
                    map.put("token", userManager.getToken());
                    commitStatus(map);
                }
            }
        });
        // Moves on without submitting anything, passing the same stream and entrance arguments as
        // a successful stream-mode submit.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("stream", streamMode);
                bundle.putString("entrance", entrance);
                replaceFragment(FinanceStatusFragment.class, "FinanceStatusFragment", bundle);
            }
        });
        // The close entry sits on the action bar's left side; 17 is passed as given, and
        // onDestroyView clears this menu again.
        getCustomActionBar().setLeftMenu(17, R.string.action_menu_close,
                R.drawable.actionbar_clear_dark, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCloseDialog();
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Earlier answers are loaded only for a refused step, while area data always loads; the
        // two requests are independent, so either may finish first.
        if ("refused".equals(stepStatus)) {
            loadEmployStatus();
        }
        loadAreaData();
        updateStepVisibility();
    }

    /**
     * Stream mode keeps the button label from the layout; otherwise the button reads submit, and a
     * refused step swaps the step bar for the error text.
     */
    private void updateStepVisibility() {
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
     * Stops at the first failing check with a single toast. An unselected status is none of the
     * named values, so it falls to the last branch, where isEmpty catches it first; the company
     * checks then run in order: name, area, street, industry, industry text, position, years.
     */
    private boolean validateInput() {
        if ("retired".equals(statusSpinner.getSelectValue()) ||
                "student".equals(statusSpinner.getSelectValue()) ||
                "housewife".equals(statusSpinner.getSelectValue())) {
            return true;
        } else if ("other".equals(statusSpinner.getSelectValue())) {
            // Only the free-text entry is required for "other"; with it filled, control falls
            // through to the final return true.
            if (TextUtils.isEmpty(otherStatusInput.getText())) {
                showToast(getString(R.string.account_employ_status_validate_other));
                return false;
            }
        } else {
            if (TextUtils.isEmpty(statusSpinner.getSelectValue())) {
                showToast(getString(R.string.account_employ_status_validate));
                return false;
            } else if (TextUtils.isEmpty(companyNameInput.getText())) {
                showToast(getString(R.string.account_employ_status_validate_company_name));
                return false;
            } else if (TextUtils.isEmpty(companyAreaText.getText())) {
                showToast(getString(R.string.account_employ_status_validate_company_area));
                return false;
            } else if (TextUtils.isEmpty(companyAddressInput.getText())) {
                showToast(getString(R.string.account_employ_status_validate_company_address));
                return false;
            } else if (TextUtils.isEmpty(industrySpinner.getSelectValue())) {
                showToast(getString(R.string.account_employ_status_validate_company_industry));
                return false;
            } else if ("other".equals(industrySpinner.getSelectValue()) && TextUtils.isEmpty(industryOtherInput.getText())) {
                showToast(getString(R.string.account_employ_status_validate_company_industry_other));
                return false;
            } else if (TextUtils.isEmpty(positionSpinner.getSelectValue())) {
                showToast(getString(R.string.account_employ_status_validate_company_position));
                return false;
            } else if (TextUtils.isEmpty(yearSpinner.getSelectValue())) {
                showToast(getString(R.string.account_employ_status_validate_company_year));
                return false;
            }
        }
        return true;
    }

    /**
     * 放弃开户
     */
    private void showCloseDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);
        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);
        TextView textContinue = (TextView) dialog.findViewById(R.id.text_open_account_continue);
        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView textClose = (TextView) dialog.findViewById(R.id.text_open_account_close);
        textClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(entrance != null && entrance.equals("MineFragment")){
                    setContentFragment(MineFragment.class, "MineFragment", null, 4);
                }else {
                    setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                }
            }
        });

    }

    /**
     * Each call builds a new picker manager and replaces the stored reference; the three chosen
     * indices go back to data.getAddress, and its text is written to the given view.
     */
    private void showAddressPicker(final TextView areaText, final AddressData data) {
        pickerManager = new PickFactory().getPickViewManager();
        pickerManager.fillData(getContext(), data.getProvinceItems(),  data.getCityItems(), data.getDistrictItems(), new PickerListener.OnPickerListener() {
            @Override
            public void OnSelectPickerView(int provinceIndex, int cityIndex, int districtIndex) {
                String address = data.getAddress(provinceIndex, cityIndex, districtIndex);
                areaText.setText(address);
            }
        });
    }

    /**
     * Sets the same section visibility as the status listener, then copies the saved values into
     * the fields that the status makes visible.
     */
    private void fillStatus(EmployStatus status) {
        statusSpinner.setSelectValue(status.getEmployStatusOptions());
        if ("retired".equals(status.getEmployStatusOptions()) ||
                "student".equals(status.getEmployStatusOptions()) ||
                "housewife".equals(status.getEmployStatusOptions())) {
            findViewById(R.id.layout_open_employ_company).setVisibility(View.GONE);
            findViewById(R.id.layout_open_employ_status_other).setVisibility(View.GONE);
        } else if ("other".equals(statusSpinner.getSelectValue())) {
            findViewById(R.id.layout_open_employ_company).setVisibility(View.GONE);
            findViewById(R.id.layout_open_employ_status_other).setVisibility(View.VISIBLE);
            otherStatusInput.setText(status.getOtherEmploy());
        } else {
            findViewById(R.id.layout_open_employ_company).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_open_employ_status_other).setVisibility(View.GONE);
            companyNameInput.setText(status.getData().getCompanyName());
            if (!TextUtils.isEmpty(status.getData().getCompanyAddress())) {
                // The first part fills the area and the second the street, and further parts are
                // ignored; "X" with no separator yields ["X"], so only the area is set.
                String[] strings = status.getData().getCompanyAddress().split("@@@");
                if (strings.length > 0) {
                    companyAreaText.setText(strings[0]);
                }
                if (strings.length > 1) {
                    companyAddressInput.setText(strings[1]);
                }
            }
            companyPhoneInput.setText(status.getData().getTelephone());
            yearSpinner.setSelectValue(status.getData().getAgeLimit());
            positionSpinner.setSelectValue(status.getData().getPost());
            industrySpinner.setSelectValue(status.getData().getBusinessOptions());
            // Only "other" reveals and fills the free-text industry field here.
            if ("other".equals(status.getData().getBusinessOptions())) {
                industryOtherInput.setText(status.getData().getOtherBusiness());
                findViewById(R.id.layout_open_employ_status_industry_other).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the saved "work" step for the current token. The dialog opens in onStart and closes
     * on both success and failure, and every callback acts only while isEnable() returns true.
     */
    private void loadEmployStatus() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                        .getOpenAccountSingleStep("work", userManager.getToken()),
                true, new OnDataLoader<EmployStatus>() {
                    @Override
                    public void onSuccess(EmployStatus data) {
                        if (isEnable()) {
                            dismissLoading();
                            fillStatus(data);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (isEnable()) {
                            dismissLoading();
                            showToast(message);
                        }
                    }
                });
    }

    /**
     * Success logs a true analytics event, then routes: stream mode goes to FinanceStatusFragment;
     * otherwise "all_submitted" opens AccountFinishFragment for a result with code 100, and any
     * other status pops back. Failure logs false and shows a fixed message, not the server's.
     */
    private void commitStatus(HashMap<String, String> map) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                        .commitWorkStatus(map),
                true, new OnDataLoader<FinishStatus>() {
                    @Override
                    public void onSuccess(FinishStatus data) {
                        if (isEnable()) {
                            dismissLoading();
                            AnalyticsProvider.getInstance().track2("Employment_status", EventConstants.orderSuccess(true));
                            if (streamMode) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("stream", streamMode);
                                bundle.putString("entrance", entrance);
                                replaceFragment(FinanceStatusFragment.class, "FinanceStatusFragment", bundle);
                            } else {
                                if (data.getStatus().equals("all_submitted")) {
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
                    public void onStart() {
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (isEnable()) {
                            AnalyticsProvider.getInstance().track2("Employment_status", EventConstants.orderSuccess(false));
                            dismissLoading();
                            showToast(getResources().getString(R.string.account_commit_fail));
                        }
                    }
                });
    }

    /**
     * Request 100 matches the AccountFinishFragment launch; an OK result pops this form as well,
     * so the user does not land back on it.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            popBackStack();
        }
    }

    /**
     * Fetches provinces for the address picker with no loading dialog, so onStart does nothing;
     * "list" is passed as given, and a failure shows the server message while addressData stays
     * null.
     */
    private void loadAreaData() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                        .getAreaStatus(userManager.getToken()),
                "list", true, new OnDataLoader<ArrayList<ProvinceArea>>() {
                    @Override
                    public void onSuccess(ArrayList<ProvinceArea> areas) {
                        if (isEnable()) {
                            addressData = new AddressData(areas);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (isEnable()) {
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (isEnable()) {
                            showToast(message);
                        }
                    }
                });
    }

    /**
     * Null gives this fragment no up-navigation target.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * The null check makes repeated calls harmless, since success, failure and onDestroyView all
     * call it.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Closes the loading dialog, removes the close menu and cancels the subscriptions held by
     * apiRequest before the views go away; the picker is dismissed and released only when it is
     * still showing.
     */
    @Override
    public void onDestroyView() {
        dismissLoading();
        getCustomActionBar().clearLeftMenu();
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if (pickerManager != null) {
            if (pickerManager.getPickView() != null && pickerManager.getPickView().isShowing()) {
                pickerManager.getPickView().dismiss();
                pickerManager = null;
            }
        }
        super.onDestroyView();
    }
}
