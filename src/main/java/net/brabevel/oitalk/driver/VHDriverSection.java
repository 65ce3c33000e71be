/*
 * Binds a section header whose label carries the mileage text. Pressing its request button always
 * reports position 0 to the listener, whatever the header's real position, so the listener must
 * read 0 as the request action.
 */
package net.brabevel.oitalk.driver;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class VHDriverSection extends BaseViewHolder<SectionedRecyclerViewAdapter.Section, OnRecyclerItemClickListener> {

    private TextView mileageText;

    public VHDriverSection(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        mileageText = (TextView) findViewById(R.id.tv_mileage);

        findViewById(R.id.btn_request).setOnClickListener(v -> onRequestClick(v));
    }

    private void onRequestClick(View v) {
        if (getListener() != null)
            getListener().onItemClicked(0);
    }

    @Override
    public void onBind(SectionedRecyclerViewAdapter.Section item, @NonNull List<Object> payloads) {
        mileageText.setText(item.getLabel());
    }
}
