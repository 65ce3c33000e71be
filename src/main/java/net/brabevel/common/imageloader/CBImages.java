/*
 * Declares a listener interface for loading a _File into image views, with a progress bar and a
 * Callbacks.Callback1 argument.
 */
package net.brabevel.common.imageloader;

import android.widget.ImageView;
import android.widget.ProgressBar;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model._File;

public class CBImages {

    public interface OnImageLoaderListener {
        void onLoadImage(_File file, ImageView view, ImageView view2, int[] iArr, float f, ProgressBar progressBar, Callbacks.Callback1 callback1);
    }
}
