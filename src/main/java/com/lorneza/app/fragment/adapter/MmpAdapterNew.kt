/*
 * Binds Mmp quote levels for a RecyclerView, choosing per row between a content layout and an
 * empty layout. getCount, getMmp and getItemViewType together handle an empty list: when
 * showDefault is set and the base list is empty, the adapter reports one row whose Mmp is null.
 * Rows whose Mmp name is "0" get the empty layout and are not bound. Content rows show a
 * side-prefixed name, price, volume and an optional broker count.
 */
package com.lorneza.app.fragment.adapter

import android.content.Context
import android.view.ViewGroup
import com.lorneza.app.R
import com.lorneza.app.stock.model.Mmp
import com.lorneza.app.stock.quote2.QuoteUtils
import com.lorneza.app.stock.widget.theme.BaseTheme
import com.lorneza.app.stock.widget.theme.ThemeFactory
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter
import com.lorneza.app.view.recyleview.BaseViewHolder

class MmpAdapterNew(context: Context) : BaseRecyclerAdapter<Mmp>(context) {

    var mmpLevel: Int = 0
    var bitNum: Int = 0
    var showDefault: Boolean = false
    private val theme: BaseTheme = ThemeFactory.instance().defaultTheme


    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        // The view type is an ITEM_TYPE ordinal, so any type other than ITEM_TYPE_CONTENT,
        // including a base-class type, inflates the empty layout.
        return BaseViewHolder.createViewHolder(parent.context, parent,
                if(i == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal){
                    R.layout.list_item_mmp_new
                }else{
                    R.layout.list_item_mmp_empty
                })
    }

    override fun onBindViewHolder(holder: BaseViewHolder, i: Int) {
        // Only content-type rows are bound. The null branch below runs only when getItemViewType
        // falls through to the base class and that returns the content ordinal.
        if(getItemViewType(i) == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal) {
            val mmp = getMmp(i)

            if (mmp != null) {
                // The name gets one of two fixed prefix characters depending on isBuy().
                if(mmp.isBuy()) {
                    holder.setText(R.id.list_stock_mmp_name, "买"+ mmp.name)
                }else{
                    holder.setText(R.id.list_stock_mmp_name, "卖"+ mmp.name)
                }
                // bitNum is passed as the second formatting argument for the price, and the price
                // color comes from the theme based on mmp.change.
                holder.setText(R.id.list_stock_mmp_price, QuoteUtils.formatGroupedIfValid(mmp.price, bitNum))
                holder.setText(R.id.list_stock_mmp_volume, QuoteUtils.formatCompact(mmp.volume))
                holder.setTextColor(R.id.list_stock_mmp_price, theme.getQuoteTextColor(mmp.change))
                // The broker count appears in parentheses only when positive. Otherwise the text
                // is cleared so a reused holder does not keep an old count.
                if (mmp.broker > 0) {
                    holder.setText(R.id.list_stock_mmp_broker, "(" + QuoteUtils.formatGroupedIfValid(mmp.broker.toDouble(), 0) + ")")
                } else {
                    holder.setText(R.id.list_stock_mmp_broker, "")
                }
            } else {
                // On the placeholder row, each text field takes the null_price string, the broker
                // field is cleared, and the price uses the theme's default color.
                holder.setText(R.id.list_stock_mmp_name, resources.getString(R.string.null_price))
                holder.setText(R.id.list_stock_mmp_price, resources.getString(R.string.null_price))
                holder.setText(R.id.list_stock_mmp_volume, resources.getString(R.string.null_price))
                holder.setText(R.id.list_stock_mmp_broker, "")
                holder.setTextColor(R.id.list_stock_mmp_price, theme.defaultColor)
            }
        }
    }

    /**
     * A name of "0" marks an empty level and selects the empty layout. A null Mmp defers to the
     * base class's type.
     */
    public override fun getItemViewType(i: Int): Int {

        val mmp = getMmp(i)
        if(mmp != null){
            if(mmp.name == "0"){
                return ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal
            }
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal
        }

        return super.getItemViewType(i)
    }

    /**
     * Ordinals serve as view type ints (EMPTY 0, CONTENT 1), so reordering these constants changes
     * which layout each row gets.
     */
    enum class ITEM_TYPE {
        /**
         * 默认为null数据
         */
        ITEM_TYPE_EMPTY,
        /**
         * 内容
         */
        ITEM_TYPE_CONTENT
    }

    /**
     * Goes through getMmp so the placeholder row yields null instead of indexing the empty base
     * list.
     */
    override fun getItem(i: Int): Mmp? {
        return getMmp(i)
    }


    /**
     * Example: showDefault true with no data gives a count of 1. With three levels the count is 3
     * whatever showDefault is.
     */
    override fun getCount(): Int {
        return if(super.getCount() == 0 && showDefault){
            1
        }else{
            super.getCount()
        }
    }

    /**
     * Returns null for the single placeholder row when showDefault is set and the base list is
     * empty. Otherwise it delegates to the base item at i.
     */
    fun getMmp(i:Int): Mmp ? {
        return if(showDefault && super.getCount() == 0){
            null
        }else{
            super.getItem(i) as Mmp?
        }
    }

}
