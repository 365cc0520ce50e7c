/*
 * Binds a list of Data<Voice> to RecyclerView rows, one row per Data, showing the title of the
 * first Voice in that Data's list and colouring it by that Voice's check flag. A row click clears
 * the flag on every row's first Voice, sets it on the clicked row, and then reports the position
 * through ClickInterface, giving a single selection.
 */
package com.ralnoro.jms.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.jms.R;
import com.ralnoro.jms.model.Data;
import com.ralnoro.jms.model.Voice;

import java.util.List;

/**
 * 自定义适配器
 *
 */
public class MyAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setData is called, and getItemCount reports zero rows while it is null.
     */
    private  List<Data<Voice>> mData;


    public void setData( List<Data<Voice>> data){
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item,null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        holder.setIsRecyclable(false);
        ViewHolder holder1 = (ViewHolder) holder;
        Log.e("当前position--"+position,"");
        Log.e("当前position的getIscheck--"+mData.get(position).getList().get(0).getIscheck(),"");
        // Only element 0 of each Data's list is read, so every Data must hold at least one Voice.
        holder1.mTextView.setText(mData.get(position).getList().get(0).getTitle());
        // A null flag counts as unchecked: the title is blue (#1E90FF) only for TRUE and black
        // otherwise.
        if (mData.get(position).getList().get(0).getIscheck() != null && mData.get(position).getList().get(0).getIscheck() == true){
            holder1.mTextView.setTextColor(Color.parseColor("#1E90FF"));
        } else {
            holder1.mTextView.setTextColor(Color.parseColor("#000000"));
        }

        holder1.mItemlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the click is ignored entirely, including the selection
                // change.
                if (clickInterface != null){
                    Log.e("点击了第"+position+"几个","");
                    // All flags are cleared before the clicked one is set. notifyDataSetChanged is
                    // not called here, so rows show the new colours only when they are bound
                    // again.
                    for (int i = 0;i< mData.size();i++){
                           mData.get(i).getList().get(0).setIscheck(false);
                    }

                    mData.get(position).getList().get(0).setIscheck(true);
                    clickInterface.onItemClick(view,position);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }



/**
     * viewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItemlayout;
        public TextView mTextView;

        public ImageView mItemimage;

        public ViewHolder(View v) {
            super(v);

            mTextView = v.findViewById(R.id.text_content);
            mItemlayout = v.findViewById(R.id.itemlayout);
            mItemimage = v.findViewById(R.id.itemimage);


        }
    }



    /**
     * 点击的接口
     */
    public interface ClickInterface{
        void onItemClick(View v, int position);
    }

    private ClickInterface clickInterface;

    public void setOnclick(ClickInterface clickInterface){
        this.clickInterface=clickInterface;
    }





}
