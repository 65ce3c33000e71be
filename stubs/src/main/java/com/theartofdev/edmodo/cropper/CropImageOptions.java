/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageOptions (Android-Image-Cropper, not
 * served here): only the output settings the app's crop screen sets and reads.
 */
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;

public class CropImageOptions {

    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int outputCompressQuality = 90;
    public int outputRequestWidth = 0;
    public int outputRequestHeight = 0;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
}
