/*
 * Launches ZhongchouActivity for a result as soon as its view is inflated, and otherwise shows a
 * plain layout.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.activity.ZhongchouActivity;

/**
 * 众筹页面
 * 
 */
public class ZhongChouFragment extends Fragment {
	/**
	 * Because startActivityForResult is called on the host activity, the result for this code goes
	 * to that activity.
	 */
	private final static int REQUEST_CODE_FOR_ZHONG_CHOU = 1016;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(
				R.layout.fragment_zhong_chou_layout, null);
		ViewUtils.inject(this, convertView);
		// Runs on every view creation, so recreating the view starts the activity again.
		Intent intent = new Intent(getActivity(), ZhongchouActivity.class);
		getActivity().startActivityForResult(intent, REQUEST_CODE_FOR_ZHONG_CHOU);
		return convertView;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}
}
