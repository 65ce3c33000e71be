/*
 * Wraps another BaseRecyclerViewAdapter in the sectioned adapter base, passing the context, the
 * wrapped adapter and the click listener straight through. It adds no behaviour of its own.
 */
package net.brabevel.oitalk.settings.driver.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class OidriverCallLogsSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    public OidriverCallLogsSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter baseRecyclerViewAdapter,
                                                        OnRecyclerItemClickListener onRecyclerItemClickListener) {
        super(context, baseRecyclerViewAdapter, onRecyclerItemClickListener);
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holder creation is left entirely to the sectioned base class; the override only restates
        // the NonNull contract.
        return super.onCreateViewHolder(parent, viewType);
    }
}
