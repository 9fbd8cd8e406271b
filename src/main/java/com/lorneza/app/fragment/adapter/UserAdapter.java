/*
 * Lists trading accounts with broker name, sub-name, formatted account number and a margin-or-cash
 * label. The row whose base-adapter view select type is 1 is marked as selected: its layout gets
 * the selected state, and its divider line gets the selected colour. Every other row gets the
 * unselected stroke colour. Both states are written on every bind because rows are recycled.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.user.User;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.listview.BaseAdapter;

public class UserAdapter extends BaseAdapter<User> {

    private BaseTheme theme;

    public UserAdapter(Context context) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder;

        if (null == convertView) {
            holder = new UserHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false);
            holder.layout = convertView.findViewById(R.id.layout_user_select);
            holder.org = (TextView) convertView.findViewById(R.id.text_user_select_org);
            holder.org2 = (TextView) convertView.findViewById(R.id.text_user_select_org2);
            holder.account = (TextView) convertView.findViewById(R.id.text_user_select_account);
            holder.accountType = (TextView) convertView.findViewById(R.id.text_user_select_account_type);
            holder.line = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        User user = getItem(position);
        // The selected state is set true or false on each bind, so a recycled row does not keep an
        // earlier selection.
        holder.layout.setSelected(getItemViewSelectType(position) == 1);
        holder.org.setText(user.getBroker_name());
        // A null or empty sub-name is shown as an empty string.
        holder.org2.setText(TextUtils.isEmpty(user.getBroker_sub_name()) ? "" : user.getBroker_sub_name());

        // The user_account resource is a format string that receives the trade account.
        holder.account.setText(String.format(getContext().getString(R.string.user_account), user.getTrade_account()));
        // Only the exact value "M" shows the margin label; any other value, including null, shows
        // the cash label.
        holder.accountType.setText(TextUtils.equals("M", user.getAccount_type())
            ? R.string.user_trade_acc_margin : R.string.user_account_cash);
        // This uses the same select-type test as the layout's selected state, so the line colour
        // and the highlight always agree.
        if (getItemViewSelectType(position) == 1) {
            holder.line.setBackgroundColor(getContext().getResources().getColor(R.color.account_selected_view));
        } else {
            holder.line.setBackgroundColor(getContext().getResources().getColor(R.color.account_unselect_stroke));
        }
        return convertView;
    }

    static class UserHolder {

        View layout;
        TextView org;
        TextView org2;
        TextView account;
        TextView accountType;
        View line;
    }
}
