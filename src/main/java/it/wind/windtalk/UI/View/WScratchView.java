/*
 * Draws an opaque cover over the view, either the given drawable or plain gray, into an offscreen
 * bitmap. A CLEAR-mode stroke erases it along the finger's path, so whatever lies behind shows
 * through. Touch events extend one Path, and each draw replays the whole path onto the cover
 * bitmap, which is rebuilt after a size change or a new drawable. getScratchedRatio counts the
 * fully transparent pixels of that bitmap; the callback gets this ratio on every move and hears
 * onDetach when the finger lifts.
 */
package it.wind.windtalk.UI.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: a cover drawable over what lies behind the view, which the finger erases.
 * The callback hears the scratched share (in percent) while scratching and when the finger lifts.
 */
public class WScratchView extends View {

    /**
     * onScratch gets the value of getScratchedRatio on each move. onDetach is only ever called
     * with true, when the finger lifts.
     */
    public static abstract class OnScratchCallback {
        public abstract void onScratch(float percentage);

        public abstract void onDetach(boolean fingerDetach);
    }

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Drawable scratchDrawable;
    /**
     * Offscreen cover at the view's size; null until the next draw creates it.
     */
    private Bitmap cover;
    private Canvas coverCanvas;
    private OnScratchCallback callback;
    /**
     * When set, nothing is drawn and the ratio reads 100, so the whole area shows at once.
     */
    private boolean scratchAll;

    public WScratchView(Context context) {
        this(context, null);
    }

    public WScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes the pixels it touches fully transparent, and alpha 0 is exactly what the
        // ratio counts as erased.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // 30 dp wide; for example, 60 px at density 2.
        erasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
    }

    public void setScratchDrawable(Drawable drawable) {
        scratchDrawable = drawable;
        // Dropping both the bitmap and the path makes the next draw start with a whole,
        // unscratched cover.
        cover = null;
        path.reset();
        invalidate();
    }

    public void setOnScratchCallback(OnScratchCallback callback) {
        this.callback = callback;
    }

    public void setScratchAll(boolean scratchAll) {
        this.scratchAll = scratchAll;
        invalidate();
    }

    /**
     * The share of the cover already erased, from 0 to 100.
     */
    public float getScratchedRatio() {
        if (scratchAll)
            return 100f;
        if (cover == null)
            return 0f;
        int width = cover.getWidth();
        int height = cover.getHeight();
        // Reads every pixel. A 100x100 cover gives 10,000 values; if 2,500 of them have alpha 0,
        // the result is 25.
        int[] pixels = new int[width * height];
        cover.getPixels(pixels, 0, width, 0, 0, width, height);
        int cleared = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0)
                cleared++;
        }
        return pixels.length == 0 ? 0f : cleared * 100f / pixels.length;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap must match the new size, so it is rebuilt on the next draw. The path is kept
        // and replayed onto the new cover in its old coordinates.
        cover = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view of zero width or height is skipped, because a bitmap with a zero dimension can't
        // be created.
        if (scratchAll || getWidth() == 0 || getHeight() == 0)
            return;
        if (cover == null) {
            cover = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            if (scratchDrawable != null) {
                scratchDrawable.setBounds(0, 0, getWidth(), getHeight());
                scratchDrawable.draw(coverCanvas);
            } else {
                coverCanvas.drawColor(Color.GRAY);
            }
        }
        // The whole path is redrawn on every draw. Repeating it does no harm, since CLEAR only
        // ever yields transparent pixels.
        coverCanvas.drawPath(path, erasePaint);
        canvas.drawBitmap(cover, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a new stroke where the finger lands, with no line joining it to the
                // previous stroke's end.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                // The segment is only erased into the bitmap when the queued draw runs, so the
                // ratio read just below does not yet include it.
                invalidate();
                if (callback != null)
                    callback.onScratch(getScratchedRatio());
                break;
            case MotionEvent.ACTION_UP:
                if (callback != null)
                    callback.onDetach(true);
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
