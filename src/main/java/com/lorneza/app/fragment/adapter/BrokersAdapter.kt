/*
 * Lists User broker accounts in a ListView as "name(account)" rows, with single selection supplied
 * by the base adapter. Selecting by User goes through selectUser, which matches on uid and falls
 * back to the first row. Selecting by index sends anything below 1 to row 0.
 */
package com.lorneza.app.fragment.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorneza.app.R
import com.lorneza.app.model.user.User
import com.lorneza.app.view.listview.BaseAdapter

class BrokersAdapter(context: Context) : BaseAdapter<User>(context) {
    override fun singleSelected(o: User) {
        selectUser(o)
    }


    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // A new row stores its ViewHolder in the view tag, and a recycled row reads it back
        // instead of looking up the TextView again.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_action, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val item: User = getItem(i) as User
        val text = String.format("%s(%s)", item.getBroker_name(), item.getTrade_account())
        // Unselected rows grey the account part from "(" through ")". For "Abc(123)" the span runs
        // from index 3 up to 8, exclusive. Selected rows show plain text.
        if (!getItemSelected(i)) {
            val span = SpannableString(text)
            val color = Color.parseColor("#868E95")
            span.setSpan(ForegroundColorSpan(color), span.indexOf("("), span.indexOf(")") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            holder.textView.text = span
        } else {
            holder.textView.text = text
        }
        holder.textView.setSelected(getItemSelected(i));
        return view
    }


    override fun singleSelected(i: Int) {
        if (i > 0){
            // Passes the User itself to the base class, which skips the uid lookup in selectUser.
            super.singleSelected(getItem(i))
        } else{
            super.singleSelected(getItem(0))
        }
    }

    /**
     * Selects the list's own instance whose uid equals t's, not t itself. When no uid matches, the
     * base index-based selection picks row 0.
     */
    fun selectUser(t: User) {
        for (user in items) {
            if (user.getUid() == t.getUid()) {
                super.singleSelected(user)
                return
            }
        }
        super.singleSelected(0)
    }

    private class ViewHolder(view: View) {
        val textView: TextView

        init {
            textView = view.findViewById(R.id.list_item_action_name)
        }
    }
}
