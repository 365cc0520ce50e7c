/*
 * Shows the images of one News item, passed as JSON in the "news" extra, as a swipeable
 * full-screen gallery. loadAtlas copies the images into list and gives a ViewPager a
 * MyPagerAdapter over that list. onPageSelected keeps the page counter and per-image caption in
 * step with the pager. The download button saves the current page's image under SAVE_DIR/download,
 * and skips the request when that file already exists. list stays null until loadAtlas finds at
 * least one image, so the adapter, onPageSelected and downloadImage only run against a filled
 * list.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.model.Atlas;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.view.WomediaPhotoPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_atlas_layout)
public class ShowElectronicNewspaperActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Copy of the news images, or null when there are none. total caches its size for the "/N"
     * label.
     */
    private List<Atlas> list;
    private int total;
    private News news;

    @ViewInject(R.id.image_viewPager)
    private ViewPager image_viewPager;
    @ViewInject(R.id.atlas_null_image)
    private ImageView atlas_null_image;
    @ViewInject(R.id.current_image_textview)
    private TextView current_image_textview;
    @ViewInject(R.id.total_image_textview)
    private TextView total_image_textview;
    @ViewInject(R.id.image_title_tv)
    private TextView image_title_tv;
    @ViewInject(R.id.image_connect_tv)
    private TextView image_connect_tv;
    @ViewInject(R.id.atlas_framelayout)
    private FrameLayout atlas_framelayout;
    @ViewInject(R.id.bottom_ly)
    private LinearLayout bottom_ly;
    @ViewInject(R.id.top_rl)
    private RelativeLayout top_rl;
    @ViewInject(R.id.share_iv)
    private ImageView share_iv;
    @ViewInject(R.id.collection_iv)
    private ImageView collection_iv;
    @ViewInject(R.id.atlas_send_comment_imageview)
    private ImageView atlas_send_comment_imageview;
    @ViewInject(R.id.atlas_send_comment_tv)
    private TextView atlas_send_comment_tv;
    @ViewInject(R.id.comment_content_et)
    private EditText comment_content_et;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // Parsing may yield null. loadAtlas treats a null news like one with no images.
        news = JsonParser.parseJsonStrToBean(getIntent().getStringExtra("news"), News.class);
        image_viewPager.setOnPageChangeListener(this);
        // Alpha 51 of 255 is 20% opacity, so the top and bottom bars stay translucent over the
        // image.
        bottom_ly.getBackground().setAlpha(51);
        top_rl.getBackground().setAlpha(51);
        // INVISIBLE hides the collect and share icons but keeps their layout space, so the other
        // bar items do not shift.
        collection_iv.setVisibility(View.INVISIBLE);
        share_iv.setVisibility(View.INVISIBLE);
        loadAtlas();
    }

    private void loadAtlas() {
        // With no images, the placeholder is shown and the pager frame is hidden. No adapter is
        // set and list stays null.
        if (news == null || news.getImgs() == null || news.getImgs().size() <= 0) {
            atlas_null_image.setVisibility(View.VISIBLE);
            atlas_framelayout.setVisibility(View.GONE);
        } else {
            list = new ArrayList<>();
            for (Atlas image : news.getImgs()) {
                list.add(image);
            }
            total = list.size();
            image_viewPager.setAdapter(new MyPagerAdapter());
            atlas_null_image.setVisibility(View.GONE);
            atlas_framelayout.setVisibility(View.VISIBLE);

            image_title_tv.setText(news.getTitle());
            // The pager does not call onPageSelected for its first page, so the labels for page
            // one are set here. With 5 images they read "1" and "/5".
            current_image_textview.setText("1");
            total_image_textview.setText("/" + total);
            image_connect_tv.setText(list.get(0).getTitle());
        }
    }

    @Override
    public void onPageSelected(int position) {
        image_title_tv.setText(news.getTitle());
        // The expression evaluates left to right as int addition and then string concatenation.
        // Position 2 therefore shows "3", not "21".
        current_image_textview.setText(position + 1 + "");
        total_image_textview.setText("/" + total);
        image_connect_tv.setText(list.get(position).getTitle());
    }

    /**
     * xUtils injection binds both ids to this one method, and the switch separates them.
     */
    @OnClick({R.id.back_iv, R.id.download_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                break;
            case R.id.download_iv:
                downloadImage();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // RESULT_CANCELED tells a caller waiting for a result that nothing was chosen.
            // Returning true stops the default back handling from running as well.
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * getResources resets the configuration to defaults on every call. setToDefaults sets
     * fontScale to 1, so text on this screen ignores the system font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private void downloadImage() {
        // The download target is the page the pager shows at the moment of the tap.
        Atlas atlas = list.get(image_viewPager.getCurrentItem());
        String picurl = atlas.getPicurl();
        int index = picurl.lastIndexOf("/") == -1 ? 0 : picurl.lastIndexOf("/");
        String name = picurl.substring(index);
        File saveFile = new File(WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
        // An existing file is not fetched again; its path is shown instead.
        if (saveFile.exists()) {
            Womedia.getInstance(this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
        } else {
            // The two true flags are xUtils' autoResume and autoRename options for this download
            // to the target path.
            HttpUtilsClient.getHttpClient(this).download(atlas.getPicurl(),
                    WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name,
                    true,
                    true,
                    new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // onStart runs before any result, so progressDialog is already created
                            // when this line runs.
                            progressDialog.dismiss();
                            Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + name);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Womedia.getInstance(ShowElectronicNewspaperActivity.this).toast(R.string.http_error);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onStart() {
                            // A single dialog is created on the first download and reused for
                            // later ones.
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(ShowElectronicNewspaperActivity.this, null, getString(R.string.downloading_image));
                            } else {
                                progressDialog.setMessage(getString(R.string.downloading_image));
                                progressDialog.show();
                            }
                        }
                    }
            );

        }
    }

    /**
     * Each page gets a new WomediaPhotoPreview that loads the image URL for its position.
     * destroyItem removes that view again. isViewFromObject compares by identity because
     * instantiateItem returns the view itself as the page key.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            WomediaPhotoPreview iv = new WomediaPhotoPreview(getApplicationContext());
            container.addView(iv);
            iv.loadImage(list.get(position).getPicurl());
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
