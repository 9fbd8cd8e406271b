/*
 * Draws an intraday price-and-volume chart with a grid, time labels between its two bands and a
 * long-press crosshair. The upper band holds the price curve, its gradient fill, an average-price
 * line and price/percent labels; the lower band holds per-minute volume bars. setTimesList hands a
 * list to a single-thread worker (TimeListThread), which computes the price and volume ranges and
 * publishes them with the list under a lock on the view. onDraw takes the same lock, derives
 * layout and scale from those fields and calls the draw methods in a fixed order. A held press
 * enters crosshair mode, where viewCrossLineSimple snaps the finger to the nearest minute and
 * reports it to OnTimeListener.
 */
package com.lorneza.app.stock.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.model.TimeData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.brisatia.mobile.logging.Log;

/**
 * Extends GridChartView, whose style object supplies the chart colours and whose stroke getters
 * (left, right, top, bottom and width) define the margins that every coordinate here is measured
 * from. Most state is written by setters, touch handling or the worker and read inside onDraw. A
 * setter therefore changes nothing on screen until the next invalidate, unless the setter calls it
 * itself.
 */
public class TimeChartView extends GridChartView {
    /**
     * 默认字体大小
     */
    protected final float DEFAULT_TEXT_SIZE = 10f;
    /**
     * 默认经线纵向条数
     */
    private final int DEFAULT_LONGITUDE_NUM = 3;
    /**
     * 默认主题
     */
    private final int DEFAULT_THEME = 1;
    /**
     * 默认纬线横向条数（上）
     */
    private final int DEFAULT_LATITUDE_UP_NUM = 4;
    /**
     * 默认纬线横向条数（下）
     */
    private final int DEFAULT_LATITUDE_DOWN_NUM = 2;
    /**
     * 默认经线颜色
     */
    private final int DEFAULT_LONGITUDE_COLOR = 0xFF343B4A;
    /**
     * 默认纬线颜色
     */
    private final int DEFAULT_LATITUDE_COLOR = 0xFF343B4A;
    /**
     * 默认线条宽（纬线、经线）
     */
    private final float DEFAULT_LATITUDE_LONGITUDE_WIDTH = 1f;
    /**
     * 纵轴列数
     */
    private int longitudesNum = DEFAULT_LONGITUDE_NUM;
    /**
     * One of the LongitudesTheme constants; drawLongitudes picks its vertical grid and time labels
     * by this value, and a value matching none of its branches draws no vertical lines and no time
     * labels. setLongitudesTheme sets it together with longitudesNum and maxDate.
     */
    private int longitudesTheme = DEFAULT_THEME;
    /**
     * Pixel size of every axis, time and crosshair label; setSpacing overwrites it with half the
     * band height when that height is above 20.
     */
    protected float textSize;
    /**
     * 上半部分图表高度
     */
    protected float upChartHeight;
    /**
     * latitudesSpacing * latitudesUpNum + getStrokeTop() + getStrokeWidth()
     **/
    protected float upChartBottom;
    /**
     * 下半部分图表高度
     */
    protected float downChartHeight;
    /**
     * getHeight() - getStrokeBottom() - getStrokeWidth()
     **/
    protected float downChartBottom;
    /**
     * 纬线条数
     */
    protected int latitudesUpNum = DEFAULT_LATITUDE_UP_NUM;
    /**
     * Horizontal line count of the volume band. Both bands share latitudesSpacing, so with 4 lines
     * up and 2 down the price band is twice as tall as the volume band.
     */
    protected int latitudesDownNum = DEFAULT_LATITUDE_DOWN_NUM;
    private int longitudesColor = DEFAULT_LONGITUDE_COLOR;
    private int latitudesColor = DEFAULT_LATITUDE_COLOR;
    /**
     * Vertical distance between grid lines, recomputed on every onDraw from the current view
     * height.
     */
    protected float latitudesSpacing;
    protected float longitudesSpacing;
    /**
     * 纬线粗细
     */
    private float latLongWidth = DEFAULT_LATITUDE_LONGITUDE_WIDTH;
    /**
     * Height of the band between the price and volume charts that holds the time labels. When it
     * is 0, onDraw adds textSize to the bottom stroke instead, and the time labels move to the
     * bottom edge of the view.
     */
    protected float spacing;
    private final int MAX_DATE = 1440;
    /**
     * Number of minute slots across the width: dataSpacing divides the plot into maxDate - 1
     * steps, and every drawing loop and the worker's range scan stop at this many entries. It
     * stays 1440 until setLongitudesTheme picks a session length.
     */
    private int maxDate = 1440;
    /**
     * Price range of the upper band, written by TimeListThread under the view lock and then
     * widened again in each onDraw so that preClose lies inside it.
     */
    private float upMaxData;
    private float upMinData;
    /**
     * Volume range of the lower band; downMinData is passed through from setTimesList unchanged,
     * and downMaxData is the largest volume found in the list.
     */
    private float downMaxData;
    private float downMinData;
    /**
     * Reference price for the percent labels, the dashed zero line and the colour of the first
     * volume bar.
     */
    private float preClose;

    /**
     * Stroke width of each volume bar: the plot width divided by maxDate, capped at 2 px.
     */
    private float columnWidth;
    /**
     * Horizontal step between consecutive minutes; minute i is drawn at getStrokeWidth() +
     * getStrokeLeft() + 1 + dataSpacing * i, and the touch code inverts the same formula.
     */
    private float dataSpacing;
    /**
     * Pixels per unit of price in the upper band and per unit of volume in the lower band,
     * recomputed on every onDraw.
     */
    private float upRatio;
    private float downRatio;

    /**
     * Crosshair state. While it is true, drawCrossLine paints the crosshair, and both a finished
     * worker update and handler message 2 skip their redraw.
     */
    private boolean isShowCross;
    private float crossX;
    private float crossY;
    /**
     * Values of the selected minute shown in the crosshair boxes: the price on the left, the
     * percent change on the right, and the volume and HH:mm time at the bottoms of the two bands.
     */
    private float leftData;
    private float rightData;
    private float bottomData;
    private String bottomTimeData;
    /**
     * Crosshair text colours, rebuilt on each selection: index 0 is for the price, index 1 for the
     * percent, and index 2 is the style's default colour.
     */
    private int[] leftRightDataColor;

    private OnTimeListener timeListener;

    /**
     * Runs TimeListThread jobs one at a time in submission order, so a later setTimesList call
     * publishes after an earlier one.
     */
    ExecutorService executorService = newWorkerExecutor();

    /** Also the worker of TimeChartView2Day. */
    static ExecutorService newWorkerExecutor() {
        // One core thread, one maximum thread and an unbounded queue: jobs never run concurrently
        // and are never rejected. allowCoreThreadTimeOut lets the single thread exit after one
        // idle second, so an idle view holds no thread; the next job starts a new one.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
    /**
     * Minute list currently drawn. Only the worker replaces it (under the view lock), and
     * cleanInvalidate clears it. Entries past maxDate are ignored by every drawing loop.
     */
    private List<TimeData> data;
    private boolean isDrawLongitudes;
    private boolean isDrawLatitudes;

    /**
     * When true, axis labels are drawn in the left and right margins set by setDrawOutside instead
     * of inside the plot.
     */
    private boolean isDrawOutside;
    /**
     * Position of the last ACTION_DOWN. Every later event of the gesture tests touchDownX against
     * the plot edges, not the current x, so a gesture that started inside the plot stays handled
     * here even after the finger leaves it.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Gesture flags that mRunnable reads when the long-press delay expires: a move of more than 50
     * px, or a release before then, prevents crosshair mode from starting.
     */
    private boolean isMoved;
    private boolean isReleased;

    private DashPathEffect mDashPathEffect;
    private Paint mPaint;
    private TextPaint mTextPaint;

    /**
     * Finger position that the crosshair snaps to; it is set on down and on each move while
     * crosshair mode is active.
     */
    private float movedX;
    private float movedY;
    /**
     * Decimal places for the price labels and the crosshair price, set through setNum; percent and
     * volume labels always use 2.
     */
    private int num = 2;

    private OnTimeChartClickListener mOnTimeChartClickListener;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view. Message 1 always redraws, while message 2 redraws only while the crosshair is
     * hidden, so a refresh does not repaint under a finger that is inspecting a minute.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    invalidate();
                    break;
                case 2:
                    if (!isShowCross) {
                        invalidate();
                    }
                    break;
            }
        }
    };
    /**
     * isDrawLatitudesDataCenter labels every inner grid line instead of only the middle one;
     * isVerticalSummetry makes the price range symmetric around preClose.
     */
    private boolean isDrawLatitudesDataCenter = false;
    private boolean isVerticalSummetry = false;

    public boolean isDrawLatitudesDataCenter() {
        return isDrawLatitudesDataCenter;
    }

    public void setDrawLatitudesDataCenter(boolean drawLatitudesDataCenter) {
        isDrawLatitudesDataCenter = drawLatitudesDataCenter;
    }

    public boolean isVerticalSummetry() {
        return isVerticalSummetry;
    }

    public void setVerticalSummetry(boolean verticalSummetry) {
        isVerticalSummetry = verticalSummetry;
    }


    public TimeChartView(Context context) {
        super(context);
        initValue();
    }

    public TimeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValue();
    }

    public TimeChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValue();
    }

    /**
     * Shared by all three constructors, so each way of creating the view ends in the same initial
     * state.
     */
    private void initValue() {
        upMaxData = 0;
        downMaxData = 0;

        isShowCross = false;

        // textSize comes from sp2px(10), and spacing starts at 1.2 times that: one line of text
        // plus a fifth of a line as padding.
        textSize = sp2px(DEFAULT_TEXT_SIZE);
        spacing = textSize * 1.2f;
        isDrawLongitudes = true;
        isDrawLatitudes = true;
        isDrawOutside = false;
        // The line colours are read from style, so style must already be set by the time the
        // GridChartView constructor returns.
        longitudesColor = style.getLongitude_color();
        latitudesColor = style.getLatitude_color();
        mDashPathEffect = new DashPathEffect(new float[]{5, 5}, 0);
        // ACTION_DOWN posts this runnable with the long-press timeout. If the finger has neither
        // moved more than 50 px nor lifted by then, crosshair mode starts at the down position.
        // Otherwise the parent may intercept touches again, so a scrolling container can take over
        // the gesture.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isMoved && !isReleased) {
                    isStartMoved = true;
                    viewCrossLineSimple();
                } else {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        };
    }

    /**
     * Pulse drawn on the last price point: startAnim animates flashColor toward 0, and
     * drawCubicUpLine draws a circle of radius flashRadius while both isShowFlash and isAnimStart
     * are true.
     */
    private int flashRadius = 10;
    private int flashColor;
    private ValueAnimator valueAnimator;
    private boolean isAnimStart;
    private boolean isShowFlash;

    /**
     * Only a running animator is cancelled and dropped. Cancelling triggers onAnimationEnd, which
     * clears isAnimStart, so the pulse is no longer drawn.
     */
    public void cancelAnimator() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * Sets the colour the next startAnim animates from; see startAnim for why the value does not
     * survive an animation.
     */
    public void setFlashColor(int color) {
        flashColor = color;
    }

    public void setShowFlash(boolean showFlash) {
        isShowFlash = showFlash;
    }

    /**
     * Replaces any running animator with a 350 ms ArgbEvaluator animation from flashColor to 0,
     * which is fully transparent. Each update writes the animated value back into flashColor, so
     * after a run the field holds 0, and setFlashColor has to be called again before the next
     * startAnim for a visible pulse. The start is posted to the view's message queue, so it runs
     * on the UI thread after the current work.
     */
    public void startAnim() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), flashColor, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flashColor = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimStart = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimStart = false;
            }
        });
        valueAnimator.setDuration(350);
        if (valueAnimator != null && !valueAnimator.isRunning()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (valueAnimator != null) valueAnimator.start();
                }
            });
        }
    }

    /**
     * Created once and reused across draws. Each drawing method sets the attributes it needs,
     * because settings left by the previous method remain.
     */
    private TextPaint getTextPaint() {
        if (mTextPaint == null) mTextPaint = new TextPaint();
        return mTextPaint;
    }


    /**
     * A TextPaint used as a plain Paint. onDraw resets it before the price curve, and
     * drawFlashPoint reaches the same object through mPaint, which is why getPaint must run before
     * drawFlashPoint.
     */
    private Paint getPaint() {
        if (mPaint == null) mPaint = new TextPaint();
        return mPaint;
    }

    /**
     * The order of steps matters. Layout values and scale ratios are computed before any draw
     * method reads them. Grid lines come first so the curve covers them, the crosshair comes after
     * the lines and bars, and drawDownCoverChart runs last so its cover lies on top. The whole
     * pass holds the view lock that TimeListThread takes when publishing, so the list and the
     * ranges never change in the middle of a frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
        final float height = getHeight();
        final float width = getWidth();

        final TextPaint textPaint = getTextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Chooses which text to measure: the longer of the formatted price and volume maxima,
        // unless the seven-character sample "0000.00" is longer, in which case the sample's width
        // is used. The result is handed to both axis-title methods.
        int TextUWidth = QuoteUtils.formatGrouped(upMaxData, num).length();
        int TextDWidth = QuoteUtils.formatGrouped(downMaxData, 2).length();
        int isDrawOutsideRateWidth = "0000.00".length();

        final float longestTextWidth = TextUWidth > TextDWidth ? (isDrawOutsideRateWidth > TextUWidth ? textPaint.measureText("0000.00") : textPaint.measureText(QuoteUtils.formatGrouped(upMaxData, num))) : (isDrawOutsideRateWidth > TextDWidth ? textPaint.measureText("0000.00") : textPaint.measureText(QuoteUtils.formatGrouped(downMaxData, 2)));
        // Without a time band between the charts, the bottom margin grows by one text height so
        // the time labels, which are then drawn at the bottom edge of the view, have room.
        if (spacing == 0f) {
            setStrokeBottom(textSize);
        }

        /** 上下图表按纬线总条数均分 **/
        latitudesSpacing = (height - getStrokeWidth() * 2 - spacing - getStrokeTop() - getStrokeBottom()) / (latitudesUpNum + latitudesDownNum);
        // Example: height 300, stroke width 1, top and bottom strokes 0 and spacing 12 give (300 -
        // 2 - 12) / 6 = 47.67 px per line. With 4 lines up and 2 down, the price band is 190.67 px
        // tall and the volume band 95.33 px, separated by the 12 px time band.
        upChartHeight = latitudesSpacing * latitudesUpNum;
        upChartBottom = latitudesSpacing * latitudesUpNum + getStrokeTop() + getStrokeWidth();
        downChartHeight = latitudesSpacing * latitudesDownNum;
        downChartBottom = height - getStrokeBottom() - getStrokeWidth();

        /** 调整柱状线的宽度 **/
        columnWidth = (getWidth() - getStrokeWidth() * 2 - getStrokeLeft() - getStrokeRight()) / (float) maxDate;
        // Example: width 1000 with stroke width 1 and side strokes of 1 leaves 996 px; theme 4's
        // 240 slots give 4.15 px per bar, which is capped to 2 px so neighbouring bars do not
        // merge.
        if (columnWidth > 2) {
            columnWidth = 2;
        }
        // The 2 px inset and maxDate - 1 steps put the first minute at x = 3 and the last slot one
        // pixel inside the right edge. Example: (996 - 2) / 239 = 4.16 px per step, so slot 239
        // lands at 3 + 994 = 997, while the plot edge is at 998.
        dataSpacing = (getWidth() - getStrokeWidth() * 2 - getStrokeLeft() - getStrokeRight() - 2) / (float) (maxDate - 1);

        // Without symmetry the range is only widened to contain preClose. Example: prices from
        // 10.2 to 10.5 with preClose 10 become 10 to 10.5, so the dashed zero line lies on the
        // bottom edge. The adjusted values are written back to the shared fields and persist until
        // the worker publishes new ones.
        if (!isVerticalSummetry) {
            upMaxData = upMaxData >= preClose ? upMaxData : preClose;
            upMinData = upMinData <= preClose ? upMinData : preClose;
        } else {
            // With symmetry preClose becomes the middle: the side farther from preClose is
            // mirrored onto the other side. Example: preClose 10 with a range of 9.8 to 10.5 is
            // 0.5 above and 0.2 below, so the minimum becomes 9.5. A range lying entirely above
            // preClose mirrors its maximum downward, and the final else mirrors a range lying
            // entirely below.
            if (upMaxData >= preClose && upMinData <= preClose) {
                if ((upMaxData - preClose) >= (preClose - upMinData)) {
                    upMinData = preClose - (upMaxData - preClose);
                } else {
                    upMaxData = preClose + (preClose - upMinData);
                }
            } else if (upMaxData >= preClose && upMinData >= preClose) {
                upMinData = preClose - (upMaxData - preClose);
            } else {
                upMaxData = preClose + (preClose - upMinData);
            }
        }

        // A price maps to upChartBottom - (price - upMinData) * upRatio. Example: a 190 px band
        // over 9.5 to 10.5 gives 190 px per unit, so a price of 10 maps 95 px above the band's
        // bottom. TimeListThread widens a range that collapses onto preClose, so this divisor is
        // not zero.
        upRatio = upChartHeight / (upMaxData - upMinData);
        downRatio = downChartHeight / (downMaxData - downMinData);

        Paint paint = getPaint();

        if (isDrawLatitudes) {
            drawLatitudes(canvas, paint);
        }
        if (isDrawLongitudes) {
            drawLongitudes(canvas, paint, textPaint);
        }
        // The dashed zero line is drawn only in the non-symmetric layout. In the symmetric layout
        // drawLatitudes dashes the middle grid line instead, which is where preClose falls.
        if (!isVerticalSummetry) {
            drawZeroLine(canvas, paint);
        }
        // Clears the colour, stroke width and path effect left by the grid methods before the
        // price curve sets its own.
        paint.reset();
        drawCubicUpLine(canvas, paint);
        drawUpAxisXTitle(canvas, textPaint, longestTextWidth);

        drawDownColumnChart(canvas, paint);
        drawDownAxisXTitle(canvas, textPaint, longestTextWidth);
        drawCrossLine(canvas, paint);

        drawDownCoverChart(canvas, paint);
        }
    }

    /**
     * 绘制纬线
     *
     * @param canvas
     * @param paint
     */
    private void drawLatitudes(Canvas canvas, Paint paint) {
        // Upper lines are counted down from the top and lower lines up from the bottom, so each
        // band ends exactly at its own bottom. The upper line at i = latitudesUpNum coincides with
        // upChartBottom.
        paint.setColor(latitudesColor);
        paint.setStrokeWidth(latLongWidth);
        paint.setAntiAlias(true);
        paint.setPathEffect(null);
        paint.setColor(latitudesColor);
        if (!isVerticalSummetry) {
            for (int i = 1; i <= latitudesUpNum; i++) {
                canvas.drawLine((float) getStrokeLeft(), (float) (latitudesSpacing * i + getStrokeWidth() + getStrokeTop()), getWidth() - getStrokeRight(), (float) (latitudesSpacing * i + getStrokeWidth() + getStrokeTop()), paint);
            }

            for (int i = 1; i <= latitudesDownNum; i++) {
                canvas.drawLine((float) getStrokeLeft(), getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * i, getWidth() - getStrokeRight(), getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * i, paint);
            }
        } else {
            for (int i = 1; i <= latitudesUpNum; i++) {
                if (i == latitudesUpNum / 2) {
                    paint.setPathEffect(mDashPathEffect);
                    paint.setColor(style.getZero_color());
                } else {
                    paint.setPathEffect(null);
                    paint.setColor(latitudesColor);
                }
                canvas.drawLine((float) getStrokeLeft(), (float) (latitudesSpacing * i + getStrokeWidth() + getStrokeTop()), getWidth() - getStrokeRight(), (float) (latitudesSpacing * i + getStrokeWidth() + getStrokeTop()), paint);
            }
            paint.setColor(latitudesColor);
            for (int i = 1; i <= latitudesDownNum; i++) {
                canvas.drawLine((float) getStrokeLeft(), getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * i, getWidth() - getStrokeRight(), getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * i, paint);
            }
        }
    }

    /**
     * 绘制零轴线
     *
     * @param canvas
     * @param paint
     */
    private void drawZeroLine(Canvas canvas, Paint paint) {
        // Draws a dashed line one pixel thicker than the grid at preClose's y, then restores the
        // width, colour and path effect for the next user of the shared paint.
        paint.setStrokeWidth(latLongWidth + 1);
        paint.setAntiAlias(true);
        paint.setColor(style.getZero_color());
        paint.setPathEffect(mDashPathEffect);
        canvas.drawLine(getStrokeLeft(), upChartBottom - (preClose - upMinData) * upRatio, getWidth() - getStrokeRight(), upChartBottom - (preClose - upMinData) * upRatio, paint);
        paint.setStrokeWidth(latLongWidth);
        paint.setColor(latitudesColor);
        paint.setPathEffect(null);
    }

    /**
     * 绘制经线
     * 分时修改的地方
     *
     * @param canvas
     * @param paint
     * @param textPaint
     */
    private void drawLongitudes(Canvas canvas, Paint paint, TextPaint textPaint) {
        // Each theme divides the plot width, less a 2 px inset, into units and places
        // longitudesNum vertical lines in both bands at chosen unit offsets. It then writes time
        // labels in the time band: the first left-aligned at the left edge, the last right-aligned
        // at the right edge, and the others centred on a line offset. Empty strings keep a slot
        // without showing text. When longitudesNum exceeds the offsets a theme defines, the extra
        // iterations fall through to the last offset, the right edge.
        paint.setColor(longitudesColor);
        paint.setStrokeWidth(latLongWidth);
        paint.setAntiAlias(true);
        paint.setPathEffect(null);
        float verticalLineWidth = getWidth() - getStrokeWidth() * 2 - getStrokeLeft() - getStrokeRight() - 2;
        if (longitudesTheme == LongitudesTheme.theme1) {
            // Theme 1 splits the width into 5.667 units, with lines at 1, 2.5, 3.5 and 4.5 units
            // (longitudesNum is 4). Example: a 566.7 px width puts the lines at 100, 250, 350 and
            // 450 px, and 12:00/13:00 is centred on the 250 px line.
            float longitudes1 = (float) verticalLineWidth / 5.667f * 1;
            float longitudes2 = (float) verticalLineWidth / 5.667f * 2.5f;
            float longitudes3 = (float) verticalLineWidth / 5.667f * 3.5f;
            float longitudes4 = (float) verticalLineWidth / 5.667f * 4.5f;
            float longitudes5 = (float) verticalLineWidth / 5.667f * 5.667f;
            for (int i = 0; i < longitudesNum; i++) {
                float longitudes = i == 0 ? longitudes1 : (i == 1 ? longitudes2 : (i == 2 ? longitudes3 : (i == 3 ? longitudes4 : longitudes5)));
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth() + latitudesSpacing * latitudesUpNum, paint);
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * latitudesDownNum, paint);
            }
            textPaint.setColor(style.getTcv_default_color());
            textPaint.setAntiAlias(true);
            ArrayList<String> buff = new ArrayList();
            buff.add("09:30");
            buff.add("");
            buff.add("12:00/13:00");
            buff.add("");
            buff.add("");
            buff.add("16:10");
            // Text baseline: one text height below the price band when a time band exists,
            // otherwise the view's bottom edge, which onDraw keeps clear by enlarging the bottom
            // stroke.
            float timedata = (spacing != 0f) ? (upChartBottom + textSize) : getHeight();
            for (int i = 0; i < buff.size(); i++) {
                if (i == buff.size() - 1)
                    canvas.drawText(buff.get(i), getWidth() - getStrokeWidth() - getStrokeRight() - 2 - textPaint.measureText(buff.get(i)), timedata, textPaint);
                else if (i == 0)
                    canvas.drawText(buff.get(i), getStrokeLeft() + getStrokeWidth() + 2, timedata, textPaint);
                else {
                    float longitudes = i == 1 ? longitudes1 : (i == 2 ? longitudes2 : (i == 3 ? longitudes3 : (i == 4 ? longitudes4 : longitudes5)));
                    canvas.drawText(buff.get(i), getStrokeWidth() / 2 + getStrokeLeft() + longitudes - textPaint.measureText(buff.get(i)) / 2, timedata, textPaint);
                }
            }
        } else if (longitudesTheme == LongitudesTheme.theme2) {
            // Theme 2 splits the width into 6.5 units with lines at 1 to 5 units. Its eight labels
            // index the same offsets, so 12:30 sits on the 3-unit line and the last label at the
            // right edge.
            float longitudes1 = (float) verticalLineWidth / 6.5f * 1;
            float longitudes2 = (float) verticalLineWidth / 6.5f * 2;
            float longitudes3 = (float) verticalLineWidth / 6.5f * 3;
            float longitudes4 = (float) verticalLineWidth / 6.5f * 4;
            float longitudes5 = (float) verticalLineWidth / 6.5f * 5;
            float longitudes6 = (float) verticalLineWidth / 6.5f * 6.5f;
            for (int i = 0; i < longitudesNum; i++) {
                float longitudes = i == 0 ? longitudes1 : (i == 1 ? longitudes2 : (i == 2 ? longitudes3 : (i == 3 ? longitudes4 : (i == 4 ? longitudes5 : longitudes6))));
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth() + latitudesSpacing * latitudesUpNum, paint);
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * latitudesDownNum, paint);
            }
            textPaint.setColor(style.getTcv_default_color());
            textPaint.setAntiAlias(true);
            ArrayList<String> buff = new ArrayList();
            buff.add("09:30");
            buff.add("");
            buff.add("");
            buff.add("12:30");
            buff.add("");
            buff.add("");
            buff.add("");
            buff.add("16:00");
            float timedata = (spacing != 0f) ? (upChartBottom + textSize) : getHeight();
            for (int i = 0; i < buff.size(); i++) {
                if (i == buff.size() - 1)
                    canvas.drawText(buff.get(i), getWidth() - getStrokeWidth() - getStrokeRight() - 2 - textPaint.measureText(buff.get(i)), timedata, textPaint);
                else if (i == 0)
                    canvas.drawText(buff.get(i), getStrokeLeft() + getStrokeWidth() + 2, timedata, textPaint);
                else {
                    float longitudes = i == 1 ? longitudes1 : (i == 2 ? longitudes2 : (i == 3 ? longitudes3 : (i == 4 ? longitudes4 : (i == 5 ? longitudes5 : longitudes6))));
                    canvas.drawText(buff.get(i), getStrokeWidth() / 2 + getStrokeLeft() + longitudes - textPaint.measureText(buff.get(i)) / 2, timedata, textPaint);
                }
            }
        } else if (longitudesTheme == LongitudesTheme.theme3) {
            // The same grid and label slots as theme 2, with labels for a 10:30 to 17:00 session.
            float longitudes1 = (float) verticalLineWidth / 6.5f * 1;
            float longitudes2 = (float) verticalLineWidth / 6.5f * 2;
            float longitudes3 = (float) verticalLineWidth / 6.5f * 3;
            float longitudes4 = (float) verticalLineWidth / 6.5f * 4;
            float longitudes5 = (float) verticalLineWidth / 6.5f * 5;
            float longitudes6 = (float) verticalLineWidth / 6.5f * 6.5f;
            for (int i = 0; i < longitudesNum; i++) {
                float longitudes = i == 0 ? longitudes1 : (i == 1 ? longitudes2 : (i == 2 ? longitudes3 : (i == 3 ? longitudes4 : (i == 4 ? longitudes5 : longitudes6))));
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth() + latitudesSpacing * latitudesUpNum, paint);
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * latitudesDownNum, paint);
            }
            textPaint.setColor(style.getTcv_default_color());
            textPaint.setAntiAlias(true);
            ArrayList<String> buff = new ArrayList();
            buff.add("10:30");
            buff.add("");
            buff.add("");
            buff.add("13:30");
            buff.add("");
            buff.add("");
            buff.add("");
            buff.add("17:00");
            float timedata = (spacing != 0f) ? (upChartBottom + textSize) : getHeight();
            for (int i = 0; i < buff.size(); i++) {
                if (i == buff.size() - 1)
                    canvas.drawText(buff.get(i), getWidth() - getStrokeWidth() - getStrokeRight() - 2 - textPaint.measureText(buff.get(i)), timedata, textPaint);
                else if (i == 0)
                    canvas.drawText(buff.get(i), getStrokeLeft() + getStrokeWidth() + 2, timedata, textPaint);
                else {
                    float longitudes = i == 1 ? longitudes1 : (i == 2 ? longitudes2 : (i == 3 ? longitudes3 : (i == 4 ? longitudes4 : (i == 5 ? longitudes5 : longitudes6))));
                    canvas.drawText(buff.get(i), getStrokeWidth() / 2 + getStrokeLeft() + longitudes - textPaint.measureText(buff.get(i)) / 2, timedata, textPaint);
                }
            }
        } else if (longitudesTheme == LongitudesTheme.theme4) {
            // Theme 4 splits the width into quarters and draws 3 lines at 1/4, 1/2 and 3/4.
            // 11:30/13:00 is centred on the middle line, and the other inner label slots are
            // empty.
            float longitudes1 = (float) verticalLineWidth / 4 * 1;
            float longitudes2 = (float) verticalLineWidth / 4 * 2;
            float longitudes3 = (float) verticalLineWidth / 4 * 3;
            float longitudes4 = (float) verticalLineWidth / 4 * 4;
            for (int i = 0; i < longitudesNum; i++) {
                float longitudes = i == 0 ? longitudes1 : (i == 1 ? longitudes2 : (i == 2 ? longitudes3 : longitudes4));
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth() + latitudesSpacing * latitudesUpNum, paint);
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * latitudesDownNum, paint);
            }
            textPaint.setColor(style.getTcv_default_color());
            textPaint.setAntiAlias(true);
            ArrayList<String> buff = new ArrayList();
            buff.add("09:30");
            buff.add("");
            buff.add("11:30/13:00");
            buff.add("");
            buff.add("15:00");
            float timedata = (spacing != 0f) ? (upChartBottom + textSize) : getHeight();
            for (int i = 0; i < buff.size(); i++) {
                if (i == buff.size() - 1)
                    canvas.drawText(buff.get(i), getWidth() - getStrokeWidth() - getStrokeRight() - 2 - textPaint.measureText(buff.get(i)), timedata, textPaint);
                else if (i == 0)
                    canvas.drawText(buff.get(i), getStrokeLeft() + getStrokeWidth() + 2, timedata, textPaint);
                else {
                    float longitudes = i == 1 ? longitudes1 : longitudes2;
                    canvas.drawText(buff.get(i), getStrokeWidth() / 2 + getStrokeLeft() + longitudes - textPaint.measureText(buff.get(i)) / 2, timedata, textPaint);
                }
            }
        } else if (longitudesTheme == LongitudesTheme.theme5) {
            // Theme 5 splits the width into 5.5 units with lines at 1 to 4 units; 07:00 is centred
            // on the 3-unit line.
            float longitudes1 = (float) verticalLineWidth / 5.5f * 1;
            float longitudes2 = (float) verticalLineWidth / 5.5f * 2;
            float longitudes3 = (float) verticalLineWidth / 5.5f * 3;
            float longitudes4 = (float) verticalLineWidth / 5.5f * 4;
            float longitudes5 = (float) verticalLineWidth / 5.5f * 5.5f;

            for (int i = 0; i < longitudesNum; i++) {
                float longitudes = i == 0 ? longitudes1 : (i == 1 ? longitudes2 : (i == 2 ? longitudes3 : (i == 3 ? longitudes4 : longitudes5)));
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth() + latitudesSpacing * latitudesUpNum, paint);
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * latitudesDownNum, paint);
            }
            textPaint.setColor(style.getTcv_default_color());
            textPaint.setAntiAlias(true);
            ArrayList<String> buff = new ArrayList();
            buff.add("04:00");
            buff.add("");
            buff.add("");
            buff.add("07:00");
            buff.add("");
            buff.add("09:30");
            float timedata = (spacing != 0f) ? (upChartBottom + textSize) : getHeight();
            for (int i = 0; i < buff.size(); i++) {
                if (i == buff.size() - 1)
                    canvas.drawText(buff.get(i), getWidth() - getStrokeWidth() - getStrokeRight() - 2 - textPaint.measureText(buff.get(i)), timedata, textPaint);
                else if (i == 0)
                    canvas.drawText(buff.get(i), getStrokeLeft() + getStrokeWidth() + 2, timedata, textPaint);
                else {
                    float longitudes = i == 1 ? longitudes1 : (i == 2 ? longitudes2 : (i == 3 ? longitudes3 : longitudes4));
                    canvas.drawText(buff.get(i), getStrokeWidth() / 2 + getStrokeLeft() + longitudes - textPaint.measureText(buff.get(i)) / 2, timedata, textPaint);
                }
            }
        } else if (longitudesTheme == LongitudesTheme.theme6) {
            // Theme 6 uses quarters like theme 4; 18:00 is centred on the middle line.
            float longitudes1 = (float) verticalLineWidth / 4 * 1;
            float longitudes2 = (float) verticalLineWidth / 4 * 2;
            float longitudes3 = (float) verticalLineWidth / 4 * 3;
            float longitudes4 = (float) verticalLineWidth / 4 * 4;
            for (int i = 0; i < longitudesNum; i++) {
                float longitudes = i == 0 ? longitudes1 : (i == 1 ? longitudes2 : (i == 2 ? longitudes3 : longitudes4));
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getStrokeTop() + getStrokeWidth() + latitudesSpacing * latitudesUpNum, paint);
                canvas.drawLine(getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom(), getStrokeLeft() + getStrokeWidth() / 2 + longitudes, getHeight() - getStrokeWidth() - getStrokeBottom() - latitudesSpacing * latitudesDownNum, paint);
            }
            textPaint.setColor(style.getTcv_default_color());
            textPaint.setAntiAlias(true);
            ArrayList<String> buff = new ArrayList();
            buff.add("16:00");
            buff.add("");
            buff.add("18:00");
            buff.add("");
            buff.add("20:00");
            float timedata = (spacing != 0f) ? (upChartBottom + textSize) : getHeight();
            for (int i = 0; i < buff.size(); i++) {
                if (i == buff.size() - 1)
                    canvas.drawText(buff.get(i), getWidth() - getStrokeWidth() - getStrokeRight() - 2 - textPaint.measureText(buff.get(i)), timedata, textPaint);
                else if (i == 0)
                    canvas.drawText(buff.get(i), getStrokeLeft() + getStrokeWidth() + 2, timedata, textPaint);
                else {
                    float longitudes = i == 1 ? longitudes1 : (i == 2 ? longitudes2 : longitudes3);
                    canvas.drawText(buff.get(i), getStrokeWidth() / 2 + getStrokeLeft() + longitudes - textPaint.measureText(buff.get(i)) / 2, timedata, textPaint);
                }
            }
        }
    }

    /**
     * 绘制图表
     *
     * @param canvas
     * @param paint
     */
    private void drawUpLine(Canvas canvas, Paint paint) {
        if (data == null || data.isEmpty()) {
            return;
        }
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.getTcv_close_line_color());
        int size = data.size();
        if (size == 1) {
            canvas.drawCircle(getStrokeWidth() + getStrokeLeft() + 1, (float) (upChartBottom - (data.get(0).getPrice() - upMinData) * upRatio), 3f, paint);
        } else {
            path.reset();
            for (int i = 0; i < data.size() && i < maxDate; i++) {
                float Y = (float) (upChartBottom - (data.get(i).getPrice() - upMinData) * upRatio);
                float X = (float) getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * i;
                if (path.isEmpty()) {
                    path.moveTo(X, Y);
                } else {
                    path.lineTo(X, Y);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(50);
            canvas.drawPath(path, paint);
        }

        paint.setColor(style.getTcv_mean_line_color());
        if (size == 1) {
            if (!Double.isNaN(data.get(0).getAvgPrice())) {
                canvas.drawCircle(getStrokeWidth() + getStrokeLeft() + 1, (float) (upChartBottom - (data.get(0).getAvgPrice() - upMinData) * upRatio), 2f, paint);
            }
        } else {
            path.reset();
            for (int i = 0; i < data.size() && i < maxDate; i++) {
                if (!Double.isNaN(data.get(i).getAvgPrice())) {
                    float Y = (float) (upChartBottom - (data.get(i).getAvgPrice() - upMinData) * upRatio);
                    float X = (float) getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * i;
                    if (path.isEmpty()) {
                        path.moveTo(X, Y);
                    } else {
                        path.lineTo(X, Y);
                    }
                }
            }
            canvas.drawPath(path, paint);

        }
    }

    /**
     * Reused between frames. path holds the price curve, and fillpath holds a copy that drawFill
     * closes down to the band's bottom, so the stroke and the fill follow the same points.
     */
    Path path = new Path();
    Path fillpath = new Path();

    /**
     * Draws the price curve, its gradient fill, the optional pulse on the last point and the
     * average-price line. A single-entry list draws a dot of radius 3 for the price and radius 2
     * for the average instead.
     */
    private void drawCubicUpLine(Canvas canvas, Paint paint) {
        if (data == null || data.isEmpty()) {
            return;
        }
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        float prevX =  getStrokeWidth() + getStrokeLeft() + 1;
        float prevY=  (float) (upChartBottom - (data.get(0).getPrice() - upMinData) * upRatio);
        paint.setColor(style.getTcv_close_line_color());

        int size = data.size();
        if (size == 1) {
            canvas.drawCircle(prevX, prevY, 3f, paint);
        } else {
            path.reset();
            float lastX = 0,lastY = 0, prevPrevX = prevX, prevPrevY = prevY;
            path.moveTo(prevX, prevY);
            for (int i = 1; i < data.size() && i < maxDate; i++) {
                lastX= (float) getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * i;
                lastY=  (float) (upChartBottom - (data.get(i).getPrice() - upMinData) * upRatio);
                // Each segment is a cubic whose control points lie 0.001 of a neighbouring
                // segment's delta from its ends, so on screen it matches straight segments between
                // minutes. Example: going from (3,100) to (7,96) with the point before at (0,102),
                // the control points are (3.003, 99.998) and (6.996, 96.004).
                path.cubicTo(prevX + (prevX - prevPrevX) * .001f, prevY + (prevY - prevPrevY) * .001f, lastX -(lastX - prevX) * .001f, lastY - (lastY - prevY) * .001f, lastX, lastY);
                prevPrevX = prevX;
                prevPrevY = prevY;
                prevX = lastX;
                prevY = lastY;
            }
            fillpath.reset();
            fillpath.addPath(path);
            // The fill spans from the first point's x to the last point's x and down to
            // upChartBottom. The last point's y is passed as the top of the gradient.
            drawFill(canvas, paint, fillpath, getStrokeWidth() + getStrokeLeft() + 1, lastX, lastY, upChartBottom);
            paint.setStyle(Paint.Style.STROKE);
            try {
                canvas.drawPath(path, paint);
            } catch (Exception e) {
                Log.e("Exception", "drawFill", e);
            }
            // After the loop, prevX and prevY hold the last drawn point, which is where the pulse
            // appears while the animation runs.
            if (isShowFlash && isAnimStart) {
                drawFlashPoint(canvas, prevX, prevY);
            }
        }
         // The average line is drawn as separate segments, each starting from the previous average
         // point. Null entries are skipped, and the next segment starts from the last non-null
         // point.
         paint.setColor(style.getTcv_mean_line_color());
        float priorX = getStrokeWidth() + getStrokeLeft() + 1;
        float priorY =(float) (upChartBottom - (data.get(0).getAvgPrice() - upMinData) * upRatio);
        if (size == 1) {
            canvas.drawCircle(priorX, priorY, 2f, paint);
        } else {
            for ( int i = 1; i < data.size() && i < maxDate; i++ ) {
                if (data.get(i) != null) {
                    float Y1 =(float) (upChartBottom - (data.get(i).getAvgPrice() - upMinData) * upRatio) ;
                    float  X1 =(float) getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * i ;
                    canvas.drawLine(priorX,priorY,X1, Y1, paint);
                    priorY = Y1;
                    priorX = X1;
                }
            }
        }

    }

    /**
     * Fills a circle in the current flashColor on the same paint object onDraw passes around, so
     * the curve's colour must be set again before any later use.
     */
    private void drawFlashPoint(Canvas canvas, float x, float y) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(flashColor);
        canvas.drawCircle(x, y, flashRadius, mPaint);
    }

    /**
     * Closes the path along endY, the band's bottom, back to startX, and fills it. The gradient
     * runs vertically from startY at alpha 38 to endY at alpha 4, in style's gradient colour, and
     * CLAMP keeps alpha 38 above startY. On API 26 or later, when the lower-cased
     * Build.MANUFACTURER contains the checked string, a flat alpha-38 fill is used instead. Alpha
     * and shader are restored afterwards, and exceptions are logged, not thrown.
     */
    protected void drawFill(Canvas canvas, Paint paint, Path path, float startX, float endX, float startY, float endY) {
        path.lineTo(endX, endY);
        path.lineTo(startX, endY);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        try {
            if (Build.MANUFACTURER.toLowerCase().contains("huawei") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                paint.setAlpha(38);
                canvas.drawPath(path, paint);
                paint.setAlpha(255);
            } else {
                paint.setShader(new LinearGradient(endX, startY, endX, endY, Color.argb(38, Color.red(style.getTcv_gradient_color()), Color.green(style.getTcv_gradient_color()), Color.blue(style.getTcv_gradient_color())), Color.argb(4, Color.red(style.getTcv_gradient_color()), Color.green(style.getTcv_gradient_color()), Color.blue(style.getTcv_gradient_color())), Shader.TileMode.CLAMP));
                canvas.drawPath(path, paint);
                paint.setShader(null);
            }
        } catch (Exception e) {
            Log.e("Exception", "drawFill", e);
        }
    }

    /**
     * Walks the price grid lines from the top (upMaxData) to the bottom, lowering the price by
     * (upMaxData - upMinData) / latitudesUpNum per line and recomputing its percent change from
     * preClose. Example: 9.5 to 10.5 over 4 steps with preClose 10 gives 10.5, 10.25, 10, 9.75 and
     * 9.5, with +5%, +2.5%, 0%, -2.5% and -5%. With preClose 0 every percent stays 0.
     */
    private void drawUpAxisXTitle(Canvas canvas, TextPaint paint, float longestTextWidth) {
        paint.setColor(style.getTcv_default_color());
        paint.setAntiAlias(true);

        if (!isDrawOutside) {
            float upData = upMaxData;
            float upDataRate = preClose != 0 ? (upData - preClose) / preClose * 100 : 0;
            float upTemData = (upMaxData - upMinData) / latitudesUpNum;
            for (int i = 0; i < latitudesUpNum + 1; i++) {
                String valueStr = QuoteUtils.formatGrouped(upDataRate, 2) + "%";
                // A tiny negative rate can format as -0.00%; it is shown as 0.00%, matching the
                // neutral colour chosen for a rate that rounds to zero.
                if ("-0.00%".equals(valueStr)) {
                    valueStr = "0.00%";
                }
                if (QuoteUtils.roundDoubleGrouped(upDataRate, 2) < 0) {
                    paint.setColor(style.getTcv_decrease_color());
                } else if (QuoteUtils.roundDoubleGrouped(upDataRate, 2) > 0) {
                    paint.setColor(style.getTcv_increase_color());
                } else {
                    paint.setColor(style.getTcv_default_color());
                }
                if (i == 0) {
                    canvas.drawText(QuoteUtils.formatGrouped(upMaxData, num), getStrokeWidth() + getStrokeLeft() + 2, getStrokeWidth() + getStrokeTop() + textSize, paint);
                    canvas.drawText(valueStr, getWidth() - getStrokeRight() - getStrokeWidth() / 2 - paint.measureText(valueStr) - 2, getStrokeWidth() + getStrokeTop() + textSize + latitudesSpacing * i, paint);
                } else if (i == latitudesUpNum) {
                    canvas.drawText(QuoteUtils.formatGrouped(upMinData, num), getStrokeWidth() + getStrokeLeft() + 2, getStrokeWidth() + getStrokeTop() + latitudesSpacing * latitudesUpNum - 2, paint);
                    canvas.drawText(valueStr, getWidth() - getStrokeRight() - getStrokeWidth() / 2 - paint.measureText(valueStr) - 2, getStrokeWidth() + getStrokeTop() + latitudesSpacing * i - 2, paint);
                } else {
                    if (isVerticalSummetry && (isDrawLatitudesDataCenter || (latitudesUpNum / i == 2))) {
                        canvas.drawText(QuoteUtils.formatGrouped(upData, num), getStrokeWidth() + getStrokeLeft() + 2, getStrokeWidth() + getStrokeTop() + textSize / 2 + latitudesSpacing * i, paint);
                        canvas.drawText(valueStr, getWidth() - getStrokeRight() - getStrokeWidth() / 2 - paint.measureText(valueStr) - 2, getStrokeWidth() + getStrokeTop() + textSize / 2 + latitudesSpacing * i, paint);
                    }
                }
                upData = upData - upTemData;
                if (preClose != 0) {
                    upDataRate = (upData - preClose) / preClose * 100;
                }
            }
        } else {
            // Outside mode shows the same values in the margins: prices right-aligned 12 px left
            // of the plot and percents starting 12 px right of it. The margins given to
            // setDrawOutside must be wide enough for the text.
            float upData = upMaxData;
            float upDataRate = preClose != 0 ? (upData - preClose) / preClose * 100 : 0;
            float upTemData = (upMaxData - upMinData) / latitudesUpNum;
            for (int i = 0; i < latitudesUpNum + 1; i++) {
                String valueStr = QuoteUtils.formatGrouped(upDataRate, 2) + "%";
                if ("-0.00%".equals(valueStr)) {
                    valueStr = "0.00%";
                }
                if (QuoteUtils.roundDoubleGrouped(upDataRate, 2) < 0) {
                    paint.setColor(style.getTcv_decrease_color());
                } else if (QuoteUtils.roundDoubleGrouped(upDataRate, 2) > 0) {
                    paint.setColor(style.getTcv_increase_color());
                } else {
                    paint.setColor(style.getTcv_default_color());
                }
                if (i == 0) {
                    canvas.drawText(QuoteUtils.formatGrouped(upData, num), getStrokeLeft() - getStrokeWidth() / 2 - 12 - paint.measureText(QuoteUtils.formatGrouped(upData, num)), getStrokeWidth() + getStrokeTop() + textSize + latitudesSpacing * i, paint);
                    canvas.drawText(valueStr, getWidth() - getStrokeRight() + 12, getStrokeWidth() + getStrokeTop() + textSize + latitudesSpacing * i, paint);
                } else if (i == latitudesUpNum) {
                    canvas.drawText(QuoteUtils.formatGrouped(upData, num), getStrokeLeft() - getStrokeWidth() / 2 - 12 - paint.measureText(QuoteUtils.formatGrouped(upData, num)), getStrokeWidth() + getStrokeTop() + latitudesSpacing * i - 2, paint);
                    canvas.drawText(valueStr, getWidth() - getStrokeRight() + 12, getStrokeWidth() + getStrokeTop() + latitudesSpacing * i - 2, paint);
                } else {
                    if (isVerticalSummetry && (isDrawLatitudesDataCenter || (latitudesUpNum / i == 2))) {
                        canvas.drawText(QuoteUtils.formatGrouped(upData, num), getStrokeLeft() - getStrokeWidth() / 2 - 12 - paint.measureText(QuoteUtils.formatGrouped(upData, num)), getStrokeWidth() + getStrokeTop() + textSize / 2 + latitudesSpacing * i, paint);
                        canvas.drawText(valueStr, getWidth() - getStrokeRight() + 12, getStrokeWidth() + getStrokeTop() + textSize / 2 + latitudesSpacing * i, paint);
                    }
                }
                upData = upData - upTemData;
                if (preClose != 0) {
                    upDataRate = (upData - preClose) / preClose * 100;
                }
            }
        }
    }

    /**
     * Each minute with positive volume gets a vertical bar columnWidth wide, rising volume *
     * downRatio from downChartBottom, so heights start at zero volume rather than at downMinData.
     * The colour compares the minute's price with the previous minute's, or with preClose for the
     * first minute, and an unchanged price counts as an increase. Null entries and zero or
     * negative volumes are skipped.
     */
    private void drawDownColumnChart(Canvas canvas, Paint paint) {
        if (data == null) {
            return;
        }

        paint.setStrokeWidth(columnWidth);
        paint.setAntiAlias(true);
        for (int i = 0; i < data.size() && i < maxDate; i++) {
            if (data.get(i) == null) {
                continue;
            }

            float volume = (float) data.get(i).getVolume();
            if (volume <= 0) {
                continue;
            }

            double afterPrice = data.get(i).getPrice();
            double beforePrice = (i > 0) ? data.get(i - 1).getPrice() : preClose;

            if (afterPrice >= beforePrice) {
                paint.setColor(style.getTcv_increase_color());
            } else {
                paint.setColor(style.getTcv_decrease_color());
            }

            float X = (float) getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * i;
            canvas.drawLine(X, (float) downChartBottom, X, (float) (downChartBottom - volume * downRatio), paint);
        }
    }

    private void drawDownAxisXTitle(Canvas canvas, TextPaint paint, float longestTextWidth) {
        paint.setColor(style.getTcv_default_color());
        paint.setAntiAlias(true);

        if (!isDrawOutside) {
            float downData = downMinData;
            float downTemData = (downMaxData - downMinData) / latitudesDownNum;
            for (int i = 0; i < latitudesDownNum + 1; i++) {
                if (i == latitudesDownNum) {
                    canvas.drawText(QuoteUtils.formatVolume(downData, 2), getStrokeWidth() + getStrokeLeft() + 2, downChartBottom + textSize - latitudesSpacing * i, paint);
                } else if (i == 0) {
                    canvas.drawText("0", getStrokeWidth() + getStrokeLeft() + 2, downChartBottom - latitudesSpacing * i - 2, paint);
                } else {
                    if (isDrawLatitudesDataCenter) {
                        canvas.drawText(QuoteUtils.formatVolume(downData, 2), getStrokeWidth() + getStrokeLeft() + 2, downChartBottom + textSize / 2 - latitudesSpacing * i, paint);
                    }

                }
                downData = downData + downTemData;
            }
        } else {
            float downData = downMinData;
            float downTemData = (downMaxData - downMinData) / latitudesDownNum;
            for (int i = 0; i < latitudesDownNum + 1; i++) {
                if (i == latitudesDownNum) {
                    canvas.drawText(QuoteUtils.formatVolume(downData, 2), getStrokeLeft() - getStrokeWidth() / 2 - 12 - paint.measureText(QuoteUtils.formatVolume(downData, 2)), downChartBottom + textSize - latitudesSpacing * i, paint);
                } else if (i == 0) {
                    canvas.drawText("0", getStrokeLeft() - getStrokeWidth() / 2 - 12 - paint.measureText("0"), downChartBottom - latitudesSpacing * i - 2, paint);
                } else {
                    if (isDrawLatitudesDataCenter || (latitudesDownNum / i == 2)) {
                        canvas.drawText(QuoteUtils.formatVolume(downData, 2), getStrokeLeft() - getStrokeWidth() / 2 - 12 - paint.measureText(QuoteUtils.formatVolume(downData, 2)), downChartBottom + textSize / 2 - latitudesSpacing * i, paint);
                    }
                }
                downData = downData + downTemData;
            }
        }
    }

    /**
     * 绘制时间曲线对应的时间
     *
     * @param canvas
     * @param paint
     * @param buff
     */
    private void drawTime(Canvas canvas, TextPaint paint, ArrayList<String> buff) {
        paint.setColor(style.getTcv_default_color());
        paint.setAntiAlias(true);
        float timedata = 0;
        if (spacing != 0f)
            timedata = upChartBottom + textSize;
        else
            timedata = getHeight();
        for (int i = 0; i < buff.size(); i++) {
            if (i == buff.size() - 1) {
                canvas.drawText(buff.get(i), getWidth() - getStrokeWidth() - getStrokeRight() - 2 - paint.measureText(buff.get(i)), timedata, paint);
            } else if (i == 0)
                canvas.drawText(buff.get(i), getStrokeLeft() + getStrokeWidth() + 2, timedata, paint);
            else
                canvas.drawText(buff.get(i), getStrokeWidth() + getStrokeLeft() + longitudesSpacing * i - paint.measureText(buff.get(i)) / 2, timedata, paint);
        }
    }


    /**
     * Draws the crosshair at (crossX, crossY). Its horizontal and vertical lines stop 12 px short
     * of the centre and are clamped to the price band, a separate vertical line crosses the whole
     * volume band, and a circle of radius 6 marks the point. Then come the value boxes: price at
     * the left edge and signed percent at the right edge, level with crossY, plus volume and time
     * boxes centred on crossX at the bottoms of the volume and price bands.
     */
    private void drawCrossLine(Canvas canvas, Paint paint) {
        if (!isShowCross) {
            return;
        }
        paint.setStrokeWidth(1);
        paint.setColor(style.getCrossline_color());
        paint.setAntiAlias(true);

        /** 横线左 **/
        canvas.drawLine((float) getStrokeLeft() + getStrokeWidth(), crossY, crossX - 12 >= (float) getStrokeLeft() + getStrokeWidth() ? crossX - 12 : (float) getStrokeLeft() + getStrokeWidth(), crossY, paint);
        /** 横线右 **/
        canvas.drawLine(crossX + 12 <= getWidth() - getStrokeWidth() - getStrokeRight() ? crossX + 12 : getWidth() - getStrokeWidth() - getStrokeRight(), crossY, (float) getWidth() - getStrokeWidth() - getStrokeRight(), crossY, paint);
        /** 纵线上 **/
        canvas.drawLine(crossX, (float) getStrokeWidth() + getStrokeTop(), crossX, crossY - 12 >= (float) getStrokeWidth() + getStrokeTop() ? crossY - 12 : (float) getStrokeWidth() + getStrokeTop(), paint);
        /** 纵线下 **/
        canvas.drawLine(crossX, crossY + 12 <= upChartBottom ? crossY + 12 : upChartBottom, crossX, upChartBottom, paint);
        /** 下半部分纵线 **/
        canvas.drawLine(crossX, getHeight() - getStrokeWidth() - getStrokeBottom(), crossX, downChartBottom - downChartHeight, paint);

        Paint cpaint = new Paint();
        cpaint.setColor(style.getCrossline_circle_color());
        cpaint.setAntiAlias(true);
        cpaint.setAlpha(255);
        /** 中心点 **/
        canvas.drawCircle(crossX, crossY, 6, cpaint);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(style.getCrossline_text_color());
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        String leftStr = QuoteUtils.formatGrouped(leftData, num);
        String rright = QuoteUtils.formatGrouped(rightData, 2) + "%";
        if (!isDrawOutside) {
            float drawCrossY = 0f;
            // Keeps the textSize + 6 tall boxes inside the price band. Example: textSize 30 makes
            // them 36 px tall, so with the band spanning 0 to 200, a crossY of 10 moves to 18 and
            // a crossY of 195 moves to 182.
            drawCrossY = (crossY - (textSize + 6f) / 2) <= getStrokeTop() + getStrokeWidth() ? getStrokeTop() + getStrokeWidth() + (textSize + 6f) / 2 : crossY;
            drawCrossY = ((textSize + 6f) / 2 + drawCrossY) >= upChartBottom ? (upChartBottom - (textSize + 6f) / 2) : drawCrossY;
            float padding = sp2px(10);
            Float xlineW = textPaint.measureText(leftStr);
            // Each box is painted twice, first with getWhiteRoundRectPaint and then with
            // getBlackRoundRectPaint from the base class, both built from the shared paint, before
            // its text is drawn on top.
            canvas.drawRoundRect(new RectF(getStrokeLeft() + getStrokeWidth() / 2 + 1, drawCrossY - (textSize + 6) / 2, getStrokeLeft() + getStrokeWidth() / 2 + xlineW + padding, drawCrossY + (textSize + 6) / 2), 5, 5, getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(getStrokeLeft() + getStrokeWidth() / 2 + 1, drawCrossY - (textSize + 6) / 2, xlineW + getStrokeLeft() + getStrokeWidth() / 2 + padding, drawCrossY + (textSize + 6) / 2), 5, 5, getBlackRoundRectPaint(paint));
            textPaint.setColor(leftRightDataColor[0]);
            canvas.drawText(leftStr, getStrokeLeft() + getStrokeWidth() / 2 + padding / 2, drawCrossY + textSize / 2 - 3, textPaint);
            textPaint.setColor(leftRightDataColor[2]);

            // Only a positive percent gets a leading plus; zero is shown without a sign.
            if (rightData > 0) {
                rright = "+" + rright;
            }

            xlineW = textPaint.measureText(rright);
            canvas.drawRoundRect(new RectF(getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding, drawCrossY - (textSize + 6) / 2, getWidth() - getStrokeWidth() / 2 - getStrokeRight() - 1, drawCrossY + (textSize + 6) / 2), 5, 5, getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding, drawCrossY - (textSize + 6) / 2, getWidth() - getStrokeWidth() / 2 - getStrokeRight() - 1, drawCrossY + (textSize + 6) / 2), 5, 5, getBlackRoundRectPaint(paint));
            textPaint.setColor(leftRightDataColor[1]);

            canvas.drawText(rright, getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding / 2, drawCrossY + textSize / 2 - 3, textPaint);

            textPaint.setColor(leftRightDataColor[2]);
            String volume = QuoteUtils.formatVolume(bottomData, 2);
            xlineW = textPaint.measureText(volume);
            float xli = downChartBottom - textSize / 2 - 3;
            float xlin = 0f;
            // Centres the box on crossX, then moves its left edge back inside when the box would
            // cross either plot edge. The time box below is placed the same way.
            xlin = crossX - (xlineW + padding) / 2;
            if (xlin <= getStrokeLeft() + getStrokeWidth() / 2) {
                xlin = getStrokeLeft() + getStrokeWidth() / 2;
            } else if (xlin >= getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding) {
                xlin = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding;
            }

            textPaint.setColor(style.getCrossline_text_color());
            canvas.drawRoundRect(new RectF(xlin, xli - textSize / 2 - 3, xlin + xlineW + padding, downChartBottom), 5, 5, getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(xlin, xli - textSize / 2 - 3, xlineW + xlin + padding, downChartBottom), 5, 5, getBlackRoundRectPaint(paint));
            canvas.drawText(volume, xlin + padding / 2, xli + textSize / 2, textPaint);


            xlineW = textPaint.measureText(bottomTimeData);
            xli = upChartBottom - textSize / 2 - 3;
            xlin = crossX - (xlineW + padding) / 2;
            if (xlin <= getStrokeLeft() + getStrokeWidth() / 2) {
                xlin = getStrokeLeft() + getStrokeWidth() / 2;
            } else if (xlin >= getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding) {
                xlin = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding;
            }

            canvas.drawRoundRect(new RectF(xlin, xli - textSize / 2 - 3, xlin + xlineW + padding, upChartBottom), 5, 5, getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(xlin, xli - textSize / 2 - 3, xlineW + xlin + padding, upChartBottom), 5, 5, getBlackRoundRectPaint(paint));
            canvas.drawText(bottomTimeData, xlin + padding / 2, xli + textSize / 2, textPaint);
        } else {
            // Outside mode puts the price box in the left margin, ending at the plot's left edge,
            // and the percent box in the right margin, starting at the plot's right edge. The
            // bottom boxes are placed as in inside mode. Here all text uses the crosshair text
            // colour instead of the leftRightDataColor entries.
            float drawCrossY = 0f;
            drawCrossY = (crossY - (textSize + 6f) / 2) <= getStrokeTop() + getStrokeWidth() ? getStrokeTop() + getStrokeWidth() + (textSize + 6f) / 2 : crossY;
            drawCrossY = ((textSize + 6f) / 2 + drawCrossY) >= upChartBottom ? (upChartBottom - (textSize + 6f) / 2) : drawCrossY;
            float padding = sp2px(10);
            Float xlineW = textPaint.measureText(leftStr);
            canvas.drawRoundRect(new RectF(getStrokeLeft() - getStrokeWidth() / 2 - xlineW - padding + 1, drawCrossY - (textSize + 6) / 2, getStrokeLeft() - getStrokeWidth() / 2, drawCrossY + (textSize + 6) / 2), 5, 5, getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(getStrokeLeft() - getStrokeWidth() / 2 - xlineW - padding + 1, drawCrossY - (textSize + 6) / 2, getStrokeLeft() - getStrokeWidth() / 2, drawCrossY + (textSize + 6) / 2), 5, 5, getBlackRoundRectPaint(paint));
            canvas.drawText(leftStr, getStrokeLeft() - getStrokeWidth() / 2 - xlineW - padding / 2, drawCrossY + textSize / 2 - 3, textPaint);

            if (rightData > 0) {
                rright = "+" + rright;
            }

            xlineW = textPaint.measureText(rright);
            canvas.drawRoundRect(new RectF(getWidth() - getStrokeRight(), drawCrossY - (textSize + 6) / 2, getWidth() - getStrokeRight() + xlineW + padding, drawCrossY + (textSize + 6) / 2 - 1), 5, 5, getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(getWidth() - getStrokeRight(), drawCrossY - (textSize + 6) / 2, xlineW + getWidth() - getStrokeRight() + padding, drawCrossY + (textSize + 6) / 2 - 1), 5, 5, getBlackRoundRectPaint(paint));
            canvas.drawText(rright, getWidth() - getStrokeRight() + padding / 2, drawCrossY + textSize / 2 - 3, textPaint);



            String volume = QuoteUtils.formatVolume(bottomData, 2);
            xlineW = textPaint.measureText(volume);
            textPaint.setColor(style.getCrossline_text_color());
            float xli = downChartBottom - textSize / 2 - 3;
            float xlin = 0f;
            xlin = crossX - (xlineW + padding) / 2;
            if (xlin <= getStrokeLeft() + getStrokeWidth() / 2) {
                xlin = getStrokeLeft() + getStrokeWidth() / 2;
            } else if (xlin >= getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding) {
                xlin = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding;
            }
            canvas.drawRoundRect(new RectF(xlin, xli - textSize / 2 - 3, xlin + xlineW + padding, downChartBottom), 5, 5, getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(xlin, xli - textSize / 2 - 3, xlineW + xlin + padding, downChartBottom), 5, 5, getBlackRoundRectPaint(paint));
            canvas.drawText(volume, xlin + padding / 2, xli + textSize / 2, textPaint);


            xlineW = textPaint.measureText(bottomTimeData);
            xli = upChartBottom - textSize / 2 - 3;
            xlin = crossX - (xlineW + padding) / 2;
            if (xlin <= getStrokeLeft() + getStrokeWidth() / 2) {
                xlin = getStrokeLeft() + getStrokeWidth() / 2;
            } else if (xlin >= getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding) {
                xlin = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - xlineW - padding;
            }
            canvas.drawRoundRect(new RectF(xlin, xli - textSize / 2 - 3, xlin + xlineW + padding, upChartBottom), 5, 5, getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(xlin, xli - textSize / 2 - 3, xlineW + xlin + padding, upChartBottom), 5, 5, getBlackRoundRectPaint(paint));
            canvas.drawText(bottomTimeData, xlin + padding / 2, xli + textSize / 2, textPaint);
        }


    }

    /**
     * 绘制下半部分的阴影（特定盘口效果）
     **/
    public void drawDownCoverChart(Canvas canvas, Paint paint) {
        if (isShowDownCover) {
            paint.reset();
            paint.setStrokeWidth(getStrokeWidth());
            paint.setColor(getStrokeColor());
            paint.setAntiAlias(true);
            canvas.drawLine(getStrokeLeft(), getHeight() - downChartHeight - getStrokeWidth() - 4,
                    getWidth() - getStrokeRight(),
                    getHeight() - downChartHeight - getStrokeWidth() - 4, paint);
            paint.reset();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, getHeight() - downChartHeight - getStrokeWidth() - 3, getWidth() - getStrokeRight(), getHeight() + getStrokeWidth(), paint);
        }

    }

    /**
     * Inside the plot, a press held for the long-press timeout without moving starts crosshair
     * mode, and later moves drag the crosshair. A short tap reports a click, and lifting or
     * cancelling always hides the crosshair.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // A down point left of the left stroke or right of the right plot edge leaves this
                // and every later event of the gesture to the default View handling.
                if (touchDownX < getStrokeLeft() || touchDownX > getWidth() - getStrokeRight()) {
                    return super.onTouchEvent(event);
                }
                movedX = touchDownX;
                movedY = touchDownY;
                isMoved = false;
                isReleased = false;
                isStartMoved = false;
                if (mRunnable != null) {
                    removeCallbacks(mRunnable);
                    // Restarting the delayed runnable makes only the latest press count. The
                    // parent is told not to intercept, so a scrolling container cannot take the
                    // press while the delay runs.
                    postDelayed(mRunnable, ViewConfiguration.getLongPressTimeout());
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchDownX < getStrokeLeft() || touchDownX > getWidth() - getStrokeRight()) {
                    return super.onTouchEvent(event);
                }
                // A move of more than 50 px on either axis before crosshair mode starts marks the
                // gesture as a scroll, and mRunnable then hands the touch back to the parent
                // instead of showing the crosshair. Once crosshair mode is on, moves no longer set
                // isMoved.
                if ((Math.abs(Math.abs(event.getX()) - Math.abs(touchDownX)) > 50
                        || Math.abs(Math.abs(event.getY()) - Math.abs(touchDownY)) > 50) && !isStartMoved) {
                    isMoved = true;
                }

                if (isStartMoved && !isMoved) {
                    movedX = event.getX();
                    movedY = event.getY();
                    viewCrossLineSimple();
                }
                // Move events also go to the default handling, and its result is what this method
                // returns for them.
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchDownX < getStrokeLeft() || touchDownX > getWidth() - getStrokeRight()) {
                    return super.onTouchEvent(event);
                }
                break;
            // 当手指离开屏幕时当前十字星隐藏
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchDownX < getStrokeLeft() || touchDownX > getWidth() - getStrokeRight()) {
                    return super.onTouchEvent(event);
                }
                // A tap is a release with no crosshair, no scroll and less than 30 px of travel on
                // each axis; only then does the click listener fire.
                if (!isStartMoved && !isMoved &&
                        Math.abs(Math.abs(event.getX()) - Math.abs(touchDownX)) < 30
                        && Math.abs(Math.abs(event.getY()) - Math.abs(touchDownY)) < 30) {
                    if (mOnTimeChartClickListener != null) {
                        mOnTimeChartClickListener.click(this);
                    }
                }

                // isReleased makes a still-pending mRunnable release the parent instead of
                // starting the crosshair. Listeners are told through isMove that the crosshair is
                // hidden, and the view redraws without it.
                isReleased = true;
                isShowCross = false;
                isStartMoved = false;
                if (timeListener != null) timeListener.isMove(this, isShowCross, crossX);
                invalidate();
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }


    /**
     * 设置TimesList
     * @param data
     * @param upDataMax
     * @param upDataMin
     * @param downDataMin
     * @param preClose
     * @param highLow true：不按数据重新计算最高最低价
     */
    public void setTimesList(List<TimeData> data, float upDataMax, float upDataMin, float downDataMin, float preClose, boolean highLow) {
        // Only queues the work: the list and the ranges change later on the worker thread, and the
        // view redraws through postInvalidate once they are published. The list object itself is
        // stored and read by later frames.
        executorService.execute(new TimeListThread(data, upDataMax, upDataMin, downDataMin, preClose, highLow));
    }

    /**
     * 清空数据
     */
    public void cleanInvalidate() {
        // The drawing methods return early for a null list, so the next frame shows only the grid
        // and labels. The ranges keep their previous values.
        data = null;
        invalidate();
    }

    /**
     * 设置字体大小
     */
    public GridChartView setTextSize(float textSize) {
        // Pixel size, used as given by the next onDraw; nothing is redrawn here.
        this.textSize = textSize;
        return this;
    }

    /**
     * 获取字体大小
     *
     * @return
     */
    public float gettextSize() {
        return this.textSize;
    }

    /**
     * 设置纵线数目
     */
    public GridChartView setLongitudesNum(int longitudesNum) {
        // Values below 3 become 3; a later setLongitudesTheme overwrites this count.
        this.longitudesNum = longitudesNum < 3 ? 3 : longitudesNum;
        return this;
    }

    /**
     * 设置横线间距上数目
     */
    public GridChartView setLatitudesUpNum(int latitudesUpNum) {
        // Values below 3 are replaced by the default 4, not by 3.
        this.latitudesUpNum = latitudesUpNum < 3 ? 4 : latitudesUpNum;
        return this;
    }

    /**
     * 设置纵线颜色
     */
    public GridChartView setLongitudesColor(int longitudesColor) {
        this.longitudesColor = longitudesColor;
        return this;
    }

    /**
     * 设置纵横线条粗细
     */
    public GridChartView setLatLongWidth(float width) {
        // Widths below 1 px become 1 px.
        this.latLongWidth = width < 1f ? 1f : width;
        return this;
    }

    /**
     * 是否显示经线
     *
     * @return
     */
    public boolean isDrawLongitudes() {
        return isDrawLongitudes;
    }

    /**
     * 设置是否显示经线
     */
    public GridChartView setDrawLongitudes(boolean drawLongitudes) {
        isDrawLongitudes = drawLongitudes;
        return this;
    }

    /**
     * 是否显示纬线
     *
     * @return
     */
    public boolean isDrawLatitudes() {
        return isDrawLatitudes;
    }

    /**
     * 设置是否显示纬线
     */
    public GridChartView setDrawLatitudes(boolean drawLatitudes) {
        isDrawLatitudes = drawLatitudes;
        return this;
    }


    /**
     * 设置分时单行时间框高度
     **/
    public void setSpacing(float spacing) {
        // Above 20, the band height is stored and textSize becomes half of it; for example, 24
        // gives 12 px text. Values strictly between 0 and 10 leave both fields unchanged. Any
        // other value, including 0 and 10 to 20, is stored as the band height alone, and 0 removes
        // the time band.
        if (spacing < 10 && spacing > 0) {

        } else if (spacing > 20) {
            this.spacing = spacing;
            this.textSize = spacing / 2;
        } else {
            this.spacing = spacing;
        }
    }

    /**
     * 设置分时线条数
     **/
    public void setLongitudesTheme(int longitudesTheme) {
        // Pairs each theme with its line count and its minute slots: 340 for theme 1, 390 for
        // themes 2 and 3, 240 for themes 4 and 6, and 330 for theme 5. An unknown value changes
        // neither field but is still stored. The worker's range scan also stops at maxDate, so the
        // theme should be set before setTimesList.
        if (longitudesTheme == LongitudesTheme.theme1) {
            longitudesNum = 4;
            maxDate = 340;
        } else if (longitudesTheme == LongitudesTheme.theme2) {
            longitudesNum = 5;
            maxDate = 390;
        } else if (longitudesTheme == LongitudesTheme.theme3) {
            longitudesNum = 5;
            maxDate = 390;
        } else if (longitudesTheme == LongitudesTheme.theme4) {
            longitudesNum = 3;
            maxDate = 240;
        } else if (longitudesTheme == LongitudesTheme.theme5) {
            longitudesNum = 4;
            maxDate = 330;
        } else if (longitudesTheme == LongitudesTheme.theme6) {
            longitudesNum = 3;
            maxDate = 240;
        }
        this.longitudesTheme = longitudesTheme;
    }

    /**
     * 设置轴文字是否在容器内
     **/
    public void setDrawOutside(boolean drawOutside, float left, float right) {
        // Inside mode fixes both side strokes at 1; outside mode uses the given left and right
        // values as room for the labels. Either way, the view redraws.
        isDrawOutside = drawOutside;
        if (!isDrawOutside) {
            setStrokeLeft(1);
            setStrokeRight(1);
        } else {
            setStrokeLeft(left);
            setStrokeRight(right);
        }
        invalidate();
    }


    /**
     * 设置保留位数
     **/
    public void setNum(int num) {
        // Affects the price axis labels and the crosshair price; percents and volumes keep 2
        // places.
        this.num = num;
        invalidate();
    }


    /**
     * Plain int constants, so any int can reach setLongitudesTheme; values outside 1 to 6 select
     * no grid.
     */
    public static class LongitudesTheme {
        /**
         * 主题1 港股
         */
        public static final int theme1 = 1;
        /**
         * 主题2 美股
         */
        public static final int theme2 = 2;
        /**
         * 主题3 10:30-17:00
         */
        public static final int theme3 = 3;

        /**
         * 主题4 09:30-15:00（默认）
         */
        public static final int theme4 = 4;

        /**
         * 主题5 04:00-09:30
         */
        public static final int theme5 = 5;

        /**
         * 主题6 16:00-20:00
         */
        public static final int theme6 = 6;


        /**
         * Case-insensitive prefix match: a code starting with HK gives theme 1 and one starting
         * with US gives theme 2. Anything else, including null, gives theme 4.
         */
        public static int getLongitudesThemeByCode(String code) {
            if (code != null && code.toUpperCase().startsWith("HK"))
                return LongitudesTheme.theme1;
            else if (code != null && code.toUpperCase().startsWith("US"))
                return LongitudesTheme.theme2;
            else
                return LongitudesTheme.theme4;
        }
    }


    /**
     * 显示分时十字星的点击监听
     */
    public interface OnTimeChartClickListener {
        /**
         * Called from onTouchEvent for a short tap that did not open the crosshair.
         */
        void click(View v);
    }

    /**
     * 显示分时十字星
     */
    public interface OnTimeListener {
        /**
         * isMove reports the crosshair's visibility and x after each selection and on release;
         * listener receives the whole list and the selected index.
         */
        void isMove(View v, boolean isMove, float x);
        void listener(View v, List<TimeData> mz, int index);
    }

    /**
     * 显示分时十字星
     */
    public void setOnTimeListener(OnTimeListener l) {
        this.timeListener = l;
    }

    private void viewCrossLine() {
        if (data == null || data.size() <= 0) {
            return;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        for (int i = 0; i < data.size() - 1 && i < maxDate - 1; i++) {
            float Y1 = (float) (upChartBottom - (data.get(i).getPrice() - upMinData) * upRatio);
            float Y2 = (float) (upChartBottom - (data.get(i + 1).getPrice() - upMinData) * upRatio);
            float X1 = (float) getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * i;
            float X2 = (float) getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * (i + 1);
            /** 相邻两点间距 **/
            float lintW = X2 - X1;
            /** 滑动点距前一个点的距离 **/
            float dex = movedX - X1;
            if (movedX >= X1 && movedX < X2) {
                isShowCross = true;

                /** 靠近前一个数据时移动到前一个数据 **/
                if (dex <= lintW / 2) {
                    crossX = X1;
                    crossY = Y1;
                    leftData = (float) data.get(i).getPrice();
                    rightData = (float) data.get(i).getRate();
                    bottomData = (float) data.get(i).getVolume();
                    bottomTimeData = QuoteUtils.formatTime("HH:mm", data.get(i).getTime() * 1000L);

                    int dataColor = style.getTcv_default_color();
                    if (rightData > 0) {
                        dataColor = style.getTcv_increase_color();
                    } else {
                        dataColor = style.getTcv_decrease_color();
                    }
                    leftRightDataColor = new int[]{dataColor, dataColor, style.getTcv_default_color()};

                    if (timeListener != null) {
                        timeListener.listener(this, data, i);
                        timeListener.isMove(this, isShowCross, crossX);
                    }

                } else {
                    crossX = X2;
                    crossY = Y2;
                    leftData = (float) data.get(i).getPrice();
                    rightData = (float) data.get(i).getRate();
                    bottomData = (float) data.get(i).getVolume();
                    bottomTimeData = QuoteUtils.formatTime("HH:mm", data.get(i).getTime() * 1000L);

                    int dataColor = style.getTcv_decrease_color();
                    if (rightData > 0) {
                        dataColor = style.getTcv_increase_color();
                    } else {
                        dataColor = style.getTcv_decrease_color();
                    }
                    leftRightDataColor = new int[]{dataColor, dataColor, style.getTcv_default_color()};

                    if (timeListener != null) {
                        timeListener.listener(this, data, i + 1);
                        timeListener.isMove(this, isShowCross, crossX);
                    }
                }
                invalidate();
                break;
            } else if (movedX >= X2 && (i + 1 == data.size() - 1
                    || i + 1 == maxDate - 1)) {
                /** 直接最后一个 **/
                isShowCross = true;
                crossX = X2;
                crossY = Y2;
                leftData = (float) data.get(i).getPrice();
                rightData = (float) data.get(i).getRate();
                bottomData = (float) data.get(i).getVolume();
                bottomTimeData = QuoteUtils.formatTime("HH:mm", data.get(i).getTime() * 1000L);

                int dataColor = style.getTcv_default_color();
                if (rightData > 0) {
                    dataColor = style.getTcv_increase_color();
                } else {
                    dataColor = style.getTcv_decrease_color();
                }
                leftRightDataColor = new int[]{dataColor, dataColor, style.getTcv_default_color()};

                if (timeListener != null) {
                    timeListener.listener(this, data, i + 1);
                    timeListener.isMove(this, isShowCross, crossX);
                }
                invalidate();
                break;
            }
        }
    }

    /**
     * @return true：激活十字星   false：隐藏十字星
     */
    public boolean isShowCross() {
        return isShowCross;
    }

    /**
     * isStartMoved is true while crosshair mode is active. mRunnable sets it, and it is cleared on
     * each down and each release.
     */
    private Runnable mRunnable;
    private boolean isStartMoved;

    /**
     * Snaps movedX to the nearest minute by rounding its distance from the first point in units of
     * dataSpacing, then clamps the index to the list. Example: first point at x = 3, dataSpacing 4
     * and movedX 14 give rint(11 / 4) = rint(2.75) = 3, selecting minute 3 at x = 15. The
     * crosshair takes that minute's price, rate, volume and time (seconds times 1000, formatted
     * HH:mm), and both listener methods receive the index.
     */
    private void viewCrossLineSimple() {
        if (data == null || data.size() <= 0) {
            return;
        }
        // Keeps the parent from intercepting while the finger drags the crosshair.
        getParent().requestDisallowInterceptTouchEvent(true);
        int point = (int) Math.rint((movedX - (getStrokeWidth() + getStrokeLeft() + 1)) / dataSpacing);
        if (point >= data.size() - 1) {
            point = data.size() - 1;
        } else if (point <= 0) {
            point = 0;
        }
        if (point > maxDate) {
            isShowCross = false;
        } else {
            TimeData data = this.data.get(point);
            isShowCross = true;
            crossX = getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * point;
            crossY = (float) (upChartBottom - (data.getPrice() - upMinData) * upRatio);
            leftData = (float) data.getPrice();
            rightData = (float) data.getRate();
            bottomData = (float) data.getVolume();
            bottomTimeData = QuoteUtils.formatTime("HH:mm", data.getTime() * 1000L);

            // A positive rate uses the increase colour, and zero or a negative rate uses the
            // decrease colour, for both the price and percent entries.
            int dataColor = style.getTcv_default_color();
            if (rightData > 0) {
                dataColor = style.getTcv_increase_color();
            } else {
                dataColor = style.getTcv_decrease_color();
            }
            leftRightDataColor = new int[]{dataColor, dataColor, style.getTcv_default_color()};

            if (timeListener != null) {
                timeListener.listener(this, this.data, point);
                timeListener.isMove(this, isShowCross, crossX);
            }

            //绘制cross
            invalidate();
        }
    }

    /**
     * 设置监听
     */
    public void setOnTimeChartClickListener(OnTimeChartClickListener mOnTimeChartClickListener) {
        this.mOnTimeChartClickListener = mOnTimeChartClickListener;
    }

    /**
     * 计算分时数据范围的线程
     */
    class TimeListThread implements Runnable {
        /**
         * Carries one setTimesList call to the worker. Its fields start as the caller's values and
         * are overwritten by the computed range, and the view sees them only after they are copied
         * under the lock.
         */
        private List<TimeData> data;
        private float upMaxData;
        private float downMaxData;
        private float upMinData;
        private float downMinData;
        private float preClose;
        private boolean isHighLow;

        private TimeListThread(List<TimeData> data, float upMaxData, float upMinData, float downMinData, float preClose, boolean isHighLow) {
            this.data = data;
            this.upMaxData = upMaxData;
            this.upMinData = upMinData;
            this.downMinData = downMinData;
            this.preClose = preClose;
            this.isHighLow = isHighLow;
        }

        @Override
        public void run() {
            // running is true for the duration of a run, and a run that finds it already true
            // returns without changing anything.
            if (running) return;
            running = true;
            float mHigh = 0f;
            // For a non-empty list, each bound starts from the caller's value when it is above 0,
            // otherwise from the first price. A positive caller maximum therefore acts as a floor
            // for the maximum, and a positive minimum as a ceiling for the minimum. Example: a
            // caller maximum of 10.2 with prices up to 10.1 keeps 10.2.
            if (data != null && data.size() > 0) {
                downMaxData = (float) data.get(0).getVolume();
                mHigh = upMaxData > 0 ? upMaxData : (float) data.get(0).getPrice();
                upMaxData = mHigh;
                upMinData = upMinData > 0 ? upMinData : (float) data.get(0).getPrice();

                for (int i = 0; i < data.size() && i < maxDate; i++) {
                    // With isHighLow, the caller's price bounds are kept and only the volume
                    // maximum is scanned. Only the first maxDate entries are considered either
                    // way.
                    if (!isHighLow) {
                        mHigh = data.get(i).getPrice() < mHigh ? mHigh : (float) data.get(i).getPrice();
                        upMaxData = mHigh;
                        upMinData = data.get(i).getPrice() > upMinData ? upMinData : (float) data.get(i).getPrice();
                    }
                    downMaxData = data.get(i).getVolume() < downMaxData ? downMaxData : (float) data.get(i).getVolume();
                }
            } else {
                // A null or empty list collapses both price bounds onto preClose and sets the
                // volume maximum to 0.
                downMaxData = 0f;
                mHigh = preClose;
                upMaxData = mHigh;
                upMinData = preClose;
            }
            // Publishes the list and all ranges together under the view lock that onDraw holds, so
            // a frame never mixes an old list with new ranges.
            synchronized (TimeChartView.this) {
                TimeChartView.this.data = data;

                // A range collapsed onto preClose is widened to 90% to 110% of it (for example, 10
                // becomes 9 to 11), so upRatio does not divide by zero.
                if (upMaxData == upMinData && upMinData == preClose) {
                    TimeChartView.this.upMaxData = 1.1f * upMaxData;
                    TimeChartView.this.upMinData = 0.9f * upMinData;
                } else {
                    TimeChartView.this.upMaxData = upMaxData;
                    TimeChartView.this.upMinData = upMinData;
                }

                TimeChartView.this.downMinData = downMinData;
                TimeChartView.this.downMaxData = downMaxData;
                TimeChartView.this.preClose = preClose;
            }

            // Uses postInvalidate because this runs on the worker thread. The redraw is skipped
            // while the crosshair is shown, and the new data then appears on the next redraw.
            if (!isShowCross) {
                postInvalidate();
            }
            running = false;
        }
    }

    boolean running = false;

    private boolean isAlive(Thread thread) {
        return thread != null && thread.isAlive();
    }

    /**
     * After 500 ms on the handler's thread, reports the whole list and its last index to the
     * listener; an empty list reports index 0.
     */
    public void notifyMa() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timeListener != null && data != null)
                    timeListener.listener(TimeChartView.this, TimeChartView.this.data, data.size() - 1 >= 0 ? data.size() - 1 : 0);
            }
        }, 500);
    }

    /**
     * Read by drawDownCoverChart on the next frame; the setter does not redraw.
     */
    private boolean isShowDownCover;

    public void setIsShowDownCover(boolean isShowDownCover) {
        this.isShowDownCover = isShowDownCover;
    }
}
