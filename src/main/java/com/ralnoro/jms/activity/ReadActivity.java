/*
 * Hosts a two-page ViewPager whose first page is WonderfulSubscribeFragment and second is
 * MySubscribeFragment. Two segment buttons switch the pages, and both buttons are restyled
 * whenever the selected page changes. The right image opens AddSubscribeActivity for a result.
 * When that activity returns the "dataChange" extra set to true, the pager adapter is told its
 * data changed.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.adapter.NewsPagerAdapter;
import com.ralnoro.jms.fragment.MySubscribeFragment;
import com.ralnoro.jms.fragment.WonderfulSubscribeFragment;
import com.ralnoro.jms.utils.UpdateThemeUtil;

import java.util.ArrayList;

/**
 * <p>
 * 描述:订阅界面，包含精彩订阅和我的订阅两页
 * </p>
 */
@ContentView(R.layout.fragment_page_subscribe)
public class ReadActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{

	@ViewInject(R.id.right_shape_bt)
	private Button right_shape_bt;
	
	@ViewInject(R.id.left_shape_bt)
	private Button left_shape_bt;
	
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	
	@ViewInject(R.id.subscrib_viewPager)
	private ViewPager subscrib_viewPager;

	/**
	 * Fragment classes in page order. Index 0 pairs with left_shape_bt and index 1 with
	 * right_shape_bt, the same indices that onClick and onPageSelected use. The adapter receives
	 * classes, not fragment instances.
	 */
	private ArrayList<Class<? extends Fragment>> fragmentNewsFList;
	private NewsPagerAdapter mNewsPagerAdapter;
	/**
	 * Request code that onActivityResult matches to recognise the return from
	 * AddSubscribeActivity.
	 */
	private static final int ADD_SUBSCRIBE_REQUEST = 1012;
	/**
	 * 页面初始化
	 * @param savedInstanceState 保存页面信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateThemeUtil.updateNoActionActivity(this);
		// Fills the @ViewInject fields and binds the @OnClick handler. Until this runs,
		// subscrib_viewPager is null, so it must come before the adapter and listener are set
		// below.
		ViewUtils.inject(this);
		
		fragmentNewsFList = new ArrayList<Class<? extends Fragment>>();
        fragmentNewsFList.add(WonderfulSubscribeFragment.class);
        fragmentNewsFList.add(MySubscribeFragment.class);
        
        mNewsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), fragmentNewsFList);
        subscrib_viewPager.setAdapter(mNewsPagerAdapter);
        // Routes page swipes to onPageSelected, which keeps the two buttons' styling in step with
        // the visible page.
        subscrib_viewPager.setOnPageChangeListener(this);
	}

    /**
     * 处理返回、切换页签和添加订阅的点击
     * @param v 界面控件对象
     */
	@OnClick({R.id.left_image, R.id.left_shape_bt, R.id.right_shape_bt, R.id.right_image})
    public void onClick(View v){
		switch(v.getId()){
		case R.id.left_image:
			finish();
			break;
		case R.id.left_shape_bt:
			// Button styles are not changed here, because setCurrentItem on a different page fires
			// onPageSelected, which restyles them.
			subscrib_viewPager.setCurrentItem(0);
			break;
		case R.id.right_shape_bt:
			subscrib_viewPager.setCurrentItem(1);
			break;
		case R.id.right_image:
			// The request code lets onActivityResult pick out this return. The activity slides in
			// from the right while this screen stays still.
			startActivityForResult(new Intent(this, AddSubscribeActivity.class), ADD_SUBSCRIBE_REQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Only indices 0 and 1 exist, and any other value leaves the styling as it is. The
		// selected button gets its select drawable with the theme text colour, and the other
		// button gets its normal drawable with white text.
		switch (index) {
		case 0:
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_select);
			left_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_normal);
			right_shape_bt.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
			left_shape_bt.setTextColor(getResources().getColor(R.color.white));
			
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
			right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			break;
		}
	}
	/**
	 * Makes the adapter rebuild its pages. It is called from onActivityResult after a subscription
	 * change.
	 */
	public void dataChange(){
		mNewsPagerAdapter.notifyDataSetChanged();
	}
    
	/**
	 * onActivityResult事件，获得requestCode进行判断
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 相应数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case ADD_SUBSCRIBE_REQUEST:
			// data is null when the started activity finishes without a result intent. The default
			// false means a missing extra leaves the pages untouched.
			if (data != null && data.getBooleanExtra("dataChange", false)) {
				dataChange();
			}
			break;
		}
	}
	
}
