package com.ralnoro.jms.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * Bottom tab host of FragmentTabs: the androidx FragmentTabHost, which shows each tab's fragment
 * in the container given to setup(context, fragmentManager, containerId).
 */
@SuppressWarnings("deprecation")
public class MyFragmentTabHost extends FragmentTabHost {

	/**
	 * Only passes attributes on; all tab handling is the androidx class's.
	 */
	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
