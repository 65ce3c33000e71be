/*
 * Replaces PhotoView's double-tap zoom with a cycle through fixed scale steps, and forwards
 * confirmed single taps to an OnPhotoViewTapListener. The attacher passed in supplies the medium
 * and maximum scales and receives the animated zoom, centred on the tap point.
 */
package net.brabevel.oitalk.imageviewer;

import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewOnDoubleTapListener extends DefaultOnDoubleTapListener
{
    /**
     * Scale 1.0 is the first step of the cycle and the value returned to after maximum zoom.
     */
    private static final float defaultScale = 1.0f;
    private PhotoViewAttacher attacher = null;
    private OnPhotoViewTapListener tapListener = null;

    public PhotoViewOnDoubleTapListener(PhotoViewAttacher photoViewAttacher, OnPhotoViewTapListener listener)
    {
        super(photoViewAttacher);
        attacher = photoViewAttacher;
        setOnPhotoViewTabListener(listener);
    }

    public PhotoViewOnDoubleTapListener(PhotoViewAttacher photoViewAttacher)
    {
        this(photoViewAttacher, null);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // With no attacher the double tap is not consumed.
        if (attacher == null) return false;
        try
        {
            float scale = attacher.getScale();
            float x = e.getX();
            float y = e.getY();

            // Moves to the next step above the current scale: with levels 0.7, 1.75 and 7.0, a
            // double tap goes 0.7 to 1.0, 1.0 to 1.75, 1.75 to 7.0, and 7.0 back to 1.0.
            if (scale < defaultScale)
            {
                attacher.setScale(defaultScale, x, y, true);
            }
            else if (scale < attacher.getMediumScale())
            {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            }
            else if (scale < attacher.getMaximumScale())
            {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            }
            else
            {
                // Already at maximum zoom: return to the default scale
                attacher.setScale(defaultScale, x, y, true);
            }
        }
        catch (ArrayIndexOutOfBoundsException ignored)
        {
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // The listener runs before the default single-tap handling, and a null listener is
        // skipped.
        if (tapListener != null)
            tapListener.onSingleTab();
        return super.onSingleTapConfirmed(e);
    }

    public void setOnPhotoViewTabListener(OnPhotoViewTapListener listener)
    {
        tapListener = listener;
    }
}
