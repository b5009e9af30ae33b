/*
 * Draws a 270-degree arc and spins it by rescheduling itself through the drawable callback. start
 * posts the first frame, and each run advances the angle, redraws and posts the next frame while
 * running; stop removes the pending frame. It turns only when a callback such as a view is
 * attached, because scheduling goes through that callback.
 */
package com.valratro.fivexdesigns.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A turning arc for the progress dialogs.
 */
public class LoadingSpinnerDrawable extends Drawable implements Animatable, Runnable {

    /**
     * 16 ms between frames, close to 60 frames per second.
     */
    private static final long FRAME_DELAY = 16;
    /**
     * At 8 degrees per frame, a full turn takes 45 frames, about 720 ms.
     */
    private static final float DEGREES_PER_FRAME = 8f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float rotation = 0f;
    private boolean running = false;

    public LoadingSpinnerDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is a tenth of the smaller side but at least 4 px: bounds of 100x60 give 6,
        // and 30x30 give 4.
        float stroke = Math.max(4f, Math.min(getBounds().width(), getBounds().height()) / 10f);
        paint.setStrokeWidth(stroke);
        arcBounds.set(getBounds());
        // Insetting by the full stroke width keeps the round-capped line inside the bounds.
        arcBounds.inset(stroke, stroke);
        // The arc starts at the current angle, measured clockwise from the 3 o'clock position, and
        // leaves a 90-degree gap.
        canvas.drawArc(arcBounds, rotation, 270f, false, paint);
    }

    @Override
    public void start() {
        // The guard stops a second start from queuing a parallel chain of frames that would double
        // the speed.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // The modulo keeps the angle between 0 and 360; for example, 356 + 8 becomes 4.
        rotation = (rotation + DEGREES_PER_FRAME) % 360f;
        invalidateSelf();
        // A frame that runs after stop still redraws once but queues nothing further.
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the arc covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
