/*
 * Builds PopupWindow instances that dim the host Activity while they are open. Two builders
 * inflate a list layout, bind the caller's adapter, forward each tapped position to the listener
 * and then close the popup. The others wrap a view the caller supplies. Each builder sizes the
 * window to the given width, dims the Activity window through backgroundAlpha at build time, and
 * registers a dismiss listener that sets alpha back to 1. The context is cast to Activity in every
 * builder.
 */
package com.lorneza.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorneza.app.R;
import com.lorneza.app.view.listview.BaseAdapter;

public class CommonPopupWindow {
    /**
     * Receives the adapter position of the tapped row, starting at 0.
     */
    public interface OnActionListener {
        void onClick(int position);
    }

    /**
     * 选择框
     */
    public static PopupWindow build(final Context context, final int width, final BaseAdapter adapter, final OnActionListener onActionListener) {
        View contentView = ViewGroup.inflate(context, R.layout.layout_pop_list, null);
        ListView lvList = ((ListView) contentView.findViewById(R.id.pop_listView));
        lvList.setAdapter(adapter);

        // MATCH_PARENT is replaced by setWidth two lines below; the final true makes the popup
        // focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty BitmapDrawable gives the window a background that draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(width);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener may be null; the popup still closes, and its dismiss listener
                // restores the window alpha.
                if (null != onActionListener) {
                    onActionListener.onClick(position);
                }
                popupWindow.dismiss();
            }
        });
        // The dim is applied when the popup is built rather than when it is shown; only dismissing
        // it brings the Activity back to alpha 1.
        backgroundAlpha((Activity) context, 0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
            }
        });
        return popupWindow;
    }

    /**
     * 选择框
     */
    public static PopupWindow build(final Context context, final int drawable, final int width, final BaseAdapter adapter, final OnActionListener onActionListener) {
        // Follows the same flow as the list builder above, except that the background comes from a
        // drawable resource.
        View contentView = ViewGroup.inflate(context, R.layout.layout_pop_list, null);
        ListView lvList = ((ListView) contentView.findViewById(R.id.pop_listView));
        lvList.setAdapter(adapter);

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // drawable is a resource id, resolved through the Activity's resources.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawable));
        popupWindow.setWidth(width);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != onActionListener) {
                    onActionListener.onClick(position);
                }
                popupWindow.dismiss();
            }
        });
        backgroundAlpha((Activity) context, 0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
            }
        });
        return popupWindow;
    }

    /**
     * 选择框
     */
    public static PopupWindow build(final Context context, final int drawable, final int width, final View contentView) {
        // No click handling is attached; the caller wires its own view and must dismiss the popup
        // to undim the Activity.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawable));
        popupWindow.setWidth(width);
        backgroundAlpha((Activity) context, 0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
            }
        });
        return popupWindow;
    }

    /**
     * 选择框
     */
    public static PopupWindow build(final Context context, final int width, final View contentView) {
        // Works like the builder above, but uses an empty BitmapDrawable as the background.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(width);
        backgroundAlpha((Activity) context, 0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
            }
        });
        return popupWindow;
    }

    /**
     * 弹出窗口，可设置背景透明度
     * @param alpha 设置透明度
     */
    public static PopupWindow build(final Context context, final int width, final View contentView,float alpha) {
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(width);
        // The dim level is the caller's, for example 0.3, but dismissing always restores 1, not
        // the alpha the window had before.
        backgroundAlpha((Activity) context, alpha);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
            }
        });
        return popupWindow;
    }

    /**
     * Reads the window's layout params, sets alpha, and writes them back with setAttributes so the
     * window manager applies the change; 0.6 leaves the Activity window 60% opaque, and 1 makes it
     * fully opaque again.
     */
    private static void backgroundAlpha(Activity context, float alpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        context.getWindow().setAttributes(lp);
    }
}
