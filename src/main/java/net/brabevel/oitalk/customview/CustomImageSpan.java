/*
 * Adds a vertical centering mode, ALIGN_CENTER, to ImageSpan, drawing the drawable centred on the
 * text's ascent-to-descent box; every other alignment falls through to ImageSpan's own drawing.
 * getSize reports the font's metrics so the image does not change line height. Both methods read
 * the drawable through a weak-reference cache that is refilled from getDrawable.
 */
package net.brabevel.oitalk.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import net.brabevel.common.Debug;

public class CustomImageSpan extends ImageSpan {

    /**
     * Also passed to ImageSpan's constructor; only draw here interprets this value.
     */
    public static final int ALIGN_CENTER = -12;
    private int alignment = DynamicDrawableSpan.ALIGN_BOTTOM;
    private WeakReference<Drawable> cachedDrawable;

    public CustomImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CustomImageSpan(Drawable drawable, int alignment) {
        super(drawable, alignment);
        this.alignment = alignment;
    }

    public CustomImageSpan(Drawable drawable, String source, int alignment) {
        super(drawable, source, alignment);
        this.alignment = alignment;
    }

    /**
     * When the reference is empty or cleared, getDrawable is called again and the result wrapped
     * anew.
     */
    private Drawable getCachedDrawable() {
        Drawable drawable = null;
        if (cachedDrawable != null) drawable = cachedDrawable.get();
        if (drawable == null) {
            drawable = this.getDrawable();
            cachedDrawable = new WeakReference<Drawable>(drawable);
        }
        return drawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        if (this.alignment == ALIGN_CENTER) {
            Drawable drawable = this.getCachedDrawable();
            canvas.save();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int height = (fm.descent - fm.ascent);
            // Example: ascent -30, descent 10, baseline y 100 and a drawable 20px high; the text
            // spans 70 to 110 with centre 90, so transY = 100 + 10 - 20 - 10 = 80 and the image
            // covers 80 to 100.
            int transY = y + fm.descent -height/2 - (drawable.getBounds().bottom - drawable.getBounds().top)/2;
            Debug.trace("#### fontHeight = " + height + ", drawable = " + (drawable.getBounds().bottom - drawable.getBounds().top));
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
        else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = this.getCachedDrawable();
        Rect rect = d.getBounds();
        // fm is null when only the width is asked for; when given, the paint's metrics are copied
        // in so the line height comes from the text, not the image.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        // The width is the right edge of the drawable's bounds, so bounds must be set before
        // layout or the span takes no width.
        return rect.right;
    }
}
