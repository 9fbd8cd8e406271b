/*
 * Builds each index card in code as a vertical LinearLayout holding three centred, single-line
 * TextViews, which are found again by small view ids. Binding writes the name, the grouped last
 * price, and the signed change with the signed rate, and colours the price and change lines by the
 * theme's colour for that change. A change notice whose last payload is a Stock draws that quote;
 * any other notice rebinds the card from the list item. Each bind also sets the card's click
 * handler for its position.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;
import com.lorneza.app.view.recyleview.RecyclerItemClickListener;

import java.util.List;

/**
 * Index cards of a market: name, last price, and change with rate, coloured by the change. A
 * change notice with a Stock payload draws that quote into the card. Cards are built here.
 */
public class IndexStockAdapter extends BaseRecyclerAdapter<Stock> {

    /**
     * These ids need to be unique only within one card, since the holder looks each text up inside
     * its own item view.
     */
    private static final int ID_NAME = 1;
    private static final int ID_PRICE = 2;
    private static final int ID_CHANGE = 3;

    /**
     * Read once when the adapter is made, so the cards keep this theme's colours for as long as
     * the adapter lives.
     */
    private final BaseTheme theme;
    private RecyclerItemClickListener itemClickListener;

    public IndexStockAdapter(Context context) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    public void setOnItemClickListener(RecyclerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Each text is added below the previous one at full width, so Gravity.CENTER centres it across
     * the whole column.
     */
    private TextView addText(LinearLayout card, int id, float sp) {
        TextView text = new TextView(card.getContext());
        text.setId(id);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setSingleLine(true);
        card.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        // 4dp in pixels; at a density of 2.0 this gives 8px on the sides and 16px on the top and
        // bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                parent.getResources().getDisplayMetrics());
        card.setPadding(padding, 2 * padding, padding, 2 * padding);
        // fills its grid column, so a price set later is not cut to the first text's width
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addText(card, ID_NAME, 14);
        // sized so a five-digit index and its change fit a third of the width
        addText(card, ID_PRICE, 16);
        addText(card, ID_CHANGE, 11);
        return new BaseViewHolder(card);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // When several notices are merged into one bind, only the last payload is drawn.
        if (!payloads.isEmpty() && payloads.get(payloads.size() - 1) instanceof Stock) {
            bind(holder, (Stock) payloads.get(payloads.size() - 1), position);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bind(holder, getItem(position), position);
    }

    private void bind(BaseViewHolder holder, Stock stock, final int position) {
        int color = theme.getQuoteTextColor(stock.getChange());
        holder.setText(ID_NAME, stock.getName());
        holder.setText(ID_PRICE, QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum()));
        // The change uses the stock's own decimal count, while the rate always uses 2 decimals;
        // two spaces separate them.
        holder.setText(ID_CHANGE, QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum())
                + "  " + QuoteUtils.formatSignedPercent(stock.getRate(), 2));
        holder.setTextColor(ID_PRICE, color);
        holder.setTextColor(ID_CHANGE, color);
        // The listener is read at click time, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(v, position);
                }
            }
        });
    }
}
