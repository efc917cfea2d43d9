/*
 * Draws one dot per page of a ViewPager in a centred horizontal row, filling the dot of the
 * selected page and outlining the rest. setViewPager records the pager and listens for page
 * selection; each selection updates mCurrentPage and redraws. The page count is read from the
 * pager's adapter on every draw.
 */
package com.nornenex.zyhome.ui.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：ViewPager 每页一个圆点，当前页为实心
 */
public class CirclePageIndicator extends View {

    private ViewPager mViewPager;
    private int mCurrentPage;
    private final float mRadius;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dots have a 4 dp radius and a 1 dp outline.
        mRadius = 4 * density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mCurrentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the dot diameter plus 2 px for the outline, plus vertical padding. At density
        // 2 that is 18 px before padding.
        int height = (int) (2 * mRadius + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float spacing = 3 * mRadius;
        // left is the centre of the first dot. At density 2 the radius is 8 and the spacing 24.
        // Three dots in a view 200 px wide with no padding give left = (200 - 48) / 2 = 76, so the
        // centres are 76, 100 and 124.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (count - 1)) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, i == mCurrentPage ? mFillPaint : mStrokePaint);
        }
    }
}
