/*
 * Draws an intraday chart in two panes: the upper pane shows the price line with a gradient fill
 * and an average line against the previous close, and the lower pane shows volume bars, each with
 * grid lines and axis labels. setTimesList hands a series to a worker task, TimeListThread, which
 * finds the price and volume ranges and the distinct dates and then posts them to handler. The
 * posted block stores the results in the view fields and requests a redraw. onDraw derives the
 * layout from the current size and those ranges on every draw: row spacing, pane bottoms, point
 * spacing and pixels per unit. The cross-line lookup and every draw helper read those derived
 * fields, so they reflect the latest draw. A long press shows a cross line that follows the
 * finger, lifting hides it, and a short tap goes to the click listener.
 */
package com.lorneza.app.stock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.model.TimeData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

import mobi.brisatia.mobile.logging.Log;

/**
 * 分时线
 */
public class TimeChartView2Day extends GridChartView {

    /**
     * Default label size in sp; initValue converts it to pixels with sp2px and derives the pane
     * gap from the result.
     */
    protected final float DEFAULT_textSize = 10;

    /**
     * Default grid counts: three inner vertical lines, four upper-pane rows and two lower-pane
     * rows; setLongitudesTheme later sets the vertical count to four regardless.
     */
    private final int DEFAULT_LONGITUDE_NUM = 3;
    private final int DEFAULT_THEME = LongitudesTheme.theme1;
    private final int DEFAULT_LATITUDE_UP_NUM = 4;
    private final int DEFAULT_LATITUDE_DOWN_NUM = 2;

    private final int DEFAULT_LONGITUDE_COLOR = 0xFF343B4A;

    private final int DEFAULT_LATITUDE_COLOR = 0xFF343B4A;

    private final float DEFAULT_LATITUDE_LONGITUDE_WIDTH = 1;

    /**
     * Vertical gap between the price pane and the volume pane. When it is non-zero, drawTime
     * places the date labels in this gap; when it is zero, onDraw reserves one text height at the
     * bottom for them instead.
     */
    protected float spacing;//升高
    private int longitudesNum = DEFAULT_LONGITUDE_NUM;
    private int longitudesTheme = DEFAULT_THEME;
    protected int latitudesUpNum = DEFAULT_LATITUDE_UP_NUM;
    protected int latitudesDownNum = DEFAULT_LATITUDE_DOWN_NUM;
    private int longitudesColor = DEFAULT_LONGITUDE_COLOR;
    private int latitudesColor = DEFAULT_LATITUDE_COLOR;
    private float latLongWidth = DEFAULT_LATITUDE_LONGITUDE_WIDTH;
    protected float latitudesSpacing;//纬线间隔
    protected float longitudesSpacing;//经线间隔
    private DashPathEffect mDashPathEffect;
    protected float upChartHeight;//上部图表高度
    protected float upChartBottom;//纵轴的底标（上部分图表左下角的y）
    protected float downChartHeight;//下部图表高度
    protected float downChartBottom;//下部图表的底标
    /**
     * Number of horizontal slots along the x axis. It caps how many points are drawn and which
     * indices the cross can reach, and dataSpacing is the plot width divided by maxDate - 1. It
     * stays 1440 until setLongitudesTheme replaces it.
     */
    private final int MAX_DATE = 1440;
    private int maxDate = MAX_DATE;
    /**
     * Runs TimeListThread, so the range scan happens off the drawing thread and only the final
     * field assignment goes back through handler.
     */
    ExecutorService executorService = TimeChartView.newWorkerExecutor();
    //消息1直接重绘，消息2仅在未显示十字光标时重绘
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
                default:
                    break;
            }
        }
    };
    /**
     * Label text size in pixels, used for axis labels, date labels and the cross-line boxes;
     * setSpacing may overwrite it with half the gap.
     */
    protected float textSize;
    /**
     * Series being plotted. It is replaced only inside the block that TimeListThread posts, or
     * cleared by cleanInvalidate, and it is read by onDraw and the cross-line lookup.
     */
    private List<TimeData> data;
    /**
     * One MM-dd label per distinct day in the series, in first-seen order; drawTime centres label
     * i in grid column i.
     */
    private List<String> dateList;
    private float columnWidth;//柱状图宽度
    private float dataSpacing;//数据的间隔
    /**
     * Price range of the upper pane. onDraw rewrites these in place so that preClose lies inside
     * the range, or at its centre in symmetric mode, and later draws and cross positions use the
     * widened values.
     */
    private float upMaxData;
    private float upMinData;
    /**
     * Volume range of the lower pane; downMaxData is the largest volume among the plotted points.
     */
    private float downMaxData;
    private float downMinData;
    /**
     * Values shown in the cross-line boxes: price on the left, rate as a percentage on the right
     * and volume at the bottom, with bottomTimeData as HH:mm in a box on the price pane's bottom
     * edge.
     */
    private float leftData;
    private float rightData;
    private float bottomData;
    private String bottomTimeData;
    /**
     * Pixel position of the cross point, snapped to a data point rather than taken from the raw
     * finger position.
     */
    private float crossY;
    private float crossX;
    private boolean isDrawLongitudes;//是否绘制经线
    private boolean isDrawLatitudes;//是否绘制纬线
    private boolean isShowCross;//是否显示十字光标
    /**
     * Number of decimals for price labels, on both the axis and the cross line; changed through
     * setNum.
     */
    private int num = 2;
    //上部图表每单位价格对应的像素
    private float upRatio;
    //下部图表每单位成交量对应的像素
    private float downRatio;
    private float preClose;//昨日收盘价
    /**
     * Colours for the cross-line texts. Index 0 colours the left price and index 1 the right rate;
     * both are the increase colour when the rate is positive and the decrease colour otherwise.
     */
    private int[] leftRightDataColor;
    private OnTimeListener onTimeListener;
    private OnTimeChartClickListener mOnTimeChartClickListener;
    /**
     * Where the current gesture began. Every later event re-tests touchDownX against the side
     * margins, so a gesture that starts in a margin goes to the superclass throughout.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Latest finger position that viewCrossLineSimple uses to pick a point; set at touch down and
     * then on each move once the cross is active.
     */
    private float movedX;
    private float movedY;
    private boolean isMoved;//是否移动
    private boolean isReleased;//是否已经释放
    private boolean isShowDownCover;//是否显示下部区域覆盖遮罩效果
    /**
     * Long-press check posted on each touch down; see initValue.
     */
    private Runnable mRunnable;
    private boolean isStartMoved;//触摸屏幕是否开始移动了

    private boolean isDrawOutside;//是否绘制在外部 ，默认绘制在内部

    /**
     * Shared path reused by the line-drawing methods; each one resets it before building a new
     * line.
     */
    Path path = new Path();

    /**
     * All three constructors finish with initValue, so the defaults and style colours are in place
     * before the first draw.
     */
    public TimeChartView2Day(Context context) {
        super(context);
        initValue();
    }

    public TimeChartView2Day(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValue();
    }

    public TimeChartView2Day(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValue();
    }

    /**
     * When true, inner grid rows also get axis labels, each with its baseline half a text height
     * below its row line.
     */
    private boolean isDrawLatitudesDataCenter = false;//是否纵轴的数据放在中间显示,默认不使用中间对齐
    /**
     * When true, onDraw stretches the price range so preClose sits exactly in the middle.
     * drawLatitudes then draws the middle upper row dashed in the zero colour in place of a
     * separate zero line, and that row is labelled.
     */
    private boolean isVerticalSummetry = false;//是否上下Y轴对称

    /**
     * 是否纵轴的数据放在中间显示
     */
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

    /**
     * Resets the drawing state and builds the dash effect (5 px on, 5 px off) and the long-press
     * runnable. Grid colours come from the inherited style here, replacing the values set at the
     * field declarations.
     */
    private void initValue() {
        upMaxData = 0;
        downMaxData = 0;
        isShowCross = false;
        textSize = sp2px(DEFAULT_textSize);
        spacing = textSize * 1.2f;
        isDrawLongitudes = true;
        isDrawLatitudes = true;

        isDrawOutside = false;
        longitudesColor = style.getLongitude_color();
        latitudesColor = style.getLatitude_color();
        mDashPathEffect = new DashPathEffect(new float[]{5, 5}, 0);
        // Runs after the long-press timeout posted by ACTION_DOWN. If the finger has neither
        // passed the move threshold nor lifted, the gesture becomes a cross-line drag. Otherwise
        // the parent may intercept again, so a scroll that began here can pass to it.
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
     * Recomputes the whole layout from the current size on every draw, then paints in a fixed
     * order: grid, zero line, price line and fill, price labels, volume bars, volume labels, cross
     * line and cover, so each later layer sits on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        float height = getHeight();
        float width = getWidth();

        TextPaint paint = new TextPaint();

        paint.setTextSize(textSize);
        Typeface boldTitle = Typeface.DEFAULT_BOLD;
        paint.setTypeface(boldTitle);

        // Width of the widest expected axis label. It is whichever of the formatted price maximum
        // or volume maximum has more characters; if that string is shorter than the
        // seven-character sample 0000.00, the sample is measured instead.
        float relMaxData = 0;//纵轴最大值文本的宽度

        int leftSize = QuoteUtils.formatGrouped(upMaxData, num).length();
        int rightSize = QuoteUtils.formatVolume(downMaxData, 2).length();
        int customSize = "0000.00".length();

        if (leftSize > rightSize) {
            if (customSize > leftSize) {
                relMaxData = paint.measureText("0000.00");
            } else {
                relMaxData = paint.measureText(QuoteUtils.formatGrouped(upMaxData, num));
            }
        } else {
            if (customSize > rightSize) {
                relMaxData = paint.measureText("0000.00");
            } else {
                relMaxData = paint.measureText(QuoteUtils.formatVolume(downMaxData, 2));
            }
        }

        // With no gap between the panes, drawTime puts the date labels at the very bottom, so the
        // bottom margin is set to one text height to hold them.
        if (spacing == 0) {
            setStrokeBottom(textSize);
        }

        // The height left after both borders, the pane gap and the top and bottom margins is split
        // into equal rows. Example: a 300 px view with 1 px borders, a 12 px gap and zero margins
        // gives (300 - 2 - 12) / 6 ≈ 47.7 px per row, so the price pane is about 190.7 px and the
        // volume pane about 95.3 px.
        latitudesSpacing = (height - getStrokeWidth() * 2 - spacing - getStrokeTop() - getStrokeBottom()) / (latitudesUpNum + latitudesDownNum);
        upChartHeight = (latitudesSpacing * latitudesUpNum);

        upChartBottom = latitudesSpacing * latitudesUpNum + getStrokeTop() + getStrokeWidth();
        downChartHeight = latitudesSpacing * latitudesDownNum;
        // The volume pane is anchored to the bottom edge, so the pane gap lies between
        // upChartBottom and the top of the volume pane.
        downChartBottom = height - getStrokeBottom() - getStrokeWidth();
        // Bar width is one slot's share of the plot width, capped at 2 px. The point spacing
        // computed next divides the plot width minus 2 px by maxDate - 1, so point 0 sits 1 px
        // inside the left border and point maxDate - 1 sits 1 px inside the right one. Example: a
        // 1080 px view with 1 px borders and margins and maxDate 1205 gives 1074 / 1204 ≈ 0.89 px
        // per point and bars about 0.89 px wide.
        columnWidth = (getWidth() - getStrokeWidth() * 2 - getStrokeLeft() - getStrokeRight()) / (float) maxDate;

        if (columnWidth > 2) {
            columnWidth = 2;
        }

        /* 添加左右, 各1px的空白间距*/
        dataSpacing = (getWidth() - getStrokeWidth() * 2 - getStrokeLeft() - getStrokeRight() - 2) / (float) (maxDate - 1);

        // Without symmetry the range is only widened to contain preClose: with preClose 10 and
        // prices from 10.5 to 11, upMinData becomes 10.
        if (!isVerticalSummetry) {
            if (!(upMaxData >= preClose)) {
                upMaxData = preClose;
            }
            if (!(upMinData <= preClose)) {
                upMinData = preClose;
            }
        } else {
            // With symmetry the range is made equal on both sides of preClose, keeping the larger
            // side. A range above preClose 10 (10.5 to 11) gets min 9. A range below it (9.5 to
            // 9.8) gets max 10.5. A range across it (9.9 to 10.3) keeps the 0.3 side and gets min
            // 9.7.
            if (upMaxData < preClose || upMinData > preClose) {
                if (upMaxData >= preClose && upMinData >= preClose) {
                    upMinData = preClose - (upMaxData - preClose);
                } else {
                    upMaxData = preClose + (preClose - upMinData);
                }
            } else {
                if (upMaxData - preClose >= preClose - upMinData) {
                    upMinData = preClose - (upMaxData - preClose);
                } else {
                    upMaxData = preClose + (preClose - upMinData);
                }
            }
        }
        // Pixels per price unit and per volume unit; a price v is drawn at upChartBottom - (v -
        // upMinData) * upRatio.
        upRatio = upChartHeight / (upMaxData - upMinData);
        downRatio = downChartHeight / (downMaxData - downMinData);

        Paint p = new Paint();
        if (isDrawLatitudes) drawLatitudes(canvas, p);
        if (isDrawLongitudes) drawLongitudes(canvas, p, paint);


        // In symmetric mode the dashed middle row from drawLatitudes stands in for the zero line.
        if (!isVerticalSummetry)
            drawZeroLine(canvas, p);
        // The shared paint still carries the grid's stroke width and dash effect; resetting it
        // keeps them off the price line.
        p.reset();
        drawCubicUpLine(canvas, p);
        drawUpAxisXTitle(canvas, paint, relMaxData);

        drawDownColumnChart(canvas, p);
        drawDownAxisXTitle(canvas, paint, relMaxData);

        drawCrossLine(canvas, p);
        drawDownCoverChart(canvas, p);//绘制十字光标的时候下部遮罩绘制在十字光标线之上

    }


    /**
     * 绘制纬线
     *
     * @param canvas
     * @param paint
     */
    private void drawLatitudes(Canvas canvas, Paint paint) {
        // Row lines start at i = 1, so the top edge of each pane gets no line here. The last upper
        // line lies on upChartBottom and the last lower line on the top of the volume pane.
        paint.setColor(latitudesColor);
        paint.setStrokeWidth(latLongWidth);
        paint.setAntiAlias(true);
        paint.setPathEffect(null);
        paint.setColor(latitudesColor);
        if (!isVerticalSummetry) {
            for (int i = 1; i <= latitudesUpNum; i++) {
                canvas.drawLine(getStrokeLeft(), latitudesSpacing * i + getStrokeWidth() + getStrokeTop(),
                        getWidth() - getStrokeRight(), latitudesSpacing * i + getStrokeWidth() + getStrokeTop(), paint);
            }
            for (int i = 1; i <= latitudesDownNum; i++) {
                canvas.drawLine(getStrokeLeft(), getHeight() - getStrokeWidth() - getStrokeBottom() - (latitudesSpacing * i),
                        getWidth() - getStrokeRight(), getHeight() - getStrokeWidth() - getStrokeBottom() - (latitudesSpacing * i), paint);
            }
        } else {
            for (int i = 1; i <= latitudesUpNum; i++) {
                // With the default four rows, i = 2 is the middle line, which the symmetric range
                // places exactly at preClose, so it is drawn dashed in the zero colour.
                if (i == (latitudesUpNum / 2)) {
                    paint.setPathEffect(mDashPathEffect);
                    paint.setColor(style.getZero_color());
                } else {
                    paint.setPathEffect(null);
                    paint.setColor(latitudesColor);
                }
                canvas.drawLine(getStrokeLeft(), latitudesSpacing * i + getStrokeWidth() + getStrokeTop(),
                        getWidth() - getStrokeRight(), latitudesSpacing * i + getStrokeWidth() + getStrokeTop(), paint);
            }
            paint.setColor(latitudesColor);
            for (int i = 1; i <= latitudesDownNum; i++) {
                canvas.drawLine(getStrokeLeft(), getHeight() - getStrokeWidth() - getStrokeBottom() - (latitudesSpacing * i),
                        getWidth() - getStrokeRight(), getHeight() - getStrokeWidth() - getStrokeBottom() - (latitudesSpacing * i), paint);
            }
        }
    }

    private void drawZeroLine(Canvas canvas, Paint paint) {
        //加载阀值线
        paint.setStrokeWidth(latLongWidth + 2);
        paint.setAntiAlias(true);
        paint.setColor(style.getZero_color());
        paint.setPathEffect(mDashPathEffect);
        canvas.drawLine(getStrokeLeft(), upChartBottom - ((preClose - upMinData) * upRatio), getWidth() - getStrokeRight(), upChartBottom - ((preClose - upMinData) * upRatio), paint);
        paint.setStrokeWidth(latLongWidth);
        paint.setColor(latitudesColor);
        paint.setPathEffect(null);
    }

    /**
     * 绘制经线
     *
     * @param canvas
     * @param paint
     */
    private void drawLongitudes(Canvas canvas, Paint paint, TextPaint tPaint) {
        // The inner width, less the same 2 px point inset, is split into longitudesNum + 1
        // columns, with a vertical line at each inner boundary in both panes; longitudesNum 4
        // gives five columns. longitudesSpacing is computed only here and drawTime depends on it,
        // so date labels are drawn from this method and appear only when vertical lines are
        // enabled.
        paint.setColor(longitudesColor);
        paint.setStrokeWidth(latLongWidth);
        paint.setAntiAlias(true);
        paint.setPathEffect(null);
        longitudesSpacing = (getWidth() - getStrokeWidth() * 2 - getStrokeLeft() - getStrokeRight() - 2) / (float) (longitudesNum + 1);
        for (int i = 1; i <= longitudesNum; i++) {
            canvas.drawLine(longitudesSpacing * i + getStrokeWidth() + getStrokeLeft(), getStrokeWidth() + getStrokeTop(),
                    longitudesSpacing * i + getStrokeWidth() + getStrokeLeft(), latitudesSpacing * latitudesUpNum + getStrokeWidth() + getStrokeTop(), paint);
            canvas.drawLine(longitudesSpacing * i + getStrokeWidth() + getStrokeLeft(),
                    getHeight() - getStrokeWidth() - getStrokeBottom(), longitudesSpacing * i + getStrokeWidth() + getStrokeLeft(),
                    getHeight() - getStrokeWidth() - getStrokeBottom() - (latitudesSpacing * latitudesDownNum), paint);

        }

        drawTime(canvas, tPaint, dateList);

    }


    /**
     * 绘制上部的价格曲线
     *
     * @param canvas
     * @param paint
     */
    private void drawUpLine(Canvas canvas, Paint paint) {
        // Straight-segment form of the price and average lines; a single point is shown as a
        // circle at the left edge. The path is drawn and reset after index maxDate / 2 - 1, so the
        // next point starts a new sub-path and the line breaks there. With maxDate 1205 the break
        // falls between indices 601 and 602.
        if (data == null || data.isEmpty()) {
            return;
        }

        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.getTcv_close_line_color());

        int count = data.size();
        if (count == 1) {
            canvas.drawCircle(1 + getStrokeWidth() + getStrokeLeft(), (float) (upChartBottom - ((data.get(0).getPrice() - upMinData) * upRatio)), 3, paint);
        } else {
            path.reset();
            for (int i = 0; i < data.size() && i < maxDate; i++) {
                float startY = (float) (upChartBottom - ((data.get(i).getPrice() - upMinData) * upRatio));
                float startX = 1 + getStrokeWidth() + getStrokeLeft() + (dataSpacing * i);
                if (path.isEmpty()) {
                    path.moveTo(startX, startY);
                } else {
                    path.lineTo(startX, startY);
                }
                //绘制上午的分时实线
                if (i == (maxDate / 2) - 1) {
                    canvas.drawPath(path, paint);
                    path.reset();
                }

            }
            canvas.drawPath(path, paint);

        }


        paint.setColor(style.getTcv_mean_line_color());
        if (count == 1) {
            if (!Double.isNaN(data.get(0).getAvgPrice())) {
                canvas.drawCircle(1 + getStrokeWidth() + getStrokeLeft(), (float) (upChartBottom - ((data.get(0).getAvgPrice() - upMinData) * upRatio)), 2, paint);
            }
        } else {
            path.reset();
            for (int i = 0; i < data.size() && i < maxDate; i++) {
                // Points without an average value are skipped; the next valid point joins the
                // previous valid one with a straight line.
                if (Double.isNaN(data.get(i).getAvgPrice())) {
                    continue;
                }

                float startX = 1 + getStrokeWidth() + getStrokeLeft() + (dataSpacing * i);
                float startY = (float) (upChartBottom - ((data.get(i).getAvgPrice() - upMinData) * upRatio));
                if (path.isEmpty()) {
                    path.moveTo(startX, startY);
                } else {
                    path.lineTo(startX, startY);
                }

                if (i == (maxDate / 2) - 1) {
                    canvas.drawPath(path, paint);
                    path.reset();
                }
            }
            canvas.drawPath(path, paint);
        }


    }

    /**
     * Copy of the price path that drawFill closes down to the pane bottom, while the stroked line
     * keeps the open path.
     */
    Path fillpath = new Path();

    /**
     * 贝塞尔曲线绘制上部价格曲线
     *
     * @param canvas
     * @param paint
     */
    private void drawCubicUpLine(Canvas canvas, Paint paint) {
        // Builds the price line from cubic segments. The first control point sits 0.1% further
        // along the previous segment's direction and the second 0.1% back from the end, so each
        // segment looks nearly straight. x1/y1 hold the point before the segment start, x2/y2 the
        // start and x3/y3 the end, and all shift by one point each iteration.
        if (data == null || data.isEmpty()) {
            return;
        }
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        float x1 = getStrokeWidth() + getStrokeLeft() + 1;
        float y1 = (float) (upChartBottom - ((data.get(0).getPrice() - upMinData) * upRatio));


        paint.setColor(style.getTcv_close_line_color());
        int count = data.size();
        // A single point is drawn as a circle; the paint was reset in onDraw, so its default fill
        // style gives a solid dot.
        if (count == 1) {
            canvas.drawCircle(x1, y1, 3, paint);
        } else {
            float x2 = x1, y2 = y1;
            float x3 = 0, y3 = 0;
            path.reset();
            path.moveTo(x2, y2);
            //三次贝塞尔曲线
            for (int i = 1; i < data.size() && i < maxDate; i++) {
                x3 = getStrokeWidth() + getStrokeLeft() + 1 + dataSpacing * i;
                y3 = (float) (upChartBottom - ((data.get(i).getPrice() - upMinData) * upRatio));
                //控制点分别紧贴上一个点和当前的点
                path.cubicTo(x2 + (x2 - x1) * 0.001f, y2 + (y2 - y1) * 0.001f, x3 - (x3 - x2) * 0.001f, y3 - (y3 - y2) * 0.001f, x3, y3);
                x1 = x2;
                y1 = y2;
                x2 = x3;
                y2 = y3;
            }
            // drawFill adds closing edges to its path, so it gets a copy. From the last point
            // x3,y3 the fill drops to upChartBottom and returns to the first point's x. It is
            // drawn before the stroke so the line stays on top.
            fillpath.reset();
            fillpath.addPath(path);
            drawFill(canvas, paint, fillpath, getStrokeWidth() + getStrokeLeft() + 1, x3, y3, upChartBottom);
            // drawFill left the paint in fill style, so stroke style is restored before the line
            // is drawn.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        paint.setColor(style.getTcv_mean_line_color());
        // The average line starts again from the first point and is drawn as separate straight
        // segments, one for each pair of consecutive points within maxDate.
        y1 = (float) (upChartBottom - ((data.get(0).getAvgPrice() - upMinData) * upRatio));
        x1 = 1 + getStrokeWidth() + getStrokeLeft();
        if (count == 1) {
            canvas.drawCircle(x1, y1, 2, paint);
        } else {
            for (int i = 1; i < data.size() && i < maxDate; i++) {
                float y2 = (float) (upChartBottom - ((data.get(i).getAvgPrice() - upMinData) * upRatio));
                float x2 = getStrokeWidth() + getStrokeLeft() + 1 + (dataSpacing * i);
                canvas.drawLine(x1, y1, x2, y2, paint);
                x1 = x2;
                y1 = y2;
            }
        }
    }

    /**
     * Modifies the given path: it runs down to mheight at newX1, back along the bottom to x, and
     * closes. For the manufacturer matched below at API 26 and above, the area gets a flat fill at
     * alpha 0x26. Elsewhere it gets a vertical gradient of the style's gradient colour, from alpha
     * 0x26 at the last point's height newY1 to 0x04 at the bottom. CLAMP keeps the top alpha above
     * newY1. Exceptions are logged rather than thrown out of onDraw.
     */
    protected void drawFill(Canvas canvas, Paint paint, Path path, float x, float newX1, float newY1, float mheight) {
        path.lineTo(newX1, mheight);
        path.lineTo(x, mheight);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        try {
            if (Build.MANUFACTURER.toLowerCase().contains("huawei") && Build.VERSION.SDK_INT >= 26) {
                //填充颜色
                paint.setAlpha(0x26);
                canvas.drawPath(path, paint);
                // Alpha is restored because the same paint goes on to draw the lines.
                paint.setAlpha(0xff);
            } else {
                //定义了填充颜色的渐变模式
                paint.setShader(new LinearGradient(newX1, newY1, newX1, mheight, Color.argb(0x26, Color.red(style.getTcv_gradient_color()), Color.green(style.getTcv_gradient_color()), Color.blue(style.getTcv_gradient_color()))
                        , Color.argb(0x04, Color.red(style.getTcv_gradient_color()), Color.green(style.getTcv_gradient_color()), Color.blue(style.getTcv_gradient_color())), Shader.TileMode.CLAMP));
                canvas.drawPath(path, paint);
                paint.setShader(null);
            }

        } catch (Exception e) {
            Log.e("Exception", "drawFill", e);
        }


    }


    /**
     * 绘制上部图表的坐标轴标题
     *
     * @param canvas
     * @param paint
     */
    private void drawUpAxisXTitle(Canvas canvas, TextPaint paint, float relMaxData) {
        // Walks the price rows from top to bottom: the price starts at upMaxData and drops one
        // row's worth each step, and the percentage is its change from preClose. With preClose 10,
        // a range of 9.5 to 10.5 and four rows, the rows read 10.5 (+5%), 10.25 (+2.5%), 10 (0%),
        // 9.75 (-2.5%) and 9.5 (-5%). When preClose is 0 the percentage stays 0. The local data
        // shadows the series field.
        paint.setColor(style.getTcv_default_color());
        paint.setAntiAlias(true);

        float end = preClose;
        float data = upMaxData;
        float start = 0;
        if (end != 0) {
            start = ((data - end) / end) * 100;
        }
        float interval = (upMaxData - upMinData) / latitudesUpNum;
        if (!isDrawOutside) {
            for (int i = 0; i < latitudesUpNum + 1; i++) {
                String AMPString = QuoteUtils.formatGrouped(start, 2) + "%";
                // A negative value that rounds to zero is shown without its sign.
                if ("-0.00%".equals(AMPString)) AMPString = "0.00%";

                // Colour follows the sign after rounding to two places, so a tiny change that
                // rounds to zero gets the default colour.
                if (QuoteUtils.roundDoubleGrouped(start, 2) < 0) {
                    paint.setColor(style.getTcv_decrease_color());
                } else if (QuoteUtils.roundDoubleGrouped(start, 2) > 0) {
                    paint.setColor(style.getTcv_increase_color());
                } else {
                    paint.setColor(style.getTcv_default_color());
                }

                // Top row: price at the left edge and percentage right-aligned at the right edge,
                // with baselines one text height below the pane top so the text sits inside the
                // pane.
                if (i == 0) {
                    float startx = getStrokeWidth() + getStrokeLeft();
                    float starty = getStrokeWidth() + getStrokeTop() + textSize;
                    canvas.drawText(QuoteUtils.formatGrouped(data, num), startx + 2, starty, paint);

                    float secondstartx = getWidth() - getStrokeRight() - (getStrokeWidth() / 2) - paint.measureText(AMPString);

                    canvas.drawText(AMPString, secondstartx - 2, starty + (latitudesSpacing * i), paint);

                } else if (i == latitudesUpNum) {
                    // Bottom row: baselines sit 2 px above upChartBottom so the text stays inside
                    // the pane; the left label uses upMinData directly.
                    float startx = getStrokeWidth() + getStrokeLeft();
                    float starty = getStrokeWidth() + getStrokeTop() + latitudesSpacing * latitudesUpNum;
                    canvas.drawText(QuoteUtils.formatGrouped(upMinData, num), startx + 2, starty - 2, paint);
                    float secondstartx = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - paint.measureText(AMPString);
                    canvas.drawText(AMPString, secondstartx - 2, starty - 2, paint);
                } else {
                    // Inner rows are labelled only in symmetric mode. All of them are labelled
                    // when isDrawLatitudesDataCenter is set; otherwise only rows where
                    // latitudesUpNum / i equals 2 in integer division, which for four rows is just
                    // i = 2, the preClose row.
                    if (isVerticalSummetry) {
                        float startx = getStrokeWidth() + getStrokeLeft();
                        float starty = getStrokeWidth() + getStrokeTop() + (textSize / 2);

                        if (isDrawLatitudesDataCenter) {
                            canvas.drawText(QuoteUtils.formatGrouped(data, num), startx + 2, starty + (latitudesSpacing * i), paint);
                            float secondstartx = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - paint.measureText(AMPString);
                            canvas.drawText(AMPString, secondstartx - 2, starty + (latitudesSpacing * i), paint);
                        } else {
                            if (latitudesUpNum / i == 2) {
                                canvas.drawText(QuoteUtils.formatGrouped(data, num), startx + 2, starty + (latitudesSpacing * i), paint);
                                float secondstartx = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - paint.measureText(AMPString);
                                canvas.drawText(AMPString, secondstartx - 2, starty + (latitudesSpacing * i), paint);
                            }
                        }
                    }
                }
                // Step down one row; interval is (upMaxData - upMinData) / latitudesUpNum.
                data -= interval;
                if (end != 0) {
                    start = ((data - end) / end) * 100;
                }

            }
        } else {
            // Outside mode: labels go in the side margins set by setDrawOutside. Prices are
            // right-aligned 12 px left of the left border, percentages start 12 px right of the
            // right border, and all use the default colour.
            float dataX = upMaxData;
            float dataTop = end;
            float formerLeft = 0;
            if (dataTop != 0) {
                formerLeft = ((dataX - dataTop) / dataTop) * 100;
            }
            for (int i = 0; i < latitudesUpNum + 1; i++) {
                String AMPString = QuoteUtils.formatGrouped(formerLeft, 2) + "%";
                if ("-0.00%".equals(AMPString)) AMPString = "0.00%";

                paint.setColor(style.getTcv_default_color());
                if (i == 0) {
                    float startx = getStrokeLeft() - (getStrokeWidth() / 2) - 12 - paint.measureText(QuoteUtils.formatGrouped(dataX, num));
                    float starty = getStrokeWidth() + getStrokeTop() + textSize;
                    canvas.drawText(QuoteUtils.formatGrouped(dataX, num), startx, starty + (latitudesSpacing * i), paint);

                    float secondstartx = getWidth() - getStrokeRight() + 12;

                    canvas.drawText(AMPString, secondstartx, starty + (latitudesSpacing * i), paint);

                } else if (i == latitudesUpNum) {
                    float startx = getStrokeLeft() - (getStrokeWidth() / 2) - 12 - paint.measureText(QuoteUtils.formatGrouped(dataX, num));
                    float starty = getStrokeWidth() + getStrokeTop() + latitudesSpacing * latitudesUpNum;
                    canvas.drawText(QuoteUtils.formatGrouped(dataX, num), startx, starty - 2, paint);

                    float secondstartx = getWidth() - getStrokeRight() + 12;
                    canvas.drawText(AMPString, secondstartx, starty - 2, paint);
                } else {
                    if (isVerticalSummetry) {
                        float startx = getStrokeLeft() - (getStrokeWidth() / 2) - 12 - paint.measureText(QuoteUtils.formatGrouped(dataX, num));
                        float starty = getStrokeWidth() + getStrokeTop() + (textSize / 2);

                        if (isDrawLatitudesDataCenter) {
                            canvas.drawText(QuoteUtils.formatGrouped(dataX, num), startx, starty + (latitudesSpacing * i), paint);

                            float secondstartx = getWidth() - getStrokeRight() + 12;
                            canvas.drawText(AMPString, secondstartx, starty + (latitudesSpacing * i), paint);
                        } else {
                            if (latitudesUpNum / i == 2) {
                                canvas.drawText(QuoteUtils.formatGrouped(dataX, num), startx, starty + (latitudesSpacing * i), paint);

                                float secondstartx = getWidth() - getStrokeRight() + 12;
                                canvas.drawText(AMPString, secondstartx, starty + (latitudesSpacing * i), paint);
                            }
                        }
                    }
                }
                dataX -= interval;
                if (dataTop != 0) {
                    formerLeft = ((dataX - dataTop) / dataTop) * 100;
                }
            }
        }
    }


    /**
     * 绘制下部的柱状图(成交量的条形图)
     *
     * @param canvas
     * @param p
     */
    private void drawDownColumnChart(Canvas canvas, Paint p) {
        // Draws one vertical bar per point with positive volume, stroked at columnWidth from
        // downChartBottom upward by volume * downRatio; zero or negative volumes leave a gap.
        if (data == null) return;
        p.setStrokeWidth(columnWidth);
        p.setAntiAlias(true);
        TimeData timeData;

        for (int i = 0; i < data.size() && i < maxDate; i++) {
            float last;
            timeData = data.get(i);
            last = (float) timeData.getVolume();
            if (last <= 0) {
                continue;
            }

            // Each bar is coloured against the previous point's price, or against preClose for the
            // first point; an unchanged price counts as a rise.
            double preTimeDataLast;
            if (i > 0) {
                preTimeDataLast = data.get(i - 1).getPrice();
            } else {
                preTimeDataLast = preClose;
            }
            if (timeData.getPrice() >= preTimeDataLast) {
                p.setColor(style.getTcv_increase_color());//上涨
            } else {
                p.setColor(style.getTcv_decrease_color());//下降
            }

            float startX = 1 + getStrokeWidth() + getStrokeLeft() + (dataSpacing * i);
            canvas.drawLine(startX, downChartBottom,
                    startX, downChartBottom - (last * downRatio), p);
        }
    }

    /**
     * 绘制下部图表的坐标轴标题
     *
     * @param canvas
     * @param paint
     */
    private void drawDownAxisXTitle(Canvas canvas, TextPaint paint, float relMaxData) {
        // Walks the volume rows from the bottom (i = 0) upward. The bottom row always shows the
        // literal 0 just above downChartBottom. The top row shows downMinData + latitudesDownNum *
        // interval, which is downMaxData, with its baseline one text height below the pane top.
        // Inner rows appear only with isDrawLatitudesDataCenter, and outside mode right-aligns the
        // same labels 12 px left of the left border.
        paint.setColor(style.getTcv_default_color());
        paint.setAntiAlias(true);
        float interval = (downMaxData - downMinData) / latitudesDownNum;
        if (!isDrawOutside) {
            float dataX = downMinData;
            for (int i = 0; i < latitudesDownNum + 1; i++) {
                if (i == latitudesDownNum) {
                    canvas.drawText(QuoteUtils.formatVolume(dataX, 2), getStrokeWidth() + getStrokeLeft() + 2, downChartBottom + textSize - (latitudesSpacing * i), paint);
                } else if (i == 0) {
                    canvas.drawText("0", getStrokeWidth() + getStrokeLeft() + 2, downChartBottom - (latitudesSpacing * i) - 2, paint);
                } else if (isDrawLatitudesDataCenter) {
                    canvas.drawText(QuoteUtils.formatVolume(dataX, 2), getStrokeWidth() + getStrokeLeft() + 2, downChartBottom + (textSize / 2) - (latitudesSpacing * i), paint);
                }

                dataX += interval;
            }
        } else {
            float dataX = downMinData;
            for (int i = 0; i < latitudesDownNum + 1; i++) {
                if (i == latitudesDownNum) {
                    canvas.drawText(QuoteUtils.formatVolume(dataX, 2), getStrokeLeft() - (getStrokeWidth() / 2) - 12 - paint.measureText(QuoteUtils.formatVolume(dataX, 2)), downChartBottom + textSize - (latitudesSpacing * i), paint);
                } else if (i == 0) {
                    canvas.drawText("0", getStrokeLeft() - (getStrokeWidth() / 2) - 12 - paint.measureText("0"), downChartBottom - (latitudesSpacing * i) - 2, paint);
                } else if (isDrawLatitudesDataCenter) {
                    canvas.drawText(QuoteUtils.formatVolume(dataX, 2), getStrokeLeft() - (getStrokeWidth() / 2) - 12 - paint.measureText(QuoteUtils.formatVolume(dataX, 2)), downChartBottom + (textSize / 2) - (latitudesSpacing * i), paint);
                }

                dataX += interval;
            }
        }


    }

    /**
     * 绘制下部图表的坐标轴（时间）
     *
     * @param canvas
     * @param paint
     * @param list
     */
    private void drawTime(Canvas canvas, TextPaint paint, List<String> list) {
        // The baseline is one text height below upChartBottom, inside the pane gap, when spacing
        // is non-zero, and the view's bottom edge otherwise. Label i is centred in column i of
        // width longitudesSpacing, which drawLongitudes must set first. Without a date list
        // nothing is drawn.
        paint.setColor(style.getTcv_default_color());
        paint.setAntiAlias(true);
        float price;
        if (spacing != 0) {
            price = upChartBottom + textSize;
        } else {
            price = getHeight();
        }
        if (dateList != null) {
            for (int i = 0; i < list.size(); i++) {
                String time = list.get(i);
                canvas.drawText(time, getStrokeWidth() + getStrokeLeft() + longitudesSpacing * i + (longitudesSpacing - paint.measureText(list.get(i))) / 2, price, paint);
            }
        }
    }


    /**
     * 绘制十字光标
     *
     * @param canvas
     * @param paint
     */
    private void drawCrossLine(Canvas canvas, Paint paint) {
        // Drawn only while the cross is active. viewCrossLineSimple sets crossX, crossY, the three
        // values, bottomTimeData and leftRightDataColor together before isShowCross becomes true.
        if (isShowCross) {

            // The horizontal line and the upper vertical line stop 12 px short of the cross point
            // on each side, leaving a gap around the dot, and each end is clamped to the pane
            // edges. The lower vertical line spans the whole volume pane.
            paint.setStrokeWidth(1);
            paint.setColor(style.getCrossline_color());
            paint.setAntiAlias(true);

            //横向直线
            canvas.drawLine(getStrokeLeft() + getStrokeWidth(), crossY, crossX - 12 < getStrokeLeft() + getStrokeWidth() ? getStrokeLeft() + getStrokeWidth() : crossX - 12, crossY, paint);
            canvas.drawLine(crossX + 12 > getWidth() - getStrokeWidth() - getStrokeRight() ? getWidth() - getStrokeWidth() - getStrokeRight() : 12 + crossX, crossY, getWidth() - getStrokeWidth() - getStrokeRight(), crossY, paint);
            //竖向直线
            canvas.drawLine(crossX, getStrokeWidth() + getStrokeTop(), crossX, crossY - 12 < getStrokeWidth() + getStrokeTop() ? getStrokeWidth() + getStrokeTop() : crossY - 12, paint);
            canvas.drawLine(crossX, crossY + 12 > upChartBottom ? upChartBottom : 12 + crossY, crossX, upChartBottom, paint);
            //底下的直线
            canvas.drawLine(crossX, getHeight() - getStrokeWidth() - getStrokeBottom(), crossX, downChartBottom - downChartHeight, paint);
            Paint innerPaint = new Paint();
            innerPaint.setColor(style.getCrossline_circle_color());
            innerPaint.setAntiAlias(true);
            innerPaint.setAlpha(255);
            // A 6 px radius dot marks the snapped data point.
            canvas.drawCircle(crossX, crossY, 6, innerPaint);

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(style.getCrossline_text_color());
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            Typeface boldTitle = Typeface.DEFAULT_BOLD;
            textPaint.setTypeface(boldTitle);

            //处理左边的文本
            String leftText = QuoteUtils.formatGrouped(leftData, num);
            //处理右边AMP文本
            String rightText = QuoteUtils.formatGrouped(rightData, 2) + "%";

            // Inside mode: the price box and the rate box sit at the inner left and right edges of
            // the price pane, at the height of the cross.
            if (!isDrawOutside) {
                //绘制左边文本背景
                float move = crossY;
                // Each box is textSize + 6 high and centred on move, which is clamped so the box
                // stays between the pane top and upChartBottom. With textSize 30, a 1 px border
                // and a zero top margin, a cross at y 10 moves to 1 + 18 = 19.
                if (crossY - ((textSize + 6) / 2) <= getStrokeTop() + getStrokeWidth()) {
                    move = getStrokeTop() + getStrokeWidth() + ((textSize + 6) / 2);
                }
                if (((textSize + 6) / 2) + move >= upChartBottom) {
                    move = upChartBottom - ((textSize + 6) / 2);
                }

                // Each box is the text width plus cirPadding, with half the padding on each side
                // of the text. Every box is painted twice with the same bounds, first with
                // getWhiteRoundRectPaint and then with getBlackRoundRectPaint.
                float cirPadding = sp2px(10f);
                float width = textPaint.measureText(leftText);
                RectF rectF = new RectF(getStrokeLeft() + getStrokeWidth() / 2 + 1, move - (textSize + 6) / 2, getStrokeLeft() + getStrokeWidth() / 2 + width + cirPadding, ((textSize + 6) / 2) + move);
                canvas.drawRoundRect(rectF, 5f, 5f, getWhiteRoundRectPaint(paint));
                RectF newRectF = new RectF(getStrokeLeft() + getStrokeWidth() / 2 + 1, move - (textSize + 6) / 2, width + (getStrokeLeft() + getStrokeWidth() / 2) + cirPadding, ((textSize + 6) / 2) + move);
                canvas.drawRoundRect(newRectF, 5f, 5f, getBlackRoundRectPaint(paint));

                textPaint.setColor(leftRightDataColor[0]);
                canvas.drawText(leftText, getStrokeLeft() + getStrokeWidth() / 2 + (cirPadding / 2.0f), move + (textSize / 2) - 3, textPaint);

                //绘制右边背景
                textPaint.setColor(leftRightDataColor[2]);
                // Positive rates get an explicit plus sign.
                if (rightData > 0) {
                    rightText = "+" + rightText;
                }
                float rightWidth = textPaint.measureText(rightText);
                RectF rRightf = new RectF(getWidth() - getStrokeRight() - getStrokeWidth() / 2 - rightWidth - cirPadding, move - (textSize + 6) / 2, getWidth() - getStrokeWidth() / 2 - getStrokeRight() - 1, ((textSize + 6) / 2) + move);
                canvas.drawRoundRect(rRightf, 5f, 5f, getWhiteRoundRectPaint(paint));
                RectF rRightNewef = new RectF(getWidth() - getStrokeRight() - getStrokeWidth() / 2 - rightWidth - cirPadding, move - (textSize + 6) / 2, getWidth() - getStrokeWidth() / 2 - getStrokeRight() - 1, ((textSize + 6) / 2) + move);
                canvas.drawRoundRect(rRightNewef, 5f, 5f, getBlackRoundRectPaint(paint));

                textPaint.setColor(leftRightDataColor[1]);
                canvas.drawText(rightText, getWidth() - getStrokeRight() - getStrokeWidth() / 2 - rightWidth - (cirPadding / 2.0f), move + (textSize / 2) - 3, textPaint);

                //底部成交量绘制位置，跟随十字光标左右移动，边界时不超过左右边框
                PointF pointF = new PointF(0, downChartBottom - (textSize / 2) - 3);
                // The volume box is centred on crossX and clamped to the borders. With a 1080 px
                // view, 1 px borders, 60 px of text and 30 px of padding, its left edge goes no
                // further right than 1080 - 1 - 0.5 - 90 = 988.5. The box's bottom is
                // downChartBottom, so it sits at the foot of the volume pane.
                textPaint.setColor(leftRightDataColor[2]);
                String bottomText = QuoteUtils.formatVolume(bottomData, 2);
                float bottomTextwidth = textPaint.measureText(bottomText);
                pointF.x = crossX - (bottomTextwidth + cirPadding) / 2;
                if (pointF.x <= getStrokeLeft() + getStrokeWidth() / 2) {
                    pointF.x = getStrokeLeft() + getStrokeWidth() / 2;
                } else if (pointF.x >= getWidth() - getStrokeRight() - getStrokeWidth() / 2 - bottomTextwidth - cirPadding) {
                    pointF.x = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - bottomTextwidth - cirPadding;
                }
                textPaint.setColor(style.getCrossline_text_color());
                RectF textbg_black = new RectF(pointF.x, pointF.y - (textSize / 2) - 3, pointF.x + bottomTextwidth + cirPadding, downChartBottom);
                canvas.drawRoundRect(textbg_black, 5f, 5f, getWhiteRoundRectPaint(paint));
                RectF textbg_white = new RectF(pointF.x, pointF.y - (textSize / 2) - 3, pointF.x + bottomTextwidth + cirPadding, downChartBottom);
                canvas.drawRoundRect(textbg_white, 5f, 5f, getBlackRoundRectPaint(paint));
                canvas.drawText(bottomText, pointF.x + (cirPadding / 2), bottomData == 2 ? pointF.y + (textSize / 2) : pointF.y + (textSize / 2), textPaint);
                //*****************************************添加成交量背景-END**********************************************//

                //*****************************************添加时间背景-START**********************************************//
                //时间绘制位置，跟随十字光标左右移动，边界时不超过左右边框

                float topTextwidth = textPaint.measureText(bottomTimeData);
                // The time box is centred and clamped the same way, with its bottom on
                // upChartBottom.
                PointF topPoint = new PointF(0, upChartBottom - (textSize / 2) - 3);
                topPoint.x = crossX - (topTextwidth + cirPadding) / 2;
                if (topPoint.x <= getStrokeLeft() + getStrokeWidth() / 2) {
                    topPoint.x = getStrokeLeft() + getStrokeWidth() / 2;
                } else if (topPoint.x >= getWidth() - getStrokeRight() - getStrokeWidth() / 2 - topTextwidth - cirPadding) {
                    topPoint.x = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - topTextwidth - cirPadding;
                }
                RectF timeBlack = new RectF(topPoint.x, topPoint.y - (textSize / 2) - 3, topTextwidth + topPoint.x + cirPadding, upChartBottom);
                canvas.drawRoundRect(timeBlack, 5f, 5f, getWhiteRoundRectPaint(paint));
                RectF timeWhite = new RectF(topPoint.x, topPoint.y - (textSize / 2) - 3, topTextwidth + topPoint.x + cirPadding, upChartBottom);
                canvas.drawRoundRect(timeWhite, 5f, 5f, getBlackRoundRectPaint(paint));
                canvas.drawText(bottomTimeData, topPoint.x + (cirPadding / 2), topPoint.y + textSize / 2, textPaint);
                //*****************************************添加时间背景-END**********************************************//
            } else {
                //绘制左边文本背景
                float move = crossY;
                // Outside mode repeats the layout with the price box right-aligned in the left
                // margin and the rate box starting at the right border; all texts use the
                // cross-line text colour.
                if (crossY - ((textSize + 6) / 2) <= getStrokeTop() + getStrokeWidth()) {
                    move = getStrokeTop() + getStrokeWidth() + ((textSize + 6) / 2);
                }
                if (((textSize + 6) / 2) + move >= upChartBottom) {
                    move = upChartBottom - ((textSize + 6) / 2);
                }

                float cirPadding = sp2px(10f);
                float width = textPaint.measureText(leftText);
                RectF rectF = new RectF(getStrokeLeft() - getStrokeWidth() / 2 - width - cirPadding + 1, move - (textSize + 6) / 2, getStrokeLeft() - getStrokeWidth() / 2, ((textSize + 6) / 2) + move);
                canvas.drawRoundRect(rectF, 5f, 5f, getWhiteRoundRectPaint(paint));
                RectF newRectF = new RectF(getStrokeLeft() - getStrokeWidth() / 2 - width - cirPadding + 1, move - (textSize + 6) / 2, getStrokeLeft() - getStrokeWidth() / 2, ((textSize + 6) / 2) + move);
                canvas.drawRoundRect(newRectF, 5f, 5f, getBlackRoundRectPaint(paint));

                canvas.drawText(leftText, getStrokeLeft() - getStrokeWidth() / 2 - width - (cirPadding / 2.0f), move + (textSize / 2) - 3, textPaint);

                //绘制右边背景

                if (rightData > 0) {
                    rightText = "+" + rightText;
                }
                float rightWidth = textPaint.measureText(rightText);
                RectF rRightf = new RectF(getWidth() - getStrokeRight(), move - (textSize + 6) / 2, getWidth() - getStrokeRight() + rightWidth + cirPadding, ((textSize + 6) / 2) + move - 1);
                canvas.drawRoundRect(rRightf, 5f, 5f, getWhiteRoundRectPaint(paint));
                RectF rRightNewef = new RectF(getWidth() - getStrokeRight(), move - (textSize + 6) / 2, rightWidth + (getWidth() - getStrokeRight()) + cirPadding, ((textSize + 6) / 2) + move - 1);
                canvas.drawRoundRect(rRightNewef, 5f, 5f, getBlackRoundRectPaint(paint));

                canvas.drawText(rightText, getWidth() - getStrokeRight() + (cirPadding / 2.0f), move + (textSize / 2) - 3, textPaint);

                //绘制底部文本背景
                //底部成交量绘制位置，跟随十字光标左右移动，边界时不超过左右边框
                PointF pointF = new PointF(0, downChartBottom - (textSize / 2) - 3);
                String bottomText = QuoteUtils.formatVolume(bottomData, 2);
                float bottomTextwidth = textPaint.measureText(bottomText);
                pointF.x = crossX - (bottomTextwidth + cirPadding) / 2;
                if (pointF.x <= getStrokeLeft() + getStrokeWidth() / 2) {
                    pointF.x = getStrokeLeft() + getStrokeWidth() / 2;
                } else if (pointF.x >= getWidth() - getStrokeRight() - getStrokeWidth() / 2 - bottomTextwidth - cirPadding) {
                    pointF.x = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - bottomTextwidth - cirPadding;
                }
                textPaint.setColor(style.getCrossline_text_color());
                RectF textbg_black = new RectF(pointF.x, pointF.y - (textSize / 2) - 3, pointF.x + bottomTextwidth + cirPadding, downChartBottom);
                canvas.drawRoundRect(textbg_black, 5f, 5f, getWhiteRoundRectPaint(paint));
                RectF textbg_white = new RectF(pointF.x, pointF.y - (textSize / 2) - 3, pointF.x + bottomTextwidth + cirPadding, downChartBottom);
                canvas.drawRoundRect(textbg_white, 5f, 5f, getBlackRoundRectPaint(paint));
                canvas.drawText(bottomText, pointF.x + (cirPadding / 2), bottomData == 2 ? pointF.y + (textSize / 2) : pointF.y + (textSize / 2), textPaint);


                float topTextwidth = textPaint.measureText(bottomTimeData);
                PointF topPoint = new PointF(0, upChartBottom - (textSize / 2) - 3);
                topPoint.x = crossX - (topTextwidth + cirPadding) / 2;
                if (topPoint.x <= getStrokeLeft() + getStrokeWidth() / 2) {
                    topPoint.x = getStrokeLeft() + getStrokeWidth() / 2;
                } else if (topPoint.x >= getWidth() - getStrokeRight() - getStrokeWidth() / 2 - topTextwidth - cirPadding) {
                    topPoint.x = getWidth() - getStrokeRight() - getStrokeWidth() / 2 - topTextwidth - cirPadding;
                }
                RectF timeBlack = new RectF(topPoint.x, topPoint.y - (textSize / 2) - 3, topTextwidth + topPoint.x + cirPadding, upChartBottom);
                canvas.drawRoundRect(timeBlack, 5f, 5f, getWhiteRoundRectPaint(paint));
                RectF timeWhite = new RectF(topPoint.x, topPoint.y - (textSize / 2) - 3, topTextwidth + topPoint.x + cirPadding, upChartBottom);
                canvas.drawRoundRect(timeWhite, 5f, 5f, getBlackRoundRectPaint(paint));
                canvas.drawText(bottomTimeData, topPoint.x + (cirPadding / 2), topPoint.y + textSize / 2, textPaint);
            }

        }
    }

    /**
     * 绘制下部遮罩
     *
     * @param canvas
     * @param paint
     */
    public void drawDownCoverChart(Canvas canvas, Paint paint) {

        // When enabled, draws a border-coloured line just above the volume pane and fills
        // everything below it to the bottom of the view with white. This hides the volume bars,
        // their labels and the lower part of the cross line.
        if (isShowDownCover) {
            paint.reset();
            paint.setStrokeWidth(getStrokeWidth());
            paint.setColor(getStrokeColor());
            paint.setAntiAlias(true);
            //底下的直线
            canvas.drawLine(getStrokeLeft(), getHeight() - downChartHeight - getStrokeWidth() - 4, getWidth() - getStrokeRight(), getHeight() - downChartHeight - getStrokeWidth() - 4, paint);
            //白色背景
            paint.reset();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, getHeight() - downChartHeight - getStrokeWidth() - 3, getWidth() - getStrokeRight(), getHeight() + getStrokeWidth(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture is handled here only if it starts between the side margins; otherwise every
        // event of it goes to the superclass, because each case re-tests touchDownX.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                if (touchDownX < getStrokeLeft() || touchDownX > getWidth() - getStrokeRight()) {
                    return super.onTouchEvent(event);
                }
                movedX = touchDownX;
                movedY = touchDownY;
                isMoved = false;
                isReleased = false;
                isStartMoved = false;
                //如果长按显示，就跳过父容器的拦截事件
                if (mRunnable != null) {
                    // Any pending long-press check from an earlier gesture is removed before a new
                    // one is posted for the system long-press timeout.
                    removeCallbacks(mRunnable);
                    postDelayed(mRunnable, ViewConfiguration.getLongPressTimeout());
                }
                // The parent may not intercept until the long-press check decides; if the gesture
                // turns out to be a scroll, the runnable lifts this bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchDownX < getStrokeLeft() || touchDownX > getWidth() - getStrokeRight()) {
                    return super.onTouchEvent(event);
                }
                // A move of more than 50 px on either axis before the cross has started marks the
                // gesture as a scroll; once the cross is active, further movement never sets
                // isMoved.
                if (Math.abs(Math.abs(event.getX()) - Math.abs(touchDownX)) > 50f || Math.abs(Math.abs(event.getY()) - Math.abs(touchDownY)) > 50f) {
                    if (isStartMoved == false) {//如果触摸屏幕第一次Move超过一定位移，就显示为滚动查看的
                        isMoved = true;
                    }
                }

                // Only an active cross follows the finger, re-picking the nearest point on each
                // move.
                if (isStartMoved && !isMoved) {
                    movedX = event.getX();
                    movedY = event.getY();
                    viewCrossLineSimple();
                }
                break;

            // Extra pointers are consumed and change nothing.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchDownX < getStrokeLeft() || touchDownX > getWidth() - getStrokeRight()) {
                    return super.onTouchEvent(event);
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchDownX < getStrokeLeft() || touchDownX > getWidth() - getStrokeRight()) {
                    return super.onTouchEvent(event);
                }

                // A tap is a release with no cross and no scroll, within 30 px of the down point
                // on both axes.
                if (!isStartMoved && !isMoved && (Math.abs(Math.abs(event.getX()) - Math.abs(touchDownX)) < 30) && (Math.abs(Math.abs(event.getY()) - Math.abs(touchDownY)) < 30)) {
                    if (mOnTimeChartClickListener != null)
                        mOnTimeChartClickListener.click(this);
                }
                // The pending long-press runnable is not removed here; isReleased sends it down
                // its release branch instead of showing the cross.
                isReleased = true;
                isShowCross = false;
                isStartMoved = false;
                if (onTimeListener != null) {
                    // Listeners are told the cross is hidden, along with the last crossX.
                    onTimeListener.isMove(this, isShowCross, crossX);
                }
                invalidate();
                return true;

        }
        return super.onTouchEvent(event);
    }


    /**
     * isChange becomes TimeListThread.isHighLow. When true, the given price max and min are kept
     * as the range; when false, they only seed a range that widens to cover every plotted price.
     */
    public void setTimesList(List<TimeData> timlist, float max, float min, float volumeMin, float preClose, boolean isChange) {
        // Runs on the view's single-thread executor, so updates are processed one at a time in
        // call order. The view fields are then replaced on the UI thread.
        executorService.execute(new TimeListThread(timlist, max, min, volumeMin, preClose, isChange));
    }

    /**
     * Carries one update from setTimesList: it scans on the worker, then posts the results to the
     * view.
     */
    class TimeListThread implements Runnable {

        /**
         * Private copies of the incoming values; the scan changes these, and the view's own fields
         * change only in the posted block.
         */
        private List<TimeData> data;
        private float upMaxData;
        private float upMinData;
        private float downMaxData;
        private float downMinData;
        private float preclose;
        private boolean isHighLow; //用来标记是否要使用外部的最高最低价,true代表外部的  false代表从实时数据中去取最高最低价

        /**
         * The second argument seeds the price maximum, the third the price minimum and the fourth
         * the volume minimum, in setTimesList's order.
         */
        public TimeListThread(List<TimeData> data, float max, float min, float volumeMin, float preclose, boolean isHighLow) {
            this.data = data;
            this.upMaxData = max;
            this.upMinData = min;
            this.downMinData = volumeMin;
            this.preclose = preclose;
            this.isHighLow = isHighLow;
        }

        @Override
        public void run() {

            // A task that finds running already set returns at once, and its update is not
            // applied.
            if (running) {
                return;
            }
            running = true;
            LinkedHashSet<String> dates = new LinkedHashSet<>();
            if (data != null && data.size() > 0) {
                // Seeds: the volume max comes from the first point; the price max and min come
                // from the arguments when positive, otherwise from the first point's price.
                this.downMaxData = (float) data.get(0).getVolume();
                upMaxData = upMaxData > 0 ? upMaxData : (float) data.get(0).getPrice();
                upMinData = upMinData > 0 ? upMinData : (float) data.get(0).getPrice();
                // Only the first maxDate points are scanned, matching what is drawn, and null
                // entries are skipped. Without isHighLow the seeds only widen: seeds of 9 to 10
                // with prices from 9.5 to 11 give a range of 9 to 11.
                for (int i = 0; i < data.size() && i < maxDate; i++) {
                    TimeData timeData = data.get(i);
                    if (timeData != null) {
                        if (!isHighLow) {
                            upMaxData = timeData.getPrice() < upMaxData ? upMaxData : (float) timeData.getPrice();
                            upMinData = timeData.getPrice() > upMinData ? upMinData : (float) timeData.getPrice();
                        }
                        downMaxData = (float) (timeData.getVolume() < downMaxData ? downMaxData : timeData.getVolume());
                        // Times are in seconds. Each point's MM-dd date goes into an ordered set,
                        // so the date labels are the distinct days in first-seen order.
                        String date = QuoteUtils.formatTime("MM-dd", timeData.getTime() * 1000L);
                        dates.add(date);
                    }

                }
            } else {
                // A null or empty list keeps the price range as given and sets the volume range to
                // zero.
                this.downMaxData = 0;
                this.downMinData = 0;
            }
            Log.d("downMaxData=" + downMaxData);
            final List<String> des = new ArrayList<>(dates);
            // All the view fields are assigned together in this one posted block.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TimeChartView2Day.this.data = data;
                    // A flat range would make upRatio divide by zero, so it is widened by 10% each
                    // way: a constant price of 10 gives a range of 9 to 11.
                    if (upMaxData == upMinData) {
                        TimeChartView2Day.this.upMaxData = upMaxData * 1.1f;
                        TimeChartView2Day.this.upMinData = upMinData * 0.9f;
                    } else {
                        TimeChartView2Day.this.upMaxData = upMaxData;
                        TimeChartView2Day.this.upMinData = upMinData;
                    }
                    TimeChartView2Day.this.downMinData = downMinData;
                    TimeChartView2Day.this.downMaxData = downMaxData;
                    TimeChartView2Day.this.preClose = preclose;
                    dateList = des;
                    // While the cross is showing, the new values are stored but no redraw is requested, so
                    // the chart does not jump under the finger. The next invalidate picks them up.
                    // The values are stored and the redraw requested on the UI thread.
                    if (!isShowCross) {
                        invalidate();
                    }
                }
            });

            // running is cleared as soon as the update is posted, possibly before the posted block
            // has run.
            running = false;
        }
    }

    /**
     * True only for a thread that is non-null and still alive.
     */
    private boolean isAlive(Thread thread) {
        if (thread != null && thread.isAlive()) {
            return true;
        }
        return false;
    }

    /**
     * Set while a TimeListThread body runs; see its run method.
     */
    boolean running = false;


    /**
     * Drops the series so the next draw shows only the grid and labels; the ranges and dates stay
     * as they were.
     */
    public void cleanInvalidate() {
        this.data = null;
        invalidate();
    }

    /**
     * Label size in pixels; unlike in initValue it is not passed through sp2px and leaves the pane
     * gap unchanged.
     */
    public GridChartView settextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public float gettextSize() {
        return textSize;
    }

    /**
     * Values below 3 become 3; setLongitudesTheme later sets the count to 4 regardless.
     */
    public GridChartView setLongitudesNum(int longitudesNum) {
        this.longitudesNum = longitudesNum < DEFAULT_LONGITUDE_NUM ? DEFAULT_LONGITUDE_NUM : longitudesNum;
        return this;
    }

    /**
     * Values below 3 fall back to the default of four rows.
     */
    public GridChartView setLatitudesUpNum(int latitudesNum) {
        this.latitudesUpNum = latitudesNum < 3 ? DEFAULT_LATITUDE_UP_NUM : latitudesNum;
        return this;
    }


    public GridChartView setLongitudesColor(int longitudesColor) {
        this.longitudesColor = longitudesColor;
        return this;
    }


    /**
     * Widths below 1 px are raised to 1.
     */
    public GridChartView setLatLongWidth(float latitudesLongitudesWidth) {
        this.latLongWidth = latitudesLongitudesWidth < 1 ? 1 : latitudesLongitudesWidth;
        return this;
    }

    public boolean isDrawLongitudes() {
        return isDrawLongitudes;
    }

    public GridChartView setDrawLongitudes(boolean isDrawLongitudes) {
        this.isDrawLongitudes = isDrawLongitudes;
        return this;
    }

    public boolean isDrawLatitudes() {
        return isDrawLatitudes;
    }

    public GridChartView setDrawLatitudes(boolean isDrawLatitudes) {
        this.isDrawLatitudes = isDrawLatitudes;
        return this;
    }

    /**
     * Values strictly between 0 and 10 are ignored. Values above 20 set the gap and also set the
     * text size to half of it, so 24 gives a 24 px gap and 12 px text. Anything else, including 0,
     * 10 to 20 and negatives, sets only the gap; a gap of 0 moves the date labels to the bottom
     * margin.
     */
    public void setSpacing(float textSpacing) {
        if (textSpacing < 10.f && textSpacing > 0) {

        } else if (textSpacing > 20.0f) {
            this.spacing = textSpacing;
            this.textSize = textSpacing / 2;
        } else {
            this.spacing = textSpacing;
        }
    }

    /**
     * Theme codes accepted by setLongitudesTheme.
     */
    public static class LongitudesTheme {
        public static final int theme1 = 1;

        public static final int theme2 = 2;

        public static final int theme3 = 3;

        public static final int theme4 = 4;

        /**
         * Picks a theme from a symbol prefix, ignoring case: HK gives theme1, US gives theme2, and
         * anything else, including null or empty, gives theme4. theme3 is never returned here.
         */
        public static int getLongitudesThemeByCode(String code) {
            int theme = LongitudesTheme.theme4;
            if (!TextUtils.isEmpty(code)) {
                if (code.toUpperCase().startsWith("HK")) {
                    theme = LongitudesTheme.theme1;
                } else if (code.toUpperCase().startsWith("US")) {
                    theme = LongitudesTheme.theme2;
                }
            }
            return theme;
        }
    }

    /**
     * Chooses a base slot count for the theme, then sets maxDate to five times it plus five and
     * always leaves four inner vertical lines, which gives five columns. For theme2 that is 390 *
     * 5 + 5 = 1955 slots, and for theme4 240 * 5 + 5 = 1205. An unrecognised theme keeps the
     * current maxDate and scales that instead. There is no redraw here, so the change shows at the
     * next draw.
     */
    public void setLongitudesTheme(int longitudesTheme) {
        //1 = 港股, 2 = 美股, 其它代码默认使用 4
        if (longitudesTheme == LongitudesTheme.theme1) {
            this.longitudesNum = 2;
            maxDate = 340;
        } else if (longitudesTheme == LongitudesTheme.theme2) {
            this.longitudesNum = 2;
            maxDate = 390;
        } else if (longitudesTheme == LongitudesTheme.theme3) {
            this.longitudesNum = 2;
            maxDate = 390;
        } else if (longitudesTheme == LongitudesTheme.theme4) {
            this.longitudesNum = 2;
            maxDate = 240;
        }
        this.longitudesTheme = longitudesTheme;
        maxDate *= 5;
        maxDate += 5;
        this.longitudesNum = 4;
    }

    /**
     * Replaces the date labels directly; the next setTimesList overwrites them with the dates
     * found in its data.
     */
    public void setLongitudesTime(List<String> dateList) {
        this.dateList = dateList;
    }


    /**
     * Inside mode forces 1 px side margins, with labels drawn over the chart; outside mode uses
     * the given margins, and the axis and cross-line labels are drawn into them.
     */
    public void setDrawOutside(boolean drawOutside, float left, float right) {
        this.isDrawOutside = drawOutside;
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
     * listener receives the series and the index of the point under the cross on each cross
     * update; isMove reports whether the cross is shown and where it is.
     */
    public interface OnTimeListener {
        void listener(View view, List<TimeData> data, int position);

        void isMove(View view, boolean isShow, float crossX);

    }

    /**
     * Sets the number of decimals for price labels and redraws.
     */
    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    public void setOnTimeListener(OnTimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    /**
     * Segment-scan lookup: it walks consecutive point pairs within maxDate and, for the pair whose
     * x range holds movedX, snaps to whichever end is nearer, splitting at the midpoint. A finger
     * beyond the last pair snaps to the last point.
     */
    private void viewCrossLine() {
        if (data == null || data.size() <= 0) {
            return;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        for (int i = 0; i < data.size() - 1 && i < (maxDate) - 1; i++) {
            TimeData value = data.get(i);

            float startY = (float) (upChartBottom - ((value.getPrice() - upMinData) * upRatio));
            float endY = (float) (upChartBottom - ((data.get(i + 1).getPrice() - upMinData) * upRatio));

            float startX = 1 + getStrokeWidth() + getStrokeLeft() + (dataSpacing * i);
            float endX = 1 + getStrokeWidth() + getStrokeLeft() + (dataSpacing * (i + 1));
            //碰撞到的区域，使用中点，如果触摸点超过了中点，就使用十字线移动到下一个点的位置
            float slipLen = endX - startX;
            float longEvent = movedX - startX;

            if (movedX >= startX && movedX < endX) {
                isShowCross = true;

                if (longEvent <= (slipLen / 2.0f)) {
                    crossX = startX;
                    crossY = startY;
                    leftData = (float) value.getPrice();
                    rightData = (float) value.getRate();
                    bottomData = (float) value.getVolume();

                    bottomTimeData = QuoteUtils.formatTime("HH:mm", value.getTime() * 1000L);

                    int colorDefaultData = style.getTcv_default_color();
                    int colorData = rightData > 0 ? style.getTcv_increase_color() : style.getTcv_decrease_color();

                    leftRightDataColor = new int[]{colorData, colorData, style.getTcv_default_color()};
                    if (onTimeListener != null) {
                        onTimeListener.listener(this, data, i);
                        onTimeListener.isMove(this, isShowCross, crossX);
                    }
                } else {
                    crossX = endX;
                    crossY = endY;

                    leftData = (float) value.getPrice();
                    rightData = (float) value.getRate();
                    bottomData = (float) value.getVolume();

                    bottomTimeData = QuoteUtils.formatTime("HH:mm", value.getTime() * 1000L);
                    int colorDefaultData = style.getTcv_default_color();
                    int colorData = rightData > 0 ? style.getTcv_increase_color() : style.getTcv_decrease_color();
                    leftRightDataColor = new int[]{colorData, colorData, style.getTcv_default_color()};
                    if (onTimeListener != null) {
                        onTimeListener.listener(this, data, i + 1);
                        onTimeListener.isMove(this, isShowCross, crossX);
                    }
                }

                invalidate();
                break;
            } else if (movedX >= endX && (i + 1 == data.size() - 1 || i + 1 == (maxDate) - 1)) {
                isShowCross = true;
                crossX = endX;
                crossY = endY;
                leftData = (float) value.getPrice();
                rightData = (float) value.getRate();
                bottomData = (float) value.getVolume();

                bottomTimeData = QuoteUtils.formatTime("HH:mm", value.getTime() * 1000L);
                int colorDefaultData = style.getTcv_default_color();
                int colorData = rightData > 0 ? style.getTcv_increase_color() : style.getTcv_decrease_color();
                leftRightDataColor = new int[]{colorData, colorData, style.getTcv_default_color()};
                if (onTimeListener != null) {
                    onTimeListener.listener(this, data, i + 1);
                    onTimeListener.isMove(this, isShowCross, crossX);
                }
                invalidate();
                break;
            }

        }

    }


    /**
     * 根据触摸点定位最近的数据点并显示十字光标
     */
    private void viewCrossLineSimple() {
        if (data == null || data.size() <= 0) {
            return;
        }
        // Parent interception stays barred while the cross follows the finger.
        getParent().requestDisallowInterceptTouchEvent(true);
        //第一个数据点的横坐标
        float slip = getStrokeWidth() + getStrokeLeft() + 1;
        //触摸点相对第一个数据点的距离
        float close = movedX - slip;

        // The index is the finger's offset from the first point divided by the point spacing,
        // rounded to the nearest whole number (Math.rint rounds halves to even). With the first
        // point at x 2, a spacing of 0.892 and the finger at 100, 98 / 0.892 ≈ 109.9 gives index
        // 110.
        int fortify = (int) Math.rint(close / dataSpacing);


        // Clamping keeps a finger left of the first point on index 0, and one beyond the data on
        // the last point.
        if (fortify < 0) {
            fortify = 0;
        } else if (fortify >= data.size() - 1) {
            fortify = data.size() - 1;
        }

        // An index at or past maxDate hides the cross, since those points are not drawn.
        if (fortify >= maxDate) {
            isShowCross = false;
            return;
        }

        // The cross position uses upChartBottom, upMinData and upRatio from the latest draw, so it
        // matches what is on screen.
        TimeData timeData = data.get(fortify);
        isShowCross = true;
        crossX = getStrokeWidth() + getStrokeLeft() + 1 + (dataSpacing * fortify);
        crossY = (float) (upChartBottom - ((timeData.getPrice() - upMinData) * upRatio));
        leftData = (float) timeData.getPrice();
        rightData = (float) timeData.getRate();
        bottomData = (float) timeData.getVolume();
        bottomTimeData = QuoteUtils.formatTime("HH:mm", timeData.getTime() * 1000L);
        // A positive rate gives the increase colour; a zero or negative rate gives the decrease
        // colour.
        int colorData = rightData > 0 ? style.getTcv_increase_color() : style.getTcv_decrease_color();
        leftRightDataColor = new int[]{colorData, colorData, style.getTcv_default_color()};
        if (onTimeListener != null) {
            onTimeListener.listener(this, data, fortify);
            onTimeListener.isMove(this, isShowCross, crossX);
        }
        invalidate();
    }

    public interface OnTimeChartClickListener {
        void click(View view);
    }

    public void setOnTimeChartClickListener(OnTimeChartClickListener onTimeChartClickListener) {
        this.mOnTimeChartClickListener = onTimeChartClickListener;
    }

    /**
     * Takes effect at the next draw; no redraw is requested here.
     */
    public void setIsShowDownCover(boolean isShowDownCover) {
        this.isShowDownCover = isShowDownCover;
    }

}
