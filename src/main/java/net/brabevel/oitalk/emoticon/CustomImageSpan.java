/*
 * Lays an emoticon drawable into text and can centre it on the middle of the text line instead of
 * using ImageSpan's alignment. getSize and draw both read the drawable through a weakly held
 * cache, so the width and the drawn image come from the same getDrawable result while it is still
 * reachable. getSize copies the paint's font metrics into the line metrics, so the image never
 * changes the line height.
 */
package net.brabevel.oitalk.emoticon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import net.brabevel.common.Debug;

public class CustomImageSpan extends ImageSpan {

    /**
     * Sentinel value kept apart from ImageSpan's ALIGN_BOTTOM (0) and ALIGN_BASELINE (1). Only
     * draw acts on it; any other value goes to ImageSpan's drawing.
     */
    public static final int ALIGN_CENTER = -12;
    private int alignment;
    private WeakReference<Drawable> cachedDrawable;

    public CustomImageSpan(Drawable b) {
        super(b);
        // 0 matches ImageSpan.ALIGN_BOTTOM, the alignment the one-argument super constructor uses.
        alignment = 0;    // default
    }
    public CustomImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
        this.alignment = verticalAlignment;
    }
    public CustomImageSpan(Drawable b,
                              String source, int verticalAlignment) {
        super(b, source, verticalAlignment);
        this.alignment = verticalAlignment;
    }
    /**
     * On first call, or after the weakly held drawable has been collected, fetches it again from
     * getDrawable and wraps it anew.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        }

        return d;
    }
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        if (alignment == ALIGN_CENTER) {
            Drawable b = getCachedDrawable();
            canvas.save();

            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int h = fm.descent - fm.ascent;
            // Baseline plus descent is the text bottom; subtracting half the font height reaches
            // the text midline, and subtracting half the drawable height centres the image there.
            // Example: y=100, ascent -40, descent 10, h=50, drawable 30 high: transY =
            // 100+10-25-15 = 70, so the image spans 70..100, centred on 85 like the text's
            // 60..110.
            int transY = y + fm.descent - (h / 2) - ((b.getBounds().bottom - b.getBounds().top) /2);
            Debug.trace("#### fontHeight = " + h
                    + ", drawable = " + (b.getBounds().bottom - b.getBounds().top));
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getCachedDrawable().getBounds();

        // fm is null when only the width is asked for; when given, the font's own metrics are
        // written into it, so the image never enlarges the line.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }

        // The right edge of the bounds serves as the span width, which equals the drawable width
        // when the bounds start at 0.
        return rect.right;
    }
}
