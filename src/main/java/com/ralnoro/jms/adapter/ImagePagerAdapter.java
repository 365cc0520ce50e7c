/*
 * Pages through ImageViews the caller builds in advance; the adapter only attaches and detaches
 * them and never creates views.
 */
package com.ralnoro.jms.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 图片轮播/图集分页：每页是一张已准备好的 ImageView
 */
public class ImagePagerAdapter extends PagerAdapter {
	private ArrayList<ImageView> viewList;

	public ImagePagerAdapter(ArrayList<ImageView> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so a plain identity check
		// matches them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = viewList.get(position);
		// An Android view can have only one parent. destroyItem detaches the ImageView, so it can
		// be attached again when its page returns.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
