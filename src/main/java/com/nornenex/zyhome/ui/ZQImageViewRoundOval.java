/*
 * Clips the normal ImageView drawing to a shape chosen by mType. A value of 0 gives the largest
 * circle centred in the view; any other value gives a rectangle with 10 dp corners. The path is
 * rebuilt from the current size on every draw, so it follows layout changes, and setType triggers
 * a redraw at once.
 */
package com.nornenex.zyhome.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形（type 0）或圆角矩形（type 1）的 ImageView
 */
public class ZQImageViewRoundOval extends ImageView {

    /**
     * Defaults to 0, so the view is round until setType is called.
     */
    private int mType;
    private final float mRoundRadius;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public ZQImageViewRoundOval(Context context) {
        this(context, null);
    }

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 10 dp to pixels: at density 2.0 the radius is 20 px.
        mRoundRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        if (mType == 0) {
            // The radius is half the shorter side: a 200×100 view gets a circle of radius 50 at
            // (100, 50), with its left and right sides cut away.
            mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            mRect.set(0, 0, getWidth(), getHeight());
            mPath.addRoundRect(mRect, mRoundRadius, mRoundRadius, Path.Direction.CW);
        }
        // save and restore confine the clip to this view's own drawing, so later drawing on the
        // same canvas is not clipped.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
