/*
 * Shows the signed-in user's own posted items in a pull-to-refresh list, fetched from a web
 * service twenty at a time. If no user id is stored at creation it opens the login screen, and
 * each fetch checks the user again, only ending the refresh indicator when none is set. Paging
 * state lives in pageno and pagecount: a pull-down or a resume resets them and loads page 1,
 * reaching the last row asks for the next page, and each reply either replaces the adapter's list
 * (page 1) or appends to it. Tapping a row opens a web detail screen or a live screen.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.EveryoneVoiceAdapter;
import com.ralnoro.jms.model.PeopleVoice;
import com.ralnoro.jms.model.PeopleVoices;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.List;

@ContentView(R.layout.fragment_my_voice)
public class MyVoiceActivity extends ActionBarBaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;

    private int pageno = 1;/*请求web的页码*/
    /**
     * Last page known to exist. It starts at the largest int so paging is open-ended until a reply
     * brings fewer than 20 items; then it is set to the page just loaded and onLastItemVisible
     * stops asking.
     */
    private int pagecount = Integer.MAX_VALUE;
    private EveryoneVoiceAdapter adapter;
    private ImageView load_failure_image;
    /**
     * Request code for both the login screen opened from onCreate and the posting screen; onResume
     * reloads the list whatever those screens return.
     */
    private static final int RELEASE_PEOPLE_VOICE = 1011;
    private static final int MYVOICE_RETURN = 300;
    private BitmapUtils mBitmapUtils;
    private static final int BAOLIAO_LOGIN_REQUEST = 1017;
    private static final int SEND_LOGIN_REQUEST = 1018;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        User user = Womedia.getInstance(this).getApp().getUser_2();
        // With no user or an empty id the login screen is started, but onCreate still sets up the
        // list; the load in onResume then finds no user and only ends the refresh.
        if(user==null||TextUtils.isEmpty(user.getUser_id())){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("myvoice","myvoice");
            startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
        }
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        // Only pull-down refresh is enabled; further pages come from onLastItemVisible, not from a
        // pull at the end.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        adapter = new EveryoneVoiceAdapter(this, mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        // Image loading keeps going during a plain scroll but is paused while the list is flung
        // (third argument true).
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
                mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        actionBarTitle.setText(getResources().getString(R.string.voice_person_str));
        right.setImageResource(R.drawable.add_subscribe_icon);
    }

    @OnClick({R.id.right_image})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_image:
                Intent intent1 = new Intent(this,
                        ReleasePeopleVoiceActivity.class);
                startActivityForResult(intent1, RELEASE_PEOPLE_VOICE);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
        }


    }

    private void loadMyVoices() {
        User user = Womedia.getInstance(this).getApp().getUser_2();
        // Same user check as onCreate, with the id trimmed; ending the refresh here keeps the pull
        // indicator from spinning when nobody is signed in.
        if (user == null || user.getUser_id() == null || "".equals(user.getUser_id().trim())) {
            mPullRefreshListView.onRefreshComplete();
        } else {
            // Page size 20 here must match the 20 the reply check compares against, or the end of
            // the list is detected at the wrong page.
            ArrayMap<String, Object> params = new ArrayMap<String, Object>();
            String url = "http://m.nmun.cn/api/c/baoliao.ashx";
            params.put("action", "list");
            params.put("per", 20);
            params.put("page", pageno);
            params.put("user_id", user.getUser_id());
            params.put("db", "jamus");
            url = Womedia.getInstance(this).getApp().getUrl(url, params);
            HttpUtils hs = new HttpUtils();
            // Cached GET replies expire after 500 ms, so a later refresh of the same page goes
            // back to the network.
            hs.configDefaultHttpCacheExpiry(500);
            hs.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(responseInfo.result, PeopleVoices.class);
                        // Only a reply whose error field is 0 changes the list; any other value
                        // leaves it as it was, though the finally block still ends the refresh.
                        if (peopleVoices.getError() == 0) {
                            List<PeopleVoice> list1 = peopleVoices.getData();
                            // A short or missing page marks the end: on page 3 a reply of 7 items
                            // sets pagecount to 3, so the next onLastItemVisible shows the
                            // last-page toast instead of loading page 4.
                            if (list1 == null || list1.size() < 20) {
                                pagecount = pageno;
                            }
                            // Page 1 replaces the whole list, possibly with null; later pages are
                            // appended item by item to the adapter's own list.
                            if (pageno == 1) {
                                adapter.setList(list1);
                            } else if (list1 != null) {
                                for (PeopleVoice item : list1) {
                                    adapter.getList().add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            load_null_image.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A parse failure or any exception while updating the list shows a JSON
                        // error toast and leaves the earlier rows in place.
                        Womedia.getInstance(MyVoiceActivity.this)
                                .toast(R.string.json_error);
                    } finally {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // The failed page is asked for again at the next scroll to the end.
                    if (pageno > 1) pageno--;
                    mPullRefreshListView.setEmptyView(load_failure_image);
                    load_null_image.setVisibility(View.GONE);
                    mPullRefreshListView.onRefreshComplete();
                }
            });
        }
    }

    public void refresh() {
        loadMyVoices();
    }

    @OnItemClick({R.id.pull_to_refresh_listview})
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The pull-to-refresh list puts its header at position 0, so data rows start at 1 and
        // position - 1 indexes the adapter's list.
        PeopleVoice obj = adapter.getList().get(position - 1);
        Intent intent = null;
        // A zhibo_id of "0" opens the detail screen with the item serialized to JSON, which
        // PeopleVoiceDetailsActivity parses back; any other value goes to the live screen as its
        // category, with the item's ali_url.
        if ("0".equals(obj.getZhibo_id())) {
            intent = new Intent(this, PeopleVoiceDetailsActivity.class);
            intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(obj));
        } else {
            intent = new Intent(this, LiveActivity.class);
            intent.putExtra("category", obj.getZhibo_id());
            intent.putExtra("ali_url", obj.getAli_url());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public void onLastItemVisible() {
        // One more page is requested each time the last row shows, while pageno is below
        // pagecount; once a short page has set pagecount, this toasts instead.
        if (pageno < pagecount) {
            pageno++;
            loadMyVoices();
        } else {
            Womedia.getInstance(MyVoiceActivity.this).toast(
                    R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting both counters starts paging over, so the page-1 reply replaces the list and a
        // new short page can set the end again.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadMyVoices();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including after returning from login or posting. It starts
        // again at page 1, as a refresh does, so the reply replaces the list.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadMyVoices();
    }
}
