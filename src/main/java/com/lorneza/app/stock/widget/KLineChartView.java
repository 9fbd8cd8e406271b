/*
 * Renders a scrollable, zoomable two-pane candlestick chart: the upper pane holds candles with MA
 * or BOLL lines, and the lower pane holds one selected indicator. setData moves the visible window
 * start (position) and posts NotifyRunnable, which fills in indicator values through
 * IndexCalculation and then swaps the list in. Each onDraw recomputes the pane geometry, the
 * visible value ranges and the pixel-per-unit ratios, and every draw helper then uses them to map
 * values to y. Touch code changes position by drag or fling and candleNum by two-finger zoom. A
 * long press shows a crosshair, and selections are reported to KLineListener, with each change
 * redrawn through invalidate.
 */
package com.lorneza.app.stock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.quote2.QuoteUtils;

import java.util.ArrayList;

/**
 * Builds on GridChartView for the stroke insets (getStrokeLeft, getStrokeTop and the rest), sp2px
 * and the style object that supplies every color. All layout values here are derived from those
 * insets on each draw, so changing an inset moves both panes, the labels and the touch hit-testing
 * together.
 */
public class KLineChartView extends GridChartView {
    /*上横坐标默认线数*/
    private final int DEFAULT_LATITUDE_UP_NUM = 4;
    /*下横坐标默认线数*/
    private final int DEFAULT_LATITUDE_DOWN_NUM = 2;
    /*默认竖坐标线数*/
    private final int DEFAULT_LONGITUDE_NUM = 4;
    /*主图表默认高度占比*/
    private final float DEFAULT_UP_RATIO = 0.75f;
    /*默认网格颜色*/
    private final int DEFAULT_LATITUDE_COLOR = 0xFF343B4A;
    /*默认网格线宽*/
    private final float DEFAULT_LATLONGWIDTH = 1.0f;
    /*默认文字大小*/
    private final float DEFAULT_TEXT_SIZE = 10.0f;
    /*默认指标文字大小*/
    private final float DEFAULT_INDEX_TEXT_SIZE = 10.0f;
    /*默认显示蜡烛数*/
    private final int DEFAULT_CANDLE_NUM = 60;
    /*上横坐标线数*/
    protected int latitudesUpNum = DEFAULT_LATITUDE_UP_NUM;
    /*下横坐标线数*/
    protected int latitudesDownNum = DEFAULT_LATITUDE_DOWN_NUM;
    /*竖坐标线数*/
    protected int longitudesNum = DEFAULT_LONGITUDE_NUM;
    /*网格颜色*/
    private int latLngColor = DEFAULT_LATITUDE_COLOR;
    /*网格线宽*/
    private float latLongWidth = DEFAULT_LATLONGWIDTH;
    /*主图表高度占比*/
    private float upRatio = DEFAULT_UP_RATIO;
    /*网格文字大小*/
    private float textSize;
    /*指标文字大小*/
    private float indexTextSize;
    /*横坐标文字之间的间隔*/
    private float spacing;
    /*指标文字默认占用高度*/
    private float indexTextHeight;
    /*上部图表上横线数据之间的间距*/
    private float upLatitudesSpacing;
    /*上部图表竖线之间的间距*/
    private float longitudesSpacing;
    /*底部图表上横线数据之间的间距*/
    private float downLatitudesSpacing;
    /*K线宽间距*/
    private float dataSpacing;
    /*当前显示蜡烛数*/
    private int candleNum = DEFAULT_CANDLE_NUM;
    /*最大显示蜡烛数*/
    private int maxCandleNum = 480;
    /*最小显示蜡烛数*/
    private int minCandleNum = 60;

    /*上部图表数据的最大值和最小值*/
    private float upMaxData;
    /**
     * Recomputed on every onDraw from the visible window only. When it equals upMaxData,
     * upDataRatio is forced to 0, so every price maps onto upChartBottom instead of dividing by
     * zero.
     */
    private float upMinData;
    /*上部数据和图表高度值之间的转换比例*/
    private float upDataRatio;

    /*顶部图表高度*/
    protected float upChartHeight;
    /*顶部图表底边的Y坐标*/
    protected float upChartBottom;

    /*图表宽度*/
    private float viewWidth;
    /*图表高度*/
    private float viewHeight;

    /*底部图表竖线高度*/
    protected float downChartHeight;
    /*底部图表底边的Y坐标*/
    protected float downChartBottom;
    /*底部图表数据的最大值和最小值*/
    private float downMaxData;
    /**
     * Lower bound of the lower pane's value range, set by the indicator branch in onDraw. For VOL
     * it is pinned to 0 so bars grow from the bottom edge. For MACD it is made the negative of the
     * larger magnitude so that zero sits at mid-height.
     */
    private float downMinData;
    /*底部数据和图表高度值之间的转换比例*/
    private float downDataRatio;

    /*顶部和底部数据的颜色*/
    private int[] upColors;
    /**
     * Color arrays handed to KLineListener with every transferData call. NotifyRunnable sets them
     * when data arrives, and the draw helpers overwrite them with the array they actually used.
     */
    private int[] downColors;

    /**
     * A single reusable runnable. setData removes any pending post of it before posting again, so
     * when calls come in quick succession only the most recent data set is processed.
     */
    private NotifyRunnable notifyRunnable = new NotifyRunnable();

    /*当前处理的数据*/
    private ArrayList<KLineData> data;

    /**
     * Recreated on every onDraw and shared by all text helpers, which each set size and color
     * before drawing. drawDownIndex passes this field to drawIndexText instead of taking a
     * parameter, so it must already exist when the lower pane draws.
     */
    private TextPaint textPaint;

    /*绘制时起始数据的位置*/
    private int position;

    /**
     * Close price of the candle under the crosshair, formatted with num decimals into the price
     * box at the left edge.
     */
    private double leftData;
    /**
     * Volume of the crosshair candle. It is drawn in the lower-pane box only when the lower
     * indicator is VOL or BOLL.
     */
    private double bottomData;
    /**
     * Formatted time of the crosshair candle. drawCrossLine measures it unconditionally, so it has
     * to be assigned before isShowCrossLine becomes true, and both crosshair calculators do that
     * in that order.
     */
    private String bottomTimeData;
    /*十字线X轴和Y轴位置*/
    private float crossX;
    private float crossY;
    /**
     * Absolute index into data of the crosshair candle. While the crosshair is shown, drawUpIndex
     * and drawDownIndex print this record's values instead of the last visible record's.
     */
    private int crossIndex;
    /**
     * Set to true only by the crosshair calculators. It is cleared on finger up or cancel, when
     * the finger leaves the visible window, and when new data arrives outside a drag or zoom.
     */
    private boolean isShowCrossLine;
    /**
     * Receives a tap: a gesture that never left mode 0 and moved less than 30px on both axes.
     */
    private OnKLineChartClickListener clickL;
    /*十字线左侧和底部指标数据的颜色 0 为上部分图表 1 为底部分图表*/
    private int[] leftRightDataColor;
    /**
     * Told each time a drag step ends with position at 0. It fires again for every further step
     * while the drag stays pressed against the left end.
     */
    private OnSlideEdgeListener slideL;

    private final int TOUCH_DRAG = 1;
    private final int TOUCH_ZOOM = 2;
    private boolean fingerZoom = true;
    private final int TOUCH_ADSORPTION = 3;
    /**
     * 0 means the gesture is still undecided. It becomes TOUCH_DRAG after more than 50px of
     * horizontal travel, TOUCH_ZOOM when a second finger lands more than 10px away, and
     * TOUCH_ADSORPTION when the long-press runnable fires. It is reset to 0 on up, cancel and
     * pointer up.
     */
    private int touchMode;
    /**
     * Raw screen x (and y) at which the last drag step was applied. performDrag measures finger
     * travel from here and moves it forward after every step, so any fractional slot left over is
     * dropped rather than accumulated.
     */
    private float moveX;
    private float moveY;
    /**
     * Set by any movement that counts as a gesture. mRunnable checks it so that a long press is
     * not turned into a crosshair once the finger has moved.
     */
    private boolean isMoved;
    /**
     * Set on up or cancel so that a long-press runnable still pending after the finger has lifted
     * does nothing.
     */
    private boolean isReleased;
    /**
     * View-relative position of ACTION_DOWN. Every later action compares downX with the horizontal
     * insets, so a gesture that began beside the grid is handed to the parent class from start to
     * finish.
     */
    private float downX;
    private float downY;
    /**
     * Assigned only by NotifyRunnable, so it stays null until the first data set is processed.
     * onDraw and drawUpLine treat any value other than BOLL, including null, as MA.
     */
    private IndexType mUpIndexType;
    private IndexType mDownIndexType;

    /**
     * When true, the axis labels and the crosshair price box are right-aligned to the left of
     * getStrokeLeft(), outside the grid, instead of inside its left edge.
     */
    private boolean isDrawOutside;

    private DashPathEffect mDashPathEffect;

    public boolean isDrawLatitudesDataCenter() {
        return isDrawLatitudesDataCenter;
    }

    public void setDrawLatitudesDataCenter(boolean drawLatitudesDataCenter) {
        isDrawLatitudesDataCenter = drawLatitudesDataCenter;
    }

    /**
     * When false, intermediate grid labels are skipped. On the upper axis, and on the lower axis
     * in outside mode, the label where count / i == 2 in integer division still appears: with 4
     * upper lines, i = 1 gives 4, i = 2 gives 2 and i = 3 gives 1, so only the middle line keeps
     * its value.
     */
    private boolean isDrawLatitudesDataCenter = true;

    public boolean isDrawRF() {
        return isDrawRF;
    }

    public void setDrawRF(boolean drawRF) {
        isDrawRF = drawRF;
    }

    /**
     * Enables the fixed label that drawDescText right-aligns at the bottom of the upper pane.
     */
    private boolean isDrawRF = true;
    /**
     * When false, onDraw sets indexTextHeight to 0 so the indicator legend rows take no vertical
     * space, and drawUpIndex and drawIndexText return without drawing.
     */
    private boolean isDrawIndexDesc = false;

    public void setDrawIndexDesc(boolean drawIndexDesc) {
        isDrawIndexDesc = drawIndexDesc;
    }

    /**
     * 设置手指是否能缩放K线
     * Sets if fingers can zoom the KLineChartView
     */
    public void setFingerZoom(boolean enabled) {
        // When disabled, a second finger still puts the gesture into TOUCH_ZOOM, but ACTION_MOVE
        // skips performZoom and breaks out early. The chart then neither zooms nor drags until a
        // pointer lifts.
        this.fingerZoom = enabled;
    }

    /**
     * Enables the price labels that drawHighLow places at the candles holding the visible window's
     * extremes.
     */
    private boolean isDrawHighLow = true;

    public void setDrawHighLow(boolean drawHighLow) {
        isDrawHighLow = drawHighLow;
    }


    /**
     * Each constructor runs initValue after the parent constructor. initValue reads style and
     * sp2px from GridChartView, so both must be ready once the parent constructor has returned.
     */
    public KLineChartView(Context context) {
        super(context);
        initValue();
    }

    public KLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValue();
    }

    public KLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValue();
    }

    /**
     * Converts the 10sp defaults to pixels through sp2px. The gap between the panes and each
     * legend row are 1.2 times their text size: if sp2px(10) returned 30, then spacing and
     * indexTextHeight would both be 36px.
     */
    private void initValue() {
        touchMode = 0;
        textSize = sp2px(DEFAULT_TEXT_SIZE);
        indexTextSize = sp2px(DEFAULT_INDEX_TEXT_SIZE);
        spacing = textSize * 1.2f;
        indexTextHeight = indexTextSize * 1.2f;
        position = 0;
        isShowCrossLine = false;
        mDownIndexType = IndexType.No;
        isDrawOutside = false;
        // The style color replaces DEFAULT_LATITUDE_COLOR, so the constant only matters as the
        // field initializer, which runs before the constructors do.
        latLngColor = style.getLatitude_color();
        // A dash pattern of 5px on and 5px off, with no phase offset.
        mDashPathEffect = new DashPathEffect(new float[]{5, 5}, 0);

        // Turns off the parent's four border visibility flags. Only the grid lines drawn here
        // frame the chart.
        isLeftVisible = false;
        isRightVisible = false;
        isTopVisible = false;
        isBottomVisible = false;
    }

    /**
     * Redoes all layout and range work on each frame before drawing. The order is pane geometry,
     * then the visible max and min for both panes, then the value-to-pixel ratios, and only after
     * that the helpers, which all read those fields. The grid is painted first so data covers it,
     * candles come before the average lines that overlay them, axis labels follow the data, and
     * the crosshair is drawn last so it sits on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With the legend disabled, its reserved height is removed before any geometry below uses
        // it.
        if (!isDrawIndexDesc) {
            indexTextHeight = 0;
        }

        //获取View的高度
        viewHeight = getHeight();
        viewWidth = getWidth();

        // Both panes share the height left after borders, insets, the time-label gap and two
        // legend rows, split by upRatio. For example, a height of 1000 with stroke width 1, zero
        // top and bottom insets, spacing 36 and no legend leaves 962, so the upper pane gets 721.5
        // and the lower gets 240.5. upChartBottom is then 721.5 + 1 = 722.5.
        upChartHeight = (viewHeight - (getStrokeWidth() * 2) - getStrokeTop() - getStrokeBottom() - spacing - (2 * indexTextHeight)) * upRatio;
        upChartBottom = upChartHeight + getStrokeWidth() + getStrokeTop() + indexTextHeight;

        //根据竖线数量计算竖线之间的间距
        longitudesSpacing = (viewWidth - ((getStrokeWidth() * 2) + getStrokeLeft() + getStrokeRight())) / longitudesNum;
        //上图表横线之间的间距
        upLatitudesSpacing = upChartHeight / latitudesUpNum;


        //计算下部图表的高度
        downChartHeight = (viewHeight - (getStrokeWidth() * 2) - getStrokeTop() - getStrokeBottom() - spacing - (2 * indexTextHeight)) * (1 - upRatio);
        // The lower pane is anchored to the bottom of the view. The gap between upChartBottom and
        // the top of the lower pane holds the time labels and the lower legend.
        downChartBottom = viewHeight - getStrokeWidth() - getStrokeBottom();
        downLatitudesSpacing = downChartHeight / latitudesDownNum;

        //根据蜡烛数获取到每一个蜡烛所占据的宽度
        //画布宽度减去左右间距再减去左右padding
        dataSpacing = (viewWidth - ((getStrokeWidth() * 2) + getStrokeLeft() + getStrokeRight())) / candleNum;

        // Before the scan, the ranges start from 0. Each lower-pane branch below then seeds both
        // of its bounds from the record at position before widening them.
        upMaxData = 0;
        upMinData = 0;
        downMaxData = 0;

        // position is used directly as an index. setData, setCandleNum, dragging and flinging keep
        // it between 0 and size - candleNum when there are enough records, and zooming keeps it at
        // 0 or above.
        if (data != null && data.size() > 0) {
            upMaxData = (float) data.get(position).getHighPrice();
            upMinData = (float) data.get(position).getLowPrice();

            // Scans the window [position, position + candleNum), cut off at the end of the list.
            // For example, with 100 records, position 70 and candleNum 60, the scan covers records
            // 70 to 99.
            for (int i = position; i < data.size() && i < candleNum + position; i++) {
                upMaxData = upMaxData < (float) data.get(i).getHighPrice() ? (float) data.get(i).getHighPrice() : upMaxData;
                upMinData = upMinData < data.get(i).getLowPrice() ? upMinData : (float) data.get(i).getLowPrice();
                // With BOLL in the upper pane, the bands widen the price range. Otherwise MA5,
                // MA10 and MA20 widen it, and each counts only from the absolute record index in
                // its guard. drawUpLine uses the same thresholds, so every line it draws fits
                // inside the pane.
                if (mUpIndexType == IndexType.BOLL) {
                    if (i >= 25) {
                        upMaxData = upMaxData < (float) data.get(i).getBoll().getUpper() ? (float) data.get(i).getBoll().getUpper() : upMaxData;
                        upMinData = upMinData < data.get(i).getBoll().getLower() ? upMinData : (float) data.get(i).getBoll().getLower();
                    }
                } else {
                    if (i >= 4) {
                        upMaxData = upMaxData < data.get(i).getDayMovingAverage().getMa5() ? (float) data.get(i).getDayMovingAverage().getMa5() : upMaxData;
                        upMinData = upMinData < data.get(i).getDayMovingAverage().getMa5() ? upMinData : (float) data.get(i).getDayMovingAverage().getMa5();

                        if (i >= 9) {
                            upMaxData = upMaxData < data.get(i).getDayMovingAverage().getMa10() ? (float) data.get(i).getDayMovingAverage().getMa10() : upMaxData;
                            upMinData = upMinData < data.get(i).getDayMovingAverage().getMa10() ? upMinData : (float) data.get(i).getDayMovingAverage().getMa10();

                            if (i >= 19) {
                                upMaxData = upMaxData < data.get(i).getDayMovingAverage().getMa20() ? (float) data.get(i).getDayMovingAverage().getMa20() : upMaxData;
                                upMinData = upMinData < data.get(i).getDayMovingAverage().getMa20() ? upMinData : (float) data.get(i).getDayMovingAverage().getMa20();
                            }
                        }
                    }
                }
            }

            // Volume bars rise from zero, so the lower bound stays 0. Only the maximum is widened,
            // by the volume and its three averages.
            if (mDownIndexType == IndexType.VOL) {
                downMaxData = (float) data.get(position).getVolume().getNum();
                downMinData = 0;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getVolume().getNum() ? (float) data.get(i).getVolume().getNum() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getVolume().getMa5() ? (float) data.get(i).getVolume().getMa5() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getVolume().getMa10() ? (float) data.get(i).getVolume().getMa10() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getVolume().getMa20() ? (float) data.get(i).getVolume().getMa20() : downMaxData;
                }
            } else if (mDownIndexType == IndexType.MACD) {
                // MACD seeds both bounds from the first visible DIFF and then widens them with
                // DIFF, DEA and the histogram value of each visible record.
                downMaxData = (float) data.get(position).getMacd().getDiff();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getMacd().getDiff() ? (float) data.get(i).getMacd().getDiff() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getMacd().getDea() ? (float) data.get(i).getMacd().getDea() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getMacd().getMacd() ? (float) data.get(i).getMacd().getMacd() : downMaxData;
                    downMinData = downMinData > data.get(i).getMacd().getDiff() ? (float) data.get(i).getMacd().getDiff() : downMinData;
                    downMinData = downMinData > data.get(i).getMacd().getDea() ? (float) data.get(i).getMacd().getDea() : downMinData;
                    downMinData = downMinData > data.get(i).getMacd().getMacd() ? (float) data.get(i).getMacd().getMacd() : downMinData;

                    // Keeps the range symmetric about zero so the MACD zero line falls at
                    // mid-pane. For example, a running max of 3 and min of -1 becomes -3 to 3. If
                    // both bounds are positive, the min is mirrored from the max; if both are
                    // negative, the max is mirrored from the min.
                    if (downMaxData >= 0 && downMinData <= 0) {
                        if (downMaxData - 0 >= 0 - downMinData) {
                            downMinData = 0 - (downMaxData - 0);
                        } else {
                            downMaxData = 0 - downMinData + 0;
                        }
                    } else if (downMaxData >= 0 && downMinData >= 0) {
                        downMinData = 0 - (downMaxData - 0);
                    } else {
                        downMaxData = 0 - downMinData + 0;
                    }
                }

                // Applies the symmetric rule again after the scan using absolute values. When the
                // magnitudes are equal, the else branch sets downMaxData to that same magnitude,
                // so the range does not change.
                float downMaxAbsolute = Math.abs(downMaxData - 0);
                float downMinAbsolute = Math.abs(downMinData - 0);
                if (downMaxAbsolute > downMinAbsolute) {
                    downMinData = 0 - downMaxAbsolute;
                } else {
                    downMaxData = 0 + downMinAbsolute;
                }
            } else if (mDownIndexType == IndexType.KDJ) {
                // The remaining indicators all take the plain minimum and maximum over every line
                // they plot, seeded from the record at position.
                downMaxData = (float) data.get(position).getKdj().getK();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getKdj().getK() ? (float) data.get(i).getKdj().getK() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getKdj().getD() ? (float) data.get(i).getKdj().getD() : downMaxData;
                    downMinData = downMinData > data.get(i).getKdj().getK() ? (float) data.get(i).getKdj().getK() : downMinData;
                    downMinData = downMinData > data.get(i).getKdj().getD() ? (float) data.get(i).getKdj().getD() : downMinData;
                    downMaxData = downMaxData < data.get(i).getKdj().getJ() ? (float) data.get(i).getKdj().getJ() : downMaxData;
                    downMinData = downMinData > data.get(i).getKdj().getJ() ? (float) data.get(i).getKdj().getJ() : downMinData;
                }
            } else if (mDownIndexType == IndexType.KD) {
                downMaxData = (float) data.get(position).getKd().getK();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getKd().getK() ? (float) data.get(i).getKd().getK() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getKd().getD() ? (float) data.get(i).getKd().getD() : downMaxData;
                    downMinData = downMinData > data.get(i).getKd().getK() ? (float) data.get(i).getKd().getK() : downMinData;
                    downMinData = downMinData > data.get(i).getKd().getD() ? (float) data.get(i).getKd().getD() : downMinData;
                }
            } else if (mDownIndexType == IndexType.RSI) {
                downMaxData = (float) data.get(position).getRsi().getRsi6();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getRsi().getRsi6() ? (float) data.get(i).getRsi().getRsi6() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getRsi().getRsi12() ? (float) data.get(i).getRsi().getRsi12() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getRsi().getRsi24() ? (float) data.get(i).getRsi().getRsi24() : downMaxData;
                    downMinData = downMinData > data.get(i).getRsi().getRsi6() ? (float) data.get(i).getRsi().getRsi6() : downMinData;
                    downMinData = downMinData > data.get(i).getRsi().getRsi12() ? (float) data.get(i).getRsi().getRsi12() : downMinData;
                    downMinData = downMinData > data.get(i).getRsi().getRsi24() ? (float) data.get(i).getRsi().getRsi24() : downMinData;

                }
            } else if (mDownIndexType == IndexType.BIAS) {
                downMaxData = (float) data.get(position).getBias().getBias1();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getBias().getBias1() ? (float) data.get(i).getBias().getBias1() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getBias().getBias2() ? (float) data.get(i).getBias().getBias2() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getBias().getBias3() ? (float) data.get(i).getBias().getBias3() : downMaxData;
                    downMinData = downMinData > data.get(i).getBias().getBias1() ? (float) data.get(i).getBias().getBias1() : downMinData;
                    downMinData = downMinData > data.get(i).getBias().getBias2() ? (float) data.get(i).getBias().getBias2() : downMinData;
                    downMinData = downMinData > data.get(i).getBias().getBias3() ? (float) data.get(i).getBias().getBias3() : downMinData;
                }
            } else if (mDownIndexType == IndexType.BRAR) {
                downMaxData = (float) data.get(position).getBrar().getBr();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getBrar().getBr() ? (float) data.get(i).getBrar().getBr() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getBrar().getAr() ? (float) data.get(i).getBrar().getAr() : downMaxData;
                    downMinData = downMinData > data.get(i).getBrar().getBr() ? (float) data.get(i).getBrar().getBr() : downMinData;
                    downMinData = downMinData > data.get(i).getBrar().getAr() ? (float) data.get(i).getBrar().getAr() : downMinData;

                }
            } else if (mDownIndexType == IndexType.CCI) {
                downMaxData = (float) data.get(position).getCci().getCci();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getCci().getCci() ? (float) data.get(i).getCci().getCci() : downMaxData;
                    downMinData = downMinData > data.get(i).getCci().getCci() ? (float) data.get(i).getCci().getCci() : downMinData;
                }
            } else if (mDownIndexType == IndexType.DMI) {
                downMaxData = (float) data.get(position).getDmi().getPdi();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getDmi().getPdi() ? (float) data.get(i).getDmi().getPdi() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getDmi().getMdi() ? (float) data.get(i).getDmi().getMdi() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getDmi().getAdx() ? (float) data.get(i).getDmi().getAdx() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getDmi().getAdxr() ? (float) data.get(i).getDmi().getAdxr() : downMaxData;

                    downMinData = downMinData > data.get(i).getDmi().getPdi() ? (float) data.get(i).getDmi().getPdi() : downMinData;
                    downMinData = downMinData > data.get(i).getDmi().getMdi() ? (float) data.get(i).getDmi().getMdi() : downMinData;
                    downMinData = downMinData > data.get(i).getDmi().getAdx() ? (float) data.get(i).getDmi().getAdx() : downMinData;
                    downMinData = downMinData > data.get(i).getDmi().getAdxr() ? (float) data.get(i).getDmi().getAdxr() : downMinData;
                }
            } else if (mDownIndexType == IndexType.CR) {
                downMaxData = (float) data.get(position).getCr().getCr();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getCr().getCr() ? (float) data.get(i).getCr().getCr() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getCr().getMa1() ? (float) data.get(i).getCr().getMa1() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getCr().getMa2() ? (float) data.get(i).getCr().getMa2() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getCr().getMa3() ? (float) data.get(i).getCr().getMa3() : downMaxData;

                    downMinData = downMinData > data.get(i).getCr().getCr() ? (float) data.get(i).getCr().getCr() : downMinData;
                    downMinData = downMinData > data.get(i).getCr().getMa1() ? (float) data.get(i).getCr().getMa1() : downMinData;
                    downMinData = downMinData > data.get(i).getCr().getMa2() ? (float) data.get(i).getCr().getMa2() : downMinData;
                    downMinData = downMinData > data.get(i).getCr().getMa3() ? (float) data.get(i).getCr().getMa3() : downMinData;

                }
            } else if (mDownIndexType == IndexType.PSY) {
                downMaxData = (float) data.get(position).getPsy().getPsy();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getPsy().getPsy() ? (float) data.get(i).getPsy().getPsy() : downMaxData;
                    downMinData = downMinData > data.get(i).getPsy().getPsy() ? (float) data.get(i).getPsy().getPsy() : downMinData;
                }
            } else if (mDownIndexType == IndexType.DMA) {
                downMaxData = (float) data.get(position).getDma().getDif();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getDma().getDif() ? (float) data.get(i).getDma().getDif() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getDma().getAma() ? (float) data.get(i).getDma().getAma() : downMaxData;
                    downMinData = downMinData > data.get(i).getDma().getDif() ? (float) data.get(i).getDma().getDif() : downMinData;
                    downMinData = downMinData > data.get(i).getDma().getAma() ? (float) data.get(i).getDma().getAma() : downMinData;
                }
            } else if (mDownIndexType == IndexType.TRIX) {

                downMaxData = (float) data.get(position).getTrix().getTrix();
                downMinData = downMaxData;
                for (int i = position; i < data.size() && i < candleNum + position; i++) {
                    downMaxData = downMaxData < data.get(i).getTrix().getTrix() ? (float) data.get(i).getTrix().getTrix() : downMaxData;
                    downMaxData = downMaxData < data.get(i).getTrix().getMaTrix() ? (float) data.get(i).getTrix().getMaTrix() : downMaxData;
                    downMinData = downMinData > data.get(i).getTrix().getTrix() ? (float) data.get(i).getTrix().getTrix() : downMinData;
                    downMinData = downMinData > data.get(i).getTrix().getMaTrix() ? (float) data.get(i).getTrix().getMaTrix() : downMinData;
                }
            }
        }

        // Bold, anti-aliased text. Each helper sets its own size and color again before drawing,
        // so nothing depends on the order in which they run.
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);

        // Width of a fixed eight-character sample at textSize, passed to both axis-title helpers.
        float textWidth = textPaint.measureText("19990909");

        // Pixels per price unit. For example, with a range of 100 to 110 and upChartHeight 721.5,
        // the ratio is 72.15, so a price of 105 maps to y = 722.5 - 5 × 72.15 = 361.75. A
        // zero-width range gives 0 rather than dividing by zero.
        upDataRatio = upMaxData == upMinData ? 0 : upChartHeight / (upMaxData - upMinData);
        // Same mapping for the lower pane. With VOL, a max of 5000 and a height of 240, the ratio
        // is 0.048, so a volume of 2500 rises 120px above downChartBottom.
        downDataRatio = downMaxData == downMinData ? 0 : downChartHeight / (downMaxData - downMinData);

        // One Paint is shared by the grid, candles, lines and indicators. Each helper sets the
        // stroke width, style and color it needs, and the reset below clears the grid's settings
        // before the data is drawn.
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        drawLatitudes(canvas, paint);
        drawLongitudes(canvas, paint);
        paint.reset();


        // The upper legend and the time labels go first, using the freshly created textPaint.
        drawUpIndex(canvas, textPaint);
        drawTime(canvas, textPaint);

        if (isDrawRF) {
            drawDescText(canvas, textPaint);
        }

        // Candles are drawn before the average lines so the lines stay visible over the candle
        // bodies.
        drawCandleLine(canvas, paint, textPaint);

        if (isDrawHighLow) {
            drawHighLow(canvas, paint, textPaint);
        }

        drawUpLine(canvas, paint);

        // Draws the lower indicator and its legend. It reads the textPaint field, which was
        // created above in this same call.
        drawDownIndex(canvas, paint);

        drawUpAxisXTitle(canvas, textPaint, textWidth);
        drawDownAxisXTitle(canvas, textPaint, textWidth);

        // The crosshair is drawn last so its lines and boxes cover everything else.
        drawCrossLine(canvas, paint, textPaint);
    }

    /**
     * The upper pane gets latitudesUpNum + 1 horizontal lines, from its top edge below the legend
     * down to exactly upChartBottom. The lower pane gets latitudesDownNum + 1 lines, stepping
     * upward from the bottom of the view by downLatitudesSpacing.
     */
    private void drawLatitudes(Canvas canvas, Paint paint) {
        paint.setColor(latLngColor);
        paint.setStrokeWidth(latLongWidth);
        paint.setPathEffect(null);
        for (int i = 0; i <= latitudesUpNum; i++) {
            canvas.drawLine(getStrokeLeft(), getStrokeWidth() + getStrokeTop() + upLatitudesSpacing * i + indexTextHeight, getWidth() - getStrokeRight(), getStrokeWidth() + getStrokeTop() + upLatitudesSpacing * i + indexTextHeight, paint);
        }

        for (int i = 0; i <= latitudesDownNum; i++) {
            canvas.drawLine(getStrokeLeft(), getHeight() - getStrokeWidth() - getStrokeBottom() - downLatitudesSpacing * i, getWidth() - getStrokeRight(), getHeight() - getStrokeWidth() - getStrokeBottom() - downLatitudesSpacing * i, paint);
        }

    }

    /**
     * Each of the longitudesNum + 1 vertical lines is drawn twice, once per pane, so the gap
     * between upChartBottom and upChartBottom + spacing + indexTextHeight stays clear for the time
     * labels.
     */
    private void drawLongitudes(Canvas canvas, Paint paint) {
        paint.setColor(latLngColor);
        paint.setStrokeWidth(latLongWidth);
        paint.setPathEffect(null);
        for (int i = 0; i <= longitudesNum; i++) {
            canvas.drawLine(getStrokeLeft() + longitudesSpacing * i, getStrokeTop() + getStrokeWidth() / 2 + indexTextHeight, getStrokeLeft() + longitudesSpacing * i, upChartBottom, paint);
            canvas.drawLine(getStrokeLeft() + longitudesSpacing * i, upChartBottom + spacing + indexTextHeight, getStrokeLeft() + longitudesSpacing * i, downChartBottom, paint);
        }
    }

    /**
     * Writes the times of the first and last visible records just under the upper pane, left- and
     * right-aligned. Without data, both show the placeholder. getTime() is multiplied by 1000
     * before formatting, and isShowTime chooses between month/day/time and the full date.
     */
    private void drawTime(Canvas canvas, TextPaint textPaint) {

        textPaint.setColor(style.getKcv_default_color());
        textPaint.setTextSize(textSize);

        String upX1 = "00:00";
        String upX2 = "00:00";

        if (data != null && data.size() > position && position >= 0) {
            if (isShowTime) {
                upX1 = QuoteUtils.formatTime("MM/dd HH:mm", data.get(position).getTime() * 1000L);
                // Finds the last visible record. With 100 records, position 40 and candleNum 60
                // gives 100 >= 100, so record 99 is used. Position 30 gives 90 < 100, so record 89
                // is used.
                if (position + candleNum >= data.size()) {
                    upX2 = QuoteUtils.formatTime("MM/dd HH:mm", data.get(data.size() - 1).getTime() * 1000L);
                } else {
                    upX2 = QuoteUtils.formatTime("MM/dd HH:mm", data.get(position + candleNum - 1).getTime() * 1000L);
                }
            } else {
                upX1 = QuoteUtils.formatTime("yyyy/MM/dd", data.get(position).getTime() * 1000L);
                if (position + candleNum >= data.size()) {
                    upX2 = QuoteUtils.formatTime("yyyy/MM/dd", data.get(data.size() - 1).getTime() * 1000L);
                } else {
                    upX2 = QuoteUtils.formatTime("yyyy/MM/dd", data.get(position + candleNum - 1).getTime() * 1000L);
                }
            }
        }

        canvas.drawText(upX1, getStrokeLeft() + getStrokeWidth() + 2, upChartBottom + textSize, textPaint);
        float width = textPaint.measureText(upX2);
        // The right-hand label is right-aligned by subtracting its measured width plus 2px from
        // the right border.
        canvas.drawText(upX2, getWidth() - getStrokeRight() - getStrokeWidth() - width - 2, upChartBottom + textSize, textPaint);
    }

    /**
     * Writes the upper indicator's name and each key:value pair in a row above the grid, for the
     * crosshair record or else the last visible one. Each item's x is the left edge plus the
     * measured width of all the text drawn before it, so items sit end to end with three-space
     * gaps.
     */
    private void drawUpIndex(Canvas canvas, TextPaint textPaint) {
        if (data == null || data.isEmpty() || !(isDrawIndexDesc)) {
            return;
        }

        if (mUpIndexType == IndexType.BOLL) {
            textPaint.setTextSize(indexTextSize);
            textPaint.setColor(style.getKcv_default_color());
            int index;
            // While the crosshair is shown, the legend follows crossIndex rather than the right
            // edge of the window.
            if (isShowCrossLine) {
                index = crossIndex;
            } else {
                if (position + candleNum >= data.size()) {
                    index = data.size() - 1;
                } else {
                    index = position + candleNum - 1;
                }
            }

            // Because index must be greater than 0, record 0 never gets an upper legend, even when
            // the crosshair is on it.
            if (data != null && data.size() > index && index > 0) {
                String text = data.get(index).getBoll().name() + "   ";
                canvas.drawText(text, getStrokeLeft() + getStrokeWidth() + 2, getStrokeWidth() + getStrokeTop() - 2 + indexTextSize, textPaint);
                for (int j = 0; j < data.get(index).getBoll().keys().length; j++) {
                    String itemText = data.get(index).getBoll().keys()[j] + ":" + QuoteUtils.formatGrouped(data.get(index).getBoll().values()[j], 2) + "   ";
                    // Item colors are taken by position from the style array, so that array needs
                    // at least as many entries as keys() returns.
                    textPaint.setColor(style.getKcv_ma_boll_color()[j]);
                    canvas.drawText(itemText, getStrokeLeft() + getStrokeWidth() + 2 + textPaint.measureText(text), getStrokeWidth() + getStrokeTop() + indexTextSize, textPaint);
                    text = text + itemText;
                }
            }
        } else {
            textPaint.setTextSize(indexTextSize);
            textPaint.setColor(style.getKcv_default_color());
            int index;
            if (isShowCrossLine) {
                index = crossIndex;
            } else {
                if (position + candleNum >= data.size()) {
                    index = data.size() - 1;
                } else {
                    index = position + candleNum - 1;
                }
            }

            if (data != null && data.size() > index && index > 0) {
                String text = data.get(index).getDayMovingAverage().name() + "   ";
                canvas.drawText(text, getStrokeLeft() + getStrokeWidth() + 2, getStrokeWidth() + getStrokeTop() - 2 + indexTextSize, textPaint);
                for (int j = 0; j < data.get(index).getDayMovingAverage().keys().length; j++) {
                    String itemText = data.get(index).getDayMovingAverage().keys()[j] + ":" + QuoteUtils.formatGrouped(data.get(index).getDayMovingAverage().values()[j], 2) + "   ";
                    textPaint.setColor(style.getKcv_ma_color()[j]);
                    canvas.drawText(itemText, getStrokeLeft() + getStrokeWidth() + 2 + textPaint.measureText(text), getStrokeWidth() + getStrokeTop() + indexTextSize, textPaint);
                    text = text + itemText;
                }
            }
        }
    }


    /**
     * Same end-to-end legend layout as the upper pane, placed in the gap row under upChartBottom
     * for the lower indicator. colors must have at least names.length entries, and totalData is
     * read in step with names.
     */
    private void drawIndexText(Canvas canvas, TextPaint textPaint, String name, String[] names, double[] totalData, int[] colors) {
        if (!(isDrawIndexDesc)) {
            return;
        }

        textPaint.setTextSize(indexTextSize);
        textPaint.setColor(style.getKcv_default_color());
        String text = name + "   ";
        canvas.drawText(text, getStrokeLeft() + getStrokeWidth() + 2, upChartBottom + spacing + indexTextSize, textPaint);
        for (int j = 0; j < names.length; j++) {
            String itemText = names[j] + ":" + QuoteUtils.formatGrouped(totalData[j], 2) + "   ";
            textPaint.setColor(colors[j]);
            canvas.drawText(itemText, getStrokeLeft() + getStrokeWidth() + 2 + textPaint.measureText(text), upChartBottom + spacing + indexTextSize, textPaint);
            text = text + itemText;
        }
    }

    /**
     * Right-aligns a fixed label 4px inside the right border and 4px above the bottom of the upper
     * pane, using the legend text size.
     */
    private void drawDescText(Canvas canvas, TextPaint textPaint) {
        textPaint.setTextSize(indexTextSize);
        textPaint.setColor(style.getKcv_default_color());

        String text = "不复权";
        canvas.drawText(text, (viewWidth - (getStrokeWidth() + getStrokeRight())) - textPaint.measureText(text) - 4, upChartBottom - 4, textPaint);
    }

    /**
     * Draws one candle per visible record. When openY < closeY the open price lies above the close
     * on screen, meaning the price fell, and the body is filled with candle color 1. When openY >
     * closeY the body is hollow with color 0. Equal values draw a flat line in color 2. With
     * upDataRatio at 0 every candle takes the flat branch.
     */
    private void drawCandleLine(Canvas canvas, Paint paint, TextPaint textPaint) {
        if (data == null) {
            return;
        }

        paint.setStrokeWidth(2);
        float openX = getStrokeWidth() + getStrokeLeft();
        for (int i = position, j = 0; i < data.size() && i < candleNum + position; i++, j++) {
            KLineData entity = data.get(i);

            float openY = upChartBottom - ((float) (entity.getOpen() - upMinData)) * upDataRatio;
            float closeY = upChartBottom - ((float) (entity.getClose() - upMinData)) * upDataRatio;
            float highY = upChartBottom - ((float) (entity.getHighPrice() - upMinData)) * upDataRatio;
            float lowY = upChartBottom - ((float) (entity.getLowPrice() - upMinData)) * upDataRatio;
            // The body's right edge is at 75% of the slot. With dataSpacing 20 and j = 0, the body
            // runs from the slot start to 15px past it.
            float showX = (getStrokeWidth() + getStrokeLeft()) + dataSpacing * (j + 1) - dataSpacing * 0.25f;

            if (openY < closeY) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.getKcv_candle_color()[1]);
                // A falling body less than 1px tall is drawn as a horizontal line, because a
                // rectangle that thin would not render clearly.
                if (openY - closeY > -1) {
                    canvas.drawLine(openX, openY, showX, openY, paint);
                } else {
                    canvas.drawRect(openX, openY, showX, closeY, paint);
                }
                canvas.drawLine((showX - openX) / 2 + openX, highY, (showX - openX) / 2 + openX, lowY, paint);
            } else if (openY > closeY) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(style.getKcv_candle_color()[0]);
                if (openY - closeY < 1) {
                    canvas.drawLine(openX, closeY, showX, closeY, paint);
                } else {
                    canvas.drawRect(openX, closeY, showX, openY, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawLine((showX - openX) / 2 + openX, highY, (showX - openX) / 2 + openX, closeY, paint);
                canvas.drawLine((showX - openX) / 2 + openX, lowY, (showX - openX) / 2 + openX, openY, paint);
            } else {
                // Open equals close on screen: a horizontal tick at the open level with a full
                // high-to-low wick.
                paint.setColor(style.getKcv_candle_color()[2]);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawLine(openX, openY, showX, openY, paint);
                canvas.drawLine((showX - openX) / 2 + openX, highY, (showX - openX) / 2 + openX, lowY, paint);
            }

            // Moves the next body's left edge to the start of the following slot, which is the
            // same formula used for the first slot with j + 1.
            float tempX = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);

            openX = tempX;
        }
    }

    /**
     * Labels every visible candle whose high reaches upMaxData or whose low reaches upMinData,
     * with 3 decimals. Because those bounds also include the MA or BOLL lines, no label appears
     * when a line goes beyond every candle's price. The text keeps whatever size and color
     * textPaint last received, from drawTime or from drawDescText when isDrawRF is set.
     */
    private void drawHighLow(Canvas canvas, Paint paint, TextPaint textPaint) {
        if (data == null) {
            return;
        }

        paint.setStrokeWidth(2);
        float openX = getStrokeWidth() + getStrokeLeft();
        for (int i = position, j = 0; i < data.size() && i < candleNum + position; i++, j++) {
            KLineData entity = data.get(i);

            float showX = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);

            boolean highFlag = (float) entity.getHighPrice() >= upMaxData;
            boolean lowFlag = (float) entity.getLowPrice() <= upMinData;

            if (highFlag) {
                String text = QuoteUtils.formatGrouped(entity.getHighPrice(), 3);

                float textHeigh = textPaint.measureText(text);

                // Checks whether the label fits to the right of the slot's end. If it does not, it
                // is right-aligned so it ends at showX. textHeigh holds the measured text width.
                boolean c = (viewWidth - getStrokeRight()) - textHeigh > showX;

                if (c) {
                    canvas.drawText(text, showX, getStrokeWidth() + getStrokeTop() + indexTextHeight + textSize, textPaint);
                } else {
                    canvas.drawText(text, showX - textHeigh, getStrokeWidth() + getStrokeTop() + indexTextHeight + textSize, textPaint);
                }

            }


            if (lowFlag) {
                String text = QuoteUtils.formatGrouped(entity.getLowPrice(), 3);

                float textHeigh = textPaint.measureText(text);

                boolean c = (viewWidth - getStrokeRight()) - textHeigh > showX;

                if (c) {
                    canvas.drawText(text, showX, upChartBottom, textPaint);
                } else {
                    canvas.drawText(text, showX - textHeigh, upChartBottom, textPaint);
                }
            }
        }
    }

    /**
     * Connects each visible record's average values to the next record's. The inner guard skips
     * the last visible record because it has no neighbour inside the window. Points sit at 37.5%
     * of each slot, the middle of the 75% body. The color array used is stored in upColors for the
     * listener.
     */
    private void drawUpLine(Canvas canvas, Paint paint) {
        // Returns when there is no data or position lies beyond the list size.
        if (data == null || data.size() < position) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);

        if (mUpIndexType == IndexType.BOLL) {
            int[] color = style.getKcv_ma_boll_color();
            upColors = color;
            for (int i = position, j = 0; i < data.size() && i < candleNum + position; i++, j++) {

                KLineData entity = data.get(i);

                if (i < data.size() - 1 && i < candleNum + position - 1) {
                    // Only records at absolute index 25 or higher draw band segments, matching the
                    // threshold that onDraw's range scan uses.
                    if (i >= 25) {
                        //upper
                        float upperY = upChartBottom - ((float) entity.getBoll().getUpper() - upMinData) * (upDataRatio);
                        float upperY2 = upChartBottom - ((float) data.get(i + 1).getBoll().getUpper() - upMinData) * (upDataRatio);
                        float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
                        float showX = lineX + (dataSpacing * 0.75f / 2);
                        float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
                        float showX2 = lineX2 + (dataSpacing * 0.75f / 2);
                        paint.setColor(color[0]);
                        canvas.drawLine(showX, upperY, showX2, upperY2, paint);

                        //mID
                        float mIDY = upChartBottom - ((float) entity.getBoll().getmID() - upMinData) * (upDataRatio);
                        float mIDY2 = upChartBottom - ((float) data.get(i + 1).getBoll().getmID() - upMinData) * (upDataRatio);
                        paint.setColor(color[1]);
                        canvas.drawLine(showX, mIDY, showX2, mIDY2, paint);

                        //lower
                        float lowerY = upChartBottom - ((float) entity.getBoll().getLower() - upMinData) * (upDataRatio);
                        float lowerY2 = upChartBottom - ((float) data.get(i + 1).getBoll().getLower() - upMinData) * (upDataRatio);
                        paint.setColor(color[2]);
                        canvas.drawLine(showX, lowerY, showX2, lowerY2, paint);
                    }
                }
            }
        } else {
            int[] color = style.getKcv_ma_color();
            upColors = color;
            for (int i = position, j = 0; i < data.size() && i < candleNum + position; i++, j++) {
                KLineData entity = data.get(i);

                if (i < data.size() - 1 && i < candleNum + position - 1) {
                    // MA5 starts at record 4, MA10 at record 9 and MA20 at record 19, with the
                    // guards nested. These are absolute indices in data, so when position is past
                    // 19 every visible segment draws all three lines.
                    if (i >= 4) {
                        float ma5Y = upChartBottom - ((float) entity.getDayMovingAverage().getMa5() - upMinData) * (upDataRatio);
                        float ma5Y2 = upChartBottom - ((float) data.get(i + 1).getDayMovingAverage().getMa5() - upMinData) * (upDataRatio);
                        float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
                        float showX = lineX + (dataSpacing * 0.75f / 2);
                        float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
                        float showX2 = lineX2 + (dataSpacing * 0.75f / 2);
                        paint.setColor(color[0]);
                        canvas.drawLine(showX, ma5Y, showX2, ma5Y2, paint);

                        if (i >= 9) {
                            float ma10Y = upChartBottom - ((float) entity.getDayMovingAverage().getMa10() - upMinData) * (upDataRatio);
                            float ma10Y2 = upChartBottom - ((float) data.get(i + 1).getDayMovingAverage().getMa10() - upMinData) * (upDataRatio);
                            paint.setColor(color[1]);
                            canvas.drawLine(showX, ma10Y, showX2, ma10Y2, paint);

                            if (i >= 19) {
                                float ma20Y = upChartBottom - ((float) entity.getDayMovingAverage().getMa20() - upMinData) * (upDataRatio);
                                float ma20Y2 = upChartBottom - ((float) data.get(i + 1).getDayMovingAverage().getMa20() - upMinData) * (upDataRatio);
                                paint.setColor(color[2]);
                                canvas.drawLine(showX, ma20Y, showX2, ma20Y2, paint);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Picks the record whose values fill the lower legend: crossIndex while the crosshair shows,
     * otherwise the last visible record. It then calls the matching plotting helper and
     * drawIndexText. MA and BOLL have no branch here, so choosing either for the lower pane leaves
     * only the grid and axis labels.
     */
    private void drawDownIndex(Canvas canvas, Paint paint) {
        if (data == null || data.isEmpty()) {
            return;
        }

        if (mDownIndexType == IndexType.No) {
            return;
        }

        int index;
        if (isShowCrossLine) {
            index = crossIndex;
        } else {
            if (position + candleNum >= data.size()) {
                index = data.size() - 1;
            } else {
                index = position + candleNum - 1;
            }
        }

        // Each branch plots first and then writes the legend, so the legend text lies above the
        // plotted lines.
        if (mDownIndexType == IndexType.VOL) {
            drawVOL(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getVolume().name(), data.get(index).getVolume().keys(), data.get(index).getVolume().values(), style.getKcv_vol_ma_color());
        } else if (mDownIndexType == IndexType.MACD) {
            drawMACD(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getMacd().name(), data.get(index).getMacd().keys(), data.get(index).getMacd().values(), style.getKcv_macd_difdea_color());
        } else if (mDownIndexType == IndexType.KDJ) {
            drawKDJ(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getKdj().name(), data.get(index).getKdj().keys(), data.get(index).getKdj().values(), style.getKcv_kdj_color());
        } else if (mDownIndexType == IndexType.KD) {
            drawKD(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getKd().name(), data.get(index).getKd().keys(), data.get(index).getKd().values(), style.getKcv_kdj_color());
        } else if (mDownIndexType == IndexType.RSI) {
            drawRSI(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getRsi().name(), data.get(index).getRsi().keys(), data.get(index).getRsi().values(), style.getKcv_rsi_color());
        } else if (mDownIndexType == IndexType.BIAS) {
            drawBIAS(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getBias().name(), data.get(index).getBias().keys(), data.get(index).getBias().values(), style.getKcv_bias_color());
        } else if (mDownIndexType == IndexType.BRAR) {
            drawBRAR(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getBrar().name(), data.get(index).getBrar().keys(), data.get(index).getBrar().values(), style.getKcv_brar_color());
        } else if (mDownIndexType == IndexType.CCI) {
            drawCCI(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getCci().name(), data.get(index).getCci().keys(), data.get(index).getCci().values(), style.getKcv_cci_color());
        } else if (mDownIndexType == IndexType.DMI) {
            drawDMI(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getDmi().name(), data.get(index).getDmi().keys(), data.get(index).getDmi().values(), style.getKcv_dmi_color());
        } else if (mDownIndexType == IndexType.CR) {
            drawCR(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getCr().name(), data.get(index).getCr().keys(), data.get(index).getCr().values(), style.getKcv_cr_color());
        } else if (mDownIndexType == IndexType.PSY) {
            drawPSY(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getPsy().name(), data.get(index).getPsy().keys(), data.get(index).getPsy().values(), style.getKcv_psy_color());
        } else if (mDownIndexType == IndexType.DMA) {
            drawDMA(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getDma().name(), data.get(index).getDma().keys(), data.get(index).getDma().values(), style.getKcv_dma_color());
        } else if (mDownIndexType == IndexType.TRIX) {
            drawTRIX(canvas, paint);

            drawIndexText(canvas, textPaint, data.get(index).getTrix().name(), data.get(index).getTrix().keys(), data.get(index).getTrix().values(), style.getKcv_trix_color());
        }


    }

    /**
     * Draws one volume bar per visible record between its volume and the zero level. When close is
     * at or above open the bar is an outline in color 0, otherwise it is filled with color 1. The
     * bar has the same 75% slot width as the candle above it. The volume averages are drawn
     * afterwards over the bars.
     */
    private void drawVOL(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_vol_color();

        if (data == null || data.size() < position) {
            return;
        }
        for (int i = position, j = 0; i < data.size() && i < candleNum + position; i++, j++) {
            KLineData entity = data.get(i);

            if (entity.getClose() >= entity.getOpen()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(color[0]);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color[1]);
            }

            // With VOL, downMinData is 0, so the bar's bottom edge, the zero level, is exactly
            // downChartBottom.
            float openX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1) - dataSpacing * 0.25f;

            //绘制成交量柱
            canvas.drawRect(openX, downChartBottom - (((float) entity.getVolume().getNum() - downMinData) * (downDataRatio)),
                    showX, downChartBottom - ((0 - downMinData) * (downDataRatio)), paint);
        }

        drawVOLMA(canvas, paint);
    }

    /**
     * The loop stops one record before the end of the window or list, because each segment also
     * reads record i + 1. MA5, MA10 and MA20 start at absolute indices 4, 9 and 19. Each guard is
     * independent here, unlike the nested guards in drawUpLine.
     */
    private void drawVOLMA(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_vol_ma_color();
        downColors = color;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);

        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {
            KLineData entity = data.get(i);


            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 4) {
                float ma5Y = (float) (downChartBottom - ((entity.getVolume().getMa5() - downMinData) * (downDataRatio)));
                float ma5Y2 = (float) (downChartBottom - ((data.get(i + 1).getVolume().getMa5() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, ma5Y, showX2, ma5Y2, paint);
            }

            if (i >= 9) {
                float ma10Y = (float) (downChartBottom - ((entity.getVolume().getMa10() - downMinData) * (downDataRatio)));
                float ma10Y2 = (float) (downChartBottom - ((data.get(i + 1).getVolume().getMa10() - downMinData) * (downDataRatio)));
                paint.setColor(color[1]);
                canvas.drawLine(showX, ma10Y, showX2, ma10Y2, paint);
            }

            if (i >= 19) {
                float ma20Y = (float) (downChartBottom - ((entity.getVolume().getMa20() - downMinData) * (downDataRatio)));
                float ma20Y2 = (float) (downChartBottom - ((data.get(i + 1).getVolume().getMa20() - downMinData) * (downDataRatio)));
                paint.setColor(color[2]);
                canvas.drawLine(showX, ma20Y, showX2, ma20Y2, paint);
            }
        }
    }

    /**
     * First draws the histogram, a vertical line per record from the zero level to the MACD value,
     * and then draws the DIFF and DEA lines over it. The histogram color depends on which side of
     * zero the value falls: macdY above the zero line uses color 0.
     */
    private void drawMACD(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_macd_difdea_color();
        int[] macdcolor = style.getKcv_macd_color();
        downColors = color;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);

        for (int i = position, j = 0; i < data.size() && i < candleNum + position; i++, j++) {
            KLineData entity = data.get(i);

            // The histogram line sits at the centre of the body area, 37.5% into the slot, in line
            // with the candle above.
            float macdX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j + dataSpacing * 0.75f / 2;

            if (i >= 33) {
                float macdY = (float) (downChartBottom - ((entity.getMacd().getMacd() - downMinData) * (downDataRatio)));
                float macdY2 = downChartBottom - ((0 - downMinData) * (downDataRatio));
                if (macdY < macdY2) {
                    paint.setColor(macdcolor[0]);
                } else {
                    paint.setColor(macdcolor[1]);
                }
                canvas.drawLine(macdX, macdY2, macdX, macdY, paint);
            }
        }

        // DIFF starts at record 25, and DEA and the histogram start at record 33, counting
        // absolute indices in data.
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {
            KLineData entity = data.get(i);


            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 25) {
                float difY = (float) (downChartBottom - ((entity.getMacd().getDiff() - downMinData) * (downDataRatio)));
                float difY2 = (float) (downChartBottom - ((data.get(i + 1).getMacd().getDiff() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, difY, showX2, difY2, paint);
            }

            if (i >= 33) {
                float deaY = (float) (downChartBottom - ((entity.getMacd().getDea() - downMinData) * (downDataRatio)));
                float deaY2 = (float) (downChartBottom - ((data.get(i + 1).getMacd().getDea() - downMinData) * (downDataRatio)));
                paint.setColor(color[1]);
                canvas.drawLine(showX, deaY, showX2, deaY2, paint);
            }

        }
    }

    /**
     * Plots the three BOLL bands in the lower pane's scale from record 25 on. Mid, upper and lower
     * take colors 0, 1 and 2 in that order, which differs from drawUpLine, where upper comes
     * first.
     */
    private void drawBOLL(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_ma_boll_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 25) {
                //mid
                float mIDY = (float) (downChartBottom - ((entity.getBoll().getmID() - downMinData) * (downDataRatio)));
                float mIDY2 = (float) (downChartBottom - ((data.get(i + 1).getBoll().getmID() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, mIDY, showX2, mIDY2, paint);

                //upper
                float upperY = (float) (downChartBottom - ((entity.getBoll().getUpper() - downMinData) * (downDataRatio)));
                float upperY2 = (float) (downChartBottom - ((data.get(i + 1).getBoll().getUpper() - downMinData) * (downDataRatio)));
                paint.setColor(color[1]);
                canvas.drawLine(showX, upperY, showX2, upperY2, paint);

                //lower
                float lowerY = (float) (downChartBottom - ((entity.getBoll().getLower() - downMinData) * (downDataRatio)));
                float lowerY2 = (float) (downChartBottom - ((data.get(i + 1).getBoll().getLower() - downMinData) * (downDataRatio)));
                paint.setColor(color[2]);
                canvas.drawLine(showX, lowerY, showX2, lowerY2, paint);
            }
        }
    }

    /**
     * K and D lines start at record 8. The J line is added only when the lower type is KDJ. All
     * three colors come from the kdj array.
     */
    private void drawKDJ(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_kdj_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 8) {
                //k
                float kY = (float) (downChartBottom - ((entity.getKdj().getK() - downMinData) * (downDataRatio)));
                float kY2 = (float) (downChartBottom - ((data.get(i + 1).getKdj().getK() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, kY, showX2, kY2, paint);

                //d
                float dY = (float) (downChartBottom - ((entity.getKdj().getD() - downMinData) * (downDataRatio)));
                float dY2 = (float) (downChartBottom - ((data.get(i + 1).getKdj().getD() - downMinData) * (downDataRatio)));
                paint.setColor(color[1]);
                canvas.drawLine(showX, dY, showX2, dY2, paint);

                //j
                if (mDownIndexType == IndexType.KDJ) {
                    float jY = (float) (downChartBottom - ((entity.getKdj().getJ() - downMinData) * (downDataRatio)));
                    float jY2 = (float) (downChartBottom - ((data.get(i + 1).getKdj().getJ() - downMinData) * (downDataRatio)));
                    paint.setColor(color[2]);
                    canvas.drawLine(showX, jY, showX2, jY2, paint);
                }
            }
        }
    }

    /**
     * Same layout as drawKDJ without the J line, reading getKd() values and sharing the kdj color
     * array.
     */
    private void drawKD(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_kdj_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 8) {
                //k
                float kY = (float) (downChartBottom - ((entity.getKd().getK() - downMinData) * (downDataRatio)));
                float kY2 = (float) (downChartBottom - ((data.get(i + 1).getKd().getK() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, kY, showX2, kY2, paint);

                //d
                float dY = (float) (downChartBottom - ((entity.getKd().getD() - downMinData) * (downDataRatio)));
                float dY2 = (float) (downChartBottom - ((data.get(i + 1).getKd().getD() - downMinData) * (downDataRatio)));
                paint.setColor(color[1]);
                canvas.drawLine(showX, dY, showX2, dY2, paint);

            }
        }
    }

    /**
     * The RSI6, RSI12 and RSI24 guards are nested, so a longer line only draws where every shorter
     * one also draws, starting at records 6, 12 and 24.
     */
    private void drawRSI(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_rsi_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 6) {
                //rsi6
                float rsi6Y = (float) (downChartBottom - ((entity.getRsi().getRsi6() - downMinData) * (downDataRatio)));
                float rsi6Y2 = (float) (downChartBottom - ((data.get(i + 1).getRsi().getRsi6() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, rsi6Y, showX2, rsi6Y2, paint);

                if (i >= 12) {
                    //rsi12
                    float rsi12Y = (float) (downChartBottom - ((entity.getRsi().getRsi12() - downMinData) * (downDataRatio)));
                    float rsi12Y2 = (float) (downChartBottom - ((data.get(i + 1).getRsi().getRsi12() - downMinData) * (downDataRatio)));
                    paint.setColor(color[1]);
                    canvas.drawLine(showX, rsi12Y, showX2, rsi12Y2, paint);

                    if (i >= 24) {
                        //rsi24
                        float rsi24Y = (float) (downChartBottom - ((entity.getRsi().getRsi24() - downMinData) * (downDataRatio)));
                        float rsi24Y2 = (float) (downChartBottom - ((data.get(i + 1).getRsi().getRsi24() - downMinData) * (downDataRatio)));
                        paint.setColor(color[2]);
                        canvas.drawLine(showX, rsi24Y, showX2, rsi24Y2, paint);
                    }
                }
            }
        }
    }

    /**
     * Three nested BIAS lines starting at absolute records 5, 11 and 23, in colors 0 to 2.
     */
    private void drawBIAS(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_bias_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 5) {
                //bias1
                float bias1Y = (float) (downChartBottom - ((entity.getBias().getBias1() - downMinData) * (downDataRatio)));
                float bias1Y2 = (float) (downChartBottom - ((data.get(i + 1).getBias().getBias1() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, bias1Y, showX2, bias1Y2, paint);

                if (i >= 11) {
                    //bias2
                    float bias2Y = (float) (downChartBottom - ((entity.getBias().getBias2() - downMinData) * (downDataRatio)));
                    float bias2Y2 = (float) (downChartBottom - ((data.get(i + 1).getBias().getBias2() - downMinData) * (downDataRatio)));
                    paint.setColor(color[1]);
                    canvas.drawLine(showX, bias2Y, showX2, bias2Y2, paint);

                    if (i >= 23) {
                        //bias3
                        float bias3Y = (float) (downChartBottom - ((entity.getBias().getBias3() - downMinData) * (downDataRatio)));
                        float bias3Y2 = (float) (downChartBottom - ((data.get(i + 1).getBias().getBias3() - downMinData) * (downDataRatio)));
                        paint.setColor(color[2]);
                        canvas.drawLine(showX, bias3Y, showX2, bias3Y2, paint);
                    }
                }
            }
        }
    }

    /**
     * AR draws in color 0 from record 25, and BR draws in color 1 from record 26. Both values also
     * feed the lower range in onDraw.
     */
    private void drawBRAR(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_brar_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 25) {
                //ar
                float arY = (float) (downChartBottom - ((entity.getBrar().getAr() - downMinData) * (downDataRatio)));
                float arY2 = (float) (downChartBottom - ((data.get(i + 1).getBrar().getAr() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, arY, showX2, arY2, paint);

                if (i >= 26) {
                    //br
                    float brY = (float) (downChartBottom - ((entity.getBrar().getBr() - downMinData) * (downDataRatio)));
                    float brY2 = (float) (downChartBottom - ((data.get(i + 1).getBrar().getBr() - downMinData) * (downDataRatio)));
                    paint.setColor(color[1]);
                    canvas.drawLine(showX, brY, showX2, brY2, paint);
                }
            }
        }
    }

    /**
     * A single CCI line from record 13 in color 0 of the CCI array.
     */
    private void drawCCI(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_cci_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 13) {
                //cci
                float cciY = (float) (downChartBottom - ((entity.getCci().getCci() - downMinData) * (downDataRatio)));
                float cciY2 = (float) (downChartBottom - ((data.get(i + 1).getCci().getCci() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, cciY, showX2, cciY2, paint);
            }
        }
    }

    /**
     * PDI and MDI start at record 14, ADX at 19 and ADXR at 25. The DMI color array needs four
     * entries, because ADXR uses color 3.
     */
    private void drawDMI(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_dmi_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 14) {
                //pdi
                float pdiY = (float) (downChartBottom - ((entity.getDmi().getPdi() - downMinData) * (downDataRatio)));
                float pdiY2 = (float) (downChartBottom - ((data.get(i + 1).getDmi().getPdi() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, pdiY, showX2, pdiY2, paint);

                //mdi
                float mdiY = (float) (downChartBottom - ((entity.getDmi().getMdi() - downMinData) * (downDataRatio)));
                float mdiY2 = (float) (downChartBottom - ((data.get(i + 1).getDmi().getMdi() - downMinData) * (downDataRatio)));
                paint.setColor(color[1]);
                canvas.drawLine(showX, mdiY, showX2, mdiY2, paint);

                if (i >= 19) {
                    //adx
                    float adxY = (float) (downChartBottom - ((entity.getDmi().getAdx() - downMinData) * (downDataRatio)));
                    float adxY2 = (float) (downChartBottom - ((data.get(i + 1).getDmi().getAdx() - downMinData) * (downDataRatio)));
                    paint.setColor(color[2]);
                    canvas.drawLine(showX, adxY, showX2, adxY2, paint);

                    if (i >= 25) {
                        //adxr
                        float adxrY = (float) (downChartBottom - ((entity.getDmi().getAdxr() - downMinData) * (downDataRatio)));
                        float adxrY2 = (float) (downChartBottom - ((data.get(i + 1).getDmi().getAdxr() - downMinData) * (downDataRatio)));
                        paint.setColor(color[3]);
                        canvas.drawLine(showX, adxrY, showX2, adxrY2, paint);
                    }
                }
            }
        }
    }

    /**
     * The CR line and its three averages start at records 26, 33, 40 and 54. The CR color array
     * needs four entries.
     */
    private void drawCR(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_cr_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 26) {
                //cr
                float crY = (float) (downChartBottom - ((entity.getCr().getCr() - downMinData) * (downDataRatio)));
                float crY2 = (float) (downChartBottom - ((data.get(i + 1).getCr().getCr() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, crY, showX2, crY2, paint);

                if (i >= 33) {
                    //ma1
                    float ma1Y = (float) (downChartBottom - ((entity.getCr().getMa1() - downMinData) * (downDataRatio)));
                    float ma1Y2 = (float) (downChartBottom - ((data.get(i + 1).getCr().getMa1() - downMinData) * (downDataRatio)));
                    paint.setColor(color[1]);
                    canvas.drawLine(showX, ma1Y, showX2, ma1Y2, paint);

                    if (i >= 40) {
                        //ma2
                        float ma2Y = (float) (downChartBottom - ((entity.getCr().getMa2() - downMinData) * (downDataRatio)));
                        float ma2Y2 = (float) (downChartBottom - ((data.get(i + 1).getCr().getMa2() - downMinData) * (downDataRatio)));
                        paint.setColor(color[2]);
                        canvas.drawLine(showX, ma2Y, showX2, ma2Y2, paint);

                        if (i >= 54) {
                            //ma3
                            float ma3Y = (float) (downChartBottom - ((entity.getCr().getMa3() - downMinData) * (downDataRatio)));
                            float ma3Y2 = (float) (downChartBottom - ((data.get(i + 1).getCr().getMa3() - downMinData) * (downDataRatio)));
                            paint.setColor(color[3]);
                            canvas.drawLine(showX, ma3Y, showX2, ma3Y2, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * A single PSY line from record 12.
     */
    private void drawPSY(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_psy_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 12) {
                //psy
                float psyY = (float) (downChartBottom - ((entity.getPsy().getPsy() - downMinData) * (downDataRatio)));
                float psyY2 = (float) (downChartBottom - ((data.get(i + 1).getPsy().getPsy() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, psyY, showX2, psyY2, paint);
            }
        }
    }

    /**
     * DIF starts at record 49 and AMA at 58. With position 0 and 60 visible candles, DIF begins at
     * slot 49 and AMA at slot 58.
     */
    private void drawDMA(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_dma_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 49) {
                //dif
                float difY = (float) (downChartBottom - ((entity.getDma().getDif() - downMinData) * (downDataRatio)));
                float difY2 = (float) (downChartBottom - ((data.get(i + 1).getDma().getDif() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, difY, showX2, difY2, paint);

                if (i >= 58) {
                    //ama
                    float amaY = (float) (downChartBottom - ((entity.getDma().getAma() - downMinData) * (downDataRatio)));
                    float amaY2 = (float) (downChartBottom - ((data.get(i + 1).getDma().getAma() - downMinData) * (downDataRatio)));
                    paint.setColor(color[1]);
                    canvas.drawLine(showX, amaY, showX2, amaY2, paint);
                }
            }
        }
    }

    /**
     * The TRIX line starts at record 33 and its moving average at 52.
     */
    private void drawTRIX(Canvas canvas, Paint paint) {
        int[] color = style.getKcv_trix_color();
        downColors = color;
        paint.setStrokeWidth(2);
        for (int i = position, j = 0; i < data.size() - 1 && i < candleNum + position - 1; i++, j++) {

            KLineData entity = data.get(i);

            float lineX = getStrokeWidth() + getStrokeLeft() + dataSpacing * j;
            float showX = lineX + (dataSpacing * 0.75f / 2);
            float lineX2 = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
            float showX2 = lineX2 + (dataSpacing * 0.75f / 2);

            if (i >= 33) {
                //trix
                float trixY = (float) (downChartBottom - ((entity.getTrix().getTrix() - downMinData) * (downDataRatio)));
                float trixY2 = (float) (downChartBottom - ((data.get(i + 1).getTrix().getTrix() - downMinData) * (downDataRatio)));
                paint.setColor(color[0]);
                canvas.drawLine(showX, trixY, showX2, trixY2, paint);

                if (i >= 52) {
                    //matrix
                    float matrixY = (float) (downChartBottom - ((entity.getTrix().getMaTrix() - downMinData) * (downDataRatio)));
                    float matrixY2 = (float) (downChartBottom - ((data.get(i + 1).getTrix().getMaTrix() - downMinData) * (downDataRatio)));
                    paint.setColor(color[1]);
                    canvas.drawLine(showX, matrixY, showX2, matrixY2, paint);
                }
            }
        }
    }

    /**
     * Labels each upper grid line with the price it represents, stepping down from upMaxData by an
     * equal share of the range. Values are formatted with num decimals. The two branches differ
     * only in where the text is anchored.
     */
    private void drawUpAxisXTitle(Canvas canvas, TextPaint textPaint, float textWidth) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(style.getKcv_default_color());

        if (!isDrawOutside) {
            float max = upMaxData;
            // Step between labels. For example, max 110, min 100 and 4 lines gives 2.5, so the
            // labels read 110, 107.5, 105, 102.5 and 100 from top to bottom.
            float number = (upMaxData - upMinData) / latitudesUpNum;
            // The top label's baseline sits textSize below the top grid line so the text stays
            // inside the pane. The bottom label sits 2px above the last line, and middle labels
            // are roughly centred on their line by adding textSize / 2.
            for (int i = 0; i < latitudesUpNum + 1; i++) {
                if (i == 0) {
                    canvas.drawText(QuoteUtils.formatGrouped(upMaxData, num), getStrokeWidth() + getStrokeLeft() + 2, getStrokeWidth() + getStrokeTop() + indexTextHeight + textSize, textPaint);
                } else if (i == latitudesUpNum) {
                    canvas.drawText(QuoteUtils.formatGrouped(upMinData, num), getStrokeWidth() + getStrokeLeft() + 2, getStrokeWidth() + getStrokeTop() + indexTextHeight + upLatitudesSpacing * latitudesUpNum - 2, textPaint);
                } else {
                    if (isDrawLatitudesDataCenter || latitudesUpNum / i == 2) {
                        canvas.drawText(QuoteUtils.formatGrouped(max, num), getStrokeWidth() + getStrokeLeft() + 2, getStrokeWidth() + getStrokeTop() + indexTextHeight + (textSize / 2) + upLatitudesSpacing * i, textPaint);
                    }
                }
                max -= number;
            }
        } else {
            // Outside mode right-aligns each label 12px left of the left border by subtracting its
            // measured width. The bottom label here uses the running max, which after
            // latitudesUpNum subtractions equals upMinData apart from float rounding.
            float max = upMaxData;
            float number = (upMaxData - upMinData) / latitudesUpNum;

            for (int i = 0; i < latitudesUpNum + 1; i++) {
                if (i == 0) {
                    canvas.drawText(QuoteUtils.formatGrouped(max, num), getStrokeLeft() - (getStrokeWidth() / 2) - 12 - textPaint.measureText(QuoteUtils.formatGrouped(max, num)), getStrokeWidth() + getStrokeTop() + indexTextHeight + textSize + upLatitudesSpacing * i, textPaint);
                } else if (i == latitudesUpNum) {
                    canvas.drawText(QuoteUtils.formatGrouped(max, num), getStrokeLeft() - (getStrokeWidth() / 2) - 12 - textPaint.measureText(QuoteUtils.formatGrouped(max, num)), getStrokeWidth() + getStrokeTop() + indexTextHeight + upLatitudesSpacing * i - 2, textPaint);
                } else {
                    if (isDrawLatitudesDataCenter || latitudesUpNum / i == 2) {
                        canvas.drawText(QuoteUtils.formatGrouped(max, num), getStrokeLeft() - (getStrokeWidth() / 2) - 12 - textPaint.measureText(QuoteUtils.formatGrouped(max, num)), getStrokeWidth() + getStrokeTop() + indexTextHeight + (textSize / 2) + upLatitudesSpacing * i, textPaint);
                    }
                }
                max -= number;
            }
        }
    }

    /**
     * Labels the lower grid lines starting from downMinData at the bottom line and adding an equal
     * step per line. For example, a MACD range of -3 to 3 with 2 lines gives -3, 0 and 3. VOL with
     * a max of 5000 gives 0, 2500 and 5000, passed through formatVolume.
     */
    private void drawDownAxisXTitle(Canvas canvas, TextPaint textPaint, float textWidth) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(style.getKcv_default_color());

        float mincrement = downMinData;
        // Step between lower labels: the range divided by the number of gaps, latitudesDownNum.
        float increment = (downMaxData - downMinData) / latitudesDownNum;

        if (!isDrawOutside) {
            for (int i = 0; i < latitudesDownNum + 1; i++) {

                String increment3Str;
                // In inside mode VOL and BOLL use the volume formatter, and every other type uses
                // num decimals.
                if (mDownIndexType == IndexType.VOL || mDownIndexType == IndexType.BOLL) {
                    increment3Str = QuoteUtils.formatVolume(Float.valueOf(mincrement), 2);
                } else {
                    increment3Str = QuoteUtils.formatGrouped(mincrement, num);
                }

                if (i == latitudesDownNum) {
                    // The top label is placed textSize below the top line so it stays inside the
                    // pane. The bottom label sits 2px above the pane's bottom edge.
                    canvas.drawText(increment3Str, getStrokeWidth() + getStrokeLeft() + 2, downChartBottom + textSize - downLatitudesSpacing * i, textPaint);
                } else if (i == 0) {
                    canvas.drawText(increment3Str, getStrokeWidth() + getStrokeLeft() + 2, downChartBottom - downLatitudesSpacing * i - 2, textPaint);
                } else {
                    // In inside mode a middle label depends only on isDrawLatitudesDataCenter.
                    // There is no integer-half fallback here, unlike outside mode below.
                    if (isDrawLatitudesDataCenter) {
                        canvas.drawText(increment3Str, getStrokeWidth() + getStrokeLeft() + 2, downChartBottom + (textSize / 2) - downLatitudesSpacing * i, textPaint);
                    }
                }

                mincrement += increment;
            }
        } else {
            for (int i = 0; i < latitudesDownNum + 1; i++) {

                String increment3Str;

                // In outside mode VOL, and any type not in the list below (No and MA), use the
                // volume formatter. Every listed indicator type uses num decimals.
                if (mDownIndexType == IndexType.VOL) {
                    increment3Str = QuoteUtils.formatVolume(Float.valueOf(mincrement), 2);
                } else {
                    if (mDownIndexType == IndexType.MACD || mDownIndexType == IndexType.BOLL ||
                            mDownIndexType == IndexType.KDJ || mDownIndexType == IndexType.KD ||
                            mDownIndexType == IndexType.RSI || mDownIndexType == IndexType.BIAS ||
                            mDownIndexType == IndexType.BRAR || mDownIndexType == IndexType.CCI ||
                            mDownIndexType == IndexType.DMI || mDownIndexType == IndexType.CR ||
                            mDownIndexType == IndexType.PSY || mDownIndexType == IndexType.DMA ||
                            mDownIndexType == IndexType.TRIX) {
                        increment3Str = QuoteUtils.formatGrouped(mincrement, num);
                    } else {
                        increment3Str = QuoteUtils.formatVolume(Float.valueOf(mincrement), 2);
                    }
                }

                if (i == latitudesDownNum) {
                    canvas.drawText(increment3Str, getStrokeLeft() - (getStrokeWidth() / 2) - 12 - textPaint.measureText(increment3Str), downChartBottom + textSize - downLatitudesSpacing * i, textPaint);
                } else if (i == 0) {
                    canvas.drawText(increment3Str, getStrokeLeft() - (getStrokeWidth() / 2) - 12 - textPaint.measureText(increment3Str), downChartBottom - downLatitudesSpacing * i - 2, textPaint);
                } else {
                    if (isDrawLatitudesDataCenter || latitudesDownNum / i == 2) {
                        canvas.drawText(increment3Str, getStrokeLeft() - (getStrokeWidth() / 2) - 12 - textPaint.measureText(increment3Str), downChartBottom + (textSize / 2) - downLatitudesSpacing * i, textPaint);
                    }
                }

                mincrement += increment;
            }
        }
    }

    /**
     * Draws the crosshair from the state set by the calculators. A horizontal line at crossY
     * crosses the whole width, a vertical line at crossX runs through both panes while skipping
     * the gap row, and a 6px dot marks the intersection. Three label boxes follow: the price at
     * the left edge, the volume in the lower pane for VOL or BOLL, and the time under the upper
     * pane.
     */
    private void drawCrossLine(Canvas canvas, Paint paint, TextPaint textPaint) {
        if (!(isShowCrossLine)) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.getCrossline_color());
        paint.setStrokeWidth(1);
        canvas.drawLine(getStrokeWidth() + getStrokeLeft(), crossY, viewWidth - getStrokeWidth() - getStrokeRight(), crossY, paint);

        canvas.drawLine(crossX, getStrokeTop() + getStrokeWidth() + indexTextHeight, crossX, upChartBottom, paint);
        canvas.drawLine(crossX, upChartBottom + spacing + indexTextHeight, crossX, downChartBottom, paint);

        // A separate fully opaque paint for the dot, so the shared paint's settings are left
        // alone.
        Paint circlePaint = new Paint();
        circlePaint.setColor(style.getCrossline_circle_color());
        circlePaint.setAntiAlias(true);
        circlePaint.setAlpha(255);
        canvas.drawCircle(crossX, crossY, 6, circlePaint);

        textPaint.setColor(style.getCrossline_text_color());
        float diff = 6f;
        float round = 5f;
        // Horizontal padding around each label's text, split evenly on both sides.
        float padding = KLineChartView.this.sp2px(10);

        String text = QuoteUtils.formatGrouped(leftData, num);

        float y = crossY;
        // Keeps the price box inside the upper pane. The box is diff + textSize tall and centred
        // on y. For example, with textSize 30 its half-height is 18, so a crossY of 10 with a top
        // edge of 1 moves y to 19.
        if (crossY - (diff + textSize) / 2 <= getStrokeTop() + getStrokeWidth()) {
            y = getStrokeTop() + getStrokeWidth() + (diff + textSize) / 2;
        }

        // Same clamp at the bottom: the box may not extend past upChartBottom.
        if (y + (diff + textSize) / 2 >= upChartBottom) {
            y = upChartBottom - (diff + textSize) / 2;
        }

        float t = textPaint.measureText(text);

        /*
         * 绘制左侧指示盒子
         */
        if (!isDrawOutside) {
            // Each box is painted twice, first with getWhiteRoundRectPaint and then with
            // getBlackRoundRectPaint, both from the parent class, and the text is drawn on top
            // afterwards.
            canvas.drawRoundRect(new RectF(getStrokeLeft() + (getStrokeWidth() / 2), y - (diff + textSize) / 2, padding + (getStrokeLeft() + (getStrokeWidth() / 2)) + t, y + (diff + textSize) / 2), round, round, this.getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(getStrokeLeft() + (getStrokeWidth() / 2), y - (diff + textSize) / 2, padding + (getStrokeLeft() + (getStrokeWidth() / 2)) + t, y + (diff + textSize) / 2), round, round, this.getBlackRoundRectPaint(paint));
            textPaint.setColor(leftRightDataColor[0]);
            canvas.drawText(text, getStrokeLeft() + (getStrokeWidth() / 2) + padding / 2, y + (textSize / 2) - 3, textPaint);
        } else {
            canvas.drawRoundRect(new RectF(getStrokeLeft() - (getStrokeWidth() / 2) - t - padding, y - (diff + textSize) / 2, getStrokeLeft() - (getStrokeWidth() / 2), y + (diff + textSize) / 2), round, round, this.getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(getStrokeLeft() - (getStrokeWidth() / 2) - t - padding, y - (diff + textSize) / 2, getStrokeLeft() - (getStrokeWidth() / 2), y + (diff + textSize) / 2), round, round, this.getBlackRoundRectPaint(paint));
            textPaint.setColor(leftRightDataColor[0]);
            canvas.drawText(text, getStrokeLeft() - (getStrokeWidth() / 2) - t - padding / 2, y + (textSize / 2) - 3, textPaint);
        }

        /*
         * 绘制底部指示盒子
         */
        if (IndexType.VOL == mDownIndexType || IndexType.BOLL == mDownIndexType) {
            // The volume box's baseline is just above downChartBottom, and the box extends down to
            // the pane's bottom edge.
            text = QuoteUtils.formatVolume(Double.valueOf(bottomData), 2);
            t = textPaint.measureText(text);
            y = downChartBottom - (textSize / 2) - 3;
            // Centres the box on crossX, then clamps it between the left and right borders. For
            // example, near the left edge a negative x2 is moved to getStrokeLeft() plus half the
            // stroke width.
            float x2 = crossX - (padding + t) / 2;

            if (x2 <= getStrokeLeft() + (getStrokeWidth() / 2)) {
                x2 = getStrokeLeft() + (getStrokeWidth() / 2);
            } else if (x2 >= (getWidth() - getStrokeRight()) - (getStrokeWidth() / 2) - t - padding) {
                x2 = (getWidth() - getStrokeRight()) - (getStrokeWidth() / 2) - t - padding;
            }

            canvas.drawRoundRect(new RectF(x2, y - (textSize / 2) - 3, (t + padding) + x2, downChartBottom), round, round, this.getWhiteRoundRectPaint(paint));
            canvas.drawRoundRect(new RectF(x2, y - (textSize / 2) - 3, (t + padding) + x2, downChartBottom), round, round, this.getBlackRoundRectPaint(paint));
            textPaint.setColor(leftRightDataColor[1]);
            canvas.drawText(text, x2 + padding / 2, y + (textSize / 2), textPaint);
        }

        /*
         * 绘制底部指示时间盒子
         */
        t = textPaint.measureText(bottomTimeData);
        // The time box hangs from the bottom edge of the upper pane, inside the gap row, and uses
        // the same centring and clamping as the volume box.
        y = upChartBottom - (textSize / 2) - 3;
        float x3 = crossX - (padding + t) / 2;

        if (x3 <= getStrokeLeft() + (getStrokeWidth() / 2)) {
            x3 = getStrokeLeft() + (getStrokeWidth() / 2);
        } else if (x3 >= (getWidth() - getStrokeRight()) - (getStrokeWidth() / 2) - t - padding) {
            x3 = (getWidth() - getStrokeRight()) - (getStrokeWidth() / 2) - t - padding;
        }

        canvas.drawRoundRect(new RectF(x3, y - (textSize / 2) - 3, (t + padding) + x3, upChartBottom), round, round, this.getWhiteRoundRectPaint(paint));
        canvas.drawRoundRect(new RectF(x3, y - (textSize / 2) - 3, (t + padding) + x3, upChartBottom), round, round, this.getBlackRoundRectPaint(paint));
        textPaint.setColor(leftRightDataColor[1]);
        canvas.drawText(bottomTimeData, x3 + padding / 2, y + (textSize / 2), textPaint);
    }


    /**
     * Handles the gesture state machine described at touchMode. A touch that begins in the left or
     * right inset goes to the parent class for its whole duration. Inside the grid, down arms the
     * long press, move drags, zooms or moves the crosshair, and up or cancel ends the gesture,
     * hides the crosshair and reports the window to the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Every event, including the down, is fed to the velocity tracker so that the fling speed
        // at ACTION_UP reflects the whole drag.
        obtainVelocityTracker(event);
        final int action = event.getActionMasked();
        // On cancel the tracker is released here. The ACTION_CANCEL case below releases it again,
        // which has no effect because the field is already null.
        if (action == MotionEvent.ACTION_CANCEL) {
            releaseVelocityTracker();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (data != null) {
                    // A new touch stops any fling that is still running.
                    stopDeceleration();
                }

                downX = event.getX();
                downY = event.getY();
                // Routes touches that start outside [getStrokeLeft(), width - getStrokeRight()] to
                // the parent class. Every later case repeats the same test against downX.
                if (downX < getStrokeLeft() || downX > getWidth() - getStrokeRight()) {
                    result = super.onTouchEvent(event);
                    break;
                }

                moveX = event.getRawX();
                moveY = event.getRawY();
                mTouchStartPoint.set(event.getX(), event.getY());
                touchMode = 0;
                isMoved = false;
                isReleased = false;
                isStartMoved = false;
                // Keeps scrolling parents from taking the gesture until it proves to be vertical.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Restarts the long-press timer. If the finger neither moves nor lifts before the
                // system long-press timeout, mRunnable switches to crosshair mode at downX.
                if (mRunnable != null) {
                    removeCallbacks(mRunnable);
                    postDelayed(mRunnable, ViewConfiguration.getLongPressTimeout());
                }
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX < getStrokeLeft() || downX > getWidth() - getStrokeRight()) {
                    result = super.onTouchEvent(event);
                    break;
                }

                if (data == null) {
                    break;
                }

                // Mostly vertical travel releases the gesture to the parent while the mode is
                // undecided. For example, 60px down and 20px across lets a vertically scrolling
                // parent take over. isMoved also cancels the pending long press.
                if (Math.abs(event.getRawY() - moveY) > 50 && Math.abs(event.getRawX() - moveX) < 150 && touchMode == 0) {
                    isMoved = true;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                // Once zooming, all move events go to performZoom and never reach the drag logic.
                if (touchMode == TOUCH_ZOOM) {
                    if (fingerZoom) {
                        result = performZoom(event);
                    }
                    break;
                }
                // More than 50px of horizontal travel with under 150px vertical, while undecided,
                // starts a drag. For example, 60px across and 10px down qualifies.
                if (Math.abs(Math.abs(event.getX()) - Math.abs(downX)) > 50 && Math.abs(Math.abs(event.getY()) - Math.abs(downY)) < 150 && touchMode == 0) {
                    isMoved = true;
                    touchMode = TOUCH_DRAG;
                }

                if (touchMode == TOUCH_DRAG) {
                    result = performDrag(event);
                } else if (touchMode == TOUCH_ADSORPTION) {
                    // In crosshair mode, moving the finger moves the crosshair to the candle under
                    // it.
                    result = performAsorption(event.getX());
                } else {
                    result = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                if (downX < getStrokeLeft() || downX > getWidth() - getStrokeRight()) {
                    result = super.onTouchEvent(event);
                    break;
                }

                final VelocityTracker mVelocityTracker = this.mVelocityTracker;
                final int pointerId = event.getPointerId(0);
                // Velocity is measured in pixels per second and capped by ChartUtils. The tracker
                // is non-null because obtainVelocityTracker ran at the top of this call.
                mVelocityTracker.computeCurrentVelocity(1000, ChartUtils.getMaximumFlingVelocity());
                final float yVelocity = mVelocityTracker.getYVelocity(pointerId);
                final float xVelocity = mVelocityTracker.getXVelocity(pointerId);

                mLastFlingDist = 0;
                // Only a drag released faster than the minimum fling speed starts a fling. The
                // velocity and start point saved here are used up by computeScroll on later
                // frames.
                if (Math.abs(xVelocity) > ChartUtils.getMinimumFlingVelocity() && touchMode == TOUCH_DRAG) {
                    mDecelerationLastTime = AnimationUtils.currentAnimationTimeMillis();
                    mDecelerationCurrentPoint = new PointF(event.getX(), event.getY());
                    mDecelerationVelocity = new PointF(xVelocity, yVelocity);
                    ChartUtils.postInvalidateOnAnimation(this);
                }

                // A tap: the mode never left 0, and the finger moved less than 30px on both axes.
                if (touchMode == 0 && Math.abs(downX - event.getX()) < 30 && Math.abs(downY - event.getY()) < 30 && clickL != null) {
                    clickL.click(this);
                }

                touchMode = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                isReleased = true;
                isShowCrossLine = false;

                // Reports the window with the crosshair off. The index is position + candleNum,
                // one past the last visible record, unless the window reaches the end of the list,
                // in which case the last record is used. For example, 100 records, position 20 and
                // candleNum 60 gives 80.
                if (l != null && data != null) {
                    l.transferData(KLineChartView.this, false, crossX, upColors, downColors, data, position + candleNum >= data.size() ? data.size() - 1 : position + candleNum, mDownIndexType);
                }
                invalidate();
                releaseVelocityTracker();
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (downX < getStrokeLeft() || downX > getWidth() - getStrokeRight()) {
                    result = super.onTouchEvent(event);
                    break;
                }

                // Cancel does the same cleanup as up but starts no fling. It also passes the event
                // to the parent class.
                mLastFlingDist = 0;
                if (touchMode == 0 && Math.abs(downX - event.getX()) < 30 && Math.abs(downY - event.getY()) < 30 && clickL != null) {
                    clickL.click(this);
                }

                touchMode = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                isReleased = true;
                isShowCrossLine = false;

                if (l != null && data != null) {
                    l.transferData(KLineChartView.this, false, crossX, upColors, downColors, data, position + candleNum >= data.size() ? data.size() - 1 : position + candleNum, mDownIndexType);
                }
                invalidate();
                releaseVelocityTracker();
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (downX < getStrokeLeft() || downX > getWidth() - getStrokeRight()) {
                    result = super.onTouchEvent(event);
                    break;
                }

                if (data == null) {
                    break;
                }
                // Saves the zoom baseline: the fingers' full and horizontal spacing, the record
                // under their midpoint, and the candleNum and position at this moment. performZoom
                // scales from these saved values on every move.
                if (event.getPointerCount() >= 2) {
                    mSavedXDist = ChartUtils.getXDist(event);
                    mSavedDist = ChartUtils.spacing(event);
                    // Fingers 10px or closer together do not start a zoom, but the baseline is
                    // still saved.
                    if (mSavedDist > 10f) {
                        isMoved = true;
                        touchMode = TOUCH_ZOOM;
                    }
                    ChartUtils.midPoint(mTouchPointCenter, event);
                    mTouchPosition = this.calculationTouchPositionSimple(mTouchPointCenter);
                    mTouchCandleNum = candleNum;
                    mTouchStartPosition = position;
                }
                result = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (downX < getStrokeLeft() || downX > getWidth() - getStrokeRight()) {
                    result = super.onTouchEvent(event);
                    break;
                }
                // Lifting one finger ends zoom mode. If the remaining finger is already more than
                // 50px horizontally from downX, the next move turns into a drag.
                touchMode = 0;

                // Lets ChartUtils update the tracker for the lifted pointer so later velocity
                // readings follow the remaining finger.
                ChartUtils.velocityTrackerPointerUpCleanUpIfNecessary(event, this.mVelocityTracker);
                result = true;
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    /**
     * Advances a fling once per frame. The velocity decays by 10% each frame, a virtual finger
     * position moves by velocity times elapsed seconds, and its travel since the last applied step
     * is converted into whole candle slots. Leftward travel moves position toward later records,
     * and rightward travel moves it toward 0. The fling keeps requesting frames while the speed is
     * at least 1 px/s.
     */
    @Override
    public void computeScroll() {
        if (data != null) {
            final int size = data.size();

            // Only active while a fling is running: ACTION_UP sets a non-zero velocity, and
            // stopDeceleration sets it back to zero.
            if (mDecelerationVelocity.x != 0)
            {
                final long currentTime = AnimationUtils.currentAnimationTimeMillis();

                // With 10% decay per frame, 2000 px/s falls below 1 px/s after about 73 frames,
                // since 2000 × 0.9^73 < 1.
                mDecelerationVelocity.x *= .9;
                float timeInterval = (float)(currentTime - mDecelerationLastTime) / 1000.f;

                mDecelerationCurrentPoint.x += timeInterval * mDecelerationVelocity.x;

                // A synthetic move event is built only to read an x position. It is recycled
                // further down once the step has been applied.
                MotionEvent event = MotionEvent.obtain(
                        currentTime,
                        currentTime,
                        MotionEvent.ACTION_MOVE,
                        mDecelerationCurrentPoint.x,
                        mDecelerationCurrentPoint.y,
                        0);
                float distanceX = event.getX() - mTouchStartPoint.x;

                // The first frame after release only records a baseline, because ACTION_UP reset
                // mLastFlingDist to 0.
                if (mLastFlingDist == 0)
                    mLastFlingDist = distanceX;
                float distance = distanceX - mLastFlingDist;


                // Steps happen only after more than one slot of virtual travel, and the baseline
                // then moves to the current travel.
                if (Math.abs(distance) > dataSpacing) {
                    mLastFlingDist = distanceX;
                    if (distance < 0) {
                        isMoved = true;
                        // With fewer records than candleNum the window cannot move, so the method
                        // returns before stepping.
                        if (size < this.candleNum) {
                            return;
                        }

                        // Converts travel to a step count. For example, dataSpacing 18 and
                        // distance -40 give (int)2.2 - 1 = 1, the loop runs for i = 1 and i = 0,
                        // and position rises by 2, stopping at size - candleNum.
                        int num = (int) Math.abs((distance / dataSpacing)) - 1;
                        for (int i = num; i >= 0; i--) {
                            position++;
                            if (position >= size - candleNum) {
                                position = size - candleNum;
                                invalidate();
                                break;
                            }
                            invalidate();
                        }
                    } else {
                        isMoved = true;

                        if (size < this.candleNum) {
                            return;
                        }
                        // Rightward travel uses the same step count but moves position down,
                        // stopping at 0.
                        int num = (int) Math.abs((distance / dataSpacing)) - 1;

                        for (int i = num; i >= 0; i--) {
                            position--;
                            if (position <= 0) {
                                position = 0;
                                invalidate();
                                break;
                            }
                            invalidate();
                        }

                    }
                }

                event.recycle();

                mDecelerationLastTime = currentTime;

                // Below 1 px/s the fling stops by zeroing the velocity.
                if (Math.abs(mDecelerationVelocity.x) >= 1) {
                    //continue flinging
                    ChartUtils.postInvalidateOnAnimation(this);
                } else {
                    stopDeceleration();
                }
            }
        }
    }

    /**
     * Zeroing the velocity makes computeScroll skip its fling branch on the next frame.
     */
    public void stopDeceleration()
    {
        mDecelerationVelocity = new PointF(0,0);
    }

    /**
     * Long-press handler posted on ACTION_DOWN. If the finger has neither moved nor lifted, it
     * enters TOUCH_ADSORPTION and places the crosshair at downX. Otherwise it gives the gesture
     * back to the parent, if the view is still attached to one.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isMoved && !isReleased) {
                isStartMoved = true;
                touchMode = TOUCH_ADSORPTION;
                performAsorption(downX);
            } else {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
    };


    /**
     * Obtained lazily on the first event of a gesture and recycled on up or cancel, so a new one
     * is created for each gesture.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * View-relative down point. computeScroll measures fling travel from its x.
     */
    private PointF mTouchStartPoint = new PointF();

    /**
     * Set only by the long-press runnable. performAsorption moves the crosshair only after it has
     * been set.
     */
    private boolean isStartMoved;
    /**
     * Fling travel at which the last whole-slot step was applied. A value of 0 means no baseline
     * has been recorded yet.
     */
    private float mLastFlingDist;
    /**
     * Virtual finger position moved by the fling on each frame, starting at the release point.
     */
    private PointF mDecelerationCurrentPoint = new PointF();
    private PointF mTouchPointCenter = new PointF();
    private PointF mDecelerationVelocity = new PointF();
    /**
     * Animation-clock time of the previous fling frame, used to turn velocity into distance.
     */
    private long mDecelerationLastTime;
    private float mSavedDist = 1f;
    /**
     * Horizontal finger spacing at POINTER_DOWN. performZoom divides the current spacing by it to
     * get the scale.
     */
    private float mSavedXDist = 1f;
    /**
     * Record index under the two-finger midpoint when the zoom started, or -1 before any zoom, in
     * which case performZoom leaves position unchanged.
     */
    private int mTouchPosition = -1;
    private int mTouchCandleNum = 15;
    /**
     * position and candleNum at the start of the zoom. performZoom scales from these saved values,
     * not the current ones, so repeated move events do not compound the zoom.
     */
    private int mTouchStartPosition = 0;

    /**
     * Creates the tracker on demand and adds the event to it.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);
    }


    /**
     * Recycles the tracker and clears the field so the next gesture starts with a fresh one.
     */
    private void releaseVelocityTracker()
    {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Moves the window by whole slots once the finger has travelled more than half a slot from
     * moveX. For example, with dataSpacing 18, a move of -40 gives (int)2.2 = 2 steps toward later
     * records, and a move of -10 gives 0, which becomes 1 step. It returns false without moving
     * when there are fewer records than candleNum.
     */
    private boolean performDrag(MotionEvent event) {
        boolean result;
        float xd = event.getRawX() - moveX;
        // Moving left shows later records, so position grows and is clamped to size - candleNum.
        if (xd < 0 - dataSpacing / 2) {
            moveX = event.getRawX();
            isMoved = true;

            if (data.size() < this.candleNum) {
                result= false;
            }else {

                int num = (int) Math.abs((xd / dataSpacing));
                position += num == 0 ? 1 : num;
                if (position >= data.size() - candleNum) {
                    position = data.size() - candleNum;
                }
                invalidate();
                result = true;
            }
        } else if (xd > dataSpacing / 2) {
            moveX = event.getRawX();
            isMoved = true;

            if (data.size() < this.candleNum) {
                result= false;
            }else {

                int num = (int) Math.abs((xd / dataSpacing));
                position -= num == 0 ? 1 : num;
                if (position <= 0) {
                    position = 0;
                }

                // Reached on every step that ends at 0, including repeated steps while the finger
                // keeps pushing at the left end.
                if (position == 0 && slideL != null) {
                    slideL.slideToLeftEnd();
                }

                invalidate();
                result = true;
            }
        }
        else {
            result=true;
        }
        return result;
    }

    /**
     * Moves the crosshair to x only after the long press has armed it and there is data to index.
     */
    private boolean performAsorption(float x) {

        if (isStartMoved) {
            if (data != null && data.size() > 0) {
                calculationCrossLineSimple(x);
            }
        }
        return true;
    }

    /**
     * Sets candleNum to the saved candle count divided by the horizontal spread ratio, so
     * spreading the fingers shows fewer, wider candles. For example, a saved count of 120 with the
     * fingers twice as far apart gives 60. A zoom out is refused once candleNum is at
     * maxCandleNum, and a zoom in once it is at minCandleNum. The result is clamped to that range.
     */
    private boolean performZoom(MotionEvent event) {

        if (event.getPointerCount() >= 2) {
            float newDist = ChartUtils.spacing(event);
            if (newDist > 10f) {
                float newXDist = ChartUtils.getXDist(event);
                // perform xZoom
                float scaleX = newXDist / mSavedXDist;

                // A ratio below 1 means the fingers moved closer, so more candles are shown.
                boolean isZoomingOut = (scaleX < 1);
                if (isZoomingOut) {
                    if (candleNum >= maxCandleNum) {
                        return false;
                    }
                } else {
                    if (candleNum <= minCandleNum) {
                        return false;
                    }
                }

                isMoved = true;

                // zoom around the touch center
                if (mTouchPosition != -1) {
                    // Keeps the record under the fingers in the same place. For example, touched
                    // record 150, start position 100 and scale 2 give 150 - 50 / 2 = 125. Only a
                    // negative result is clamped, just below.
                    position = (int) (mTouchPosition - (mTouchPosition - mTouchStartPosition) / scaleX);
                }

                if (position < 0) {
                    position = 0;
                }
                candleNum = (int) Math.max(minCandleNum, Math.min(maxCandleNum, mTouchCandleNum / scaleX));
                invalidate();
            }
        }

        return true;
    }

    /**
     * Finds the candle whose body contains the touch x by walking the visible slots. A touch in
     * the gap to the right of a body matches nothing and leaves the crosshair unchanged. It sets
     * the same crosshair state as calculationCrossLineSimple, except that flat candles get the
     * increase color.
     */
    private void calculationCrossLine(MotionEvent e) {
        float openX = getStrokeWidth() + getStrokeLeft();
        for (int i = position, j = 0; i < data.size() && i < candleNum + position; i++, j++) {
            KLineData entity = data.get(i);

            float openY = upChartBottom - (((float) entity.getOpen() - upMinData) * upDataRatio);
            float closeY = upChartBottom - (((float) entity.getClose() - upMinData) * upDataRatio);

            float showX = getStrokeWidth() + getStrokeLeft() + (dataSpacing * (j + 1) - dataSpacing * 0.25f);
            // The comparison is strict, so an x exactly on a body edge does not match that candle.
            if (e.getX() > openX && e.getX() < showX) {
                isShowCrossLine = true;
                crossX = openX + ((showX - openX) / 2);

                int dataColor = style.getCrossline_text_color();

                // openY < closeY means the open is drawn above the close, a falling candle, so the
                // price text takes the decrease color. In every branch crossY lands on the close
                // level.
                if (openY < closeY) {
                    crossY = closeY;
                    dataColor = style.getKcv_decrease_color();
                } else if (openY > closeY) {
                    crossY = closeY;
                    dataColor = style.getKcv_increase_color();
                } else {
                    crossY = openY;
                    dataColor = style.getKcv_increase_color();
                }

                leftData = entity.getClose();
                bottomData = entity.getVolume().getNum();
                if (isShowTime) {
                    bottomTimeData = QuoteUtils.formatTime("MM/dd HH:mm", entity.getTime() * 1000L);
                } else {
                    bottomTimeData = QuoteUtils.formatTime("yyyy/MM/dd", entity.getTime() * 1000L);
                }
                leftRightDataColor = new int[]{dataColor, style.getKcv_default_color()};

                if (l != null) {
                    l.transferData(KLineChartView.this, true, crossX, upColors, downColors, data, i, mDownIndexType);
                }
                invalidate();
                break;
            }

            openX = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
        }
    }

    /**
     * Chooses between "MM/dd HH:mm" and "yyyy/MM/dd" for the axis and crosshair time labels.
     */
    private boolean isShowTime;

    /**
     * Maps x straight to a record index by slot arithmetic instead of scanning, so x anywhere in a
     * slot, including the gap, selects that slot's candle. The index is clamped to [0, size - 1].
     * The crosshair shows only if the result lies within [position, position + candleNum];
     * otherwise it is hidden.
     */
    private void calculationCrossLineSimple(float x) {

        // For example, x 100, left edge 1 and dataSpacing 18 give 99 / 18 = 5.5, which floors to
        // 5, so with position 40 the index is 45.
        int index = (int) Math.floor(position + ((x-(getStrokeWidth() + getStrokeLeft())) / dataSpacing));

        if (index >= data.size() - 1) {
            index = data.size() - 1;
        } else if (index <= 0) {
            index = 0;
        }

        if (index >= position && index <= position + candleNum) {
            // Work is done only when the finger crosses into another candle or the crosshair is
            // hidden, so the listener call and redraw are not repeated within one slot.
            if (index != crossIndex || !isShowCrossLine) {
                KLineData entity = data.get(index);

                float openY = upChartBottom - (((float) entity.getOpen() - upMinData) * upDataRatio);
                float closeY = upChartBottom - (((float) entity.getClose() - upMinData) * upDataRatio);

                crossIndex = index;
                // Places the vertical line at 40% of the slot, next to the body centre at 37.5%.
                crossX = (getStrokeWidth() + getStrokeLeft()) + ((dataSpacing * (index - position) + dataSpacing * 0.4f));
                isShowCrossLine = true;

                // Unlike calculationCrossLine, a flat candle keeps the default text color here.
                int dataColor = style.getKcv_default_color();
                if (openY < closeY) {
                    crossY = closeY;
                    dataColor = style.getKcv_decrease_color();
                } else if (openY > closeY) {
                    crossY = closeY;
                    dataColor = style.getKcv_increase_color();
                } else {
                    crossY = openY;
                    dataColor = style.getKcv_default_color();
                }

                leftData = entity.getClose();
                bottomData = entity.getVolume().getNum();
                if (isShowTime) {
                    bottomTimeData = QuoteUtils.formatTime("MM/dd HH:mm", entity.getTime() * 1000L);
                } else {
                    bottomTimeData = QuoteUtils.formatTime("yyyy/MM/dd", entity.getTime() * 1000L);
                }
                leftRightDataColor = new int[]{dataColor, style.getKcv_default_color()};

                if (l != null) {
                    l.transferData(KLineChartView.this, true, crossX, upColors, downColors, data, index, mDownIndexType);
                }
                invalidate();
            }
        } else {
            isShowCrossLine = false;
        }
    }

    /**
     * Returns the index of the record whose candle body strictly contains point.x by scanning the
     * visible slots. It returns -1 for a point in a gap or beyond the window.
     */
    private int calculationTouchPosition(PointF point) {
        float openX = getStrokeWidth() + getStrokeLeft();
        for (int i = position, j = 0; i < data.size() && i < candleNum + position; i++, j++) {
            KLineData entity = data.get(i);

            float showX = getStrokeWidth() + getStrokeLeft() + (dataSpacing * (j + 1) - dataSpacing * 0.25f);
            if (point.x > openX && point.x < showX) {
                return i;
            }

            openX = getStrokeWidth() + getStrokeLeft() + dataSpacing * (j + 1);
        }
        return -1;
    }

    /**
     * Same floor arithmetic as calculationCrossLineSimple, but it only returns the index, clamped
     * to [0, size - 1]. ACTION_POINTER_DOWN uses it to find the zoom anchor.
     */
    private int calculationTouchPositionSimple(PointF point) {

        int index = (int) Math.floor(position + ((point.x- (getStrokeWidth() + getStrokeLeft())) / dataSpacing));

        if (index >= data.size() - 1) {
            index = data.size() - 1;
        } else if (index <= 0) {
            index = 0;
        }

        return index;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * 设置网格文字大小
     */
    public void setTextSize(float textSize) {
        // Takes effect on the next draw. spacing and the legend row height are not recalculated
        // from the new size.
        this.textSize = textSize;
    }

    public float getSpacing() {
        return spacing;
    }

    /**
     * 设置格网坐标文字间其他的间距
     */
    public void setSpacing(float spacing) {
        // Values below sp2px(10) fall back to twice sp2px(DEFAULT_TEXT_SIZE). For example, if
        // sp2px(10) returned 30, a request for 20 would set spacing to 60.
        if (spacing < sp2px(10)) {
            this.spacing = sp2px(DEFAULT_TEXT_SIZE) * 2;
        } else {
            this.spacing = spacing;
        }
    }

    /**
     * Bottom of the upper pane as computed by the most recent onDraw, or 0 before the first draw.
     */
    public float getUpChartBottom() {
        return upChartBottom;
    }

    public float getDownChartHeight() {
        return downChartHeight;
    }


    /**
     * 设置数据信息
     */
    public void setData(ArrayList<KLineData> data, IndexType upType, IndexType downType) {
        // On the first call, or whenever the list is too short, the window jumps to the newest
        // records: 200 records with candleNum 60 gives position 140. Later calls keep the current
        // position unless it would run past the new list. position changes right away, while the
        // list itself is swapped in only when NotifyRunnable runs.
        if (this.data == null) {
            if (data != null && data.size() >= candleNum) {
                position = data.size() - candleNum;
            } else {
                position = 0;
            }
        } else {
            if (data != null && data.size() >= candleNum) {
                if (position > data.size() - candleNum) {
                    position = data.size() - candleNum;
                }
            } else {
                position = 0;
            }
        }

        // Drops any earlier pending set, so a burst of calls computes indicators only for the last
        // one.
        handler.removeCallbacks(notifyRunnable);
        notifyRunnable.setData(data, upType, downType);
        handler.post(notifyRunnable);
    }

    /**
     * Returns the list currently drawn, which may still be the previous one while a setData post
     * is pending.
     */
    public ArrayList<KLineData> getData() {
        return this.data;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so
     * NotifyRunnable and the notifyMa callback both run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Carries the latest list and index types from setData to the handler thread. There it fills
     * in the indicator values and only then publishes the list, so onDraw never sees a list whose
     * indicator values have not been filled in.
     */
    class NotifyRunnable implements Runnable {

        private ArrayList<KLineData> data = null;
        private IndexType upType;
        private IndexType downType = IndexType.No;

        public NotifyRunnable() {
        }

        /**
         * Overwrites any previous values. Together with removeCallbacks in setData, this means one
         * runnable instance serves every call.
         */
        public void setData(ArrayList<KLineData> data, IndexType upType, IndexType downType) {
            this.data = data;
            this.upType = upType;
            this.downType = downType;
        }

        @Override
        public void run() {
            // A null list is ignored, so setData(null, ...) leaves the previous list in place.
            if (data != null) {
                // MA uses the moving-average values already present in each record. Any other
                // upper type, including null, computes BOLL and takes the BOLL colors.
                if (upType == IndexType.MA) {
                    upColors = style.getKcv_ma_color();
                } else {
                    upColors = style.getKcv_ma_boll_color();
                    data = IndexCalculation.calculationBOLL(data);
                }

                // Only the selected lower indicator is computed. No leaves the list as it is,
                // apart from the upper-pane calculation above.
                if (downType == IndexType.VOL) {
                    data = IndexCalculation.calculationVol(data);
                    downColors = style.getKcv_vol_ma_color();
                } else if (downType == IndexType.MACD) {
                    downColors = style.getKcv_macd_difdea_color();
                    data = IndexCalculation.calculationMACD(data);
                } else if (downType == IndexType.KDJ) {
                    downColors = style.getKcv_kdj_color();
                    data = IndexCalculation.calculationKDJ(data);
                } else if (downType == IndexType.KD) {
                    downColors = style.getKcv_kdj_color();
                    data = IndexCalculation.calculationKD(data);
                } else if (downType == IndexType.RSI) {
                    downColors = style.getKcv_rsi_color();
                    data = IndexCalculation.calculationRSI(data);
                } else if (downType == IndexType.BIAS) {
                    downColors = style.getKcv_bias_color();
                    data = IndexCalculation.calculationBIAS(data);
                } else if (downType == IndexType.BRAR) {
                    downColors = style.getKcv_brar_color();
                    data = IndexCalculation.calculationBRAR(data);
                } else if (downType == IndexType.CCI) {
                    downColors = style.getKcv_cci_color();
                    data = IndexCalculation.calculationCCI(data);
                } else if (downType == IndexType.DMI) {
                    downColors = style.getKcv_dmi_color();
                    data = IndexCalculation.calculationDMI(data);
                } else if (downType == IndexType.CR) {
                    downColors = style.getKcv_cr_color();
                    data = IndexCalculation.calculationCR(data);
                } else if (downType == IndexType.PSY) {
                    downColors = style.getKcv_psy_color();
                    data = IndexCalculation.calculationPSY(data);
                } else if (downType == IndexType.DMA) {
                    downColors = style.getKcv_dma_color();
                    data = IndexCalculation.calculationDMA(data);
                } else if (downType == IndexType.TRIX) {
                    downColors = style.getKcv_trix_color();
                    data = IndexCalculation.calculationTRIX(data);
                }

                // The list and both index types are published together, before any redraw is
                // requested.
                KLineChartView.this.data = data;
                mDownIndexType = downType;
                mUpIndexType = upType;

                // During a drag or zoom the crosshair state and the listener are left alone, and
                // the next invalidate from the gesture shows the new data. postInvalidate may be
                // called from any thread.
                if (touchMode == 0 || touchMode == TOUCH_ADSORPTION) {
                    isShowCrossLine = false;
                    postInvalidate();
                    if (l != null && data != null) {
                        l.transferData(KLineChartView.this, false, crossX, upColors, downColors, data, position + candleNum >= data.size() ? data.size() - 1 : position + candleNum, mDownIndexType);
                    }
                }
            }
        }
    }

    /**
     * After a 500ms delay, reports the current window to the listener with the crosshair off and
     * crossX 0, using the same end-of-window index as ACTION_UP.
     */
    public void notifyMa() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (l != null && data != null) {
                    l.transferData(KLineChartView.this, false, 0f, upColors, downColors, data, position + candleNum >= data.size() ? data.size() - 1 : position + candleNum, mDownIndexType);
                }
            }
        }, 500);
    }

    /**
     * Applies on the next draw and on the next crosshair move.
     */
    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    /**
     * Clears the list without redrawing. A NotifyRunnable that is already pending will still
     * install its own list afterwards.
     */
    public void clean() {
        data = null;
    }

    /**
     * Same as clean but also redraws, so the chart shows the empty grid and placeholder times.
     */
    public void cleanInvalidate() {
        data = null;
        invalidate();
    }

    public boolean isDrawOutside() {
        return isDrawOutside;
    }

    /**
     * Inside mode shrinks both horizontal insets to 1px. Outside mode uses the caller's lx and rx,
     * which must leave room for the right-aligned labels drawn 12px left of the border.
     */
    public void setDrawOutside(boolean drawOutside, float lx, float rx) {
        isDrawOutside = drawOutside;

        if (!isDrawOutside) {
            setStrokeLeft(1f);
            setStrokeRight(1f);
        } else {

            setStrokeLeft(lx);
            setStrokeRight(rx);
        }
        invalidate();
    }

    /**
     * Jumps to the newest records for the new count without clamping it to the zoom bounds and
     * without requesting a redraw.
     */
    public void setCandleNum(int candleNum) {
        this.candleNum = candleNum;

        if (data != null && data.size() >= candleNum) {
            position = data.size() - candleNum;
        } else {
            position = 0;
        }
    }

    /**
     * Upper limit used only by performZoom.
     */
    public void setMaxCandleNum(int maxCandleNum) {
        this.maxCandleNum = maxCandleNum;
    }

    /**
     * Lower limit used only by performZoom. The default of 60 equals DEFAULT_CANDLE_NUM, so at
     * first only zooming out is accepted.
     */
    public void setMinCandleNum(int minCandleNum) {
        this.minCandleNum = minCandleNum;
    }

    /**
     * Number of decimals for the axis price and indicator labels and for the crosshair price box.
     */
    private int num = 2;

    /**
     * Redraws straight away so the labels pick up the new precision.
     */
    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    private KLineListener l;

    public void setKLineListener(KLineListener l) {
        this.l = l;
    }

    /**
     * Receives the window or crosshair state after each change. crossLine is true while the
     * crosshair shows, ma and mb are the upper and lower color arrays, and index is either the
     * selected record or the end-of-window index described at ACTION_UP.
     */
    public interface KLineListener {
        void transferData(View v, boolean crossLine, float crossX, int[] ma, int[] mb, ArrayList<KLineData> mKlineDatas, int index, IndexType downType);
    }

    public void setOnKLineChartClickListener(OnKLineChartClickListener l) {
        this.clickL = l;
    }

    /**
     * Called for a short tap inside the grid that never turned into a drag, zoom or crosshair.
     */
    public interface OnKLineChartClickListener {
        void click(View v);
    }

    /**
     * Called when a drag leaves the window at the oldest record.
     */
    public interface OnSlideEdgeListener {
        void slideToLeftEnd();
    }

    public void setOnSlideEdgeListener(OnSlideEdgeListener l) {
        this.slideL = l;
    }

    /**
     * MA and BOLL select the upper-pane lines. No and the indicator names select the lower pane,
     * where No draws no indicator at all.
     */
    public enum IndexType {
        No, MA, VOL, MACD, BOLL, KDJ, KD, RSI, BIAS, BRAR, CCI, DMI, CR, PSY, DMA, TRIX
    }

}
