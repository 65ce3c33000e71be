/*
 * Supplies spinner rows from its own list field. It inflates separate layouts for the closed view
 * and the drop-down, and reuses a recycled view when one is passed in. It binds no data:
 * subclasses call these methods and fill in the views. The enabled and clickable flags are kept
 * for subclasses to apply to their views.
 */
package net.brabevel.oitalk.activity.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class BaseSpinnerAdapter<T> extends ArrayAdapter<T> {

    private LayoutInflater inflater;
    /**
     * getCount and getItem read this field rather than the list given to ArrayAdapter, so setItems
     * changes what they report.
     */
    private List<T> items;
    protected int dropDownResId;
    protected int layoutResId;
    protected boolean enabled = true;
    protected boolean clickable = true;

    public BaseSpinnerAdapter(@NonNull Context context, int dropDownResId, int layoutResId, List<T> items) {
        super(context, layoutResId, items);

        this.dropDownResId = dropDownResId;
        this.layoutResId = layoutResId;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        convertView = convertView == null ? inflate(dropDownResId, parent, false) : convertView;

        return convertView;
    }

    @Override
    public T getItem(int position) {

        // An out-of-range position gives null; for example, position 3 with 3 items.
        if (!(position >= 0 && position <= getCount() - 1)) {
            return null;
        }

        return items != null ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        convertView = convertView == null ? inflate(layoutResId, parent, false) : convertView;

        return convertView;
    }

    @NonNull
    protected View inflate(int resId, @NonNull ViewGroup parent) {
        return inflate(resId, parent, false);
    }

    @NonNull
    protected View inflate(int resId, @NonNull ViewGroup parent, boolean attach) {
        return inflater.inflate(resId, parent, attach);
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sends no notification, so the new value reaches views only the next time the spinner calls
     * getView.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;

        // Notifying makes the spinner redraw its views so they pick up the new state.
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setItems(List<T> items, boolean isNotify) {
        this.items = items;

        if (isNotify) {
            notifyDataSetChanged();
        }
    }
}
