/*
 * Pages a list of MedidaVO through MaxrepFragment pages, building each page from the list entry at
 * its position and keeping no saved page state.
 */
package com.zenreza.calculadorasimetria.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenreza.calculadorasimetria.MaxrepFragment;
import com.zenreza.calculadorasimetria.domain.MedidaVO;

import java.util.ArrayList;

/**
 * One MaxrepFragment page per item. A new adapter creates its own pages, so the values set on them
 * land in this adapter's items.
 */
public class MaxrepFragmentAdapter extends FragmentStatePagerAdapter {
	/**
	 * This is the caller's list itself, not a copy, and getCount reads its current size.
	 */
	public ArrayList<MedidaVO> itens;

	public MaxrepFragmentAdapter(FragmentManager fm, ArrayList<MedidaVO> itens) {
		super(fm);
		this.itens = itens;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks only for positions from 0 to getCount() - 1, so itens.get stays in range
		// while the list size is unchanged.
		return MaxrepFragment.newInstance(itens.get(position));
	}

	/**
	 * No page state is kept: it would name pages of a child fragment manager that is gone once
	 * TelaMaxrep is added again, and the pages are built anew from itens anyway.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public int getCount() {
		return itens.size();
	}
}
