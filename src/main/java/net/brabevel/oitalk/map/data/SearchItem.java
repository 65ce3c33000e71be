/*
 * Mutable pairing of a Place with a selection flag, which VHPlaceItem shows as its symbol view's
 * selected state; the place may be null.
 */
package net.brabevel.oitalk.map.data;

import com.google.android.libraries.places.api.model.Place;

public class SearchItem {
  private Place place;
  private boolean selected;

  public SearchItem(Place place, boolean selected) {
    this.place = place;
    this.selected = selected;
  }

  public Place getPlace() {
    return place;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
