package com.lorneza.app.view.listview;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;

import com.nhaarman.listviewanimations.util.Swappable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List adapter over an ArrayList of items with a selection kept as a list of items.
 * selected() and invertSelected() change one item and keep the others (MultiChoiceView's
 * rows); singleSelected() keeps only its item, whatever the mode.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter implements Swappable {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<T> items = new ArrayList<>();
    private final ArrayList<T> selected = new ArrayList<>();

    public BaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseAdapter(Context context, List<T> items) {
        this(context);
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Resources getResources() {
        return context.getResources();
    }

    /** The value of a theme attribute of the context, e.g. a drawable's resourceId. */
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

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A drag in a DynamicListView (SelfEditFragment) swaps two rows. */
    @Override
    public void swapItems(int positionOne, int positionTwo) {
        Collections.swap(items, positionOne, positionTwo);
        notifyDataSetChanged();
    }

    /** The backing list itself (an ArrayList), so callers may change it and then notify. */
    public List<T> getItems() {
        return items;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int index, T item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    public boolean addAll(List<T> list) {
        boolean changed = list != null && items.addAll(list);
        notifyDataSetChanged();
        return changed;
    }

    public boolean addAll(int index, List<T> list) {
        boolean changed = list != null && items.addAll(index, list);
        notifyDataSetChanged();
        return changed;
    }

    /** Removes the item and its selection. */
    public boolean remove(T item) {
        selected.remove(item);
        boolean removed = items.remove(item);
        notifyDataSetChanged();
        return removed;
    }

    /** Empties the list and the selection. */
    public void clear() {
        items.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    /** Replaces the items; selected items that are still in the list stay selected. */
    public boolean clearAddAll(List<T> list) {
        items.clear();
        boolean changed = list != null && items.addAll(list);
        selected.retainAll(items);
        notifyDataSetChanged();
        return changed;
    }

    /** Callers mark their multi-choice lists; every list here already keeps the other rows. */
    public void setSelectedMode(boolean selectedMode) {
    }

    /** The selected items (an ArrayList) in the order they were selected. */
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

    /** Selects the item at position, keeping the others. */
    public void selected(int position) {
        T item = items.get(position);
        if (!selected.contains(item)) {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    /** Toggles the item at position. */
    public void invertSelected(int position) {
        T item = items.get(position);
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    /** Makes the item at position the only selection; a position outside the list selects nothing. */
    public void singleSelected(int position) {
        singleSelected(position >= 0 && position < items.size() ? items.get(position) : null);
    }

    /** Makes item the only selection. */
    public void singleSelected(T item) {
        selected.clear();
        if (item != null) {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        selected.clear();
        selected.addAll(items);
        notifyDataSetChanged();
    }

    /** Adds the given items of this list to the selection. */
    public void selectAll(List<T> list) {
        for (T item : list) {
            if (items.contains(item) && !selected.contains(item)) {
                selected.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /** Turns every item's selection over. */
    public void invertAll() {
        ArrayList<T> inverted = new ArrayList<>();
        for (T item : items) {
            if (!selected.contains(item)) {
                inverted.add(item);
            }
        }
        selected.clear();
        selected.addAll(inverted);
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        return !items.isEmpty() && selected.containsAll(items);
    }

    public void clearSelect() {
        selected.clear();
        notifyDataSetChanged();
    }
}
