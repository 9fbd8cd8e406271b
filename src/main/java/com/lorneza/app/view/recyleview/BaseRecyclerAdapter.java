package com.lorneza.app.view.recyleview;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over an ArrayList of items with a selection kept as a list of items, as the
 * list BaseAdapter: in selected mode several items may be selected, otherwise at most one.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Told when a row is clicked, with the row's position. */
    public interface OnItemClickListener {

        void onItemClicked(View view, int position);
    }

    private final Context context;
    private final ArrayList<T> items = new ArrayList<>();
    private final ArrayList<T> selected = new ArrayList<>();
    private boolean selectedMode;
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public TypedValue getAttrTypedValue(int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    /** A colour given by a theme attribute (a colour value or a colour resource). */
    public int getThemeAttrColor(int attr) {
        TypedValue value = getAttrTypedValue(attr);
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** The backing list itself (an ArrayList). */
    public List<T> getItems() {
        return items;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    /** Replaces the items; selected items that are still in the list stay selected. */
    public void clearAddAll(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selected.retainAll(items);
        notifyDataSetChanged();
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    public List<T> getSelected() {
        return selected;
    }

    public boolean getItemSelected(int position) {
        return position >= 0 && position < items.size() && selected.contains(items.get(position));
    }

    /** 1 for a selected row, 0 otherwise. */
    public int getItemViewSelectType(int position) {
        return getItemSelected(position) ? 1 : 0;
    }

    /** Toggles the item at position. */
    public void invertSelected(int position) {
        T item = items.get(position);
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            if (!selectedMode) {
                selected.clear();
            }
            selected.add(item);
        }
        notifyDataSetChanged();
    }
}
