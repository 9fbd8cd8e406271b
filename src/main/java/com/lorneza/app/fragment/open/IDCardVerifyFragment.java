/*
 * Runs the identity-card step of account opening. It first checks the card-scanning library's
 * license on an IO thread, then fetches any card data already on the server. Tapping the front or
 * back area asks for any missing permissions and launches the scan activity. The returned image is
 * compressed and uploaded, and once both sides are on the server the card data is fetched again
 * and shown as an editable form. The continue button validates the form into submitParams, posts
 * it, and then opens a video step chosen by account type. The shared flags sdkReady, scanning,
 * scanFront, frontUploaded and backUploaded, plus cardInfo and loadingDialog, decide which of
 * these paths a tap or callback takes.
 */
package com.lorneza.app.fragment.open;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.open.IDCardInfo;
import com.lorneza.app.util.GalleryUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonAlertDialog;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.RectangleStepView;
import com.lorneza.cardscan.IDCardScanActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.umeng.socialize.utils.ContextUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class IDCardVerifyFragment extends BaseContentFragment {
    /**
     * Intent extra keys put on the scan intent by startIdCardScan; the side value is 0 for the
     * front and 1 for the back.
     */
    public static final String EXTRA_SIDE = "side";
    public static final String EXTRA_IS_VERTICAL = "isvertical";

    /**
     * Failure codes from the final verify request that get a titled dialog instead of a plain
     * toast.
     */
    public static final int ERROR_CODE_PHONE = 1401;
    public static final int ERROR_CODE_ID_CARD = 1402;

    /**
     * Matched in onRequestPermissionsResult so that only this fragment's own permission request
     * starts a scan.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * The scan request codes also serve as the side identifier handed to uploadIdCardImage and
     * onImageUploaded.
     */
    private static final int REQUEST_CODE_FRONT = 100;
    private static final int REQUEST_CODE_BACK = 101;
    /**
     * Passed to replaceFragmentForResult and checked in onFragmentResult; it shares its value with
     * REQUEST_CODE_FRONT, but the two arrive through different callbacks (onFragmentResult versus
     * onActivityResult).
     */
    private static final int REQUEST_CODE_VIDEO = 100;

    /**
     * Created in onCreate; every network call goes through it, and onDestroyView unsubscribes all
     * of them at once.
     */
    private RxApiRequest apiRequest;
    /**
     * Set only by the license check callbacks; while false, taps on either card area show the
     * retry dialog instead of scanning.
     */
    private boolean sdkReady;

    /**
     * True from the moment a scan activity is launched until onActivityResult sees either scan
     * code, so a second tap cannot launch a second scan.
     */
    private boolean scanning = false;
    /**
     * Comes from the "stream" argument; it shows the skip link and the step view and is forwarded
     * to every fragment this one opens.
     */
    private boolean streamMode = false;
    private AccountManager userSession;

    private LinearLayout promptLayout;
    private LinearLayout confirmLayout;
    private ImageView frontImage;
    private ImageView backImage;

    private TextView validStartText;
    private TextView validEndText;
    private TextView birthText;
    private RectangleStepView stepView;
    private TextView statusText;
    /**
     * Read only outside stream mode; the value "refused" switches initData to the error layout.
     */
    private String openAccountStatus;
    /**
     * 自定义样式dialog
     */
    private CommonBigAlertDialog permissionDialog;
    /**
     * 跳过按钮
     */
    private TextView skipText;
    /**
     * 来源
     */
    private String entrance;

    /**
     * onCreate calls getArguments() without a null check, so whoever creates this fragment must
     * set arguments on it.
     */
    public IDCardVerifyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.apiRequest = new RxApiRequest();
        this.userSession = AccountManager.getInstance(getActivity());
        // A missing "stream" key counts as false.
        this.streamMode = getArguments().getBoolean("stream", false);
        if(!streamMode) {
            this.openAccountStatus = getArguments().getString("open_account_step_status");
        }
        // Forwarded to later fragments, and read by the close dialog to choose where to go back
        // to.
        this.entrance = getArguments().getString("entrance");
    }

    /**
     * Signature descriptor for onCreateView, filled once by the static initializer and used by
     * every call to onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("IDCardVerifyFragment.java", IDCardVerifyFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.IDCardVerifyFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 136);
    }

    /**
     * The real body of onCreateView, run from inside the aspect call; the join point argument is
     * accepted but not used.
     */
    static final View inflateView(IDCardVerifyFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        // Its return value is ignored, so the superclass onCreateView runs only for its side
        // effects.
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_open_card_verify, container, false);
        return root;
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new IDCardVerifyViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not,
        // propagates unchanged; the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }

    // Gives the static inflateView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first because initViews and initData read the view fields it assigns.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        statusText = (TextView) view.findViewById(R.id.text_card_verify_status);
        confirmLayout = (LinearLayout) view.findViewById(R.id.layout_confim_idcard);
        promptLayout = (LinearLayout) view.findViewById(R.id.layout_prompt_image);
        // clickListener is a field initializer, so it already exists when the three views here are
        // bound to it.
        continueButton = (Button) view.findViewById(R.id.btn_continue_open);
        continueButton.setOnClickListener(clickListener);

        view.findViewById(R.id.rl_card_front_area).setOnClickListener(clickListener);
        view.findViewById(R.id.rl_card_back_area).setOnClickListener(clickListener);

        frontImage = (ImageView) view.findViewById(R.id.iv_card_front);
        backImage = (ImageView) view.findViewById(R.id.iv_card_back);

        validStartText = (TextView) view.findViewById(R.id.valid_start_value);
        validEndText = (TextView) view.findViewById(R.id.valid_end_value);
        birthText = (TextView) view.findViewById(R.id.valid_birth_value);
        skipText = (TextView) view.findViewById(R.id.text_skip);
        // Leaves scanning and opens the manual personal-info form, passing the same stream and
        // entrance values along.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("stream", streamMode);
                bundle.putString("entrance", entrance);
                replaceFragment(WritePersonalInfoFragment.class, "WritePersonalInfoFragment", bundle);
            }
        });
        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the label text cannot be parsed, the null result makes the picker open on
                // today's date.
                Date validDate = TimeUtils.convertToDate(birthText.getText().toString().trim());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(validDate == null ? new Date(System.currentTimeMillis()) : validDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar months, so they pass
                        // straight through; picking 5 March gives month 2. The time of day stays
                        // at the current time.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Writes into cardInfo, which is only set by a successful loadCardInfo;
                        // the label is then refreshed from the stored value.
                        cardInfo.setBirth(TimeUtils.convertToString(calendar.getTime()));
                        birthText.setText(cardInfo.getBirth());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        validStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date validDate = TimeUtils.convertToDate(validStartText.getText().toString().trim());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(validDate == null ? new Date(System.currentTimeMillis()) : validDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Same flow as the birth picker, but it updates the validity start date
                        // that validateCardFields later copies into submitParams.
                        cardInfo.setValid_start(TimeUtils.convertToString(calendar.getTime()));
                        validStartText.setText(cardInfo.getValid_start());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        validEndText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                Date validDate = TimeUtils.convertToDate(validEndText.getText().toString().trim());
                calendar.setTime(validDate == null ? new Date(System.currentTimeMillis()) : validDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Updates the validity end date in cardInfo, which validateCardFields
                        // sends as valid_end.
                        cardInfo.setValid_end(TimeUtils.convertToString(calendar.getTime()));
                        validEndText.setText(cardInfo.getValid_end());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }

    /**
     * 下一步按钮
     */
    private Button continueButton;
    /**
     * Shared by the front area, the back area and the continue button; the view id picks the
     * branch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_card_front_area: //正面
                    // Without a confirmed license a tap only offers a retry, and the retry re-runs
                    // checkSdkAndLoad.
                    if (!sdkReady) {
                        showServerErrorDialog();
                        return;
                    }
                    if (scanning) return;
                    // The side is remembered here because the permission answer arrives later, and
                    // startIdCardScan reads scanFront at that point.
                    scanFront = true;
                    requestCameraPermissions();
                    break;
                case R.id.rl_card_back_area: // 反面
                    if (!sdkReady) {
                        showServerErrorDialog();
                        return;
                    }
                    if (scanning) return;
                    scanFront = false;
                    requestCameraPermissions();
                    break;
                case R.id.btn_continue_open:
                    // Continue needs both sides uploaded. If cardInfo is still null (for example
                    // after a failed fetch), it fetches again instead of submitting, and the user
                    // taps once more to submit.
                    if (!frontUploaded) {
                        showToast(getString(R.string.account_idcard_scan_front_please));
                    } else if (!backUploaded) {
                        showToast(getString(R.string.account_idcard_scan_back_please));
                    } else {
                        if (cardInfo == null) {
                            loadCardInfo();
                        } else {
                            submitVerify();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.account_status_card));
        initStepView();
        // Binds the labels and edit fields before initData starts the fetch that fills them.
        fillCardInfoLabels();
        if (streamMode) {
            skipText.setVisibility(View.VISIBLE);
        } else {
            skipText.setVisibility(View.GONE);
        }
        // Replaces the left action-bar button so closing asks for confirmation first;
        // onDestroyView clears it again.
        getCustomActionBar().setLeftMenu(Gravity.CENTER, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseConfirmDialog();
            }
        });
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returning null gives this fragment no fixed up-navigation target.
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Kicks off the license check, which ends in loadCardInfo when the license is valid.
        checkSdkAndLoad();
        if (streamMode) {
            stepView.setVisibility(View.VISIBLE);
            findViewById(R.id.text_error).setVisibility(View.GONE);
        } else {
            // A "refused" status hides the step view and shows the error text; both branches set
            // the same button label.
            if ("refused".equals(openAccountStatus)) {
                continueButton.setText(getString(R.string.account_button_prelive_next));
                stepView.setVisibility(View.GONE);
                findViewById(R.id.text_error).setVisibility(View.VISIBLE);
            } else {
                continueButton.setText(getString(R.string.account_button_prelive_next));
                stepView.setVisibility(View.VISIBLE);
                findViewById(R.id.text_error).setVisibility(View.GONE);
            }
        }

    }

    /**
     * 显示关闭确认弹框
     */
    private void showCloseConfirmDialog() {
        // A new dialog is built on each call; "continue" only dismisses it.
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);
        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);
        TextView textViewContinue = (TextView) dialog.findViewById(R.id.text_open_account_continue);
        textViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView textViewClose = (TextView) dialog.findViewById(R.id.text_open_account_close);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The entrance is checked for null first, so a missing entrance falls through to
                // TradeStatusFragment.
                if (entrance != null && entrance.equals("MineFragment")) {
                    setContentFragment(MineFragment.class, "MineFragment", null, 4);
                } else {
                    setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                }
            }
        });
    }

    /**
     * 初始化流程步骤
     */
    private void initStepView() {
        // Sets up and shows the step indicator with fixed values from this method.
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        stepView.setRectangleStepViewStep(3, 20);
        stepView.setRectangleStepSchedule(15);
        stepView.showRectangleStepView(getActivity());
    }

    /**
     * 检查sdk和加载信息
     */
    private void checkSdkAndLoad() {
        // Once the license is confirmed, a retry skips straight to reloading the card data.
        if (!sdkReady) {
            // The license work is subscribed on the IO scheduler and its result observed on the
            // main thread, where the dialogs and views are touched.
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    checkSdkAvailability((Subscriber) subscriber);
                }

                public void checkSdkAvailability(Subscriber<? super Boolean> subscriber){
                    // If the fragment is not enabled or has no activity, nothing is emitted, so no
                    // callback runs and sdkReady keeps its old value.
                    if (isEnable() && getActivity() != null) {
                        com.megvii.licensemanager.Manager licenseManager = new com.megvii.licensemanager.Manager(getActivity());
                        com.megvii.idcardquality.IDCardQualityLicenseManager idCardQualityManager = new com.megvii.idcardquality.IDCardQualityLicenseManager(getActivity());

                        licenseManager.registerLicenseManager(idCardQualityManager);
                        String licFileName = getResources().getString(R.string.account_idcard_verify_flag);
                        licenseManager.takeLicenseFromNetwork(licFileName);
                        // Emits true only when checkCachedLicense returns a positive number after
                        // the license fetch. No onCompleted is sent.
                        subscriber.onNext(idCardQualityManager.checkCachedLicense() > 0);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Exceptions thrown inside call, including from the license classes, arrive
                    // here and get the same retry dialog as an invalid license.
                    Log.d(TAG, "onError " + e);
                    if (isEnable()) {
                        showServerErrorDialog();
                        sdkReady = false;
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleSdkResult((Boolean) o);
                }

                // A valid license sets sdkReady and goes on to fetch card data; otherwise it
                // offers a retry.
                public void handleSdkResult(Boolean ready) {
                    if (!isEnable()) {
                        return;
                    }
                    if (!ready) {
                        showServerErrorDialog();
                        sdkReady = false;
                    } else {
                        sdkReady = true;
                        loadCardInfo();
                    }
                }
            });
        } else {
            loadCardInfo();
        }
    }

    /**
     * "Try again" re-runs checkSdkAndLoad; when sdkReady is already true that only reloads the
     * card data.
     */
    private void showServerErrorDialog() {
        final CommonAlertDialog dialog = CommonAlertDialog.creatDialog(getActivity());
        dialog.setTitle("服务器连接失败，请稍后再试");
        dialog.setMessage(null);
        dialog.setLeftButtonInfo(getString(R.string.account_close_dialog_cancle), new CommonAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButtonInfo(getString(R.string.account_close_dialog_try_again), new CommonAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                checkSdkAndLoad();
            }
        });
        dialog.show();
    }

    private CommonLoadingDialog loadingDialog = null;

    /**
     * Clearing the field makes repeated calls harmless; every request callback and onDestroyView
     * call it.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either scan code lands here. scanning is cleared even when the scan was cancelled and
        // data is null, so the area can be tapped again.
        if (requestCode == IDCardVerifyFragment.REQUEST_CODE_FRONT ||
                requestCode == IDCardVerifyFragment.REQUEST_CODE_BACK) {
            scanning = false;
            if (data != null) {
                // Without image bytes under "idcardImg" nothing is uploaded and the upload flags
                // stay as they were.
                byte[] resultbytes = data.getByteArrayExtra("idcardImg");
                if (resultbytes == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(resultbytes, 0, resultbytes.length);
                // The request code doubles as the side, 100 for the front and 101 for the back.
                uploadIdCardImage(bitmap, requestCode);
            }
        }
    }

    private void uploadIdCardImage(final Bitmap bmp, final int side) {
        // The bitmap is compressed with 1024 * 1024 (1,048,576) as the size argument before it is
        // sent as the "image" part.
        byte[] bytes = GalleryUtils.compressToByteArray(bmp, 1024 * 1024);
        // The side goes to the server as the string "front" or "back".
        RequestBody sideBody = ApiRetrofit.fromString(side == IDCardVerifyFragment.REQUEST_CODE_FRONT ? "front" : "back");
        MultipartBody.Part fileBody = ApiRetrofit.fromImage("image", bytes, "jpg", "idcard");
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                        .uploadIdCard(ApiRetrofit.fromString(AccountManager.getInstance(getActivity()).getToken()), sideBody, fileBody),
                true, new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                        if (!isEnable()) {
                            return;
                        }
                        // The dialog is kept in the shared field so that the success or failure
                        // callback, or onDestroyView, can dismiss it.
                        loadingDialog = CommonLoadingDialog.show(getActivity(),
                                getString(R.string.trade_cash_in_uploading));
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (!isEnable()) {
                            return;
                        }
                        dismissLoadingDialog();
                        // On success the preview shows the local bitmap, not an image from the
                        // server.
                        onImageUploaded(true, side, bmp);
                        // Records a successful upload with the front or back label and an empty
                        // message.
                        AnalyticsProvider.getInstance().track2("Idcard_upload", EventConstants.idcardPornFailure(side == IDCardVerifyFragment.REQUEST_CODE_FRONT ? "正面" : "反面", "", true));

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (!isEnable()) {
                            return;
                        }
                        AnalyticsProvider.getInstance().track2("Idcard_upload", EventConstants.idcardPornFailure(side == IDCardVerifyFragment.REQUEST_CODE_FRONT ? "正面" : "反面", message, false));

                        dismissLoadingDialog();
                        // A failed upload clears that side's flag, so continue will ask for that
                        // side again; onImageUploaded also shows a side-specific toast in addition
                        // to the toast below.
                        onImageUploaded(false, side, null);
                        try {
                            // Negative codes show the generic failure text, and non-negative ones
                            // show the server message; a null or non-numeric code throws and also
                            // gets the generic text. For example, "-2" gives the generic text and
                            // "1001" shows the message.
                            Integer reasonCode = Integer.parseInt(code);
                            if (reasonCode < 0) {
                                showToast(getString(R.string.account_load_fail));
                            } else {
                                showToast(message);
                            }
                        } catch (Exception e) {
                            showToast(getString(R.string.account_load_fail));
                        }

                    }
                });
    }

    /**
     * Records the upload result for one side. When the other side is already uploaded, it fetches
     * the card data so the confirm form fills in. For example, front done and then back succeeds
     * triggers loadCardInfo; back done and then front fails only shows the front-failure toast.
     */
    private void onImageUploaded(boolean success, int side, Bitmap bmp) {
        if (side == REQUEST_CODE_FRONT) {
            frontUploaded = success;
            if (success) {
                frontImage.setImageBitmap(bmp);
                if (backUploaded) {
                    loadCardInfo();
                }
            } else {
                showToast(getResources().getString(R.string.account_idcard_front_fail));
            }
        } else if (side == REQUEST_CODE_BACK) {
            backUploaded = success;
            if (success) {
                backImage.setImageBitmap(bmp);
                if (frontUploaded) {
                    loadCardInfo();
                }
            } else {
                showToast(getResources().getString(R.string.account_idcard_back_fail));
            }
        }
    }

    /**
     * Labels pair with cardFieldIds by index. The loop runs over the label array, so that array
     * must not be longer than cardFieldIds (6 entries).
     */
    private void fillCardInfoLabels() {
        String[] infoLabels = getResources().getStringArray(R.array.card_confirm_info);
        for (int i = 0; i < infoLabels.length; i++) {
            bindCardField(cardFieldIds[i], infoLabels[i], i);
        }
    }

    /**
     * Each field area holds a label and an edit field; the edit field is stored at the same index
     * used by loadCardInfo and validateCardFields.
     */
    private void bindCardField(int id, String label, int index) {
        View area = findViewById(id);
        ((TextView) area.findViewById(R.id.tv_card_label)).setText(label);
        cardEditTexts[index] = (EditText) area.findViewById(R.id.edit_card_info);
    }

    /**
     * The order fixes the indices: 0 name, 1 gender, 2 nationality, 3 ID number, 4 address, 5
     * issuing authority.
     */
    private int[] cardFieldIds = {R.id.name_area, R.id.card_gender_area, R.id.card_nationality_area,
            R.id.card_number_area, R.id.card_address, R.id.issued_area};
    /**
     * Slots 0 to 5 are filled by bindCardField and read by index elsewhere.
     */
    private TextView[] cardEditTexts = new TextView[8];

    /**
     * Set by upload results and also by server data in loadCardInfo; continue requires both to be
     * true.
     */
    private boolean frontUploaded = false;
    private boolean backUploaded = false;

    /**
     * Null until the first successful fetch; the date pickers and validateCardFields write into it
     * afterwards.
     */
    private IDCardInfo cardInfo;

    /**
     * Fetches the stored card data with the account token. Sides the server already has count as
     * uploaded, the data is kept in cardInfo, and the form is filled only when both sides are
     * present.
     */
    private void loadCardInfo() {
        // The image loader is initialised before cancelRequest is called on it below.
        ImageLoader.getInstance().initialize(getContext());
        if (getActivity() == null) {
            return;
        }
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                        .getOpenAccountIdcardInfo(AccountManager.getInstance(getActivity()).getToken()),
                true, new OnDataLoader<IDCardInfo>() {
                    @Override
                    public void onStart() {
                        if (!isEnable()) {
                            return;
                        }
                        loadingDialog = CommonLoadingDialog.show(getActivity());
                    }

                    @Override
                    public void onSuccess(IDCardInfo info) {
                        // The loading dialog is dismissed before the enabled check, so it closes
                        // even when the rest is skipped.
                        dismissLoadingDialog();
                        if (!isEnable() || info == null) {
                            return;
                        }

                        // A non-empty front image URL marks the front as uploaded without a local
                        // scan, so a user who returns to this step does not have to scan again.
                        if (!TextUtils.isEmpty(info.getId_card_front())) {
                            // The key is the image URL with "&token=" and the token appended; for
                            // example "x?id=1" with token "t" becomes "x?id=1&token=t".
                            ImageLoader.getInstance().cancelRequest(String.format("%s&token=%s",
                                    info.getId_card_front(), userSession.getToken()), frontImage);
                            frontUploaded = true;
                        }

                        if (!TextUtils.isEmpty(info.getId_card_back())) {
                            ImageLoader.getInstance().cancelRequest(String.format("%s&token=%s",
                                    info.getId_card_back(), userSession.getToken()), backImage);
                            backUploaded = true;
                        }
                        // Stored even when a side is missing; once both flags are set, continue
                        // submits instead of fetching again.
                        cardInfo = info;

                        // With only one side on the server, the prompt layout stays visible and
                        // the form stays hidden.
                        if (backUploaded && frontUploaded) {
                            statusText.setText(getResources().getString(R.string.account_idcard_shot_complete));
                            confirmLayout.setVisibility(View.VISIBLE);
                            promptLayout.setVisibility(View.GONE);

                            cardEditTexts[0].setText(info.getFull_name());
                            cardEditTexts[1].setText(info.getSex());
                            cardEditTexts[2].setText(info.getNationality());
                            cardEditTexts[3].setText(info.getId_card_number());
                            cardEditTexts[4].setText(info.getAddress());
                            cardEditTexts[5].setText(info.getIssued());
                            birthText.setText(info.getBirth());
                            validStartText.setText(info.getValid_start());
                            validEndText.setText(info.getValid_end());
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (!isEnable()) {
                            return;
                        }
                        dismissLoadingDialog();
                        try {
                            Integer reasonCode = Integer.parseInt(code);
                            if (reasonCode < 0) {
                                showToast(getString(R.string.account_load_fail));
                            } else {
                                showToast(message);
                            }
                        } catch (Exception e) {
                            showToast(getString(R.string.account_load_fail));
                        }
                    }
                });
    }

    /**
     * Passes the confirmed name and ID number on; an account type of "M" opens the watch fragment,
     * and any other type opens the record fragment.
     */
    private void goToVideoVerify() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("stream", streamMode);
        bundle.putString("entrance", entrance);
        bundle.putString("name", cardInfo.getFull_name());
        bundle.putString("card_num", cardInfo.getId_card_number());
        if (userSession.getCurrentAccount().getAccount_type_intl().equals("M")) {
            replaceFragmentForResult(UserVideoWatchFragment.class, "UserVideoWatchFragment", bundle, REQUEST_CODE_VIDEO);
        } else {
            replaceFragmentForResult(UserVideoRecordFragment.class, "UserVideoRecordFragment", bundle, REQUEST_CODE_VIDEO);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // When the video step reports success, the OK result is passed up and this fragment leaves
        // the back stack.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VIDEO) {
            setResult(Activity.RESULT_OK);
            dismissLoadingDialog();
            popBackStack();
        }
    }

    private boolean scanFront = true;

    /**
     * Collects only the permissions not yet granted out of the four checked. With none missing it
     * scans at once; otherwise the scan waits for onRequestPermissionsResult.
     */
    private void requestCameraPermissions() {
        if(getActivity() == null){
            return;
        }
        List<String> permissions = new ArrayList<>();
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        Log.d("need Permission " + permissions.toString());
        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            // The fragment's own requestPermissions is used, so the answer is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(params, PERMISSION_REQUEST_CODE);
        } else {
            startIdCardScan();
        }
    }

    /**
     * Both branches set scanning and launch the same activity; only the side extra (0 or 1) and
     * the request code differ.
     */
    private void startIdCardScan() {
        if (scanFront) {
            scanning = true;
            Intent intent = new Intent(getActivity(), IDCardScanActivity.class);
            intent.putExtra(IDCardVerifyFragment.EXTRA_SIDE, 0);
            intent.putExtra(IDCardVerifyFragment.EXTRA_IS_VERTICAL, false);
            startActivityForResult(intent, REQUEST_CODE_FRONT);
        } else {
            scanning = true;
            Intent intent = new Intent(getActivity(), IDCardScanActivity.class);
            intent.putExtra(IDCardVerifyFragment.EXTRA_SIDE, 1);
            intent.putExtra(IDCardVerifyFragment.EXTRA_IS_VERTICAL, false);
            startActivityForResult(intent, REQUEST_CODE_BACK);
        }
    }

    /**
     * Returns false at the first result that is not granted; an empty array returns true, which is
     * why the caller checks for empty arrays first.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        boolean hasGranted = true;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                hasGranted = false;
                break;
            } else {
                hasGranted = true;
            }

        }
        return hasGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_REQUEST_CODE == requestCode) {
            // An interrupted request delivers empty arrays, and that case is treated the same as a
            // denial.
            if (grantResults.length == 0 || permissions.length == 0) {
                showPermissionDeniedDialog();
            } else {
                if (allPermissionsGranted(grantResults)) {
                    startIdCardScan();
                } else {
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    /**
     * 提示授权的对话框
     */
    private void showPermissionDeniedDialog() {
        // The dialog is built once and reused. It cannot be cancelled by touching outside or by
        // back, and its only button opens this app's settings page.
        if (permissionDialog == null) {
            permissionDialog = CommonBigAlertDialog.creatDialog(getActivity());
            permissionDialog.setTitle(R.string.dialog_tips_title);
            permissionDialog.setMessage(R.string.app_grand_not);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setCancelable(false);
            permissionDialog.setRightButtonInfo(getString(R.string.grand_app), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name selects its details screen
                        // in system settings.
                        intent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "ActivityNotFoundException", e);
                        showToast(R.string.common_activity_not_found);
                    }
                }
            });
        }
        permissionDialog.show();
    }


    /**
     * Reused across submit attempts; each pass of validateCardFields overwrites the keys it
     * reaches.
     */
    HashMap<String, String> submitParams = new HashMap<>();

    /**
     * Sends nothing unless every required field is filled; on success it moves on to the video
     * step.
     */
    private void submitVerify() {
        if (validateCardFields()) {
            if (getActivity() == null) {
                return;
            }
            apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                            .finishCardVerify(AccountManager.getInstance(getActivity()).getToken(), submitParams),
                    true, new OnDataLoader<String>() {
                        @Override
                        public void onStart() {
                            // Unlike the other requests, this onStart shows the dialog without
                            // checking isEnable.
                            loadingDialog = CommonLoadingDialog.show(getActivity());
                        }

                        @Override
                        public void onSuccess(String s) {
                            if (!isEnable()) {
                                return;
                            }
                            dismissLoadingDialog();
                            goToVideoVerify();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            if (!isEnable()) {
                                return;
                            }

                            dismissLoadingDialog();
                            try {
                                Integer reasonCode = Integer.parseInt(code);
                                if (reasonCode < 0) {
                                    // Code "-1" re-runs the permission check, and with everything
                                    // granted that starts a new scan of the side last stored in
                                    // scanFront. Other negative codes show the generic text; 1401
                                    // and 1402 get titled dialogs; any other number shows the
                                    // server message.
                                    if ("-1".equals(code)) {
                                        requestCameraPermissions();
                                    } else {
                                        showToast(getString(R.string.account_load_fail));
                                    }
                                } else if(Integer.parseInt(code) == ERROR_CODE_PHONE){
                                    showErrorDialog(getString(R.string.account_idcard_error_dialog_title_phone), message);
                                }else if(Integer.parseInt(code) == ERROR_CODE_ID_CARD) {
                                    showErrorDialog(getString(R.string.account_idcard_error_dialog_title_idcard), message);
                                }else{
                                    showToast(message);
                                }
                            } catch (Exception e) {
                                showToast(getString(R.string.account_load_fail));
                            }

                        }
                    });
        }
    }

    /**
     * 显示提示框
     */
    private void showErrorDialog(@NonNull String title, @NonNull String message){
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setRightButtonInfo(getString(R.string.account_idcard_error_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Checks the six edit fields in order and stops at the first empty one, showing its hint. Each
     * non-empty trimmed value is saved into cardInfo and submitParams before the next field is
     * checked. For example, with name and gender filled but nationality blank, it shows
     * errorHints[2] and returns false, leaving full_name and sex already in the map.
     */
    private boolean validateCardFields() {
        // The error hints share the field indices 0 to 5, so this array needs at least six
        // entries.
        String[] errorHints = getResources().getStringArray(R.array.card_confirm_info_error);
        boolean pass = false;
        if (TextUtils.isEmpty(cardEditTexts[0].getText().toString().trim())) {
            showToast(errorHints[0]);
        } else {
            cardInfo.setFull_name(cardEditTexts[0].getText().toString().trim());
            submitParams.put("full_name", cardInfo.getFull_name());
            if (TextUtils.isEmpty(cardEditTexts[1].getText().toString().trim())) {
                showToast(errorHints[1]);
            } else {
                cardInfo.setSex(cardEditTexts[1].getText().toString().trim());
                submitParams.put("sex", cardInfo.getSex());
                if (TextUtils.isEmpty(cardEditTexts[2].getText().toString().trim())) {
                    showToast(errorHints[2]);
                } else {
                    cardInfo.setNationality(cardEditTexts[2].getText().toString().trim());
                    submitParams.put("nationality", cardInfo.getNationality());

                    // Birth and the validity dates come from cardInfo, set by the server or the
                    // pickers, and are sent without an emptiness check.
                    submitParams.put("birth", cardInfo.getBirth());

                    if (TextUtils.isEmpty(cardEditTexts[3].getText().toString().trim())) {
                        showToast(errorHints[3]);
                    } else {
                        cardInfo.setId_card_number(cardEditTexts[3].getText().toString().trim());
                        submitParams.put("id_card_number", cardInfo.getId_card_number());
                        if (TextUtils.isEmpty(cardEditTexts[4].getText().toString().trim())) {
                            showToast(errorHints[4]);
                        } else {
                            cardInfo.setAddress(cardEditTexts[4].getText().toString().trim());
                            submitParams.put("address", cardInfo.getAddress());
                            if (TextUtils.isEmpty(cardEditTexts[5].getText().toString().trim())) {
                                showToast(errorHints[5]);
                            } else {
                                cardInfo.setIssued(cardEditTexts[5].getText().toString().trim());
                                submitParams.put("issued", cardInfo.getIssued());
                                submitParams.put("valid_start", cardInfo.getValid_start());
                                submitParams.put("valid_end", cardInfo.getValid_end());
                                pass = true;
                            }
                        }
                    }
                }
            }
        }
        return pass;
    }

    @Override
    public void onDestroyView() {
        // The dialog and action-bar menu go first, and then all subscriptions are cancelled so
        // that no callback reaches views that are being destroyed.
        dismissLoadingDialog();
        getCustomActionBar().clearLeftMenu();
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }
}
