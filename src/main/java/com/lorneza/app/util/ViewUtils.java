/*
 * Converts sizes between px, dp, sp and physical units, and scales view sizes, paddings, margins
 * and text sizes by the screen's ratio to a fixed design resolution. It also measures views and
 * list heights before layout, and finds a child's rectangle in an ancestor's coordinates.
 * scaleChildren walks a view tree through scaleView, and scaleView uses the setScaled* helpers,
 * which all get their factor from scaleToScreen and computeScale. Each call rescales the values
 * the views hold at that moment, so running scaleChildren twice on one tree applies the factor
 * twice.
 */
package com.lorneza.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Same bit pattern as Integer.MIN_VALUE; setScaledMargin leaves any side passed with this
     * value unchanged.
     */
    public final static int NO_VALUE = 0x80000000;

    /**
     * Reference resolution for computeScale: a screen matching 720x1080 gets a factor of 1.
     */
    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1080;


    /**
     * Fixes the list's height to the full measured height of its content so it does not scroll on
     * its own. The layout params must already exist and be MarginLayoutParams, because the cast
     * below clears all four margins.
     */
    public static void setListHeight(AbsListView listView, int numColumns, int verticalSpacing) {
        int height = measureListHeight(listView, numColumns, verticalSpacing);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = height;
        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the height needed to show every adapter item without scrolling; a null adapter or an
     * AbsListView that is neither a ListView nor a GridView gives 0.
     */
    public static int measureListHeight(AbsListView listView, int numColumns, int verticalSpacing) {
        int height = 0;
        int unspecifiedW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int unspecifiedH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        listView.measure(unspecifiedW, unspecifiedH);
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            // 列表为空时返回verticalSpacing
            height = verticalSpacing;
            int count = adapter.getCount();
            if (listView instanceof ListView) {
                int itemsHeight = 0;
                // Each item is inflated fresh with a null convertView and measured unconstrained,
                // so the cost grows with the item count.
                for (int i = 0; i < count; i++) {
                    View childView = adapter.getView(i, null, listView);
                    childView.measure(unspecifiedW, unspecifiedH);
                    itemsHeight += childView.getMeasuredHeight();
                }
                if (count != 0) {
                    // Example: items of 50, 60 and 70 px with a 2 px divider give 180 + 2 * 2 =
                    // 184.
                    height = itemsHeight + ((ListView) listView).getDividerHeight() * (count - 1);
                }

            } else if (listView instanceof GridView) {
                // Ceiling division that counts a partial last row; numColumns must be positive or
                // this throws ArithmeticException. Example: 7 items in 3 columns give 1 + 2 = 3
                // rows.
                int rowCount = (count % numColumns > 0) ? 1 : 0;
                rowCount += count / numColumns;
                if (adapter.getCount() != 0) {
                    View listItem = adapter.getView(0, null, listView);
                    listItem.measure(unspecifiedW, unspecifiedH);
                    // Only the first item is measured, so every row is assumed to be that tall.
                    // Example: 3 rows of 100 px with 10 px spacing give 2 * 10 + 300 = 320.
                    height = (rowCount - 1) * verticalSpacing  + listItem.getMeasuredHeight() * rowCount;
                }
            } else {
                height = 0;
            }
        }
        return height;
    }

    /**
     * 预先测量View的尺寸
     *
     * @param view
     */
    public static void measureView(View view) {
        // Views not yet attached have no layout params, so a MATCH_PARENT x WRAP_CONTENT default
        // stands in for the measure.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a parent spec of 0 (UNSPECIFIED), a fixed p.width gives an EXACTLY spec and
        // MATCH_PARENT or WRAP_CONTENT leave the width unconstrained.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        // Only a positive fixed height is enforced; 0, WRAP_CONTENT and MATCH_PARENT all measure
        // unconstrained.
        if (tempHeight > 0) {
            height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    /**
     * Runs a full measureView pass first, so the result reflects the rules in measureView rather
     * than any earlier layout.
     */
    public static int measureWidth(View view) {
        measureView(view);
        return view.getMeasuredWidth();
    }

    public static int measureHeight(View view) {
        measureView(view);
        return view.getMeasuredHeight();
    }


    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    public static void removeFromParent(View v) {
        ViewParent parent = v.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
    }

    public static float dpToPx(final Context context, float dp) {
        return applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Inverse of dpToPx: at density 2.0, 30 px is 15 dp.
     */
    public static float pxToDp(final Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / metrics.density;
    }

    public static float spToPx(final Context context, float sp) {
        return applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources()
                .getDisplayMetrics());
    }

    public static float pxToSp(final Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / metrics.scaledDensity;
    }

    public static int scaleToScreen(final Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return computeScale(width, height, px);
    }

    /**
     * Scales by the smaller of the two axis ratios so content keeps its aspect ratio. Example: a
     * 1080x1920 screen gives 1.5 and 1.78, so 1.5 is used and 20 px becomes 30.
     */
    public static int computeScale(int width, int height, float px) {
        if (px == 0) {
            return 0;
        }
        float widthScale = width / (float) DESIGN_WIDTH;
        float heightScale = height / (float) DESIGN_HEIGHT;
        float scale = 1.0f;
        try {
            scale = Math.min(widthScale, heightScale);
        } catch (Exception e) {
        }
        return Math.round(px * scale);
    }


    /**
     * Unit codes other than the six handled here return 0.
     */
    public static float applyDimension(int unit, float value, DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                // 72 points per inch, so at xdpi 320, 36 pt is 160 px; MM below uses 25.4 mm per
                // inch.
                return value * metrics.xdpi * (1.0f / 72);
            case TypedValue.COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return value * metrics.xdpi * (1.0f / 25.4f);
        }
        return 0;
    }

    /**
     * Scales the group itself, then recurses into child groups and scales leaf views directly, so
     * every view in the tree is scaled once per call.
     */
    public static void scaleChildren(ViewGroup root) {
        scaleView(root);
        if (root.getChildCount() > 0) {
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof ViewGroup) {
                    scaleChildren((ViewGroup) root.getChildAt(i));
                } else {
                    scaleView(root.getChildAt(i));
                }
            }
        }
    }

    public static void scaleView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in pixels, so the px variant is used to avoid a unit conversion on
            // top of the scaling.
            setScaledTextSizePx(textView, textView.getTextSize());
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            // WRAP_CONTENT and MATCH_PARENT are mapped to Integer.MIN_VALUE so setScaledSize
            // leaves them as they are instead of scaling the flag values.
            int width = (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
                    ? Integer.MIN_VALUE : layoutParams.width;
            int height = (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)
                    ? Integer.MIN_VALUE : layoutParams.height;
            setScaledSize(view, width, height);
            // Padding is scaled only when the view has layout params, because it sits inside this
            // block.
            setScaledPadding(view, view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                setScaledMargin(view, params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
            }
        }
    }

    /**
     * TextView.setTextSize(float) reads its argument as sp, so the scaled number is then converted
     * by the system font scale as well.
     */
    public static void setScaledTextSize(TextView view, float textSize) {
        view.setTextSize(scaleToScreen(view.getContext(), textSize));
    }

    public static void setScaledTextSizePx(TextView view, float pxTextSize) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(view.getContext(), pxTextSize));
    }

    public static void setPaintTextSize(Context context, TextPaint paint, float size) {
        paint.setTextSize(scaleToScreen(context, size));
    }

    public static void setPaintTextSize(Context context, Paint paint, float size) {
        paint.setTextSize(scaleToScreen(context, size));
    }

    /**
     * A width or height passed as Integer.MIN_VALUE is left unchanged; both scaled values are
     * computed either way but are written only when wanted.
     */
    public static void setScaledSize(View view, int width, int height) {
        int mWidth = scaleToScreen(view.getContext(), width);
        int mHeight = scaleToScreen(view.getContext(), height);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            if (width != Integer.MIN_VALUE) {
                layoutParams.width = mWidth;
            }
            if (height != Integer.MIN_VALUE) {
                layoutParams.height = mHeight;
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * No skip marker here: all four sides are always replaced by their scaled values.
     */
    public static void setScaledPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(scaleToScreen(view.getContext(), left), scaleToScreen(view.getContext(), top), scaleToScreen(view.getContext(), right), scaleToScreen(view.getContext(), bottom));
    }

    /**
     * Only applies when the view's params are MarginLayoutParams; otherwise the view is left
     * untouched.
     */
    public static void setScaledMargin(View view, int left, int top, int right, int bottom) {
        int mleft = scaleToScreen(view.getContext(), left);
        int mtop = scaleToScreen(view.getContext(), top);
        int mright = scaleToScreen(view.getContext(), right);
        int mbottom = scaleToScreen(view.getContext(), bottom);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                if (left != NO_VALUE) {
                    params.leftMargin = mleft;
                }
                if (right != NO_VALUE) {
                    params.rightMargin = mright;
                }
                if (top != NO_VALUE) {
                    params.topMargin = mtop;
                }
                if (bottom != NO_VALUE) {
                    params.bottomMargin = mbottom;
                }
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * 获取相对view的rect
     *
     * @param parent
     * @param child
     * @return
     */
    public static Rect getRelativeRect(View parent, View child) {
        if (child == null || parent == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }

        View v = child;

        Rect ret = new Rect(0, 0, 0, 0);
        Rect topActivitys = new Rect(0, 0, 0, 0);

        // When the child belongs to an Activity, its decor view caps the upward walk, so a parent
        // outside that window still stops at the window root.
        View topView = null;
        Context context = child.getContext();
        if (context instanceof Activity) {
            Activity topActivity = (Activity) context;
            Window topContainer = topActivity.getWindow();
            topView = topContainer.getDecorView();
        }
        if (v == parent) {
            // When parent and child are the same view, the result is that view's hit rect in its
            // own parent's coordinates.
            v.getHitRect(ret);
        } else {
            // Adds each view's left/top offset within its parent, stopping before the parent's own
            // offset. Example: child at (10,20) inside A, and A at (5,5) inside parent, gives
            // (15,25).
            while (v != topView && v != parent) {
                v.getHitRect(topActivitys);
                ret.left += topActivitys.left;
                ret.top += topActivitys.top;
                v = (View) v.getParent();
            }

            // Size comes from the last measure pass, so the child must have been measured for
            // right and bottom to be meaningful.
            ret.right = ret.left + child.getMeasuredWidth();
            ret.bottom = ret.top + child.getMeasuredHeight();
        }

        return ret;
    }
}
