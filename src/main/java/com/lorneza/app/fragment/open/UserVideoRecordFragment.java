/*
 * Records a front-camera video of the customer reading a prompt built from their name and the last
 * four characters of a card number, then passes the saved file to UserVideoPlayFragment. onCreate
 * reads the arguments, onActivityCreated builds the recorder, preview and listeners, and onResume
 * opens the front camera through initCamera. A tap on the control starts MediaRecorder and the
 * chronometer, whose tick listener enables stopping after 10 seconds and ends the recording itself
 * at 35 seconds. The recording flag and lifecycleState are shared between onPause, onResume and
 * the tick listener, so a recording that goes to the background is stopped and the fragment popped
 * on the first tick after it returns.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.view.CameraPreview;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.RectangleStepView;
import com.lorneza.cardscan.camera.CameraRecorder;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * 客户录制视频 Fragment
 */
public class UserVideoRecordFragment extends BaseContentFragment {

    /**
     * 录制视频，设置最短录制时长10秒，最长录制35秒
     */
    private static final int STOP_ENABLE_SECONDS = 10;
    /**
     * Compared against whole elapsed seconds on each tick; on the tick that reaches 35 the
     * recording is stopped and the play page opened.
     */
    private static final int MAX_RECORD_SECONDS = 35;
    /**
     * Side length of the touch-focus square in camera focus-area coordinates, which run from -1000
     * to 1000 on each axis, so 500 is a quarter of the span.
     */
    private static final int FOCUS_AREA_SIZE = 500;

    private AccountManager accountManager;
    /** 设置是否为直连流程：true -- 直连流程 */
    private boolean isStream = false;

    /**
     * Owns the camera and the MediaRecorder; its camera field is null after releaseCamera, which
     * is how initCamera knows to open the camera again.
     */
    private CameraRecorder recorder;

    private RectangleStepView stepView;
    private TextView readContent;
    private LinearLayout videoControlLayout;
    private ImageView videoControlImage;
    private TextView videoControlText;
    private ImageView chronoImage;
    private Chronometer chronometer;
    private LinearLayout cameraPreviewLayout;
    private CameraPreview cameraPreview;
    /**
     * Whole seconds since startChronometer, recomputed on every tick by integer division, so 10.7
     * s counts as 10.
     */
    private long recordSeconds;
    /**
     * Set once in startChronometer right after the base is set, so it is 0 unless that gap reaches
     * a full minute.
     */
    private long recordMinutes;
    /**
     * True from a successful mediaRecorder.start until stopRecording; onPause keeps the camera
     * open and onDestroyView stops recording based on it.
     */
    private boolean recording = false;
    // 生命周期状态：Pause / HomeResume
    private String lifecycleState;

    // 录制视频存储的地址
    private String filePath;

    private String userName;
    /**
     * Replaced in setupReadContent by its last four characters before it is shown.
     */
    private String cardNum;

    /** 进入方式，默认通过交易Fragment进入 */
    private String entrance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used later by setupReadContent to pick the prompt text by account type.
        accountManager = AccountManager.getInstance(getActivity());
        if (getArguments() != null) {
            // Each argument falls back to false or null when absent; a null entrance later sends
            // the close dialog to TradeStatusFragment.
            isStream = getArguments().getBoolean("stream", false);
            entrance = getArguments().getString("entrance");
            userName = getArguments().getString("name");
            cardNum = getArguments().getString("card_num");
        }
    }

    /**
     * Filled once by the static initializer below, before any instance calls onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserVideoRecordFragment.java", UserVideoRecordFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.UserVideoRecordFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 96);
    }

    /**
     * Does the actual view creation for onCreateView: it runs the superclass onCreateView,
     * discards that result and returns the inflated layout, which is not attached to container
     * because the fragment manager attaches it.
     */
    static final View createViewBody(UserVideoRecordFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_video_record, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect receives the closure and runs createViewBody through it; whatever it
            // returns is cast to View and becomes this fragment's root view.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserVideoRecordViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so no cast happens at runtime and the original throwable propagates while
        // the caller's signature stays free of checked exceptions.
        throw (T) thrown;
    }

    // Gives the static createViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupStepView and setupReadContent in initViews use the views found here,
        // and initCamera in the later onResume needs the recorder and preview created here.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        // The recorder must exist before the preview because CameraPreview is built from
        // recorder.camera; initCamera later hands a newly opened camera to the preview through
        // refreshCamera.
        recorder = new CameraRecorder(true);
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        readContent = (TextView) findViewById(R.id.text_read_content);
        videoControlLayout = (LinearLayout) findViewById(R.id.layout_video_control);
        videoControlImage = (ImageView) findViewById(R.id.image_video_control);
        videoControlText = (TextView) findViewById(R.id.text_video_control);
        chronoImage = (ImageView) findViewById(R.id.image_chrono);
        chronometer = (Chronometer) findViewById(R.id.chrono_text);
        cameraPreviewLayout = (LinearLayout) findViewById(R.id.layout_camera_preview);
        cameraPreview = new CameraPreview(getActivity(), recorder.camera);
        cameraPreviewLayout.addView(cameraPreview);
        cameraPreviewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the first touch of a gesture triggers focus; returning true for every event
                // keeps the rest of the gesture on this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        focusOnTouch(event);
                    } catch (Exception e) {
                        // Errors from reading or setting camera parameters are only logged, so a
                        // failed focus never interrupts recording.
                        Log.i(TAG, getString(R.string.account_video_autofocus_fail, e.toString()));
                    }
                }
                return true;
            }
        });

        videoControlLayout.setOnClickListener(recordClickListener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.account_status_video));
        setupStepView();
        setupReadContent();
        // The close item asks for confirmation through showCloseDialog instead of leaving
        // directly.
        getCustomActionBar().setLeftMenu(17, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });
    }

    private void setupStepView() {
        // Skipped when detached, since showRectangleStepView needs the activity.
        if (getActivity() == null) return;
        if (isAdded()) {
            stepView.setRectangleStepViewStep(3, 10);
            stepView.setRectangleStepSchedule(30);
            stepView.showRectangleStepView(getActivity());
        }
    }

    private void setupReadContent() {
        // Keeps only the last four characters, for example "12345678" becomes "5678"; a second
        // call on a four-character value leaves it unchanged.
        if (!TextUtils.isEmpty(cardNum)) {
            cardNum = cardNum.substring(cardNum.length() - 4, cardNum.length());
        }
        // Type "M" selects the account_video_read_content_magin string and any other type the
        // _cash string; both receive the user name and the four card characters as format
        // arguments.
        if (accountManager.getAccount().getAccount_type_intl().equals("M")) {
            readContent.setText(String.format(getString(R.string.account_video_read_content_magin), userName, cardNum));
        } else {
            readContent.setText(String.format(getString(R.string.account_video_read_content_cash), userName, cardNum));
        }
    }
    @Override
    public void onResume() {
        // Runs before super.onResume; it opens the camera only when recorder.camera is null, so a
        // resume after onPause released the camera reopens it.
        initCamera();
        super.onResume();
        // lifecycleState turns into "HomeResume" only when onPause set it earlier during a
        // recording. Otherwise it is cleared, so the tick listener does its normal timing.
        if (!TextUtils.isEmpty(lifecycleState)) {
            lifecycleState = recording ? "HomeResume" : "";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause so onResume can tell the fragment has been in the background.
        lifecycleState = "Pause";
        // Without an active recording the camera is released; onResume opens it again.
        if (!recording && recorder.camera != null) {
            // The preview is released before the camera it draws from.
            cameraPreview.release();
            recorder.releaseCamera();
        }
    }

    /**
     * 显示关闭视频弹出框
     */
    private void showCloseDialog() {
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);
        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);
        ((TextView) dialog.findViewById(R.id.text_open_account_continue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only dismisses the dialog; the recording and camera are left as they
                // are.
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.text_open_account_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Only the exact "MineFragment" entrance returns there; null or any other value
                // goes to TradeStatusFragment.
                if (entrance != null && entrance.equals("MineFragment")) {
                    setContentFragment(MineFragment.class, "MineFragment", null, 4);
                } else {
                    // 返回交易Fragment
                    setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                }
            }
        });
    }

    /**
     * 初始化打开摄像头
     */
    private void initCamera() {
        try {
            // 判断设备没有摄像头
            if (!recorder.hasCamera(getContext())) {
                ToastUtils.showToast(getContext(), getActivity().getString(R.string.account_video_error_no_camera));
                // Both camera and recorder are released before leaving; popBackStack is posted so
                // it runs after the current lifecycle callback returns.
                recorder.releaseCamera();
                recorder.releaseMediaRecorder();
                cameraPreview.post(new Runnable() {
                    @Override
                    public void run() {
                        popBackStack();
                    }
                });
                return;
            }
            // 打开摄像头
            if (recorder.camera == null) {
                int camera = recorder.findFrontCamera();
                // A negative index means no front-facing camera was found, so the page is left the
                // same way as with no camera.
                if (camera < 0) {
                    ToastUtils.showToast(getContext(), getActivity().getString(R.string.account_video_error_no_precamera));
                    recorder.releaseCamera();
                    recorder.releaseMediaRecorder();
                    cameraPreview.post(new Runnable() {
                        @Override
                        public void run() {
                            popBackStack();
                        }
                    });
                    return;
                }
                if (recorder.isCameraAvailable(camera)) {
                    // The opened camera is stored on the recorder and also given to the preview so
                    // both use the same instance.
                    recorder.camera = Camera.open(camera);
                    cameraPreview.refreshCamera(recorder.camera);
                } else {
                    ToastUtils.showTipsToast(getContext(), "打开摄像头失败");
                    // Unlike the other failure paths, this pops immediately rather than through
                    // post.
                    popBackStack();
                }
            }
        } catch (Exception e) {
            // Any exception, including one from Camera.open, is only logged, and the fragment
            // stays open without a camera.
            Log.e(TAG, "initCamera", e);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.layout_video_control) {
                // Only layout_video_control has this listener attached, so the id check passes for
                // every click it receives.
                toggleRecord();
            }
        }
    };

    /** 开启录制视频，或者结束录制视频 */
    private void toggleRecord() {
        if (!recording) {
            if (getActivity() == null) return;
            try {
                // createVideoFile also sets filePath, which openPlayPage later sends to the play
                // fragment; its NullPointerException, thrown when no cache directory exists, lands
                // in the catch below.
                if (! recorder.prepareVideoRecorder(getActivity(), true, recorder.getRecordProfile(), createVideoFile().getPath())) {
                    ToastUtils.showToast(getContext(), getString(R.string.account_video_init_fail));
                    recorder.releaseCamera();
                    recorder.releaseMediaRecorder();
                    popBackStack();
                    return;
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "startOrEndRecord", e);
                ToastUtils.showToast(getContext(), "视频路径获取失败！");
                recorder.releaseCamera();
                recorder.releaseMediaRecorder();
                popBackStack();
                return;
            }

            if (getActivity() == null) return;
            // The recording flag is set only after start succeeds, and updateRecordButton(false)
            // disables the control until the tick listener enables it at 10 seconds.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        recorder.mediaRecorder.start();
                        startChronometer();
                        recording = true;
                        updateRecordButton(false);
                    } catch (Exception e) {
                        // 开始录制视频出错时释放资源并返回
                        recorder.releaseMediaRecorder();
                        // On a failed start both resources are released and the page is left, so
                        // recording stays false.
                        recorder.releaseCamera();
                        popBackStack();
                    }
                }
            });
        } else {
            // A stop tap can only arrive after the control is enabled at 10 seconds; the file at
            // filePath is then complete for the play page.
            stopRecording();
            openPlayPage();
        }
    }

    /** 停止录制，并释放相机 */
    private void stopRecording() {
        // The flag is cleared and the chronometer stopped first so no further tick acts on the
        // recorder; stopRecord must come before releasing the MediaRecorder, and the preview is
        // released before the camera.
        recording = false;
        stopChronometer();
        recorder.stopRecord();
        recorder.releaseMediaRecorder();
        cameraPreview.release();
        recorder.releaseCamera();
    }

    /** 更新录制视频按键UI */
    private void updateRecordButton(boolean enable) {
        // While recording, the isEnabled checks make repeated calls with the same argument no-ops,
        // so the per-second ticks do not reset the drawable each time.
        if (recording) {
            if (enable) {
                if (!videoControlLayout.isEnabled()) {
                    videoControlLayout.setEnabled(true);
                    // getResources needs the fragment to be attached, so the drawable update is
                    // skipped otherwise while the text is still set.
                    if (isAdded()) {
                        videoControlImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_open_acc_video_end_selector));
                    }
                    videoControlText.setText(getString(R.string.account_video_button_stop));
                }
            } else {
                if (videoControlLayout.isEnabled()) {
                    videoControlLayout.setEnabled(false);
                    if (isAdded()) {
                        videoControlImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_open_acc_video_end_selector));
                    }
                    videoControlText.setText(getString(R.string.account_video_button_stop));
                }
            }
        } else {
            if (isAdded()) {
                // When not recording only the icon and text are reset; the enabled state is left
                // unchanged.
                videoControlImage.setImageResource(R.mipmap.ic_open_acc_video_stop_start);
            }
            videoControlText.setText(getString(R.string.account_video_button_start));
        }
    }

    /**
     * 打开视频播放页Fragment
     */
    private void openPlayPage() {
        Bundle bundle = new Bundle();
        // filePath is the path set by the last createVideoFile call, that is, the file just
        // recorded.
        bundle.putString("file", filePath);
        bundle.putBoolean("stream", isStream);
        bundle.putString("entrance", entrance);
        // Request code 100 is the one onFragmentResult checks below.
        replaceFragmentForResult(UserVideoPlayFragment.class,
                "UserVideoPlayFragment", bundle, 100);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only an OK result from the play page is passed upward: this fragment reports OK to its
        // own caller and removes itself.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(Activity.RESULT_OK);
            popBackStack();
        }
    }

    /**
     * 获取录制视频临时缓存文件路径
     */
    private File createVideoFile() throws NullPointerException {
        File cacheDir;
        // External cache is used only when external storage is mounted, otherwise the internal
        // cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = getActivity().getExternalCacheDir();// /mnt/sdcard/Android/data/<package name>/cache
        } else {
            cacheDir = getActivity().getCacheDir();// /data/data/<application package>/cache
        }
        // Both cache getters can return null, which surfaces as the NullPointerException that
        // toggleRecord catches.
        if (cacheDir == null) {
            throw new NullPointerException("getCacheDir cacheDir is null!");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        } else if (cacheDir.isFile()) {
            cacheDir.deleteOnExit();
            cacheDir.mkdirs();
        }
        // Videos go into a subfolder of the cache named after TAG.
        File tempDir = new File(cacheDir, TAG);
        if (!tempDir.exists()) {
            try {
                tempDir.mkdir();
                if (!tempDir.createNewFile()) {
                    Log.e(TAG, "createNewFile");
                }
            } catch (IOException e) {
                Log.e(TAG, "getTempFile", e);
            }
        }
        // The name has second resolution, for example video_<yyyyMMdd>_<HHmmss>.mp4, so two
        // recordings started in the same second share one path.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        filePath = tempDir + "/video_" + format.format(new Date()) + ".mp4";
        return new File(filePath);
    }

    /**
     * 触摸区域获得焦点
     */
    private void focusOnTouch(MotionEvent event) {
        // Without an open camera, for example after onPause released it, a touch does nothing.
        if (recorder.camera != null) {
            Camera.Parameters parameters = recorder.camera.getParameters();
            // Focus areas are applied only when the camera reports at least one focus area.
            // Otherwise the touch has no effect.
            if (parameters.getMaxNumFocusAreas() > 0){
                Rect rect = calculateFocusRect(event.getX(), event.getY());
                // Auto focus mode is set so the autoFocus call below uses the new focus area.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                List<Camera.Area> meteringAreas = new ArrayList<>();
                // Camera.Area weights range from 1 to 1000; with a single area its weight only
                // matters relative to itself.
                meteringAreas.add(new Camera.Area(rect, 800));
                parameters.setFocusAreas(meteringAreas);
                recorder.camera.setParameters(parameters);
                // No callback is passed, so the focus result is ignored.
                recorder.camera.autoFocus(null);
            }
        }
    }

    /**
     * 计算对焦位置
     */
    private Rect calculateFocusRect(float x, float y) {
        // Maps a preview pixel to the -1000..1000 focus range: with width 1080 and x = 540, 540 /
        // 1080 * 2000 - 1000 = 0, and x = 0 gives -1000; the value then passes through
        // recorder.clamp with FOCUS_AREA_SIZE.
        int left = recorder.clamp((int) (x / cameraPreview.getWidth() * 2000 - 1000), FOCUS_AREA_SIZE);
        int top = recorder.clamp((int) (y / cameraPreview.getHeight() * 2000 - 1000), FOCUS_AREA_SIZE);
        // The rectangle extends FOCUS_AREA_SIZE to the right of and below the clamped left and top
        // corner.
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    /**
     * 开始计时
     */
    private void startChronometer() {
        // Captured once; every tick measures elapsed time from this value rather than from the
        // chronometer.
        final long startTime = SystemClock.elapsedRealtime();
        chronometer.setBase(startTime);
        recordMinutes = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                recordSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                if (isEnable()) {
                    // A non-empty lifecycleState means the fragment was paused: while it is
                    // "Pause" ticks do nothing, and on "HomeResume" an active recording is stopped
                    // and the page left.
                    if (!TextUtils.isEmpty(lifecycleState)) {
                        if (recording && lifecycleState.equals("HomeResume")) {
                            try {
                                stopRecording();
                                popBackStack();
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "FragmentManager is already executing transactions", e);
                            }
                        }
                    } else {
                        // The stop control is enabled on the first tick at 10 seconds or later;
                        // the isEnabled check keeps later ticks from redoing it.
                        if (recordSeconds >= STOP_ENABLE_SECONDS && !videoControlLayout.isEnabled()) {
                            updateRecordButton(true);
                        }

                        // At 35 seconds the recording is stopped, which also removes this
                        // listener, and the play page opens; the rest of this tick still runs.
                        if (recordSeconds >= MAX_RECORD_SECONDS) {
                            stopRecording();
                            // With recordMinutes 0 and recordSeconds 35 this yields "00:00:34".
                            String chronoText = String.format(Locale.CHINA, "%02d", recordMinutes)
                                    + ":" + String.format(Locale.CHINA, "%02d", recordSeconds / 60)
                                    + ":" + String.format(Locale.CHINA, "%02d", recordSeconds - 1);
                            UserVideoRecordFragment.this.chronometer.setText(chronoText);
                            openPlayPage();
                        }
                        // Shows the icon on even seconds and hides it on odd ones, so it blinks
                        // once per second.
                        if (recordSeconds % 2 == 0) {
                            chronoImage.setVisibility(View.VISIBLE);
                        } else {
                            chronoImage.setVisibility(View.INVISIBLE);
                        }

                        // With recordMinutes 0 and recordSeconds 12 this yields "00:00:12"; the
                        // middle field is recordSeconds / 60.
                        String chronoText = String.format(Locale.CHINA, "%02d", recordMinutes)
                                + ":" + String.format(Locale.CHINA, "%02d", recordSeconds / 60)
                                + ":" + String.format(Locale.CHINA, "%02d", recordSeconds % 60);
                        UserVideoRecordFragment.this.chronometer.setText(chronoText);
                    }
                }
            }
        });

        // Ticks start arriving about once per second after this call.
        chronometer.start();
    }

    /**
     * 结束计时
     */
    private void stopChronometer() {
        chronometer.stop();
        // Removing the listener stops the time checks as well as the display updates.
        chronometer.setOnChronometerTickListener(null);
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // No navigate-up target is given for this page.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Stopping here releases the recorder, preview and camera when the view goes away
        // mid-recording.
        if (recording) {
            stopRecording();
        }
        // 避免下次进入Fragment lifecycleState有值，以此记录清空
        lifecycleState = "";
        // 销毁了关闭控件
        getCustomActionBar().clearLeftMenu();
        super.onDestroyView();
    }

}
