package net.brabevel.oitalk.chat.poll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that fills a gauge from its left edge behind its children: the vote share of a
 * poll item or of the whole poll. The size is in pixels and is capped at the layout's width.
 */
public class GaugeRelativeLayout extends RelativeLayout {
    private final Paint gaugePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF gaugeRect = new RectF();
    private int gaugeSize = 0;
    private float radius = 0;

    public GaugeRelativeLayout(Context context) {
        super(context);
        init();
    }

    public GaugeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GaugeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        gaugePaint.setStyle(Paint.Style.FILL);
    }

    public void setGaugeSizeAndColor(int size, int color) {
        setGaugeSizeAndColor(size, color, 0);
    }

    public void setGaugeSizeAndColor(int size, int color, int radius) {
        this.gaugeSize = Math.max(0, size);
        this.radius = radius;
        gaugePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (gaugeSize > 0) {
            gaugeRect.set(0, 0, Math.min(gaugeSize, getWidth()), getHeight());
            canvas.drawRoundRect(gaugeRect, radius, radius, gaugePaint);
        }
        super.dispatchDraw(canvas);
    }
}
