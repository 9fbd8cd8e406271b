/*
 * Shows a centred short toast built from a custom layout, with an optional icon above the message
 * text. The success, failure and tips methods choose a mipmap icon and pass it to showToast, and
 * plain showToast passes 0 to hide the icon. showToastWithBackground uses the same layout but sets
 * a background on the text instead. Both builders need the context to be an Activity that is not
 * finishing; any other context throws inside the try block, so nothing is shown and the error is
 * logged.
 */
package com.lorneza.app.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.app.R;

public class ToastUtils {

    /**
     * The private constructor stops instantiation, so the class is used only through its static
     * methods.
     */
    private ToastUtils() {
    }

    /**
     * 显示成功的Toast
     */
    public static void showSuccessToast(Context context, String msg) {
        int resId = R.mipmap.ic_toast_success;
        showToast(context, resId, msg);
    }

    /**
     * 显示失败的Toast
     */
    public static void showFailureToast(Context context, String msg) {
        int resId = R.mipmap.ic_toast_failure;
        showToast(context, resId, msg);
    }

    /**
     * 显示提示性的Toast
     */
    public static void showTipsToast(Context context, String msg) {
        int resId = R.mipmap.ic_toast_tips;
        showToast(context, resId, msg);
    }

    /**
     * 显示无图标的Toast
     */
    public static void showToast(Context context, String message) {
        showToast(context, 0, message);
    }

    /**
     * 显示自定义的Toast
     *
     * @param resId   图标
     * @param message 信息
     */
    public static void showToast(Context context, int resId, String message) {
        try {
            // The cast makes a non-Activity context throw ClassCastException, which the catch
            // below logs. The isFinishing check skips the toast for an Activity that is closing.
            if (!((Activity) context).isFinishing()) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.layout_big_toast, null);
                TextView text = (TextView) layout.findViewById(R.id.text_toast_msg);
                text.setText(message);
                ImageView image = (ImageView) layout.findViewById(R.id.image_toast_icon);
                // A resId of 0 or below hides the icon with GONE, so no empty space is left for
                // it.
                if (resId > 0) {
                    image.setImageResource(resId);
                    image.setVisibility(View.VISIBLE);
                } else
                    image.setVisibility(View.GONE);
                // The toast uses a custom view, so only this layout is shown, centred with no
                // offset.
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            Log.e("ToastUtils ", "" + e.getMessage(), e);
        }
    }

    public static void showToastWithBackground(Context context, @DrawableRes int bg, String message) {
        try {
            if (!((Activity) context).isFinishing()) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.layout_big_toast, null);
                TextView text = (TextView) layout.findViewById(R.id.text_toast_msg);
                // Only the text's background is set here. The icon keeps whatever visibility the
                // layout gives it.
                text.setBackgroundResource(bg);
                text.setText(message);
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            Log.e("ToastUtils ", "" + e.getMessage(), e);
        }
    }


}
