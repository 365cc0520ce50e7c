/*
 * Supplies ViewPager pages with one NewsFragment per NewsClassify, built through
 * NewsFragment.newInstance. Because getItemPosition always returns POSITION_NONE, calling
 * notifyDataSetChanged after the category list changes recreates every page.
 */
package com.ralnoro.jms.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralnoro.jms.fragment.NewsFragment;
import com.ralnoro.jms.model.NewsClassify;

import java.util.List;

public class NewsPagerFixLeakAdapter extends FragmentStatePagerAdapter {
	private List<NewsClassify> newsClassifys;
	

	public NewsPagerFixLeakAdapter(FragmentManager fm,
			List<NewsClassify> newsClassifys) {
		super(fm);
		this.newsClassifys = newsClassifys;
	}

	@Override
	public int getCount() {
		return newsClassifys == null ? 0 : newsClassifys.size();
	}

	@Override
	public Fragment getItem(int position) {
			// A null or empty list yields a null page, but getCount reports 0 in both cases, so
			// the pager does not normally request one.
			return newsClassifys == null || newsClassifys.size() == 0 ? null
					: NewsFragment.newInstance(newsClassifys.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	
	/**
	 * The same list given to the constructor; edits to it take effect only after
	 * notifyDataSetChanged.
	 */
	public List<NewsClassify> getNewsClassifys() {
		return newsClassifys;
	}

	@Override
	public int getItemPosition(Object object) { 
		//数据变化时重建所有页面
			return POSITION_NONE;
	}

}
