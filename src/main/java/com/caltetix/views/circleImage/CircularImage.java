/*
 * Clips the ImageView's drawing to a circle before letting it draw, so the picture shows only
 * inside that circle.
 */
package com.caltetix.views.circleImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to the largest circle centred in the view.
 */
public class CircularImage extends ImageView {
    private final Path clipPath = new Path();

    public CircularImage(Context context) {
        this(context, null);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clipPath.reset();
        // The radius is the smaller half side: a 200x120 view gets radius 60 centred at (100, 60).
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // save and restore limit the clip to this draw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
