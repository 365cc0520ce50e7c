/*
 * Shows a share screen whose action bar has a back button and a share button. The share button
 * opens a share board limited to the four platforms in displaylist. Picking a platform builds a
 * web link with a fixed address, title, description and thumbnail, and sends it through a new
 * ShareAction for that platform. mUMShareListener then shows a toast for success or failure.
 */
package com.ralnoro.jms.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;

@ContentView(R.layout.activity_share_app)
public class ShareAppActivity extends ActionBarBaseActivity {
    private String link;
    private String sharelink;
    private String title;
    private Bitmap qrCodeBitmap;
    private UMShareListener mUMShareListener;
    private ShareAction mShareAction;
    private UMImage shareImage;
    /**
     * The platforms offered on the share board, in the order given to setDisplayList.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        settingActionBar();
        title = getString(R.string.app_name);
        // One listener serves every share started from the board. Cancel and start do nothing, so
        // only the outcome is reported to the user.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA media) {
                Womedia.getInstance(ShareAppActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                Womedia.getInstance(ShareAppActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
        };

        // Built once and only opened later by the right button. It carries no media itself. Each
        // board pick creates a fresh ShareAction bound to the chosen platform and the web link.
        mShareAction = new ShareAction(ShareAppActivity.this)
                .setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb("https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms");
                        web.setTitle("佳木斯人必备的神器[掌上佳木斯],快来下载吧");//标题
                        web.setThumb(shareImage);  //缩略图
                        web.setDescription("[掌上佳木斯]专注于本地化新闻资讯与生活服务.大家都在用,你还在等什么..");//描述
                        new ShareAction(ShareAppActivity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mUMShareListener)
                                .share();
                    }
                });
    }

    /**
     * settingActionBar runs in onCreate before mShareAction is assigned. This works because the
     * right button's listener reads the field only when tapped, not when it is attached.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareAppActivity.this.finish();
                // The exit animation must be set right after finish so that this close slides out
                // to the right.
                ShareAppActivity.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });

        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.news_share_icon_white);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareAction.open();
            }
        });

        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(R.string.share_app);
    }

}
