// Stand-in for the AndroidSlidr library (not served by any registry).
package com.github.florent37.androidslidr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the AndroidSlidr library (not served by any registry): a horizontal slider
 * view, usable in XML layouts (it reads no custom attributes). It holds a value between a
 * minimum and a maximum, draws a bar filled up to that value with a round thumb, lets a touch
 * set the value by its position across the width, and tells its {@link Listener} each time
 * the value is set, by code or by touch.
 */
public class Slidr extends View {

    /** Told every time the slider's value is set. */
    public interface Listener {
        void valueChanged(Slidr slidr, float currentValue);
    }

    private static final int TRACK_COLOR = 0xFFCFD8DC;
    private static final int FILL_COLOR = 0xFF3F51B5;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float min = 0f;
    private float max = 100f;
    private float currentValue = 0f;
    private Listener listener;

    public Slidr(Context context) {
        super(context);
        init();
    }

    public Slidr(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Slidr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setColor(TRACK_COLOR);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(FILL_COLOR);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(FILL_COLOR);
        setClickable(true);
        setFocusable(true);
    }

    /** Upper end of the range; a value above it is brought down to it. */
    public void setMax(float max) {
        this.max = max;
        if (this.min > max) {
            this.min = max;
        }
        clampAfterRangeChange();
    }

    /** Lower end of the range; a value below it is brought up to it. */
    public void setMin(float min) {
        this.min = min;
        if (this.max < min) {
            this.max = min;
        }
        clampAfterRangeChange();
    }

    /**
     * Sets the value, kept within [min, max], redraws and tells the listener (if one is set)
     * the value now held.
     */
    public void setCurrentValue(float value) {
        currentValue = clamp(value);
        invalidate();
        if (listener != null) {
            listener.valueChanged(this, currentValue);
        }
    }

    /** The value now held, within [min, max]. */
    public float getCurrentValue() {
        return currentValue;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void clampAfterRangeChange() {
        float clamped = clamp(currentValue);
        if (clamped != currentValue) {
            setCurrentValue(clamped);
        } else {
            invalidate();
        }
    }

    private float clamp(float value) {
        if (Float.isNaN(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /** Fraction of the range the value covers, 0 to 1. */
    private float fraction() {
        float span = max - min;
        return span <= 0f ? 0f : (currentValue - min) / span;
    }

    private float thumbRadius() {
        return dp(10);
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) dp(200) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) dp(40) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = trackStart();
        float end = trackEnd();
        if (end < start) {
            end = start;
        }
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float stroke = dp(4);
        trackPaint.setStrokeWidth(stroke);
        fillPaint.setStrokeWidth(stroke);

        float thumbX = start + (end - start) * fraction();
        canvas.drawLine(start, centreY, end, centreY, trackPaint);
        canvas.drawLine(start, centreY, thumbX, centreY, fillPaint);
        canvas.drawCircle(thumbX, centreY, thumbRadius(), thumbPaint);
    }

    /**
     * A press or drag sets the value from the touch position: the left end of the bar is the
     * minimum, the right end the maximum.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setCurrentValue(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setCurrentValue(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setCurrentValue(valueAt(event.getX()));
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float valueAt(float x) {
        float start = trackStart();
        float end = trackEnd();
        if (end <= start) {
            return currentValue;
        }
        float fraction = (x - start) / (end - start);
        fraction = Math.max(0f, Math.min(1f, fraction));
        return min + (max - min) * fraction;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
