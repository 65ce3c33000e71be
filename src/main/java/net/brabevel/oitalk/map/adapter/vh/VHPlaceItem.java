/*
 * Binds one SearchItem to a place search result row: the symbol view's selected state mirrors the
 * item's flag, and the place's display name and formatted address fill two text views. A null
 * place leaves both texts blank. A row click stores the adapter position and forwards it to the
 * listener.
 */
package net.brabevel.oitalk.map.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.map.data.SearchItem;

public class VHPlaceItem extends BaseViewHolder<SearchItem, OnRecyclerItemClickListener> {
  /**
   * Stays -1 until the row is first clicked.
   */
  private int selectedPosition = -1;

  private View symbolView;
  private TextView nameView;
  private TextView addressView;

  public VHPlaceItem(View itemView, OnRecyclerItemClickListener onItemClickListener) {
    super(itemView, onItemClickListener);

    symbolView = itemView.findViewById(R.id.v_symbol);
    nameView = itemView.findViewById(R.id.tv_name);
    addressView = itemView.findViewById(R.id.tv_addr);

    itemView.setOnClickListener(view -> handleItemClick(view));
  }

  private void handleItemClick(View view) {
    // The absolute adapter position can be RecyclerView.NO_POSITION while the row is being
    // removed; that value is stored and passed on unchanged.
    selectedPosition = getAbsoluteAdapterPosition();
    if (getListener() != null) {
      getListener().onItemClicked(getAbsoluteAdapterPosition());
    }
  }

  @Override
  public void onBind(SearchItem item, @NonNull List<Object> payloads) {
    Place place = item.getPlace();

    symbolView.setSelected(item.isSelected());
    nameView.setText(place != null ? place.getDisplayName() : "");
    addressView.setText(place != null ? Utils.getPlaceAddress(place.getFormattedAddress()) : "");
  }
}
