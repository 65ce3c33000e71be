/*
 * Adapts a list of strings to a spinner, using one row layout for the closed spinner and another
 * for the drop-down list. Each view carries a holder in its tag, so when a view is recycled its
 * TextView is re-bound rather than searched for again. The closed spinner colours position 0 with
 * font_level46 and all later positions with font_level1, while drop-down rows only receive their
 * text.
 */
package net.brabevel.oitalk.setting.driver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.BaseSpinnerAdapter;

public class LocalNameSpinnerAdapter extends BaseSpinnerAdapter<String> {
    public LocalNameSpinnerAdapter(@NonNull Context context, int viewLayoutId, int nComSpinnerTextColor, List<String> list) {
        super(context, viewLayoutId, nComSpinnerTextColor, list);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or recycles the view; this override only attaches the holder
        // and the text.
        convertView = super.getDropDownView(position, convertView, parent);

        LocalNameDropDownHolder holder;
        // A non-null tag marks a view that already holds a LocalNameDropDownHolder from an earlier
        // bind.
        if(convertView.getTag() != null) {
            holder = (LocalNameDropDownHolder) convertView.getTag();
        }
        else {
            holder = new LocalNameDropDownHolder(convertView);
        }

        String item = getItem(position);
        if(item != null)
            holder.bindText(item);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        LocalNameItemHolder holder;
        if(convertView.getTag() != null) {
            holder = (LocalNameItemHolder) convertView.getTag();
        }
        else {
            holder = new LocalNameItemHolder(convertView);
        }

        String item = getItem(position);
        if(item != null)
            holder.bindTextAndColor(item, position == 0? R.color.font_level46 : R.color.font_level1);

        return convertView;
    }

    class LocalNameDropDownHolder {
        public TextView textView;

        public LocalNameDropDownHolder(View view) {
            textView = view.findViewById(android.R.id.text1);
            // Setting the tag here is what makes the later getTag() lookup find this holder.
            view.setTag(this);
        }

        public void bindText(String item) {
            if(textView == null)
                return;

            textView.setText(item);
        }
    }

    class LocalNameItemHolder {
        public TextView textView;

        public LocalNameItemHolder(View view) {
            textView = view.findViewById(R.id.tv_text);
            view.setTag(this);
        }

        public void bindText(String item) {
            if(textView == null)
                return;

            textView.setText(item);
        }

        public void bindTextAndColor(String item, int colorResId) {
            if(textView == null)
                return;

            textView.setText(item);
            // getContext() belongs to the outer adapter, which supplies the context used to
            // resolve the colour.
            textView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
        }
    }
}
