/*
 * Renders Action items as single-text rows and routes selection requests to the base adapter's
 * single-selection logic, choosing which item to pass. The base class keeps the selection state:
 * getView reads it through getItemSelected, and getSelectedAction reads it through getSelected.
 * The selection overloads substitute the first item when given a null action or a non-positive
 * position. selectByType instead leaves the selection unchanged when nothing matches.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.Action;
import com.lorneza.app.view.listview.BaseAdapter;

public class ActionAdapter2 extends BaseAdapter {

    public ActionAdapter2(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionHolder holder;
        if (null == convertView) {
            holder = new ActionHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_action, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.list_item_action_name);
            convertView.setTag(holder);
        } else {
            holder = (ActionHolder) convertView.getTag();
        }
        Action action = (Action) getItem(position);
        holder.name.setText(action.getName());
        // Rows are recycled, so the selected flag is set in both branches; otherwise a reused row
        // would keep the previous item's highlight.
        if (getItemSelected(position)) {
            holder.name.setSelected(true);
        } else {
            holder.name.setSelected(false);
        }
        return convertView;
    }

    public Action getSelectedAction() {
        // Returns the first entry of the base selection list, or null when nothing is selected.
        return !getSelected().isEmpty() ? (Action) getSelected().get(0) : null;
    }

  @Override
    public void singleSelected(Object item) {
      selectAction((Action)item);
    }

    @Override
    public void singleSelected(int position) {
        // Position 0 and any negative position both select item 0; for example, -1 resolves to
        // getItem(0).
        if (position > 0) {
            super.singleSelected(getItem(position));
        } else {
            super.singleSelected(getItem(0));
        }
    }

    public void selectAction(Action action) {
        if (null == action) {
            super.singleSelected(getItem(0));
        } else {
            super.singleSelected(action);
        }
    }

    public void selectByType(String actionType) {
        Action action = null;
        // The loop does not break, so when several actions share the type, the last match is
        // selected.
        for (int i = 0, size = getItems().size(); i < size; i++) {
            if (TextUtils.equals(actionType, ((Action) getItems().get(i)).getType())) {
                action = (Action) getItems().get(i);
            }
        }
        // With no match, the current selection is kept.
        if (null != action) {
            super.singleSelected(action);
        }

    }

    private static class ActionHolder {

        TextView name;
    }
}
