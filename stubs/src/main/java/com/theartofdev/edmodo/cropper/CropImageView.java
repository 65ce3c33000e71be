/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper), which no
 * registry here serves. A small working crop view with only what the app uses: it loads an image
 * from a Uri (off the main thread, EXIF rotation applied), shows a crop window the user moves by
 * dragging inside it and resizes by dragging a corner (free or with a fixed aspect ratio), and
 * writes the cropped, resized image to an output Uri, reporting both steps to listeners.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends View {

    public enum RequestSizeOptions {
        NONE,
        SAMPLING,
        RESIZE_INSIDE,
        RESIZE_FIT,
        RESIZE_EXACT
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Results here carry no bitmaps, unlike the library's CropResult, whose getBitmap() and
     * getOriginalBitmap() give the cropped and source images when the crop is made in memory.
     */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;
        private final Rect wholeImageRect;
        private final int sampleSize;

        CropResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                   int rotation, Rect wholeImageRect, int sampleSize) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.wholeImageRect = wholeImageRect;
            this.sampleSize = sampleSize;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotation() {
            return rotation;
        }

        public Rect getWholeImageRect() {
            return wholeImageRect;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

    /** Longest side of the bitmap kept in memory; larger images are sampled down. */
    private static final int MAX_BITMAP_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private Uri imageUri;
    private int sampleSize = 1;
    private int rotatedDegrees = 0;

    /** Where the bitmap is drawn, and the crop window, both in view coordinates. */
    private final RectF imageRect = new RectF();
    private final RectF cropWindow = new RectF();

    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    private final float touchRadius;
    private final float minCropSize;
    private int dragMode = DRAG_NONE;
    private float lastX;
    private float lastY;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_LEFT_TOP = 2;
    private static final int DRAG_RIGHT_TOP = 3;
    private static final int DRAG_LEFT_BOTTOM = 4;
    private static final int DRAG_RIGHT_BOTTOM = 5;

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dp(2));
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(dp(4));
        touchRadius = dp(24);
        minCropSize = dp(40);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropWindow();
    }

    public void setAspectRatio(int x, int y) {
        if (x <= 0 || y <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        aspectRatioX = x;
        aspectRatioY = y;
        fixedAspectRatio = true;
        resetCropWindow();
    }

    /**
     * Loads the image in the background; the listener hears the outcome on the main thread.
     */
    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Bitmap loaded = null;
            int sample = 1;
            int degrees = 0;
            Exception error = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                while (bounds.outWidth / sample > MAX_BITMAP_SIDE || bounds.outHeight / sample > MAX_BITMAP_SIDE) {
                    sample *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    loaded = BitmapFactory.decodeStream(in, null, options);
                }
                if (loaded == null) {
                    throw new IllegalStateException("Failed to decode image: " + uri);
                }
                degrees = readExifDegrees(context, uri);
                if (degrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    loaded = Bitmap.createBitmap(loaded, 0, 0, loaded.getWidth(), loaded.getHeight(), matrix, true);
                }
            } catch (Exception e) {
                error = e;
                loaded = null;
            }
            final Bitmap result = loaded;
            final int resultSample = sample;
            final int resultDegrees = degrees;
            final Exception resultError = error;
            mainHandler.post(() -> {
                if (resultError == null) {
                    bitmap = result;
                    sampleSize = resultSample;
                    rotatedDegrees = resultDegrees;
                    layoutImage();
                    invalidate();
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, resultError);
                }
            });
        }, "CropImageView-load").start();
    }

    private static int readExifDegrees(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return 0;
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the bitmap into the view, centred, and starts the crop window over it. */
    private void layoutImage() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || w <= 0 || h <= 0) return;
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float dw = bitmap.getWidth() * scale;
        float dh = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (w - dw) / 2f;
        float top = getPaddingTop() + (h - dh) / 2f;
        imageRect.set(left, top, left + dw, top + dh);
        resetCropWindow();
    }

    /** The largest window over the image (with the aspect ratio when it is fixed), centred. */
    private void resetCropWindow() {
        // The window starts over the whole image, or the largest window of the fixed ratio. The
        // library instead starts its window inset from the image edges by
        // initialCropWindowPaddingRatio, 10% by default.
        if (imageRect.isEmpty()) return;
        float w = imageRect.width();
        float h = imageRect.height();
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float cx = imageRect.centerX();
        float cy = imageRect.centerY();
        cropWindow.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) return;
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropWindow.top, dimPaint);
        canvas.drawRect(imageRect.left, cropWindow.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropWindow.top, cropWindow.left, cropWindow.bottom, dimPaint);
        canvas.drawRect(cropWindow.right, cropWindow.top, imageRect.right, cropWindow.bottom, dimPaint);
        // No guidelines are drawn here. The library's default shows a three-by-three grid inside
        // the window while it is being touched.
        canvas.drawRect(cropWindow, borderPaint);

        float len = dp(16);
        float[][] corners = {
                {cropWindow.left, cropWindow.top, 1, 1},
                {cropWindow.right, cropWindow.top, -1, 1},
                {cropWindow.left, cropWindow.bottom, 1, -1},
                {cropWindow.right, cropWindow.bottom, -1, -1}};
        for (float[] c : corners) {
            canvas.drawLine(c[0], c[1], c[0] + c[2] * len, c[1], cornerPaint);
            canvas.drawLine(c[0], c[1], c[0], c[1] + c[3] * len, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (dragMode != DRAG_NONE) getParent().requestDisallowInterceptTouchEvent(true);
                return dragMode != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) return false;
                if (dragMode == DRAG_MOVE) {
                    moveWindow(x - lastX, y - lastY);
                } else {
                    resizeWindow(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    private int hitTest(float x, float y) {
        // Only the four corners and the inside of the window can be grabbed. The library's crop
        // window can also be resized by dragging any one of its four edges.
        if (near(x, y, cropWindow.left, cropWindow.top)) return DRAG_LEFT_TOP;
        if (near(x, y, cropWindow.right, cropWindow.top)) return DRAG_RIGHT_TOP;
        if (near(x, y, cropWindow.left, cropWindow.bottom)) return DRAG_LEFT_BOTTOM;
        if (near(x, y, cropWindow.right, cropWindow.bottom)) return DRAG_RIGHT_BOTTOM;
        if (cropWindow.contains(x, y)) return DRAG_MOVE;
        return DRAG_NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchRadius && Math.abs(y - py) <= touchRadius;
    }

    private void moveWindow(float dx, float dy) {
        dx = Math.max(imageRect.left - cropWindow.left, Math.min(dx, imageRect.right - cropWindow.right));
        dy = Math.max(imageRect.top - cropWindow.top, Math.min(dy, imageRect.bottom - cropWindow.bottom));
        cropWindow.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays put. */
    private void resizeWindow(float x, float y) {
        boolean left = dragMode == DRAG_LEFT_TOP || dragMode == DRAG_LEFT_BOTTOM;
        boolean top = dragMode == DRAG_LEFT_TOP || dragMode == DRAG_RIGHT_TOP;
        float anchorX = left ? cropWindow.right : cropWindow.left;
        float anchorY = top ? cropWindow.bottom : cropWindow.top;

        float maxW = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        float w = Math.max(minCropSize, Math.min(Math.abs(x - anchorX), maxW));
        float h = Math.max(minCropSize, Math.min(Math.abs(y - anchorY), maxH));
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        w = Math.min(w, maxW);
        h = Math.min(h, maxH);
        cropWindow.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }

    /** The crop window in loaded-bitmap pixels. */
    private Rect getBitmapCropRect() {
        if (bitmap == null || imageRect.isEmpty()) return new Rect();
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.round((cropWindow.left - imageRect.left) * scale);
        int top = Math.round((cropWindow.top - imageRect.top) * scale);
        int right = Math.round((cropWindow.right - imageRect.left) * scale);
        int bottom = Math.round((cropWindow.bottom - imageRect.top) * scale);
        Rect rect = new Rect(Math.max(0, left), Math.max(0, top), Math.min(bitmap.getWidth(), right), Math.min(bitmap.getHeight(), bottom));
        if (rect.width() <= 0 || rect.height() <= 0) rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    /** The crop window in the (rotated) source image's pixels. */
    public Rect getCropRect() {
        Rect rect = getBitmapCropRect();
        return new Rect(rect.left * sampleSize, rect.top * sampleSize, rect.right * sampleSize, rect.bottom * sampleSize);
    }

    /** The four corners of getCropRect(): left-top, right-top, right-bottom, left-bottom. */
    public float[] getCropPoints() {
        Rect r = getCropRect();
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    public Rect getWholeImageRect() {
        if (bitmap == null) return null;
        return new Rect(0, 0, bitmap.getWidth() * sampleSize, bitmap.getHeight() * sampleSize);
    }

    /**
     * Crops, resizes as asked and writes the image to saveUri in the background; the listener
     * hears the outcome on the main thread.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                                      final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        final Bitmap source = bitmap;
        final Rect bitmapRect = getBitmapCropRect();
        final float[] points = getCropPoints();
        final Rect cropRect = getCropRect();
        final Rect wholeRect = getWholeImageRect();
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Exception error = null;
            try {
                if (source == null) throw new IllegalStateException("No image to crop");
                Bitmap cropped = Bitmap.createBitmap(source, bitmapRect.left, bitmapRect.top, bitmapRect.width(), bitmapRect.height());
                cropped = resize(cropped, reqWidth, reqHeight, options);
                try (OutputStream out = context.getContentResolver().openOutputStream(saveUri)) {
                    if (out == null) throw new IllegalStateException("Cannot write to " + saveUri);
                    cropped.compress(format != null ? format : Bitmap.CompressFormat.JPEG, quality, out);
                }
            } catch (Exception e) {
                error = e;
            }
            final CropResult result = new CropResult(imageUri, error == null ? saveUri : null, error, points, cropRect,
                    rotatedDegrees, wholeRect, sampleSize);
            mainHandler.post(() -> {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                }
            });
        }, "CropImageView-save").start();
    }

    private static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, RequestSizeOptions options) {
        // SAMPLING leaves the crop at full size here. In the library, SAMPLING samples a larger
        // image down toward the requested size while it is decoded, with no exact resize
        // afterwards.
        if (reqWidth <= 0 || reqHeight <= 0 || options == null
                || options == RequestSizeOptions.NONE || options == RequestSizeOptions.SAMPLING) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        float scale = Math.min((float) reqWidth / w, (float) reqHeight / h);
        if (options == RequestSizeOptions.RESIZE_INSIDE && scale >= 1f) {
            return bitmap;
        }
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }
}
