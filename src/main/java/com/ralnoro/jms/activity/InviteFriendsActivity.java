/*
 * Builds a three-tab invite screen: entering an invite code, showing one's own code, and the
 * invite record. A ViewPager hosts one fragment per tab, and a MagicIndicator draws the tab titles
 * above it. Tapping a title moves the pager to that tab. Selecting a page is forwarded to a
 * FragmentContainerHelper that animates the indicator line. Every touch on the screen first tries
 * to hide the soft keyboard.
 */
package com.ralnoro.jms.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralnoro.jms.R;
import com.ralnoro.jms.adapter.InviteFriendsAdapter;
import com.ralnoro.jms.fragment.InputInviteFragment;
import com.ralnoro.jms.fragment.InviteRecordFragment;
import com.ralnoro.jms.fragment.MyInviteFragment;
import com.ralnoro.jms.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class InviteFriendsActivity extends ActionBarBaseActivity {
    /**
     * Title order must match the order fragments are added in initView, because the adapter and
     * the navigator pair them by index.
     */
    private static final String[] CHANNELS = new String[]{"输入邀请码", "我的邀请码", "邀请记录"};
    /**
     * Holds the activity itself for use inside the anonymous adapter and divider drawable.
     */
    private Context mContext = this;
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * Launches this screen with no extras; the screen needs none.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initView();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 触摸时自动隐藏软键盘
        Util.autoHidSoftInput(this,ev);


        // After the keyboard check, the event is dispatched unchanged, so child views still
        // receive every touch.
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        mActionBar = getActionBar();
        actionBarTitle.setText(getString(R.string.invite_friends));
        right.setVisibility(View.GONE);

        mViewPager = findViewById(R.id.view_pager);

        mFragments.add(new InputInviteFragment());
        mFragments.add(new MyInviteFragment());
        mFragments.add(new InviteRecordFragment());

        // A limit equal to the page count (3) keeps every tab's fragment alive, so switching tabs
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(mFragments.size());

        InviteFriendsAdapter adapter = new InviteFriendsAdapter(getSupportFragmentManager(), mFragments, mDataList);
        mViewPager.setAdapter(adapter);


        MagicIndicator mMagicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Three titles, one per tab, taken from CHANNELS.
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Titles fade from gray to black as they become selected.
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.GRAY);
                colorTransitionPagerTitleView.setSelectedColor(Color.BLACK);
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per title, so each title jumps to its own page.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator line is drawn in the app's theme color.
                indicator.setColors(mContext.getResources().getColor(R.color.them_color));

                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // 添加每个单独的indicator之间的分割线
        // 拿到indicator生成的titleContainer对象
        LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
        // 设置分割线的模式
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // 设置分割线绘制
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                // Each middle divider is 20dp wide, converted to pixels for this context.
                return UIUtil.dip2px(mContext, 20);
            }
        });

        // The helper animates the indicator with an overshoot of 2.0 over 300 ms.
        final FragmentContainerHelper fragmentContainerHelper = new FragmentContainerHelper(mMagicIndicator);
        fragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.f));
        fragmentContainerHelper.setDuration(300);
        // Only page selection is forwarded to the helper, so the indicator moves once a page
        // becomes selected.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fragmentContainerHelper.handlePageSelected(position);
            }
        });
    }

}
