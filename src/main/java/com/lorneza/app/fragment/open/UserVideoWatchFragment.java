/*
 * Shows a screen where the user plays a bundled video, ticks an agreement and then moves on to a
 * recording screen, forwarding the stream, entrance, name and card number arguments it received.
 * onCreate reads the arguments, onCreateView inflates the layout through a FragmentAspectj around
 * advice, and onActivityCreated then finds the views and wires the listeners. The agree checkbox
 * becomes clickable when the video finishes, and checking it enables the next button. Pausing
 * saves the playback position, which the next resume restores once. A RESULT_OK for request 100
 * from the recording screen closes this screen with RESULT_OK as well.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.util.GalleryUtils;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CustomVideoView;
import com.lorneza.app.view.RectangleStepView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class UserVideoWatchFragment extends BaseContentFragment {

    private RectangleStepView stepView;
    private FrameLayout frameLayout;
    private CustomVideoView videoView;
    private ImageView playImage;
    private LinearLayout agreeLayout;
    private CheckBox agreeCheckBox;
    private Button nextButton;

    /**
     * Together with entrance, userName and cardNum, this is filled from the arguments in onCreate
     * and passed on unchanged to the recording screen; with no arguments, stream stays false and
     * the strings stay null.
     */
    private boolean stream = false;
    private String entrance;
    private String userName;
    private String cardNum;

    /**
     * Playback position saved by onPause; zero means there is nothing to restore, so onResume
     * skips the seek.
     */
    private int playPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones the next button writes, since the same values travel
        // forward to the recording screen.
        if (getArguments() != null) {
            stream = getArguments().getBoolean("stream", false);
            entrance = getArguments().getString("entrance");
            userName = getArguments().getString("name");
            cardNum = getArguments().getString("card_num");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: findViews fills the fields that initViews dereferences when it wires
        // listeners, and getView returns the view built in onCreateView.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    /**
     * Static description of the onCreateView execution, built once by initStaticParts and reused
     * for every join point made in onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserVideoWatchFragment.java", UserVideoWatchFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.UserVideoWatchFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 80);
    }

    /**
     * Body of the around advice: it calls the superclass onCreateView, discards that view and
     * inflates this screen's own layout with attachToRoot false, so the container only supplies
     * layout parameters; the join point argument goes unused here.
     */
    static final View inflateView(UserVideoWatchFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_video_watch, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserVideoWatchViewCreation(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast checks nothing and the original throwable propagates as it
        // is; the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    // Gives the static inflateView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        stepView = (RectangleStepView) view.findViewById(R.id.rectangle_step_view);
        videoView = (CustomVideoView) view.findViewById(R.id.videoView);
        playImage = (ImageView) view.findViewById(R.id.image_videoview_play);
        agreeLayout = (LinearLayout) view.findViewById(R.id.layout_agreen);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.checkbox_agree);
        nextButton = (Button) view.findViewById(R.id.btn_next);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.account_status_video_watch));
        bindListeners();
        setupStepView();
        setupVideo();

        // This left menu is removed again in onDestroy.
        getCustomActionBar().setLeftMenu(Gravity.CENTER,
                R.string.action_menu_close, R.drawable.actionbar_clear_dark,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCloseDialog();
                    }
                });

        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row toggles the checkbox only once it is clickable, which the completion
                // listener turns on after the video plays to its end.
                if (agreeCheckBox.isClickable()) {
                    agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private void bindListeners() {
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the play image before starting; onPause shows it again if it was hidden,
                // so the user can restart playback by tapping.
                playImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Returns to the start state (image shown, video hidden and rewound) and unlocks
                // the checkbox, which the agree row requires before it will toggle it.
                playImage.setVisibility(View.VISIBLE);
                agreeCheckBox.setClickable(true);
                videoView.setVisibility(View.INVISIBLE);
                videoView.seekTo(0);
            }
        });
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The next button's enabled state mirrors the checkbox: checked enables it,
                // unchecked disables it.
                agreeCheckBox.setClickable(true);
                if (isChecked) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides and rewinds the video before leaving, so coming back shows the play image
                // with the video at its start.
                videoView.setVisibility(View.INVISIBLE);
                videoView.seekTo(0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("stream", stream);
                bundle.putString("entrance", entrance);
                bundle.putString("name", userName);
                bundle.putString("card_num", cardNum);
                // Request code 100 is the value onFragmentResult checks before closing this screen
                // after a successful recording.
                replaceFragmentForResult(UserVideoRecordFragment.class, "UserVideoRecordFragment", bundle, 100);
            }
        });
    }

    private void setupStepView() {
        stepView.setRectangleStepViewStep(3, 10);
        stepView.setRectangleStepSchedule(30);
        stepView.showRectangleStepView(getActivity());
    }


    /**
     * Sizes the view to the screen width and a height scaled by 480/854 with integer division, for
     * example a 1080-pixel width gives 1080*480/854 = 607; the video comes from the app's raw
     * resource through an android.resource URI.
     */
    private void setupVideo() {
        // full screen width at an 854x480 aspect ratio
        videoView.setReSize(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().widthPixels * 480 / 854);
        Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/"
                + R.raw.trade_open_account_video);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
    }

    private void showCloseDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.account_close_dialog_title);
        dialog.setContentView(R.layout.layout_open_account_close_dialog_item);
        TextView text_open_account_continue = (TextView) dialog.findViewById(R.id.text_open_account_continue);
        TextView text_open_account_close = (TextView) dialog.findViewById(R.id.text_open_account_close);
        // Continue only dismisses the dialog and keeps the user on this screen.
        text_open_account_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        text_open_account_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A null entrance, or any value other than MineFragment, leads to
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
     * Builds a drawable from the video's default frame, scaled to the frame's own width and
     * 480/854 of that as height (854 wide gives 480); on failure it logs the error and returns
     * null.
     */
    private Drawable createThumbnail(Uri uri) {
        Drawable drawable = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(getContext(), uri);
            Bitmap frame = mmr.getFrameAtTime();
            // getFrameAtTime may return null; the resulting NullPointerException falls into the
            // RuntimeException branch, so null is returned.
            int thumbnailSize = frame.getWidth();
            int thumbnailHeight = thumbnailSize * 480 / 854;
            drawable = new BitmapDrawable(getResources(),
                    GalleryUtils.scaleBitmapTo(frame, thumbnailSize, thumbnailHeight));
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "getThumbnail", ex);
        } catch (RuntimeException ex) {
            Log.e(TAG, "getThumbnail", ex);
        } finally {
            try {
                // Runs in finally, so the retriever is released on success and on failure alike.
                mmr.release();
            } catch (Exception ex) { // release() declares IOException from API 29
                Log.e(TAG, "getThumbnail", ex);
            }
        }
        return drawable;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Both checks are needed: only a successful result from the recording request closes this
        // screen, and it passes RESULT_OK back to whoever opened it.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(Activity.RESULT_OK);
            popBackStack();
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onPause() {
        // Saves where playback stood before stopping it, so onResume can seek back there.
        playPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
        // The video is stopped now, so the play image must be visible again for the user to
        // restart it.
        if(playImage.getVisibility() == View.GONE) {
            playImage.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets to zero after seeking, so each saved position is used only once.
        if (playPosition > 0) {
            videoView.seekTo(playPosition);
            playPosition = 0;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removes the left close menu that initViews added to the action bar.
        getCustomActionBar().clearLeftMenu();
        super.onDestroy();
    }
}
