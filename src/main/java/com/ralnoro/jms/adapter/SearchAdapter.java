/*
 * Binds search results, each a Newses group, to ListView rows of seven view types. getItemViewType
 * picks a type from the group's type string, from the first entry's label, picture and
 * description, and, for the classify with id 2127, from the row position. getView then passes the
 * row to one init method, which inflates a layout or reuses one along with its tag-held view
 * holder. News rows draw titles gray when their id is a key of readNewsMap. All ad rows share one
 * AdRunnable and MyHandler that redraw the ad image every six seconds while the hosting Activity
 * lives, and context must be an Activity because the clicks and the rotation cast it.
 */
package com.ralnoro.jms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.AtlasActivity;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.animation.Rotate3dAnimation;
import com.ralnoro.jms.model.Huodong;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.view.autoscrollview.AutoScrollViewPager;
import com.ralnoro.jms.view.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;

    /**
     * Ids of news already read. Any title whose id is a key is drawn dark gray and every other
     * title black; only containsKey is used, so the values are ignored.
     */
    private ArrayMap<String, String> readNewsMap;
    /**
     * Rows in display order. Null counts as empty, and setList replaces the whole list.
     */
    private List<Newses> list;
    /**
     * When its id is 2127, the first two rows become full-width image rows. Null, as the short
     * constructor leaves it, turns that off.
     */
    private NewsClassify newsClassify;

    public SearchAdapter(Context context, BitmapUtils mBitmapUtils,
                         ArrayMap<String, String> readNewsMap, NewsClassify newsClassify) {
        this.context = context;
        this.mBitmapUtils = mBitmapUtils;
        this.readNewsMap = readNewsMap;
        this.newsClassify = newsClassify;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Starts with no read ids and no classify, so all titles are black and no row is forced into
     * an image row. The list stays null and the adapter is empty until setList.
     */
    public SearchAdapter(Context context, BitmapUtils mBitmapUtils) {
        this.context = context;
        this.mBitmapUtils = mBitmapUtils;
        this.readNewsMap = new ArrayMap<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions must be below getCount. A null list gives null, which getItemViewType maps to
        // the default type.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only these four types let the ListView treat a tap as an item click. Hd, ad and atlas
        // rows return false, and atlas rows open their screen through their own listeners instead.
        int viewType = getItemViewType(position);
        return viewType == TYPE_NEWS || viewType == TYPE_IMAGE || viewType == TYPE_NEWS_ONLY_PIC_TITLE
                || viewType == TYPE_NEWS_ONLY_TITLE;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type and needs every returned type to lie in
        // 0..TYPE_COUNT-1. The types used here run from 0 to 6.
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Newses newses = (Newses) getItem(position);
        if (newses != null) {
            if ("hd".equals(newses.getType()))
                return TYPE_HD;
            else if ("news".equals(newses.getType())) {
                // A news group must hold at least one entry, and that first entry must be a News,
                // or get(0) or the cast throws.
                News news = (News) newses.getList().get(0);
                // Label 1 with a non-empty pics string is tested first, so it wins even inside the
                // 2127 classify.
                if ("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())) {//图集显示
                    return TYPE_ATLAS_TITLE;
                } else {
                    // Example: in classify 2127, positions 0 and 1 are image rows whatever they
                    // contain. From position 2 on, the same picture and description tests apply as
                    // elsewhere.
                    if (newsClassify != null && "2127".equals(newsClassify.getId())) {
                        if (position == 0 || position == 1) {
                            return TYPE_IMAGE;
                        } else {
                            // No picture and no description gives a title-only row. A picture
                            // without a description gives a picture-and-title row, and any
                            // description gives the full row.
                            if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {//只有标题
                                return TYPE_NEWS_ONLY_TITLE;
                            } else if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {//只有图片和标题
                                return TYPE_NEWS_ONLY_PIC_TITLE;
                            }
                            return TYPE_NEWS;
                        }
                    } else {
                        if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {//只有标题
                            return TYPE_NEWS_ONLY_TITLE;
                        } else if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {//只有图片和标题
                            return TYPE_NEWS_ONLY_PIC_TITLE;
                        }
                        return TYPE_NEWS;
                    }
                }
            } else if ("ad".equals(newses.getType())) {
                return TYPE_AD;
            }
        }
        // Groups of an unknown type, and a null item, fall to BaseAdapter's default of 0. That
        // equals TYPE_HD, so they are drawn as news rows.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each case reuses convertView only for its own type, since the ListView recycles views
        // per view type. Hd and news rows share one layout.
        switch (getItemViewType(position)) {
            case TYPE_HD:
            case TYPE_NEWS:
                convertView = initNewsConvertView(position, convertView, parent);
                break;
            case TYPE_AD:
                convertView = initAdViewHolder(position, convertView, parent);
                break;
            case TYPE_ATLAS_TITLE:
                convertView = initAtlasConvertView(position, convertView, parent);
                break;
            case TYPE_IMAGE:
                convertView = initImageViewHolder(position, convertView, parent);
                break;
            case TYPE_NEWS_ONLY_PIC_TITLE:
                convertView = initNewsOnlyPicTitleConvertView(position, convertView, parent);
                break;
            case TYPE_NEWS_ONLY_TITLE:
                convertView = initNewsOnlyTitle(position, convertView, parent);
                break;
        }


        return convertView;
    }

    public List<Newses> getList() {
        return list;
    }

    /**
     * Does not call notifyDataSetChanged. The caller must do so, or the list keeps showing the old
     * rows.
     */
    public void setList(List<Newses> list) {
        this.list = list;
    }

    /**
     * Fills the full news row with the picture, the title, a shortened description and the label
     * badge.
     */
    private View initNewsConvertView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder holder;
        // A non-null convertView comes from this type's pool, so its tag is a NewsViewHolder.
        if (convertView != null)
            holder = (NewsViewHolder) convertView.getTag();
        else {
            convertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
            holder = new NewsViewHolder();
            holder.news_item_image = convertView.findViewById(R.id.news_item_image);
            holder.news_item_title = convertView.findViewById(R.id.news_item_title);
            holder.subtitle = convertView.findViewById(R.id.subtitle);
            holder.news_item_type = convertView.findViewById(R.id.news_item_type);
            convertView.setTag(holder);
        }

        Newses newses = (Newses) getItem(position);

        // The placeholders are set on the shared BitmapUtils before every display, because image
        // rows switch it to another image.
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        // Each entry writes into the same views, so when a group has several entries the last
        // one's values remain.
        for (News news : newses.getList()) {
            mBitmapUtils.display(holder.news_item_image, news.getPic());
            holder.news_item_title.setText(news.getTitle());
            if (readNewsMap.containsKey(news.getId()))
                holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
            else
                holder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
            String des = news.getDes();
            // Descriptions longer than 33 characters are cut to 30 plus "...". One of 40
            // characters shows its first 30 and the dots, while one of exactly 33 shows whole.
            if (des != null && des.length() > 33)
                holder.subtitle.setText(des.substring(0, 30) + "...");
            else
                holder.subtitle.setText(des);
            // The label must parse as a decimal integer, or Integer.valueOf throws
            // NumberFormatException. The subtitle is passed as the date view, so a video label
            // replaces the description with the date.
            setNewsItemType(holder.news_item_type, holder.subtitle, news.getDat(), Integer.valueOf(news.getLabel()));
        }


        return convertView;
    }

    /**
     * Fills the atlas row with a title and one image per "|"-separated picture URL, sized so that
     * three fit across the row.
     */
    private View initAtlasConvertView(int position, View convertView, ViewGroup parent) {
        AtlasViewHolder holder;
        if (convertView != null) {
            holder = (AtlasViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_atlas_layout, parent, false);
            holder = new AtlasViewHolder();
            holder.atlas_title = convertView.findViewById(R.id.atlas_title);
            holder.atlas_ly = convertView.findViewById(R.id.atlas_ly);
            convertView.setTag(holder);
        }
        final Newses newses = (Newses) getItem(position);

        holder.atlas_title.setText(newses.getList().get(0).getTitle());
        // Falls back to the single picture URL when pics is empty.
        String pics = newses.getList().get(0).getPics();
        if (TextUtils.isEmpty(pics))
            pics = newses.getList().get(0).getPic();

        if (TextUtils.isEmpty(pics))
            return null;

        // A recycled row still holds the previous item's images, so they are removed before new
        // ones are added.
        holder.atlas_ly.removeAllViews();
        // Splits on a literal "|". The regex needs the escape, because a bare "|" matches the
        // empty string.
        String[] picsStrings = pics.split("\\|");
        int padding = convertView.getPaddingLeft() + convertView.getPaddingRight();
        // Usable width is the screen width minus the row's horizontal padding and two 20-pixel
        // gaps. It is split into thirds, and the leftover pixels go into the second image's
        // margin. Example: at 1080 wide with 30 padding this gives 1010, remainder 2, images of
        // 336 by 252 and margins 0, 22 and 20, which fill exactly 1050.
        int width = Womedia.getInstance(context).getApp().getMetric().widthPixels - padding - 40 /*间隔*/;
        int remainder = width % 3;
        width /= 3;
        int height = width * 3 / 4;
        // Images after the third get no left margin.
        for (int i = 0; i < picsStrings.length; i++) {
            ImageView tempView = new ImageView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            if (i == 1)
                params.leftMargin = 20 + remainder;
            else if (i == 2)
                params.leftMargin = 20;
            tempView.setLayoutParams(params);
            tempView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mBitmapUtils.display(tempView, picsStrings[i]);
            holder.atlas_ly.addView(tempView);
        }

        // Listeners are set again on every bind, so a recycled row opens the item it shows now.
        // They pass the first entry's fields to AtlasActivity.
        holder.atlas_ly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AtlasActivity.class);
                i.putExtra("id", newses.getList().get(0).getId());
                i.putExtra("title", newses.getList().get(0).getTitle());
                i.putExtra("link", newses.getList().get(0).getLink());
                i.putExtra("sharelink", newses.getList().get(0).getShare_url());
                i.putExtra("sharePic", newses.getList().get(0).getPic());
                i.putExtra("des", newses.getList().get(0).getDes());
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);

            }
        });

        // Same intent as the strip listener, for taps elsewhere in the row, since isEnabled keeps
        // atlas rows out of the list's item clicks.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AtlasActivity.class);
                i.putExtra("id", newses.getList().get(0).getId());
                i.putExtra("title", newses.getList().get(0).getTitle());
                i.putExtra("link", newses.getList().get(0).getLink());
                i.putExtra("sharelink", newses.getList().get(0).getShare_url());
                i.putExtra("sharePic", newses.getList().get(0).getPic());
                i.putExtra("des", newses.getList().get(0).getDes());
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);

            }
        });

        return convertView;
    }

    /**
     * Only the first ad row ever starts a rotation. Later binds hand the running AdRunnable their
     * holder and list.
     */
    private View initAdViewHolder(int position, View convertView, ViewGroup parent) {
        AdViewHolder holder;
        if (convertView != null) {
            holder = (AdViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.rotate, parent, false);
            holder = new AdViewHolder();
            holder.fl_main = convertView.findViewById(R.id.fl_main);
            holder.image = convertView.findViewById(R.id.image);
            holder.image2 = convertView.findViewById(R.id.image2);
            convertView.setTag(holder);
        }

        Newses newses = (Newses) getItem(position);

        // The first ad bind creates the runnable and the handler and runs the first step at once.
        // The handler is bound to the looper of the thread doing that bind.
        if (mRunnable == null) {
            mRunnable = new AdRunnable(holder, newses.getList());
            mHandler = new MyHandler(mRunnable);
            mHandler.post(mRunnable);
        } else { // a recycled view or a new list takes over the running rotation
            mRunnable.adViewHolder = holder;
            mRunnable.newsList = newses.getList();
        }

        return convertView;
    }

    /**
     * Shows ad current in image and the next ad in image2, then asks the handler to run it again
     * six seconds later. The loop goes on until the list is empty or the Activity is destroyed,
     * and initAdViewHolder swaps its holder and list in place.
     */
    class AdRunnable implements Runnable {

        private AdViewHolder adViewHolder;
        /**
         * Index of the next ad to show. Each step leaves it within 0..size-1.
         */
        private int current;

        private List<Huodong> newsList;

        public AdRunnable(AdViewHolder adViewHolder, List<Huodong> newsList) {
            this.adViewHolder = adViewHolder;
            this.newsList = newsList;
        }

        /**
         * Built once, on the first step that has at least two ads, so their pivots stay at the
         * container's center as measured then.
         */
        private Rotate3dAnimation rotation;
        private Rotate3dAnimation rotation2;

        @Override
        public void run() {
            // A closed screen ends the rotation, so it no longer holds the screen.
            if (newsList == null || newsList.size() == 0 || ((Activity) context).isDestroyed())
                return;

            BitmapUtils bitmapUtils = new BitmapUtils(context);
            // The modulo keeps the index in range even after initAdViewHolder swaps in a shorter
            // list.
            bitmapUtils.display(adViewHolder.image, newsList.get(current % newsList.size()).getPic());

            // The click handler opens the ad shown by this step, as a later step has already
            // advanced current. It also casts the entry to News.
            final int shown = current % newsList.size();
            adViewHolder.image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {// 广告点击
                    News news = (News) newsList.get(shown);
                    Intent i = new Intent(context, NewsWebviewActivity.class);
                    i.putExtra("id", news.getId());
                    i.putExtra("link", news.getLink());
                    i.putExtra("iscomment", news.isIscomment());
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            });

            // With a single ad, image2 and the animations are skipped and current stays 0.
            if (newsList.size() > 1) {
                bitmapUtils.display(adViewHolder.image2, newsList.get((current + 1) % newsList.size())
                        .getPic());
                final float centerX = adViewHolder.fl_main.getWidth() / 2.0f;
                final float centerY = adViewHolder.fl_main.getHeight() / 2.0f;
                if (rotation == null) {
                    // 创建一个3D旋转动画，从0到90度，旋转中心为当前View的中心位置
                    rotation = new Rotate3dAnimation(0, 90, centerX, centerY);
                    rotation.setDuration(500);
                    rotation.setFillAfter(true);
                }
                if (rotation2 == null) {
                    // 创建一个3D旋转动画，从-90到0度，旋转中心为当前View的中心位置
                    rotation2 = new Rotate3dAnimation(-90, 0, centerX, centerY);
                    rotation2.setDuration(500);
                    rotation2.setFillAfter(true);
                }
                // Example with three ads: current goes 0, 1, 2, and then 3 wraps to 0, so the ads
                // cycle 0, 1, 2, 0.
                current++;
            }
            if (current % newsList.size() == 0)
                current = 0;

            // The handler turns this message into a delayed repost of this runnable. A step that
            // returned early sends nothing, which ends the loop.
            mHandler.sendEmptyMessage(AD_ROTATION);

        }

    }

    /**
     * Static, and it holds the runnable only weakly, so the handler itself does not keep the
     * runnable or the adapter reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AdRunnable> mRunnable;

        public MyHandler(AdRunnable mRunnable) {
            this.mRunnable = new WeakReference<>(mRunnable);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AD_ROTATION) {
                // Reposts the runnable after 6000 ms, giving one ad step every six seconds.
                postDelayed(mRunnable.get(), 6000);
            }
        }
    }

    /**
     * Shared by all ad rows of this adapter, and null until the first ad row binds.
     */
    private AdRunnable mRunnable;
    private Handler mHandler;

    /**
     * Message code that schedules the next ad step.
     */
    private final static int AD_ROTATION = 1;

    private static final int TYPE_NEWS = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_ATLAS_TITLE = 3;
    private static final int TYPE_IMAGE = 4;
    private static final int TYPE_NEWS_ONLY_PIC_TITLE = 5;//只有图片和标题
    private static final int TYPE_NEWS_ONLY_TITLE = 6;//只有标题
    /**
     * Type values must stay within 0..TYPE_COUNT-1. TYPE_HD is 0, the same value BaseAdapter
     * returns by default.
     */
    private final static int TYPE_HD = 0;
    private static final int TYPE_COUNT = 7;

    /**
     * Image row at full screen width with a height of a quarter of it, for example 1080 by 270.
     * The size is set only once, when the layout is inflated.
     */
    private View initImageViewHolder(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView != null) {
            holder = (ImageHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.image_view_layout, parent, false);
            holder = new ImageHolder();
            int width = Womedia.getInstance(context).getApp().getMetric().widthPixels;
            int height = width / 4;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.imageView.setLayoutParams(params);
            convertView.setTag(holder);

        }
        Huodong huodong = null;
        Newses newses = (Newses) getItem(position);
        // Tolerates a null item, a missing entry list or an empty one.
        if (newses != null && newses.getList() != null && newses.getList().size() > 0) {
            huodong = newses.getList().get(0);
        }

        if (huodong != null && !TextUtils.isEmpty(huodong.getPic())) {
            // Sets this row type's placeholder on the shared BitmapUtils. The news rows switch it
            // back before their own displays.
            mBitmapUtils.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
            mBitmapUtils.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
            mBitmapUtils.display(holder.imageView, huodong.getPic());
        }


        return convertView;
    }

    /**
     * Title-only row showing the title, the date and the label badge of the first entry.
     */
    private View initNewsOnlyTitle(int position, View convertView, ViewGroup parent) {
        NewsOnlyTitleHolder holder;
        if (convertView != null) {
            holder = (NewsOnlyTitleHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
            holder = new NewsOnlyTitleHolder();
            holder.news_item_title = convertView.findViewById(R.id.news_item_title);
            holder.date = convertView.findViewById(R.id.date);
            holder.news_item_type = convertView.findViewById(R.id.news_item_type);
            convertView.setTag(holder);

        }
        News news = null;
        Newses newses = (Newses) getItem(position);
        if (newses != null && newses.getList() != null && newses.getList().size() > 0) {
            news = (News) newses.getList().get(0);
        }

        if (news != null) {
            holder.news_item_title.setText(news.getTitle());
            holder.date.setText(news.getDat());
            // The label must parse as an integer here too, as in the full news row.
            setNewsItemType(holder.news_item_type, holder.date, news.getDat(), Integer.valueOf(news.getLabel()));
        }
        return convertView;
    }

    /**
     * Picture-and-title row. It works like the full news row but shows a date line in place of the
     * description.
     */
    private View initNewsOnlyPicTitleConvertView(int position, View convertView, ViewGroup parent) {
        NewsOnlyPicTitleHolder holder;
        if (convertView != null)
            holder = (NewsOnlyPicTitleHolder) convertView.getTag();
        else {
            convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout, parent, false);
            holder = new NewsOnlyPicTitleHolder();
            holder.news_item_image = convertView.findViewById(R.id.news_item_image);
            holder.news_item_title = convertView.findViewById(R.id.news_item_title);
            holder.date = convertView.findViewById(R.id.date);
            holder.news_item_type = convertView.findViewById(R.id.news_item_type);
            convertView.setTag(holder);
        }

        Newses newses = (Newses) getItem(position);

        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        // Every entry overwrites the same views, so the last entry's values remain.
        for (News news : newses.getList()) {
            mBitmapUtils.display(holder.news_item_image, news.getPic());
            holder.news_item_title.setText(news.getTitle());
            if (readNewsMap.containsKey(news.getId()))
                holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
            else
                holder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
            holder.date.setText(news.getDat());
            setNewsItemType(holder.news_item_type, holder.date, news.getDat(), Integer.valueOf(news.getLabel()));
        }
        return convertView;
    }

    /**
     * Shows a badge for the numeric label: 1 atlas, 2 special, 3 live, 4 video and 7 huodong. Any
     * other value hides the badge view, and label 4 also writes the date into dateView.
     */
    private void setNewsItemType(TextView typeView, TextView dateView, String date, int type) {
        switch (type) {
            case 1:
                Drawable drawableAtlas = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
                // setCompoundDrawables draws with the drawable's bounds, so the bounds are first
                // set to its minimum size.
                drawableAtlas.setBounds(0, 0, drawableAtlas.getMinimumWidth(), drawableAtlas.getMinimumHeight());
                typeView.setCompoundDrawables(drawableAtlas, null, null, null);
                typeView.setText(R.string.atlas);
                typeView.setVisibility(View.VISIBLE);
                break;
            case 2:
                Drawable drawableSpecial = context.getResources().getDrawable(R.drawable.news_item_special_icon);
                drawableSpecial.setBounds(0, 0, drawableSpecial.getMinimumWidth(), drawableSpecial
                        .getMinimumHeight());
                typeView.setCompoundDrawables(drawableSpecial, null, null, null);
                typeView.setText(R.string.special);
                typeView.setVisibility(View.VISIBLE);
                break;
            case 3:
                Drawable drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                typeView.setCompoundDrawables(drawable, null, null, null);
                typeView.setText(R.string.live);
                typeView.setVisibility(View.VISIBLE);
                break;
            case 4:
                Drawable drawableVideo = context.getResources().getDrawable(R.drawable.news_item_live_icon);
                drawableVideo.setBounds(0, 0, drawableVideo.getMinimumWidth(), drawableVideo.getMinimumHeight());
                typeView.setCompoundDrawables(drawableVideo, null, null, null);
                dateView.setText(date);
                typeView.setText(R.string.video);
                typeView.setVisibility(View.VISIBLE);
                break;
            case 7:
                Drawable drawableHd = context.getResources().getDrawable(R.drawable.news_item_huodong_icon);
                drawableHd.setBounds(0, 0, drawableHd.getMinimumWidth(), drawableHd.getMinimumHeight());
                typeView.setCompoundDrawables(drawableHd, null, null, null);
                typeView.setText(R.string.huodong);
                typeView.setVisibility(View.VISIBLE);

                break;
            default:
                // A recycled row that had a badge loses it, and the view takes no space.
                typeView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Caches the row's child views in the row's tag, so a recycled row skips findViewById.
     */
    static class NewsViewHolder {
        TextView news_item_title;
        TextView subtitle;
        ImageView news_item_image;
        TextView news_item_type;
    }

    static class AtlasViewHolder {
        LinearLayout atlas_ly;
        TextView atlas_title;
    }

    static class ImageHolder {
        ImageView imageView;
    }

    static class NewsOnlyPicTitleHolder {
        ImageView news_item_image;
        TextView news_item_title;
        TextView date;
        TextView news_item_type;
    }

    static class NewsOnlyTitleHolder {
        TextView news_item_title;
        TextView date;
        TextView news_item_type;
    }

    /**
     * image shows the current ad and image2 the next one. The center of fl_main is the rotation
     * pivot.
     */
    static class AdViewHolder {
        FrameLayout fl_main;
        ImageView image, image2;
    }

    static class HdViewHolder {
        AutoScrollViewPager autoscrollviewpager;
        TextView autoscrollview_title;
        RelativeLayout titleRl;
        CirclePageIndicator indicator;
    }
}
