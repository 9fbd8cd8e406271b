/*
 * Lists swap records, showing for each one the creation day and time, direction, amounts out and
 * in, and rate. getView inflates or recycles a row whose holder keeps autofit text views. It then
 * splits the created time at spaces into a day part and a time part.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.SwapRecord;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.view.listview.BaseAdapter;

import me.grantland.widget.AutofitTextView;

public class SwapRecordAdapter extends BaseAdapter<SwapRecord.ListBean> {


    private LayoutInflater inflater;

    public SwapRecordAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SwapRecord.ListBean item = getItem(i);
        SwapRecordViewHolder holder;
        if (view == null) {
            holder = new SwapRecordViewHolder();
            view = inflater.inflate(R.layout.list_item_swap_record, viewGroup, false);
            holder.dayView = (AutofitTextView) view.findViewById(R.id.text_day);
            holder.timeView = (AutofitTextView) view.findViewById(R.id.text_time);
            holder.directionView = (AutofitTextView) view.findViewById(R.id.text_direction);
            holder.inView = (AutofitTextView) view.findViewById(R.id.text_in);
            holder.outView = (AutofitTextView) view.findViewById(R.id.text_out);
            holder.rateView = (AutofitTextView) view.findViewById(R.id.text_rate);
            view.setTag(holder);
        } else {
            holder = (SwapRecordViewHolder) view.getTag();
        }
        // When the created time contains a space, the text before the first space goes to the day
        // view and the next piece goes to the time view, which is then shown. Otherwise the whole
        // string goes to the day view and the time view is hidden.
        if (!TextUtils.isEmpty(item.getCreated_time()) && item.getCreated_time().contains(" ")) {
            String[] split = item.getCreated_time().split(" ");
            holder.dayView.setText(split[0]);
            if (split.length > 1) {
                holder.timeView.setText(split[1]);
                holder.timeView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dayView.setText(item.getCreated_time());
            holder.timeView.setVisibility(View.GONE);
        }
        holder.directionView.setText(item.getDirection());
        // Both amounts are formatted to 2 decimals; the from amount fills the out column and the
        // to amount fills the in column.
        holder.outView.setText(QuoteUtils.formatStringDecimals(item.getFrom_amount(), 2));
        holder.inView.setText(QuoteUtils.formatStringDecimals(item.getTo_amount(), 2));
        holder.rateView.setText(item.getRate());
        return view;
    }

    class SwapRecordViewHolder {
        AutofitTextView dayView;
        AutofitTextView timeView;
        AutofitTextView directionView;
        AutofitTextView inView;
        AutofitTextView outView;
        AutofitTextView rateView;
    }


}
