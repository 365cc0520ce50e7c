/*
 * Shows the public voice page as a two-page pager with TipOffFragment at index 0 and
 * MyVoiceFragment at index 1, switched by two segment buttons. An add icon opens the release
 * screen. Reaching the second page or releasing needs a logged-in user, read each time from
 * Womedia's getUser_2(). Without one, LoginActivity is started for result through the host
 * activity. Whenever the fragment resumes while still logged out, it moves the pager back to the
 * first page, so a cancelled login never leaves the second page showing.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.jms.adapter.NewsPagerAdapter;
import com.ralnoro.jms.model.User;

import java.util.ArrayList;

/**
 * 民声页：“大家”与“我的”两个标签页，“我的”需要登录
 */
public class PagePeopleVoiceFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Built in onViewCreated from the two page classes, in the order the buttons expect: index 0
     * for the left button and index 1 for the right one.
     */
    private NewsPagerAdapter mNewsPagerAdapter;
    @ViewInject(R.id.left_shape_bt)
    private Button left_shape_bt;
    @ViewInject(R.id.right_shape_bt)
    private Button right_shape_bt;
    @ViewInject(R.id.subscrib_viewPager)
    private ViewPager subscrib_viewPager;
    @ViewInject(R.id.right_image)
    private ImageView right_image;
    /**
     * Login request code used both when the right tab is tapped and when the pager is swiped to
     * it; the call goes through the host activity, so the result comes back to the activity's
     * onActivityResult, not this fragment's.
     */
    private static final int BAOLIAO_LOGIN_REQUEST = 1017;
    /**
     * Login request code used when a logged-out user taps the add icon.
     */
    private static final int SEND_LOGIN_REQUEST = 1018;
    /**
     * Request code for opening the release screen; like the login codes, it is delivered to the
     * host activity.
     */
    private static final int RELEASE_PEOPLE_VOICE = 1011;
    private ArrayList<Class<? extends Fragment>> fragmentNewsFList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, but its view is still rebuilt,
        // so onViewCreated recreates the page list and the adapter each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // here; ReadFragment inflates the same layout.
        View view = inflater.inflate(R.layout.fragment_page_subscribe, null);
        // Fills the @ViewInject fields and binds onClick through @OnClick, so none of the view
        // fields can be used before this call.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        left_shape_bt.setText(R.string.da_jia);
        right_shape_bt.setText(R.string.mine);
        right_image.setImageResource(R.drawable.add_people_voice_icon);
        fragmentNewsFList = new ArrayList<Class<? extends Fragment>>();
        fragmentNewsFList.add(TipOffFragment.class);
        fragmentNewsFList.add(MyVoiceFragment.class);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        mNewsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), fragmentNewsFList);
        subscrib_viewPager.setAdapter(mNewsPagerAdapter);
        subscrib_viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }

    @OnClick({R.id.left_shape_bt, R.id.right_shape_bt, R.id.right_image})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_shape_bt:
                subscrib_viewPager.setCurrentItem(0);
                break;
            case R.id.right_image:
                // A user counts as logged in only when getUser_2() is non-null and its user id is
                // non-empty; a user whose id is an empty string takes the login branch.
                User user_2 = Womedia.getInstance(getActivity()).getApp().getUser_2();
                if (user_2 != null && !TextUtils.isEmpty(user_2.getUser_id())) {
                    Intent intent_jiaoliu = new Intent(getActivity(), ReleasePeopleVoiceActivity.class);
                    getActivity().startActivityForResult(intent_jiaoliu, RELEASE_PEOPLE_VOICE);
                    // Only the release path gets the slide-in animation; the login screen opens
                    // with the default transition.
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent, SEND_LOGIN_REQUEST);
                }
                break;
            case R.id.right_shape_bt:

                // Tapping the right tab moves the pager only when logged in; otherwise the pager
                // stays on its current page and login opens.
                User user2 = Womedia.getInstance(getActivity()).getApp().getUser_2();
                if (user2 != null && !TextUtils.isEmpty(user2.getUser_id())) {
                    subscrib_viewPager.setCurrentItem(1);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent, BAOLIAO_LOGIN_REQUEST);
                }
                break;
        }
    }

    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_select);
                left_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
                right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_normal);
                right_shape_bt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                // Reached also by swiping; when logged out, the pager has already moved to index 1
                // but the buttons keep their old look, and login opens; onResume later moves back
                // to index 0 if login did not succeed.
                User user_2 = Womedia.getInstance(getActivity()).getApp().getUser_2();
                if (user_2 != null && !TextUtils.isEmpty(user_2.getUser_id())) {
                    left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
                    left_shape_bt.setTextColor(getResources().getColor(R.color.white));
                    right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
                    right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent, BAOLIAO_LOGIN_REQUEST);
                }
                break;
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    //切换到“我的”标签页
    public void refresh() {
        // Unlike the tab tap, no login check is made here.
        subscrib_viewPager.setCurrentItem(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when the login screen closes, so a cancelled or failed login puts the pager
        // back on the first tab.
        User user_2 = Womedia.getInstance(getActivity()).getApp().getUser_2();
        if (user_2 == null || TextUtils.isEmpty(user_2.getUser_id())) {
            if (subscrib_viewPager != null) {
                subscrib_viewPager.setCurrentItem(0);
            }
        }
    }

}
