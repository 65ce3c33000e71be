/*
 * Receives single taps and video clicks from photo tap handlers.
 */
package net.brabevel.oitalk.imageviewer;

public interface OnPhotoViewTapListener
{
    void onClickVideo(int mode);

    void onSingleTab();
}
