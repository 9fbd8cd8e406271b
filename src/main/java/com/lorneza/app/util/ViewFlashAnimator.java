/*
 * Flashes quote views to show a price change. Positive changes use the theme's increase color and
 * negative ones its decrease color, fading over 350 ms. flashBackgroundColor fades a translucent
 * solid background to transparent. flashGradientBackground shows a left-to-right gradient, fades
 * its alpha, then restores a resource background. The private slideGradient fades and slides the
 * view itself, keeping its running AnimatorSet in the view's tag. All colors are read from
 * ThemeFactory's default theme at each call.
 */
package com.lorneza.app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.lorneza.app.R;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

/**
 * 报价闪烁工具类
 */
public class ViewFlashAnimator {

    public ViewFlashAnimator() {

    }



    /**
     * Replaces the alpha of color with opacity (0 to 255) and keeps its RGB. For example, opacity
     * 51 gives 20 percent opacity.
     */
    private static int applyAlpha(int opacity, int color) {
        int alpha = opacity;
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Length in milliseconds shared by all three animations.
     */
    private static final long ANIMATION_DURATION = 350;

    /**
     * 背景高亮
     *
     * @param view         闪动view
     * @param defaultColor 无变化时是否闪动默认色
     * @param newVal       变化值正数上升。负数下降
     */
    public static void flashBackgroundColor(final View view, boolean defaultColor, double newVal) {
        if (view == null) {
            return;
        }
        BaseTheme baseTheme = ThemeFactory.instance().getDefaultTheme();
        int normalcolor;
        // True only for exactly zero, positive or negative. Any tiny nonzero change still flashes
        // in the increase or decrease color.
        if (Math.abs(newVal) == 0) {
            if (!defaultColor) {
                return;
            }
            normalcolor = baseTheme.getDefaultColor();
        } else {
            if (newVal < 0) {
                normalcolor = baseTheme.getDecreaseColor();
            } else {
                normalcolor = baseTheme.getIncreaseColor();
            }
        }
        // Sets the alpha to 50 of 255, about 20 percent, whatever alpha the theme color had.
        normalcolor = Color.argb(50, Color.red(normalcolor), Color.green(normalcolor), Color.blue(normalcolor));
        // ArgbEvaluator moves each channel from the tinted color to 0, which is fully transparent.
        // The view ends with a transparent background, not the one it had before the flash.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), normalcolor, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the lifecycle listener once the fade finishes. Nothing else happens, so
                // the view stays transparent.
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.start();
    }

    /**
     * 渐变背景
     *
     * @param view           要改变背景的View
     * @param defaultDrawRes 静止时的背景 如果为0 会显示透明
     * @param newVal         变化值正数上升。负数下降
     */
    public static void flashGradientBackground(final View view, final int defaultDrawRes, double newVal) {
        if (view == null) {
            return;
        }
        BaseTheme baseTheme = ThemeFactory.instance().getDefaultTheme();
        // A zero change restores defaultDrawRes with no animation. When defaultDrawRes is 0,
        // setBackgroundResource removes the background.
        if (QuoteUtils.isZero(newVal)) {
            view.setBackgroundResource(defaultDrawRes);
        } else {
            // 90度方向，从左到右渐变
            final GradientDrawable gradientDrawable;
            if (newVal > 0) {
                // The four stops use alpha 25, 51, 102 and 51 of 255, so the band is strongest two
                // thirds of the way across.
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{applyAlpha(25, baseTheme.getIncreaseColor()),
                                applyAlpha(51, baseTheme.getIncreaseColor()),
                                applyAlpha(102, baseTheme.getIncreaseColor()),
                                applyAlpha(51, baseTheme.getIncreaseColor())});
            } else {
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{applyAlpha(25, baseTheme.getDecreaseColor()),
                                applyAlpha(51, baseTheme.getDecreaseColor()),
                                applyAlpha(102, baseTheme.getDecreaseColor()),
                                applyAlpha(51, baseTheme.getDecreaseColor())});
            }
            // Detaches the previous gradient so it no longer redraws this view, for example when
            // an earlier flash is still fading.
            if (view.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) (view.getBackground())).setCallback(null);
            }

            // getAnimation returns only an Animation started on the view. An ObjectAnimator from
            // an earlier call is not reached here and keeps running on its own gradient.
            if (view.getAnimation() != null) {
                //如果view 有正在执行的动画 应该先取消
                view.getAnimation().cancel();
            }
            view.setBackgroundDrawable(gradientDrawable);
            // Fades the new gradient's alpha from 255 to 0 over ANIMATION_DURATION. The gradient
            // is already the view's background, so each step shows at once.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(gradientDrawable, "alpha", 255, 0);
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    gradientDrawable.setAlpha(value);
                }
            });
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending and cancelling both detach the gradient and restore defaultDrawRes,
                    // unless a newer flash has already replaced this gradient on the view.
                    if (view != null && gradientDrawable != null) {
                        gradientDrawable.setCallback(null);
                    }
                    // 移除所有监听
                    animation.removeAllListeners();
                    if (view.getBackground() == gradientDrawable) {
                        view.setBackgroundResource(defaultDrawRes);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (view != null && gradientDrawable != null) {
                        gradientDrawable.setCallback(null);
                    }
                    animation.removeAllListeners();
                    // Cancel restores defaultDrawRes without checking whether the view still shows
                    // this gradient.
                    view.setBackgroundResource(defaultDrawRes);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.setDuration(ANIMATION_DURATION);
            objectAnimator.start();
        }
    }

    /**
     * 渐变背景
     *
     * @param view           要改变背景的View
     * @param parent           父控件
     * @param newVal         变化值正数上升。负数下降
     */
    private void slideGradient(final View parent, final View view, double newVal) {
        // view and parent must both be non-null; neither is checked.
        BaseTheme baseTheme = ThemeFactory.instance().getDefaultTheme();
        if (QuoteUtils.isZero(newVal)) {
            view.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // 90度方向，从左到右渐变
            final GradientDrawable gradientDrawable;
            if (newVal > 0) {
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{applyAlpha(51, baseTheme.getIncreaseColor()),
                                baseTheme.getIncreaseColor(),
                                applyAlpha(204, baseTheme.getIncreaseColor())});
            } else {
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{applyAlpha(51, baseTheme.getIncreaseColor()),
                                baseTheme.getDecreaseColor(),
                                applyAlpha(204, baseTheme.getIncreaseColor())});
            }
            // The gradient is twice the stock_notify_offset dimension wide and as tall as the view
            // is now. The height is 0 if the view has not been laid out.
            gradientDrawable.setBounds(0, 0, parent.getResources().getDimensionPixelSize(R.dimen.stock_notify_offset) * 2, view.getHeight());

            view.setBackgroundDrawable(gradientDrawable);
            // The tag marks a running slide. While it holds the AnimatorSet, later calls only swap
            // the gradient, and the running slide continues. Both end and cancel clear the tag.
            if (view.getTag() == null) {
                AnimatorSet animatorSet = new AnimatorSet();
                view.setTag(animatorSet);
                ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
                // Slides left by half the parent's width from the offset. For example, an offset
                // of 20 px and a parent of 400 px move translationX from 20 to -180 while alpha
                // goes from 1 to 0.
                ObjectAnimator objectAnimatorTrans = ObjectAnimator.ofFloat(view, "translationX", parent.getResources().getDimensionPixelSize(R.dimen.stock_notify_offset), parent.getResources().getDimensionPixelSize(R.dimen.stock_notify_offset) - parent.getWidth() / 2);
                objectAnimatorTrans.setDuration(ANIMATION_DURATION);
                objectAnimatorAlpha.setDuration(ANIMATION_DURATION);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the background and tag are reset, so the view's alpha stays at 0
                        // and its translation at the end value.
                        view.setBackgroundColor(Color.TRANSPARENT);
                        view.setTag(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                        view.setTag(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.playTogether(objectAnimatorAlpha, objectAnimatorTrans);
                animatorSet.start();
            }
        }
    }
}
