/*
 * Draws a circular progress indicator. A full ring is drawn in the background paint, then an arc
 * starting at the top is drawn over it, sweeping in proportion to the progress percentage, with an
 * optional centred "N%" label. Layout attributes are read once in init into fields and two stroke
 * Paints. The setters update both the field and the matching Paint, then trigger a redraw.
 * onMeasure forces a square size and computes the drawing rectangle, so onDraw relies on a measure
 * pass having run first.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.brabevel.oitalk.R;

public class CircleProgressBar extends View {
    
    public static final int DEFAULT_CIRCLE_BORDER_COLOR = 0xFFFFFFFF;
    // 둥근 그림자를 표시할 지 여부 (기본값 : true)
    public static final boolean DEFAULT_DISPLAY_RADIUS = true;
    // 둥근표지 색상 (기본값 : 흰색)
    public static final int DEFAULT_RADIUS_COLOR = 0xFFFFFFFF;
    // 둥근 표지의 너비 (기본값 : 80)
    public static final int DEFAULT_RADIUS_LENGTH = 80;

    /*-컨트롤의 위치 및 크기-*/
    private Point origin = new Point(0, 0);
    private int radiusLength = DEFAULT_RADIUS_LENGTH;

    /*-원형 프로그래스 바*/
    protected Paint bgPaint;
    protected RectF rectF;
    /**
     * Progress as a percentage, where 100 is a full circle. setProgress caps it at 100 but lets
     * negative values through.
     */
    protected float progress = 0;
    /**
     * Field initializers run after the View super constructor, so getResources() is available
     * here. These resource defaults act as fallbacks that init may override from XML.
     */
    protected float strokeWidth = getResources().getDimension(R.dimen.cpb_def_stroke_w);
    protected float bgStrokeWidth = getResources().getDimension(R.dimen.cpb_def_bg_stroke_w);
    protected Paint fgPaint;
    protected float pbFontSize = 60.0f;
    protected boolean pbInfoVisible = false;
    protected int color = Color.BLACK;
    protected int bgColor = Color.GRAY;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at 12 o'clock.
     */
    protected int startAngle = -90;

    /** setter/getter **/
    public int getBackgroundColor() {
        return bgColor;
    }

    public float getBackgroundProgressBarWidth() {
        return bgStrokeWidth;
    }

    public int getColor() {
        return color;
    }

    public float getProgress() {
        return progress;
    }

    public float getProgressBarWidth() {
        return strokeWidth;
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        rectF = new RectF();
        // Attributes are read by index within the CircleProgressBar styleable. Each read falls
        // back to the field's current value when the attribute is absent.
        TypedArray typeArr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            progress = typeArr.getFloat(2, progress);
            strokeWidth = typeArr.getDimension(6, strokeWidth);
            bgStrokeWidth = typeArr.getDimension(1, bgStrokeWidth);
            pbFontSize = typeArr.getDimension(3, pbFontSize);
            color = typeArr.getInt(5, color);
            bgColor = typeArr.getInt(0, bgColor);
            pbInfoVisible = typeArr.getBoolean(4, pbInfoVisible);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            typeArr.recycle();
        }
        // The paints are built only after the attributes are read, so they pick up any XML colours
        // and widths.
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(bgStrokeWidth);

        fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgPaint.setColor(color);
        fgPaint.setStyle(Paint.Style.STROKE);
        fgPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 원 그리기
        canvas.drawOval(rectF, bgPaint);

        // 프로그레스 바 그리기
        float angle =  360 * progress / 100;
        // For example, progress 25 gives angle 90, an arc from 12 to 3 o'clock. Passing false for
        // useCenter draws only the stroke, not a pie wedge.
        canvas.drawArc(rectF, startAngle, angle, false, fgPaint);
        if (pbInfoVisible) {
            Paint textPaint = new Paint();
            textPaint.setTextSize(pbFontSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);
            int xPos = (canvas.getWidth() / 2);
            // The baseline is moved by half of (descent + ascent) so the text is centred
            // vertically. For example, height 200, ascent -45 and descent 12 give 100 + 16.5,
            // truncated to 116.
            int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
            // The cast truncates the value, so progress 99.9 is shown as "99%".
            canvas.drawText((int)progress + "%", xPos, yPos, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // The view is kept square. A 300x200 space measures as 200x200.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);

        float w = Math.max(strokeWidth, bgStrokeWidth);
        // Insetting by half the wider stroke keeps the stroke inside the bounds. For example, size
        // 200 with a width of 20 gives a rect from 10 to 190.
        rectF.set(0 + w / 2, 0 + w / 2, min - w / 2, min - w / 2);
    }

    @Override
    public void setBackgroundColor(int color) {
        bgColor = color;
        bgPaint.setColor(bgColor);
        invalidate();
        // A colour change does not alter the rect, but layout is requested anyway. Width setters
        // do need it, because the inset is computed in onMeasure.
        requestLayout();
    }

    public void setBackgroundProgressBarWidth(float width) {
        bgStrokeWidth = width;
        bgPaint.setStrokeWidth(bgStrokeWidth);
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        fgPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setProgress(float progress) {
        // Values above 100 become 100, for example 150 to 100. Only a redraw is needed because the
        // geometry does not change.
        this.progress = progress <= 100 ? progress : 100;
        invalidate();
    }

    public void setProgressBarWidth(float width) {
        strokeWidth = width;
        fgPaint.setStrokeWidth(strokeWidth);
        requestLayout();
        invalidate();
    }

    public void setProgressInfoVisible(boolean visible) {
        // No invalidate is called here, so the label appears or disappears only on the next
        // redraw.
        pbInfoVisible = visible;
    }
}
