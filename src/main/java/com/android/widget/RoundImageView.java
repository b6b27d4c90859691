/*
 * Keeps one radius per corner and, on every draw, rebuilds a rounded-rectangle path over the
 * view's current size and clips the image's drawing to it.
 */
package com.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView clipped to a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {
    /**
     * addRoundRect takes eight values, an x and a y radius per corner; setRadius writes the same
     * value to both, so each corner is circular.
     */
    private final float[] radii = new float[8];
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    /**
     * Corner radii in pixels, clockwise from the top left.
     */
    public void setRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        int[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < corners.length; i++) {
            // For example, setRadius(8, 0, 0, 8) fills {8, 8, 0, 0, 0, 0, 8, 8}.
            radii[2 * i] = corners[i];
            radii[2 * i + 1] = corners[i];
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so that a size change is picked up; the path and rect are reused
        // to avoid allocating in onDraw.
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.save();
        // save and restore keep the clip from reaching anything drawn after this view.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
