/*
 * Single callback that takes a device file path and an image cache file path.
 */
package net.brabevel.oitalk.activity.base;

public interface OnCropImageListener {
    void	onCropImage(String deviceFile, String imageCacheFile );
}
