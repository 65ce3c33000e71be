/*
 * Wraps a RecyclerView row view with its listener and an optional Glide request, and offers
 * shortcuts to the row's context, resources, views and tag. Subclasses implement onBind.
 * BaseRecyclerViewAdapter calls it with the item and a payload list that is empty for a full bind.
 */
package net.brabevel.oitalk.activity.base.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;

public abstract class BaseViewHolder<T, L extends BaseRecyclerListener> extends RecyclerView.ViewHolder {

    /**
     * This is null when the two-argument constructor is used, so subclasses must check it before
     * loading images.
     */
    protected GlideRequest<Drawable> glideRequest;
    private L listener;

    public BaseViewHolder(View view, L listener) {
        this(view, listener, null);
    }

    public BaseViewHolder(View view, L listener, @Nullable GlideRequest<Drawable> glideRequest) {
        super(view);
        this.listener = listener;
        this.glideRequest = glideRequest;
    }

    protected double cutDecimal(final double data) {
        // Rounds to five decimal places. For example, 1.234567 times 100000 is 123456.7, which
        // rounds to 123457 and divides back to 1.23457.
        return (double) Math.round(data * 100000d) / 100000d;
    }

    protected <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public int getDimensionPixelSize(final int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    public Drawable getDrawable(final int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    protected L getListener() {
        return listener;
    }

    public int getResourceIdFromAttr(@AttrRes int attr) {
        return Utils.getResourceIdFromAttr(getContext(), attr);
    }

    public String getString(final int resId) {
        return getContext().getString(resId);
    }

    protected Object getTag() {
        return itemView.getTag();
    }

    public View getView() {
        return itemView;
    }

    /**
     * A non-empty payload list holds the payloads from partial-change notifications, so the row
     * can update only what changed.
     */
    public abstract void onBind(T item, @NonNull List<Object> payloads);

    protected void setListener(L listener) {
        this.listener = listener;
    }

    protected void setTag(Object tag) {
        itemView.setTag(tag);
    }
}
