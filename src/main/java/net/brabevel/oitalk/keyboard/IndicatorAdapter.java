/*
 * Shows itemCount identical dots and marks only the one at currentPosition as selected; either
 * setter rebinds every dot.
 */
package net.brabevel.oitalk.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.R;

/**圆点指示器*/
public class IndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private int itemCount = 0;
    private int currentPosition = 0;
    private Context context;

    /**
     * Holds the view from item_circle_indicator and shows selection through that view's selected
     * state.
     */
    class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public View indicatorView;

        public IndicatorViewHolder(View itemView) {
            super(itemView);
            this.indicatorView = itemView.findViewById(R.id.v_indicator);
        }

        public void setSelected(boolean selected) {
            if (indicatorView == null)
                return;

            indicatorView.setSelected(selected);
        }
    }

    public IndicatorAdapter(Context context, int itemCount, int currentPosition) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemCount = itemCount;
        this.currentPosition = currentPosition;
    }

    private void bindItem(final IndicatorViewHolder holder, final int position) {
        // A position outside 0 to itemCount-1 selects no dot; for example, currentPosition 4 with
        // 3 items leaves all three unselected.
        holder.setSelected(currentPosition == position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds IndicatorViewHolder.
        bindItem((IndicatorViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_circle_indicator, parent, false);
        return new IndicatorViewHolder(view);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // Rebinds every dot, so the previously selected one is cleared as well as the new one
        // being marked.
        notifyDataSetChanged();
    }

    public void setItems(int itemCount, int currentPosition) {
        this.itemCount = itemCount;
        // The count is stored first so that the notify issued by setCurrentPosition already sees
        // the new number of dots.
        setCurrentPosition(currentPosition);
    }
}
