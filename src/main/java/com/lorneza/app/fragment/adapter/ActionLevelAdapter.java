/*
 * Shows one icon row per ActionDrawable in a ListView, reusing inflated rows through a holder kept
 * in the view tag. Selection can be requested by level number instead of list position:
 * singleSelected looks up the row whose type matches and passes that row's index to the base
 * adapter.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorneza.app.R;
import com.lorneza.app.model.ActionDrawable;
import com.lorneza.app.view.listview.BaseAdapter;

public class ActionLevelAdapter extends BaseAdapter<ActionDrawable> {
    public ActionLevelAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionLevelViewHolder viewHolder;
        // A holder is created and stored as the tag only for newly inflated rows; a recycled row
        // must carry a holder from this method, or the cast fails.
        if (convertView == null) {
            viewHolder = new ActionLevelViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_level, parent, false);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.list_item_action_level);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActionLevelViewHolder) convertView.getTag();
        }
        // The item's getName supplies the drawable that is shown, and the icon's selected state
        // follows the adapter's selection flag for this position.
        ActionDrawable item = getItem(position);
        viewHolder.iconView.setImageDrawable(item.getName());
        viewHolder.iconView.setSelected(getItemSelected(position));
        return convertView;
    }

    /**
     * The argument is treated as a level value, not a row index. The method scans for the first
     * item whose type parses to that number and selects that row. For example, with types "3",
     * "1", "2", an argument of 1 selects row 1. If nothing matches, the selection stays as it was.
     * A type that is not a number throws NumberFormatException.
     */
    @Override
    public void singleSelected(int position) {
        for (int i = 0; i < getCount(); i++) {
            if (position == Integer.parseInt(getItem(i).getType())) {
                super.singleSelected(i);
                return;
            }
        }
    }

    private static class ActionLevelViewHolder {
        ImageView iconView;

        private ActionLevelViewHolder() {
        }
    }
}
