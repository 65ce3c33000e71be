/*
 * Adapts selected LocalContact items into rows of the selected-user layout, each bound by a
 * VHSelectedUser holder. Every holder receives the centre-cropped Glide request created once in
 * the constructor. Item ids come from the contact at the position when one is present, and fall
 * back to the base adapter's id otherwise.
 */
package net.brabevel.oitalk.contact.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.contact.adapter.vh.VHSelectedUser;
import net.brabevel.oitalk.contact.model.LocalContact;

public class SelectedUserAdapter extends BaseRecyclerViewAdapter<LocalContact, OnRecyclerItemClickListener, BaseViewHolder<LocalContact, OnRecyclerItemClickListener>> {
    private GlideRequest<Drawable> glideRequest;

    public SelectedUserAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
        // GlideApp.with ties the request to the adapter's context, and this one request serves all
        // selected-user rows.
        glideRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        // The base id is kept for positions where getItem returns null.
        long id = super.getItemId(position);
        LocalContact contact = getItem(position);
        if(contact != null) {
            id = contact.getItemId();
        }

        return id;
    }

    @NonNull
    @Override
    public BaseViewHolder<LocalContact, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflate(R.layout.layout_selected_user_item, parent, false);
        return new VHSelectedUser(itemView, getListener(), glideRequest);
    }

    /**
     * Both window callbacks only forward to the superclass and add no behaviour of their own.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder<LocalContact, OnRecyclerItemClickListener> holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder<LocalContact, OnRecyclerItemClickListener> holder) {
        super.onViewDetachedFromWindow(holder);
    }

}
