/*
 * Shows a pull-to-refresh list of live items, fetched 20 per page from a list endpoint and opened
 * in LiveActivity on tap. onViewCreated sizes the list images from the screen height, sets up the
 * adapter and listeners, and loads page 1; a pull-down reloads page 1, and reaching the last row
 * requests the next page. pageno is the page being or last fetched, and pagecount becomes the
 * final page once a response comes back short, which stops paging until the next refresh. Both the
 * success and failure callbacks end the refresh indicator.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.adapter.LiveNewAdapter;
import com.ralnoro.jms.model.LiveIndexItem;
import com.ralnoro.jms.model.LiveIndexNew;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.HttpUtilsClient;

import java.util.List;

public class LivePicFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    /**
     * Inflated by hand rather than injected, and used as the list's empty view only after a
     * network failure.
     */
    private ImageView load_failure_image;
    
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView; // 头条listview
    /**
     * Page number sent with the next request; raised before asking for more and lowered again
     * after a failure.
     */
    private int pageno = 1;  // 默认创建页 
    /**
     * Stays at the maximum until a page holds fewer than 20 items, then is set to that page so
     * onLastItemVisible stops asking.
     */
    private int pagecount = Integer.MAX_VALUE;   // 最大值
    private BitmapUtils mBitmapUtils;
    private LiveNewAdapter mNewsAdapter;//数据

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_live_new_layout, null);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        ViewUtils.inject(this, layout);
        return layout;
    }
	
	@Override
	    public void onSaveInstanceState(Bundle outState) {
	        outState.putString("test", "test");
	    	super.onSaveInstanceState(outState);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();/*获取显示屏幕分辨率*/ 
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        WomediaApplication app = Womedia.getInstance(getActivity()).getApp();
        app.setMetric(dm);
        // Each image gets a third of the screen height after taking off what DensityUtil.dp2px
        // returns for 80; e.g. 1920 pixels less 240 gives (1920 - 240) / 3 = 560.
        int  imageHeight = (app.getMetric().heightPixels-DensityUtil.dp2px(getActivity(), 80))/3;
        
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        
        // Only pull-down refresh is enabled; later pages come from onLastItemVisible, not from a
        // pull at the bottom.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        mNewsAdapter = new LiveNewAdapter(getActivity(),imageHeight);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        // With false and then true, image loading pauses while the list flings but keeps running
        // during a plain scroll.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        
        // A new view starts a new, empty list at page 1; a paused screen keeps its rows and its page.
        pageno = 1;
        loadNews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Stores the raw list position, not the adapter index, in the shared field.
        WomediaConstants.readNewsItem = position;
        // The list position runs one ahead of the adapter index: the first item arrives as
        // position 1 and reads index 0.
        LiveIndexItem item = mNewsAdapter.getList().get(position - 1);
        
        Intent intent = new Intent(getActivity(), LiveActivity.class);
        intent.putExtra("category", item.getID());
        intent.putExtra("sharelink", item.getShare_url());
        intent.putExtra("title", item.getPost_title());
        intent.putExtra("articleId", item.getArticle_id());
        intent.putExtra("des", item.getPost_content());
        intent.putExtra("ali_url", item.getAli_url());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }
    
    private void loadNews() {
    	
    	ArrayMap<String, Object> param = new ArrayMap<String, Object>();
    	param.put("action", "list");
    	// This page size and the 20 in the short-page check in onSuccess must match, or the last
    	// page is detected at the wrong point.
    	param.put("per",20);
    	param.put("page", pageno);
    	param.put("category","1");
    	param.put("overid","6");
    	param.put("db", "jamus");
        param.put("cart", "1");
    	
    	// pageno is read here, when the URL is built, so callers set it before calling loadNews.
    	String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://api.live-host.example/api/zhibo/zhibolist.ashx", param);
		LogUtils.d("----pic------+++"+url);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					
		     	@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
		     	    try {
						
		     	    	LiveIndexNew lin = new Gson().fromJson(responseInfo.result, LiveIndexNew.class);
			    	// Only an error field equal to "0" counts as success; a null result or any
			    	// other code skips the list update.
			    	if (lin != null && "0".equals(lin.getError())) {
				    		List<LiveIndexItem> news = lin.getData();
					    	// A short or missing page marks the current page as the last; e.g.
					    	// page 3 with 12 items sets pagecount to 3, so the next scroll to the
					    	// end shows the last-page toast instead of loading.
					    	if(news == null || news.size() < 20){
					    		pagecount = pageno;
					    	}
				    	
						    // Page 1 replaces the whole list, but only when it has items, so an
						    // empty first page leaves the earlier rows on screen; later pages are
						    // appended to the adapter's own list.
						    if (pageno == 1) {
									if (news != null && news.size() > 0) {
										mNewsAdapter.setList(news);
									}
				    	    }else{
				    	    	if (news != null) {
					    	    	for (LiveIndexItem item : news) {
										mNewsAdapter.getList().add(item);
									}
				    	    	}
				    	    }
						    mNewsAdapter.notifyDataSetChanged();
						    // Hidden on any successful response, even one with no rows.
						    load_null_image.setVisibility(View.GONE);
			    	} else if (pageno > 1) {
			    		pageno--; // an error code: the page is asked for again at the next scroll
			    	}
		     	    	
		     	    }catch(Exception e){
		     	    	// Any parse or update error, including a malformed body, lands here with
		     	    	// only a toast; pageno keeps the value it had.
		     	    	Womedia.getInstance(getActivity()).toast(R.string.json_error);
		     	    }finally{
		     	    	// In finally so the refresh indicator stops whether parsing succeeded or
		     	    	// threw.
		     	    	mPullRefreshListView.onRefreshComplete();
		     	    }
				}
						
				@Override
				public void onFailure(HttpException error, String msg) {
		        	// The failed page is asked for again at the next scroll to the end.
		        	if (pageno > 1) pageno--;
		        	// Set only after a failure; the list shows the failure image while the adapter
		        	// holds no rows.
		        	mPullRefreshListView.setEmptyView(load_failure_image);load_null_image.setVisibility(View.GONE);
		        	mPullRefreshListView.onRefreshComplete();
					Womedia.getInstance(getActivity()).toast(R.string.http_error);
				}
				
		});
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pageno = 1; //下拉默认第一页
        // Reopens paging that a short page had closed, so scrolling can fetch page 2 again.
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }

    @Override
    public void onLastItemVisible() {
    	// pageno is raised before loadNews so the request asks for the next page; e.g. after page
    	// 2, with pagecount still at its maximum, page 3 is requested.
    	if(pageno < pagecount){
	        pageno++;
	        loadNews();
    	}else{
    		Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
    		// Ends the refresh indicator here, since no request is sent that would end it.
    		mPullRefreshListView.onRefreshComplete();
    	}
    }
}
