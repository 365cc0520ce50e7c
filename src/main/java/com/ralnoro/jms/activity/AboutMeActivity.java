/*
 * Shows one of three fixed texts under the title bar, picking the text by the title that
 * startActivity passes in.
 */
package com.ralnoro.jms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;

/**
 * 关于我们、隐私政策、用户协议
 */
@ContentView(R.layout.activity_about_me_layout)
public class AboutMeActivity extends ActionBarBaseActivity {

    @ViewInject(R.id.about_content_tv)
    private TextView about_content_tv;

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, AboutMeActivity.class);
        // The title both labels the bar and selects the text in onCreate, so it must match one of
        // the titles compared there exactly.
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        String title = getIntent().getStringExtra("title");
        // A launch without a title shows the about page.
        if (title == null) {
            title = "关于我们";
        }
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        // Replaces the plain finish listener set by the base class, adding the slide-out
        // animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);
        actionBarTitle.setText(title);
        if ("隐私政策".equals(title)) {
            about_content_tv.setText(R.string.privacy_policy_content);
        } else if ("用户协议".equals(title)) {
            about_content_tv.setText(R.string.user_agreement_content);
        } else {
            // Any title other than the privacy-policy or user-agreement one falls through to the
            // about text.
            about_content_tv.setText(R.string.about_we_content);
        }
    }
}
