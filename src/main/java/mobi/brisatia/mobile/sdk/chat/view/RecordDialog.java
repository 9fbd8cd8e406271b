package mobi.brisatia.mobile.sdk.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.brisatia.mobile.sdk.im.R;

/**
 * The panel shown while a voice message records: the volume animation and the hint; after
 * cancelText the cancel image and "release to cancel"; near the time limit the seconds left.
 */
public class RecordDialog extends Dialog {
    private final ImageView animView;
    private final ImageView cancelView;
    private final TextView countView;
    private final TextView hintView;

    public RecordDialog(Context context) {
        super(context, R.style.RecordDialog);
        setContentView(R.layout.im_dialog_recorder);
        animView = (ImageView) findViewById(R.id.dialog_recorder_anim);
        cancelView = (ImageView) findViewById(R.id.dialog_recorder_image);
        countView = (TextView) findViewById(R.id.dialog_recorder_text_count);
        hintView = (TextView) findViewById(R.id.dialog_recorder_text);
        setCanceledOnTouchOutside(false);
    }

    /** Creates and shows the panel. */
    public static RecordDialog creatDialog(Context context) {
        RecordDialog dialog = new RecordDialog(context);
        dialog.show();
        Drawable volume = dialog.animView.getDrawable();
        if (volume instanceof AnimationDrawable) {
            ((AnimationDrawable) volume).start();
        }
        return dialog;
    }

    /** The finger left the button: releasing now cancels. */
    public void cancelText() {
        animView.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.recoder_actionup_cancel);
    }

    /** Shows the seconds left before the recording stops. */
    public void startCountDown(int seconds) {
        animView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        countView.setText(String.valueOf(seconds));
        countView.setVisibility(View.VISIBLE);
    }

    public void stopCountDown() {
        countView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        animView.setVisibility(View.VISIBLE);
    }
}
