package mobi.brisatia.mobile.sdk.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.brisatia.mobile.sdk.im.R;

/**
 * The panel shown while a voice message records: a microphone, the hint and, near the time
 * limit, the seconds left.
 */
public class RecordDialog extends Dialog {
    private final TextView hintView;
    private final TextView countView;

    public RecordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xb2000000);
        ImageView micView = new ImageView(context);
        micView.setImageResource(android.R.drawable.ic_btn_speak_now);
        layout.addView(micView);
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(36);
        countView.setVisibility(TextView.GONE);
        layout.addView(countView);
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setText(R.string.recoder_moveup_cancel);
        layout.addView(hintView);
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /** Creates and shows the panel. */
    public static RecordDialog creatDialog(Context context) {
        RecordDialog dialog = new RecordDialog(context);
        dialog.show();
        return dialog;
    }

    /** The finger left the button: releasing now cancels. */
    public void cancelText() {
        hintView.setText(R.string.recoder_actionup_cancel);
    }

    /** Shows the seconds left before the recording stops. */
    public void startCountDown(int seconds) {
        countView.setText(String.valueOf(seconds));
        countView.setVisibility(TextView.VISIBLE);
    }

    public void stopCountDown() {
        countView.setVisibility(TextView.GONE);
    }
}
