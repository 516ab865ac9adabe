/*
 * A View that mirrors a ViewPager. setViewPager makes it the pager's page-change listener, and
 * onPageSelected and setCurrentItem update mCurrentPage and request a redraw. onDraw splits the
 * width evenly among the adapter's pages and draws one horizontal segment in each. An outside
 * listener must be set through setOnPageChangeListener, because the pager's own listener slot is
 * taken, and every callback is passed on to it.
 */
package com.zenreza.calculadorasimetria.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one line per page of its ViewPager; the line of the current page is highlighted.
 */
public class LinePageIndicator extends View implements PageIndicator {
    private final Paint mPaintPagina = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintAtual = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels, shared by both paints.
        float espessura = 4 * getResources().getDisplayMetrics().density;
        mPaintPagina.setColor(0xFFBBBBBB);
        mPaintPagina.setStrokeWidth(espessura);
        mPaintAtual.setColor(0xFF33B5E5);
        mPaintAtual.setStrokeWidth(espessura);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // Math.max keeps the divisor at least 1; with zero pages the loop draws nothing.
        float largura = getWidth() / (float) Math.max(count, 1);
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Each segment uses the middle 80% of its slot: with a width of 300 and 3 pages a slot
            // is 100, so page 1 runs from 110 to 190.
            float inicio = i * largura + largura / 10;
            canvas.drawLine(inicio, y, inicio + largura * 8 / 10, y, i == mCurrentPage ? mPaintAtual : mPaintPagina);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Replaces whatever listener the pager had.
        mViewPager.setOnPageChangeListener(this);
        // a new adapter starts at its first page without telling the listener
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager first, because mViewPager is null until then.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
