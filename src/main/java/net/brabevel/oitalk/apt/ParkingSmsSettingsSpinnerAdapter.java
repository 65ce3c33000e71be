/*
 * Binds a list of strings to a spinner, reusing the base adapter's views and caching a small
 * holder in each view's tag. The closed spinner and its dropdown use separate layouts and separate
 * holders, and the closed view gets a fixed text colour and size.
 */
package net.brabevel.oitalk.apt;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseSpinnerAdapter;

public class ParkingSmsSettingsSpinnerAdapter extends BaseSpinnerAdapter<String> {
    public ParkingSmsSettingsSpinnerAdapter(@NonNull Context context, int resource, int dropDownResource, List<String> items) {
        super(context, resource, dropDownResource, items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);
        // A view with no tag is new, so a holder is built and stores itself as the tag; recycled
        // views reuse it.
        DropDownHolder holder = v.getTag() != null ? (DropDownHolder) v.getTag() : new DropDownHolder(v);
        holder.setText(getItem(position));
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Styling is applied only when the holder is created, so recycled views keep their colour
        // and size.
        ItemHolder holder = v.getTag() != null ? (ItemHolder) v.getTag() : new ItemHolder(v);
        holder.setText(getItem(position));
        return v;
    }

    class DropDownHolder {
        public TextView textView;
        public DropDownHolder(View view) {
            // The dropdown layout must contain the standard text1 id; if it does not, setText
            // skips the update.
            textView = view.findViewById(android.R.id.text1);
            view.setTag(this);
        }

        public void setText(String text) {
            if (textView == null) return;
            textView.setText(text);
        }
    }
    class ItemHolder {
        public TextView textView;
        public ItemHolder(View view) {
            textView = view.findViewById(R.id.tv_text);
            int textColor = ContextCompat.getColor(view.getContext(), R.color.color_text_type101);
            textView.setTextColor(textColor);
            // Size is fixed at 15 scaled pixels, so it follows the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            view.setTag(this);
        }

        public void setText(String text) {
            if (textView == null) return;
            textView.setText(text);
        }
    }
}
