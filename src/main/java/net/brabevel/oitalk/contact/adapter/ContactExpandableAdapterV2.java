/*
 * Adapts a list of LocalContact items into rows built from the invitation list item layout, each
 * bound by a VHContactExpandable holder. A single centre-cropped Glide request is made in the
 * constructor and handed to every holder, and stable ids come from the contact at a position
 * whenever one is present.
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
import net.brabevel.oitalk.contact.adapter.vh.VHContactExpandable;
import net.brabevel.oitalk.contact.model.LocalContact;

public class ContactExpandableAdapterV2 extends BaseRecyclerViewAdapter<LocalContact, OnRecyclerItemClickListener, BaseViewHolder<LocalContact, OnRecyclerItemClickListener>> {
    /**
     * Built once per adapter; every holder receives this same request and clones it before loading
     * an image.
     */
    private GlideRequest<Drawable> glideRequest;

    public ContactExpandableAdapterV2(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
        glideRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        // The base id is the starting value, so a position with no contact still yields an id;
        // when a contact exists, its own id replaces it.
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
        View itemView = inflate(R.layout.layout_invitation_list_item, parent, false);
        return new VHContactExpandable(itemView, getListener(), glideRequest);
    }
}
