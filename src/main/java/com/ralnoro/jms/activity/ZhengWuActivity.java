/*
 * Shows a paged grid of news groups, four columns wide, fetched from a list API. Pull-to-refresh
 * reloads the first page, and reaching the last item fetches the next page. pageno and pagecount
 * are shared state: loadNews asks for page pageno, and a page with fewer than 20 groups sets
 * pagecount to that page. onLastItemVisible moves on only while pageno is below pagecount, and
 * onRefresh resets both. Page 1 replaces the adapter's list and later pages append to it. In both
 * cases groups with an empty inner list are dropped. Tapping a cell opens the first news item of
 * its group, in an activity chosen by the item's label.
 */
package com.ralnoro.jms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.ZhengwuAdapter;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.pull_to_refresh_gridview_layout)
public class ZhengWuActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<GridView>, PullToRefreshBase.OnLastItemVisibleListener{
    @ViewInject(R.id.pull_to_refresh_gridview)
    private PullToRefreshGridView mPullRefreshGridView;
    private int pageno =1;
    /**
     * Integer.MAX_VALUE means the last page is not known yet. It is lowered to the current page
     * once a short page arrives.
     */
    private int pagecount=Integer.MAX_VALUE;
    private ZhengwuAdapter adapter;
    private BitmapUtils mBitmapUtils;
    /**
     * The adapter is given the same column count as the grid.
     */
    private int numColumns=4;
    private LayoutInflater inflater;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    /**
     * Inflated without a parent. It becomes the grid's empty view only after a failed request.
     */
    private ImageView load_failure_image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        settingActionBar();
        if(inflater==null){
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout,null);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
     // 设置默认加载失败图片
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshGridView.setPullToRefreshOverScrollEnabled(true);
        mPullRefreshGridView.getRefreshableView().setNumColumns(numColumns);
        adapter=new ZhengwuAdapter(this, mBitmapUtils,numColumns,0.75f);
        mPullRefreshGridView.setAdapter(adapter);
        
        // The two flags leave image loading running during a touch scroll and pause it during a
        // fling.
        mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshGridView.setOnLastItemVisibleListener(this);
        mPullRefreshGridView.setOnRefreshListener(this);
        loadNews();
        mPullRefreshGridView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the first news item of the first group. This needs at least one loaded
                // group.
                News news = adapter.getList().get(0).getList().get(0);
                Intent intent=new Intent(ZhengWuActivity.this, ShowElectronicNewspaperActivity.class);
                intent.putExtra("news", JsonParser.parseBeanToJson(news));
                startActivity(intent);
                ZhengWuActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });
    }
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZhengWuActivity.this.finish();
                ZhengWuActivity.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(getResources().getString(R.string.govement_str));
    }
    /**
     * Asks for 20 groups per page. The size < 20 check in onSuccess must match this value, or
     * paging stops too early or too late.
     */
    private void loadNews(){
        ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
        arrayMap.put("action", "list");
        arrayMap.put("per", 20);
        arrayMap.put("page", pageno);
        arrayMap.put("category",  "2136");
        arrayMap.put("db","jamus");
        String url = Womedia.getInstance(ZhengWuActivity.this).getApp().getUrl("http://m.portal.example/api/c/posts2021.ashx",arrayMap);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            
            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                try {
                    NewsesSet newses_Set= JsonParser.parseJsonStrToBean(resp.result, NewsesSet.class);
                    // Only a parsed set whose error field equals "0" changes the list. Any other
                    // reply leaves the list as it was and only ends the refresh.
                    if(newses_Set!=null&&"0".equals(newses_Set.getError())){
                        List<Newses> newses = newses_Set.getData();
                        // Example: pageno 3 returns 12 groups, so pagecount becomes 3 and the next
                        // onLastItemVisible shows the last-page toast. A null data list also ends
                        // paging.
                        if(newses==null||newses.size()<20){
                            pagecount=pageno;
                        }
                        
                        if(pageno==1){
                            // Page 1 builds a new filtered list, so a pull refresh replaces the
                            // old groups and does not append to them.
                            List<Newses> allnewses = new ArrayList<Newses>();
                            if (newses!=null) {
                                for (Newses newses2 : newses) {
                                    if(newses2.getList()!=null&&newses2.getList().size()>0){
                                        allnewses.add(newses2);
                                    }
                                }
                            }
                        adapter.setList(allnewses);
                        }else{
                            if (newses!=null) {
                                for (Newses newses2 : newses) {
                                    if(newses2.getList()!=null&&newses2.getList().size()>0){
                                        // Later pages are added straight into the adapter's own
                                        // list, so that list must be mutable.
                                        adapter.getList().add(newses2);
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        load_null_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A parse failure only shows a toast. The finally block ends the refresh
                    // indicator both on success and on error.
                    Womedia.getInstance(ZhengWuActivity.this).toast(R.string.json_error);
                }finally{
                    mPullRefreshGridView.onRefreshComplete();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // The failed page is asked for again at the next scroll to the end.
                if (pageno > 1) pageno--;
                // The failure image becomes the grid's empty view, so it shows only while the grid
                // has no items.
                mPullRefreshGridView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshGridView.onRefreshComplete();
                Womedia.getInstance(ZhengWuActivity.this).toast(R.string.http_error);
            }
        });
    }
    
    @OnItemClick(R.id.pull_to_refresh_gridview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes groups, and only the first news item of a group is opened. Label "4"
        // goes to VideoActivty. Label "3" goes to LiveActivity, with keys sent as category. Label
        // "2" goes to SpecialActivity when the link is empty, and to NewsWebviewActivity
        // otherwise. Label "1" with no pics goes to AtlasActivity. Every other case goes to
        // NewsWebviewActivity.
        News news = adapter.getList().get(position).getList().get(0);
        Intent intent;
        if("4".equals(news.getLabel())){
            intent=new Intent(this, VideoActivty.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        }else if("3".equals(news.getLabel())){
            //直播
            intent =new Intent(this,LiveActivity.class);
            intent.putExtra("category", news.getKeys());
            intent.putExtra("ali_url", news.getAli_url());
        }else if("2".equals(news.getLabel())){
            if(TextUtils.isEmpty(news.getLink())){
                //专题
                intent =new Intent(this,SpecialActivity.class);
                intent.putExtra("topicid", news.getKeys());
            }else{
                intent=new Intent(this, NewsWebviewActivity.class);
                intent.putExtra("id", news.getId());
                intent.putExtra("iscomment", news.isIscomment());
            }
        }else if("1".equals(news.getLabel())&&TextUtils.isEmpty(news.getPics())){
            //图集
            intent =new Intent(this,AtlasActivity.class);
            intent.putExtra("id", news.getId());
        }else{
            //正文
            intent=new Intent(this, NewsWebviewActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        }
        // These extras are added whichever activity was chosen.
        intent.putExtra("link", news.getLink());
        intent.putExtra("sharelink", news.getShare_url());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("sharePic", news.getPic());
        intent.putExtra("des", news.getDes());
        startActivity(intent);
        ZhengWuActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
        
    }
    
    @Override
    public void onLastItemVisible() {
        // Example: pageno 2 with pagecount still MAX_VALUE becomes 3 and loads. When pageno has
        // reached pagecount, the toast shows and the indicator is closed.
        if(pageno<pagecount){
            pageno=pageno+1;
            loadNews();
        }else{
            Womedia.getInstance(ZhengWuActivity.this).toast(R.string.is_last_page);
            mPullRefreshGridView.onRefreshComplete();
        }
    }
    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // 更新显示上次更新的label.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pageno=1;
        // Resetting pagecount lets a list that ended early be paged again after a refresh.
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }
}
