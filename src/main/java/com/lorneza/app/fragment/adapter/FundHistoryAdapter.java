/*
 * Lists fund records in a sticky-header list, grouping rows under headers built from the first
 * seven characters of each record's creation time. getHeaderId and getHeaderView read the same
 * prefix so rows and their headers line up. Each row shows the title, the full timestamp, a status
 * label chosen from the status code and the record type, and a signed amount whose colour depends
 * on its sign.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.FundHistory;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.listview.BaseAdapter;

import mobi.brisatia.mobile.utils.TimeUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FundHistoryAdapter extends BaseAdapter<FundHistory> implements
        StickyListHeadersAdapter {
    private BaseTheme theme = ThemeFactory.instance().getDefaultTheme();

    private static class HeaderViewHolder {
        TextView headerText;
    }

    private static class FundViewHolder {
        TextView type, time, cash, status;
    }

    public FundHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.list_item_header_name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        FundHistory fundHistory = getItem(position);
        String time = fundHistory.getCreate_time();
        // Records from the current year show only characters 5 and 6 of the time, so a string
        // shaped yyyy-MM-dd... shows MM, while other years keep the full yyyy-MM prefix. Either
        // way create_time must be at least seven characters long or substring throws.
        if (time.startsWith(TimeUtils.getCurrentYear())) {
            time = time.substring(5, 7);
        } else {
            time = time.substring(0, 7);
        }
        holder.headerText.setText(time + getResources().getString(R.string.trade_fund_period_unit));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        FundHistory fundHistory = getItem(position);
        // Rows whose seven-character prefixes are equal get the same id and so share one header;
        // this prefix has to match the one read in getHeaderView.
        return fundHistory.getCreate_time().substring(0, 7).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FundViewHolder holder;
        if (convertView == null) {
            holder = new FundViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_fund, parent, false);
            holder.type = (TextView) convertView.findViewById(R.id.list_item_fund_type);
            holder.time = (TextView) convertView.findViewById(R.id.list_item_fund_time);
            holder.cash = (TextView) convertView.findViewById(R.id.list_item_fund_cash);
            holder.status = (TextView) convertView.findViewById(R.id.list_item_fund_status);
            convertView.setTag(holder);
        } else {
            holder = (FundViewHolder) convertView.getTag();
        }

        FundHistory fundHistory = getItem(position);
        holder.type.setText(fundHistory.getTitle());
        holder.time.setText(fundHistory.getCreate_time());
        // Map the status code to its label
        if ("Y".equals(fundHistory.getStatus())) {
            holder.status.setText("1".equals(fundHistory.getType()) ? R.string.trade_fund_status_in_y
                    : R.string.trade_fund_status_out_y);
        } else {
            if ("N".equals(fundHistory.getStatus())) {
                holder.status.setText(R.string.trade_fund_status_n);
            } else if ("REJ".equals(fundHistory.getStatus())) {
                holder.status.setText(R.string.trade_fund_status_rej);
            } else if ("W".equals(fundHistory.getStatus())) {
                holder.status.setText(R.string.trade_fund_status_w);
            } else if ("P".equals(fundHistory.getStatus())) {
                holder.status.setText(R.string.trade_fund_status_p);
            } else if ("D".equals(fundHistory.getStatus())) {
                holder.status.setText(R.string.trade_fund_status_d);
            } else {
                // Unknown or null status codes fall back to the null_price string.
                holder.status.setText(R.string.null_price);
            }
        }
        double money = QuoteUtils.toDouble(fundHistory.getMoney());
        String sign = QuoteUtils.formatSigned(money, 2);
        holder.cash.setText(String.format("%s %s",sign , fundHistory.getCcy()));
        // Positive amounts use the commonTextError colour, while zero and negative amounts use
        // commonTextLink. The colour is set on every bind because recycled rows keep the last one.
        if (money > 0) {
            holder.cash.setTextColor(getThemeAttrColor(R.attr.commonTextError));
        } else {
            holder.cash.setTextColor(getThemeAttrColor(R.attr.commonTextLink));
        }
        return convertView;
    }
}
