/*
 * Binds Broker rows for a RecyclerView in either a compact grid or a full list, driven by the
 * public isBuy and isGrid flags that callers set before binding. Each bind sets the ID text, text
 * sizes, name visibility, text colors and row background from those flags and the row's data, so a
 * reused holder does not keep a previous row's styling.
 */
package com.lorneza.app.fragment.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.lorneza.app.R
import com.lorneza.app.stock.model.Broker
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter
import com.lorneza.app.view.recyleview.BaseViewHolder

class BrokerAdapterNew(context: Context) : BaseRecyclerAdapter<Broker>(context) {

    var isBuy = false
    var isGrid = false
    var brokerLevel = 0

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        return BaseViewHolder.createViewHolder(parent.context, parent,R.layout.list_item_broker_new)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, i: Int) {
        val broker = getItem(i)
        // When rowID starts with "s", every "s" is removed from the displayed ID, e.g. "s1234"
        // shows as "1234"; otherwise rowID is shown unchanged.
        if (broker.rowID!=null && broker.rowID.startsWith("s")){
            holder.setText(R.id.list_stock_broker_id, broker.rowID.replace("s",""))
        }else{
            holder.setText(R.id.list_stock_broker_id, broker.rowID)
        }
        // Grid cells use size 11 and list rows size 14; both branches set the size because holders
        // are reused across modes and positions.
        if(isGrid){
            holder.setTextSize(R.id.list_stock_broker_id,11.0f)
            holder.setTextSize(R.id.list_stock_broker_name,11.0f)
        }else{
            holder.setTextSize(R.id.list_stock_broker_id,14.0f)
            holder.setTextSize(R.id.list_stock_broker_name,14.0f)
        }
        holder.setText(R.id.list_stock_broker_name,broker.rowName.trim().toString())
        // The name is hidden in grid mode, so a grid cell shows only the ID.
        holder.setVisibility(R.id.list_stock_broker_name,if(isGrid) View.GONE else View.VISIBLE)
        // Only an exact match on the broker_special string gets a highlight: the buy side uses the
        // increase color and the sell side the link color. Every other name uses the title color.
        if(resources.getString(R.string.broker_special) == broker.rowName){
            if (isBuy){
                holder.setTextColor(R.id.list_stock_broker_id, ContextCompat.getColor(holder.itemView.context, R.color.black_increase_color))
                holder.setTextColor(R.id.list_stock_broker_name, ContextCompat.getColor(holder.itemView.context, R.color.black_increase_color))
            }else{
                holder.setTextColor(R.id.list_stock_broker_id, getThemeAttrColor(R.attr.commonTextLink))
                holder.setTextColor(R.id.list_stock_broker_name, getThemeAttrColor(R.attr.commonTextLink))
            }
        }else{
            holder.setTextColor(R.id.list_stock_broker_id, getThemeAttrColor(R.attr.commonTextTitle))
            holder.setTextColor(R.id.list_stock_broker_name, getThemeAttrColor(R.attr.commonTextTitle))
        }
        // These checks run after the color choice above, so an ID containing the buy or sell
        // resource string always ends up with the content color. This overrides the special-broker
        // color for the ID view only.
        if(broker.rowID.contains(resources.getString(R.string.stock_mmp_buy))){
            holder.setTextColor(R.id.list_stock_broker_id, getThemeAttrColor(R.attr.commonTextContent))
        }
        if(broker.rowID.contains(resources.getString(R.string.stock_mmp_sell))){
            holder.setTextColor(R.id.list_stock_broker_id, getThemeAttrColor(R.attr.commonTextContent))
        }
        // In grid mode backgrounds alternate by position parity, e.g. position 3 with isBuy true
        // gets commonBrokerBuy2Background. List mode uses the first shade for every row.
        if(isGrid){
            if (i % 2 == 0) {
                holder.itemView.setBackgroundColor(getThemeAttrColor(if(isBuy) R.attr.commonBrokerBuyBackground else R.attr.commonBrokerSellBackground))
            } else {
                holder.itemView.setBackgroundColor(getThemeAttrColor(if(isBuy) R.attr.commonBrokerBuy2Background else R.attr.commonBrokerSell2Background))
            }
        }else{
            holder.itemView.setBackgroundColor(getThemeAttrColor(if(isBuy)R.attr.commonBrokerBuyBackground else R.attr.commonBrokerSellBackground))
        }

    }
}
