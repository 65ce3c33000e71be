/*
 * Marker interface with no methods for implementers to provide.
 */
package net.brabevel.oitalk.activity.base;

public interface OnBaseDrawerLayoutClickListener {

}
