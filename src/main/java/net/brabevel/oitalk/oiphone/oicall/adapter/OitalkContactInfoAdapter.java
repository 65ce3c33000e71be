/*
 * Adapter that lists AccountContact rows, each held by a VHOitalkContact. The constructor builds
 * one Glide drawable request with fitCenter and hands that same request, the click listener and
 * the call-button flag to every holder it creates. The holders use the request as a template for
 * loading profile thumbnails.
 */
package net.brabevel.oitalk.oiphone.oicall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.oiphone.oicall.adapter.vh.VHOitalkContact;

public class OitalkContactInfoAdapter extends BaseRecyclerViewAdapter<AccountContact, OnRecyclerItemClickListener, BaseViewHolder<AccountContact, OnRecyclerItemClickListener>> {
    /**
     * Shared by all holders of this adapter, which clone it before each load instead of changing
     * it.
     */
    private GlideRequest<Drawable> drawableRequests;
    private boolean showCallButton;

    public OitalkContactInfoAdapter(Context context, OnRecyclerItemClickListener listener, GlideRequests glideRequests) {
        // The shorter constructor shows the call button by default.
        this(context, listener, glideRequests, true);
    }

    public OitalkContactInfoAdapter(Context context, OnRecyclerItemClickListener listener, GlideRequests glideRequests, boolean showCallButton) {
        super(context, listener);
        // glideRequests must not be null, since it is dereferenced here.
        drawableRequests = glideRequests.asDrawable().fitCenter();
        this.showCallButton = showCallButton;
    }

    @Override
    public BaseViewHolder<AccountContact, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHOitalkContact(inflate(R.layout.layout_oitalk_contact_list_item_row, parent), getListener(), drawableRequests, showCallButton);
    }
}
