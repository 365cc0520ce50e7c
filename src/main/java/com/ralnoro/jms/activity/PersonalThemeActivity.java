/*
 * Lets the user pick a theme color from five fixed colors in a three-column grid. Each tap stores
 * the pick as a pending color through SPCommonUtil and recreates the activity. The right
 * action-bar button copies the pending color into the confirmed color and returns RESULT_OK only
 * when the two differ. The left button and the back key write the confirmed color back and drop
 * the pending pick. PersionNewActivity starts this screen with request code 110 and recreates
 * itself on RESULT_OK.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.adapter.PersonalThemeAdapter;
import com.ralnoro.jms.model.PersonalTheme;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_personal_theme)
public class PersonalThemeActivity extends ActionBarBaseActivity implements PersonalThemeAdapter.OnItemClickListener {

    @ViewInject(R.id.rv_personal_theme)
    private RecyclerView mRecyclerView;

    private PersonalThemeAdapter adapter;
    /**
     * List order gives the adapter positions that onItemClick uses to pick a color.
     */
    private List<PersonalTheme> colorsList;

    private String oldTheme;

    private Context mContext = PersonalThemeActivity.this;

    private WomediaApplication app;

    private static final int THEME_UPDATE_REQUEST = 1019;

    public static void startActivityForResult(Activity activity, int requestCode){
        Intent intent = new Intent(activity, PersonalThemeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        app = Womedia.getInstance(this).getApp();

        actionBarTitle.setText(getResources().getString(R.string.personal_theme_title_str));
        left.setImageResource(R.drawable.cross);
        right.setImageResource(R.drawable.checkmark);

        colorsList = new ArrayList<>();
        colorsList.add(new PersonalTheme("#249df5", false)); //蓝色
        colorsList.add(new PersonalTheme("#5870ae", false)); //深蓝色
        colorsList.add(new PersonalTheme("#f53f31", false)); //红色
        colorsList.add(new PersonalTheme("#999999", false)); //灰色
        colorsList.add(new PersonalTheme("#000000", false)); //黑色

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Each cell is a third of the screen width minus the 10 dp spacing; if dip2px returns 30
        // on a 1080-pixel screen, each cell gets (1080 - 30) / 3 = 350 pixels.
        adapter = new PersonalThemeAdapter(colorsList, (screenWidth - DensityUtil.dip2px(this, 10)) / 3, this);
        adapter.setOnItemClickListener(this);
        int spacingInPixels = DensityUtil.dip2px(this, 10);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, false));
        mRecyclerView.setAdapter(adapter);


        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldTempColor = SPCommonUtil.getOldTempColor(mContext);
                String oldThemeColor = SPCommonUtil.getOldThemeColor(mContext);
                // When either color is empty or the two are equal, no result is set, so the caller
                // gets RESULT_CANCELED and does not recreate.
                if (!TextUtils.isEmpty(oldTempColor) && !TextUtils.isEmpty(oldThemeColor) && !oldTempColor.equals(oldThemeColor)){
                    SPCommonUtil.saveOldThemeColor(mContext, SPCommonUtil.getOldTempColor(mContext));
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldThemeColor = SPCommonUtil.getOldThemeColor(mContext);
                // Cancel writes the confirmed color back as the current theme color, which undoes
                // any preview saved through saveThemeColor, and drops the pending pick.
                SPCommonUtil.saveThemeColor(mContext, oldThemeColor);
                SPCommonUtil.saveOldTempColor(mContext, oldThemeColor);
                finish();
            }
        });

    }

    @Override
    public void onItemClick(int position, View view) {
        // Only the pending color changes here; the confirmed color stays as it was until the right
        // button is pressed, and recreate() then rebuilds this activity.
        SPCommonUtil.saveOldTempColor(mContext, colorsList.get(position).getColorId());
        recreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the left button, adds the slide-out animation, and returns true so the default
        // back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String oldThemeColor = SPCommonUtil.getOldThemeColor(mContext);
            SPCommonUtil.saveThemeColor(mContext, oldThemeColor);
            SPCommonUtil.saveOldTempColor(mContext, oldThemeColor);
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);//右进
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only if the activity resolves in this package and is the base activity of one
     * of up to 10 running tasks; otherwise it returns false.
     */
    private boolean isExistMainActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

}
