package mobi.brisatia.mobile.sdk.chat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

import mobi.brisatia.mobile.sdk.im.R;

/**
 * Hold-to-talk button. A press reports onPressDown; if the listener then allows it, holding
 * reports onLongPress (recording starts); sliding up out of the button reports onMoveUp, and the
 * release then reports onPressUp(canceled) with canceled true.
 */
public class VoiceButton extends Button {

    public interface OnPressListener {
        void onPressDown();

        void onLongPress();

        void onMoveUp();

        void onPressUp(boolean canceled);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPressListener onPressListener;
    private boolean enableLongPressed;
    private boolean longPressed;
    private boolean movedUp;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (enableLongPressed && onPressListener != null) {
                longPressed = true;
                onPressListener.onLongPress();
            }
        }
    };

    public VoiceButton(Context context) {
        super(context);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPressListener(OnPressListener listener) {
        this.onPressListener = listener;
    }

    /** Set during onPressDown: whether holding may start a recording. */
    public void setEnableLongPressed(boolean enable) {
        this.enableLongPressed = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                movedUp = false;
                enableLongPressed = false;
                setPressed(true);
                setText(R.string.input_voice_press_up);
                if (onPressListener != null) {
                    onPressListener.onPressDown();
                }
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has slid up out of the button the press stays cancelled, as the
                // panel then says, even if it comes back inside before the release.
                if (event.getY() < 0 && !movedUp) {
                    movedUp = true;
                    if (onPressListener != null) {
                        onPressListener.onMoveUp();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                setPressed(false);
                setText(R.string.input_voice_press_down);
                boolean canceled = movedUp || event.getAction() == MotionEvent.ACTION_CANCEL;
                if (onPressListener != null) {
                    onPressListener.onPressUp(canceled);
                }
                longPressed = false;
                enableLongPressed = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
