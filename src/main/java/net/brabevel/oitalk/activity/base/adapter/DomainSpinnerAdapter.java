/*
 * Shows a spinner of domain strings. Drop-down rows display each item's text, while the closed
 * view only takes the adapter's enabled and clickable states. Holders are kept as the view tag so
 * recycled views reuse their lookups, and findPos maps a stored domain back to a position.
 */
package net.brabevel.oitalk.activity.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;

public class DomainSpinnerAdapter extends BaseSpinnerAdapter<String> {

    public DomainSpinnerAdapter(@NonNull Context context, int dropDownResId, int layoutResId, List<String> items) {
        super(context, dropDownResId, layoutResId, items);
    }

    /**
     * Returns -1 for an empty adapter, and the last position when the value is empty or matches
     * nothing. For example, with 4 items an unknown domain gives 3.
     */
    public int findPos(String value) {

        int findPos = -1;

        int count = getCount();

        if (count <= 0) {
            return findPos;
        }

        if (Utils.isEmpty(value)) {
            return count - 1;
        }

        for (int i = 0; i < count; i++) {

            String domain = getItem(i);

            if (domain.equals(value)) {
                return i;
            }
        }

        return count - 1;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        convertView = super.getDropDownView(position, convertView, parent);

        DomainDropDownHolder holder;
        // Any non-null tag is cast to this holder type, so the root of the drop-down layout must
        // carry no other tag.
        if (convertView.getTag() != null) {
            holder = (DomainDropDownHolder) convertView.getTag();
        } else {
            holder = new DomainDropDownHolder(convertView);
        }

        holder.setText(getItem(position));

        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        convertView = super.getView(position, convertView, parent);

        DomainViewHolder holder;
        // The closed view reuses its holder from the tag in the same way, so its root must also
        // carry no other tag.
        if (convertView.getTag() != null) {
            holder = (DomainViewHolder) convertView.getTag();
        } else {
            holder = new DomainViewHolder(convertView);
        }

        if (holder != null) {
            holder.setEnabled(isEnabled());
            holder.setClickable(isClickable());
        }

        return convertView;
    }

    class DomainDropDownHolder {
        TextView textView;

        /**
         * Each holder looks up its views by id once and stores itself as the root's tag. A missing
         * view leaves the field null, and every setter checks for that.
         */
        public DomainDropDownHolder(View root) {
            textView = root.findViewById(android.R.id.text1);
            root.setTag(this);
        }

        public void setText(String text) {

            if (textView == null) {
                return;
            }

            textView.setText(text);
        }
    }

    class DomainViewHolder {
        TextView textView;

        public DomainViewHolder(View root) {
            textView = root.findViewById(R.id.tv_text);
            root.setTag(this);
        }

        public void setClickable(boolean clickable) {

            if (textView != null) {
                textView.setClickable(clickable);
            }
        }

        public void setEnabled(boolean enabled) {

            if (textView != null) {
                textView.setEnabled(enabled);
            }
        }

        public void setText(String text) {

            if (textView == null) {
                return;
            }

            textView.setText(text);
        }
    }
}
