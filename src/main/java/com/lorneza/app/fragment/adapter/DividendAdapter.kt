/*
 * Binds Dividend items to rows of a list, reusing recycled row views through a Holder kept in each
 * view's tag. When no view is recycled, getView inflates the row layout, looks up its six text
 * views once and attaches them. Otherwise it reads them back from the tag. Each call then picks
 * the exchange badge background from the exchange code and fills all texts from the item at that
 * position.
 */
package com.lorneza.app.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lorneza.app.R
import com.lorneza.app.model.trade.Dividend
import com.lorneza.app.view.listview.BaseAdapter

class DividendAdapter(context: Context) : BaseAdapter<Dividend>(context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: Holder
        // A null convertView means there is no row to recycle, so the Holder is built here. A
        // recycled row must already carry a Holder in its tag, or the cast below throws.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_dividend, parent, false)
            holder = Holder()

            holder.exchange = view.findViewById(R.id.text_exchange)
            holder.name = view.findViewById(R.id.text_name)
            holder.code = view.findViewById(R.id.tv_code)
            holder.amount = view.findViewById(R.id.list_item_order_amount)
            holder.unit = view.findViewById(R.id.text_unit)
            holder.date = view.findViewById(R.id.text_date)

            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as Holder
        }

        val item = getItem(position)
        // Three Hong Kong codes share one badge. For example, "HKSE" gets bg_exchange_hk and "US"
        // gets bg_exchange_us, while any other string falls to bg_exchange_hs.
        when(item.exchange) {
            "HKEX"-> {
                holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hk)
            }
            "HKSE"-> {
                holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hk)
            }
            "HK"-> {
                holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hk)
            }
            "US"-> {
                holder.exchange.setBackgroundResource(R.drawable.bg_exchange_us)
            }
            else-> {
                holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hs)
            }
        }
        // The background and texts are set on every bind, not only on inflate, so a recycled row
        // never keeps the previous item's badge.
        holder.exchange.text = item.exchange

        holder.name.text = item.name
        holder.code.text = item.symbol
        holder.amount.text = item.gross_amount
        holder.unit.text = item.unit
        holder.date.text = item.pay_date
        return view
    }

    /**
     * Caches one row's view lookups so findViewById runs only when the row is first inflated. The
     * lateinit fields are assigned right after Holder() is created.
     */
    private class Holder {
        lateinit var exchange: TextView
        lateinit var name: TextView
        lateinit var code: TextView
        lateinit var amount: TextView
        lateinit var unit: TextView
        lateinit var date: TextView
    }
}
