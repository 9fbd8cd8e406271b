package com.lorneza.app.view.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide overlay: a mask of one colour over an anchor FrameLayout with clear holes over target
 * views, and a tip layout for each, placed by the caller's OnPosCallback.
 */
public class HighLight {

    /** Where a tip goes in the overlay: FrameLayout gravity and margins in pixels. */
    public static class MarginInfo {
        public int gravity;
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * Places a tip. rectF is the target's area in the overlay (the whole overlay when there is no
     * target) and may be changed to move the hole; rightMargin and bottomMargin are the target's
     * distances from the overlay's right and bottom edges.
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    private static final class Item {
        View target;
        int tipLayoutId;
        OnPosCallback callback;
        RectF rect;
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private FrameLayout anchor;
    private int maskColor = 0xCC000000;
    private View.OnClickListener clickListener;
    private HightLightView hightLightView;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight anchor(FrameLayout anchor) {
        this.anchor = anchor;
        return this;
    }

    public HighLight maskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    /** A hole over target with a tip; root is the screen's view that holds target. */
    public HighLight addHighLight(View target, View root, int tipLayoutId, OnPosCallback callback) {
        Item item = new Item();
        item.target = target;
        item.tipLayoutId = tipLayoutId;
        item.callback = callback;
        items.add(item);
        return this;
    }

    /** A tip with no hole. */
    public HighLight addHighLight(int tipLayoutId, OnPosCallback callback) {
        return addHighLight(null, null, tipLayoutId, callback);
    }

    /** Told when the overlay is tapped. */
    public HighLight setClickLisener(View.OnClickListener listener) {
        this.clickListener = listener;
        if (hightLightView != null) {
            hightLightView.setOnClickListener(listener);
        }
        return this;
    }

    /** The overlay while it shows, else null. */
    public View getHightLightView() {
        return hightLightView;
    }

    /** The target's area in the anchor's coordinates. */
    private RectF rectInAnchor(View target) {
        int[] anchorLocation = new int[2];
        int[] targetLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        target.getLocationInWindow(targetLocation);
        float left = targetLocation[0] - anchorLocation[0];
        float top = targetLocation[1] - anchorLocation[1];
        return new RectF(left, top, left + target.getWidth(), top + target.getHeight());
    }

    public HighLight show() {
        if (anchor == null || hightLightView != null) {
            return this;
        }
        // Holes and tips are placed from laid-out positions, so a show before layout waits for it.
        for (Item item : items) {
            if (!anchor.isLaidOut() || (item.target != null && !item.target.isLaidOut())) {
                anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        show();
                    }
                });
                return this;
            }
        }
        hightLightView = new HightLightView(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Item item : items) {
            item.rect = item.target != null ? rectInAnchor(item.target)
                    : new RectF(0, 0, anchor.getWidth(), anchor.getHeight());
            MarginInfo marginInfo = new MarginInfo();
            if (item.callback != null) {
                item.callback.getPos(anchor.getWidth() - item.rect.right, anchor.getHeight() - item.rect.bottom,
                        item.rect, marginInfo);
            }
            View tip = inflater.inflate(item.tipLayoutId, hightLightView, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, marginInfo.gravity);
            params.topMargin = (int) marginInfo.topMargin;
            params.leftMargin = (int) marginInfo.leftMargin;
            params.rightMargin = (int) marginInfo.rightMargin;
            params.bottomMargin = (int) marginInfo.bottomMargin;
            hightLightView.addView(tip, params);
        }
        hightLightView.setOnClickListener(clickListener);
        anchor.addView(hightLightView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void remove() {
        if (hightLightView != null) {
            anchor.removeView(hightLightView);
            hightLightView = null;
        }
    }

    /** Draws the mask with the holes, then the tips over it. */
    private class HightLightView extends FrameLayout {

        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HightLightView(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(maskColor);
            for (Item item : items) {
                if (item.target != null && item.rect != null) {
                    canvas.drawRoundRect(item.rect, 6, 6, clearPaint);
                }
            }
        }
    }
}
