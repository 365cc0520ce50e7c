/*
 * Adapts a list of MySubscribeSub entries to rows that show a title and an image;
 * MySubscribeAdapter uses it as the nested list inside each of its rows. Each instance owns a
 * BitmapUtils loader, configured once in the constructor, and getView hands it each entry's image
 * link to display in the row's ImageView.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.model.MySubscribeSub;

import java.util.List;

/**
 * 订阅二级列表适配器
 *
 */
public class MySubscribeSubAdapter extends BaseAdapter{

    private List<MySubscribeSub> list;
	
	private LayoutInflater mInflater;

    private BitmapUtils bitmapUtils;
	
	public MySubscribeSubAdapter(Context context,List<MySubscribeSub> list,LayoutInflater mInflater){
		super();
        // Images are cached under WomediaConstants.SAVE_DIR, decoded as RGB_565 and capped at the
        // screen size scaled down by 3. The same placeholder is shown while an image loads and
        // when it fails.
        bitmapUtils = new BitmapUtils(context, WomediaConstants.SAVE_DIR);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // 设置最大显示图片的宽高
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
        //设置缓存到SD卡
        bitmapUtils.configDiskCacheEnabled(true);
        // 设置加载图片过程中默认图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        // 设置加载图片失败显示图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        this.list = list;
        // The loader's thread pool is sized to the entry count: a null or empty list passes 0, and
        // a list of 5 entries gets 5 threads. setList does not resize it.
        int size = list == null ? 0 : list.size();
        bitmapUtils.configThreadPoolSize(size);
        this.mInflater = mInflater;
	}

    public List<MySubscribeSub> getList() {
        return list;
    }

    public void setList(List<MySubscribeSub> list) {
        this.list = list;
    }

    /**
	 * 获取列表数量
	 */
	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	/**
	 * 根据索引位置获取item
	 */
	@Override
	public Object getItem(int position) {
		return list==null ? null : list.get(position);
	}

	/**
	 * 根据索引位置获取item Id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position,  View convertView,  ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse the holder from their tag, and only new rows inflate the layout and
		// look up views.
		if(convertView!=null){
			viewHolder = (ViewHolder)convertView.getTag();
		}else {
			viewHolder = new ViewHolder();
			//加载布局 LayoutInflater.
			convertView = mInflater.inflate(R.layout.mysubscribe_sub_listview_item, parent, false);

			viewHolder.title_tv = convertView.findViewById(R.id.title_tv);
			viewHolder.woderful_image = convertView.findViewById(R.id.woderful_image);
			convertView.setTag(viewHolder);
		}

		// list is non-null here, because getCount returns 0 for a null list.
		MySubscribeSub mySubscribeSub = list.get(position);

		viewHolder.title_tv.setText(mySubscribeSub.getTitle());
		
		//图片
        bitmapUtils.display(viewHolder.woderful_image,mySubscribeSub.getImglink());

		return convertView;
	}

    static class ViewHolder {
        TextView title_tv;
        ImageView woderful_image;
    }
}
