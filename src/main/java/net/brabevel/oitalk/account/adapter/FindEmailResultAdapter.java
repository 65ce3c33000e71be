/*
 * Lists email search results: each Email item becomes a row with a single text view, and every row
 * shares the listener passed to the constructor.
 */
package net.brabevel.oitalk.account.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.vh.VHFindEmailResultItem;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Email;

public class FindEmailResultAdapter extends BaseRecyclerViewAdapter<Email, OnRecyclerItemClickListener, VHFindEmailResultItem> {

    public FindEmailResultAdapter(Context context, @NonNull OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    /**
     * There is only one kind of row, so viewType is ignored and every row uses the same layout.
     */
    @Override
    public VHFindEmailResultItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHFindEmailResultItem(inflate(R.layout.layout_find_email_result_list_item, parent), getListener());
    }
}
