/*
 * Shows the pictures of one news item in a pager. loadAtlas requests the item by the "id" extra
 * and hands the first item found to showAtlas. showAtlas either shows a placeholder or builds one
 * ImageView per picture and shows page 1, and onPageSelected then keeps the counter and caption in
 * step with paging. The title comes from the intent or, when that is empty, from the loaded item.
 * The share board reads it at click time, so a title filled in later is also shared. The comment
 * button, shown only with "iscomment", opens the comment list for the same id.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.ImagePagerAdapter;
import com.ralnoro.jms.model.Atlas;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集：按 id 取该条新闻（posts2021.ashx，id 参数）的图片组（imgs），逐张翻页，显示“当前/总数”和每张的说明。
 * 可分享；允许评论（iscomment）时底部的评论图标打开评论列表（在那里看和发评论）
 */
@ContentView(R.layout.activity_atlas_layout)
public class AtlasActivity extends Activity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.image_viewPager)
    private ViewPager image_viewPager;
    @ViewInject(R.id.atlas_null_image)
    private ImageView atlas_null_image;
    @ViewInject(R.id.atlas_framelayout)
    private FrameLayout atlas_framelayout;
    @ViewInject(R.id.current_image_textview)
    private TextView current_image_textview;
    @ViewInject(R.id.total_image_textview)
    private TextView total_image_textview;
    @ViewInject(R.id.image_title_tv)
    private TextView image_title_tv;
    @ViewInject(R.id.image_connect_tv)
    private TextView image_connect_tv;
    @ViewInject(R.id.top_rl)
    private RelativeLayout top_rl;
    @ViewInject(R.id.bottom_ly)
    private LinearLayout bottom_ly;
    @ViewInject(R.id.collection_iv)
    private ImageView collection_iv;
    @ViewInject(R.id.download_iv)
    private ImageView download_iv;
    @ViewInject(R.id.atlas_send_comment_imageview)
    private ImageView atlas_send_comment_imageview;

    /**
     * News id from the intent, used both for the request and for the comment list.
     */
    private String id;
    /**
     * May start empty and be filled from the loaded item in showAtlas.
     */
    private String title;
    /**
     * Set only when the item has pictures; onPageSelected relies on it.
     */
    private List<Atlas> list;
    private ShareAction mShareAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        // An alpha of 51 out of 255 leaves both bars about 20% opaque.
        bottom_ly.getBackground().setAlpha(51);
        top_rl.getBackground().setAlpha(51);
        // The collect icon is INVISIBLE, so it keeps its space, while the download icon is GONE.
        collection_iv.setVisibility(View.INVISIBLE);
        download_iv.setVisibility(View.GONE);
        // Defaults to false, so the comment button keeps its layout visibility unless the extra is
        // true.
        if (intent.getBooleanExtra("iscomment", false)) {
            atlas_send_comment_imageview.setVisibility(View.VISIBLE);
        }
        initShare(intent);
        loadAtlas();
    }

    private void initShare(Intent intent) {
        final String sharelink = intent.getStringExtra("sharelink");
        final String sharePic = intent.getStringExtra("sharePic");
        final String des = intent.getStringExtra("des");
        // Success and failure each show a toast; cancel and start do nothing.
        final UMShareListener listener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA media) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                Womedia.getInstance(AtlasActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
            }

            @Override
            public void onStart(SHARE_MEDIA media) {
            }
        };
        // Only the board is set up here; it opens from the share button, and picking a platform
        // builds and sends a fresh share for that platform.
        mShareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback((snsPlatform, media) -> {
                    UMWeb web = new UMWeb(sharelink);
                    // Reads the field at click time, so a title taken from the loaded item is
                    // used.
                    web.setTitle(title);
                    // Falls back to the launcher icon when no share picture was passed.
                    web.setThumb(TextUtils.isEmpty(sharePic) ? new UMImage(this, R.drawable.ic_launcher) : new UMImage(this, sharePic));
                    // An empty description is replaced by the title.
                    web.setDescription(TextUtils.isEmpty(des) ? title : des);
                    new ShareAction(this).withMedia(web).setPlatform(media).setCallback(listener).share();
                });
    }

    private void loadAtlas() {
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("action", "list");
        params.put("id", id);
        params.put("db", "jamus");
        String url = Womedia.getInstance(this).getApp().getUrl("http://news.example/api/c/posts2021.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                    // error is compared as the string "0". A missing or empty data list shows the
                    // placeholder.
                    if ("0".equals(newsesSet.getError()) && newsesSet.getData() != null && newsesSet.getData().size() > 0) {
                        // Only the first list entry of the first data item is used. An empty inner
                        // list throws and lands in the catch below.
                        showAtlas(newsesSet.getData().get(0).getList().get(0));
                    } else {
                        showAtlas(null);
                    }
                } catch (Exception e) {
                    // The placeholder is shown before the toast, so a bad response never leaves
                    // the page blank.
                    showAtlas(null);
                    Womedia.getInstance(AtlasActivity.this).toast(R.string.json_error);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showAtlas(null);
                Womedia.getInstance(AtlasActivity.this).toast(R.string.http_error);
            }
        });
    }

    /**
     * 无图片时显示占位图
     */
    private void showAtlas(News news) {
        // Returns before list is set, so the pager gets no adapter and no page listener.
        if (news == null || news.getImgs() == null || news.getImgs().isEmpty()) {
            atlas_null_image.setVisibility(View.VISIBLE);
            atlas_framelayout.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = news.getTitle();
        }
        list = news.getImgs();
        BitmapUtils bitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        // The same default image stands in while a picture loads and after a load fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_list_image);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_list_image);
        ArrayList<ImageView> views = new ArrayList<ImageView>();
        for (Atlas atlas : list) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each picture loads asynchronously into its own view, and the pager shows them in
            // list order.
            bitmapUtils.display(iv, atlas.getPicurl());
            views.add(iv);
        }
        image_viewPager.setAdapter(new ImagePagerAdapter(views));
        // Added only after list is set, so onPageSelected never sees a null list. showAtlas runs
        // once per load, so the listener is added once.
        image_viewPager.addOnPageChangeListener(this);
        atlas_null_image.setVisibility(View.GONE);
        atlas_framelayout.setVisibility(View.VISIBLE);
        // ViewPager does not call the listener for the starting page, so page 1's counter and
        // caption are filled here.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        image_title_tv.setText(title);
        // Positions are 0-based. For example, with 5 pictures, position 2 shows "3" and "/5".
        current_image_textview.setText(String.valueOf(position + 1));
        total_image_textview.setText("/" + list.size());
        // Caption of the current picture, separate from the item title shown above it.
        image_connect_tv.setText(list.get(position).getTitle());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @OnClick({R.id.back_iv, R.id.share_iv, R.id.atlas_send_comment_imageview})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                break;
            case R.id.share_iv:
                mShareAction.open();
                break;
            case R.id.atlas_send_comment_imageview:
                // Passes the same id so the comments belong to this item.
                startActivity(new Intent(this, CommentListActivity.class).putExtra("id", id));
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so a platform app returning here completes the share
        // callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
