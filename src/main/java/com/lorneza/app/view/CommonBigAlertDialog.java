/*
 * Wraps an AlertDialog in a chainable builder that shows a fixed layout with a title, a scrolling
 * message, optional left and right buttons, an optional list and a container for caller views. The
 * static creatDialog factory runs the private constructor, which shows the dialog at once when the
 * Activity check passes and then binds the layout's views, so later setters edit a dialog that is
 * usually already on screen. Setters return this for chaining and switch each part's visibility.
 * Button clicks, list item clicks and the close icon can all end in dismiss. show and dismiss cast
 * the context to Activity and check its state first, logging instead of throwing when that fails.
 */
package com.lorneza.app.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;

/**
 * 通用弹出框
 */

public class CommonBigAlertDialog {

    private static final String TAG = "CommonAlertDialog";
    /**
     * Treated as an Activity: the constructor, show and dismiss cast it, and a different Context
     * type makes the cast throw inside their try blocks, so the failure is only logged. Strings,
     * drawables and theme colors are also resolved against it.
     */
    private Context context;
    private AlertDialog.Builder builder;
    private ImageView hideIv;
    /**
     * These view fields are bound once by initViews from the fixed layout; the setters use them
     * directly, and only setMessageContentGravity checks for null first.
     */
    private TextView titleTv, messageTv;
    private Button leftBtn, rightBtn;
    private ListView listView;
    /**
     * Receives views added by either setContentView overload; they pile up as children rather than
     * replace one another.
     */
    private LinearLayout contentView;
    private AlertDialog dialog;


    /**
     * isDestroyed, called in the else branch, exists only from API 17, the level named here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private CommonBigAlertDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context, R.style.Common_Alert_Dialog);
        dialog = builder.create();
        // Any exception in this block is caught and logged, and initViews still runs afterwards,
        // so the object can be configured even when nothing was shown.
        try {
            if (context != null && !((Activity) context).isFinishing() && ((Activity) context).getWindow() != null) {
                dialog.show();
                // Clearing these two window flags lets the dialog window take focus and work with
                // the input method, so an edit field placed in the content can raise the soft
                // keyboard; the soft input mode then asks for the keyboard to be shown.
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
        // AlertDialog installs its own layout when it is first shown, so setting the custom layout
        // after show keeps it from being replaced by the default alert layout.
        initViews();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /**
     * The returned instance is already showing when the Activity check passed, so no show call is
     * needed to display it the first time.
     */
    public static CommonBigAlertDialog creatDialog(Context context) {
        CommonBigAlertDialog instance = new CommonBigAlertDialog(context);
        return instance;
    }

    private void initViews() {
        dialog.setContentView(R.layout.common_big_alert_dialog);
        hideIv = (ImageView) dialog.findViewById(R.id.dialog_common_hide);
        titleTv = (TextView) dialog.findViewById(R.id.dialog_common_title);
        messageTv = (TextView) dialog.findViewById(R.id.dialog_common_message);
        messageTv.setMovementMethod(new ScrollingMovementMethod());
        leftBtn = (Button) dialog.findViewById(R.id.dialog_common_left);
        rightBtn = (Button) dialog.findViewById(R.id.dialog_common_right);
        listView = (ListView) dialog.findViewById(R.id.dialog_common_list);
        contentView = (LinearLayout)dialog.findViewById(R.id.dialog_common_content);
        // The close icon goes through this class's dismiss, so the same Activity check applies;
        // showCloseButton can hide the icon.
        hideIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * False when the constructor's show was skipped or failed, and after a dismiss.
     */
    public boolean isShow() {
        return dialog.isShowing();
    }

    public CommonBigAlertDialog self() {
        return this;
    }

    /**
     * Unlike dismiss, this also refuses while the Activity is finishing; either way it returns
     * this and never throws.
     */
    public CommonBigAlertDialog show() {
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

    /**
     * Exceptions from dismissing are logged and swallowed, and this is returned in every case.
     */
    public CommonBigAlertDialog dismiss() {
        try {
            // Dismissing also runs while the Activity is finishing, so the dialog window is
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

    public Dialog getDialog() {
        return this.dialog;
    }

    /**
     * The resource-id overloads resolve through context.getString, so an unknown id throws outside
     * any catch.
     */
    public CommonBigAlertDialog setTitle(@StringRes int title) {
        return setTitle(context.getString(title), -1);
    }

    public CommonBigAlertDialog setTitle(String title) {
        return setTitle(title, -1);
    }

    public CommonBigAlertDialog setTitle(@StringRes int title, @DrawableRes int icon) {
        return setTitle(context.getString(title), icon);
    }

    /**
     * An icon of -1 means none and leaves any earlier compound drawable in place; otherwise the
     * drawable is given its intrinsic bounds, which setCompoundDrawables needs, and is drawn left
     * of the text. A null or empty title hides the view, so setTitle("") after setTitle("Hi")
     * removes the title.
     */
    public CommonBigAlertDialog setTitle(String title, @DrawableRes int icon) {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
            if (icon != -1) {
                Drawable drawable = context.getResources().getDrawable(icon);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                titleTv.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            titleTv.setVisibility(View.GONE);
        }
        return this;
    }

    @ColorInt
    public int getThemeAttrColor(@AttrRes int attrColor) {
        // With a null attribute set the value comes only from the context's theme; an attribute
        // the theme does not define yields 0, a fully transparent color. The finally block
        // recycles the TypedArray even though the try returns.
        TypedArray a = context.obtainStyledAttributes(null, new int[]{attrColor});
        try {
            return a.getColor(0, 0);   // Index 0 in "attrs" array.
        } finally {
            a.recycle();
        }
    }

    /**
     * For title "Notice" and link "Help" the text becomes "Notice Help": indices 0 to 6 take the
     * title style, and 6 to 11, including the joining space, take the link style. Unlike setTitle,
     * the title view is shown even when the text is empty.
     */
    public CommonBigAlertDialog setSpecialStyleTitle(String title, String link) {
        SpannableString styledText = new SpannableString(title + " " + link);
        styledText.setSpan(new TextAppearanceSpan(context, R.style.Common_TextView_Title), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(context, R.style.Common_TextView_Title_Link), title.length(), styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTv.setText(styledText, TextView.BufferType.SPANNABLE);
        titleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonBigAlertDialog setMessage(@StringRes int message) {
        return setMessage(context.getString(message), -1);
    }


    public CommonBigAlertDialog setMessage(String message) {
        return setMessage(message, -1);
    }

    public CommonBigAlertDialog setMessage(@StringRes int message, @DrawableRes int icon) {
        return setMessage(context.getString(message), icon);
    }

    /**
     * Uses the same empty check as setTitle, but places the icon above the text;
     * setMessage(String) and the int overloads all end here.
     */
    public CommonBigAlertDialog setMessage(CharSequence message, @DrawableRes int icon) {
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
            messageTv.setVisibility(View.VISIBLE);
            if (icon != -1) {
                Drawable drawable = context.getResources().getDrawable(icon);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                messageTv.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
            messageTv.setVisibility(View.GONE);
        }
        return this;
    }

    public CommonBigAlertDialog setMessage(Spanned message) {
        return setMessage(message, -1);
    }

    /**
     * Behaves exactly like the CharSequence overload; a Spanned argument simply binds here because
     * it is the more specific type.
     */
    public CommonBigAlertDialog setMessage(Spanned message, @DrawableRes int icon) {
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
            messageTv.setVisibility(View.VISIBLE);
            if (icon != -1) {
                Drawable drawable = context.getResources().getDrawable(icon);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                messageTv.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
            messageTv.setVisibility(View.GONE);
        }
        return this;
    }

    public CommonBigAlertDialog setMessageGravity(int gravity) {
        messageTv.setGravity(gravity);
        return this;
    }

    /**
     * Uses the theme's commonDialogButtonTextLess color and closes the dialog after the listener
     * runs.
     */
    public CommonBigAlertDialog setLeftButtonInfo(String rightBtnInfo, CommonBigAlertDialog.OnButtonClickListener onButtonClickListener) {
        return setLeftButtonInfo(rightBtnInfo, getThemeAttrColor(R.attr.commonDialogButtonTextLess), onButtonClickListener, true);
    }

    /**
     * Showing either button also shows the shared button area, which setListViewInfo hides, so the
     * order of calls decides whether buttons stay visible next to a list. Empty text keeps the
     * label from the layout.
     */
    public CommonBigAlertDialog setLeftButtonInfo(String leftBtnInfo, @ColorInt int textColor, final OnButtonClickListener onButtonClickListener, final boolean isAutoClose) {
        leftBtn.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.dialog_common_btn_area).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(leftBtnInfo)) {
            leftBtn.setText(leftBtnInfo);
        }
        leftBtn.setTextColor(textColor);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(v);
                }
                // The listener runs before dismiss, so it can still read views from the dialog;
                // with isAutoClose false the dialog stays up until something else dismisses it.
                if (isAutoClose) {
                    dismiss();
                }
            }
        });
        return this;
    }

    public CommonBigAlertDialog setRightButtonInfo(String rightBtnInfo, CommonBigAlertDialog.OnButtonClickListener onButtonClickListener) {
        return setRightButtonInfo(rightBtnInfo, getThemeAttrColor(R.attr.commonDialogButtonTextMain), onButtonClickListener);
    }

    /**
     * The color is chosen from the enabled state at call time: a right button already disabled
     * gets the commonButtonTextEnable theme color instead of textColor, and a later
     * setRightButtonEnable does not recolor it. This overload dismisses after every click.
     */
    public CommonBigAlertDialog setRightButtonInfo(String rightBtnInfo, @ColorInt int textColor, final OnButtonClickListener onButtonClickListener) {
        rightBtn.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.dialog_common_btn_area).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(rightBtnInfo)) {
            rightBtn.setText(rightBtnInfo);
        }
        if (rightBtn.isEnabled()) {
            rightBtn.setTextColor(textColor);
        } else {
            rightBtn.setTextColor(getThemeAttrColor(R.attr.commonButtonTextEnable));
        }
        dialog.findViewById(R.id.dialog_common_btn_area).setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }


    /**
     * Leaves the text color as the layout sets it, and dismisses only when isAutoClose is true.
     */
    public CommonBigAlertDialog setRightButtonInfo(String rightBtnInfo, final OnButtonClickListener onButtonClickListener, final boolean isAutoClose) {
        rightBtn.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.dialog_common_btn_area).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(rightBtnInfo)) {
            rightBtn.setText(rightBtnInfo);
        }
        dialog.findViewById(R.id.dialog_common_btn_area).setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(v);
                }
                if (isAutoClose) {
                    dismiss();
                }
            }
        });
        return this;
    }

    public void setLeftButtonEnable(boolean enable) {
        leftBtn.setEnabled(enable);
    }

    /**
     * Changes the text only when it is non-empty, and never touches the text color chosen by
     * setRightButtonInfo.
     */
    public void setRightButtonEnable(String rightBtnInfo, boolean enable) {
        if (!TextUtils.isEmpty(rightBtnInfo)) {
            rightBtn.setText(rightBtnInfo);
        }
        rightBtn.setEnabled(enable);
    }

    /**
     * Shows the list and hides the button area; each item click reports to the listener, if any,
     * and then dismisses.
     */
    public CommonBigAlertDialog setListViewInfo(BaseAdapter adapter, final OnDialogItemClickListener onItemClickListener) {
        listView.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.dialog_common_btn_area).setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
        return this;
    }

    /**
     * With clickEnable false the dividers shrink to zero height and the disabled list stops
     * handling taps, so the list only displays content and the item listener is not reached.
     */
    public CommonBigAlertDialog setListViewInfo(BaseAdapter adapter, final OnDialogItemClickListener onItemClickListener, boolean clickEnable) {
        listView.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.dialog_common_btn_area).setVisibility(View.GONE);
        if (!clickEnable) {
            listView.setDividerHeight(0);
        }
        listView.setEnabled(clickEnable);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
        return this;
    }

    public void showCloseButton(boolean show) {
        hideIv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflating against contentView with attachToRoot false gives the new view layout params from
     * that container before addView; repeated calls append more children.
     */
    public CommonBigAlertDialog setContentView(@LayoutRes int layout) {
        View view = LayoutInflater.from(context).inflate(layout, contentView,false);
        contentView.addView(view);
        contentView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonBigAlertDialog setContentView(View view) {
        if(view != null){
            contentView.addView(view);
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Returns only the first child added, or null when nothing has been added.
     */
    public View getContentView(){
        return contentView.getChildAt(0);
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCancelable(boolean cancel){
        dialog.setCancelable(cancel);
    }

    /**
     * Searches the whole dialog window, so it finds both the fixed layout's views and those added
     * through setContentView.
     */
    public <T extends View> T findViewById(int id){
        return dialog.findViewById(id);
    }

    public interface OnButtonClickListener {
        void onClick(View v);
    }

    public interface OnDialogItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Same effect as setMessageGravity, but does nothing when the message view is null.
     */
    public void setMessageContentGravity(int gravity){
        if(messageTv != null){
            messageTv.setGravity(gravity);
        }
    }

}
