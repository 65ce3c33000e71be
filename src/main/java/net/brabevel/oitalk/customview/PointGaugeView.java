/*
 * A horizontal gauge that paints a rounded background track across its full width and, over it, a
 * rounded bar whose length is progress out of max. setProgress caps the value at max and
 * recomputes the bar length from the current width. onSizeChanged recomputes it after a resize,
 * and onDraw only paints the two shapes. The class extends ViewGroup but places no children.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

public class PointGaugeView extends ViewGroup {
    private Paint backgroundPaint = null;
    private Paint progressPaint = null;
    private Paint textPaint = null;

    private int progressWidth = 0;
    private int progress = 0;
    private int max = 5;
    private int[] sections = new int[3];
    private int height;
    private Bitmap unitIcon;
    private String unitLabel;
    private int iconHeight;

    public PointGaugeView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing this flag lets the gauge paint itself, and
        // the other constructors repeat it.
        setWillNotDraw(false);

        initResources(context);
    }

    public PointGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);

        initResources(context);
    }

    public PointGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);

        initResources(context);
    }

    private void initResources(Context context)
    {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.color_point_gauge_bg));

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.color_point_gauge));

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.color_text_type85));
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_10s));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // height is the bar's thickness; iconHeight is the band onDraw centres the bar in.
        height = getResources().getDimensionPixelSize(R.dimen.point_gauge_min_h);
        iconHeight = getResources().getDimensionPixelSize(R.dimen.icon_point_unit_h);
        unitIcon = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icon_point_unit)).getBitmap();
        unitLabel = getResources().getString(R.string.label_point_unit);

        // Default section values, which setSections can replace.
        sections[0] = 0;
        sections[1] = 25000;
        sections[2] = 50000;
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Centres the bar on the icon's height: iconHeight 24 and height 8 give top 8, so the bar
        // spans 8 to 16. A corner radius of half the height gives round ends.
        int top = (this.iconHeight - this.height) / 2;

        RectF r = new RectF();
        r.set(0, top, getWidth(), top + this.height);
        canvas.drawRoundRect(r, this.height / 2, this.height / 2, backgroundPaint);

        // A progressWidth of 0 makes this rect empty, so only the track shows.
        r.set(0, top, this.progressWidth, top + this.height);
        canvas.drawRoundRect(r, this.height / 2, this.height / 2, this.progressPaint);
    }

    /**
     * Places no children, so any child added would never be laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Keeps the default View sizing taken from the measure specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Guarded against max 0, which keeps the previous width; otherwise width 250, max 5 and
        // progress 3 give 50 * 3 = 150.
        if (this.max != 0) {
            this.progressWidth = (w / this.max) * this.progress;
        }
    }

    public void setMax(int max) {
        // Neither recomputes progressWidth nor caps the stored progress; the new max applies at
        // the next setProgress or size change.
        this.max = max;
    }

    public void setProgress(int progress)
    {
        int realProgress = progress > this.max ? this.max : progress;
        // Uses the width at the time of the call; onSizeChanged recomputes it after layout or a
        // resize. Integer division: width 100 and max 3 give 33 per step, so full
        // progress is 99. A max of 0 throws ArithmeticException. Only the upper bound is clamped.
        this.progressWidth = (getWidth() / this.max) * realProgress;
        this.progress = realProgress;

        invalidate();
    }

    public void setSections(int... sections)
    {
        // Copies only the first three arguments; any extra ones are ignored, and fewer than three
        // throws ArrayIndexOutOfBoundsException.
        this.sections[0] = sections[0];
        this.sections[1] = sections[1];
        this.sections[2] = sections[2];
    }
}
