/*
 * Shows the witness appointment step of a Hong Kong account opening and lets the user ask for a
 * witness SMS code after entering an image code. onCreate sets up the account manager and the
 * shared request helper, onCreateView is routed through FragmentAspectj, and onActivityCreated
 * then finds views, configures them and starts the witness-info load, in that order. The
 * witness-info and SMS requests share the loadingDialog field: each onStart shows a dialog and
 * each success or failure hides it. onDestroyView cancels every subscription on the shared helper
 * and dismisses any dialog still open.
 */
package com.lorneza.app.fragment.open;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.AbstractResult;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.open.WitnessInfo;
import com.lorneza.app.model.user.VerifyCode;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.RectangleStepView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class AccountHKOrderFragment extends BaseContentFragment{
    /**
     * One helper serves all three requests, so unAllSubscription in onDestroyView cancels them
     * together.
     */
    private RxApiRequest apiRequest;
    /**
     * Supplies the token sent with each witness request and the user's phone area and number shown
     * in the verify dialog.
     */
    private AccountManager userManager;

    /**
     * These view fields stay null until findViews runs from onActivityCreated.
     */
    private RectangleStepView stepView;
    private TextView witnessNameText;
    private TextView witnessTimeText;

    private TextView witnessAddressText;
    private TextView witnessResidentialText;

    /**
     * Holds the dialog opened by the latest onStart of the witness-info or SMS request; it is null
     * when no dialog is open.
     */
    private CommonLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userManager = AccountManager.getInstance(getActivity());
        this.apiRequest = new RxApiRequest();
    }

    /**
     * Built once in the static initializer and referenced by every JoinPoint made in onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("AccountHKOrderFragment.java", AccountHKOrderFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.AccountHKOrderFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 56);
    }

    /**
     * Holds the real inflation the aspect ends up running; the fragment and join point arguments
     * are not used here. attachToRoot is false so the inflated view is returned without being
     * added to container.
     */
    static final View createView(AccountHKOrderFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_open_hk_account_order, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // Whatever the aspect returns is cast to View, so the closure must yield the inflated
            // layout.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AccountHKOrderOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable leaves unchanged; the RuntimeException
        // return type lets the caller write throw, which ends the method.
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is only non-null after onCreateView, and initViews and initData use the fields
        // that findViews fills, so this order must hold.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    protected void findViews(View view) {
        this.stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        this.witnessNameText = (TextView) view.findViewById(R.id.text_witness_name);
        this.witnessTimeText = (TextView) view.findViewById(R.id.text_witness_time);
        this.witnessAddressText = (TextView) view.findViewById(R.id.text_witness_address);
        this.witnessResidentialText = (TextView) view.findViewById(R.id.text_witness_residential);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.trade_account_hk));

        this.stepView.setRectangleStepViewStep(1, 2);
        this.stepView.setRectangleStepSchedule(50);
        this.stepView.showRectangleStepView(getActivity());

        // 设置香港见证地址
        this.witnessAddressText.setText(Html.fromHtml(getString(R.string.account_hk_open_order_witness_address)));

        // 设置香港住址
        this.witnessResidentialText.setText(Html.fromHtml(getString(R.string.account_hk_open_order_residential)));

        // 香港见证地址，点击弹出短信验证码对话框
        this.witnessAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerifyDialog();
            }
        });

        // 香港住址，点击跳转到帮助页面
        this.witnessResidentialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPage();
            }
        });
    }

    /**
     * 显示帮助页面
     */
    private void showHelpPage() {
        // WebFragment reads the title, page URL and sharing flag from these keys; sharing is
        // turned off for this help page.
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.mine_help));
        bundle.putString("web_url", UrlConfig.getMobileUrl("fdzq/Service/detail.html?id=108"));
        bundle.putBoolean("web_shared", false);
        replaceFragment(WebFragment.class, "WebFragment", bundle);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 加载见证信息
        loadWitnessInfo();
    }

    /**
     * 加载见证人信息
     */
    private void loadWitnessInfo() {
        // Stops a request when the fragment is not usable; the callbacks check isEnable again
        // because a response can arrive after the fragment has been detached.
        if (!isEnable()) {
            return;
        }

        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                .getWitnessInfo(userManager.getToken(), "FDHongKong"), true, new OnDataLoader<WitnessInfo>() {
            @Override
            public void onSuccess(WitnessInfo result) {
                handleWitnessInfo(result);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            // This is not an override; onSuccess hands its result here so the dialog is closed
            // before the text fields are filled.
            public void handleWitnessInfo(WitnessInfo result) {
                if (isEnable()) {
                    // 关闭加载框
                    hideLoadingDialog();

                    // 显示见证信息
                    showWitnessInfo(result);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (isEnable()) {
                    // 关闭加载框
                    hideLoadingDialog();

                    // On failure the server's message is shown and the witness fields keep their
                    // layout defaults.
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 显示见证信息
     */
    private void showWitnessInfo(WitnessInfo witnessInfo) {
        // Each resource is used as a format pattern that takes a single argument, the witness name
        // or the witness time from the response.
        witnessNameText.setText(String.format(getString(R.string.account_hk_open_order_witness_name_value), witnessInfo.getWitness()));
        witnessTimeText.setText(String.format(getString(R.string.account_hk_open_order_witness_time_value), witnessInfo.getWitness_time()));
    }

    /**
     * Builds the SMS verify dialog: it shows the user's region and phone, loads an image code
     * right away, reloads it when the image is tapped, and the send button checks the typed code
     * before requesting the SMS.
     */
    private void showVerifyDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setTitle(R.string.dialog_verify_message_code_title);
        dialog.setContentView(R.layout.dialog_image_code_verify);
        dialog.showCloseButton(true);
        TextView regionText = (TextView) dialog.findViewById(R.id.text_region);
        TextView phoneText = (TextView) dialog.findViewById(R.id.text_phone);
        final ImageView imageCodeImage = (ImageView) dialog.findViewById(R.id.image_register_verify_image);
        final EditText imageCodeEdit = (EditText) dialog.findViewById(R.id.edit_register_verify_image);
        fillAccountInfo(regionText, phoneText);
        loadImageCode(imageCodeImage, imageCodeEdit);
        imageCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageCode((ImageView) v, imageCodeEdit);
            }
        });
        dialog.setRightButtonInfo(getString(R.string.dialog_verify_message_code_send), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so an input of only spaces such as "  " becomes ""
                // and gets the toast with no request.
                if (TextUtils.isEmpty(imageCodeEdit.getText().toString().trim())) {
                    showToast(getString(R.string.user_validate_imagecode_notnull));
                    return;
                }
                requestWitnessSms(imageCodeEdit.getText().toString().trim());
            }
        });
    }

    private void fillAccountInfo(TextView regionText, TextView phoneText) {
        // Only the exact area "CN" gets the mainland label; every other value, HK or not, gets the
        // HK label.
        if (userManager.getUser().getPhone_number_area().equals("CN")) {
            regionText.setText(getString(R.string.user_cn_));
        } else {
            regionText.setText(getString(R.string.user_cn_HK));
        }
        phoneText.setText(userManager.getUser().getMobile());
    }

    /**
     * code is the trimmed image code typed in the verify dialog.
     */
    private void requestWitnessSms(final String code) {
        if (!isEnable()) {
            return;
        }
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                .getWitnessSms(userManager.getToken(), "FDHongKong", code), true, new OnDataLoader<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (isEnable()) {
                    // 关闭加载框
                    hideLoadingDialog();

                    // The result argument is ignored; the toast text comes from the parsed
                    // response that getParserResult returns.
                    AbstractResult parserResult = getParserResult();
                    showToast(parserResult.getMessage());
                }
            }

            @Override
            public void onStart() {
                // Replaces any earlier reference in loadingDialog, so hideLoadingDialog only
                // closes the latest dialog.
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (isEnable()) {
                    // 关闭加载框
                    hideLoadingDialog();

                    showToast(msg);
                }
            }
        });
    }

    /**
     * Fetches the image code from the trade API rather than the open URL, and shows no loading
     * dialog of its own.
     */
    private void loadImageCode(final ImageView imageCodeImage, final EditText editText) {
        if (!isEnable()) {
            return;
        }

        //获取图形验证码
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .imageCode(0), true, new OnDataLoader<VerifyCode>() {

            @Override
            public void onSuccess(VerifyCode result) {
                handleVerifyCode(result);
            }

            @Override
            public void onStart() {
                // Only logs here, so the failure and success paths have no loading dialog to
                // close.
                Log.d("imageCode onStart");
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "imageCode onFailure code:" + code + "," + msg);
                if (isEnable()) {
                    showToast(msg);
                }
            }

            public void handleVerifyCode(VerifyCode verifyCode) {
                Log.d("imageCode onSuccess " + verifyCode.getImage_code());
                if (isEnable()) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // The payload is Base64 with default flags and is drawn at 90 by 30 dp; at a
                    // density of 2.0 that becomes 180 by 60 pixels, and the int cast drops any
                    // fraction.
                    ImageLoader.getInstance().displayByteArrayWithSize(Base64.decode(verifyCode.getImage_code(), 0),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, metrics),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics), imageCodeImage);
                    // A new image makes any code already typed stale, so a non-empty field is
                    // cleared and an empty one is left alone.
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        editText.setText("");
                    }
                }
            }
        });
    }

    /**
     * Setting the field to null afterwards makes repeat calls from success, failure and
     * onDestroyView do nothing.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled first so their callbacks cannot touch views that are
        // going away; then any dialog still open is dismissed before the base class tears down the
        // view.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        hideLoadingDialog();
        super.onDestroyView();
    }
}
