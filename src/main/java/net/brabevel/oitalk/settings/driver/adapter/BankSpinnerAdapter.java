/*
 * Supplies a string list to a spinner, reusing the base adapter's row views and attaching a holder
 * to each view's tag so later binds skip the view lookups. The closed spinner row binds text into
 * R.id.tv_text, dimmed for position 0 and in the normal text colour for every other position.
 * Drop-down rows bind into the platform's android.R.id.text1 with no colour change. Replacing the
 * list through setItems redraws the spinner straight away.
 */
package net.brabevel.oitalk.settings.driver.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseSpinnerAdapter;

public class BankSpinnerAdapter extends BaseSpinnerAdapter<String> {

    public BankSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, List<String> items) {
        super(context, resource, textViewResourceId, items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base adapter creates or recycles the view. A view with no tag is new, so a holder is
        // built for it, and the holder stores itself as that tag.
        View view = super.getDropDownView(position, convertView, parent);

        DropDownViewHolder holder;
        if (view.getTag() != null) {
            holder = (DropDownViewHolder) view.getTag();
        } else {
            holder = new DropDownViewHolder(view);
        }

        // A null item leaves a recycled view showing whatever text it last had.
        String item = getItem(position);
        if (item != null) {
            holder.bindText(item);
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same tag-based reuse as the drop-down path, but with the holder that also applies a
        // colour.
        View view = super.getView(position, convertView, parent);

        SpinnerViewHolder holder;
        if (view.getTag() != null) {
            holder = (SpinnerViewHolder) view.getTag();
        } else {
            holder = new SpinnerViewHolder(view);
        }

        String item = getItem(position);
        if (item != null) {
            // The first entry is a placeholder and is shown dimmed
            holder.bindTextAndColor(item, position == 0 ? R.color.color_text_dim : R.color.color_text_type1);
        }

        return view;
    }

    @Override
    public void setItems(List<String> items) {
        super.setItems(items);
        // The base stores the list first, then the notify makes the spinner redraw with the new
        // entries.
        notifyDataSetChanged();
    }

    /**
     * Static, so it keeps no reference to the adapter. It only needs the platform text1 id that
     * drop-down layouts use.
     */
    static class DropDownViewHolder {
        public TextView textView;

        public DropDownViewHolder(View itemView) {
            textView = itemView.findViewById(android.R.id.text1);
            itemView.setTag(this);
        }

        public void bindText(String text) {
            if (textView == null) {
                return;
            }
            textView.setText(text);
        }
    }

    /**
     * Inner rather than static because bindTextAndColor needs the adapter's getContext() to
     * resolve colour resources.
     */
    class SpinnerViewHolder {
        public TextView textView;

        public SpinnerViewHolder(View itemView) {
            textView = itemView.findViewById(R.id.tv_text);
            // Gravity is forced to start and vertically centred once per new holder, overriding
            // whatever the layout sets.
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            itemView.setTag(this);
        }

        public void bindText(String text) {
            if (textView == null) {
                return;
            }
            textView.setText(text);
        }

        public void bindTextAndColor(String text, int colorRes) {
            if (textView == null) {
                return;
            }
            textView.setText(text);
            textView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }

        public void bindTextAndEnabled(String text, boolean enabled) {
            if (textView == null) {
                return;
            }
            textView.setEnabled(enabled);
            textView.setText(text);
        }
    }
}
