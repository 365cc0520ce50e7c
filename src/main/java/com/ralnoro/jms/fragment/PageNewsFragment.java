/*
 * Runs the news home screen: a horizontal tab bar of subscribed categories kept in step with a
 * ViewPager, a popup for editing subscriptions, a rotating search-hint banner, and a camera entry
 * that leads to AR or QR scanning. onViewCreated measures the space left for the tab bar and asks
 * the application to prepare category data; its callbacks post to mHandler, which on success runs
 * InitAsyncTask to read subscribed categories from the database and build both adapters.
 * onPageSelected scrolls the tab bar using the shared counters oldCurrentItem and rightScrollNum,
 * which the popup's dismiss handler resets when the subscription list changes. The camera path
 * goes from a permission check to an action sheet, then to the AR activity or to the scanner,
 * whose result comes back through onActivityResult.
 */
package com.ralnoro.jms.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.easyar.samples.helloarvideo.MainActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.activity.ExoPlayerActivity;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.activity.PersionNewActivity;
import com.ralnoro.jms.activity.SearchActivity;
import com.ralnoro.jms.adapter.DragViewAdapter;
import com.ralnoro.jms.adapter.NavigationAdapter;
import com.ralnoro.jms.adapter.NewsPagerFixLeakAdapter;
import com.ralnoro.jms.listener.DragGridViewOnItemClickListener;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.utils.UpdateThemeUtil;
import com.ralnoro.jms.utils.Util;
import com.ralnoro.jms.view.DragGridView;
import com.ralnoro.jms.view.NavigationHorizontalScrollView;
import com.ralnoro.jms.view.ScrollBanner;
import com.ralnoro.jms.widget.ActionSheetDialog;
import com.ralnoro.jms.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the ViewPager page listener, the tab bar's item-click listener (click) and the click
 * listener for the header views, so one instance drives all three.
 */
public class PageNewsFragment extends Fragment implements ViewPager.OnPageChangeListener, NavigationHorizontalScrollView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes for mHandler, posted by the initData callbacks in onViewCreated.
	 */
	private static final int JSON_EXCEPTION = 1;
	private static final int HTTP_EXCEPTION = 2;
	private static final int INIT_DATA_END = 3;
	/**
	 * Used with the activity's startActivityForResult, so the login result is delivered to the
	 * activity rather than to this fragment's onActivityResult.
	 */
	private static final int LOGIN_REQUEST = 1010;

	@ViewInject(R.id.column)
	private NavigationHorizontalScrollView mHorizontalScrollView;
	private NavigationAdapter mNavigationAdapter;
	private NewsPagerFixLeakAdapter mNewsPagerAdapter;
	/**
	 * Index of the last selected page; compared with the new position in onPageSelected to pick
	 * the scroll direction, saved in onSaveInstanceState and read back in onCreateView.
	 */
	private int oldCurrentItem;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	@ViewInject(R.id.right_text)
	private TextView right_text;
	@ViewInject(R.id.add_column)
	private ImageView add_column;
	@ViewInject(R.id.news_top_vertical_line)
	private ImageView news_top_vertical_line;
	@ViewInject(R.id.news_viewPager)
	private ViewPager news_viewPager;
	private WomediaApplication app;
	private DbUtils db;
	private PopupWindow popupWindow;
	private DragGridView userDragGridView;
	private DragGridView otherDragGridView;
	private DragViewAdapter userAdapter;
	private DragViewAdapter otherAdapter;
	/**
	 * Number of tabs that fit in the bar and width of one tab, read from the navigation adapter on
	 * the first onPageSelected; zero means not fetched yet.
	 */
	private int showViewNum;
	private int convertViewWidth;
	private LayoutInflater inflater;
	/**
	 * Column count for both grids in the subscription popup, computed once on the first
	 * showPopupWindow.
	 */
	private int numColumns;
	/**
	 * Pixels left for the tab bar; zero until onViewCreated measures it, and kept afterwards so
	 * the measurement runs once per instance.
	 */
	private int mHorizontalScrollViewWidth;
	@ViewInject(R.id.column_linearlayout)
	private LinearLayout column_linearlayout;

	/**
	 * Net number of one-tab steps the bar has been scrolled right by forward page changes;
	 * onPageSelected decrements it on the way back and the popup resets it to zero.
	 */
	private int rightScrollNum;

	@ViewInject(R.id.rl_top)
	private RelativeLayout rl_top;

	@ViewInject(R.id.sb_demographic)
	private ScrollBanner sb_demographic;

	private static final int REQUEST_CODE_NEWS_SCAN_QR = 51;
	private static final int REQUEST_PERMISSION_CAMERA = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 配置变化时保留Fragment实例
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A saved bundle overrides whatever oldCurrentItem holds, so the restored tab is selected
		// once the data reload calls onPageSelected.
		if (savedInstanceState != null) {
			oldCurrentItem = savedInstanceState.getInt("oldCurrentItem");
		}
		// 设置主题
		View view = inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity())).inflate(R.layout.fragment_page_news, null);
		// Fills every @ViewInject field from the inflated view; onViewCreated uses these fields,
		// so injection has to finish first.
		ViewUtils.inject(this, view);
		return view;

	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		db = Womedia.getInstance(getContext()).getApp().getDb();
		mHorizontalScrollView.setOnItemClickListener(this);
		app = (WomediaApplication) getActivity().getApplication();

		// Measuring is skipped when the width is already known, for example when a retained
		// instance gets a new view.
		if (mHorizontalScrollViewWidth == 0) {
			// With UNSPECIFIED, the button and divider report their natural widths.
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			add_column.measure(widthMeasureSpec, heightMeasureSpec);
			news_top_vertical_line.measure(widthMeasureSpec, heightMeasureSpec);
			// The metric is cached on the application; when missing it is read from the default
			// display and stored, and showPopupWindow later reads the cached value directly.
			DisplayMetrics metric = Womedia.getInstance(getActivity()).getApp().getMetric();
			if (metric == null) {
				metric = new DisplayMetrics();
				this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
				Womedia.getInstance(getActivity()).getApp().setMetric(metric);
			}
			// 导航栏可用宽度 = 屏幕宽度 - 添加按钮宽度 - 分隔线宽度
			mHorizontalScrollViewWidth = metric.widthPixels - add_column.getMeasuredWidth() - news_top_vertical_line.getMeasuredWidth();
		}

		add_column.setOnClickListener(this);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);
		left_image.setImageResource(R.drawable.persion_login_image);
		right_text.setOnClickListener(this);
		right_text.setVisibility(View.GONE);
		right_image.setOnClickListener(this);

		v.findViewById(R.id.iv_ar_scan).setOnClickListener(this);

		// The list starts with an empty entry followed by the saved search words; see
		// getSearchList.
		sb_demographic.setList(getSearchList());
		sb_demographic.startScroll();
		sb_demographic.setOnClickListener(this);

		news_viewPager.setOnPageChangeListener(this);
		// The callbacks only post messages, so toasts and the database task are started by
		// mHandler on the thread that created it, the main thread at fragment construction.
		app.initData(new WomediaApplication.InitNewsClassifyDataCallback() {

			@Override
			public void initdataHttpException() {
				mHandler.sendMessage(mHandler.obtainMessage(HTTP_EXCEPTION));
			}

			@Override
			public void initdataException() {
				mHandler.sendMessage(mHandler.obtainMessage(JSON_EXCEPTION));
			}

			@Override
			public void initdataEnd() {
				mHandler.sendMessage(mHandler.obtainMessage(INIT_DATA_END));
			}
		});

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case JSON_EXCEPTION:
					Womedia.getInstance(PageNewsFragment.this.getContext()).toast(R.string.json_error);
					break;
				case HTTP_EXCEPTION:
					Womedia.getInstance(PageNewsFragment.this.getContext()).toast(R.string.http_error);
					break;
				case INIT_DATA_END:
					// A new task is created for each completed load, and the reference is kept so
					// onDestroy can cancel it.
					mInitAsyncTask = new InitAsyncTask();
					mInitAsyncTask.execute();
					break;
				default:
					break;
			}
		};
	};
	private InitAsyncTask mInitAsyncTask;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mInitAsyncTask != null) {
			mInitAsyncTask.cancel(true);
		}
	}

	/**
	 * Loads categories that are subscribed and shown, ordered by orderId; a DbException gives an
	 * empty list, so the tab bar ends up with no tabs instead of the load failing.
	 */
	class InitAsyncTask extends AsyncTask<Void, Void, List<NewsClassify>> {
		@Override
		protected List<NewsClassify> doInBackground(Void... params) {
			List<NewsClassify> userNewsClassifys = null;
			try {
				userNewsClassifys = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
			} catch (DbException e) {
				userNewsClassifys = new ArrayList<NewsClassify>();
			}
			return userNewsClassifys;
		}

		@Override
		protected void onPostExecute(List<NewsClassify> result) {
			// The query may finish after the fragment is detached; getActivity and
			// getChildFragmentManager need it attached, so late results are dropped.
			if (isAdded()) {
				mNavigationAdapter = new NavigationAdapter(getActivity(), result);
				mNavigationAdapter.setParentWidth(mHorizontalScrollViewWidth);
				mHorizontalScrollView.setAdapter(mNavigationAdapter);
				// The navigation adapter receives the query result as returned, while the pager
				// adapter is given an empty list in place of null.
				if (result == null) {
					result = new ArrayList<NewsClassify>();
				}
				mNewsPagerAdapter = new NewsPagerFixLeakAdapter(getChildFragmentManager(), result);
				news_viewPager.setAdapter(mNewsPagerAdapter);
				news_viewPager.setOffscreenPageLimit(5);
				// With position equal to oldCurrentItem this takes the reset branch of
				// onPageSelected: it recolors the first tab, records the position and posts to
				// handler so the restored tab scrolls into view.
				onPageSelected(oldCurrentItem);
				add_column.setClickable(true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; the scanner reports its text under the "result"
		// extra.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_NEWS_SCAN_QR) {
				String result = data.getStringExtra("result");
				scanResult(result);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CAMERA) {
			// An empty grantResults array is treated as a denial, which shows the
			// camera-permission toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startArOrScan();
			} else {
				Toast.makeText(getActivity(), R.string.need_camera_permission, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Splits the saved search string on '#' into banner entries after a leading empty entry.
	 * Example: "a#b#c" has 2 separators, so spNum is 3, and the pieces before the first, between
	 * the first and second, and after the second separator are added, giving "", "a", "b", "c". An
	 * empty saved string gives just "".
	 */
	public List<String> getSearchList() {
		getArguments();
		List<String> list = new ArrayList<String>();
		String searchContent = SPCommonUtil.getSearchContent(getActivity());
		list.add("");
		if (!TextUtils.isEmpty(searchContent)) {
			int spNum = Util.countStr(searchContent, "#");
			spNum = spNum + 1;// 分隔符的个数+1，得到字符段的个数
			if (spNum == 1) {
				list.add(searchContent);
			} else {
				for (int i = 0; i < spNum; i++) {
					if (i == 0) {
						// The first piece runs from the start up to the first separator.
						String temp = searchContent.substring(0, Util.getStrPosition(searchContent, 1, "#"));
						list.add(temp);
					} else {
						if (i + 1 == spNum) {
							// The last piece runs from just after the i-th separator to the end of
							// the string.
							String temp = searchContent.substring(Util.getStrPosition(searchContent, i, "#") + 1, searchContent.length());
							list.add(temp);
						} else {
							String temp = searchContent.substring(Util.getStrPosition(searchContent, i, "#") + 1, Util.getStrPosition(searchContent,i+1, "#"));
							list.add(temp);
						}

					}
				}
			}
		}
		return list;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("oldCurrentItem", oldCurrentItem);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; every view registered in onViewCreated routes here.
		switch (v.getId()) {
			case R.id.add_column:
				showPopupWindow();
				break;
			case R.id.left_image:
				User user = Womedia.getInstance(getActivity()).getApp().getUser_2();
				// A missing user or empty user id counts as logged out and opens the login screen;
				// otherwise the profile screen opens with request code 110.
				if (user == null || TextUtils.isEmpty(user.getUser_id())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivityForResult(intent, LOGIN_REQUEST);
				} else {
					PersionNewActivity.startActivityForResult(getActivity(), 110);
				}
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				break;
			case R.id.right_image:
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExoPlayerActivity.class);
				intent.putExtra("type", "0");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
				break;
			case R.id.sb_demographic:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				break;
			case R.id.iv_ar_scan:
				// 检查相机权限后打开AR或扫码
				runtimeCameraPermissions();
				break;
		}
	}

	/**
	 * Builds the popup once and reuses it, but replaces its dismiss listener and grid listener on
	 * every show. The left image stays hidden while the popup is open and comes back in onDismiss.
	 */
	private void showPopupWindow() {
		left_image.setVisibility(View.GONE);

		// 一级菜单PopupWindow
		if (popupWindow == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.addchannel_pop_layout, null);
			userDragGridView = layout.findViewById(R.id.have_channel_gridview);
			otherDragGridView = layout.findViewById(R.id.no_have_channel_gridview);
			// 根据屏幕宽度计算列数
			if (numColumns == 0) {
				View channel_item = inflater.inflate(R.layout.channel_item, layout, false);
				channel_item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int itemW = channel_item.getMeasuredWidth();
				int screenW = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
				numColumns = screenW / itemW;
				int horizontal = DensityUtil.dip2px(getActivity(), 10);
				if (itemW * numColumns + (numColumns - 1 + 2) * horizontal > screenW) {
					numColumns--;
				}
			}
			userDragGridView.setNumColumns(numColumns);
			otherDragGridView.setNumColumns(numColumns);
			List<NewsClassify> subscribedList;
			List<NewsClassify> unsubscribedList;
			try {
				if (db != null) {
					// Subscribed categories keep their saved order, while unsubscribed ones are
					// read without ordering.
					subscribedList = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
					userAdapter = new DragViewAdapter(getActivity(), subscribedList, true);
					unsubscribedList = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", false).and("isshow", "=", "1"));
					otherAdapter = new DragViewAdapter(getActivity(), unsubscribedList, false);
				}
			} catch (DbException e) {
				Womedia.getInstance(getActivity()).toast(R.string.db_error);
			}

			layout.findViewById(R.id.pop_add_column).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			DisplayMetrics metric = Womedia.getInstance(getActivity()).getApp().getMetric();
			// The height is the screen height minus the top bar's height, so the popup dropped
			// below rl_top fills the rest of the screen.
			popupWindow = new PopupWindow(layout, metric.widthPixels, metric.heightPixels - rl_top.getHeight());

		}
		new DragGridViewOnItemClickListener(getActivity(), userDragGridView, otherDragGridView, userAdapter, otherAdapter);

		// On close, compares the tab bar's list with the subscribed grid's list; only a difference
		// in content or order rebuilds the tabs and rewrites the database.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				left_image.setVisibility(View.VISIBLE);
				final List<NewsClassify> userList = userAdapter.getChannelLst();
				final List<NewsClassify> otherList = otherAdapter.getChannelLst();
				List<NewsClassify> sourceList = null;
				if (mNavigationAdapter != null) {
					sourceList = mNavigationAdapter.getList();
				}
				if (!arrayListCompare(sourceList, userList)) {
					// The tabs are rebuilt and the bar scrolled to its start, so the selection and
					// scroll counters go back to zero.
					oldCurrentItem = 0;
					rightScrollNum = 0;
					if (mNavigationAdapter != null) {
						if (mNavigationAdapter.getList() == null) {
							mNavigationAdapter.setList(new ArrayList<NewsClassify>());
						}
						mNavigationAdapter.getList().clear();
					} else {
						mNavigationAdapter = new NavigationAdapter(getActivity(), new ArrayList<NewsClassify>());
					}
					mNewsPagerAdapter.getNewsClassifys().clear();
					for (NewsClassify newsClassify : userList) {
						mNavigationAdapter.getList().add(newsClassify);
					}
					mNewsPagerAdapter.notifyDataSetChanged();
					mNavigationAdapter.notifyDataSetChanged();
					news_viewPager.setOffscreenPageLimit(5);
					// Moving the pager to page 0 fires onPageSelected, which highlights the first
					// tab.
					click(0);
					mHorizontalScrollView.scrollTo(0, 0);
					// Database writes run on a plain background thread. All rows are deleted
					// first, then subscribed categories are saved with orderId 0, 1, 2 and so on;
					// every unsubscribed one is saved with the next value, since the counter is
					// not advanced in that loop.
					new Thread() {
						public void run() {
							int orderId = 0;
							try {
								db.deleteAll(NewsClassify.class);
								for (NewsClassify newsClassify : userList) {
									newsClassify.setOrderId(orderId);
									newsClassify.setSubscription(true);
									orderId++;
								}
								db.saveAll(userList);

								for (NewsClassify newsClassify : otherList) {
									newsClassify.setOrderId(orderId);
									newsClassify.setSubscription(false);
								}
								db.saveAll(otherList);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

					}.start();
				}
			}
		});

		// Focusable, outside-touchable and given a background drawable so a touch outside the
		// popup or the back key can dismiss it, which triggers the dismiss handler.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.anim_add_channel_pop);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(rl_top, 0, 0);
	}

	/**
	 * 判断两个ArrayList是否相同
	 */
	private boolean arrayListCompare(List<?> first, List<?> second) {
		if (first == null && second == null) {
			return true;
		} else if (first == null && second != null) {
			return false;
		} else if (first != null && second == null) {
			return false;
		}
		if (first.size() != second.size()) {
			return false;
		}
		for (int i = 0; i < first.size(); i++) {
			if (!first.get(i).equals(second.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scrolls the bar by a relative amount when the selected tab lies past the visible range.
	 * Example: showViewNum 5, tab width 200 px, oldCurrentItem 6 gives (6 - 5 + 2) * 200 = 600 px
	 * to the right.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 当前项超出可见范围时,把导航栏滚动到能显示当前项的位置
			if (oldCurrentItem >= showViewNum - 1) {
				mHorizontalScrollView.smoothScrollBy((oldCurrentItem - showViewNum + 2) * convertViewWidth, 0);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// mNavigationAdapter must already exist, which holds once InitAsyncTask has delivered its
		// result.
		if (showViewNum == 0) {
			showViewNum = mNavigationAdapter.getShowViewNum();
		}
		if (convertViewWidth == 0) {
			convertViewWidth = mNavigationAdapter.getConvertViewWidth();
		}
		// rightScrollNum counts how many item widths the tab bar has been scrolled right, one step
		// per forward page change. The leftward branch undoes the steps one at a time.
		if (position > oldCurrentItem) {
			// 向右切换页面
			if (position != mNavigationAdapter.getCount() - 1) {
				// 超过已显示页数-1,且是大于下标为getShowViewNum() - 2的页面
				if (position >= showViewNum - 1) {
					mHorizontalScrollView.smoothScrollBy(convertViewWidth, 0);
					rightScrollNum++;
				}
			}
		} else if (position == oldCurrentItem) {
			// 页面未变化时重置导航栏状态
			mHorizontalScrollView.resetFirstTextColor();
			mHorizontalScrollView.setOldPosition(position);
			handler.sendEmptyMessage(1);
		} else {
			// 向左切换页面
			if (position != 0) {
				// Example: after two right steps (rightScrollNum 2), going back to page 2 scrolls
				// left one width and leaves the count at 1; page 0 never scrolls.
				if (position - rightScrollNum == 0) {// 当前页已到最左侧的可显示位置
					mHorizontalScrollView.smoothScrollBy(-convertViewWidth, 0);
					rightScrollNum--;
				}
			}
		}
		// Highlights the tab and records the position that the next call compares against.
		mHorizontalScrollView.setCurrentItem(position);
		oldCurrentItem = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void click(int position) {
		// A tab tap only moves the pager; the resulting onPageSelected does the highlighting and
		// scrolling.
		news_viewPager.setCurrentItem(position);
	}

	/**
	 * Reloads the categories from the database once for each matching tab, creating a new task
	 * each time.
	 */
	public void refreshNewTab() {
		if (mNavigationAdapter != null) {
			List<NewsClassify> list = mNavigationAdapter.getList();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					NewsClassify cart = list.get(i);
					if (cart.getId().equals("797") && cart.getCart().equals("县区")) {
						new InitAsyncTask().execute();
					}
				}
			}
		}
	}

	public void updateFontSize() {

	}

	/**
	 * Renames only the first tab whose id matches and redraws that single tab; mNavigationAdapter
	 * must already be set.
	 */
	public void refreshDistrictTitle(String cityName) {
		List<NewsClassify> list = mNavigationAdapter.getList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				NewsClassify cart = list.get(i);
				if (cart.getId().equals("797")) {
					cart.setCart(cityName);
					mNavigationAdapter.notifyItemDataChange(mHorizontalScrollView, i);
					break;
				}
			}
		}
	}

	/**
	 * 动态申请权限
	 */
	private void runtimeCameraPermissions() {
		// Below API 23 the camera permission is granted at install time, so the chooser opens at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查权限
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// 申请权限:参1为权限的数组;参2为本次请求的唯一标识码
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSION_CAMERA);
			} else {
				// 有权限
				startArOrScan();
			}
		} else {
			// SDK小于23 系统默认有权限
			startArOrScan();
		}
	}

	private void startArOrScan() {
		// Offers two choices in an action sheet: AR opens MainActivity, code scanning opens
		// CaptureActivity.
		new ActionSheetDialog(getActivity()).builder().setTitle(getResources().getString(R.string.camera_operate))
				.addSheetItem(getResources().getString(R.string.ar), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startScanAR();
					}
				}).addSheetItem(getResources().getString(R.string.scan_code), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startScanCode();
					}
				}).show();
	}

	private void startScanAR() {
		startActivity(new Intent(getActivity(), MainActivity.class));
	}

	private void startScanCode() {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		// Started from this fragment, so the scan result returns to its onActivityResult under
		// REQUEST_CODE_NEWS_SCAN_QR.
		startActivityForResult(intent, REQUEST_CODE_NEWS_SCAN_QR);
	}

	public void updateTheme() {
		// Color.parseColor throws IllegalArgumentException if the stored theme color string cannot
		// be parsed.
		rl_top.setBackgroundColor(Color.parseColor(SPCommonUtil.getThemeColor(getActivity())));
	}

	/**
	 * 处理扫描结果
	 */
	private void scanResult(String result) {
		if (result.startsWith("http://") || result.startsWith("https://")) {
			Uri uri = Uri.parse(result);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (result.startsWith("www.")) {
			Uri uri = Uri.parse("http://" + result);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.scan_result);
			builder.setMessage(result);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}
}
