/*
 * Pages come from the parent's getItem; the only step added here is attaching the Bundle.
 */
package com.ralnoro.jms.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * 直播页的分页（直播 / 评论）：NewsPagerAdapter 按类创建页面，再给每页同一组参数（如评论页要的 "id"）
 */
public class ApplyPagerAdapter extends NewsPagerAdapter {
	private Bundle args;

	public ApplyPagerAdapter(FragmentManager fm, ArrayList<Class<? extends Fragment>> fragments, Bundle args) {
		super(fm, fragments);
		this.args = args;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = super.getItem(position);
		// A null page from the parent is passed back unchanged, with no arguments set.
		if (fragment != null) {
			// Every page gets this same args object; no copy is made here.
			fragment.setArguments(args);
		}
		return fragment;
	}
}
