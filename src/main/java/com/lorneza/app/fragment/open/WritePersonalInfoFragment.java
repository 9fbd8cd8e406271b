/*
 * Collects the personal details step of account opening: it loads any saved details from the
 * server, fills the form, checks the input, asks the user to confirm the email, submits, then
 * moves to the next screen. The personalInformation model is shared by every step: the server
 * response replaces it, fillViews and the visibility helpers read it, collectInput writes the form
 * into it and commitInfo sends it. onCreate reads the arguments first, and onActivityCreated then
 * calls findViews, initViews and initData in that order, because listeners and filling need the
 * views already found. The area list arrives on its own request and only feeds the address picker.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.lorneza.app.model.open.FinishStatus;
import com.lorneza.app.model.open.PersonalInformation;
import com.lorneza.app.model.open.ProvinceArea;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.RectangleStepView;
import com.lorneza.app.view.SpinnerView;
import com.lorneza.app.view.Validator;
import com.lorneza.app.view.pickerview.PickFactory;
import com.lorneza.app.view.pickerview.PickerListener;
import com.lorneza.app.view.pickerview.PickerViewManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * 完善个人账户信息
 */

public class WritePersonalInfoFragment extends BaseContentFragment {

    private //姓
    EditText surnameEdit;
    private //名
    EditText nameEdit;

    private PickerViewManager pickerManager;
    private TextView locationPickText;
    private RelativeLayout addressPickLayout;
    private //您的住址信息
    SpinnerView personAddressInfoSpinner;
    private LinearLayout otherAddressLayout;
    private //居住详细地址
    EditText differentAddressEdit;
    private //居住房产性质
    SpinnerView addressPropertySpinner;
    private ViewGroup homeAddressPropertyLayout;
    private //居住地所有权性质
    EditText homeAddressPropertyEdit;
    private //选择教育程度
    SpinnerView educationSpinner;
    private //选择婚姻状态
    SpinnerView marriageSpinner;
    private //电子邮件
    EditText emailEdit;
    private // 选择联系方式
    SpinnerView contactAddressTypeSpinner;
    private //联系地址
    ViewGroup contactAddressLayout;
    private EditText contactAddressEdit;

    private //工作时间
    SpinnerView startServiceTimeSpinner;
    private //休息时间
    SpinnerView endServiceTimeSpinner;

    private //继续
    Button continueButton;

    private RxApiRequest requestApi;
    private AccountManager userManager;

    /**
     * Built from the area list response and null until it arrives; while null, tapping the area
     * row does nothing.
     */
    private AddressData addressData;

    /**
     * Must be non-null whenever a visibility helper shows a section, because those helpers read
     * stored text from it; loadPersonalInfo creates an empty one before its request for that
     * reason.
     */
    private PersonalInformation personalInformation;

    /**
     * Both come from the fragment arguments. A step status of "refused" changes the screen in
     * updateStatusViews, and an entrance of "MineFragment" picks the close target and is forwarded
     * to the next fragments.
     */
    private String openAccountStepStatus, entrance;
    /**
     * Holds the loader shown by whichever request started last; dismissLoading both hides it and
     * clears it.
     */
    private CommonLoadingDialog loadingDialog;

    private RectangleStepView stepView;

    /**
     * Static join point metadata for onCreateView, filled once when the class loads and used in
     * every onCreateView call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    /**
     * Chosen spinner positions for the service hours, kept by the spinner listeners and compared
     * in validateInput. The end default is replaced in onCreate with the last index of the time
     * array.
     */
    private int serviceTimeStartIndex = 0, serviceTimeLastIndex = 1;

    /**
     * Describes onCreateView (owner, parameter types and names, return type) so the join point
     * built in onCreateView can report which method ran.
     */
    private static void initAspectJoinPoints() {
        Factory factory = new Factory("WritePersonalInfoFragment.java", WritePersonalInfoFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.WritePersonalInfoFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 108);
    }
    static {
        // Runs once when the class loads, so the static part exists before any instance creates
        // its view.
        initAspectJoinPoints();
    }

    /**
     * True when the screen is part of the step-by-step flow; it controls the step view, the button
     * text and where a successful submit leads.
     */
    private boolean isStream = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = AccountManager.getInstance(getActivity());
        requestApi = new RxApiRequest();
        // Without arguments, isStream stays false and both strings stay null, which gives the
        // non-stream screen with the TradeStatusFragment close target.
        if(getArguments() != null){
            isStream = getArguments().getBoolean("stream", false);
            openAccountStepStatus = getArguments().getString("open_account_step_status", null);
            entrance = getArguments().getString("entrance");
        }
        // Points the end hour at the last entry so the form passes the hours check without
        // touching either spinner. With a 5-entry array the default is 0 to 4, which passes; with
        // a 1-entry array both are 0 and the check fails.
        serviceTimeLastIndex = getResources().getStringArray(R.array.open_account_service_time).length - 1;
    }

    /**
     * Inflation body that the aspect wrapper runs. attachToRoot is false because the fragment
     * framework adds the returned view to the container itself.
     */
    static final View inflateLayout(WritePersonalInfoFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_write_personal_info, container, false);
    }
    /**
     * Builds a join point from this call's arguments and passes the inflation, packed with the
     * fragment, its arguments and the join point, to FragmentAspectj, which returns the inflated
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new WritePersonalInfoViewCreation(new Object[]{this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable th) {
            // Lets any throwable from the aspect chain leave this method unchanged without
            // declaring checked exceptions.
            throw rethrow(th);
        }
    }

    /**
     * Views are looked up here, after onCreateView, so getView() returns the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first: initViews attaches listeners to these fields and initData fills them.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }


    @Override
    protected void findViews(View v) {
        // initStepView looks this view up again through findViewById before setting it up.
        stepView = (RectangleStepView)v.findViewById(R.id.rectangle_step_view);
        surnameEdit = (EditText)v.findViewById(R.id.edit_open_surname);
        nameEdit = (EditText)v.findViewById(R.id.edit_open_name);
        differentAddressEdit = (EditText) v.findViewById(R.id.edit_open_diff_address);
        homeAddressPropertyLayout = (ViewGroup) v.findViewById(R.id.layout_open_home_address_property);
        homeAddressPropertyEdit = (EditText) v.findViewById(R.id.edit_open_home_address_property);
        emailEdit = (EditText)v.findViewById(R.id.edit_open_email);
        contactAddressLayout = (ViewGroup)v.findViewById(R.id.layout_open_contact_address);
        contactAddressEdit = (EditText) v.findViewById(R.id.edit_open_contact_address);

        startServiceTimeSpinner = (SpinnerView)v.findViewById(R.id.select_view_service_time_start);
        endServiceTimeSpinner = (SpinnerView)v.findViewById(R.id.select_view_service_time_end);
        continueButton = (Button)v.findViewById(R.id.button_open_account_continue);
        educationSpinner = (SpinnerView) v.findViewById(R.id.select_view_person_education);
        marriageSpinner = (SpinnerView) v.findViewById(R.id.select_view_person_marry);
        personAddressInfoSpinner = (SpinnerView) v.findViewById(R.id.select_view_person_address_info);
        contactAddressTypeSpinner = (SpinnerView) v.findViewById(R.id.select_view_contact_address_info);
        addressPropertySpinner = (SpinnerView) v.findViewById(R.id.select_view_address_property);
        otherAddressLayout = (LinearLayout) v.findViewById(R.id.layout_other_address);
        addressPickLayout = (RelativeLayout) v.findViewById(R.id.layout_open_address_pick);
        locationPickText = (TextView) v.findViewById(R.id.text_open_location_pick);
    }

    /**
     * Sets the title and step view, attaches the spinner and click listeners, and puts a close
     * item in the action bar that asks before leaving.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.account_status_person);
        initStepView();
        bindSpinnerListeners();
        bindClickListeners();
        // The close item opens a confirm dialog instead of leaving at once, so a user does not
        // lose the form by accident.
        getCustomActionBar().setLeftMenu(17, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            private static JoinPoint.StaticPart joinPoint = null;

            static {
                initJoinPoint();
            }

            private static void initJoinPoint() {
                Factory factory = new Factory("WritePersonalInfoFragment.java", MethodHandles.lookup().lookupClass());
                joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.open.WritePersonalInfoFragment$1", "android.view.View", "v", "", "void"), 157);
            }

            @Override
            public void onClick(View v) {
                try {
                    // The trace enter and exit calls bracket the click. The finally block makes
                    // the aspect hook and exit call run even if the handler throws.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, v);
                    try {
                        showCloseDialog();
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(clickJoinPoint);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }
        });
    }

    /**
     * Confirm dialog with two choices: continue only dismisses it, and close dismisses it and
     * replaces this screen with the one it was opened from.
     */
    private void showCloseDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);
        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);
        TextView continueText = (TextView)dialog.findViewById(R.id.text_open_account_continue);
        continueText.setOnClickListener(new View.OnClickListener() {
            private static JoinPoint.StaticPart joinPoint = null;

            static {
                initJoinPoint();
            }

            private static void initJoinPoint() {
                Factory factory = new Factory("WritePersonalInfoFragment.java", MethodHandles.lookup().lookupClass());
                joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.open.WritePersonalInfoFragment$2", "android.view.View", "view", "", "void"), 170);
            }

            @Override
            public void onClick(View view) {
                try {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, view);
                    try {
                        dialog.dismiss();
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(clickJoinPoint);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }
        });

        TextView closeText = (TextView)dialog.findViewById(R.id.text_open_account_close);
        closeText.setOnClickListener(new View.OnClickListener() {
            private static JoinPoint.StaticPart joinPoint = null;

            static {
                initJoinPoint();
            }

            private static void initJoinPoint() {
                Factory factory = new Factory("WritePersonalInfoFragment.java", MethodHandles.lookup().lookupClass());
                joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.open.WritePersonalInfoFragment$3", "android.view.View", "view", "", "void"), 177);
            }

            @Override
            public void onClick(View view) {
                try {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, view);
                    try {
                        dialog.dismiss();
                        // Compares on the field so a null entrance is safe. Only the exact
                        // "MineFragment" value returns there; any other value, or none, goes to
                        // TradeStatusFragment.
                        if (WritePersonalInfoFragment.this.entrance != null && WritePersonalInfoFragment.this.entrance.equals("MineFragment")) {
                            setContentFragment(MineFragment.class, "MineFragment", null, 4);
                        } else {
                            setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                        }
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(clickJoinPoint);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }
        });
    }

    /**
     * Starts the saved-details request and the area-list request back to back without waiting,
     * then sets the status views, which do not depend on either response.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        loadPersonalInfo();
        loadAreaData();
        updateStatusViews();
    }

    /**
     * In the stream flow the layout's own button text is kept and the step view is shown. Outside
     * it the button always reads submit, and a "refused" status swaps the step view for the error
     * text.
     */
    private void updateStatusViews(){
        if(isStream){
            stepView.setVisibility(View.VISIBLE);
            findViewById(R.id.text_error).setVisibility(View.GONE);
        }else{
            if("refused".equals(openAccountStepStatus)){
                continueButton.setText(getString(R.string.account_button_submit));
                stepView.setVisibility(View.GONE);
                findViewById(R.id.text_error).setVisibility(View.VISIBLE);
            }else{
                continueButton.setText(getString(R.string.account_button_submit));
                stepView.setVisibility(View.VISIBLE);
                findViewById(R.id.text_error).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the progress bar with fixed step and progress values, in the context of the hosting
     * activity.
     */
    private void initStepView() {
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        stepView.setRectangleStepViewStep(5, 10);
        stepView.setRectangleStepSchedule(50);
        stepView.showRectangleStepView(getActivity());
    }

    /**
     * The two hour spinners only record positions for validateInput. The three type spinners show
     * or hide their extra fields as soon as the choice changes.
     */
    private void bindSpinnerListeners() {
        startServiceTimeSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String value) {
                serviceTimeStartIndex = index;
            }
        });

        endServiceTimeSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String value) {
                serviceTimeLastIndex = index;
            }
        });

        personAddressInfoSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String value) {
                // Only the "dismatchCertAddress" choice shows the area picker and detailed address
                // fields; every other value hides them.
                if ("dismatchCertAddress".equals(value)) {
                    setHouseAddressVisible(true);
                } else {
                    setHouseAddressVisible(false);
                }
            }
        });
        addressPropertySpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String value) {
                // Only "other" asks for a free-text property type.
                if ("other".equals(value)) {
                    setHomeAddressPropertyVisible(true);
                } else {
                    setHomeAddressPropertyVisible(false);
                }
            }
        });
        contactAddressTypeSpinner.setOnItemSelectedListener(new SpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String value) {
                // Only "other" asks for a free-text contact address.
                if ("other".equals(value)) {
                    setContactAddressVisible(true);
                } else {
                    setContactAddressVisible(false);
                }
            }
        });
    }

    private void bindClickListeners() {
        addressPickLayout.setOnClickListener(new View.OnClickListener() {
            private static JoinPoint.StaticPart joinPoint = null;

            static {
                initJoinPoint();
            }

            private static void initJoinPoint() {
                Factory factory = new Factory("WritePersonalInfoFragment.java", MethodHandles.lookup().lookupClass());
                joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.open.WritePersonalInfoFragment$9", "android.view.View", "view", "", "void"), 272);
            }

            @Override
            public void onClick(View view) {
                try {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, view);
                    try {
                        // If the area list has not loaded yet, or failed to load, the tap is
                        // ignored rather than opening an empty picker.
                        if (null != addressData) {
                            showAddressPicker(addressData);
                        }
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(clickJoinPoint);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            private static JoinPoint.StaticPart joinPoint = null;

            static {
                initJoinPoint();
            }

            private static void initJoinPoint() {
                Factory factory = new Factory("WritePersonalInfoFragment.java", MethodHandles.lookup().lookupClass());
                joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.open.WritePersonalInfoFragment$10", "android.view.View", "v", "", "void"), 281);
            }

            @Override
            public void onClick(View v) {
                try {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, v);
                    try {
                        // Nothing is collected unless every check passes, and nothing is sent
                        // until the user confirms the email in the dialog.
                        if(validateInput()){
                            collectInput();
                            showEmailConfirmDialog();
                        }
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(clickJoinPoint);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }
        });
    }

    /**
     * Runs the checks in form order and stops at the first failure, so the user sees one toast at
     * a time and the method returns false. It returns true only after every check passes.
     */
    private boolean validateInput() {
        if (!Validator.validateNotEmpty(surnameEdit)) {
            showToast(getString(R.string.account_personal_input_surname_please));
            return false;
        } else if(!Validator.validateCharacter(textOf(surnameEdit))){
            showToast(getString(R.string.account_personal_name_style));
            return false;
        } else if (!Validator.validateNotEmpty(nameEdit)) {
            showToast(getString(R.string.account_personal_input_name_please));
            return false;
        } else if (!Validator.validateCharacter(textOf(nameEdit))) {
            showToast(getString(R.string.account_personal_name_style));
            return false;
        } else if (TextUtils.isEmpty(educationSpinner.getSelectValue())) {
            showToast(getString(R.string.account_personal_select_education_please));
            return false;
        } else if (TextUtils.isEmpty(marriageSpinner.getSelectValue())) {
            showToast(getString(R.string.account_personal_select_marriage_please));
            return false;
        } else if (TextUtils.isEmpty(personAddressInfoSpinner.getSelectValue())) {
            showToast(getString(R.string.account_personal_select_address_please));
            return false;
        } else if("dismatchCertAddress".equals(personAddressInfoSpinner.getSelectValue())
                &&(TextUtils.isEmpty(locationPickText.getText())||!Validator.validateNotEmpty(differentAddressEdit))){
            showToast(getString(R.string.account_personal_input_address_please));
            return false;
        }else if (TextUtils.isEmpty(addressPropertySpinner.getSelectValue())) {
            showToast(getString(R.string.account_personal_select_address_property_please));
            return false;
        }else if("other".equals(addressPropertySpinner.getSelectValue())
                && !Validator.validateNotEmpty(homeAddressPropertyEdit)){
            showToast(getString(R.string.account_personal_input_address_property_please));
            return false;
        } else if (TextUtils.isEmpty(contactAddressTypeSpinner.getSelectValue())) {
            showToast(getString(R.string.account_personal_select_contact_please));
            return false;
        }else if("other".equals(contactAddressTypeSpinner.getSelectValue())
                && !Validator.validateNotEmpty(contactAddressEdit)){
            showToast(getString(R.string.account_personal_input_contact_please));
            return false;
        }else if (!Validator.validateNotEmpty(emailEdit)) {
            showToast(getString(R.string.account_personal_input_email_please));
            return false;
        } else if (!Validator.validateEmail(emailEdit)) {
            showToast(getString(R.string.account_personal_input_right_email_please));
            return false;
        }else if(serviceTimeStartIndex >= serviceTimeLastIndex){
            showToast(getString(R.string.account_personal_service_time_style));
            return false;

        }
        return true;
    }

    /**
     * Requests the saved "userinfo" step with the user's token. On success the server copy
     * replaces the model and the form is filled; on failure only the loader is closed and the form
     * stays empty.
     */
    private void loadPersonalInfo(){
        // Created before the request so visibility helpers triggered by the spinners have a model
        // to read while the response is pending.
        if(null == personalInformation){
            personalInformation = new PersonalInformation();
        }
        OnDataLoader onDataLoader = new OnDataLoader<PersonalInformation>() {
            @Override
            public void onSuccess(PersonalInformation data) {
                handleInfo(data);
            }

            @Override
            public void onStart() {
                // Shows the loader only while isEnable() holds, so no dialog is opened for a
                // screen that is not enabled.
                if(isEnable()){
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            public void handleInfo(PersonalInformation info){
                if (isEnable()) {
                    dismissLoading();
                    // Replaces the model as a whole. If the server returns null, fillViews' null
                    // checks leave most fields alone, clear the email and hide the house and
                    // contact sections.
                    personalInformation = info;
                    fillViews();
                }
            }

            @Override
            public void onFailure(String e, String errorMsg) {
                dismissLoading();
            }
        };
        requestApi.subscriber(requestApi.api(UrlConfig.getOpenUrl(), ApiService.class).getOpenAccountSingleStep("userinfo", userManager.getToken()), true, onDataLoader);
    }

    /**
     * Copies each non-empty stored value into its field and leaves empty ones as they are, except
     * the email, which is cleared when nothing is stored. Each optional section's visibility
     * follows its stored type.
     */
    private void fillViews() {
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getSurName())) {
            surnameEdit.setText(personalInformation.getSurName());
        }
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getName())) {
            nameEdit.setText(personalInformation.getName());
        }
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getHouseAddressType())){
            personAddressInfoSpinner.setSelectValue(personalInformation.getHouseAddressType());
            // Any stored type other than "matchCertAddress" shows the detailed address section,
            // which then splits the stored address into its two fields.
            if("matchCertAddress".equals(personalInformation.getHouseAddressType())){
                setHouseAddressVisible(false);
            }else{
                personalInformation.setHouseAddress(personalInformation.getHouseAddress());
                setHouseAddressVisible(true);
            }
        }else{
            setHouseAddressVisible(false);
        }

        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getHouseAddressPropertyType())) {
            addressPropertySpinner.setSelectValue(personalInformation.getHouseAddressPropertyType());
            if("other".equals(personalInformation.getHouseAddressPropertyType())){
                personalInformation.setHouseAddressProperty(personalInformation.getHouseAddressProperty());
                setHomeAddressPropertyVisible(true);
            }else{
                setHomeAddressPropertyVisible(false);
            }
        }
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getEducationLevel())) {
            educationSpinner.setSelectValue(personalInformation.getEducationLevel());
        }
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getMarriageStatus())) {
            marriageSpinner.setSelectValue(personalInformation.getMarriageStatus());
        }
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getEmail())) {
            emailEdit.setText(personalInformation.getEmail());
        }else{
            emailEdit.setText("");
        }
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getContactAddressType())) {
            contactAddressTypeSpinner.setSelectValue(personalInformation.getContactAddressType());
            if("other".equals(personalInformation.getContactAddressType())){
                personalInformation.setContactAddress(personalInformation.getContactAddress());
                setContactAddressVisible(true);
            }else{
                setContactAddressVisible(false);
            }
        }else{
            setContactAddressVisible(false);
        }
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getStartServiceTime())) {
            startServiceTimeSpinner.setSelectValue(personalInformation.getStartServiceTime());
        }
        if(null != personalInformation && !TextUtils.isEmpty(personalInformation.getEndServiceTime())) {
            endServiceTimeSpinner.setSelectValue(personalInformation.getEndServiceTime());
        }
    }

    /**
     * When showing, refills the text from the model only if a value is stored, so text the user
     * already typed is not wiped. Hiding keeps the typed text in the field.
     */
    private void setContactAddressVisible(boolean show){
        if(show){
            contactAddressLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(personalInformation.getContactAddress())) {
                contactAddressEdit.setText(personalInformation.getContactAddress());
            }
        }else{
            contactAddressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works like setContactAddressVisible for the free-text property type.
     */
    private void setHomeAddressPropertyVisible(boolean show){
        if(show){
            homeAddressPropertyLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(personalInformation.getHouseAddressProperty())) {
                homeAddressPropertyEdit.setText(personalInformation.getHouseAddressProperty());
            }
        }else{
            homeAddressPropertyLayout.setVisibility(View.GONE);
        }
    }

    private void setHouseAddressVisible(boolean show){
        if(show){
            otherAddressLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(personalInformation.getHouseAddress())){
                String houseAddress = personalInformation.getHouseAddress();
                // stored as "<picked area>@@@<detailed address>"
                if(houseAddress.contains("@@@")){
                    String [] info = houseAddress.split("@@@");
                    if(info.length > 1){
                        locationPickText.setText(info[0]);
                        locationPickText.setTextColor(getThemeAttrColor(R.attr.commonTextValue));
                        differentAddressEdit.setText(info[1]);
                    }
                }
            }
        }else {
            otherAddressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the form into the model. The address, property and contact free texts are overwritten
     * only when their option is chosen, so otherwise the model keeps its earlier value, and
     * commitInfo sends that value too.
     */
    private void collectInput(){
        if(personalInformation == null){
            personalInformation = new PersonalInformation();
        }
        personalInformation.setSurName(textOf(surnameEdit));
        personalInformation.setName(textOf(nameEdit));
        personalInformation.setHouseAddressType(personAddressInfoSpinner.getSelectValue());
        if("dismatchCertAddress".equals(personAddressInfoSpinner.getSelectValue())){
            personalInformation.setHouseAddress(joinAddress(textOf(locationPickText), textOf(differentAddressEdit)));
        }
        personalInformation.setHouseAddressPropertyType(addressPropertySpinner.getSelectValue());
        if("other".equals(addressPropertySpinner.getSelectValue())){
            personalInformation.setHouseAddressProperty(textOf(homeAddressPropertyEdit));
        }
        personalInformation.setEducationLevel(educationSpinner.getSelectValue());
        personalInformation.setMarriageStatus(marriageSpinner.getSelectValue());
        personalInformation.setEmail(textOf(emailEdit));
        personalInformation.setContactAddressType(contactAddressTypeSpinner.getSelectValue());
        if("other".equals(contactAddressTypeSpinner.getSelectValue())){
            personalInformation.setContactAddress(textOf(contactAddressEdit));
        }
        personalInformation.setStartServiceTime(startServiceTimeSpinner.getSelectValue());
        personalInformation.setEndServiceTime(endServiceTimeSpinner.getSelectValue());
    }

    private String joinAddress(String address, String diffAddress){
        StringBuilder sb = new StringBuilder(address);
        StringBuilder diff = new StringBuilder(diffAddress);
        sb.append("@@@").append(diff);
        return sb.toString();
    }

    /**
     * Shows the trimmed email back to the user. Cancel only closes the dialog; confirm starts the
     * submit request first and then closes the dialog.
     */
    private void showEmailConfirmDialog(){
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setTitle(R.string.dialog_tips_title);
        dialog.setContentView(R.layout.layout_open_account_email_tip_dialog);
        TextView textTitle = (TextView) dialog.findViewById(R.id.text_title);
        TextView textEmail = (TextView) dialog.findViewById(R.id.text_email);
        textTitle.setText(getActivity().getString(R.string.account_personal_email_dialog_title));
        textEmail.setText(textOf(emailEdit));
        dialog.setLeftButtonInfo(getString(R.string.account_close_dialog_cancle), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialog.setRightButtonInfo(getString(R.string.account_close_dialog_sure), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                commitInfo();
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Sends the token and every model field in one request. The conditional fields are sent even
     * when their option is not chosen. If no model exists, the user is logged out instead.
     */
    private void commitInfo(){
        if(null != personalInformation){
            OnDataLoader onDataLoader = new OnDataLoader<FinishStatus>() {
                @Override
                public void onSuccess(FinishStatus data) {
                    onFinish(data);
                }

                @Override
                public void onStart() {
                    if(isEnable()){
                        loadingDialog = CommonLoadingDialog.show(getActivity(), getString(R.string.common_submitting));
                    }
                }

                public void onFinish(FinishStatus result){
                    if (isEnable()) {
                        dismissLoading();
                        // Records a successful personal-information event before navigating.
                        AnalyticsProvider.getInstance().track2("Personal_information", EventConstants.registerSuccess(true));
                        // In the stream flow the next screen is always the employment step,
                        // carrying the stream flag and entrance forward, whatever status the
                        // server returns.
                        if(isStream){
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("stream", isStream);
                            bundle.putString("entrance", entrance);
                            replaceFragment(EmployStatusFragment.class, "EmployStatusFragment", bundle);
                        }else {
                            // Outside the stream flow, an "all_submitted" status opens the finish
                            // screen with request code 100, which onFragmentResult matches; any
                            // other status returns to the previous screen.
                            if (result.getStatus().equals("all_submitted")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("entrance", entrance);
                                bundle.putBoolean("stream", isStream);
                                replaceFragmentForResult(AccountFinishFragment.class, "AccountFinishFragment", bundle, 100);
                            }else{
                                popBackStack();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String e, String errorMsg) {
                    // A failure is recorded as an unsuccessful event, and the server message is
                    // shown as a toast.
                    AnalyticsProvider.getInstance().track2("Personal_information", EventConstants.registerSuccess(false));
                    dismissLoading();
                    showToast(errorMsg);
                }
            };
            requestApi.subscriber(requestApi.api(UrlConfig.getOpenUrl(), ApiService.class).commitUserInfo(userManager.getToken(),
                    personalInformation.getSurName(), personalInformation.getName(), personalInformation.getHouseAddressType(), personalInformation.getHouseAddress(),
                    personalInformation.getHouseAddressPropertyType(), personalInformation.getHouseAddressProperty(), personalInformation.getEducationLevel(),
                    personalInformation.getMarriageStatus(), personalInformation.getEmail(), personalInformation.getContactAddressType(), personalInformation.getContactAddress(),
                    personalInformation.getStartServiceTime(), personalInformation.getEndServiceTime()), true, onDataLoader);
        }else{
            userManager.logout2();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // When the finish screen opened with code 100 returns RESULT_OK, this screen leaves as
        // well, so the user does not come back to the filled form.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            popBackStack();
        }
    }

    private String textOf(TextView text){
        return text == null ? null : text.getText().toString().trim();
    }

    /**
     * Loads the province, city and district list from the trade API, while the other requests use
     * the open-account API. The list feeds addressData for the picker.
     */
    private void loadAreaData() {
        OnDataLoader onDataLoader = new OnDataLoader<ArrayList<ProvinceArea>>() {
            @Override
            public void onSuccess(ArrayList<ProvinceArea> data) {
                handleAreaList(data);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                }
            }

            public void handleAreaList(ArrayList<ProvinceArea> list) {
                // The picker data is kept only while isEnable() holds. Otherwise it stays null and
                // the area row keeps ignoring taps.
                if (isEnable()) {
                    addressData = new AddressData(list);
                }

            }

            @Override
            public void onFailure(String e, String errorMsg) {
                if (isEnable()) {
                    showToast(errorMsg);
                }
            }
        };
        requestApi.subscriber(requestApi.api(UrlConfig.getTradeApiUrl(), ApiService.class).getAreaStatus(userManager.getToken()), "list", true, onDataLoader);
    }

    /**
     * Builds a new picker on each tap and keeps it in a field so onDestroyView can close it. The
     * three chosen indexes are turned into one label by the address data and shown in the value
     * color.
     */
    private void showAddressPicker(AddressData address) {
        pickerManager = new PickFactory().getPickViewManager();
        pickerManager.fillData(getContext(), address.getProvinceItems(), address.getCityItems(), address.getDistrictItems(), new PickerListener.OnPickerListener() {
            @Override
            public void OnSelectPickerView(int provinceIndex, int cityIndex, int districtIndex) {
                final String pickers = address.getAddress(provinceIndex, cityIndex, districtIndex);
                locationPickText.setTextColor(getThemeAttrColor(R.attr.commonTextValue));
                locationPickText.setText(pickers);
            }
        });
    }

    /**
     * Returns null, so this screen supplies no up-navigation target.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Clears the field after hiding the loader, so later calls, such as the one in onDestroyView,
     * do nothing.
     */
    private void dismissLoading(){
        if(loadingDialog != null){
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
    /**
     * Removes the close item added in initViews and closes the loader. It then drops the request
     * subscriptions, so responses arriving later do not run against released views, and closes the
     * picker if it is on screen, before the base class tears down.
     */
    @Override
    public void onDestroyView() {
        getCustomActionBar().clearLeftMenu();
        dismissLoading();
        if(null != requestApi){
            requestApi.unAllSubscription();
        }
        if (pickerManager != null) {
            if (null != pickerManager.getPickView() && pickerManager.getPickView().isShowing()) {
                pickerManager.getPickView().dismiss();
                pickerManager = null;
            }
        }
        super.onDestroyView();
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
