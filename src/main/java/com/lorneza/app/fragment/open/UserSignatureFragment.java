/*
 * Lets a user hand-draw a signature during account opening, shows any signature the server already
 * holds, and then saves, uploads and submits the new one. Setup runs in two stages: onCreate reads
 * the fragment arguments and builds the request helpers, and onActivityCreated finds the views
 * before it initializes them and starts the fetch. The finish button renders the drawing to a file
 * in a background task, passes the saved path to uploadSignature, and a successful upload calls
 * submitSignature, whose result picks the next screen. The load and upload callbacks share one
 * loading dialog. All pending subscriptions are cancelled in onDestroyView.
 */
package com.lorneza.app.fragment.open;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.open.FinishStatus;
import com.lorneza.app.model.open.Signature;
import com.lorneza.app.model.open.SignatureInfo;
import com.lorneza.app.util.GalleryUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.LinePathView;
import com.lorneza.app.view.RectangleStepView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

import rx.Observable;

/**
 * Description:用户书写签名。
 */
public class UserSignatureFragment extends BaseContentFragment implements View.OnClickListener, LinePathView.TouchListener {

    /**
     * Shared by the fetch, upload and submit calls. Its subscriptions are all cancelled together
     * in onDestroyView.
     */
    private RxApiRequest apiRequest;
    private AccountManager userSession;

    private LinearLayout rotationLayout;
    private ImageView signedPicture;
    private Button resetButton;
    private Button finishButton;
    private LinePathView linePathView;
    private TextView tipText;
    private RectangleStepView stepView;

    private String signaturePath;
    /**
     * Form part name under which uploadSignature sends the saved signature file.
     */
    public static final String IMAGE_PART = "image";

    /**
     * Runs the render-and-save step started by the finish button and hands the saved path to its
     * accept callback. It is cleared in onDestroyView.
     */
    private RxTaskManager bitmapTask;
    /**
     * Read from the "stream" argument. It decides whether the step view or the error text shows,
     * and where a successful submit navigates.
     */
    private boolean streamMode = false;
    /**
     * Holds the loading dialog of whichever request is running. dismissLoading sets it to null, so
     * a second dismiss does nothing.
     */
    private CommonLoadingDialog loadingDialog = null;
    /**
     * Only the value "refused" is checked, and only when streamMode is false.
     */
    private String openAccountStepStatus;
    /**
     * Compared with "MineFragment" to choose where the close dialog leads. It is also forwarded in
     * the bundle to the next fragment.
     */
    private String entrance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, streamMode stays false and both strings stay null, so closing the
        // flow goes to TradeStatusFragment.
        if (getArguments() != null) {
            streamMode = getArguments().getBoolean("stream", false);
            openAccountStepStatus = getArguments().getString("open_account_step_status");
            entrance = getArguments().getString("entrance");
        }
        apiRequest = new RxApiRequest();
        userSession = AccountManager.getInstance(getActivity());
        bitmapTask = new RxTaskManager();
    }

    /**
     * Built once by the static initializer. It describes onCreateView to the aspect that wraps
     * that method.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserSignatureFragment.java", UserSignatureFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.UserSignatureFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 89);
    }

    /**
     * The real body of onCreateView, reached through the closure. attachToRoot is false, so the
     * inflated view is returned and not added to the container here.
     */
    static final View inflateView(UserSignatureFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_open_user_signature, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserSignatureViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // findViews must run first, because initViews and initData read the view fields it fills.
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.account_status_signature));
        setupStepView();
        rotateLayout();
        // The close menu asks for confirmation in a dialog instead of leaving at once.
        getCustomActionBar().setLeftMenu(Gravity.CENTER, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });
        // The pen colour comes from the current theme, so strokes match the body text colour.
        linePathView.setPenColor(getThemeAttrColor(R.attr.commonTextContent));
        linePathView.setPaintWidth(4);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The file lives in the app-specific external Pictures directory.
        signaturePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + "signature.png";
        // The fetch is asynchronous, so refreshStatusViews runs at once with the argument values
        // and does not wait for the signature.
        loadSignatureImage();
        refreshStatusViews();
    }

    /**
     * The step view shows and the error text hides in every case except non-stream mode with
     * status "refused". For example, stream=false with "refused" hides the step view and shows the
     * error, while stream=true with "refused" still shows the step view.
     */
    private void refreshStatusViews() {
        if (streamMode) {
            stepView.setVisibility(View.VISIBLE);
            findViewById(R.id.text_error).setVisibility(View.GONE);
        } else {
            if ("refused".equals(openAccountStepStatus)) {
                stepView.setVisibility(View.GONE);
                findViewById(R.id.text_error).setVisibility(View.VISIBLE);
            } else {
                stepView.setVisibility(View.VISIBLE);
                findViewById(R.id.text_error).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The continue option only closes the dialog. The close option closes it and leaves the flow
     * for another content fragment.
     */
    private void showCloseDialog() {
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);
        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);
        TextView close = (TextView) dialog.findViewById(R.id.text_open_account_continue);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView oneMore = (TextView) dialog.findViewById(R.id.text_open_account_close);
        oneMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The null check comes first, so a missing entrance falls through to
                // TradeStatusFragment.
                if (entrance!=null && entrance.equals("MineFragment")){
                    setContentFragment(MineFragment.class, MineFragment.class.getSimpleName(), null, 4);
                }else {
                    setContentFragment(TradeStatusFragment.class,TradeStatusFragment.class.getSimpleName(), null, 2);
                }

            }
        });
    }

    private void setupStepView() {
        // The step bar shows a single step, fully scheduled.
        stepView.setRectangleStepViewStep(1, 1);
        stepView.setRectangleStepSchedule(100);
        stepView.showRectangleStepView(getActivity());
    }

    /**
     * Posted to the view's queue so it runs after layout, when getWidth and getHeight return
     * measured sizes.
     */
    private void rotateLayout() {
        rotationLayout.post(new Runnable() {
            @Override
            public void run() {
                int layoutHeight = rotationLayout.getHeight();
                int layoutWidth = rotationLayout.getWidth();
                rotationLayout.setPivotX(rotationLayout.getWidth() / 2);
                rotationLayout.setPivotY(rotationLayout.getWidth() / 2);
                // The container is turned 90 degrees and its width and height are swapped, so the
                // drawing area runs along the long side. For example, a 1080×600 layout gets
                // params of 600 wide and 1080 high.
                rotationLayout.setRotation(90);
                rotationLayout.getLayoutParams().width = layoutHeight;
                rotationLayout.getLayoutParams().height = layoutWidth;
                rotationLayout.requestLayout();
            }
        });
    }

    @Override
    protected void findViews(View parentView) {
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        rotationLayout = (LinearLayout) parentView.findViewById(R.id.layout_should_rotation);
        signedPicture = (ImageView) parentView.findViewById(R.id.image_signed_picture);
        resetButton = (Button) parentView.findViewById(R.id.btn_reset);
        finishButton = (Button) parentView.findViewById(R.id.btn_finish);
        linePathView = (LinePathView) parentView.findViewById(R.id.lp_draw_view);
        tipText = (TextView) parentView.findViewById(R.id.tv_signature_tip);
        resetButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Any stroke calls back onTouch, which hides the tip and enables reset.
        linePathView.setonTouchListener(this);
    }

    /**
     * 加载签名
     */
    private void loadSignatureImage() {
        // Asks the open-account server for the stored signature using the session token. The
        // subscriber delivers it as SignatureInfo.
        Observable<String> observable = apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class).getSignatureImg(userSession.getToken());
        apiRequest.subscriber(observable, true, new OnDataLoader<SignatureInfo>() {
            @Override
            public void onStart() {
                // Each callback checks isEnable before it touches the activity or the views.
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity(), getResources().getString(R.string.common_waiting));
                }
            }

            @Override
            public void onSuccess(SignatureInfo signatureInfo) {
                showSignature(signatureInfo);
            }

            @Override
            public void onFailure(String code, String error) {
                // A failed fetch leaves the drawing area as it is and shows the tip so the user
                // can sign.
                if (isEnable()) {
                    dismissLoading();
                    tipText.setVisibility(View.VISIBLE);
                }
            }

            public void showSignature(SignatureInfo signatureInfo) {
                if (isEnable()) {
                    dismissLoading();
                    // If the info is null, reset is disabled and the image hidden. If the info is
                    // non-null with an empty URL, nothing changes and the drawing view stays.
                    if (signatureInfo != null) {
                        String urlSign = signatureInfo.getSignature_url();
                        if (!TextUtils.isEmpty(urlSign)) {
                            // The loader is initialized with the context before each display call.
                            ImageLoader.getInstance().initialize(getContext());
                            ImageLoader.getInstance().displayUrlWithListener(urlSign, signedPicture, new ImageLoader.ImageLoadListener() {
                                @Override
                                public void onLoadStart() {

                                }

                                @Override
                                public void onLoadFailed() {
                                    // If the image can't be loaded, it is hidden and the drawing
                                    // view stays in place.
                                    signedPicture.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadSuccess(Drawable drawable) {
                                    // The stored signature replaces the drawing area. Reset is
                                    // enabled so the user can throw it away and draw again.
                                    resetButton.setEnabled(true);
                                    linePathView.setVisibility(View.GONE);
                                    tipText.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        resetButton.setEnabled(false);
                        signedPicture.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset clears the strokes and returns to drawing mode. It stays disabled until the
            // next stroke re-enables it through onTouch.
            case R.id.btn_reset:
                linePathView.clear();
                tipText.setVisibility(View.VISIBLE);
                linePathView.setVisibility(View.VISIBLE);
                signedPicture.setVisibility(View.GONE);
                resetButton.setEnabled(false);
                break;
            case R.id.btn_finish:
                // Without a stroke, no file is written and a toast asks the user to sign.
                if (linePathView.getTouched()) {
                    bitmapTask.executeLoader(new RxTaskManager.ResultLoader<String>() {
                        @Override
                        public String load(String id) {
                            if (isEnable()) {
                                // Renders the strokes and saves them as a file. The saved path
                                // goes to accept, or null when the fragment is no longer enabled.
                                Bitmap bitmap = linePathView.creatBitmap(false, 10);
                                return GalleryUtils.saveSignatureToFile(getContext(), bitmap);
                            }
                            return null;
                        }

                        @Override
                        public void accept(String path) {
                            if (isEnable()) {
                                // A null or empty path means saving failed, so the user is asked
                                // to write the signature again instead of uploading.
                                if (!TextUtils.isEmpty(path)) {
                                    uploadSignature(path);
                                } else {
                                    showToast(getString(R.string.account_signature_rehandwriting_please));
                                }

                            }
                        }
                    });

                } else {
                    showToast(getResources().getString(R.string.account_signature_handwriting_please));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTouch() {
        // Called on the first stroke and on later ones. It makes the drawing resettable even while
        // no stored signature is shown.
        tipText.setVisibility(View.GONE);
        resetButton.setEnabled(true);
    }

    /**
     * 签名上传
     */
    public void uploadSignature(String url) {
        Observable<String> observable = apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class)
                .signatureUpload(ApiRetrofit.fromString(userSession.getToken()), ApiRetrofit.fromImage(IMAGE_PART, url));
        apiRequest.subscriber(observable, true, new OnDataLoader<Signature>() {
            @Override
            public void onStart() {
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity(), getResources().getString(R.string.common_submitting));
                }
            }

            @Override
            public void onSuccess(Signature signature) {
                onSignatureUploaded(signature);
            }

            @Override
            public void onFailure(String code, String error) {
                if (isEnable()) {
                    dismissLoading();
                }

            }

            public void onSignatureUploaded(Signature signature) {
                if (isEnable()) {
                    dismissLoading();
                    // An empty URL in the response stops the chain silently, leaving the user on
                    // this screen.
                    if (!TextUtils.isEmpty(signature.getUrl())) {
                        submitSignature();
                    }
                }
            }
        });
    }

    /**
     * 提交签名
     */
    public void submitSignature() {
        // Tells the server the signature step is done. It shows no loading dialog of its own,
        // because onStart is empty. Analytics record true on success and false on failure.
        Observable<String> observable = apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class).finishSignature(userSession.getToken());
        apiRequest.subscriber(observable, true, new OnDataLoader<FinishStatus>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(FinishStatus finishStatus) {
                handleFinishStatus(finishStatus);
            }

            @Override
            public void onFailure(String code, String error) {
                // Failure is tracked without an isEnable check, since no view is touched.
                AnalyticsProvider.getInstance().track2("Customer_Signature", EventConstants.stockSuccess(false));
            }

            public void handleFinishStatus(FinishStatus finishStatus) {
                if (isEnable()) {
                    // Success is recorded only when the fragment is still enabled.
                    AnalyticsProvider.getInstance().track2("Customer_Signature", EventConstants.stockSuccess(true));
                    // Status "all_submitted" leads to AccountFinishFragment in both modes. Any
                    // other status goes to AccountStatusFragment in stream mode, or pops back
                    // outside it. Each new fragment gets entrance and the stream flag.
                    if (streamMode) {
                        if (finishStatus.getStatus().equals("all_submitted")) {

                            Bundle bundle=new Bundle();
                            bundle.putString("entrance",entrance);
                            bundle.putBoolean("stream",streamMode);
                            replaceFragment(AccountFinishFragment.class, AccountFinishFragment.class.getSimpleName(),bundle);
                        } else {
                            Bundle bundle=new Bundle();
                            bundle.putString("entrance",entrance);
                            bundle.putBoolean("stream",streamMode);
                            replaceFragment(AccountStatusFragment.class, AccountStatusFragment.class.getSimpleName(),bundle);
                        }
                    } else {
                        if (finishStatus.getStatus().equals("all_submitted")) {
                            Bundle bundle=new Bundle();
                            bundle.putString("entrance",entrance);
                            bundle.putBoolean("stream",streamMode);
                            // Request code 100 is matched in onFragmentResult, so this screen
                            // closes when the finish screen reports success.
                            replaceFragmentForResult(AccountFinishFragment.class, AccountFinishFragment.class.getSimpleName(), bundle,100);
                        } else {
                            popBackStack();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK. Other result or request codes leave this fragment
        // on the stack.
        if(resultCode==-1 && requestCode==100){
            popBackStack();
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed and the left menu added in initViews is removed. Then both
        // subscription holders are cancelled, so late callbacks do not reach views that are gone.
        dismissLoading();
        getCustomActionBar().clearLeftMenu();
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if (bitmapTask != null) {
            bitmapTask.clearSubscriptions();
        }
        super.onDestroyView();
    }

}
