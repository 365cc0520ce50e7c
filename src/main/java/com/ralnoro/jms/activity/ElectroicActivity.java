/*
 * Shows a paged list of electronic newspaper issues: the first issue is shown large at the top,
 * and the rest appear in a two-column grid. onCreate stores the screen metrics, sets up the image
 * loader, the pull-to-refresh scroll view and the grid adapter, and loads page 1. Pulling down
 * resets paging and replaces the list, and pulling up appends the next page until a page comes
 * back short. Issues with no articles are dropped on load, because the icon click and the grid
 * click both open the first article of an issue.
 */
package com.ralnoro.jms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.ElectronicAdatper;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子报界面
 *
 */
@ContentView(R.layout.activity_electronic_newspaper)
public class ElectroicActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>{

	@ViewInject(R.id.electronic_scroll)
	private PullToRefreshScrollView electronic_scroll;
	@ViewInject(R.id.elect_icon)
	private ImageView elect_icon;
	@ViewInject(R.id.elect_name)
	private TextView elect_name;
	@ViewInject(R.id.pull_to_refresh_gridview)
	private MyGridView pull_to_refresh_gridview;

	private static final int NUM_COLUMNS = 2;

	private BitmapUtils mBitmapUtils;

	private ElectronicAdatper adapter;
	private String name;
	private LayoutInflater inflater;
	private ImageView load_failure_image;

	private int pageno = 1;
	/**
	 * Set to the current page once a page returns fewer than 20 issues. It is reset only by a
	 * pull-down.
	 */
	private int pagecount = Integer.MAX_VALUE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The stored metrics give setContent the screen height it uses.
		Womedia.getInstance(this).getApp().setMetric(dm);

		name = getIntent().getStringExtra("name");

		if (TextUtils.isEmpty(name)) {
			name = getResources().getString(R.string.app_name);
		}

		settingActionBar();
		
		if(inflater == null){
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);

		// 初始化bitmapUtils
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_list_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_list_image);
		mBitmapUtils.configThreadPoolSize(20);

		electronic_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		electronic_scroll.setOnRefreshListener(this);

		// Passes the column count and a fixed float to the adapter; the value stands as given.
		adapter = new ElectronicAdatper(this, mBitmapUtils, NUM_COLUMNS, 1.5384616F);
		pull_to_refresh_gridview.setAdapter(adapter);
		
		loadElectronicNewspaper();
		
		elect_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Before the first issue has loaded, or after a load without issues, there is none to open.
				if (adapter.getList() == null || adapter.getList().isEmpty()) {
					return;
				}
				// The top icon always opens the first article of issue 0.
				News news = adapter.getList().get(0).getList().get(0);
				Intent intent = new Intent(ElectroicActivity.this, ShowElectronicNewspaperActivity.class);
				intent.putExtra("news", JsonParser.parseBeanToJson(news));
				ElectroicActivity.this.startActivity(intent);
				ElectroicActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
	};

	private void settingActionBar() {
		// 设置返回键
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ElectroicActivity.this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});

		// 设置右边控件
		right.setVisibility(View.GONE);

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(name);
	}
	
	private void loadElectronicNewspaper(){
		
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", "jamus");
		
		String url = "http://m.campus-news.example/api/epaper/posts.ashx";
		
		url = Womedia.getInstance(this).getApp().getUrl(url, params);
		
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The failed page is asked for again at the next scroll to the end.
				if (pageno > 1) pageno--;
				electronic_scroll.onRefreshComplete();
				Womedia.getInstance(ElectroicActivity.this).toast(R.string.http_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				try {
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(arg0.result, NewsesSet.class);
					
					// Here error is compared as the string "0". A null parse result leaves the
					// grid unchanged.
					if(newsesSet != null && "0".equals(newsesSet.getError())){
						
						List<Newses> list = newsesSet.getData();
						// A page of fewer than 20 issues, or no page at all, marks pageno as the
						// last page.
						if(list == null || list.size() < 20){
							pagecount = pageno;
						}
						
						// Page 1 builds a new filtered list so that old issues are discarded;
						// later pages append to the existing list.
						if(pageno == 1){
							List<Newses> newList = new ArrayList<Newses>();
							if(list != null){
								for(Newses newses : list){
									// Skipping issues with no articles keeps every kept entry safe
									// for getList().get(0).
									if(newses.getList() != null && newses.getList().size() > 0){
										newList.add(newses);
									}
								}
							}
							adapter.setList(newList);
						}else{
							if(list != null){
								for(Newses newses : list){
									if(newses.getList() != null && newses.getList().size() > 0){
										adapter.getList().add(newses);
									}
								}
							}
						}
						
						adapter.notifyDataSetChanged();
					}
					
					
				} catch (Exception e) {
					Womedia.getInstance(ElectroicActivity.this).toast(R.string.json_error);
				} finally{
					// Runs on every success and parse-error path, so both pull directions are
					// always closed.
					electronic_scroll.onRefreshComplete();
				}
				
			}});
	}

	@OnItemClick(R.id.pull_to_refresh_gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Grid cells are shifted by one issue, so tapping the cell at position 0 opens issue 1,
		// since the top icon already opens issue 0.
		int pos = position + 1;
		
		// If the shifted index equals the list size, which is one past the last issue, nothing is
		// opened.
		if(pos == adapter.getList().size()){
			return ;
		}
		
		News news = adapter.getList().get(pos).getList().get(0);
		Intent intent = new Intent(this, ShowElectronicNewspaperActivity.class);
		intent.putExtra("news", JsonParser.parseBeanToJson(news));
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	public void setContent(String pic, String name) {
		// Sizes the top image to fill the screen below the action bar. For example, if
		// heightPixels is 1920, the left button is 120 px tall and 70 dp converts to 210 px, the
		// image is 1590 px tall. It is measured from left's current height, so it reads 0 before
		// layout.
		int height = Womedia.getInstance(this).getApp().getMetric().heightPixels - left.getHeight() - DensityUtil.dp2px(this, 70);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		layoutParams.setMargins(DensityUtil.dp2px(this, 10), DensityUtil.dp2px(this, 10), DensityUtil.dp2px(this, 10), 0);
		elect_icon.setLayoutParams(layoutParams);
		elect_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mBitmapUtils.display(elect_icon, pic);
		elect_name.setText(name);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Update the LastUpdatedLabel
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);

		// Both counters are reset so that a list which had reached its last page can be paged
		// again after a refresh.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadElectronicNewspaper();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Advances one page per pull-up. Once pagecount is reached it only shows the last-page
		// toast and closes the footer.
		if (pageno < pagecount) {
			pageno += 1;
			loadElectronicNewspaper();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			electronic_scroll.onRefreshComplete(); 
		}
	}
}
