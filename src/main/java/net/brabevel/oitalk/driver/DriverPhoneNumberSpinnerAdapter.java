/*
 * Binds a list of phone number strings to a spinner. The base adapter creates or reuses the
 * closed-view and drop-down rows, and a small holder stored in each row's tag looks up the text
 * view once and then sets the number on it. The closed view writes to tv_text, while the drop-down
 * writes to the platform text1 view.
 */
package net.brabevel.oitalk.driver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.BaseSpinnerAdapter;

public class DriverPhoneNumberSpinnerAdapter extends BaseSpinnerAdapter<String> {
    public DriverPhoneNumberSpinnerAdapter(
            @NonNull Context context,
            int resource,
            int textViewResourceId,
            List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view =  super.getDropDownView(position, convertView, parent);
        DropDownHolder holder =
                (view.getTag() != null) ? (DropDownHolder) view.getTag() : new DropDownHolder(view);
        String item = getItem(position);
        // A null item leaves whatever text the row already shows, including the text left in a
        // reused row.
        if (item != null) {
            holder.setText(item);
        }
        return view;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ItemHolder holder = (view.getTag() != null) ? (ItemHolder) view.getTag() : new ItemHolder(view);
        String item = getItem(position);
        if (item != null) {
            holder.setText(item);
        }
        return view;
    }

    class DropDownHolder {
        public TextView textView = null;

        public DropDownHolder(View rootView) {
            textView = rootView.findViewById(android.R.id.text1);
            rootView.setTag(this);
        }

        public void setText(String text) {
            // A layout without the looked-up id gives a null view, and in that case setting the
            // text is skipped.
            if (textView == null) {
                return;
            }
            textView.setText(text);
        }
    }

    class ItemHolder {
        public TextView textView = null;

        public ItemHolder(View rootView) {
            textView = rootView.findViewById(R.id.tv_text);
            rootView.setTag(this);
        }

        public void setText(String text) {
            if (textView == null) {
                return;
            }
            textView.setText(text);
        }
    }
}
