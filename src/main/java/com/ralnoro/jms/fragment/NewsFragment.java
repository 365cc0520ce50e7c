/*
 * Shows a paged, pull-to-refresh list of news groups for one category and opens the tapped item in
 * a detail screen chosen by its label. onActivityCreated starts InitAsyncTask, which loads the ids
 * of read news from the database in the background. On the main thread it then parses the category
 * from the arguments, builds the adapter, and either rebuilds groups from cached rows (InitFromDb)
 * or calls loadNews. loadNews calls the district search endpoint or the category endpoint. Page 1
 * replaces the list and hands the raw result to DbOpt on the app executor, which rewrites the
 * cached rows; later pages append. pageno and pagecount are shared by pull-to-refresh,
 * scroll-to-end and the HTTP callbacks.
 */
package com.ralnoro.jms.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.activity.AtlasActivity;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.SelectDistrictActivity;
import com.ralnoro.jms.activity.SpecialActivity;
import com.ralnoro.jms.adapter.NewsAdapter;
import com.ralnoro.jms.model.DistrictEntity;
import com.ralnoro.jms.model.Huodong;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.model.ReadNews;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.UpdateThemeUtil;
import com.ralnoro.jms.widget.SimpleMarqueeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull from the top calls onRefresh, which restarts at page 1; reaching the last row calls
 * onLastItemVisible, which asks for the next page.
 */
public class NewsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    private DbUtils db;
    private BitmapUtils mBitmapUtils;

    /**
     * Maps news id to title for every item already read. It is created in InitAsyncTask's
     * background step and the same instance is given to NewsAdapter; onItemClick adds to it from
     * an executor thread.
     */
    private ArrayMap<String, String> readNewsMap;

    /**
     * 1-based number of the last page requested; onLastItemVisible raises it before loading, and
     * onFailure lowers it again.
     */
    private int pageno = 1;
    /**
     * Integer.MAX_VALUE means no end has been seen yet. It drops to pageno when a page returns
     * null data or fewer than 20 groups. For example, if page 3 returns 12 groups, pagecount
     * becomes 3 and the next scroll to the end only shows the last-page toast.
     */
    private int pagecount = Integer.MAX_VALUE;
    /**
     * Null until InitAsyncTask.onPostExecute parses it from the arguments, so loadNews and
     * InitFromDb must not run before that.
     */
    private NewsClassify newsClassify;
    private NewsAdapter mNewsAdapter;
    private LayoutInflater mInflater;
    /**
     * Both request codes are matched in onActivityResult to tell a closed news screen from a
     * district selection.
     */
    private static final int START_NEWS_REQUEST_CODE = 1009;
    private static final int REQUEST_CODE_SELECT_DISTRICT = 2222;
    private InitAsyncTask mInitAsyncTask;
    private InitFromDb mInitFromDb;
    private ImageView load_failure_image;

    @ViewInject(R.id.btn_change_district)
    private Button mBtnChangeDistrict; // 选择区县Btn

    /**
     * Set only for category "797". A value other than null, the all-district string or "县区" makes
     * loadNews use the district search endpoint.
     */
    private String mCurrentDistrict; // 当前区县

    // newInstance constructor for creating fragment with arguments
    public static synchronized NewsFragment newInstance(NewsClassify newsClassify) {
        // The category is stored as JSON in the arguments so that a re-created fragment can parse
        // it again in InitAsyncTask.
        NewsFragment newsFragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("newsClassify", JsonParser.parseBeanToJson(newsClassify));
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    public NewsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
        // Rows built by the adapter use this themed clone, while the fragment's own layout uses
        // the plain inflater.
        mInflater = inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity()));
        // Inflated without a parent; it is attached only as the list's empty view when a request
        // fails.
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        ViewUtils.inject(this, view);
        db = Womedia.getInstance(getContext()).getApp().getDb();
        WomediaConstants.readNewsItem = -1; // 把标记设置成初始值

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getContext());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        // Image loading pauses during flings but not during ordinary scrolling.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false,
                true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here so that the injected views from onCreateView and the mBitmapUtils setup
        // from onViewCreated already exist when the task's onPostExecute uses them.
        mInitAsyncTask = new InitAsyncTask();
        mInitAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled; their onPostExecute methods also check isAdded, because they
        // may finish after the fragment has gone.
        if (mInitFromDb != null) {
            mInitFromDb.cancel(true);
        }
        if (mInitAsyncTask != null) {
            mInitAsyncTask.cancel(true);
        }
    }

    @OnItemClick(android.R.id.list)
    public void onItemClick(AdapterView<?> arg0, View item, int position, long id) {
        // This is the ListView position, which counts the refresh header, so the adapter index is
        // position - 1. The first data row is position 1, which is index 0.
        WomediaConstants.readNewsItem = position;
        final Newses newses = mNewsAdapter.getList().get(position - 1);
        List<Huodong> listHuodongs = newses.getList();
        final News news;
        // A "kuaixun" row cycles through its items in a marquee, so the item on screen is taken as
        // displayed child modulo the item count. Child 5 with 3 items opens item 2.
        if (newses.getType().equals("kuaixun")) {
            SimpleMarqueeView alv = item
                    .findViewById(R.id.simple_marquee_view);
            news = listHuodongs.get(alv.getDisplayedChild() % listHuodongs.size());
        } else {
            news = listHuodongs.get(0);
        }
        // The read record is written off the main thread, and readNewsMap is updated only if the
        // database save does not throw.
        final ReadNews saveNews = new ReadNews();
        saveNews.setId(news.getId());
        saveNews.setTitle(news.getTitle());
        Womedia.getInstance(getContext()).getApp().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    db.saveOrUpdate(saveNews);
                    readNewsMap.put(news.getId(), news.getTitle());
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        Intent intent;
        // Routing by label: "4" opens the web view; "3" opens the live screen with keys as
        // category; "2" opens the special-topic screen unless a link is set; "1" opens the atlas
        // unless pics is set; anything else opens the web view.
        if ("4".equals(news.getLabel())) {
            intent = new Intent(getContext(), NewsWebviewActivity.class);
            intent.putExtra("id", news.getId());
            intent.putExtra("iscomment", news.isIscomment());
        } else if ("3".equals(news.getLabel())) {
            intent = new Intent(getContext(), LiveActivity.class);
            intent.putExtra("category", news.getKeys());
            intent.putExtra("articleId", news.getId());
            intent.putExtra("ali_url", news.getAli_url());
        } else if ("2".equals(news.getLabel())) {
            if (TextUtils.isEmpty(news.getLink())) {
                intent = new Intent(getContext(), SpecialActivity.class);
                intent.putExtra("topicid", news.getKeys());
            } else {
                intent = new Intent(getContext(), NewsWebviewActivity.class);
                intent.putExtra("id", news.getId());
                intent.putExtra("iscomment", news.isIscomment());
            }
        } else {
            if ("1".equals(news.getLabel())) {
                if (TextUtils.isEmpty(news.getPics())) {
                    intent = new Intent(getContext(), AtlasActivity.class);
                    intent.putExtra("id", news.getId());
                } else {
                    intent = new Intent(getContext(), NewsWebviewActivity.class);
                    intent.putExtra("id", news.getId());
                    intent.putExtra("iscomment", news.isIscomment());
                }
            } else {
                intent = new Intent(getContext(), NewsWebviewActivity.class);
                intent.putExtra("id", news.getId());
                intent.putExtra("iscomment", news.isIscomment());
            }
        }
        // These extras are added to every target, whichever branch built the intent.
        intent.putExtra("link", news.getLink());
        intent.putExtra("sharelink", news.getShare_url());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("sharePic", news.getShare_pic());
        intent.putExtra("des", news.getDes());
        intent.putExtra("pic", news.getPic());
        // A null audio URL is passed as an empty string, so the receiver gets a non-null extra.
        if (news.getAudio_url() == null || "" == news.getAudio_url()) {
            intent.putExtra("audio_url", "");
        } else {
            intent.putExtra("audio_url", news.getAudio_url());
        }
        // The request code lets onActivityResult grey the row's title whether the screen returns
        // OK or CANCELED.
        startActivityForResult(intent, START_NEWS_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    /**
     * A null district (categories other than "797"), the all-district string and "县区" all fall
     * back to the category endpoint.
     */
    private void loadNews() {
        if (null != mCurrentDistrict && !mCurrentDistrict.equals(getString(R.string.all_district))
         && !mCurrentDistrict.equals("县区")) {
            loadDistrictNews();
        } else {
            loadAllNews();
        }
    }

    /**
     * Requests page pageno of 20 groups for the category; the size of 20 is the same number that
     * the end-of-list check below compares against.
     */
    private void loadAllNews() {
        // 加载所有新闻
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("action", "list");
        map.put("per", 20);
        map.put("page", pageno);
        map.put("category", newsClassify.getId());
        map.put("db", "jamus");
        if (newsClassify.getId().equals("797")) { // 服务中的分类需要传地区参数
            map.put("cartname", newsClassify.getCart());
        }

        String url = Womedia.getInstance(getContext()).getApp()
                .getUrl("http://m.news-portal.example/api/c/posts2021.ashx", map);
        HttpUtilsClient.getHttpClient(getContext()).send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            NewsesSet newsSet = JsonParser.parseJsonStrToBean(response.result,
                                    NewsesSet.class);
                            if (newsSet != null && "0".equals(newsSet.getError())) {
                                List<Newses> listNewses = newsSet.getData();
                                // A short or missing page marks the current page as the last one,
                                // so the end is found without asking for an extra empty page.
                                if (listNewses == null || listNewses.size() < 20) {
                                    pagecount = pageno;
                                }
                                // Page 1 stamps lastTime, drops groups with no items, and replaces
                                // the adapter's list. The unfiltered result goes to DbOpt, which
                                // skips empty groups itself.
                                if (pageno == 1) {
                                    newsClassify.setLastTime(System.currentTimeMillis());

                                    List<Newses> list = new ArrayList<>();
                                    for (Newses news : listNewses) {
                                        if (null != news.getList() && news.getList().size() > 0) {
                                            list.add(news);
                                        }
                                    }
                                    mNewsAdapter.setList(list);

                                    // DbOpt gets the same newsClassify instance, so it saves the
                                    // lastTime set just above.
                                    Womedia.getInstance(getContext()).getApp().getExecutor()
                                            .execute(new DbOpt(newsClassify, listNewses));
                                } else {
                                    // Later pages append to the adapter's existing list in place.
                                    if (listNewses != null) {
                                        for (Newses news : listNewses) {
                                            if (null != news.getList() && news.getList().size() > 0) {
                                                mNewsAdapter.getList().add(news);
                                            }
                                        }
                                    }
                                }
                                mNewsAdapter.notifyDataSetChanged();
                                // 如果加载新闻成功，隐藏'新闻为空'的提示图标
                                load_null_image.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        } finally {
                            // Runs whether parsing succeeds, throws, or the response carries an
                            // error code, so the refresh indicator is never left spinning.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The failed page is asked for again at the next scroll to the end.
                        if (pageno > 1) pageno--;
                        // The failure image is set as the empty view, so it appears only when the
                        // list has no rows.
                        mPullRefreshListView.setEmptyView(load_failure_image);
                        load_null_image.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Searches by the district name as title, with no category parameter. Page 1 results are still
     * cached by DbOpt under the current category, replacing that category's rows.
     */
    private void loadDistrictNews() {
        // 加载单个地区新闻
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("action", "list");
        map.put("per", 20);
        map.put("page", pageno);
        map.put("db", "jamus");
        map.put("title", mCurrentDistrict);

        String url = Womedia.getInstance(getContext()).getApp()
                .getUrl("http://m.news-portal.example/api/c/search.ashx", map);
        HttpUtilsClient.getHttpClient(getContext()).send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            NewsesSet newsSet = JsonParser.parseJsonStrToBean(response.result,
                                    NewsesSet.class);
                            if (newsSet != null && "0".equals(newsSet.getError())) {
                                List<Newses> listNewses = newsSet.getData();
                                if (listNewses == null || listNewses.size() < 20) {
                                    pagecount = pageno;
                                }
                                if (pageno == 1) {
                                    // Same page handling as loadAllNews: page 1 replaces the list
                                    // and caches the result, later pages append.
                                    newsClassify.setLastTime(System.currentTimeMillis());

                                    List<Newses> list = new ArrayList<>();
                                    for (Newses news : listNewses) {
                                        if (null != news.getList() && news.getList().size() > 0) {
                                            list.add(news);
                                        }
                                    }
                                    mNewsAdapter.setList(list);

                                    Womedia.getInstance(getContext()).getApp().getExecutor()
                                            .execute(new DbOpt(newsClassify, listNewses));
                                } else {
                                    if (listNewses != null) {
                                        for (Newses news : listNewses) {
                                            if (null != news.getList() && news.getList().size() > 0) {
                                                mNewsAdapter.getList().add(news);
                                            }
                                        }
                                    }
                                }
                                mNewsAdapter.notifyDataSetChanged();
                                // 如果加载新闻成功，隐藏'新闻为空'的提示图标
                                load_null_image.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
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

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Shown in the pull header as the time of this refresh.
        String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting both values clears any earlier end-of-list, so paging starts again from the
        // first page.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }

    @Override
    public void onLastItemVisible() {
        // With pageno 2 and pagecount MAX_VALUE, page 3 is requested; with pageno 3 and pagecount
        // 3, only the toast is shown.
        if (pageno < pagecount) {
            pageno++;
            loadNews();
        } else {
            // 所有新闻自动加载完成, 则显示toast
            Womedia.getInstance(getContext()).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 改变对应新闻item的阅读状态
     */
    public void changeNewsReadState() {
        // Greys the title of the row at WomediaConstants.readNewsItem, if that row is still on
        // screen.
        if (mNewsAdapter != null) {
            // readNewsItem is a list position, so 1 is taken off for the header, the same as in
            // onItemClick.
            int itemViewType = mNewsAdapter
                    .getItemViewType(WomediaConstants.readNewsItem - 1);
            // The title is recoloured directly only for these three adapter view types; other
            // types are left unchanged.
            if (itemViewType == 1 || itemViewType == 5 || itemViewType == 6) {
                ListView listView = mPullRefreshListView.getRefreshableView();
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                if (listView != null) {
                    // getChildAt indexes only the visible children, so the list position is
                    // shifted by the first visible position. readNewsItem 12 with first visible 10
                    // gives child 2; a row scrolled off screen gives null and is skipped.
                    View childAt = listView
                            .getChildAt(WomediaConstants.readNewsItem - firstVisiblePosition);
                    if (childAt != null) {
                        TextView tv_title = childAt.findViewById(R.id.news_item_title);
                        tv_title
                                .setTextColor(getResources().getColor(R.color.darker_gray));
                        mNewsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A district result is used only when it returns OK with data; a news screen marks its row
        // read on both OK and CANCELED.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case START_NEWS_REQUEST_CODE:
                    // 改变对应新闻的阅读状态
                    changeNewsReadState();
                    break;
                case REQUEST_CODE_SELECT_DISTRICT:
                    if (data != null) {
                        DistrictEntity selectedDistrict = (DistrictEntity) data
                                .getSerializableExtra("selected_district");
                        refreshIfDistrictChanged(selectedDistrict);
                    }
                    break;
                default:
                    break;
            }
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case START_NEWS_REQUEST_CODE:
                    // 新闻详情界面后退处理跟上面保持一样
                    // 改变对应新闻的阅读状态
                    changeNewsReadState();
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshIfDistrictChanged(DistrictEntity selectedDistrict) {
        // Refreshes only when the chosen area differs from the stored district string.
        if (!selectedDistrict.getArea().equals(mCurrentDistrict)) {
            refreshTitleAndPage(selectedDistrict.getArea());
        }
    }

    /**
     * The picker's "县区" is stored as the all-district string, and the all-district string is shown
     * back as "县区". For example, a pick of "县区" stores the all-district string and shows the title
     * "县区". The parent fragment must be a PageNewsFragment for the cast below.
     */
    private void refreshTitleAndPage(String title) {
        if (null != title && title.equals("县区")) {
            mCurrentDistrict = getString(R.string.all_district);
        } else {
            mCurrentDistrict = title;
        }
        title = mCurrentDistrict;
        if (title.equals(getString(R.string.all_district))) {
            title = "县区";
        }
        ((PageNewsFragment) getParentFragment()).refreshDistrictTitle(title);
        // Goes through onRefresh so that paging is reset before the new district's page 1 is
        // loaded.
        onRefresh(mPullRefreshListView);    // 刷新主页面
    }

    /**
     * Runs once from onActivityCreated: the background step reads the read-news records, and the
     * main-thread step builds the adapter and chooses between cache and network.
     */
    class InitAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            List<ReadNews> listNews = null;
            // Created before the adapter exists, so the adapter always gets a map, even when the
            // query fails and the map stays empty.
            readNewsMap = new ArrayMap<String, String>();
            try {
                listNews = db.findAll(ReadNews.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (null != listNews) {
                for (ReadNews readNews : listNews) {
                    readNewsMap.put(readNews.getId(), readNews.getTitle());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skipped when the fragment is detached, because getArguments, getResources and the
            // views are used below.
            if (isAdded()) {
                newsClassify = JsonParser.parseJsonStrToBean(getArguments().getString(
                        "newsClassify"), NewsClassify.class);
                // Only category "797" shows the district label and the button to change it.
                if (newsClassify.getId().equals("797")) { // 要显示当前所处的区县 和 选择按钮
                    if (newsClassify.getCart().equals("县区")) {
                        mCurrentDistrict = getString(R.string.all_district);
                    } else {
                        mCurrentDistrict = newsClassify.getCart();
                    }
                    Drawable leftDrawable = getResources().getDrawable(R.drawable.fuwu_location_icon);
                    // setCompoundDrawables draws only within explicit bounds, so the icon is sized
                    // here to 10 by 12 dp.
                    int h = DensityUtil.dip2px(getContext(), 12);
                    int w = DensityUtil.dip2px(getContext(), 10);
                    leftDrawable.setBounds(0, 0, w, h);
                    mBtnChangeDistrict.setCompoundDrawables(leftDrawable, null, null, null);// 设置左图标
                    mBtnChangeDistrict.setVisibility(View.VISIBLE);
                    mBtnChangeDistrict.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 启动 区县选择Activity
                            SelectDistrictActivity.startActivityForResult(NewsFragment.this, mCurrentDistrict, REQUEST_CODE_SELECT_DISTRICT);
                        }
                    });
                }

                mNewsAdapter = new NewsAdapter(getContext(), mBitmapUtils, readNewsMap,
                        newsClassify, mInflater);
                mPullRefreshListView.setAdapter(mNewsAdapter);
                // Uses the cache when the last page-1 fetch was under 10 minutes ago (600000 ms)
                // or checkNetworkInfo returns 1; otherwise it loads from the network. lastTime is
                // read from the JSON in the arguments.
                if ((System.currentTimeMillis() - newsClassify.getLastTime()) < 10 * 60 * 1000
                        ||
                        Womedia.getInstance(getContext()).getApp().checkNetworkInfo() == 1
                        ) {
                    // 离线数据加载
                    mInitFromDb = new InitFromDb();
                    mInitFromDb.execute();
                } else {
                    // 网络数据加载
                    loadNews();
                }

            }
        }
    }

    /**
     * Rebuilds the list from cached rows for the category. Consecutive rows with the same postion
     * form one group, whose type comes from its first row; postions 0, 0, 1 give two groups of 2
     * and 1 items.
     */
    class InitFromDb extends AsyncTask<Void, Void, List<Newses>> {

        @Override
        protected List<Newses> doInBackground(Void... params) {
            List<Newses> listNewses = new ArrayList<>();
            List<Huodong> listHuodongs = null;
            try {
                listHuodongs = db.findAll(Selector.from(Huodong.class)
                        .where("category", "=", newsClassify.getId()).orderBy("postion"));
                if (null != listHuodongs && listHuodongs.size() > 0) {
                    int postion = -1;
                    Newses newses = null;
                    List<Huodong> listHuodong = null;
                    for (Huodong huodong : listHuodongs) {
                        if (postion != huodong.getPostion()) {
                            postion = huodong.getPostion();
                            newses = new Newses();
                            listHuodong = new ArrayList<>();
                            newses.setType(huodong.getType());
                            newses.setList(listHuodong);
                            listNewses.add(newses);
                        }
                        listHuodong.add(huodong);
                    }
                } else {
                    // 网络数据加载
                    loadNews();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            return listNewses;
        }

        @Override
        protected void onPostExecute(List<Newses> listNewses) {
            if (isAdded()) {
                // Replaces whatever list the adapter held with the groups rebuilt from the cache.
                mNewsAdapter.setList(listNewses);
                mNewsAdapter.notifyDataSetChanged();
                // 如果加载新闻成功，隐藏'新闻为空'的提示图标
                load_null_image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the app executor and replaces all cached rows of one category with the groups from
     * the latest page 1.
     */
    class DbOpt implements Runnable {
        private NewsClassify mNewsClassify;
        private List<Newses> listNewses;
        private DbUtils db;

        public DbOpt(NewsClassify mNewsClassify, List<Newses> listNewses) {
            this.mNewsClassify = mNewsClassify;
            this.listNewses = listNewses;
            // Gets its own DbUtils from the app, the same way onCreateView does, instead of using
            // the fragment's field.
            db = Womedia.getInstance(getContext()).getApp().getDb();
        }

        @Override
        public void run() {
            try {
                // Only the lastTime column is written, which is what the ten-minute check in
                // InitAsyncTask reads.
                db.update(mNewsClassify, "lastTime");
                // The old rows are deleted first, so items missing from the new page 1 do not
                // reappear from the cache.
                db.delete(Huodong.class, WhereBuilder.b("category", "=", mNewsClassify.getId()));
                // postion counts only non-empty groups, so the numbering matches the grouping in
                // InitFromDb. Group sizes 2, 0, 1 give postions 0, 0, 1.
                int postion = 0;
                for (Newses newses : listNewses) {
                    if (null != newses.getList() && newses.getList().size() > 0) {
                        for (News news : newses.getList()) {
                            // Category, type and postion are stamped on each item so that
                            // InitFromDb can query by category, restore the group type, and group
                            // by postion.
                            news.setCategory(newsClassify.getId());
                            news.setType(newses.getType());
                            news.setPostion(postion);
                        }
                        db.saveAll(newses.getList());
                        postion++;
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
