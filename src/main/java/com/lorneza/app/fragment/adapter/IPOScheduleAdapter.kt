/*
 * Shows IPO schedule entries in a list, one row per item with the planned company name and
 * industry. A freshly inflated row gets a Holder with its two text views stored in its tag, and
 * recycled rows read it back before being refilled from the item.
 */
package com.lorneza.app.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lorneza.app.R
import com.lorneza.app.model.trade.IPOScheduleData
import com.lorneza.app.view.listview.BaseAdapter

import mobi.brisatia.mobile.logging.Log

class IPOScheduleAdapter(context: Context) : BaseAdapter<IPOScheduleData>(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: Holder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_ipo_schedule, parent, false)
            holder = Holder()

            holder.name = view.findViewById(R.id.text_name)
            holder.industry = view.findViewById(R.id.text)

            view.tag = holder
        } else {
            view = convertView
            // The cast relies on every recycled row having been inflated by this adapter, which
            // set a Holder as its tag.
            holder = convertView.tag as Holder
        }

        val item = getItem(position)
        // Runs on every bind, so scrolling writes one debug line per row shown.
        Log.d("Adapter", "item: $item")
        holder.name.text = item.cn_planned_company_name
        holder.industry.text = item.cn_planned_industry_name
        return view
    }

    private class Holder {
        lateinit var name: TextView
        lateinit var industry: TextView
    }
}
