/*
 * Binds a list of audit-progress entries into recycler rows, each showing time, day and a
 * "【module】 value" text. The first row is drawn in the special theme colour, and its text is
 * clamped to two ellipsized lines unless expanded is set, in which case it gets up to ten lines.
 * Every other row uses the content colour with no line limit.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.open.AccountStatus;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

public class AccountStatusAdapter extends BaseRecyclerAdapter<AccountStatus.AuditProgressBean> {

    /**
     * Read only when the row at position 0 is bound. setExpanded does not rebind, so a caller must
     * refresh the list for a change to show.
     */
    private boolean expanded = false;

    public AccountStatusAdapter(Context context) {
        super(context);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_account_status_reject);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position == 0) {
            holder.setTextColor(R.id.text_time, this.getThemeAttrColor(R.attr.commonTextSpecial));
            holder.setTextColor(R.id.text_date, this.getThemeAttrColor(R.attr.commonTextSpecial));
            holder.setTextColor(R.id.text_content, this.getThemeAttrColor(R.attr.commonTextSpecial));

            if (!expanded) {
                TextView textView = (TextView) holder.getView(R.id.text_content);
                textView.setMaxLines(2);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                TextView textView = (TextView) holder.getView(R.id.text_content);
                textView.setMaxLines(10);
            }
        } else {
            holder.setTextColor(R.id.text_time, this.getThemeAttrColor(R.attr.commonTextContent));
            holder.setTextColor(R.id.text_date, this.getThemeAttrColor(R.attr.commonTextContent));
            holder.setTextColor(R.id.text_content, this.getThemeAttrColor(R.attr.commonTextContent));
            // A recycled holder may have been the clamped first row, so the line limit and
            // ellipsis are reset here for every later row.
            TextView textView = (TextView) holder.getView(R.id.text_content);
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        }
        AccountStatus.AuditProgressBean data = getItem(position);
        holder.setText(R.id.text_time, data.getTime());
        holder.setText(R.id.text_date, data.getDay());
        // Example: module "Identity" and value "rejected" give "【Identity】 rejected".
        StringBuilder builder = new StringBuilder();
        builder.append("【").append(data.getModule()).append("】").append(" ").append(data.getValue());
        holder.setText(R.id.text_content, builder.toString());
    }
}
