/*
 * Callback for an info panel tap, receiving the map id, place or address, and cached POI.
 */
package net.brabevel.oitalk.map;

import net.brabevel.oitalk.map.data.Poi;

public interface OnMapViewClickListener {
    void onAttachPosition(String mapId, Object place, Poi poi);
}
