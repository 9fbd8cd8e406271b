/*
 * Lists hot plates in a RecyclerView, one row each, with a market badge and the plate name, and
 * forwards row taps to an optional listener. Each bind sets the badge from the plate type and
 * attaches a click handler that captures that row's plate. The listener field is read when a tap
 * happens, so a listener set after binding still receives taps.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.HotPlate;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

@Deprecated
public class HotPlateListAdapter extends BaseRecyclerAdapter<HotPlate> {

    private Context context;
    private OnHotPlateClickListener listener;

    public HotPlateListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_hot_plate_all);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final HotPlate plate = getItem(position);
        TextView text_stock_exchange = (TextView) holder.getView(R.id.text_stock_exchange);
        // Type "4" gets the US badge and "2" the HK badge. Any other type clears the badge view.
        if (TextUtils.equals(plate.getType(), "4")) {
            text_stock_exchange.setBackgroundResource(R.drawable.bg_exchange_us);
            text_stock_exchange.setText("US");
        } else if (TextUtils.equals(plate.getType(), "2")) {
            text_stock_exchange.setBackgroundResource(R.drawable.bg_exchange_hk);
            text_stock_exchange.setText("HK");
        } else {
            text_stock_exchange.setBackgroundResource(0);
            text_stock_exchange.setText("");
        }
        TextView text_hot_name = (TextView) holder.getView(R.id.text_hot_name);
        text_hot_name.setText(plate.getName());
        // A new click handler is attached on every bind, so a recycled row always reports the
        // plate it currently shows. A null listener ignores the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onHotPlateClick(plate);
                }
            }
        });
    }

    /**
     * Receives the HotPlate of the tapped row.
     */
    public interface OnHotPlateClickListener{
        void onHotPlateClick(HotPlate plate);
    }

    /**
     * Can be called at any time. It replaces the previous listener, and passing null turns tap
     * callbacks off.
     */
    public void setListener(OnHotPlateClickListener listener) {
        this.listener = listener;
    }
}
