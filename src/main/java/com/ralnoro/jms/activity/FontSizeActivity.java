/*
 * Lets the user pick one of four font sizes, saves a choice through SPCommonUtil as soon as it is
 * tapped, and tells the caller on exit whether the size changed. fontList and viewList are
 * parallel: the FontSize at index i pairs with the check-mark image at index i, and onCreate and
 * selectFont walk both together so that only the stored size shows its check. oldFont keeps the
 * size stored when the screen opened. returnPrevious, reached from the back arrow or the hardware
 * back key, sets RESULT_OK only if the stored size now differs from it.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.model.FontSize;
import com.ralnoro.jms.utils.SPCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>FontSizeActivity.java</b> - 字体大小设置Activity</>
 * </p>
 */
@ContentView(R.layout.activity_font_size)
public class FontSizeActivity extends ActionBarBaseActivity {

    private Context mContext=FontSizeActivity.this;
    private WomediaApplication app;
    @ViewInject(R.id.iv_small_check)
    private ImageView iv_small_check;
    @ViewInject(R.id.iv_standard_check)
    private ImageView iv_standard_check;
    @ViewInject(R.id.iv_large_check)
    private ImageView iv_large_check;
    @ViewInject(R.id.iv_extra_large_check)
    private ImageView iv_extra_large_check;
    private List<FontSize> fontList;
    private List<View> viewList;
    /**
     * Size stored when the screen opened; returnPrevious compares it with the current one.
     */
    private String oldFont;

    /**
     * The caller gets onActivityResult with this requestCode, and RESULT_OK there means the stored
     * font size changed.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FontSizeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        app = Womedia.getInstance(mContext).getApp();
        oldFont = SPCommonUtil.getFontSize(mContext);
        fontList = new ArrayList<FontSize>();
        viewList = new ArrayList<View>();
        actionBarTitle.setText(this.getResources().getString(R.string.font_size));
        right.setVisibility(View.GONE);
        // These keys are the values selectFont saves, so onCreate can match them against the
        // stored preference.
        fontList.add(new FontSize("small", false));
        fontList.add(new FontSize("standard", false));
        fontList.add(new FontSize("large", false));
        fontList.add(new FontSize("extraLarge", false));
        // Must keep the same order as fontList: small, standard, large, extraLarge.
        viewList.add(iv_small_check);
        viewList.add(iv_standard_check);
        viewList.add(iv_large_check);
        viewList.add(iv_extra_large_check);
        int position = 0;
        // If the stored value matches none of the four keys, every check mark stays hidden.
        for (FontSize font : fontList) {
            String preferentialFontSize = SPCommonUtil.getFontSize(mContext);
            if (font.getFontSize().equals(preferentialFontSize)) {
                font.setSelect(true);
                viewList.get(position).setVisibility(View.VISIBLE);
            } else {
                font.setSelect(false);
                viewList.get(position).setVisibility(View.GONE);
            }
            position++;
        }
    }

    /**
     * The back arrow goes through returnPrevious so that the result code is set before finishing.
     */
    @OnClick({ R.id.left_image, R.id.rl_small_check, R.id.rl_standard_check, R.id.rl_large_check, R.id.rl_extra_large_check })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_image:
            returnPrevious();
            break;
        case R.id.rl_small_check:
            selectFont("small");
            break;
        case R.id.rl_standard_check:
            selectFont("standard");
            break;
        case R.id.rl_large_check:
            selectFont("large");
            break;
        case R.id.rl_extra_large_check:
            selectFont("extraLarge");
            break;
        }
    }

    /**
     * Saves on a match, so the choice persists at once; a string matching no key saves nothing and
     * hides every check.
     */
    public void selectFont(String font) {
        int position = 0;
        for (FontSize f : fontList) {
            if (font.equals(f.getFontSize())) {
                SPCommonUtil.saveFontSize(mContext, font);
                f.setSelect(true);
                viewList.get(position).setVisibility(View.VISIBLE);
            } else {
                f.setSelect(false);
                viewList.get(position).setVisibility(View.GONE);
            }
            position++;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that the screen closes through returnPrevious rather than the
        // default finish, which sets no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnPrevious();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void returnPrevious() {
        String newFont = SPCommonUtil.getFontSize(mContext);
        // Only the net change counts: picking a new size and then the original again gives no
        // RESULT_OK.
        if(!oldFont.equals(newFont)){
            setResult(Activity.RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
    }
    
    @SuppressWarnings("unused")
    private boolean isExistMainActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
