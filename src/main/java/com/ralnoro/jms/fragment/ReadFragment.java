/*
 * Shows the reading page as a two-page pager with WonderfulSubscribeFragment at index 0 and
 * MySubscribeFragment at index 1, switched by two segment buttons. The views are inflated with a
 * themed context, and the buttons are tinted from the theme color string stored in SPCommonUtil.
 * updateTableTheme restyles both buttons at start and on every page change. The right icon opens
 * AddSubscribeActivity, and dataChange lets other code refresh the pager after onViewCreated has
 * created its adapter.
 */
package com.ralnoro.jms.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.activity.AddSubscribeActivity;
import com.ralnoro.jms.adapter.NewsPagerAdapter;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.utils.UpdateThemeUtil;

import java.util.ArrayList;

/**
 * 阅读页：精彩订阅与我的订阅两个标签页，按钮颜色随主题变化
 */
public class ReadFragment extends Fragment implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.left_shape_bt)
    private Button left_shape_bt;
    @ViewInject(R.id.right_shape_bt)
    private Button right_shape_bt;
    @ViewInject(R.id.subscrib_viewPager)
    private ViewPager subscrib_viewPager;
    private NewsPagerAdapter mNewsPagerAdapter;
    @ViewInject(R.id.right_image)
    private ImageView right_image;
    private ImageView load_failure_image;
    /**
     * The subscription screen is started through the fragment, so the result for this code comes
     * back to this fragment's onActivityResult.
     */
    private static final int ADD_SUBSCRIBE_REQUEST = 1012;
    private ArrayList<Class<? extends Fragment>> fragmentNewsFList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is cloned with the context from UpdateThemeUtil so that views in this
        // layout take on the current theme.
        View view = inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity()))
                .inflate(R.layout.fragment_page_subscribe, null);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentNewsFList = new ArrayList<Class<? extends Fragment>>();
        fragmentNewsFList.add(WonderfulSubscribeFragment.class);
        fragmentNewsFList.add(MySubscribeFragment.class);
        mNewsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), fragmentNewsFList);
        subscrib_viewPager.setAdapter(mNewsPagerAdapter);
        subscrib_viewPager.setOnPageChangeListener(this);
        // The shared layout's left icon has no use on this page and is hidden.
        left_image.setVisibility(View.GONE);
        // Styles the buttons for the first page here because the pager does not call
        // onPageSelected for the page it starts on.
        updateTableTheme(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }

    @OnClick({R.id.left_shape_bt, R.id.right_shape_bt, R.id.right_image, R.id.left_image})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_shape_bt:
                subscrib_viewPager.setCurrentItem(0);
                break;
            case R.id.right_image:
                //订阅管理
                Intent intent = new Intent(getActivity(), AddSubscribeActivity.class);
                // Called on the fragment, so the result is routed back here and not only to the
                // activity.
                startActivityForResult(intent, ADD_SUBSCRIBE_REQUEST);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.right_shape_bt:
                subscrib_viewPager.setCurrentItem(1);
                break;
        }
    }

    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        updateTableTheme(position);
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Must only be called after onViewCreated, since mNewsPagerAdapter is null until then.
     */
    public void dataChange() {
        mNewsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Picks one color resource from the stored theme, tints the two normal-state shapes with it,
     * then gives the selected button the select shape with theme-colored text and the other button
     * the normal shape with white text. For example, with theme "#249df5" and position 1, the left
     * button gets the light-blue normal shape and white text, and the right button gets the select
     * shape and light-blue text.
     */
    private void updateTableTheme(int position) {
        Context mContext = getActivity();
        // These casts need each drawable to be a shape drawable; any other type throws
        // ClassCastException.
        GradientDrawable drawable_left_shape_button_select = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.left_shape_button_select);
        GradientDrawable drawable_right_shape_button_select = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.right_shape_button_select);
        GradientDrawable drawable_left_shape_button_normal = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.left_shape_button_normal);
        GradientDrawable drawable_right_shape_button_normal = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.right_shape_button_normal);
        int drawableId = 0;
        // The stored string is matched exactly, so any value outside the four cases, including the
        // same color in upper case, falls back to them_color.
        String theme = SPCommonUtil.getThemeColor(mContext);
        switch (theme) {
            case "#000000":
                drawableId = R.color.theme_black_color;
                break;
            case "#999999":
                drawableId = R.color.theme_gray_color;
                break;
            case "#249df5":
                drawableId = R.color.theme_light_blue_color;
                break;
            case "#f53f31":
                drawableId = R.color.theme_red_color;
                break;

            default:
                drawableId = R.color.them_color;
                break;
        }
        // Only the normal-state shapes are tinted; the select shapes keep the fill from their XML,
        // and only their text takes the theme color.
        drawable_left_shape_button_normal.setColor(mContext.getResources().getColor(drawableId));
        drawable_right_shape_button_normal.setColor(mContext.getResources().getColor(drawableId));
        switch (position) {
            case 0:
                left_shape_bt.setBackground(drawable_left_shape_button_select);
                left_shape_bt.setTextColor(getResources().getColor(drawableId));
                right_shape_bt.setBackground(drawable_right_shape_button_normal);
                right_shape_bt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                left_shape_bt.setBackground(drawable_left_shape_button_normal);
                left_shape_bt.setTextColor(getResources().getColor(R.color.white));
                right_shape_bt.setBackground(drawable_right_shape_button_select);
                right_shape_bt.setTextColor(getResources().getColor(drawableId));
                break;
        }
    }
}
