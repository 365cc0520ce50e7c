/*
 * Shows the paged news list of one topic, named by the "topicid" extra, with pull-to-refresh. The
 * user can share the topic link from the action bar. loadNews requests page pageno at 20 groups
 * per page. A pull resets to page 1 and replaces the list; reaching the last item advances pageno
 * and appends. pagecount begins at Integer.MAX_VALUE and becomes pageno once a page returns fewer
 * than 20 groups, which stops further paging. A tapped row opens an activity chosen by its first
 * news item's label, and onActivityResult passes results on to the share SDK.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.SpecialAdapter;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SpecialActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    private BitmapUtils mBitmapUtils;

    /**
     * pageno is the 1-based page last requested. Failed loads step it back so the same page is
     * requested again.
     */
    private int pageno = 1;

    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;

    /**
     * This view is inflated in code rather than injected. It becomes the list's empty view after a
     * network failure.
     */
    private ImageView load_failure_image;

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    private SpecialAdapter mNewsAdapter;

    private String topicid;
    private String title;
    private String sharelink;
    private String des;

    /**
     * Integer.MAX_VALUE means the last page is not yet known.
     */
    private int pagecount = Integer.MAX_VALUE;
    private UMShareListener mUMShareListener;
    private ShareAction mShareAction;
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    private UMImage shareImage;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        load_failure_image = (ImageView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_failure_image_layout, null);
        topicid = getIntent().getStringExtra("topicid");
        title = getIntent().getStringExtra("title");
        sharelink = getIntent().getStringExtra("sharelink");
        des = getIntent().getStringExtra("des");
        link = getIntent().getStringExtra("link");
        String sharePic = getIntent().getStringExtra("sharePic");
        // With no "sharePic" extra, the launcher icon is used as the share image.
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(this, sharePic);
        }
        settingActionBar();
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA media) {
                Womedia.getInstance(SpecialActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                Womedia.getInstance(SpecialActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
        };

        // Opened by the right button. Each platform pick shares a web link built from the
        // "sharelink" and "title" extras, through a new ShareAction bound to that platform.
        mShareAction = new ShareAction(SpecialActivity.this)
                .setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb(sharelink);
                        web.setTitle(title);
                        new ShareAction(SpecialActivity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mUMShareListener)
                                .share();
                    }
                });

        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        // The same placeholder is shown while a thumbnail loads and when loading fails. Up to 20
        // threads load images at once.
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);

        // Only the pull from the top is enabled. Later pages come from the last-item listener, not
        // from a pull at the bottom.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        mNewsAdapter = new SpecialAdapter(this, mBitmapUtils, topicid);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        // The flags are pauseOnScroll false and pauseOnFling true, so image loading pauses only
        // while the list is flung.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);

        loadNews();
    }

    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by this button reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });

        right.setImageResource(R.drawable.news_share_icon_white);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareAction.open();
            }
        });
        // The action bar title is hidden, so no title is shown for the topic.
        actionBarTitle.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull header with the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Both values are reset so that paging works out the last page again from the fresh
        // results.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }

    @Override
    public void onLastItemVisible() {
        // If page 3 returned 12 groups, pagecount is 3. The next end-of-list reach then finds 3 <
        // 3 false, shows the last-page toast and ends the refresh indicator.
        if (pageno < pagecount) {
            ++pageno;
            loadNews();
        } else {
            Womedia.getInstance(this).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // PullToRefreshListView puts its own header at position 0, so data rows start at 1. Only
        // the first News of a group decides where the tap leads.
        News news = mNewsAdapter.getList().get(position - 1).getList().get(0);
        Intent intent;
        String label = news.getLabel();
        // Label "4" and anything unmatched open the web view. "3" opens live with keys as
        // category. "2" opens another SpecialActivity with keys as topicid. "1" opens the atlas
        // only when pics is empty, and goes to the web view otherwise.
        if ("4".equals(label)){//rich
            intent = new Intent(SpecialActivity.this, NewsWebviewActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        }else if ("3".equals(label)){//live
            intent = new Intent(SpecialActivity.this, LiveActivity.class);
            intent.putExtra("category", news.getKeys());
            intent.putExtra("ali_url", news.getAli_url());
        } else if ("2".equals(label)){//special
            intent = new Intent(SpecialActivity.this, SpecialActivity.class);
            intent.putExtra("topicid", news.getKeys());
        } else if ("1".equals(label) && TextUtils.isEmpty(news.getPics())){//atlas
            intent = new Intent(SpecialActivity.this, AtlasActivity.class);
            intent.putExtra("id", news.getId());
        } else {//article
            intent = new Intent(SpecialActivity.this, NewsWebviewActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        }
        // These extras are added for every target, on top of the ones chosen per label.
        intent.putExtra("link", news.getLink());
        intent.putExtra("sharelink", news.getShare_url());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("sharePic", news.getPic());
        intent.putExtra("des", news.getDes());
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    private void loadNews() {
        // per 20 must match the threshold in onSuccess, which takes a shorter page as the last
        // one.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("action", "list");
        params.put("per", 20);
        params.put("page", pageno);
        params.put("category", 0);
        params.put("topicid", topicid);
        params.put("db", "jamus");
        // The request URL comes from the app's getUrl, given this base address and the parameters
        // above.
        String url = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/c/posts2021.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                    // Any error code other than "0" leaves the list unchanged with no message, and a
                    // later page is asked for again; the finally block still ends the refresh.
                    if (newsesSet != null && "0".equals(newsesSet.getError())) {
                        List<Newses> list = newsesSet.getData();
                        // The check counts groups before the empty ones are dropped. A page of 20
                        // groups, some of them empty, still counts as full.
                        if (list == null || list.size() < 20) {
                            pagecount = pageno;
                        }
                        // Page 1 replaces the adapter's list. Later pages are added to the list
                        // the adapter returns.
                        if (pageno == 1) {
                            List<Newses> newsesList = new ArrayList<>();
                            if (list != null) {
                                for (Newses newses : list){
                                    // Groups with a null or empty inner list are dropped.
                                    // onItemClick depends on this, because it reads get(0) of the
                                    // inner list.
                                    if (newses.getList() != null && newses.getList().size() > 0){
                                        newsesList.add(newses);
                                    }
                                }
                            }
                            mNewsAdapter.setList(newsesList);
                        } else {
                            if (list != null) {
                                for (Newses newses : list){
                                    if (newses.getList() != null && newses.getList().size() > 0){
                                        mNewsAdapter.getList().add(newses);
                                    }
                                }
                            }
                        }
                        mNewsAdapter.notifyDataSetChanged();
                        // After a good reply the no-content image is hidden, even when the
                        // filtered list is empty.
                        load_null_image.setVisibility(View.GONE);
                    } else if (pageno > 1) {
                        pageno--;
                    }
                } catch (Exception e) {
                    // Malformed JSON only shows a toast. The finally block still stops the refresh
                    // indicator.
                    Womedia.getInstance(SpecialActivity.this).toast(R.string.json_error);
                } finally {
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The failed page is asked for again at the next scroll to the end.
                if (pageno > 1) pageno--;
                // ListView shows the empty view only while the adapter has no rows. Lists that
                // already have rows stay visible after a failure.
                mPullRefreshListView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshListView.onRefreshComplete();
                Womedia.getInstance(SpecialActivity.this).toast(R.string.http_error);
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives results from the apps it launched for a share through this call.
        // Without it, the share callbacks may not fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
