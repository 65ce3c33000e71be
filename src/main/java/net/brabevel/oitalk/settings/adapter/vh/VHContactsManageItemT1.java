/*
 * Binds a contacts-management row that shows when contacts were last synced, and reports row taps
 * to the listener by adapter position.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.ContactsManageItem;

public class VHContactsManageItemT1 extends BaseViewHolder<ContactsManageItem, OnRecyclerItemClickListener> {
    private TextView descTextView = null;

    public VHContactsManageItemT1(@NonNull View itemview, OnRecyclerItemClickListener listener) {
        super(itemview, listener);

        View.OnClickListener clickListener = v -> notifyItemClicked(v);

        // descTextView may be null if the layout lacks tv_desc, and onBind then skips the text.
        descTextView = findViewById(R.id.tv_desc);
        itemview.setOnClickListener(clickListener);
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }


    @Override
    public void onBind(ContactsManageItem item, @NonNull List<Object> payloads) {
        // The value must be a String or null. It is passed to DateUtil.getDate1 with the context,
        // and the result fills the last-sync label's format string through String.format.
        String lastSync = (String) item.getValue();

        if (descTextView != null) {
            descTextView.setText(String.format(getString(R.string.label_contacts_last_sync_date), DateUtil.getDate1(getContext(), lastSync)));
        }
    }
}
