/*
 * Shows Stock quotes in rows with a fixed name column and a horizontally scrollable block of
 * price, change, rate, volume, amount and market value, plus extra-hours quotes for some US
 * stocks. getView caches row views in a holder kept as the row's tag and calls bindItem, which
 * fills every field and resets the optional ones so recycled rows carry nothing over. Registered
 * row scroll views share one offset through registerScrollView and scrollAllTo. refreshItem and
 * updateItemPrice rebind a single visible row and flash it when its shown price changes; touches
 * and clicks go to an OnStockActionListener.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.MyHorizontalScrollView;
import com.lorneza.app.view.listview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.utils.DeviceInfo;

public class SelfListAdapter extends BaseAdapter<Stock> {
    public static final String TAG = "SelfListAdapter";
    /**
     * While true, updateItemPrice ignores live updates, so rows keep their content until edit mode
     * ends.
     */
    private boolean editMode = false;

    private OnStockActionListener listener;
    private List<MyHorizontalScrollView> scrollViews = new ArrayList<>();
    /**
     * Last offset passed to scrollAllTo, reused by bindItem to bring newly bound rows to the same
     * position.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Screen width in pixels, read once at construction; applyItemWidth derives column widths from
     * it.
     */
    private int screenWidth;
    private com.lorneza.app.stock.widget.theme.BaseTheme theme = ThemeFactory.instance().getDefaultTheme();

    public SelfListAdapter(Context context) {
        super(context);
        screenWidth = DeviceInfo.getDisplayMetrics(context).widthPixels;
    }

    /**
     * Only leaving edit mode redraws the list, since live price updates were dropped while it was
     * on and rows may be out of date.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!this.editMode) {
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SelfListHolder holder;
        if (convertView == null) {
            holder = new SelfListHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_self, parent, false);
            holder.scrollView = (MyHorizontalScrollView) convertView.findViewById(R.id.layout_scroll);
            holder.contentLayout = convertView.findViewById(R.id.layout_stock_content);
            holder.scrollContent = convertView.findViewById(R.id.layout_scroll_content);
            holder.nameText = (TextView) convertView.findViewById(R.id.list_item_stock_name);
            holder.symbolText = (TextView) convertView.findViewById(R.id.list_item_stock_symbol);
            holder.delayText = (TextView) convertView.findViewById(R.id.list_item_stock_delay);
            holder.exchangeText = (TextView) convertView.findViewById(R.id.list_item_stock_exchange);
            holder.priceText = (TextView) convertView.findViewById(R.id.list_item_stock_price);
            holder.changeText = (TextView) convertView.findViewById(R.id.list_item_stock_change);
            holder.rateText = (TextView) convertView.findViewById(R.id.list_item_stock_rate);
            holder.statusText = (TextView) convertView.findViewById(R.id.list_item_stock_status);
            holder.amountText = (TextView) convertView.findViewById(R.id.text_amount);
            holder.totalValueText = (TextView) convertView.findViewById(R.id.text_total_value);
            holder.volumeText = (TextView) convertView.findViewById(R.id.text_volume);
            holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.list_item_stock_rate_layout);
            holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.list_item_stock_price_layout);
            holder.pricePrevText = (TextView) convertView.findViewById(R.id.list_item_stock_price_prev);
            holder.changePrevText = (TextView) convertView.findViewById(R.id.list_item_stock_change_prev);
            holder.ratePrevText = (TextView) convertView.findViewById(R.id.list_item_stock_rate_prev);
            holder.prevImage = (ImageView) convertView.findViewById(R.id.list_item_stock_image_prev);
            convertView.setTag(holder);
        } else {
            holder = (SelfListHolder) convertView.getTag();
        }
        Stock item = getItem(position);
        // All field values are applied in bindItem so that updateItemPrice can refresh a visible
        // row through the same path.
        bindItem(holder, item, position);
        return convertView;
    }

    /**
     * Sets the view to 30% of screen width using integer math, multiplying before dividing, e.g.
     * 1080 * 3 / 10 = 324 px. It changes the existing layout params, so the view must already have
     * them, as inflated row views do.
     */
    public void applyItemWidth(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = screenWidth * 3 / 10;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Adds each scroll view once, so a rebound row is not listed twice. The scroll listener is
     * attached only when the view has no tag, and it pushes any scroll of this view to every
     * registered view through scrollAllTo.
     */
    public void registerScrollView(MyHorizontalScrollView view) {
        if (!scrollViews.contains(view)) {
            scrollViews.add(view);
            if (view.getTag() == null) {
                view.setOnScrollChangedLinstener(new MyHorizontalScrollView.OnScrollChangedLinstener() {
                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        scrollAllTo(l, t);
                    }
                });
            }
        }
    }

    /**
     * Stores the offset before scrolling so rows bound later can adopt it in bindItem; the view
     * that started the scroll is in the list too and is scrolled along with the rest.
     */
    public void scrollAllTo(int x, int y) {
        scrollX = x;
        scrollY = y;
        for (MyHorizontalScrollView h : scrollViews) {
            h.scrollTo(x, y);
        }
    }

    public void clearScrollViews() {
        if (scrollViews != null) {
            scrollViews.clear();
        }
    }

    /**
     * Returns at once for a null holder. Each visual property is set in both branches of its
     * condition because the holder may come from a recycled row that showed another stock.
     */
    private void bindItem(final SelfListHolder holder, final Stock stock, final int position) {
        if (null == holder) {
            return;
        }
        // is_top equal to "1" selects the highlighted row background; any other value, including
        // null, gets the normal one.
        if (TextUtils.equals("1", stock.getIs_top())) {
            holder.contentLayout.setBackgroundResource(R.drawable.common_stock_item_top_selector);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.common_stock_item_selector);
        }
        // Listeners are recreated on each bind so they capture the current position and holder
        // rather than those of the row's earlier item.
        holder.scrollContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // For example, a touch at x 50 within the content, with the scroll view's left
                    // edge at 300 and a scroll offset of 120, reports 230.
                    case MotionEvent.ACTION_DOWN:
                        // touch x translated into the row's coordinates, accounting for horizontal scroll
                        int x = (int) event.getX() + holder.scrollView.getLeft() - holder.scrollView.getScrollX();
                        if (listener != null) {
                            listener.onTouchDown(x);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners below still receive it.
                return false;
            }
        });
        holder.scrollContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        holder.scrollContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(holder.contentLayout, position);
                return true;
            }
        });
        // Only a row sitting at offset 0 while the shared offset is not 0 is moved. The scroll is
        // posted, so it runs on the UI thread after this bind returns rather than during it.
        if (holder.scrollView.getScrollX() == 0 && scrollX != 0) {
            holder.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    holder.scrollView.scrollTo(scrollX, scrollY);
                }
            });
        }

        holder.nameText.setText(stock.getName());
        holder.symbolText.setText(stock.getDisplayCode());
        holder.exchangeText.setText(stock.getExchange());
        if (stock.isDelay()) {
            holder.delayText.setVisibility(View.VISIBLE);
        } else {
            holder.delayText.setVisibility(View.GONE);
        }

        // A zero last price is shown as "--" instead of a formatted zero.
        if (com.lorneza.app.stock.quote2.QuoteUtils.isZero(stock.getLastPrice())) {
            holder.priceText.setText("--");
        } else {
            holder.priceText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatGrouped(stock.getLastPrice(), stock.getDecimalBitNum()));
        }
        holder.priceText.setTextColor(stock.isSuspended() ? getThemeAttrColor(R.attr.commonTextContent) : getThemeAttrColor(R.attr.commonTextTitle));
        // A zero price or a suspended stock blanks rate, change, volume and amount. The status
        // label replaces the rate only when the stock is suspended; a zero price alone keeps the
        // rate view visible showing "--".
        if (com.lorneza.app.stock.quote2.QuoteUtils.isZero(stock.getLastPrice()) || stock.isSuspended()) {
            holder.rateText.setText("--");
            if (stock.isSuspended()) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.rateText.setVisibility(View.GONE);
            } else {
                holder.statusText.setVisibility(View.GONE);
                holder.rateText.setVisibility(View.VISIBLE);
            }
            holder.rateText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            holder.changeText.setText("--");
            holder.changeText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));

            holder.volumeText.setText(getContext().getString(R.string.null_price));
            holder.volumeText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));

            holder.amountText.setText(getContext().getString(R.string.null_price));
            holder.amountText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
        } else {
            holder.rateText.setVisibility(View.VISIBLE);
            holder.rateText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatSignedPercent(stock.getRate(), 2));
            // Rate and change are both colored from the change value, so their colors always
            // match.
            holder.rateText.setTextColor(theme.getQuoteTextColor(stock.getChange()));
            holder.statusText.setVisibility(View.GONE);
            holder.changeText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()));
            holder.changeText.setTextColor(theme.getQuoteTextColor(stock.getChange()));

            // A volume of 0 or below shows a plain "0" without the unit suffix.
            if (stock.getVolume() > 0) {
                holder.volumeText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatVolume(stock.getVolume(), 2) + getContext().getString(R.string.stock_trade_unit));
            } else {
                holder.volumeText.setText("0");
            }

            holder.amountText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatVolume(stock.getAmount(), 2));
        }

        // Only a total value of exactly 0 shows the null-price string.
        if (stock.getTotValue() == 0) {
            holder.totalValueText.setText(getContext().getString(R.string.null_price));
            holder.totalValueText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
        } else {
            holder.totalValueText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatVolume(stock.getTotValue(), 2));
        }

        // The scroll block and the price and rate columns are each set to 30% of screen width on
        // every bind.
        applyItemWidth(holder.scrollView);
        applyItemWidth(holder.priceLayout);
        applyItemWidth(holder.rateLayout);

        holder.exchangeText.setText(stock.getExchange());

        if (stock.isUsExchange()) {
            holder.exchangeText.setBackgroundResource(R.drawable.bg_exchange_us);
        } else if (stock.isHkExchange()) {
            holder.exchangeText.setBackgroundResource(R.drawable.bg_exchange_hk);
        } else {
            holder.exchangeText.setBackgroundResource(R.drawable.bg_exchange_hs);
        }
        // Extra-hours quotes appear only for US stocks. Quote status 12 with a nonzero pre-market
        // price uses the pre-market fields and drawable level 0; status 4 or 13 with a nonzero
        // post-market price uses the post-market fields and level 1. The price text is lifted by a
        // negative top padding of 3 dp, e.g. -9 px at density 3.0.
        if (stock.isUsExchange() && stock.getQuoteStatus() == 12 && !com.lorneza.app.stock.quote2.QuoteUtils.isZero(stock.getPreMarketPrice())) {
            holder.priceText.setPadding(0, (int) -(3 * DeviceInfo.getDensity(getContext())), 0, 0);
            holder.pricePrevText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatGrouped(stock.getPreMarketPrice(), stock.getDecimalBitNum()));
            holder.changePrevText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatSigned(stock.getPreMarketChange(), stock.getDecimalBitNum()));
            holder.ratePrevText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatSignedPercent(stock.getPreMarketRate(), 2));
            holder.prevImage.getDrawable().setLevel(0);
            holder.prevImage.setVisibility(View.VISIBLE);
            holder.pricePrevText.setVisibility(View.VISIBLE);
            holder.changePrevText.setVisibility(View.VISIBLE);
            holder.ratePrevText.setVisibility(View.VISIBLE);
        } else if (stock.isUsExchange() && (stock.getQuoteStatus() == 4 || stock.getQuoteStatus() == 13) && !com.lorneza.app.stock.quote2.QuoteUtils.isZero(stock.getPostMarketPrice())) {
            holder.priceText.setPadding(0, (int) -(3 * DeviceInfo.getDensity(getContext())), 0, 0);
            holder.pricePrevText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatGrouped(stock.getPostMarketPrice(), stock.getDecimalBitNum()));
            holder.changePrevText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatSigned(stock.getPostMarketChange(), stock.getDecimalBitNum()));
            holder.ratePrevText.setText(com.lorneza.app.stock.quote2.QuoteUtils.formatSignedPercent(stock.getPostMarketRate(), 2));
            holder.prevImage.getDrawable().setLevel(1);
            holder.prevImage.setVisibility(View.VISIBLE);
            holder.pricePrevText.setVisibility(View.VISIBLE);
            holder.changePrevText.setVisibility(View.VISIBLE);
            holder.ratePrevText.setVisibility(View.VISIBLE);
        } else {
            // Every other case restores zero padding and hides the four extra-hours views, so a
            // recycled row does not keep them.
            holder.priceText.setPadding(0, 0, 0, 0);
            holder.pricePrevText.setText("--");
            holder.changePrevText.setText("--");
            holder.ratePrevText.setText("--");
            holder.prevImage.setVisibility(View.GONE);
            holder.pricePrevText.setVisibility(View.GONE);
            holder.changePrevText.setVisibility(View.GONE);
            holder.ratePrevText.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds one row in place instead of notifying the whole list. It returns early in edit mode,
     * for positions outside the visible range (including -1 from refreshItem), or when no child
     * view exists. The child index is the position minus the first visible one, e.g. position 12
     * with first visible 10 is child 2.
     */
    public void updateItemPrice(ListView listView, int position, Stock item) {
        if (editMode) {
            return;
        }
        if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
            return;
        }
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag != null) {
            SelfListHolder holder = (SelfListHolder) tag;
            String newPrice = com.lorneza.app.stock.quote2.QuoteUtils.formatGroupedIfValid(item.getLastPrice(), item.getDecimalBitNum());
            // The old price must be read here, before bindItem overwrites the text.
            String oldPrice = holder.priceText.getText().toString();
            // flash only when the same stock's shown price actually changed
            boolean animation = item.getDisplayCode().equals(holder.symbolText.getText().toString()) && !"--".equals(oldPrice) && !"--".equals(newPrice) ? !TextUtils.equals(newPrice, oldPrice) : false;

            this.bindItem(holder, item, position);
            // The flash gets the new price minus the old, both parsed back from their displayed
            // text, so its sign follows the price move. It runs after the rebind, so it applies to
            // the updated row.
            if (animation) {
                ViewFlashAnimator.flashGradientBackground(view, R.drawable.common_stock_item_selector, com.lorneza.app.stock.quote2.QuoteUtils.parseGroupedDouble(newPrice) - com.lorneza.app.stock.quote2.QuoteUtils.parseGroupedDouble(oldPrice));
            }
        }
    }

    public void setListener(OnStockActionListener listener) {
        this.listener = listener;
    }

    class SelfListHolder {
        MyHorizontalScrollView scrollView;
        View contentLayout;
        View scrollContent;
        TextView nameText;
        TextView symbolText;
        TextView delayText;
        TextView exchangeText;
        TextView priceText;
        TextView changeText;
        TextView rateText;
        TextView statusText;
        TextView volumeText;
        TextView amountText;
        TextView totalValueText;
        ImageView prevImage;
        TextView pricePrevText;
        TextView changePrevText;
        TextView ratePrevText;
        LinearLayout priceLayout;
        LinearLayout rateLayout;
    }

    /**
     * onTouchDown gets the touch x in row coordinates on each press, and onItemClick gets the
     * tapped view and position. onItemLongClick is handed the content layout rather than the
     * pressed view.
     */
    public interface OnStockActionListener {
        void onTouchDown(int x);

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Finds the item's position with indexOf, which uses Stock.equals. An item not in the list
     * yields -1, which updateItemPrice rejects as outside the visible range.
     */
    public void refreshItem(ListView listView,Stock item) {
        int position = this.getItems().indexOf(item);
        updateItemPrice(listView, position, item);
    }

}
