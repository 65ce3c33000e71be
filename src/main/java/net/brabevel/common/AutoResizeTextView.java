/*
 * Shrinks a text view's font so its text fits inside the measured area minus compound padding,
 * searching pixel sizes between a minimum and the size last requested through setTextSize. Nothing
 * is fitted until onSizeChanged has run once. After that, text, size, line and spacing changes
 * each call autoFit, which measures candidate sizes on a private copy of the paint through
 * sizeFitter and applies the winner with the superclass setter. Fitted sizes are cached by text
 * length, and the cache is cleared when the area, line limit, spacing or requested size changes.
 */
package net.brabevel.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView
{
    /**
     * Set by the first onSizeChanged; until then autoFit returns at once, because the measured
     * width and height are not yet meaningful.
     */
    private boolean sizeKnown;
    /**
     * findLargestFit reads only the sign; a zero would end the search at that size.
     */
    private interface SizeFitter
    {
        /**
         * Returns <0 if the text fits at the given size.
         * Returns >0 if the given size is too big.
         */
        int fits(int size, RectF availableRect);
    }

    private static final int NO_LINE_LIMIT = -1;

    private final SizeFitter sizeFitter = new SizeFitter() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @SuppressWarnings("deprecation")
        @Override
        public int fits(final int size, final RectF availableRect) {
            // Measuring on the copy made in initAutoResize keeps trial sizes off the paint that
            // draws the view.
            final TextPaint textPaint = AutoResizeTextView.this.textPaint;
            textPaint.setTextSize(size);
            final String text = getText().toString();
            final boolean singleline = getMaxLines() == 1;
            if (singleline){
                // One line needs only the font spacing as its height and the measured run as its
                // width.
                textRect.bottom = textPaint.getFontSpacing();
                textRect.right = textPaint.measureText(text);
            } else {
                // The layout wraps at availableWidth, which autoFit sets just before searching, so
                // the fitter must only be called from autoFit.
                StaticLayout layout = new StaticLayout(text, textPaint,
                        availableWidth, Layout.Alignment.ALIGN_NORMAL,
                        lineSpacingMultiplier, lineSpacingAdd, true);
                // Too many wrapped lines counts as too big even when the height would fit.
                if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines()) {
                    return 1;
                }
                textRect.bottom = layout.getHeight();
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int)layout.getLineWidth(i);
                    }
                }
                textRect.right = maxWidth;
            }

            // availableRect also starts at (0, 0), so contains compares only width and height.
            textRect.offsetTo(0, 0);
            if (availableRect.contains(textRect)) return -1;

            // sizeFitter answers only -1 or 1, never 0.
            return 1;
        }
    };

    /**
     * Keyed by text length, valued in pixels; SparseIntArray returns 0 for a missing key, so 0
     * means no entry.
     */
    private SparseIntArray sizeCache;
    private RectF textRect = new RectF();

    private RectF availableRect;
    private TextPaint textPaint;

    /**
     * Upper bound of the search in pixels, set from the constructor's size and by setTextSize;
     * fitting never changes it.
     */
    private float targetTextSize;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;
    private int maxLines;
    /**
     * Lower bound in pixels; the search never returns less, even when nothing fits.
     */
    private float minTextSize = 20;
    private boolean sizeCacheEnabled = true;

    private int availableWidth;

    public AutoResizeTextView(Context context) {
        super(context);
        initAutoResize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoResize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutoResize();
    }

    private void autoFit() {
        if (!sizeKnown)
            return;
        // Both bounds are truncated to whole pixels, and the search covers start to end - 1: for a
        // target of 30.5 that is 20 to 29.
        final int start = (int) minTextSize;
        final int end = (int) targetTextSize;

        final int maxHeight = getMeasuredHeight() - getCompoundPaddingBottom()
                - getCompoundPaddingTop();
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight();

        availableRect.right = availableWidth;
        availableRect.bottom = maxHeight;

        final int optimumSize = findCachedFit(start, end, sizeFitter, availableRect);
        // Calling the superclass setter changes the displayed size without going through this
        // class's setTextSize override, which would overwrite targetTextSize and refit again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, optimumSize);
    }

    /**
     * Binary search between {@code start} and {@code end} for the largest size the fitter accepts.
     */
    private static int findLargestFit(final int start, final int end,
                                      final SizeFitter fitter,
                                      final RectF availableRect) {
        // Trace with start 20, end 30 and every size fitting: mids 24, 27, 28 and 29 all fit, lo
        // ends at 30 and 29 is returned. If nothing fits, hi drops below start and lastBest is
        // clamped to 20.
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midValCmp = fitter.fits(mid, availableRect);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = Math.max(hi, start);
            } else
                return mid;
        }
        return lastBest;
    }

    private int findCachedFit(final int start, final int end,
                              final SizeFitter fitter,
                              final RectF availableRect) {
        if (!sizeCacheEnabled)
            return findLargestFit(start, end, fitter, availableRect);

        // onTextChanged does not clear the cache, so a new text of the same length reuses the
        // earlier size.
        final int hash = getText().toString().length();
        final int cachedSize = sizeCache.get(hash);
        if (cachedSize != 0)
            return cachedSize;
        final int fit = findLargestFit(start, end, fitter, availableRect);
        sizeCache.put(hash, fit);
        return fit;
    }

    private void initAutoResize() {
        // The copy takes the view paint's settings as they are now; later changes to the view's
        // paint are not seen by the fitter.
        textPaint = new TextPaint(getPaint());
        targetTextSize = getTextSize();
        availableRect = new RectF();
        sizeCache = new SparseIntArray();
        // The superclass constructor can call the overridden setMaxLines or setLines before this
        // runs; a maxLines still at 0 becomes NO_LINE_LIMIT.
        if (maxLines == 0) {
            maxLines = NO_LINE_LIMIT;
        }
    }


    /**
     * Enables or disables size caching. This stores the font
     * size against the length of the input string and should not be used if the
     * content of the TextView changes.
     *
     * @param enable enable font size caching
     */
    public void enableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
        autoFit();
    }

    /**
     * Returns the value tracked by the overrides below rather than the superclass's, and the
     * fitter reads it.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.sizeKnown = true;
        // The fitted size depends on the area, so sizes cached for the old area are dropped.
        this.sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            autoFit();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        autoFit();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
        // The superclass constructor may call this override before initAutoResize creates the
        // cache, hence the null check.
        if (sizeCache != null) {
            sizeCache.clear();
        }
        autoFit();
    }

    @Override
    public void setLines (int lines) {
        super.setLines(lines);
        // Unlike setMaxLines, this keeps the cached sizes.
        maxLines = lines;
        autoFit();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        if (sizeCache != null) {
            sizeCache.clear();
        }
        autoFit();
    }

    /**
     * Set the lower text size limit
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        autoFit();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        autoFit();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        maxLines = singleLine ? 1 : NO_LINE_LIMIT;
        autoFit();
    }

    @Override
    public void setTextSize(float size) {
        // A size given without a unit is taken as scaled pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        // Without a context, the system resources supply the display metrics.
        Resources r = c == null ? Resources.getSystem() : c.getResources();
        // Only the target changes here; the displayed size changes when autoFit runs, which waits
        // for the first onSizeChanged.
        targetTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        sizeCache.clear();
        autoFit();
    }
}
