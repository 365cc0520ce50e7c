/*
 * Base for screens with a title bar. It applies the theme before any content is set, then picks up
 * the title-bar views each time a layout is set, so subclasses can use them right after injection.
 */
package com.ralnoro.jms.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralnoro.jms.R;
import com.ralnoro.jms.utils.UpdateThemeUtil;

/**
 * 带标题栏的页面基类：应用主题与字号，内容视图设置后取出标题栏的视图
 */
public class ActionBarBaseActivity extends FragmentActivity {

    protected ImageView left;
    protected ImageView right;
    protected ImageView right_yy_image;
    protected TextView actionBarTitle;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the subclass sets its content view, because subclasses call super.onCreate
        // first.
        UpdateThemeUtil.updateNoActionActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // ViewUtils.inject calls setContentView for @ContentView layouts, so subclasses have these
        // fields as soon as they inject.
        super.setContentView(layoutResID);
        left = (ImageView) findViewById(R.id.left_image);
        right = (ImageView) findViewById(R.id.right_image);
        right_yy_image = (ImageView) findViewById(R.id.right_yy_image);
        actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        // Layouts without a title bar leave these fields null, so only a back button that was
        // found gets wired.
        if (left != null) {
            ((View) left.getParent()).setVisibility(View.VISIBLE);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
