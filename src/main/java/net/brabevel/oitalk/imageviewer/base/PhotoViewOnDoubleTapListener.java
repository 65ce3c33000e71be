/*
 * Gives PhotoView a double-tap that steps through the zoom levels, and passes confirmed single
 * taps to an optional callback. Each double tap moves the scale to the next level above the
 * current one and wraps back to 1 after the maximum. The zoom animates around the tapped point.
 */
package net.brabevel.oitalk.imageviewer.base;

import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewOnDoubleTapListener extends DefaultOnDoubleTapListener {
    private final static float defaultScale = 1F;

    private final PhotoViewAttacher attacher;
    private final OnPhotoViewTapListener tapListener;
    public PhotoViewOnDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
        this(photoViewAttacher, null);
    }

    public PhotoViewOnDoubleTapListener(PhotoViewAttacher photoViewAttacher, OnPhotoViewTapListener l) {
        super(photoViewAttacher);
        this.attacher = photoViewAttacher;
        this.tapListener = l;
    }

    /**
     * onSingleTap is called from this class, and onClick is not.
     */
    public interface OnPhotoViewTapListener {
        void onClick(int position);

        void onSingleTap();
    }
    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null) {
            return false;
        }

        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();
            float dstScale;

            // With the adapter's levels of 0.7, 1.75 and 7.0, repeated taps go 1 to 1.75, then to
            // 7, then back to 1. A scale of 0.8 goes up to 1 first.
            if (scale < defaultScale) {
                dstScale = defaultScale;
            } else {
                if (scale < attacher.getMediumScale()) {
                    dstScale = attacher.getMediumScale();
                } else {
                    if (scale < attacher.getMaximumScale()) {
                        dstScale = attacher.getMaximumScale();
                    } else {
                        dstScale = defaultScale;
                    }
                }
            }

            attacher.setScale(dstScale, x, y, true);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }

        // Consumes the double tap even when an ArrayIndexOutOfBoundsException was swallowed above.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (tapListener != null) {
            tapListener.onSingleTap();
        }
        // Runs the default single-tap handling after the callback.
        return super.onSingleTapConfirmed(e);
    }
}
