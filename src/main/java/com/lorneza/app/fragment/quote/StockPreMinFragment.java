/*
 * Shows a stock's pre-market or post-market session as a dialog, with an intraday chart, a summary
 * panel and a floating bar that follows touches on the chart. Factory puts the Stock into the
 * arguments and onCreate reads it back. onCreateView goes through FragmentAspectj before inflating
 * the layout, and onActivityCreated binds the views and fills them from the Stock snapshot.
 * onStart registers the QuoteSubscriber with QuoteBridge and calls loadChartData, whose callbacks
 * refresh the floating bar and the chart. onResume, onPause and onStop start, stop and release the
 * subscriptions; every presenter call is deferred through postRunnable.
 */
package com.lorneza.app.fragment.quote;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.TimeData;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.stock.widget.TimeChartView;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;

import java.util.List;

import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.utils.DeviceInfo;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 * 盘前盘后分时
 */
public class StockPreMinFragment extends BaseDialogFragment implements ConnectionListener {

    private LinearLayout closeImage;
    /**
     * Built in onCreate and keyed by the fragment tag. It serves as this fragment's connection
     * source: onStart sets this fragment as its state listener and onStop removes it, so
     * onConnected fires only between those two calls.
     */
    private QuoteSubscriber presenter;
    /**
     * Text cells of the floating bar over the chart. showTimeData fills them from a single
     * TimeData, which comes either from the stock snapshot or from the point the chart reports
     * under the finger.
     */
    private TextView floatTimeText, floatPriceText, floatChangeText, floatRateText, floatVolumeText, floatAvgText;
    private LinearLayout floatLayout;

    // 盘前（后）信息
    private BaseTheme theme;
    private TextView statusText;
    private TextView timeText;
    private TextView priceText;
    private TextView changeText;
    private TextView rateText;
    private TextView highPriceText;
    private TextView lowPriceText;
    private TextView volumeText;

    /**
     * Read from the arguments in onCreate. initViews, initData, loadChartData and showTimeData use
     * it without a null check, so the arguments must carry it under the key "stock".
     */
    private Stock stock;
    private TimeChartView chart;
    private ProgressBar loadingBar;

    public static class Factory {

        /**
         * The key "stock" must match the one onCreate reads. Fragment.instantiate attaches the
         * bundle as the arguments, so the Stock is still there when the system recreates the
         * fragment.
         */
        public StockPreMinFragment create(final Context context,  final Stock stock) {

            final Bundle bundle = new Bundle();
            bundle.putParcelable("stock", stock);

            final String fragmentName = StockPreMinFragment.class.getName();
            return (StockPreMinFragment) Fragment.instantiate(context, fragmentName, bundle);
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without the Factory has no arguments, and then stock stays null.
        if(getArguments() != null) {
            stock = getArguments().getParcelable("stock");
        }
        theme = ThemeFactory.instance().getDefaultTheme();
        // Uses the tag the fragment was added with, so the tag is null if the fragment has not
        // been added yet.
        presenter = new QuoteSubscriber(getTag());
        // No frame, plus the app's alert dialog style; createView also removes the window title.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Common_Alert_Dialog);
    }

    /**
     * makeJP in onCreateView reads this field, so the static block must set it before any view is
     * created.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("StockPreMinFragment.java", StockPreMinFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockPreMinFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 99);
    }

    /**
     * The work the aspect finally runs for onCreateView. The superclass result is discarded. The
     * layout is inflated with attachToRoot false because the dialog takes the returned view as its
     * content.
     */
    static final View createView(StockPreMinFragment fragment, LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        // getDialog() is used without a null check, so the fragment has to be shown as a dialog.
        // The title feature must be requested before the window gets content, which happens after
        // onCreateView returns.
        fragment.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_stock_min_pre, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createView with the array below.
            JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockPreMinViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable leave unchanged. The RuntimeException
        // return type lets callers write "throw sneakyThrow(...)", so the calling method needs no
        // return after it.
        throw (T) thrown;
    }

    // Gives the static createView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds every view field here. onActivityCreated runs later and reads these fields in
        // initViews and initData.
        findViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        chart = view.findViewById(R.id.chart_stock_min);
        closeImage = view.findViewById(R.id.image_stock_close);
        floatLayout = view.findViewById(R.id.layout_stock_min_float);
        floatTimeText = view.findViewById(R.id.text_stock_min_float_time);
        floatPriceText = view.findViewById(R.id.text_stock_min_float_price);
        floatChangeText = view.findViewById(R.id.text_stock_min_float_change);
        floatRateText = view.findViewById(R.id.text_stock_min_float_rate);
        floatVolumeText = view.findViewById(R.id.text_stock_min_float_volume);
        floatAvgText = view.findViewById(R.id.text_stock_min_float_avg);
        loadingBar = view.findViewById(R.id.progressbar_stock_chart_loading);

        statusText = view.findViewById(R.id.text_stock_status);
        timeText = view.findViewById(R.id.text_stock_time);
        priceText = view.findViewById(R.id.text_stock_price);
        changeText = view.findViewById(R.id.text_stock_change);
        rateText = view.findViewById(R.id.text_stock_rate);
        highPriceText = view.findViewById(R.id.text_stock_high_price);
        lowPriceText = view.findViewById(R.id.text_stock_low_price);
        volumeText = view.findViewById(R.id.text_stock_volume);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 设置浮动条宽度
        floatTimeText.setWidth((int) (30 * DeviceInfo.getDensity(getContext())));

        // 设置图表
        chart.setDrawOutside(false, 0, 0);// 设置外围是否填充
        // This is the starting theme. loadChartData sets 5 for status 12, or 6 for status 4 or 13
        // when the post-market price is nonzero.
        chart.setLongitudesTheme(6);
        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The chart formats prices with the stock's own decimal places.
        chart.setNum(stock.getDecimalBitNum());
        chart.setDrawLatitudesDataCenter(false);
        chart.setOnTimeListener(new TimeChartView.OnTimeListener() {

            @Override
            public void listener(View view, List<TimeData> list, int index) {
                // Ignores points outside the list; for example, index -1 or index 5 on a 5-item
                // list returns before list.get can throw.
                if(index < 0 || index >= list.size()) {
                    return;
                }
                showTimeData(list.get(index));
                // The first valid touch shows the bar, and later touches only update its text.
                if(!floatLayout.isShown()) {
                    floatLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void isMove(View view, boolean isMove, float ev) {
                // INVISIBLE keeps the bar's space in the layout, so the chart does not move when
                // the finger lifts.
                floatLayout.setVisibility(isMove ? View.VISIBLE : View.INVISIBLE);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // 显示盘前或盘后浮动信息
        if (stock.getQuoteStatus() == 12) {
            showTimeData(new TimeData(stock.getPreMarketTime(),stock.getPreMarketPrice(),stock.getPreMarketVolume(),stock.getPreMarketAmount(),stock.getPreMarketAveragePrice(),stock.getPreMarketChange(),stock.getPreMarketRate()));
        } else if ((stock.getQuoteStatus() == 4 || stock.getQuoteStatus() == 13) && !QuoteUtils.isZero(stock.getPostMarketPrice())) {
            showTimeData(new TimeData(stock.getPostMarketTime(), stock.getPostMarketPrice(), stock.getPostMarketVolume(), stock.getPostMarketAmount(),stock.getPostMarketAveragePrice(),stock.getPostMarketChange(),stock.getPostMarketRate()));
        }

        // The summary panel uses the same status tests, except that status 12 also needs a nonzero
        // pre-market price. If neither branch matches, the panel keeps its layout text.
        if((stock.getQuoteStatus() == 4 || stock.getQuoteStatus() == 13) && !QuoteUtils.isZero(stock.getPostMarketPrice())) {
            // 盘后
            statusText.setText(R.string.stock_status_post);
            // The stored time is in seconds, so it is multiplied by 1000 for milliseconds;
            // 1,700,000,000 s becomes 1,700,000,000,000 ms. It is formatted in the stock's own
            // time zone, and US listings get an extra label.
            timeText.setText(TimeUtils.formatHm(stock.getPostMarketTime() * 1000L, stock.getTimeZone()) + (stock.isUsExchange() ? " " + getString(R.string.stock_time_us) : ""));
            priceText.setText(QuoteUtils.formatGrouped(stock.getPostMarketPrice(), stock.getDecimalBitNum()));
            changeText.setText(QuoteUtils.formatSigned(stock.getPostMarketChange(), stock.getDecimalBitNum()));
            // The rate always uses 2 decimals; prices use the stock's own decimal places.
            rateText.setText(QuoteUtils.formatSignedPercent(stock.getPostMarketRate(), 2));
            // All three values take their color from the sign of the post-market change, so they
            // always match each other.
            priceText.setTextColor(theme.getQuoteTextColor(stock.getPostMarketChange()));
            changeText.setTextColor(theme.getQuoteTextColor(stock.getPostMarketChange()));
            rateText.setTextColor(theme.getQuoteTextColor(stock.getPostMarketChange()));
            // The shared format string takes the label first and the price second. The result goes
            // through Html.fromHtml, so any markup in the string resource is rendered.
            highPriceText.setText(Html.fromHtml(String.format(getString(R.string.stock_high_low_price), getString(R.string.stock_high), QuoteUtils.formatGroupedIfValid(stock.getPostMarketHighestPrice(), stock.getDecimalBitNum()))));
            lowPriceText.setText(Html.fromHtml(String.format(getString(R.string.stock_high_low_price), getString(R.string.stock_low), QuoteUtils.formatGroupedIfValid(stock.getPostMarketLowestPrice(), stock.getDecimalBitNum()))));
            // This panel adds a fixed "股" to the volume, while the floating bar uses the
            // stock_trade_unit string.
            volumeText.setText(QuoteUtils.formatVolume(Double.valueOf(stock.getPostMarketVolume()), 2) + "股");
        } else if (stock.getQuoteStatus() == 12 && !QuoteUtils.isZero(stock.getPreMarketPrice())) {
            // 盘前
            statusText.setText(R.string.stock_status_prev);
            timeText.setText(TimeUtils.formatHm(stock.getPreMarketTime() * 1000L, stock.getTimeZone()) + (stock.isUsExchange() ? " " + getString(R.string.stock_time_us) : ""));
            priceText.setText(QuoteUtils.formatGrouped(stock.getPreMarketPrice(), stock.getDecimalBitNum()));
            changeText.setText(QuoteUtils.formatSigned(stock.getPreMarketChange(), stock.getDecimalBitNum()));
            rateText.setText(QuoteUtils.formatSignedPercent(stock.getPreMarketRate(), 2));
            priceText.setTextColor(theme.getQuoteTextColor(stock.getPreMarketChange()));
            changeText.setTextColor(theme.getQuoteTextColor(stock.getPreMarketChange()));
            rateText.setTextColor(theme.getQuoteTextColor(stock.getPreMarketChange()));
            highPriceText.setText(Html.fromHtml(String.format(getString(R.string.stock_high_low_price), getString(R.string.stock_high), QuoteUtils.formatGroupedIfValid(stock.getPreMarketHighestPrice(), stock.getDecimalBitNum()))));
            lowPriceText.setText(Html.fromHtml(String.format(getString(R.string.stock_high_low_price), getString(R.string.stock_low), QuoteUtils.formatGroupedIfValid(stock.getPreMarketLowestPrice(), stock.getDecimalBitNum()))));
            volumeText.setText(QuoteUtils.formatVolume(Double.valueOf(stock.getPreMarketVolume()), 2) + "股");
        }
    }

    /**
     * Does nothing unless isEnable() holds; network callbacks call this too, and can arrive after
     * the views are gone.
     */
    private void showTimeData(TimeData timeData) {
        if(isEnable()) {
            // A time of zero or less shows the null_price placeholder. Otherwise the seconds
            // become milliseconds, and the five characters at positions 11 to 15 of the formatted
            // date-time are shown.
            floatTimeText.setText((timeData.getTime()<=0)?getResources().getString(R.string.null_price):TimeUtils.formatYmdHms(timeData.getTime() * 1000L).substring(11,16));
            floatPriceText.setText(QuoteUtils.formatGroupedIfValid(timeData.getPrice(), stock.getDecimalBitNum()));
            // A zero price switches change and rate to the IfValid and Suffix formatters; a
            // nonzero price uses the plain signed ones.
            if(QuoteUtils.isZero(timeData.getPrice())) {
                floatChangeText.setText(QuoteUtils.formatSignedIfValid(timeData.getChange(), stock.getDecimalBitNum()));
                floatRateText.setText(QuoteUtils.formatSignedPercentSuffix(timeData.getRate(), 2));
            } else {
                floatChangeText.setText(QuoteUtils.formatSigned(timeData.getChange(), stock.getDecimalBitNum()));
                floatRateText.setText(QuoteUtils.formatSignedPercent(timeData.getRate(), 2));
            }
            floatVolumeText.setText(QuoteUtils.formatVolume(Double.valueOf(timeData.getVolume()), 2) + getString(R.string.stock_trade_unit));
            floatAvgText.setText(QuoteUtils.formatGrouped(timeData.getAvgPrice(), stock.getDecimalBitNum()));
            floatPriceText.setTextColor(theme.getQuoteTextColor(timeData.getChange()));
            floatChangeText.setTextColor(theme.getQuoteTextColor(timeData.getChange()));
            floatRateText.setTextColor(theme.getQuoteTextColor(timeData.getChange()));
            // The average is colored by how far it sits from the stock's last price, not by the
            // entry's change. An average of 10.2 against a last price of 10.0 is colored as a
            // change of +0.2.
            floatAvgText.setTextColor(theme.getQuoteTextColor((timeData.getAvgPrice() - stock.getLastPrice())));
            // Index stocks hide the average row completely.
            findViewById(R.id.layout_stock_min_float_avg).setVisibility(stock.isIndex() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Resets the chart and requests a fresh snapshot and minute list for the target's session. The
     * snapshot goes to showTimeData, and the minute list goes to updateChart and hides the loading
     * bar.
     */
    private void loadChartData(final Stock target) {
        if(!isEnable()) {
            return;
        }

        // Stays visible until a minute list arrives, because only that callback hides it.
        loadingBar.setVisibility(View.VISIBLE);

        if(chart != null) {
            // Any other status keeps the theme set earlier. In every case the chart is cleared, so
            // old lines do not show while new data loads.
            if (target.getQuoteStatus() == 12) {
                chart.setLongitudesTheme(5);
            } else if ((target.getQuoteStatus() == 4 || target.getQuoteStatus() == 13) && !QuoteUtils.isZero(target.getPostMarketPrice())){
                chart.setLongitudesTheme(6);
            }
            chart.cleanInvalidate();
        }

        postRunnable(new BaseFragment.StaticInnerRunnable() {
            @Override
            public void run() {
                // Runs before the new requests inside the same posted task.
                presenter.unsubscribeAndClear();
                if (target.getQuoteStatus() == 12) {
                    // 获取最新快照
                    presenter.requestDynaPre(target, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int reqId, Stock data) {
                            // Callbacks can arrive after the fragment has been stopped or
                            // detached, so each one checks isEnable() first.
                            if (!isEnable()) {
                                return;
                            }
                            // 盘前快照
                            StockPreMinFragment.this.showTimeData(new TimeData(data.getPreMarketTime(),data.getPreMarketPrice(),data.getPreMarketVolume(),data.getPreMarketAmount(),data.getPreMarketAveragePrice(),data.getPreMarketChange(),data.getPreMarketRate()));
                        }
                    });
                    // 获取分时数据
                    presenter.requestMinPre(target, true, null, new ReceiveListener<List<TimeData>>() {
                        @Override
                        public void onReceive(int reqId, List<TimeData> data) {
                            if (!isEnable()) {
                                return;
                            }
                            // Draws the list, then hides the loading bar.
                            StockPreMinFragment.this.updateChart(data);
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                } else if ((target.getQuoteStatus() == 4 || target.getQuoteStatus() == 13) && !QuoteUtils.isZero(target.getPostMarketPrice())){
                    // 获取最新快照
                    presenter.requestDynaPost(target, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int reqId, Stock data) {
                            if (!isEnable()) {
                                return;
                            }
                            // 盘后快照
                            StockPreMinFragment.this.showTimeData(new TimeData(data.getPostMarketTime(),data.getPostMarketPrice(),data.getPostMarketVolume(),data.getPostMarketAmount(),data.getPostMarketAveragePrice(),data.getPostMarketChange(),data.getPostMarketRate()));
                        }
                    });
                    // 获取分时数据
                    presenter.requestMinPost(target, true, null, new ReceiveListener<List<TimeData>>() {
                        @Override
                        public void onReceive(int reqId, List<TimeData> data) {
                            if (!isEnable()) {
                                return;
                            }
                            StockPreMinFragment.this.updateChart(data);
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    private void updateChart(List<TimeData> timeDataList) {
        // Also returns when the chart or stock is missing, so a late callback cannot draw into an
        // unbound view.
        if(!isEnable() || chart == null || stock == null) {
            return;
        }
        // The stock's last price, cast to float, goes with the data list handed over as received.
        chart.setTimesList(timeDataList,0,0,0,(float)stock.getLastPrice(),false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            // From here on, connection events reach onConnected.
            presenter.setStateListener(this);
        }
        postRunnable(new BaseFragment.StaticInnerRunnable() {
            @Override
            public void run() {
                // Deferred like every presenter operation. onStop removes this subscriber again in
                // its own posted task.
                QuoteBridge.getInstance().addSubscriber(presenter);
            }
        });
        // Runs on every onStart, so coming back to the dialog reloads the chart from scratch.
        loadChartData(stock);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                @Override
                public void run() {
                    // Checked again because the posted task runs later than the check above it.
                    if(presenter != null) {
                        presenter.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                @Override
                public void run() {
                    if(presenter != null) {
                        // Subscriptions stop while paused; onResume restarts them.
                        presenter.stopSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            // Cleared first, so a connection event during or after stop no longer reaches
            // onConnected.
            presenter.setStateListener(null);
        }
        if (presenter != null) {
            // Listeners are cleared at once, while release and removal from QuoteBridge wait for
            // the posted task.
            presenter.clearListeners();
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                @Override
                public void run() {
                    if(presenter != null) {
                        presenter.release();
                    }
                    // Runs outside the null check, which matches the unconditional addSubscriber
                    // in onStart.
                    QuoteBridge.getInstance().removeSubscriber(presenter);
                }
            });
        }
    }

    @Override
    public void onConnected() {
        postRunnable(new BaseFragment.StaticInnerRunnable() {
            @Override
            public void run() {
                // Restarts only a presenter that reports it is running, so a presenter already
                // released in onStop is not restarted.
                if (presenter != null && presenter.isRunning()) {
                    presenter.startSubscriptions();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
    }
}
