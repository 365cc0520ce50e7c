/*
 * Hosts a four-tab screen: a ViewPager whose pages come from four fragment classes, above a row of
 * four title texts, each with an underline view. Inflation injects the annotated views,
 * onViewCreated gathers the texts and underlines into two lists indexed like the pager pages, and
 * InitViewPager then installs the adapter and the page listener. A tab click only moves the pager,
 * and the page listener then calls updateStatus, which highlights the selected index and resets
 * the rest. The two lists, the click mapping and the page class order must stay aligned, since
 * index i in each names the same tab.
 */
package com.ralnoro.jms.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;
import com.ralnoro.jms.adapter.NewsPagerAdapter;
import com.ralnoro.jms.utils.UpdateThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends Fragment implements View.OnClickListener {
	
    @ViewInject(R.id.viewpager)
	private ViewPager mPager;  //页卡内容

    /** 二级导航全部 标题 */
    @ViewInject(R.id.live_all_tv)
	private TextView live_all_tv;
    @ViewInject(R.id.live_all_view)
	private View	live_all_view;
	
    @ViewInject(R.id.live_pic_tv)
    private TextView live_pic_tv;
    @ViewInject(R.id.live_pic_view)
	private View	live_pic_view;
    
    @ViewInject(R.id.live_video_tv)
    private TextView live_video_tv;
    @ViewInject(R.id.live_video_view)
	private View	live_video_view;
    
    @ViewInject(R.id.live_shop_tv)
    private TextView live_shop_tv;
    @ViewInject(R.id.live_shop_view)
	private View	live_shop_view;

	/**
	 * Parallel lists: index i holds the title and underline of pager page i, and updateStatus
	 * walks both together.
	 */
	private List<View> viewLists;
	private List<TextView> tvLists;
	/**
	 * Page classes in tab order, handed to the pager adapter as classes rather than instances.
	 */
	private ArrayList<Class<? extends Fragment>> fragmentList;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
    	// Clones the inflater onto the context that UpdateThemeUtil returns, so the layout's views
    	// are created with that context instead of the activity itself.
    	LayoutInflater localInflater = inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity()));
        View layout = localInflater.inflate(
                R.layout.fragment_live, null);
        
        // Fills every @ViewInject field from the inflated layout; onViewCreated, onClick and
        // updateStatus all rely on these fields being set first.
        ViewUtils.inject(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here, before InitViewPager attaches the page listener that reads them through
        // updateStatus.
        tvLists = new ArrayList<TextView>();
		viewLists = new ArrayList<View>();
        tvLists.add(live_all_tv);
        tvLists.add(live_pic_tv);
        tvLists.add(live_video_tv);
        tvLists.add(live_shop_tv);
        
        viewLists.add(live_all_view);
        viewLists.add(live_pic_view);
        viewLists.add(live_video_view);
        viewLists.add(live_shop_view);
        
        live_all_tv.setOnClickListener(this);
        live_pic_tv.setOnClickListener(this);
        live_video_tv.setOnClickListener(this);
        live_shop_tv.setOnClickListener(this);

		InitViewPager();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
    	super.onSaveInstanceState(outState);
    }
    
	@Override
	public void onClick(View v) {
		// Each tab only moves the pager; the colors change in MyOnPageChangeListener once the page
		// actually changes, so clicking the tab already shown leaves them as they are. Ids other
		// than the four tabs do nothing.
		switch(v.getId()){
		case R.id.live_all_tv:
			mPager.setCurrentItem(0);
			break;
		case R.id.live_pic_tv:
			mPager.setCurrentItem(1);
			break;
		case R.id.live_video_tv:
			mPager.setCurrentItem(2);
			break;
		case R.id.live_shop_tv:
			mPager.setCurrentItem(3);
			break;
		}
	}
	
    //初始化ViewPager
	public void InitViewPager() {
		fragmentList = new ArrayList<Class<? extends Fragment>>();
		fragmentList.add(LiveAllFragment.class);
		fragmentList.add(LivePicFragment.class);
		fragmentList.add(LiveVideoFragment.class);
		fragmentList.add(LiveShopFragment.class );
		// The child fragment manager keeps the page fragments nested under this fragment, so they
		// follow its lifecycle.
		mPager.setAdapter(new NewsPagerAdapter(getChildFragmentManager(),
				fragmentList));
		// Page 0 is colored by hand here because the listener is attached only afterwards and gets
		// no selection event for the first page.
		mPager.setCurrentItem(0);
		live_all_tv.setTextColor(getResources().getColor(R.color.them_color));
		live_all_view.setBackgroundColor(getResources().getColor(R.color.them_color));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/***
	 * ViewPager 选项卡切换效果
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageSelected(int position) {
			// Positions 0 to 3 pass straight through to updateStatus; any other position leaves
			// the colors unchanged.
			switch (position) {
			case 0:
				updateStatus(0);
				break;
			case 1:
				updateStatus(1);
				break;
			case 2:
				updateStatus(2);
				break;
			case 3:
				updateStatus(3);
				break;
		    }
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	/**
	 * Theme color on the text and underline at index, black text and a white underline everywhere
	 * else; e.g. index 2 highlights the video tab and resets the other three. An index outside
	 * 0..3 resets all four.
	 */
	public void updateStatus(int index ) {
		for (int i = 0; i < tvLists.size(); i++) {
			if (i == index) {
				tvLists.get(i).setTextColor(getResources().getColor(R.color.them_color));
				viewLists.get(i).setBackgroundColor(getResources().getColor(R.color.them_color));
			} else {
				tvLists.get(i).setTextColor(getResources().getColor(R.color.black));
				viewLists.get(i).setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
    
    @Override
    public void onPause() {
        super.onPause();
    }
}
