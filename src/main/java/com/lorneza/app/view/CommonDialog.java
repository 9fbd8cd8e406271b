/*
 * Shows an AlertDialog whose entire content is a layout the caller chooses, with no title, message
 * or buttons of its own. createDialog runs the private constructor, which shows the dialog at once
 * and then installs the layout, so views can be looked up through findViewById as soon as it
 * returns. show and dismiss cast the context to Activity and log instead of throwing when that
 * check or the call fails.
 */
package com.lorneza.app.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lorneza.app.R;

/**
 * 通用弹出框
 */

public class CommonDialog {

    private static final String TAG = "CommonDialog";
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;


    /**
     * Follows the same show sequence as CommonBigAlertDialog: clearing the window flags lets edit
     * fields in the layout raise the soft keyboard, and any exception, including a failed Activity
     * cast, is only logged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private CommonDialog(Context context, int viewId) {
        this.context = context;
        builder = new AlertDialog.Builder(context, R.style.Common_Alert_Dialog);
        dialog = builder.create();
        try {
            if (context != null && !((Activity) context).isFinishing() && ((Activity) context).getWindow() != null) {
                dialog.show();
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                if (context != null) {
                    Log.d(TAG, "isFinishing=" + ((Activity) context).isFinishing() + ",isDestroyed=" + ((Activity) context).isDestroyed());
                } else {
                    Log.d(TAG, "context=" + context);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "show Exception ", e);
        }
        // The layout is installed after show because AlertDialog sets its own content on first
        // show and would replace a layout set earlier.
        initViews(viewId);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /**
     * The layout resource replaces all of the dialog's content, and the returned dialog is already
     * showing when the Activity check passed.
     */
    public static CommonDialog createDialog(Context context,@LayoutRes int layout) {
        CommonDialog instance = new CommonDialog(context,layout);
        return instance;
    }

    private void initViews(int viewId) {
        dialog.setContentView(viewId);
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public CommonDialog self() {
        return this;
    }

    /**
     * Refuses while the Activity is finishing or has no window, whereas dismiss skips the
     * finishing check.
     */
    public CommonDialog show() {
        try {
            if (context != null && !((Activity) context).isFinishing() && ((Activity) context).getWindow() != null) {
                dialog.show();
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                if (context != null) {
                    Log.d(TAG, "getWindow is null");
                } else {
                    Log.d(TAG, "context is null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "show Exception ", e);
        }
        return this;
    }

    public CommonDialog dismiss() {
        try {
            // Dismissal also runs while the Activity is finishing, so the dialog window is
            // released before the Activity is destroyed.
            if (context != null && ((Activity) context).getWindow() != null) {
                dialog.dismiss();
            } else {
                if (context != null) {
                    Log.d(TAG, "getWindow is null");
                } else {
                    Log.d(TAG, "context is null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dismiss Exception ", e);
        }
        return this;
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCancelable(boolean cancel){
        dialog.setCancelable(cancel);
    }

    /**
     * Returns null when the id is not found in the layout given to createDialog.
     */
    public View findViewById(int id){
        return dialog.findViewById(id);
    }

}
