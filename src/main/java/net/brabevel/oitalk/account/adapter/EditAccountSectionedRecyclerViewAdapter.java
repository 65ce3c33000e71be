/*
 * Extends the generic sectioned adapter so that section headers on the edit-account screen use
 * their own layout. Any other view type is created by SectionedRecyclerViewAdapter itself.
 */
package net.brabevel.oitalk.account.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class EditAccountSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    public EditAccountSectionedRecyclerViewAdapter(Context context,
                                                   BaseRecyclerViewAdapter baseAdapter,
                                                   @Nullable OnRecyclerItemClickListener listener) {
        super(context, baseAdapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int section) {
        // View type -1 marks a section header, which is inflated from the edit-account section
        // layout and given this adapter's listener; any other value goes to the parent class.
        if (section == -1) {
            return new VHSection(inflate(R.layout.layout_edit_account_sectioned, parent), getListener());
        }
        return super.onCreateViewHolder(parent, section);
    }
}
