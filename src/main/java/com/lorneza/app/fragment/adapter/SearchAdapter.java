/*
 * Lists Stock search results and highlights where each name and symbol matches the keyword, either
 * by the character itself or by its pinyin. setKeyword has to come before clearAddAll: clearAddAll
 * clones each incoming stock, rewrites the clone's name and symbol as highlight markup through
 * highlightMatch, and stores the clones in matchedStocks at the same indices as the plain items.
 * getView renders the clone through Html.fromHtml when one exists for the position, falls back to
 * plain text otherwise, and sends taps on the self icon to the OnItemSelectListener.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.PinyinHelper;
import com.lorneza.app.view.listview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends BaseAdapter<Stock>{

	private String keyword;
	private OnItemSelectListener listener;
	/**
	 * When false, the self icon is INVISIBLE rather than GONE, so the row keeps its space.
	 */
	private boolean selfVisible = true;
	private PinyinHelper pinyinHelper;
	private ArrayList<Stock> matchedStocks;      // 匹配关键字后的高亮效果列表

	public SearchAdapter(Context context) {
		super(context);
		pinyinHelper = PinyinHelper.getInstance(context.getApplicationContext());
	}

	public void setSelfVisible(boolean selfVisible) {
		this.selfVisible = selfVisible;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
		// A fresh list drops highlights built for the previous keyword, so rows show plain text
		// until clearAddAll runs again.
		matchedStocks = new ArrayList<>();    // 重置匹配后的数据
	}

	@Override
	public void clear() {
		super.clear();
		if (matchedStocks != null) {
			matchedStocks.clear();
		}
	}

	@Override
	public boolean clearAddAll(@NonNull List<Stock> items) {
		if (matchedStocks != null) {
			matchedStocks.clear();
		}
		// With an empty keyword no clones are made, getMatchedStock returns null, and every row
		// shows plain text.
		if (!TextUtils.isEmpty(keyword)) {
			for (Stock stock: items) {
				// The markup is written onto the object returned by clone, and this loop leaves
				// the items passed to super.clearAddAll unchanged.
				Stock matchedStock = stock.clone();
				matchedStock.setName(highlightMatch(matchedStock.getName(), keyword));
				matchedStock.setSymbol(highlightMatch(matchedStock.getSymbol(), keyword));
				matchedStocks.add(matchedStock);
			}
		}

		// The base list is replaced only after the clones are built, so matchedStocks index i
		// matches item i.
		return super.clearAddAll(items);
	}

	/**
	 * 获取匹配关键字后的高亮样式数据
	 * @param position
	 * @return
	 */
	public Stock getMatchedStock(int position) {
		// Returns null for an empty keyword, a missing list, or a position past its end, for
		// example after clear() has emptied it.
		if (TextUtils.isEmpty(keyword) || matchedStocks == null ||
				position >= matchedStocks.size()) {
			return null;
		}

		return matchedStocks.get(position);

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchViewHolder searchViewHolder;
		if(convertView == null){
			searchViewHolder = new SearchViewHolder();
			
			convertView = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.list_item_search, parent, false);
			searchViewHolder.exchange = (TextView) convertView.findViewById(R.id.list_item_search_exchange);
			searchViewHolder.name = (TextView) convertView.findViewById(R.id.list_item_search_name);
			searchViewHolder.symbol =(TextView)  convertView.findViewById(R.id.list_item_search_symbol);
			searchViewHolder.self = (ImageView)  convertView.findViewById(R.id.list_item_search_self);
			
			convertView.setTag(searchViewHolder);
		}else{
			searchViewHolder = (SearchViewHolder) convertView.getTag();
		}
		
		Stock stock = getItem(position);
		Stock matchedStock = getMatchedStock(position);
		searchViewHolder.exchange.setText(stock.getExchange() + "");
		searchViewHolder.name.setText(matchedStock != null?
				Html.fromHtml(matchedStock.getName()) : stock.getName());
		searchViewHolder.symbol.setText(matchedStock != null ?
				Html.fromHtml(matchedStock.getSymbol()) : stock.getSymbol());
		// A new listener is attached on every bind, so the captured position follows the row's
		// current item after recycling.
		searchViewHolder.self.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemSelected(position);
				}
			}
		});
		
		// The icon's selected state is on only when getIsSelf() returns 1.
		searchViewHolder.self.setSelected(stock.getIsSelf() == 1);
		searchViewHolder.self.setVisibility(selfVisible ? View.VISIBLE : View.INVISIBLE);

		searchViewHolder.exchange.setText(stock.getExchange());

		if (stock.isUsExchange()) { // 美股
			searchViewHolder.exchange.setBackgroundResource(R.drawable.bg_exchange_us);
		} else if (stock.isHkExchange()) { // 港股
			searchViewHolder.exchange.setBackgroundResource(R.drawable.bg_exchange_hk);
		} else { // 沪深
			searchViewHolder.exchange.setBackgroundResource(R.drawable.bg_exchange_hs);
		}

		return convertView;
	}

	/**
	 * 关键字高亮匹配
	 * @param source 原字符
	 * @param keyword 关键字
	 */
	private String highlightMatch(String source, String keyword) {
		// Walks the source one character at a time. At the first character that matches the
		// keyword's first character, it tries to match each remaining keyword character against
		// the next source character in turn. On a full match it wraps the run in
		// stock_search_highlight_format, appends the rest of the source unchanged and returns, so
		// only the first match is highlighted. Example: with a five-character source and a
		// three-character keyword, a first-character match at index 3 leaves only 2 characters, so
		// that tail is appended unhighlighted and the method returns.
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < source.length(); ) {
			String temp = String.valueOf(source.charAt(index));

			// 拼音匹配
			String itemPinyin = pinyinHelper.getPinyin(temp);
			String target = String.valueOf(keyword.charAt(0));
			// Pattern.quote makes keyword characters such as '.' or '*' match literally. find()
			// searches the whole pinyin, so a letter matches any character whose pinyin contains
			// it anywhere, not only at the start.
			Pattern p = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
			Matcher matcherPinyin = p.matcher(itemPinyin);
			matcherPinyin.reset();
			if (matcherPinyin.find() || TextUtils.equals(temp, target)) {
				// 不满足关键字长度
				if (source.length() - index < keyword.length()) {
					// This length check also keeps the inner loop's charAt(index + i) inside the
					// source.
					sb.append(source.substring(index, source.length()));
					return sb.toString();
				}

				// 拼接满足关键字的所有汉字或者字母
				String matchString = temp;
				for (int i = 1; i < keyword.length(); i++) {
					String nextChar = String.valueOf(source.charAt(index + i));
					itemPinyin = pinyinHelper.getPinyin(nextChar);
					// 拼音匹配
					target = String.valueOf(keyword.charAt(i));
					p = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
					matcherPinyin = p.matcher(itemPinyin);
					matcherPinyin.reset();
					if (matcherPinyin.find() || TextUtils.equals(nextChar, target)) {
						matchString += nextChar;
					} else {
						// An empty matchString marks a failed attempt: the outer loop emits just
						// the starting character and retries from the next index.
						matchString = "";
						break;
					}
				}

				if (!TextUtils.isEmpty(matchString)) {
					sb.append(getResources().getString
							(R.string.stock_search_highlight_format, matchString));
					// Copying resumes right after the highlighted run, which is one source
					// character per keyword character.
					sb.append(source.substring(index + matchString.length(), source.length()));
					return sb.toString();
				} else {
					sb.append(temp);
					index++;
				}
			} else {
				sb.append(temp);
				index++;
			}
		}

		return sb.toString();
	}
	
	public void setOnItemSelectListener(OnItemSelectListener listener){
		this.listener = listener;
	}
	
	/**
	 * Receives the list position whose self icon was tapped.
	 */
	public interface OnItemSelectListener{
		void onItemSelected(int position);
	}
	
	static class SearchViewHolder{
		TextView exchange;
		TextView name;
		TextView symbol;
		ImageView self;
	}

}
