/*
 * Marker type that bounds the listener generic of the adapter and view holder bases.
 */
package net.brabevel.oitalk.activity.base.adapter;

public interface BaseRecyclerListener {
}
