/*
 * Shows a paged PeopleVoice list, 20 rows per request, inside a pull-to-refresh list. It also has
 * a title bar whose right icon opens ReleasePeopleVoiceActivity. Unlike the view setup, loading
 * starts from onResume, so page 1 is fetched again every time the fragment resumes, including
 * after returning from the release screen. Pull-down refresh and scrolling to the last row go
 * through onRefresh and onLastItemVisible. Those handlers, together with onResume, all call
 * loadVoices and share pageno and pagecount with its asynchronous callback. That callback replaces
 * or appends rows, caps paging when a page is short, and ends the refresh indicator.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.jms.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.jms.adapter.EveryoneVoiceAdapter;
import com.ralnoro.jms.model.PeopleVoice;
import com.ralnoro.jms.model.PeopleVoices;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.UpdateThemeUtil;

import java.util.List;

public class VoiceFragment extends Fragment implements
        OnRefreshListener<ListView>, OnLastItemVisibleListener {
    /**
     * Request code passed with the release screen to startActivityForResult.
     */
    private static final int RELEASE_PEOPLE_VOICE = 1011;
    /**
     * Filled by ViewUtils.inject in onCreateView and null before it runs.
     */
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    private EveryoneVoiceAdapter adapter;
    private ImageView load_failure_image;
    private BitmapUtils mBitmapUtils;
    /**
     * Both title-bar views come from fragment_my_voice. onViewCreated sets the icon and makes the
     * bar visible.
     */
    @ViewInject(R.id.right_image)
    private ImageView right_image;
    @ViewInject(R.id.title_rl)
    private RelativeLayout title_rl;
    /**
     * A copy of the fragment's inflater that carries the theme from UpdateThemeUtil. Only the root
     * layout is inflated with it; the failure image uses the plain inflater.
     */
    private LayoutInflater localInflater;
    /**
     * One-based number of the page last requested. The callback reads it when the reply arrives.
     */
    private int pageno = 1;
    /**
     * The highest page known to exist, unbounded until a reply comes back with fewer than 20 rows.
     */
    private int pagecount = Integer.MAX_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The themed context applies to every view in the root layout inflated here.
        localInflater = inflater.cloneInContext(UpdateThemeUtil
                .UpdateFragmentTheme(getActivity()));
        View rootView = localInflater.inflate(R.layout.fragment_my_voice, null);
        load_failure_image = (ImageView) inflater.inflate(
                R.layout.load_failure_image_layout, null);
        // Also binds onClick and onItemClick through their event annotations.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @OnClick({R.id.right_image})
    public void onClick(View view) {
        // Only right_image is bound, so the switch has a single case.
        switch (view.getId()) {
            case R.id.right_image:
                Intent intent = new Intent(getActivity(),
                        ReleasePeopleVoiceActivity.class);
                startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.no_change);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils
                .configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils
                .configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        // This method loads nothing itself. The first page arrives from onResume, which runs after
        // the view is created.
        mPullRefreshListView.setMode(Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        // The two flags set when image loading through mBitmapUtils pauses while the list scrolls.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
                mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        right_image.setImageResource(R.drawable.add_subscribe_icon);
        title_rl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent i = null;
        // The adapter index is the list position minus one, so the row at position 1 is entry 0.
        PeopleVoice peopleVoice = adapter.getList().get(position - 1);
        // The string "0" leads to the detail screen with the entry serialized as JSON. Any other
        // id, null included, leads to LiveActivity with the id and address.
        if ("0".equals(peopleVoice.getZhibo_id())) {
            i = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
            i.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
        } else {
            i = new Intent(getActivity(), LiveActivity.class);
            i.putExtra("category", peopleVoice.getZhibo_id());
            i.putExtra("ali_url", peopleVoice.getAli_url());
        }
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.no_change);
    }

    @Override
    public void onLastItemVisible() {
        // pageno is raised first so the reply is appended as the next page. Once pageno reaches
        // pagecount, only a toast is shown and the indicator is cleared.
        if (pageno < pagecount) {
            pageno++;
            loadVoices();
        } else {
            Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity()
                .getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Clearing pagecount lets paging continue after an earlier short page, and pageno 1 makes
        // the reply replace the list.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadVoices();
    }

    @Override
    public void onResume() {
        // This runs on first display and on every return to the fragment, so the list is fetched
        // again each time.
        super.onResume();
        // Reloads from page 1, as a refresh does, so the reply replaces the list instead of
        // appending the current page again.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadVoices();
    }

    /**
     * Requests page pageno, 20 rows at a time, from the same endpoint as the other list but with a
     * status parameter. getUrl assembles the query from the map.
     */
    private void loadVoices() {
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("action", "list");
        params.put("per", 20);
        params.put("page", pageno);
        params.put("status", "2");
        params.put("db", "jamus");
        String url = Womedia.getInstance(getActivity()).getApp()
                .getUrl("http://m.news.example/api/c/baoliao.ashx", params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(500);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            PeopleVoices peopleVoices = JsonParser
                                    .parseJsonStrToBean(responseInfo.result,
                                            PeopleVoices.class);
                            // If error is nonzero the list is left untouched, and only the finally
                            // block runs.
                            if (peopleVoices.getError() == 0) {
                                List<PeopleVoice> list = peopleVoices.getData();
                                // If data is null or holds fewer than 20 rows, the current page
                                // becomes the last one. For example, if page 2 returns 5 rows,
                                // pagecount becomes 2 and onLastItemVisible stops requesting.
                                if (list == null || list.size() < 20)
                                    pagecount = pageno;
                                // Page 1 swaps in the new list. Later pages add their rows to the
                                // adapter's existing list.
                                if (pageno == 1)
                                    adapter.setList(list);
                                else {
                                    if (list != null)
                                        for (int i = 0; i < list.size(); i++) {
                                            adapter.getList().add(list.get(i));
                                        }
                                }
                                adapter.notifyDataSetChanged();
                                load_null_image.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Reached by any exception raised while parsing the reply or updating
                            // the adapter.
                            Womedia.getInstance(getActivity()).toast(
                                    R.string.json_error);
                        } finally {
                            // The indicator stops whether parsing succeeded, returned an error
                            // code, or threw.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The failed page is asked for again at the next scroll to the end.
                        if (pageno > 1) pageno--;
                        // The failure image is shown only while the list is empty. No toast is
                        // raised on this path.
                        mPullRefreshListView.setEmptyView(load_failure_image);
                        load_null_image.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
    }

}
