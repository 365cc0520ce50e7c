/*
 * Supplies ViewPager pages by creating a fresh Fragment through reflection from each listed class.
 * Because getItemPosition always returns POSITION_NONE, calling notifyDataSetChanged after
 * changing the list recreates every page.
 */
package com.ralnoro.jms.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Class<? extends Fragment>> fragments;

	public NewsPagerAdapter(FragmentManager fm, ArrayList<Class<? extends Fragment>> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		try {
			// newInstance needs a public no-argument constructor. If construction fails, the trace
			// is printed and null is returned for the page.
			return fragments == null ? null : fragments.get(position).newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	/**
	 * Returns the live list; any change to it should be followed by notifyDataSetChanged.
	 */
	public ArrayList<Class<? extends Fragment>> getFragments() {
		return fragments;
	}
	
	@Override
	public int getItemPosition(Object object) {
		//数据变化时重建所有页面
		return POSITION_NONE;
	}
}
