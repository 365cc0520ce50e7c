/*
 * Lists districts in a RecyclerView, one text row each showing the district's area, and reports a
 * tapped row's DistrictEntity to an optional listener. setData replaces the list and refreshes
 * every row, and until it is called the adapter shows nothing.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.jms.R;
import com.ralnoro.jms.model.DistrictEntity;

import java.util.List;

public class SelectDistrictAdapter extends RecyclerView.Adapter<SelectDistrictAdapter.ViewHolder> {
    private Context mContext;
    private List<DistrictEntity> mDistrictList;
    private com.ralnoro.jms.listener.OnItemClickListener mOnItemClickListener;

    public SelectDistrictAdapter (Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_district, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position comes from getItemCount, so it lies within the current list.
        final DistrictEntity districtEntity = mDistrictList.get(position);

        holder.textView.setText(districtEntity.getArea());

        // The listener is set on each bind, so a reused row reports the district it now shows.
        // With no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(districtEntity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDistrictList == null ? 0 : mDistrictList.size();
    }

    public void setData(List<DistrictEntity> districtList) {
        this.mDistrictList = districtList;
        // Refreshes all rows, since the whole list may have changed. Passing null empties the
        // adapter.
        notifyDataSetChanged();
    }

    public List<DistrictEntity> getData() {
        return mDistrictList;
    }

    public void setOnItemClickListener(com.ralnoro.jms.listener.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every bind.
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
