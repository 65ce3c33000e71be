/*
 * Adds a default-image callback to the inherited crop-image callback.
 */
package net.brabevel.oitalk.activity.base;

public interface OnProfileListener extends OnCropImageListener {

	void	onDefaultImage();

}
