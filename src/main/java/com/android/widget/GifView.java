/*
 * Decodes a GIF stream into a Movie and redraws itself continuously. Each onDraw picks the frame
 * from the time since the first draw, scales the canvas to the view's size and then asks for the
 * next draw.
 */
package com.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF, stretched to the view's size, looping.
 */
public class GifView extends View {
    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
        // Movie can't draw on a hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifInputStream(InputStream stream) {
        movie = Movie.decodeStream(stream);
        // A zero start time makes the next onDraw take its own time as the start, so a new GIF
        // plays from its first frame.
        startTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero sizes would divide by zero in the scale below.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // The modulo loops playback: 2500 ms after the start, a 1000 ms GIF shows its frame at 500
        // ms. A zero duration stays at time 0, which avoids dividing by zero.
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        canvas.save();
        canvas.scale(1f * getWidth() / movie.width(), 1f * getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
