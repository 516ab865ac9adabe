/*
 * Contract for an indicator that listens to ViewPager page changes, binds to a pager, optionally
 * at a starting page, and passes events on.
 */
package com.zenreza.calculadorasimetria.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void notifyDataSetChanged();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
