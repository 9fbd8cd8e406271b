/*
 * Builds an AlertDialog whose content is a vertical layout of title, message, list and a
 * two-button row, each hidden until a setter fills it. creatDialog shows the dialog at once when
 * the context is a live activity and only then sets this content, so the setters, which return
 * this for chaining, change a dialog already on screen. Button and list taps call the caller's
 * listener and then dismiss the dialog. With any other context the dialog is never shown, here or
 * by show().
 */
package com.lorneza.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mobi.brisatia.mobile.logging.Log;

/**
 * Small alert: title, message, a list or a left and a right button. Like CommonBigAlertDialog it
 * shows as soon as it is created; its views are built here.
 */
public class CommonAlertDialog {

    private static final String TAG = "CommonAlertDialog";

    /** Told when a button is tapped; the dialog closes after it. */
    public interface OnButtonClickListener {
        void onClick(View view);
    }

    /** Told when a list row is tapped; the dialog closes after it. */
    public interface OnDialogItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private final Context context;
    private final AlertDialog dialog;
    private TextView titleTv;
    private TextView messageTv;
    private ListView listView;
    private LinearLayout buttonArea;
    private Button leftBtn;
    private Button rightBtn;

    private CommonAlertDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        if (canShow()) {
            // show() runs the dialog's own onCreate; the content set after it replaces the default.
            dialog.show();
        }
        initViews();
    }

    public static CommonAlertDialog creatDialog(Context context) {
        return new CommonAlertDialog(context);
    }

    /** A dialog can show only over a live activity. */
    private boolean canShow() {
        // Fails for a context that is not an Activity, such as the application context, or for an
        // activity that is finishing; the reason is logged.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Log.d(TAG, "no live activity: " + context);
            return false;
        }
        return true;
    }

    private int dp(int value) {
        // Converts dp to pixels for this context's display and truncates: 16 at density 1.5 gives
        // 24, 12 at density 1.75 gives 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void initViews() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(16), dp(16), dp(8));

        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Every part starts GONE, so a dialog with no setter called shows only the padding.
        titleTv.setVisibility(View.GONE);
        content.addView(titleTv);

        messageTv = new TextView(context);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageTv.setPadding(0, dp(12), 0, dp(12));
        messageTv.setVisibility(View.GONE);
        content.addView(messageTv);

        listView = new ListView(context);
        listView.setVisibility(View.GONE);
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonArea = new LinearLayout(context);
        buttonArea.setOrientation(LinearLayout.HORIZONTAL);
        buttonArea.setVisibility(View.GONE);
        leftBtn = new Button(context);
        leftBtn.setVisibility(View.GONE);
        rightBtn = new Button(context);
        rightBtn.setVisibility(View.GONE);
        // Both buttons take width 0 and weight 1 to split the row evenly; a GONE button takes no
        // room, so a single shown button spans the row.
        buttonArea.addView(leftBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonArea.addView(rightBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttonArea);

        dialog.setContentView(content);
    }

    public CommonAlertDialog show() {
        // Has no effect right after creatDialog, which already showed the dialog; it brings the
        // same dialog back after dismiss().
        if (canShow()) {
            dialog.show();
        }
        return this;
    }

    public CommonAlertDialog dismiss() {
        // Only a showing dialog is dismissed, so a second call or a call on a never-shown dialog
        // does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        return this;
    }

    public CommonAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CommonAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonAlertDialog setTitle(int title) {
        // title is a string resource id resolved through the context.
        return setTitle(context.getString(title));
    }

    /** An empty or null title hides the title view. */
    public CommonAlertDialog setTitle(String title) {
        titleTv.setText(title);
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** An empty or null message hides the message view. */
    public CommonAlertDialog setMessage(String message) {
        messageTv.setText(message);
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Shows the left button; empty text keeps its label. */
    public CommonAlertDialog setLeftButtonInfo(String text, OnButtonClickListener listener) {
        setButton(leftBtn, text, listener);
        return this;
    }

    /** Shows the right button; empty text keeps its label. */
    public CommonAlertDialog setRightButtonInfo(String text, OnButtonClickListener listener) {
        setButton(rightBtn, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final OnButtonClickListener listener) {
        button.setVisibility(View.VISIBLE);
        // Showing either button also shows the row, undoing the hide done by setListViewInfo; call
        // setListViewInfo last when a list should stand without buttons.
        buttonArea.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        // Each call replaces the button's click handler; the dialog is dismissed even with a null
        // listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the caller's listener, so that listener still sees the dialog open.
                dismiss();
            }
        });
    }

    /** Shows a list in place of the buttons. */
    public CommonAlertDialog setListViewInfo(ListAdapter adapter, final OnDialogItemClickListener listener) {
        listView.setVisibility(View.VISIBLE);
        // Hides the button row; a button setter called afterwards shows it again.
        buttonArea.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
        return this;
    }
}
