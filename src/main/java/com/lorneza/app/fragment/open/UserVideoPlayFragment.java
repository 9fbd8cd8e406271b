/*
 * Plays back a recorded video for the account-opening flow, uploads it, and then either finishes
 * the ID-card step or moves on to the finish screen. onCreate reads the "stream", "file" and
 * "entrance" arguments and the user's upload status. onActivityCreated then binds the views, sets
 * up the player and starts the upload at once, unless an upload is already done or marked pending.
 * The flags fromStream, uploaded and videoUploadPending set the next-button label, what that
 * button does and where a finished step navigates. Both network calls share one RxApiRequest,
 * whose subscriptions are dropped in onDestroy along with any loading dialog.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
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
import com.lorneza.app.model.open.FinishStatus;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.CustomVideoView;
import com.lorneza.app.view.RectangleStepView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.math.BigDecimal;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class UserVideoPlayFragment extends BaseContentFragment {
    /**
     * Local file path from the "file" argument; the thumbnail, player, upload, size text and
     * duration all read this same path.
     */
    private String videoPath;
    /**
     * True when opened with "stream"; a finished step then goes to the personal-info screen, and
     * the flag is passed on to the next fragment.
     */
    private boolean fromStream = false;
    /**
     * Becomes true only after a successful upload outside pending mode; initData checks it before
     * uploading, and analytics events report it.
     */
    private boolean uploaded = false;
    /**
     * Kept so dismissLoadingDialog can close whichever dialog the last onStart opened; null when
     * none is showing.
     */
    private CommonLoadingDialog loadingDialog = null;
    /**
     * Created in onCreate and shared by both requests so onDestroy can cancel them together.
     */
    private RxApiRequest apiRequest;

    private CustomVideoView videoView;
    private MediaController mediaController;
    private ImageView playButton;
    private ImageView thumbnailView;
    private LinearLayout controlLayout;
    private LinearLayout nextButtonLayout;
    private TextView nextButtonText;
    private String entrance;
    private AccountManager accountManager;
    /**
     * When true, initData skips the automatic upload and the next button starts the upload
     * instead.
     */
    private boolean videoUploadPending = false;    // set when the user's upload_video_status is "1"

    private RectangleStepView stepView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        // Assumes the fragment was created with an arguments bundle; without one this line throws.
        fromStream = getArguments().getBoolean("stream", false);
        videoPath = getArguments().getString("file");
        entrance = getArguments().getString("entrance");

        accountManager = AccountManager.getInstance(getContext());
        // Only a non-empty status changes the flag, for example "1" gives true and "0" gives
        // false; an empty status leaves the default false.
        if (accountManager != null && !TextUtils.isEmpty(accountManager.getUser().getUpload_video_status())) {
            if (accountManager.getUser().getUpload_video_status().equals("1")) {
                videoUploadPending = true;
            } else {
                videoUploadPending = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before initViews configures them, and initData can start an upload
        // whose callbacks touch those views.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    /**
     * Filled in by the static block below before any instance can reach onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserVideoPlayFragment.java", UserVideoPlayFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.UserVideoPlayFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 97);
    }

    /**
     * Runs inside the aspect's advice: it calls the superclass onCreateView for its side effects,
     * ignores that result and inflates this screen's own layout.
     */
    static final View onCreateViewBody(UserVideoPlayFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_video_play, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect receives the closure and returns the inflated view, which is cast back
            // for the caller.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserVideoPlayViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is not checked at runtime, so the original throwable leaves unchanged;
        // the RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    // Gives the static onCreateViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        stepView = view.findViewById(R.id.rectangle_step_view);
        videoView = view.findViewById(R.id.videoView);
        // On completion the play button comes back and playback rewinds to the start, so the next
        // tap replays from the beginning; the thumbnail stays hidden.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
                videoView.seekTo(0);
            }
        });
        playButton = view.findViewById(R.id.image_videoview_play);
        thumbnailView = view.findViewById(R.id.image_thumbnail);
        controlLayout = view.findViewById(R.id.layout_video_control);
        nextButtonLayout = view.findViewById(R.id.layout_btn_next);
        nextButtonText = view.findViewById(R.id.text_next_button);
        // All four views share one listener that dispatches on view id.
        playButton.setOnClickListener(clickListener);
        thumbnailView.setOnClickListener(clickListener);
        controlLayout.setOnClickListener(clickListener);
        nextButtonLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.account_status_video));
        // setupVideoPlayer needs videoPath from onCreate, and updateNextButtonText needs the flags
        // set there.
        setupStepView();
        setupVideoPlayer();
        updateNextButtonText();
        // The close action asks for confirmation through showCloseDialog rather than leaving the
        // screen directly.
        getCustomActionBar().setLeftMenu(Gravity.CENTER, R.string.action_menu_close,
                R.drawable.actionbar_clear_dark, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCloseDialog();
                    }
                });
    }

    private void setupVideoPlayer() {
        // Keeps the overlay play button in step with the video view's own play and pause
        // callbacks, including those coming from the MediaController.
        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                playButton.setVisibility(View.VISIBLE);
            }
        });
        mediaController = new MediaController(getActivity());
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        // A frame of the same file is shown over the player until the user taps play or the
        // thumbnail.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        thumbnailView.setImageDrawable(new BitmapDrawable(bitmap));
        videoView.setVideoPath(videoPath);
        videoView.requestFocus();
    }

    private void setupStepView() {
        stepView.setRectangleStepViewStep(3, 10);
        stepView.setRectangleStepSchedule(30);
        stepView.showRectangleStepView(getActivity());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On a fresh instance uploaded is false, so only the pending status stops the upload here;
        // in that case the user triggers it with the next button.
        if (!uploaded && !videoUploadPending) {
            uploadVideo2();
        }
    }

    /**
     * Picks the label of the next button from the current flow state.
     */
    private void updateNextButtonText() {
        // fromStream is checked before videoUploadPending for the label, while the click handler
        // looks only at videoUploadPending.
        if (fromStream) {
            nextButtonText.setText(R.string.account_button_personal_info_next);
        } else if (videoUploadPending) {
            nextButtonText.setText(getString(R.string.account_button_upload_video));
        } else {
            nextButtonText.setText(R.string.account_button_submit);
        }
    }

    private void uploadVideo2() {
        // An empty or null path sends no request; the user sees the failure toast and stays on
        // this screen.
        if (!TextUtils.isEmpty(videoPath)) {
            // The token and the video file are sent as separate request parts; the result arrives
            // on the OnDataLoader below.
            apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class).
                    uploadVideo(
                            ApiRetrofit.fromString(AccountManager.getInstance(getActivity()).getToken()),
                            ApiRetrofit.fromVideo("video", videoPath)), true, new OnDataLoader<String>() {
                @Override
                public void onSuccess(String object) {
                    onVideoUploaded((String) object);
                }

                @Override
                public void onStart() {
                    // The dialog is shown only while isEnable() holds; otherwise loadingDialog
                    // stays as it was.
                    if (isEnable()) {
                        loadingDialog = CommonLoadingDialog.show(getActivity(),
                                getString(R.string.trade_cash_in_uploading));
                    }
                }

                // Runs on success: closes the dialog, records the event, clears the user's pending
                // status and then branches on the pending flag read in onCreate.
                public void onVideoUploaded(String url) {
                    if (isEnable()) {
                        dismissLoadingDialog();
                        //埋点
                        AnalyticsProvider.getInstance().track2("Shoot_video",
                                EventConstants.shootDuration(getVideoDuration(videoPath), uploaded, true));
                        // This updates the shared user object for later readers; this fragment's
                        // videoUploadPending keeps the value it read in onCreate.
                        accountManager.getUser().setUpload_video_status("0");
                        // In pending mode a successful upload goes straight to the finish screen
                        // with request 100, whose OK result onFragmentResult handles.
                        if (videoUploadPending) {
                            Bundle bundle = new Bundle();
                            bundle.putString("entrance", entrance);
                            bundle.putBoolean("stream", fromStream);
                            replaceFragmentForResult(AccountFinishFragment.class,
                                    "AccountFinishFragment", bundle, 100);
                        } else {
                            // For example, a 1,572,864-byte file gives "1.5", and the toast reads
                            // "1.5M" followed by a line break and the success text.
                            StringBuilder tip = new StringBuilder(getFileSizeText(videoPath));
                            // Setting this stops initData from uploading again if it runs on this
                            // same instance.
                            uploaded = true;
                            tip.append("M").append("\n");
                            tip.append(getString(R.string.account_video_upload_success));
                            ToastUtils.showSuccessToast(getContext(), tip.toString());
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    // Reset before tracking so the event records a failed upload; the screen is
                    // then left through popBackStack.
                    uploaded = false;
                    //埋点
                    AnalyticsProvider.getInstance().track2("Shoot_video",
                            EventConstants.shootDuration(getVideoDuration(videoPath), uploaded, false));
                    dismissLoadingDialog();
                    ToastUtils.showFailureToast(getContext(), getString(R.string.account_video_upload_fail));
                    popBackStack();
                }
            });
        } else {
            ToastUtils.showFailureToast(getContext(), getString(R.string.account_video_upload_fail));
        }
    }

    /**
     * Returns the file size in megabytes, rounded half up to one decimal.
     */
    private String getFileSizeText(String videoPath) {
        File file = new File(videoPath);
        if (!file.exists()) {
            return "0 MB";
        }
        // Bytes are divided by 1024 twice to get megabytes, for example 1,100,000 bytes gives
        // about 1.049, which rounds to "1.0".
        float fileMB = (file.length()) / 1024.0F / 1024.0F;
        BigDecimal bigDecimal = BigDecimal.valueOf(fileMB);
        BigDecimal b2 = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return b2.toString();
    }

    /**
     * One listener for all clickable views, dispatching on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.image_videoview_play
                    || v.getId() == R.id.image_thumbnail) {
                // Hiding the thumbnail lasts for this view's life; after playback ends, only the
                // play button returns.
                playButton.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.GONE);
                videoView.start();
            } else if (v.getId() == R.id.layout_video_control) {
                // Tapping the control area leaves this screen without a result.
                popBackStack();
            } else if (v.getId() == R.id.layout_btn_next) {
                // In pending mode the next button uploads or retries; otherwise it tells the
                // server the ID-card step is done.
                if (videoUploadPending) {
                    uploadVideo2();
                } else {
                    finishIdCard();
                }
            }
        }
    };

    /**
     * Returns the duration in whole seconds as text; integer division truncates, so 65,900 ms
     * gives "65".
     */
    private String getVideoDuration(String file) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // Errors from setDataSource or from parsing a missing duration pass to the caller, but
            // the finally block still releases the retriever.
            retr.setDataSource(file);
            String duration = "" + (Long.parseLong(retr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
            return duration;
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }

    private void showCloseDialog() {
        // "Continue" only dismisses the dialog; "close" leaves the flow for a screen chosen from
        // entrance.
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);

        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);
        TextView btnContinue = dialog.findViewById(R.id.text_open_account_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView btnClose = dialog.findViewById(R.id.text_open_account_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the exact entrance "MineFragment" returns there; any other value, including
                // null, goes to the trade status screen.
                if (entrance != null && entrance.equals("MineFragment")) {
                    setContentFragment(MineFragment.class, "MineFragment", null, 4);
                } else {
                    setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                }
            }
        });
    }

    private void finishIdCard() {
        // Marks the ID-card step finished on the server; a success is passed to
        // handleFinishStatus.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class).finishIDCard(
                AccountManager.getInstance(getActivity()).getToken()), true, new OnDataLoader<FinishStatus>() {
            @Override
            public void onSuccess(FinishStatus object) {
                handleFinishStatusLoaded((FinishStatus) object);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            public void handleFinishStatusLoaded(FinishStatus finishStatus) {
                if (isEnable()) {
                    dismissLoadingDialog();
                    handleFinishStatus(finishStatus);
                    AnalyticsProvider.getInstance().track2("Idcard_identify", EventConstants.loginSuccess(true));
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (isEnable()) {
                    dismissLoadingDialog();
                    AnalyticsProvider.getInstance().track2("Idcard_identify", EventConstants.loginSuccess(false));
                    try {
                        // A negative numeric code shows the generic message and a non-negative one
                        // shows the server's text, for example "-1" gives the generic message and
                        // "403" gives errorMessage.
                        int code = Integer.parseInt(errorCode);
                        if (code < 0) {
                            showToast(getString(R.string.account_load_fail));
                        } else {
                            showToast(errorMessage);
                        }
                    } catch (Exception e) {
                        // a non-numeric error code shows the generic message
                        showToast(getString(R.string.account_load_fail));
                    }
                }
            }
        });
    }

    private void handleFinishStatus(FinishStatus mFinishStatus) {
        // A streamed flow continues to personal info whatever the status is; otherwise
        // "all_submitted" opens the finish screen, and any other status returns OK to the caller.
        if (fromStream) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("stream", true);
            bundle.putString("entrance", entrance);
            replaceFragment(WritePersonalInfoFragment.class, "WritePersonalInfoFragment", bundle);
        } else {
            if (mFinishStatus.getStatus().equals("all_submitted")) {
                Bundle bundle = new Bundle();
                bundle.putString("entrance", entrance);
                bundle.putBoolean("stream", fromStream);
                replaceFragmentForResult(AccountFinishFragment.class,
                        "AccountFinishFragment", bundle, 100);
            } else {
                setResult(Activity.RESULT_OK);
                popBackStack();
            }
        }
    }

    @Override
    public void onFragmentResult(int request, int result, Bundle data) {
        super.onFragmentResult(request, result, data);
        // Only an OK result from request 100, the finish screen, is passed up, and this screen
        // then closes as well; other results are ignored.
        if (result == Activity.RESULT_OK && request == 100) {
            setResult(Activity.RESULT_OK);
            popBackStack();
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returns no up-navigation target for this screen.
        return null;
    }

    /**
     * Safe to call repeatedly; clearing the field keeps a later call from dismissing the same
     * dialog again.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the close button that initViews added to the shared action bar, and cancels
        // pending requests so their callbacks do not run after destruction.
        getCustomActionBar().clearLeftMenu();
        dismissLoadingDialog();
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroy();
    }
}
