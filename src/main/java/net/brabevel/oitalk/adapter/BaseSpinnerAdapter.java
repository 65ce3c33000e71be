/*
 * Supplies a spinner with one layout for the selected item and another for the drop-down rows. It
 * reuses a passed-in view when there is one and otherwise inflates the matching resource through a
 * shared LayoutInflater, without attaching it to the parent. Count and lookup read the items
 * field, which setItems can swap, and no item data is bound to the views here.
 */
package net.brabevel.oitalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class BaseSpinnerAdapter<T> extends ArrayAdapter<T> {
    protected int           dropDownResId;
    protected int           layoutResId;
    private LayoutInflater  inflater;
    private List<T>         items;

    public BaseSpinnerAdapter(@NonNull Context context, int dropDownResId, int layoutRes, List<T> items) {
        super(context, layoutRes, items);
        this.dropDownResId = dropDownResId;
        this.layoutResId = layoutRes;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if(view == null) {
            view = inflate(dropDownResId, parent, false);
        }

        return view;
    }

    @Override public T getItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing; with three items,
        // position 3 returns null.
        return position < 0 || position > getCount() - 1 || items == null ? null : items.get(position);
    }
    public List<T> getItems() { return items; }

    public @NonNull View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = inflate(layoutResId, parent, false);
        }

        return view;
    }

    protected @NonNull View inflate(int rId, ViewGroup parent) {
        return inflate(rId, parent, false);
    }

    protected @NonNull View inflate(int rId, ViewGroup parent, boolean atRoot) {
        return inflater.inflate(rId, parent, atRoot);
    }
    public void setItems(List<T> items) {
        this.items = items;
    }
}
