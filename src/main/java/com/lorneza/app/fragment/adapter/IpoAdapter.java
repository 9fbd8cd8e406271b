/*
 * Binds IPO offering entries to list_item_ipo rows in a recycler list. Each bind fills in codes,
 * prices and dates using exchange-specific formats, and toggles the trade button and optional
 * icons. The three click handlers pass the bound item to the IpoActionListener given through
 * setListener. The listener is read when the click happens, so it can be set or replaced after
 * rows are bound, and while it is null, clicks do nothing.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.model.ipo.IpoInfo;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

public class IpoAdapter extends BaseRecyclerAdapter<IpoInfo> {
    /**
     * Receives trade, prospectus and company clicks; may stay null.
     */
    private IpoActionListener listener;

    public IpoAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_ipo);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final IpoInfo info = getItem(position);
        // Trading is disabled only when remaining days is exactly "0"; the value must be non-null
        // because equals is called on it.
        holder.setEnabled(R.id.button_ipo_trade, !info.getRemaining_days().equals("0"));
        holder.setText(R.id.text_ipo_name, info.getName());
        // Hong Kong listings get a ".HK" suffix, and any other exchange appends its own code:
        // product "00700" on HKEX shows "00700.HK", and "ABC" on "NYSE" shows "ABC.NYSE".
        if (info.getExchange_code().equals("HKEX")) {
            holder.setText(R.id.text_ipo_name_code, new StringBuilder().append(info.getProduct_code()).append(".HK").toString());
        } else {
            holder.setText(R.id.text_ipo_name_code, new StringBuilder().append(info.getProduct_code()).append("." + info.getExchange_code()).toString());
        }
        if (info.getExchange_code().equals("HKEX")) {
            // Entry cost and entry share count both come from the quantity entry at index 1, so
            // qty_list must hold at least two entries. The amount is passed with 2 decimals and
            // the issue price range with 3, inside the currency format string chosen by exchange.
            holder.setText(R.id.text_entry_cost, String.format(getResources().getString(R.string.IPO_list_issue_price_HK_money), (QuoteUtils.formatStringDecimals(info.getQty_list().get(1).getAmount(), 2))));
            holder.setText(R.id.text_issue_price, String.format(getResources().getString(R.string.IPO_list_issue_price_HK_money), (QuoteUtils.formatStringDecimals(info.getIssue_price_range(), 3))));
        } else {
            holder.setText(R.id.text_entry_cost, String.format(getResources().getString(R.string.IPO_list_issue_price_US_money), (QuoteUtils.formatStringDecimals(info.getQty_list().get(1).getAmount(), 2))));
            holder.setText(R.id.text_issue_price, String.format(getResources().getString(R.string.IPO_list_issue_price_US_money), (QuoteUtils.formatStringDecimals(info.getIssue_price_range(), 3))));
        }
        holder.setText(R.id.text_entry_stock_num, String.format(getResources().getString(R.string.IPO_list_stock_num), (QuoteUtils.formatStringDecimals(info.getQty_list().get(1).getQty(), 0 ))));
        holder.setText(R.id.text_end_date, info.getApp_close_time());
        // The formatted resource goes through Html.fromHtml, so markup in the string resource is
        // rendered rather than shown as text.
        holder.setText(R.id.text_end_date_left, Html.fromHtml(getResources().getString(R.string.IPO_list_end_date_left, info.getRemaining())));
        holder.setText(R.id.text_listing_date, info.getApp_true_listing_date());

        // The company link is shown only when a company URL exists, since its click handler
        // forwards the item to onCompanyClick.
        if (TextUtils.isEmpty(info.getCompany_url())) {
            holder.setVisibility(R.id.text_view_company_introduce,View.GONE);
        }else {
            holder.setVisibility(R.id.text_view_company_introduce,View.VISIBLE);
        }

        // The financing icon hides for a ratio of exactly "0" and shows for any other non-empty
        // value; an empty or null ratio leaves its visibility as it was.
        if (!TextUtils.isEmpty(info.getMax_margin_ratio())) {
            if (info.getMax_margin_ratio().equals("0")) {
                holder.setVisibility(R.id.image_ipo_financing, View.GONE);
            } else {
                holder.setVisibility(R.id.image_ipo_financing, View.VISIBLE);
            }
        }

        // info is final, so each handler reports the item from this bind, even after the row is
        // recycled and rebound.
        holder.setOnClickListener(R.id.button_ipo_trade, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTradeClick(info);
            }
        });

        holder.setOnClickListener(R.id.text_view_prospectus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onProspectusClick(info);
            }
        });

        holder.setOnClickListener(R.id.text_view_company_introduce, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCompanyClick(info);
            }
        });
    }

    public void setListener(IpoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the three row actions; each receives the IpoInfo of the row that was clicked.
     */
    public interface IpoActionListener {
        void onTradeClick(IpoInfo info);

        void onProspectusClick(IpoInfo info);

        void onCompanyClick(IpoInfo info);
    }

}
