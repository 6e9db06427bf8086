/*
 * A View that draws a grey full ring and, over it, an arc whose sweep is progress / MAX of 360°.
 * onTouchEvent turns the touch point's angle around the centre into a value from 0 to MAX. Every
 * change goes through the private setProgress, which clamps the value, redraws and notifies the
 * listener, with fromUser telling touch changes from calls to the public setter. Tracking start
 * and stop are reported on touch down and on up or cancel.
 */
package it.wind.windtalk.UI.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: the progress runs clockwise from the top of the circle, and a touch on the
 * ring moves it to the touched angle. Used to choose the amount of a credit transfer.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * Progress runs from 0 to this value; the angle maps to 360° / 100 = 3.6° per step.
     */
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 12 dp stroke: on a density 3 screen that is 36 pixels.
        float stroke = 12 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFFFF6600);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Changes made from code reach the listener with fromUser false.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamps out-of-range values, for example 150 to 100 and -5 to 0; the listener is called
        // even when the value is unchanged.
        progress = Math.max(0, Math.min(MAX, value));
        invalidate();
        if (listener != null)
            listener.onProgressChanged(this, progress, fromUser);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the half-stroke on each side of the arc inside
        // the view.
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The circle uses the smaller side and is anchored at the top-left, so a non-square view
        // leaves extra space only on the right or bottom.
        oval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90° is twelve o'clock and the sweep runs clockwise; for example, progress 25 sweeps
        // 90°.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float size = Math.min(getWidth(), getHeight());
        // Angle clockwise from twelve o'clock, 0..360.
        double angle = Math.toDegrees(Math.atan2(event.getX() - size / 2, size / 2 - event.getY()));
        // The left half gives negative angles, for example -90° becomes 270°, that is progress 75.
        if (angle < 0)
            angle += 360;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                // Rounded to the nearest step: 359° gives 99.7, so 100; the distance from the
                // centre is not checked.
                setProgress((int) Math.round(angle * MAX / 360), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress((int) Math.round(angle * MAX / 360), true);
                return true;
            // Lifting or cancelling leaves the progress as it is and only ends tracking.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
