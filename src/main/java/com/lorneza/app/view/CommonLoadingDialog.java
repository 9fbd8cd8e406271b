/*
 * Shows a centered loading dialog with one line of message text, and only reaches the framework
 * when the owning Activity can still host it. The static show overloads resolve the text (a given
 * string, a string resource, or the default loading string). They check the context, then call
 * create, which inflates the layout, binds the text view and sets the window options. The stored
 * mContext is shared by the instance show and dismiss overrides, which recheck the Activity on
 * every call. Exceptions from them are logged and swallowed rather than thrown to the caller.
 */
package com.lorneza.app.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.lorneza.app.R;

/**
 * 加载对话框
 */
public class CommonLoadingDialog extends Dialog {

    /**
     * Kept so show and dismiss can recheck the Activity at call time; it is cast to Activity
     * there, so a non-Activity context throws ClassCastException, which their catch blocks log.
     */
    private Context mContext;
    private static final String TAG = "LoadingDialog";

    /**
     * 显示dialog的文本
     */
    private TextView mMessageView;

    /**
     * Dialog构造函数
     *
     * @param context context
     * @param style   dialog样式
     */
    private CommonLoadingDialog(Context context, int style) {
        super(context, style);
        mContext = context;
    }

    /**
     * 创建对话框，并显示
     *
     * @param context Activity Context，必须是activity Context，否则无法在工作在非Activity上
     * @param message 消息文本
     * @return 对话框
     */
    public static CommonLoadingDialog show(Context context, String message) {
        // Stays null if the checks fail or create throws, so callers must null-check the result
        // before dismissing.
        CommonLoadingDialog dialog = null;
        try {
            // The null test runs first so the casts never see null; a non-Activity context throws
            // here and ends in the catch, returning null.
            if (context == null || ((Activity) context).isFinishing() || ((Activity) context).getWindow() == null) {
                if (context != null) {
                    Log.d(TAG, "getWindow is null");
                } else {
                    Log.d(TAG, "context is null");
                }
            } else {
                dialog = CommonLoadingDialog.create(context, message);
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "show Exception ", e);
        }
        return dialog;
    }

    /**
     * 创建对话框，并显示
     *
     * @param context   Activity Context，必须是activity Context，否则无法在工作在非Activity上
     * @param messageID 消息字符串资源id
     * @return 对话框
     */
    public static CommonLoadingDialog show(Context context, int messageID) {
        // A null context yields a null message instead of a NullPointerException from getString,
        // so the call reaches the guarded path and logs "context is null".
        return show(context, context == null ? null : context.getString(messageID));
    }

    /**
     * 创建对话框，显示被调用对话框的静态方法
     *
     * @param context Activity Context，必须是activity Context，否则无法在工作在非Activity上
     * @return 对话框
     */
    public static CommonLoadingDialog show(Context context) {
        return show(context, context == null ? null : context.getString(R.string.common_loading));
    }

    /**
     * 构造对话框
     *
     * @param context 上下文，必须是activity Context，否则无法在工作在非Activity上
     * @param message 消息文本
     * @return 对话框
     */
    public static CommonLoadingDialog create(Context context, String message) {
        CommonLoadingDialog mDialog = new CommonLoadingDialog(context, R.style.Common_Alert_Dialog);
        // Must come before initViews, because findViewById searches the content set here.
        mDialog.setContentView(R.layout.common_loading_dialog);
        mDialog.initViews(message);
        mDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // The back key cancels the dialog, but a touch outside it does not.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    /**
     * 初始化各个Views
     */
    private void initViews(String message) {
        // The text view is looked up once and reused by both setMessage overloads.
        mMessageView = (TextView) findViewById(R.id.textview_loading_dialog_message);
        mMessageView.setText(message);
    }

    @Override
    public void show() {
        try {
            // Unlike the static check, this runs on every call, so a dialog the caller kept is not
            // shown again once its Activity is finishing.
            if (mContext != null && !((Activity) mContext).isFinishing() && ((Activity) mContext).getWindow() != null) {
                super.show();
            } else {
                if (mContext != null) {
                    Log.d(TAG, "getWindow is null");
                } else {
                    Log.d(TAG, "context is null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "show Exception ", e);
        }
    }

    /**
     * 显示对话框，并设置消息
     *
     * @param message 消息文本
     * @return 返回当前对话框，通过这种方式可以链式设置对话框内容
     */
    public CommonLoadingDialog show(String message) {
        // The text is set before showing, so the dialog appears with the new message.
        setMessage(message);
        show();
        return this;
    }

    /**
     * 显示对话框，并设置消息
     *
     * @param message 消息字符串resource id
     * @return 返回当前对话框，通过这种方式可以链式设置对话框内容
     */
    public CommonLoadingDialog show(int message) {
        setMessage(message);
        show();
        return this;
    }

    /**
     * 设置对话框消息
     *
     * @param msgResID 消息字符串resource id
     * @return 返回当前对话框，通过这种方式可以链式设置对话框内容
     */
    public CommonLoadingDialog setMessage(int msgResID) {
        if (mMessageView != null) {
            mMessageView.setText(msgResID);
        }
        return this;
    }

    /**
     * 设置对话框消息
     *
     * @param message 消息文本
     * @return 返回当前对话框，通过这种方式可以链式设置对话框内容
     */
    public CommonLoadingDialog setMessage(String message) {
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
        return this;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void dismiss() {
        // Unlike show, this does not test isFinishing, so a finishing Activity that still has its
        // window still dismisses the dialog.
        try {
            // While the Activity has no window, dismiss is skipped, so the dialog
            // is left to go away with that window.
            if (mContext != null && ((Activity) mContext).getWindow() != null) {
                super.dismiss();
            } else {
                if (mContext != null) {
                    Log.d(TAG, "getWindow is null");
                } else {
                    Log.d(TAG, "context is null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dismiss Exception ", e);
        }
    }
}
