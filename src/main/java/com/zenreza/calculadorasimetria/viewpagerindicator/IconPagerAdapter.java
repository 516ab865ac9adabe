/*
 * Supplies an icon resource id for each pager index, plus the page count.
 */
package com.zenreza.calculadorasimetria.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
