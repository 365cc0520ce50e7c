/*
 * Supplies SimpleMarqueeView with one newly inflated text row per Huodong, each showing its title.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.jms.R;
import com.ralnoro.jms.model.Huodong;
import com.ralnoro.jms.widget.SimpleMarqueeView;

import java.util.List;

public class SimpleMarqueeAdapter implements SimpleMarqueeView.MarqueeViewAdapter {
    private List<Huodong> itemData;
    private Context mContext;

    public SimpleMarqueeAdapter(Context context, List<Huodong> itemData) {
        this.mContext = context;
        this.itemData = itemData;
    }

    @Override
    public int getCount() {
        // The list must not be null, because the constructor stores it as given and this reads its
        // size.
        return itemData.size();
    }

    @Override
    public View getView(int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_view,null ,false);

        TextView textView = convertView.findViewById(R.id.tv_title_name);
        Huodong huodong = itemData.get(position);
        // The row's tag holds its Huodong, so code that has only the view can get the item back.
        convertView.setTag(huodong);
        textView.setText(huodong.getTitle());
        return convertView;
    }

}
