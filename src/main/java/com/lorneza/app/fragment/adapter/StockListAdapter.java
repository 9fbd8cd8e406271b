/*
 * Shows Stock quotes, one list_item_stock row each, and updates single visible rows in place as
 * quotes arrive. getView and both refresh methods rely on bindStockView, which fills the name,
 * code, exchange badge, price, change and rate, hides the rate for suspended stocks and adds a
 * pre- or post-market line for US stocks. refreshStockItemAt and refreshStockItem find the row's
 * child view within the ListView's visible range, rebind it, and flash its background when the
 * newly formatted last price differs from the one on screen. While paused, both refresh methods
 * return at once; setPaused(false) redraws the whole list.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.view.listview.BaseAdapter;

import mobi.brisatia.mobile.utils.DeviceInfo;

@Deprecated
public class StockListAdapter extends BaseAdapter<Stock> {

	/**
	 * While true, per-row refreshes are skipped.
	 */
	private boolean paused = false;
	/**
	 * Default theme that supplies the colours for change and rate.
	 */
	private BaseTheme theme;

	public StockListAdapter(Context context){
		super(context);
		this.theme = ThemeFactory.instance().getDefaultTheme();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		// Every call with false redraws all rows, which catches up on refreshes skipped while
		// paused.
		if(!this.paused){
			notifyDataSetChanged();
		}
	}

	public boolean isPaused() {
		return paused;
	}
	
	/**
	 * 获取每个Item的Id
	 */
	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so items with equal hash codes share an id, and an item's
		// id changes whenever its hashCode does.
		return getItem(position).hashCode();
	}
	
	@Override
	public boolean hasStableIds() {
		// Tells the ListView that getItemId identifies the same item across data changes.
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockViewHolder stockViewHolder;
		if (convertView == null) {
			stockViewHolder = new StockViewHolder();
			
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_stock, parent, false);
			
			stockViewHolder.name = (TextView) convertView
					.findViewById(R.id.list_item_stock_name);
			stockViewHolder.symbol = (TextView) convertView
					.findViewById(R.id.list_item_stock_symbol);
			stockViewHolder.delayLabel = (TextView) convertView
					.findViewById(R.id.list_item_stock_delay);
			stockViewHolder.exchange = (TextView) convertView
					.findViewById(R.id.list_item_stock_exchange);
			stockViewHolder.price = (TextView) convertView
					.findViewById(R.id.list_item_stock_price);
			stockViewHolder.change = (TextView) convertView
					.findViewById(R.id.list_item_stock_change);
			stockViewHolder.rate = (TextView) convertView
					.findViewById(R.id.list_item_stock_rate);
			stockViewHolder.status = (TextView) convertView
					.findViewById(R.id.list_item_stock_status);
			stockViewHolder.rateLayout = (View) convertView
					.findViewById(R.id.list_item_stock_rate_layout);

			// The prev* views form the extended-hours line; bindStockView hides them unless pre-
			// or post-market data applies.
			stockViewHolder.prevPrice = (TextView) convertView.
					findViewById(R.id.list_item_stock_price_prev);
			stockViewHolder.prevChange = (TextView) convertView.
					findViewById(R.id.list_item_stock_change_prev);
			stockViewHolder.prevRate = (TextView) convertView.
					findViewById(R.id.list_item_stock_rate_prev);
			stockViewHolder.prevImage = (ImageView) convertView.
					findViewById(R.id.list_item_stock_image_prev);

			convertView.setTag(stockViewHolder);
		} else {
			stockViewHolder = (StockViewHolder) convertView.getTag();
		}

		Stock stock = getItem(position);
		bindStockView(stockViewHolder, stock);
		
		return convertView;
	}
	
	/**
	 * Both outcomes of every condition set the views, so a recycled or rebound row keeps nothing
	 * from an earlier stock.
	 */
	private void bindStockView(StockViewHolder stockViewHolder, Stock stock) {
		if (stockViewHolder != null) {
			stockViewHolder.name.setText(stock.getName());
			stockViewHolder.symbol.setText(stock.getDisplayCode());
			stockViewHolder.exchange.setText(stock.getExchange());

			if(stock.isDelay()){
				stockViewHolder.delayLabel.setVisibility(View.VISIBLE);
			}else{
				stockViewHolder.delayLabel.setVisibility(View.GONE);
			}

			// A last price that QuoteUtils.isZero accepts counts as no quote, so all three fields
			// show "--"; the refresh methods use that "--" to skip the flash.
			if (QuoteUtils.isZero(stock.getLastPrice())) {
				stockViewHolder.change.setText("--");
				stockViewHolder.rate.setText("--");
				stockViewHolder.price.setText("--");
			} else {
				stockViewHolder.change.setText(QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()));
				stockViewHolder.rate.setText(QuoteUtils.formatSignedPercent(stock.getRate(), 2));
				stockViewHolder.price.setText(QuoteUtils.formatGrouped(stock.getLastPrice(), stock.getDecimalBitNum()));
			}

			// 股票停牌，股价字体变浅
			stockViewHolder.price.setTextColor(getThemeAttrColor(stock.isSuspended()?
					R.attr.commonTextContent : R.attr.commonTextTitle));
			// Suspended stocks hide the change and rate block and show the status label in its
			// place.
			stockViewHolder.rateLayout.setVisibility(stock.isSuspended()? View.GONE : View.VISIBLE);
			stockViewHolder.status.setVisibility(stock.isSuspended()? View.VISIBLE : View.GONE);

			// Change and rate are both coloured from the change value, so they always share a
			// colour.
			stockViewHolder.change.setTextColor(theme.getQuoteTextColor(stock.getChange()));
			stockViewHolder.rate.setTextColor(theme.getQuoteTextColor(stock.getChange()));
			stockViewHolder.exchange.setText(stock.getExchange());

			if (stock.isUsExchange()) { // 美股
				stockViewHolder.exchange.setBackgroundResource(R.drawable.bg_exchange_us);
			} else if (stock.isHkExchange()) { // 港股
				stockViewHolder.exchange.setBackgroundResource(R.drawable.bg_exchange_hk);
			} else { // 沪深
				stockViewHolder.exchange.setBackgroundResource(R.drawable.bg_exchange_hs);
			}

			// 美行情
			boolean usPremarketQuote = stock.isUsExchange() &&
					stock.getQuoteStatus() == 12
					&& !QuoteUtils.isZero(stock.getPreMarketPrice());

			boolean usSeasonalTransfer = stock.isUsExchange() &&
					(stock.getQuoteStatus() == 4 || stock.getQuoteStatus() == 13)
					&& !QuoteUtils.isZero(stock.getPostMarketPrice());

			// Pre-market wins: quote status 12 with a non-zero pre-market price shows the
			// pre-market line with image level 0. Otherwise, status 4 or 13 with a non-zero
			// post-market price shows the post-market line with level 1. Either case gives price a
			// top padding of density × -3 px (-9 px at density 3.0).
			if(usPremarketQuote) {
				// 美股盘前行情
				stockViewHolder.price.setPadding(0,(int)(DeviceInfo.getDensity(getContext()) * -3), 0, 0);
				stockViewHolder.prevPrice.setText(QuoteUtils.formatGrouped(stock.getPreMarketPrice(),stock.getDecimalBitNum()));
				stockViewHolder.prevChange.setText(QuoteUtils.formatSigned(stock.getPreMarketChange(),stock.getDecimalBitNum()));
				stockViewHolder.prevRate.setText(QuoteUtils.formatSignedPercent(stock.getPreMarketRate(),2));
				// setLevel on the icon's drawable picks which image is shown: 0 here, 1 for
				// post-market.
				stockViewHolder.prevImage.getDrawable().setLevel(0);
				stockViewHolder.prevImage.setVisibility(View.VISIBLE);
				stockViewHolder.prevPrice.setVisibility(View.VISIBLE);
				stockViewHolder.prevChange.setVisibility(View.VISIBLE);
				stockViewHolder.prevRate.setVisibility(View.VISIBLE);

			} else if(usSeasonalTransfer) {
				// 美股盘后行情
				stockViewHolder.price.setPadding(0,(int)(DeviceInfo.getDensity(getContext()) * -3), 0, 0);
				stockViewHolder.prevPrice.setText(QuoteUtils.formatGrouped(stock.getPostMarketPrice(),stock.getDecimalBitNum()));
				stockViewHolder.prevChange.setText(QuoteUtils.formatSigned(stock.getPostMarketChange(),stock.getDecimalBitNum()));
				stockViewHolder.prevRate.setText(QuoteUtils.formatSignedPercent(stock.getPostMarketRate(),2));
				stockViewHolder.prevImage.getDrawable().setLevel(1);
				stockViewHolder.prevImage.setVisibility(View.VISIBLE);
				stockViewHolder.prevPrice.setVisibility(View.VISIBLE);
				stockViewHolder.prevChange.setVisibility(View.VISIBLE);
				stockViewHolder.prevRate.setVisibility(View.VISIBLE);
			} else {
				// Resetting the padding and hiding the four views undoes an extended-hours state
				// left over on a recycled row.
				stockViewHolder.price.setPadding(0,0, 0, 0);
				stockViewHolder.prevPrice.setText("--");
				stockViewHolder.prevChange.setText("--");
				stockViewHolder.prevRate.setText("--");
				stockViewHolder.prevImage.setVisibility(View.GONE);
				stockViewHolder.prevPrice.setVisibility(View.GONE);
				stockViewHolder.prevChange.setVisibility(View.GONE);
				stockViewHolder.prevRate.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only rows on screen are touched: the position must lie between the first and last visible
	 * positions, and the child index is the offset from the first one (position 12 with first
	 * visible 10 is child 2).
	 */
	public void refreshStockItemAt(ListView listView, int position, Stock stock) {
		if (paused) {
			return;
		}

		if (position >= listView.getFirstVisiblePosition()
				&& position <= listView.getLastVisiblePosition()) {
			View convertView = listView.getChildAt(position
					- listView.getFirstVisiblePosition());
			// Children without a tag are skipped, since they have no holder to bind.
			if (convertView != null && convertView.getTag() != null) {
				StockViewHolder stockViewHolder = (StockViewHolder) convertView
						.getTag();
				boolean changed = false;
				// A flash is due only when the row still shows this stock's code, neither price
				// string is "--", and the strings differ; displayPrice is read before rebinding so
				// it still holds the old value.
				String formatPrice = QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum());
				String displayPrice = stockViewHolder.price.getText().toString();
				// this is a update item
				if (stock.getDisplayCode().equals(stockViewHolder.symbol
						.getText().toString())
						&& !"--".equals(displayPrice)
						&& !"--".equals(formatPrice)) {
					if (!TextUtils.equals(formatPrice,
							displayPrice)) {
						changed = true;
					}
				}

				bindStockView(stockViewHolder, stock);

				if (changed) {
					// The flash gets the new price minus the old, parsed from the grouped strings;
					// for example, 10.20 shown and 10.35 formatted passes about 0.15.
					ViewFlashAnimator.flashGradientBackground(convertView,
							R.drawable.common_stock_item_selector,
							QuoteUtils.parseGroupedDouble(formatPrice)
									- QuoteUtils.parseGroupedDouble(displayPrice));
				}
			}
		}
	}
	/**
	 * Works like refreshStockItemAt, but finds the position by indexOf on the adapter's items,
	 * which relies on Stock.equals; a stock that is not found gives -1, which lies outside the
	 * visible range, so nothing is refreshed.
	 */
	public void refreshStockItem(ListView listView, Stock stock){
		if(paused){
			return;
		}

		int position = getItems().indexOf(stock);
		if (position >= listView.getFirstVisiblePosition()
				&& position <= listView.getLastVisiblePosition()) {
			View convertView = listView.getChildAt(position
					- listView.getFirstVisiblePosition());
			if (convertView != null && convertView.getTag() != null) {
				StockViewHolder stockViewHolder = (StockViewHolder) convertView
						.getTag();


				boolean changed = false;
				String formatPrice = QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum());
				String displayPrice = stockViewHolder.price.getText().toString();
				// this is a update item
				if (stock.getDisplayCode().equals(stockViewHolder.symbol
						.getText().toString())
						&& !"--".equals(displayPrice)
						&& !"--".equals(formatPrice)) {
					if (!TextUtils.equals(formatPrice,
							displayPrice)) {
						changed = true;
					}
				}

				bindStockView(stockViewHolder, stock);

				if (changed) {
					ViewFlashAnimator.flashGradientBackground(convertView,
							R.drawable.common_stock_item_selector,
							QuoteUtils.parseGroupedDouble(formatPrice)
									- QuoteUtils.parseGroupedDouble(displayPrice));
				}
			}
		}
	}

	/**
	 * Stored as each row's tag, so getView and both refresh methods can reach the row's views
	 * without looking them up again.
	 */
	class StockViewHolder {
		TextView name;
		TextView symbol;
		TextView delayLabel;
		TextView exchange;
		TextView price;
		TextView change;
		TextView rate;
		TextView status;
		View rateLayout;

		TextView prevPrice;
		TextView prevChange;
		TextView prevRate;
		ImageView prevImage;
	}

}
