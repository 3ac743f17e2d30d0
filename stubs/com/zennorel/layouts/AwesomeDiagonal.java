/*
 * Stand-in for the diagonal layout library (not served): a FrameLayout whose bottom edge
 * is cut on a diagonal of the given angle.
 */
package com.zennorel.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.FrameLayout;

public class AwesomeDiagonal extends FrameLayout {

    private final Path clip = new Path();

    private float angle;

    public AwesomeDiagonal(Context context) {
        super(context);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float drop = (float) (getWidth() * Math.tan(Math.toRadians(angle)));
        clip.reset();
        clip.moveTo(0, 0);
        clip.lineTo(getWidth(), 0);
        clip.lineTo(getWidth(), getHeight() - drop);
        clip.lineTo(0, getHeight());
        clip.close();
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
