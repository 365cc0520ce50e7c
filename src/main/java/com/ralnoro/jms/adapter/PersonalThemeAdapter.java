/*
 * Shows theme colours as square swatches in a RecyclerView and marks the chosen one with an icon
 * and a label. The saved theme colour from SPCommonUtil marks the matching entry as selected at
 * bind time. A tap saves the tapped colour, updates every entry's select flag, refreshes the list
 * and then notifies the registered listener.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.jms.R;
import com.ralnoro.jms.model.PersonalTheme;
import com.ralnoro.jms.utils.SPCommonUtil;

import java.util.List;

public class PersonalThemeAdapter extends RecyclerView.Adapter {
    private List<PersonalTheme> colorsList;
    /**
     * Side length in pixels used for both the width and the height of each swatch.
     */
    private int width;
    private Context context;

    /**
     * Must be set before any swatch is tapped, because the click handler calls it without a null
     * check.
     */
    protected OnItemClickListener onItemClickListener;

    /**
     * Unlike the package-level OnItemClickListener, this callback also receives the tapped swatch
     * view.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos,View view_bg);
    }



    public PersonalThemeAdapter(List<PersonalTheme> colorsList, int width,Context context) {

        this.colorsList = colorsList;
        this.width = width;
        this.context = context;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_theme_item_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for anything it cannot parse.
        viewHolder.tv_bg.setBackgroundColor(Color.parseColor(colorsList.get(position).getColorId()));
        // The cast requires the swatch's parent in personal_theme_item_layout to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.tv_bg.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        viewHolder.tv_bg.setLayoutParams(layoutParams);

        //默认选中的颜色样式
        if(SPCommonUtil.getThemeColor(context).equals(colorsList.get(position).getColorId())){
            colorsList.get(position).setSelect(true);
        }




        if(colorsList.get(position).isSelect()){
            viewHolder.iv_select.setVisibility(View.VISIBLE);
            viewHolder.tv_select.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_select.setVisibility(View.GONE);
            viewHolder.tv_select.setVisibility(View.GONE);
        }



        viewHolder.tv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // The position is read when the click happens, not when the row was bound, so it
                 // follows moves made after binding.
                 int position  = viewHolder.getAdapterPosition();
                //保存当前选中的主题颜色
                SPCommonUtil.saveThemeColor(context,colorsList.get(position).getColorId());

                for(PersonalTheme personalTheme:colorsList){
                    if(personalTheme.getColorId() == colorsList.get(position).getColorId()){
                        personalTheme.setSelect(true);
                    }else{
                        personalTheme.setSelect(false);
                    }
                }

                // Rebinds every row so the selection marks follow the updated flags.
                notifyDataSetChanged();

                // 条目点击事件回调
                onItemClickListener.onItemClick(position,viewHolder.tv_bg);

            }
        });


        }

    @Override
    public int getItemCount() {
        return colorsList.size();
    }

      class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_bg;
        TextView tv_select;
        ImageView iv_select;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_bg = itemView.findViewById(R.id.tv_theme_bg);
            tv_select = itemView.findViewById(R.id.tv_theme_select);
            iv_select = itemView.findViewById(R.id.iv_theme_select);
        }
    }



    // 设置监听
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){

        this.onItemClickListener =onItemClickListener;


    }


}
