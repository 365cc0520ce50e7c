/*
 * Supplies a ListView with the rows of a news feed. Each element is a Newses group, and its type
 * ("hd", "news", "ad", "kuaixun") plus the fields of its first News pick one of eleven row types.
 * getItemViewType makes that choice and getView hands the row to one init method per type. Each
 * init method reuses a recycled row through the holder stored in its tag, and inflates and sizes a
 * layout only when no row is passed in. Rows of types 0, 2 and 3 are disabled in the list and
 * start activities from their own click listeners. The ad row runs a repeating loop in which
 * AdRunnable posts AD_ROTATION to MyHandler, which runs it again 6000 ms later.
 */
package com.ralnoro.jms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.AtlasActivity;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.SpecialActivity;
import com.ralnoro.jms.animation.Rotate3dAnimation;
import com.ralnoro.jms.model.Huodong;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.Util;
import com.ralnoro.jms.view.autoscrollview.AutoScrollViewPager;
import com.ralnoro.jms.view.viewpagerindicator.CirclePageIndicator;
import com.ralnoro.jms.widget.SimpleMarqueeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * News Screen ListView Adapter for Womedia.
 */
public class NewsAdapter extends BaseAdapter {
	/**
	 * Used for inflating, resources, bitmap loading and starting activities; the click listeners
	 * cast it to Activity, so it must be an Activity for a tap to complete.
	 */
	private Context context;
	/**
	 * Feed rows, one Newses per list position; null until setList is called, and getCount then
	 * reports 0.
	 */
	private List<Newses> list;
	/**
	 * Shared image loader; each init method sets its default loading and failure images just
	 * before displaying, because the last configuration applies to every later display call.
	 */
	private BitmapUtils mBitmapUtils;
	/**
	 * Keys are news ids; several row types grey the title when the shown news id is a key here.
	 */
	private ArrayMap<String, String> readNewsMap;
	private LayoutInflater mInflater;
	/**
	 * Message code that MyHandler answers by posting the ad runnable again after a delay.
	 */
	private static final int AD_ROTATION = 1;
	/**
	 * Created together with mRunnable on the first ad bind and reused by every later bind.
	 */
	private MyHandler mHandler;
	/**
	 * The single ad rotation for this adapter; null until the first ad row is bound, which is what
	 * initAdViewHolder tests to start it only once.
	 */
	private AdRunnable mRunnable;
	/**
	 * When its id is "2127", rows at positions 0 and 1 become image-only rows in getItemViewType.
	 */
	private NewsClassify newsClassify;
	private DisplayMetrics metrics;
	/**
	 * Base for the fixed heights that the hd, two-picture, three-picture and video rows compute
	 * when they inflate.
	 */
	private int screenWidth;

	/**
	 * Leaves newsClassify null, so the classify branch of getItemViewType never applies. It also
	 * leaves metrics unset and screenWidth at 0, so rows sized from screenWidth get a height of 0
	 * or less.
	 */
	public NewsAdapter(Context context, BitmapUtils mBitmapUtils) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		readNewsMap = new ArrayMap<String, String>();
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Takes the inflater and the read map from the caller, so read state can be shared with the
	 * code that fills the map. It also reads the screen width once from the app's metrics.
	 */
	public NewsAdapter(Context context, BitmapUtils mBitmapUtils, ArrayMap<String, String> readNewsMap, NewsClassify newsClassify, LayoutInflater inflater) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.readNewsMap = readNewsMap;
		this.newsClassify = newsClassify;
		this.mInflater = inflater;
		metrics = Womedia.getInstance(context).getApp().getMetric();
		screenWidth  = metrics.widthPixels;
	}

	@Override
	public boolean isEnabled(int position) {
		// Types 0 (hd carousel), 2 (ad) and 3 (atlas) return false so the list does not handle
		// their taps; those rows set their own click listeners instead. Every other type,
		// including the default, stays clickable.
		switch (getItemViewType(position)) {
		case 0:
			return false;
		default:
			return true;
		case 2:
			return false;
		case 3:
			return false;
		case 4:
			return true;
		case 5:
			return true;
		case 6:
			return true;
		case 7:
			return true;
		case 8:
			return true;
		case 9:
			return true;
		case 10:
			return true;
				
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null item happens only with a null list, and then the row falls through to type 1.
		Newses newses = (Newses) getItem(position);
		if(newses != null) {
			if("hd".equals(newses.getType())) {
				return 0;
			} else if("news".equals(newses.getType())) {
				// A "news" group must hold at least one element, because only the first News
				// decides the layout.
				News news = (News) newses.getList().get(0);
				if(!TextUtils.isEmpty(news.getPic())) {
					// The "w_" count, when it is 1, 2 or 3, picks the video, two-picture or
					// three-picture row, and this check comes before the label. For example, a
					// value of 2 returns 7 even when the label is "1". Any other count falls
					// through to the checks below.
					int wCount = Util.countStr(news.getPic(), "w_");
					if(wCount == 1) {
						return 9;
					}else if(wCount == 2) {
						return 7;
					}else if(wCount == 3) {
						return 8;
					}
				}
				// An atlas row needs both label "1" and a non-empty pics string; label "1" without
				// pics falls through to the layouts below.
				if("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())) {
					return 3;
				}
				// The checks below turn on pic and des. Both empty gives the title-only row 6, pic
				// without des gives the picture-and-title row 5, and a non-empty des gives the
				// default row 1. Under this classify, the first two positions become row 4 before
				// those checks.
				if(this.newsClassify != null && "2127".equals(this.newsClassify.getId())){
					if(position == 0 || position == 1){
						return 4;
					}else if(TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())){
						return 6;
					}else if(!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())){
						return 5;
					}else {
						return 1;
					}
				}else if(TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())){
					return 6;
				}else if(!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())){
					return 5;
				}else {
					return 1;
				}
			} else if("ad".equals(newses.getType())) {
				return 2;
			} else if("kuaixun".equals(newses.getType())){
				return 10;
			}
		}
		// Unknown group types and null items use the default news row.
		return 1;
	}
	
	/**
	 * Must stay greater than the largest value getItemViewType returns (10), or ListView recycling
	 * breaks for the highest types.
	 */
	@Override
	public int getViewTypeCount() {
		return 11;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Dispatches on the same type that decided recycling, so each init method gets back only a
		// row it inflated itself and its getTag cast matches. Type 1 and any other value go to the
		// default news row.
		switch (getItemViewType(position)) {
		case 0:
			return initHdConvertView(position,convertView,parent);
		default:
			return initNewsConvertView(position,convertView,parent);
		case 2:
			return initAdViewHolder(position, convertView, parent);
		case 3:
			return initAtlasConvertView(position, convertView, parent);//图集类型
		case 4:
			return initImageViewHolder(position, convertView, parent);//只有图片
		case 5:
            return initNewsOnlyPicTitleConvertView(position, convertView, parent);//文章无简介（大图+文字
		case 6:
			return initNewsOnlyTitle(position, convertView, parent);//只有文字
		case 7:
			return initNewsTwoPic(position, convertView, parent);//两张图片
		case 8:
			return initNewsThreePic(position, convertView, parent);//三张图片
		case 9:
			return initNewsSingleVideoPic(position, convertView, parent);//一张视频图片
		case 10:
			return initFastNews(position,convertView,parent);
		}
	}

	/*
	 * 获取集合数据
	 */
	public List<Newses> getList() {
		// Returns the list reference itself, not a copy.
		return list;
	}

	/*
	 * 设置集合数据
	 */
	public void setList(List<Newses> list) {
		// Only replaces the reference; the list view shows the new rows once the caller notifies
		// the adapter of the change.
		this.list = list;
	}

	/**
	 * Binds the "hd" carousel: one full-size ImageView per News in the group, paged by an
	 * auto-scrolling ViewPager with a circle indicator, and a title bar that follows the selected
	 * page.
	 */
	private View initHdConvertView(int position, View convertView, ViewGroup parent) {
		final HdViewHolder mAutoScrollViewHolder;
		if (convertView != null) {
			mAutoScrollViewHolder = (HdViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.auto_scroll_view_layout, parent, false);
			mAutoScrollViewHolder = new HdViewHolder();
			mAutoScrollViewHolder.autoscrollviewpager = convertView.findViewById(R.id.autoscrollviewpager);
			mAutoScrollViewHolder.scroll_title = convertView.findViewById(R.id.scroll_title);

			// The pager's height is 15/24 of the screen width, so a 1080 px wide screen gives a
			// 675 px tall carousel.
			int height = screenWidth*15/24;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			mAutoScrollViewHolder.autoscrollviewpager.setLayoutParams(layoutParams);

			mAutoScrollViewHolder.autoscrollview_title = convertView.findViewById(R.id.autoscrollview_title);
			mAutoScrollViewHolder.indicator = convertView.findViewById(R.id.indicator);
			convertView.setTag(mAutoScrollViewHolder);
		}
		
		// The page views and the pager adapter are rebuilt on every bind, recycled or not, so the
		// pages always match the current group.
		ArrayList<ImageView> viewList = new ArrayList<ImageView>();
		
		List<Huodong> list = ((Newses) getItem(position)).getList();
		
		for(int i=0;i<list.size();i++) {
			final News news = (News) list.get(i);
			final ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// The carousel placeholders must be set before display, and the other row types set
			// their own defaults before their images load.
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
	        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
	        mBitmapUtils.display(imageView, news.getPic());

			viewList.add(imageView);
			// Each page opens a screen chosen by label. "0" and "4" open the web view and "1"
			// opens the atlas. "2" opens the special topic when link is empty and the web view
			// when it is not. "3" opens live with keys as category. Any other label builds no
			// intent, so the tap does nothing.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					if ("0".equals(news.getLabel())) {
						intent = new Intent(context, NewsWebviewActivity.class);
						intent.putExtra("id", news.getId());
						intent.putExtra("iscomment", news.isIscomment());
					} else if ("1".equals(news.getLabel())) {
						intent = new Intent(context, AtlasActivity.class);
						intent.putExtra("title", news.getTitle());
						intent.putExtra("id", news.getId());
					} else if ("2".equals(news.getLabel())) {
						// For label "2", a non-empty link takes priority over the topic keys.
						if(TextUtils.isEmpty(news.getLink())) {
							intent = new Intent(context, SpecialActivity.class);
							intent.putExtra("topicid", news.getKeys());
						} else {
							intent = new Intent(context, NewsWebviewActivity.class);
							intent.putExtra("id", news.getId());
							intent.putExtra("iscomment", news.isIscomment());
						}
					} else if ("3".equals(news.getLabel())) {
						intent = new Intent(context, LiveActivity.class);
						intent.putExtra("category", news.getKeys());
						intent.putExtra("ali_url", news.getAli_url());
					} else if("4".equals(news.getLabel())){
						// For label "4", the second "id" extra replaces the first, so the intent
						// carries the link under "id" as well as under "link".
						intent = new Intent(context, NewsWebviewActivity.class);
						intent.putExtra("id", news.getId());
						intent.putExtra("id", news.getLink());
						intent.putExtra("iscomment", news.isIscomment());
					}
						
					// The shared extras are added only when a label matched. The slide-in
					// transition then runs right after startActivity.
					if(intent != null) {
						intent.putExtra("link", news.getLink());
						intent.putExtra("sharelink", news.getShare_url());
						intent.putExtra("title", news.getTitle());
						intent.putExtra("sharePic", news.getPic());
						intent.putExtra("des", news.getDes());
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					}
				}
			});
		}
		// The title bar starts with the first page's title and icon, and onPageSelected keeps it
		// in step as pages change.
		if (viewList.size() > 0) {
			String title = list.get(0).getTitle();
			// Titles longer than 18 characters are cut to 18 plus "...", so a 20-character title
			// shows as 21 characters.
			if (title.length() > 18) {
				title = title.substring(0, 18) + "...";
			}

			String label = list.get(0).getLabel();
			// Labels "1", "2" and "3" put their icon left of the title text, and setBounds must
			// come first because setCompoundDrawables draws with the drawable's bounds. For label
			// "0", the text changes and the drawable on the view is left as it was.
			if(!"0".equals(label)) {
				Drawable drawable = null;
				if ("1".equals(label)) {
					drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
				} else if ("2".equals(label)) {
					drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
				} else if ("3".equals(label)) {
					drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
				}

				if(drawable!=null){
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mAutoScrollViewHolder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
				}
			}
			mAutoScrollViewHolder.autoscrollview_title.setText(title);

			// The indicator needs the pager's adapter in place first, so the adapter is set before
			// setViewPager.
			ImagePagerAdapter adapter = new ImagePagerAdapter(viewList);
			mAutoScrollViewHolder.scroll_title.setBackgroundResource(R.color.black_transprent);
			mAutoScrollViewHolder.autoscrollviewpager.setAdapter(adapter);
			// Pages advance on their own every 6000 ms.
			mAutoScrollViewHolder.autoscrollviewpager.startAutoScroll(6000);
			mAutoScrollViewHolder.indicator.setViewPager(mAutoScrollViewHolder.autoscrollviewpager);
			// The listener goes on the indicator, which takes over page-change callbacks once it
			// is bound to the pager.
			mAutoScrollViewHolder.indicator
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// The page position indexes the same list the pages were built from,
							// so each page shows its own title and icon.
							String title = list.get(position).getTitle();
							if(title.length()>18){
								title = title.substring(0,18)+"...";
							}
							
							String label = list.get(position).getLabel();
							if(!"0".equals(label)) {
								Drawable drawable = null;
								if ("1".equals(label)) {
									drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
								} else if ("2".equals(label)) {
									drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
								} else if ("3".equals(label)) {
									drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
								}

								if(drawable!=null){
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
									mAutoScrollViewHolder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
								}
							}
							mAutoScrollViewHolder.autoscrollview_title.setText(title);
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
		}

		return convertView;
	}

	/**
	 * Binds the default row (image, title, shortened description, type badge). The loop runs over
	 * every News in the group, and each one overwrites the same views, so the last element is what
	 * shows.
	 */
	private View initNewsConvertView(int position, View convertView,
			ViewGroup parent) {
		
		final NewsViewHolder mNewsViewHolder;
		
		if (convertView != null) {
			mNewsViewHolder = (NewsViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
			mNewsViewHolder = new NewsViewHolder();
			mNewsViewHolder.news_item_image = convertView
					.findViewById(R.id.news_item_image);
			mNewsViewHolder.news_item_title = convertView
					.findViewById(R.id.news_item_title);
			mNewsViewHolder.subtitle = convertView
					.findViewById(R.id.subtitle);
			mNewsViewHolder.news_item_type = convertView
					.findViewById(R.id.news_item_type);
			convertView.setTag(mNewsViewHolder);
		}
		
		Newses newses = (Newses)getItem(position);

		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		for(int i=0;i<newses.getList().size();i++) {
			News news = (News)newses.getList().get(i);
			mBitmapUtils.display(mNewsViewHolder.news_item_image, news.getPic());
			mNewsViewHolder.news_item_title.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				mNewsViewHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				mNewsViewHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
			}
			
			String des = news.getDes();
			
			
			// Descriptions longer than 33 characters show their first 30 plus "...". A
			// 40-character text therefore shows as 33 characters, while 31 to 33 characters show
			// in full.
			if(des!=null && des.length()>33){
				mNewsViewHolder.subtitle.setText(des.substring(0,30)+"...");
			}else{
				mNewsViewHolder.subtitle.setText(des);
			}
			
			// The label must parse as a decimal integer, otherwise Integer.valueOf throws while
			// the row is bound.
			setNewsItemType(mNewsViewHolder.news_item_type,mNewsViewHolder.subtitle,news.getDat(),Integer.valueOf(news.getLabel()));
		}
		return convertView;
	}
	
	/**
	 * Binds the two-picture row, whose pic field holds two image addresses joined by "#".
	 */
	private  View initNewsTwoPic(int position, View convertView, ViewGroup parent) {
		
		final NewsViewTwoPicHolder mNewsViewTwoPicHolder;
		
		if (convertView != null) {
			mNewsViewTwoPicHolder = (NewsViewTwoPicHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_two_pic_layout, parent, false);
			mNewsViewTwoPicHolder = new NewsViewTwoPicHolder();
			
			// Division before multiplication truncates. With a 1080 px screen and 45 dp that
			// converts to 135 px, (945 / 8) * 3 = 118 * 3 = 354 px.
			int height = (screenWidth -DensityUtil.dip2px(context, 45))/8*3;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			mNewsViewTwoPicHolder.ll_two = convertView.findViewById(R.id.ll_two);
			mNewsViewTwoPicHolder.ll_two.setLayoutParams(layoutParams);
			
			mNewsViewTwoPicHolder.news_first_image = convertView
					.findViewById(R.id.iv_first);
			mNewsViewTwoPicHolder.subtitle = convertView
					.findViewById(R.id.tv_two_title);
			mNewsViewTwoPicHolder.news_second_image = convertView
					.findViewById(R.id.iv_second);
			convertView.setTag(mNewsViewTwoPicHolder);
		}
		
		Newses newses = (Newses)getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		for(int i=0;i<newses.getList().size();i++) {
			News news = (News)newses.getList().get(i);
			String pic = news.getPic();
			// Text before the position getStrPosition reports for occurrence 1 of "#" is the first
			// address, and text after it is the second.
			String firstStr = pic.substring(0, Util.getStrPosition(pic, 1, "#"));
			String secondStr = pic.substring(Util.getStrPosition(pic, 1, "#")+1, pic.length());
			mBitmapUtils.display(mNewsViewTwoPicHolder.news_first_image, firstStr);
			mBitmapUtils.display(mNewsViewTwoPicHolder.news_second_image, secondStr);
			mNewsViewTwoPicHolder.subtitle.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				mNewsViewTwoPicHolder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				mNewsViewTwoPicHolder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
		return convertView;
	}
	
	/**
	 * Binds the three-picture row, whose pic field holds three image addresses joined by "#".
	 */
	private View initNewsThreePic(int position, View convertView, ViewGroup parent) {
		
		final NewsViewThreePicHolder mNewsViewThreePicHolder;
		
		if (convertView != null) {
			mNewsViewThreePicHolder = (NewsViewThreePicHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_three_pic_layout, parent, false);
			mNewsViewThreePicHolder = new NewsViewThreePicHolder();
			
			// The strip is 7/24 of the screen width tall, for example 315 px on a 1080 px screen.
			int height = screenWidth*7/24;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			mNewsViewThreePicHolder.ll_three = convertView.findViewById(R.id.ll_three);
			mNewsViewThreePicHolder.ll_three.setLayoutParams(layoutParams);
			
			mNewsViewThreePicHolder.news_first_image = convertView
					.findViewById(R.id.iv_first);
			mNewsViewThreePicHolder.subtitle = convertView
					.findViewById(R.id.tv_three_title);
			mNewsViewThreePicHolder.news_second_image = convertView
					.findViewById(R.id.iv_second);
			mNewsViewThreePicHolder.news_third_image = convertView
					.findViewById(R.id.iv_third);
			convertView.setTag(mNewsViewThreePicHolder);
		}
		
		Newses newses = (Newses)getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		for(int i=0;i<newses.getList().size();i++) {
			News news = (News)newses.getList().get(i);
			String pic = news.getPic();
			// indexOf returns -1 when there is no "#", and substring then throws, so this row
			// relies on getItemViewType having chosen it from the pic field.
			String firstStr = pic.substring(0, pic.indexOf("#"));
			// The second address lies between the reported positions of "#" occurrences 1 and 2,
			// and the third runs from after occurrence 2 to the end.
			String secondStr = pic.substring(Util.getStrPosition(pic, 1, "#")+1, Util.getStrPosition(pic, 2, "#"));
			String thirdStr = pic.substring(Util.getStrPosition(pic, 2, "#")+1, pic.length());
			mBitmapUtils.display(mNewsViewThreePicHolder.news_first_image, firstStr);
			mBitmapUtils.display(mNewsViewThreePicHolder.news_second_image, secondStr);
			mBitmapUtils.display(mNewsViewThreePicHolder.news_third_image, thirdStr);
			mNewsViewThreePicHolder.subtitle.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				mNewsViewThreePicHolder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				mNewsViewThreePicHolder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
		return convertView;
	}
	
	/**
	 * Binds the single video-picture row: one large image and a title greyed once the news id is
	 * in readNewsMap.
	 */
	private View initNewsSingleVideoPic(int position, View convertView, ViewGroup parent) {
		
		final NewsViewSingleVideoHolder mNewsViewSingleVideoHolder;
		
		if (convertView != null) {
			mNewsViewSingleVideoHolder = (NewsViewSingleVideoHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_single_video_layout, parent, false);
			mNewsViewSingleVideoHolder = new NewsViewSingleVideoHolder();
			
			// The image is half the screen width tall (12/24), for example 540 px on a 1080 px
			// screen.
			int height = screenWidth*12/24;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			mNewsViewSingleVideoHolder.news_image = convertView
					.findViewById(R.id.iv_video);
			mNewsViewSingleVideoHolder.news_image.setLayoutParams(layoutParams);
			
			mNewsViewSingleVideoHolder.subtitle = convertView
					.findViewById(R.id.tv_single_title);
			convertView.setTag(mNewsViewSingleVideoHolder);
		}
		
		Newses newses = (Newses)getItem(position);
		// This row uses a larger placeholder than the other news rows.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.activity_webview_app_default_large);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.activity_webview_app_default_large);
		for(int i=0;i<newses.getList().size();i++) {
			News news =  (News)newses.getList().get(i);
			mBitmapUtils.display(mNewsViewSingleVideoHolder.news_image, news.getPic());
			mNewsViewSingleVideoHolder.subtitle.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				mNewsViewSingleVideoHolder.subtitle.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				mNewsViewSingleVideoHolder.subtitle.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
		return convertView;
	}
	
	/**
	 * Binds the atlas row: a title and up to three thumbnails in a horizontal strip, all from the
	 * group's first News.
	 */
	private View initAtlasConvertView(int position, View convertView,
			ViewGroup parent) {
		
		final AtlasViewHolder mAtlasViewHolder;
		
		if (convertView != null) {
			mAtlasViewHolder = (AtlasViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_atlas_layout, parent, false);

			mAtlasViewHolder = new AtlasViewHolder();
			mAtlasViewHolder.atlas_title = convertView.findViewById(R.id.atlas_title);
			mAtlasViewHolder.atlas_ly = convertView.findViewById(R.id.atlas_ly);
			convertView.setTag(mAtlasViewHolder);
		}

		final Newses newses = (Newses) getItem(position);
	
		mAtlasViewHolder.atlas_title.setText(newses.getList().get(0).getTitle());
		
		// The "|"-separated pics list is preferred, and the single pic is used when pics is empty.
		String pics = newses.getList().get(0).getPics();
		if(TextUtils.isEmpty(pics)) {
			pics = newses.getList().get(0).getPic();
		}
		
		// When neither field is set, the method returns null without binding the row.
		if (TextUtils.isEmpty(pics)) 
			return null;
		
		// A recycled strip still holds the previous row's thumbnails, so it is emptied before the
		// new ones are added.
		mAtlasViewHolder.atlas_ly.removeAllViews();
		
		// The separator is escaped because split takes a regular expression in which "|" alone
		// means alternation.
		String[] picUrls = pics.split("\\|");
		
		DisplayMetrics metric = Womedia.getInstance(context).getApp().getMetric();
		
		// Three equal thumbnails share the width left after the row padding and two 20 px gaps.
		// For example, 1080 px with no padding leaves 1040, which gives 346 px wide and 259 px
		// tall images with remainder 2. The margins are then 22 and 20, and 346 * 3 + 22 + 20
		// fills exactly 1080.
		int width = metric.widthPixels - (convertView.getPaddingLeft() + convertView.getPaddingRight()) - 40;
		int remainder = width % 3;
		width = width / 3;
		int height = width * 3 / 4;
		
		for (int i = 0; i < picUrls.length; i++) {  
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					height);
			// The leftover pixels of the division go into the second image's margin so the strip
			// fills the row exactly. Images after the third get no margin.
			if (i == 1) {
				params.leftMargin = 20 + remainder;
			} else if (i == 2) {
				params.leftMargin = 20;
			}
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mBitmapUtils.display(iv, picUrls[i]);
			mAtlasViewHolder.atlas_ly.addView(iv);
		}
		// Both the strip and the whole row open the atlas for the first News, because the list
		// itself does not handle taps on this disabled row type.
		mAtlasViewHolder.atlas_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AtlasActivity.class);
				intent.putExtra("id", newses.getList().get(0).getId());
				intent.putExtra("title", newses.getList().get(0).getTitle());
				intent.putExtra("link", newses.getList().get(0).getLink());
				intent.putExtra("sharelink", newses.getList().get(0).getShare_url());
				intent.putExtra("sharePic", newses.getList().get(0).getPic());
				intent.putExtra("des", newses.getList().get(0).getDes());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AtlasActivity.class);
				intent.putExtra("id", newses.getList().get(0).getId());
				intent.putExtra("title", newses.getList().get(0).getTitle());
				intent.putExtra("link", newses.getList().get(0).getLink());
				intent.putExtra("sharelink", newses.getList().get(0).getShare_url());
				intent.putExtra("sharePic", newses.getList().get(0).getPic());
				intent.putExtra("des", newses.getList().get(0).getDes());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		return convertView;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null when no list is set; callers such as getItemViewType treat null as the
		// default row.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public int getCount() {
		// Zero while no list is set, so the list asks for no rows before setList.
		return list == null ? 0 : list.size();
	}
	
	/**
	 * Starts the ad rotation only once per adapter. Later binds, including a recycled view or a
	 * new list, hand the running rotation their holder and list.
	 */
	private View initAdViewHolder(int position, View convertView,
			ViewGroup parent) {
		final AdViewHolder adViewHolder;
		if(convertView!=null){
			adViewHolder = (AdViewHolder) convertView.getTag();
		}else{
			convertView = mInflater.inflate(R.layout.rotate, parent, false);
			adViewHolder = new AdViewHolder();
			adViewHolder.fl_main = convertView.findViewById(R.id.fl_main);
			adViewHolder.image = convertView.findViewById(R.id.image);
			adViewHolder.image2 = convertView.findViewById(R.id.image2);
			convertView.setTag(adViewHolder);
		}
		
		Newses ad = (Newses) getItem(position);
		
		// The first ad bind posts the runnable at once, which shows the first ad immediately. The
		// Handler is created on the thread calling getView and runs the rotation on that thread's
		// looper.
		if(mRunnable==null){
			mRunnable = new AdRunnable(adViewHolder, ad.getList());
			mHandler = new MyHandler(mRunnable);
			mHandler.post(mRunnable);
		}else{
			// Later binds keep the running loop and its current index, only pointing it at the
			// newly bound views and the group's list.
			mRunnable.adViewHolder = adViewHolder;
			mRunnable.newsList = ad.getList();
		}
		
		return convertView;
	}
	
	/**
	 * Binds the image-only row used for the first two positions of the special classify. It shows
	 * the first News picture only when the group, its list and that pic are all non-empty.
	 */
	private View initImageViewHolder(int position, View convertView,ViewGroup parent) {
		final ImageHolder imageHolder;
		
		if (convertView != null) {
			imageHolder = (ImageHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.image_view_layout, parent, false);
			imageHolder = new ImageHolder();
			
			DisplayMetrics metric = Womedia.getInstance(context).getApp().getMetric();
			int width = metric.widthPixels;
			// The image is a quarter of the screen width tall, for example 270 px on a 1080 px
			// screen.
			int height = width/4;
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams( width, height);
			imageHolder.imageView = convertView
					.findViewById(R.id.imageView);
			imageHolder.imageView.setLayoutParams(params);
			convertView.setTag(imageHolder);
		}
		Newses newses = (Newses) getItem(position);
		if(newses != null && newses.getList() !=null && newses.getList().size() > 0 &&!TextUtils.isEmpty(newses.getList().get(0).getPic())) {
			mBitmapUtils.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
			mBitmapUtils.display(imageHolder.imageView, newses.getList().get(0).getPic());
		}

		return convertView;
	}
	
	/**
	 * Binds the title-only row from the group's first News. It shows the title, date and type
	 * badge, and leaves the row unchanged when the group has no News.
	 */
	private View initNewsOnlyTitle(int position, View convertView, ViewGroup parent) {
		final NewsOnlyTitleHolder newsOnlyTitleHolder;
		
		if (convertView != null) {
			newsOnlyTitleHolder = (NewsOnlyTitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
			newsOnlyTitleHolder = new NewsOnlyTitleHolder();
			newsOnlyTitleHolder.news_item_title = convertView
					.findViewById(R.id.news_item_title);
			newsOnlyTitleHolder.date = convertView
					.findViewById(R.id.date);
			newsOnlyTitleHolder.news_item_type = convertView
					.findViewById(R.id.news_item_type);
			convertView.setTag(newsOnlyTitleHolder);
		}
		Newses newses = (Newses)getItem(position);
		News news = null;
		if(newses != null && newses.getList() !=null && newses.getList().size() > 0) {
			 news = (News) newses.getList().get(0);
		}

		if(news != null) {
			newsOnlyTitleHolder.news_item_title.setText(news.getTitle());
			newsOnlyTitleHolder.date.setText(news.getDat());
			// The label must parse as an integer here too; for label 4, setNewsItemType writes the
			// date again.
			setNewsItemType(newsOnlyTitleHolder.news_item_type,newsOnlyTitleHolder.date,news.getDat(),Integer.valueOf(news.getLabel()));
		}

		return convertView;
	}
	
	/**
	 * Binds the picture-and-title row. As in the default row, every News in the group is written
	 * into the same views, so the last one shows.
	 */
	private View initNewsOnlyPicTitleConvertView(int position, View convertView, ViewGroup parent) {
		
		final NewsOnlyPicTitleHolder mNewsOnlyPicTitleHolder;
		
		if (convertView != null) {
			mNewsOnlyPicTitleHolder = (NewsOnlyPicTitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout, parent, false);
			mNewsOnlyPicTitleHolder = new NewsOnlyPicTitleHolder();
			mNewsOnlyPicTitleHolder.news_item_image = convertView
					.findViewById(R.id.news_item_image);
			mNewsOnlyPicTitleHolder.news_item_title = convertView
					.findViewById(R.id.news_item_title);
			mNewsOnlyPicTitleHolder.date = convertView
					.findViewById(R.id.date);
			mNewsOnlyPicTitleHolder.news_item_type = convertView
					.findViewById(R.id.news_item_type);
			convertView.setTag(mNewsOnlyPicTitleHolder);
		}
		Newses newses = (Newses)getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		for(int i=0;i<newses.getList().size();i++) {
			News news = (News)newses.getList().get(i);
			mBitmapUtils.display(mNewsOnlyPicTitleHolder.news_item_image, news.getPic());
			mNewsOnlyPicTitleHolder.news_item_title.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				mNewsOnlyPicTitleHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				mNewsOnlyPicTitleHolder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
			}
			mNewsOnlyPicTitleHolder.date.setText(news.getDat());
			setNewsItemType(mNewsOnlyPicTitleHolder.news_item_type,mNewsOnlyPicTitleHolder.date,news.getDat(),Integer.valueOf(news.getLabel()));
		}
		
		return convertView;
	}
	
	/**
	 * Shows the type badge for labels 1 (atlas), 2 (special), 3 (live), 4 (video) and 7
	 * (interview), and hides it for any other label. Only label 4 also writes dat into the date
	 * view. The bounds are set before each setCompoundDrawables call, because that call draws the
	 * drawable at its current bounds.
	 */
	private void setNewsItemType(TextView news_item_type,TextView  date,String dat,int label) {
		Drawable drawable;
		switch (label) {
		case 1:/*图集*/
			drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			news_item_type.setCompoundDrawables(drawable, null, null, null);
			news_item_type.setText(R.string.atlas);
			news_item_type.setVisibility(View.VISIBLE);
			break;
		case 2:/*专题*/
			drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			news_item_type.setCompoundDrawables(drawable, null, null, null);
			news_item_type.setText(R.string.special);
			news_item_type.setVisibility(View.VISIBLE);
			break;	
		case 3:/*直播*/
			drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			news_item_type.setCompoundDrawables(drawable, null, null, null);
			news_item_type.setText(R.string.live);
			news_item_type.setVisibility(View.VISIBLE);
			break;
		// The video badge reuses the live icon with its own text.
		case 4:/*视频*/
			drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			news_item_type.setCompoundDrawables(drawable, null, null, null);
			date.setText(dat);
			news_item_type.setText(R.string.video);
			news_item_type.setVisibility(View.VISIBLE);
			break;
		case 7:/*人物访谈*/
			drawable = context.getResources().getDrawable(R.drawable.news_item_huodong_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			news_item_type.setCompoundDrawables(drawable, null, null, null);
			news_item_type.setText(R.string.voice_person_str);
			news_item_type.setVisibility(View.VISIBLE);
			break;
		default:
			news_item_type.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * The view holders cache child lookups in each row's tag so recycled rows skip findViewById.
	 * Each type has its own holder, which the init method for that type casts back.
	 */
	static class NewsOnlyTitleHolder{
		TextView news_item_title;
		TextView date;
		TextView news_item_type;
	}
	
	static class NewsOnlyPicTitleHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView date;
		TextView news_item_type;
	}
	
	static class HdViewHolder {
		AutoScrollViewPager autoscrollviewpager;
		TextView autoscrollview_title;
		CirclePageIndicator indicator;
		RelativeLayout scroll_title;
	}

	static class NewsViewHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView subtitle;
		TextView news_item_type;
	}

	static class AtlasViewHolder {
		TextView atlas_title;
		LinearLayout atlas_ly;
	}
	
	static class ImageHolder {
		ImageView imageView;
	}
	
	static class NewsViewTwoPicHolder {
		ImageView news_first_image;
		ImageView news_second_image;
		TextView subtitle;
		LinearLayout ll_two;
	}
	
	static class NewsViewThreePicHolder {
		ImageView news_first_image;
		ImageView news_second_image;
		ImageView news_third_image;
		TextView subtitle;
		LinearLayout ll_three;
	}
	
	static class NewsViewSingleVideoHolder {
		ImageView news_image;
		TextView subtitle;
	}

	/**
	 * Views of the ad row: a frame whose size centres the flip animations, and two stacked images
	 * for the current and next ad.
	 */
	static class AdViewHolder {
	   FrameLayout fl_main;
	   ImageView image;
	   ImageView image2;
    }
	
	/**
	 * Inner (non-static) class so run can reach context and mHandler. One instance is shared by
	 * all ad rows of this adapter.
	 */
	class AdRunnable implements Runnable{
	    private AdViewHolder adViewHolder;
		private List<Huodong> newsList;
		/**
		 * Index of the ad on screen; it grows by one per step when there are several ads and goes
		 * back to 0 when it reaches a multiple of the list size.
		 */
		private int current;
		/**
		 * Built lazily on the first step with more than one ad, with the frame centre measured at
		 * that moment.
		 */
		private Rotate3dAnimation rotation;
	    private Rotate3dAnimation rotation2;
		
	    public AdRunnable(AdViewHolder adViewHolder,List<Huodong> newsList){
	    	this.adViewHolder = adViewHolder;
	    	this.newsList = newsList;
	    }
	    
		@Override
		public void run() {
			
			// A closed screen ends the rotation, so it no longer holds the screen.
			if(this.newsList == null || this.newsList.size() == 0 || ((Activity) context).isDestroyed())
				return;
			
			// A new loader is created on each step.
			BitmapUtils bitmap = new BitmapUtils(NewsAdapter.this.context);
			
			// The modulo keeps the index inside a list that may have been replaced with a shorter
			// one by a later bind.
			bitmap.display(adViewHolder.image, newsList.get(current%newsList.size()).getPic());
			// The ad shown by this step: a later step has already advanced current.
			final int shown = current%newsList.size();
			adViewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					News news = (News) newsList.get(shown);

					Intent intent = new Intent(context, NewsWebviewActivity.class);
					intent.putExtra("id", news.getId());
					intent.putExtra("link", news.getLink());
					intent.putExtra("iscomment", news.isIscomment());
					intent.putExtra("title",news.getTitle());
					intent.putExtra("sharelink", news.getShare_url());
					intent.putExtra("sharePic", news.getPic());
					intent.putExtra("des", news.getDes());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			});
			// With a single ad, the next image, the animations and the index are all left alone,
			// so the same ad is shown again on every step.
			if (newsList.size() > 1) {
				bitmap.display(adViewHolder.image2, newsList.get((current + 1) % newsList.size()).getPic());
				// If the frame has not been laid out yet, both centres are 0 and stay that way in
				// the reused animations.
				float centerX = adViewHolder.fl_main.getWidth()/2.0f;  
		        float centerY = adViewHolder.fl_main.getHeight()/2.0f;  
		        if(rotation==null){  
		            rotation = new Rotate3dAnimation(0,90,centerX,centerY);  
		            rotation.setDuration(500);  
		            rotation.setFillAfter(true);  
		        }
				if(rotation2==null){
					rotation2 = new Rotate3dAnimation(-90,0,centerX,centerY);
					rotation2.setDuration(500);
					rotation2.setFillAfter(true);
				}
				// For example, with three ads current goes 0, 1, 2, 3, and the check below turns 3
				// back into 0.
				current++;
			}
			// Resetting at each full cycle keeps current from growing without bound.
			if(current % newsList.size() == 0){
				current = 0;
			}
            // Hands the next step to MyHandler, which adds the 6000 ms pause; without this message
            // the rotation stops after one step.
            mHandler.sendEmptyMessage(AD_ROTATION);
		}
		
	}
	
	/**
	 * Static handler whose only job is to delay the next ad step. It holds the runnable through a
	 * WeakReference and reads it back on each message.
	 */
	private static class MyHandler extends Handler { 
        private final WeakReference<AdRunnable> mRunnable; 
 
        public MyHandler(AdRunnable runnable) { 
            mRunnable = new WeakReference<AdRunnable>(runnable); 
        } 
 
        @Override  
        public void handleMessage(Message msg) { 
            AdRunnable runnable = mRunnable.get();
            switch (msg.what) { 
                case AD_ROTATION:
                	// Posts the runnable again after 6000 ms, closing the loop of run, then
                	// AD_ROTATION, then run.
                	postDelayed(runnable, 6000); 
                    break; 
            } 
             
        } 
    } 
	
	/**
	 * Binds the "kuaixun" row by giving its marquee view a new adapter built from the group's full
	 * list.
	 */
	private View initFastNews(int position,View convertView,ViewGroup parent) {
		final FastNewsHolder fastNewsHolder;
		
		if (convertView != null) {
			fastNewsHolder = (FastNewsHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.fast_news_item_layout, parent, false);
			fastNewsHolder = new FastNewsHolder();
			fastNewsHolder.simple_marquee_view = convertView
					.findViewById(R.id.simple_marquee_view);
			
			convertView.setTag(fastNewsHolder);
		}
		
		Newses newses = (Newses)getItem(position);
		List<Huodong> list = newses.getList();
		// A new adapter is created on every bind, so a recycled row always scrolls the current
		// group's items.
		SimpleMarqueeAdapter adapter = new SimpleMarqueeAdapter(context,list);
		fastNewsHolder.simple_marquee_view.setAdapter(adapter);
		
		return convertView;
	}
	
	static class FastNewsHolder {
		SimpleMarqueeView simple_marquee_view;
	}

}
