/*
 * Searches news by title. The text box, prefilled from the "searchContent" extra, is sent as a GET
 * query when the search label is tapped or the list is pulled down. The JSON reply then replaces
 * or extends the groups shown by SearchAdapter. Nothing is fetched in onCreate, so the first
 * results need a tap or a pull. pageno decides replace versus append, and pagecount records the
 * last page once a short reply arrives. Tapping a row saves it as read in the database on the app
 * executor and in readNewsMap, which the adapter also holds. It then opens a screen chosen by the
 * item's label.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.adapter.SearchAdapter;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.model.ReadNews;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述:搜索页面
 * </p>
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{

	/**
	 * Request code used when opening a news screen from the list.
	 */
	private static final int START_NEWS_REQUEST_CODE = 1009;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	@ViewInject(R.id.search_et)
	private EditText search_et;
	
	@ViewInject(R.id.search_tv)
	private TextView search_tv;
	
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	private BitmapUtils mBitmapUtils;
	private SearchAdapter mNewsAdapter;
	
	private DbUtils db;
	/**
	 * Map from id to title, shared with SearchAdapter through its constructor. onItemClick adds an
	 * entry for each opened item once its database save succeeds.
	 */
	private ArrayMap<String, String> readNewsMap;
	
	/**
	 * When pageno is 1, the next reply replaces the list; any other value appends to it. pagecount
	 * starts at Integer.MAX_VALUE, meaning no last page is known yet, and drops to pageno when a
	 * page of fewer than 20 groups arrives.
	 */
	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE; 

	/**
	 * 页面初始化
	 * @param savedInstanceState 保存页面信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
		search_et.setText(getIntent().getStringExtra("searchContent"));
		db = Womedia.getInstance(this).getApp().getDb();
		readNewsMap = new ArrayMap<String, String>();
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// Allows up to 20 image-loading threads for the list thumbnails.
		mBitmapUtils.configThreadPoolSize(20);
		// Only a pull down from the top triggers onRefresh. Reaching the bottom is handled
		// separately by onLastItemVisible.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		// Pauses thumbnail loading while the list is flung, but not during ordinary scrolling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		// Passes readNewsMap itself, so entries added later in onItemClick reach the adapter's
		// map.
		mNewsAdapter = new SearchAdapter(this, mBitmapUtils, readNewsMap, null);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		
		this.search_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the exact empty string is skipped, so text of only spaces still runs a
				// search. The request uses whatever pageno holds; onRefresh is where it is reset
				// to 1.
				if(!search_et.getText().toString().equals("")){
					loadNews();
				}
			}
		});
	}
	
	/**
	 * 设置ActionBar
	 */
	private void settingActionBar(){
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		
		right.setVisibility(View.GONE);
		
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.search_str);
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, final int readNewsItem, long arg3){
		WomediaConstants.readNewsItem = readNewsItem;
		// The position counts the pull-to-refresh header row, so the adapter index is one less.
		// For example, tapping the first result gives position 1 and index 0. Only the first News
		// in each Newses group is opened, which is why loadNews drops empty groups.
		final News news = (News) mNewsAdapter.getList().get(readNewsItem-1).getList().get(0);
		final ReadNews saveNews = new ReadNews();
		saveNews.setId(news.getId());
		saveNews.setTitle(news.getTitle()); 
		// The database write runs off the UI thread on the app executor. The map entry is added
		// only if saveOrUpdate succeeds; after a DbException the trace is printed and the item is
		// not marked in readNewsMap.
		Womedia.getInstance(this).getApp().getExecutor().execute(new Runnable() {
			
			@Override
			public void run(){
				try {
					db.saveOrUpdate(saveNews);
					readNewsMap.put(news.getId(), news.getTitle());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		
		Intent intent;
		// The branch order decides the target. Label "4" opens NewsWebviewActivity with the link,
		// and "3" opens LiveActivity. Label "2" opens SpecialActivity when the link is empty, and
		// NewsWebviewActivity otherwise. Label "1" with empty pics opens AtlasActivity. Everything
		// else, including "1" with pictures, opens NewsWebviewActivity.
		if("4".equals(news.getLabel())){
			intent = new Intent(this, NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("link", news.getLink());
			intent.putExtra("iscomment", news.isIscomment());
		}else if("3".equals(news.getLabel())){
			intent = new Intent(this, LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			intent.putExtra("articleId", news.getId());
			intent.putExtra("ali_url", news.getAli_url());
		}else if("2".equals(news.getLabel())){
			if(TextUtils.isEmpty(news.getLink())){
				intent = new Intent(this, SpecialActivity.class);
				intent.putExtra("topicid", news.getKeys());
			}else{
				intent = new Intent(this, NewsWebviewActivity.class);
				intent.putExtra("id", news.getId());
				intent.putExtra("iscomment", news.isIscomment());
			}
		}else if("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())){
			intent = new Intent(this, AtlasActivity.class);
			intent.putExtra("id", news.getId());
		}else{
			intent = new Intent(this, NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}
		// These extras are added to every intent whatever the target, so label "4" gets "link" put
		// a second time with the same value.
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		
		startActivityForResult(intent, START_NEWS_REQUEST_CODE);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Shows the current date and time, abbreviated, as the pull header's last-updated label.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resets to the first page so the reply replaces the list rather than appending.
		this.pageno = 1;
		loadNews();
	}
	
	@Override
	public void onLastItemVisible() {
		
		// Each time the last row becomes visible, this shows the last-page toast and ends any
		// refresh animation. No further page is requested from here.
		Womedia.getInstance(this).toast(R.string.is_last_page);
		mPullRefreshListView.onRefreshComplete();
	}
	
	private void loadNews() {
		ArrayMap<String, Object> map = new ArrayMap<String, Object>();
		map.put("action", "list");
		// The search text is sent as typed, untrimmed.
		map.put("title", search_et.getText().toString());
		map.put("db", "jamus");
		String url = Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/c/search.ashx", map);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							NewsesSet newsset = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
							// "error" is compared as the string "0". A null result or any other
							// error leaves the list and the empty image unchanged, while finally
							// still ends the refresh.
							if (newsset != null &&"0".equals(newsset.getError())) {
								List<Newses> newsList = newsset.getData();
								// A null or short reply marks this page as the last. For example,
								// 12 groups on page 1 sets pagecount to 1.
								if(newsList == null || newsList.size() < 20)
									pagecount = pageno;
								if(SearchActivity.this.pageno == 1){
									List<Newses> list = new ArrayList<Newses>();
									if(newsList != null){
										for(Newses newses : newsList){
											// Groups whose inner list is null or empty are dropped
											// in both branches, because onItemClick reads element
											// 0 of each group.
											if(newses.getList() != null && newses.getList().size()>0)
												list.add(newses);
										}
									}
									mNewsAdapter.setList(list);
								}
								else
									if(newsList!=null ){
										for(Newses newses : newsList){
											if(newses.getList() != null && newses.getList().size()>0)
												mNewsAdapter.getList().add(newses);
										}
									}
								mNewsAdapter.notifyDataSetChanged();
								// Hides the empty-result image after any accepted reply, even one
								// that leaves the list empty.
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							Womedia.getInstance(SearchActivity.this).toast(R.string.json_error);
						} finally {
							// Ensures the pull indicator stops even when parsing throws.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the current list stays as it is, the refresh ends
						// and the empty image is hidden.
						mPullRefreshListView.onRefreshComplete();
						load_null_image.setVisibility(View.GONE);
						Womedia.getInstance(SearchActivity.this).toast(R.string.http_error);
					}
				});
	}
	
	
}
