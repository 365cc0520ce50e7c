/*
 * Binds Video entries to rows with a thumbnail and a title, and reports taps on a row's player
 * area to one listener as that row's bound position. It keeps no playback state. The host puts a
 * player view into VideoHolder.mPlayerContainer, reaching the holder through the row view's tag.
 * The list is held by reference, so the host edits it and then notifies.
 */
package com.ralnoro.jms.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.model.Video;
import com.ralnoro.jms.utils.BitmapUtilsClient;

import java.util.List;

/**
 * 视频列表：封面、标题，播放器放进 mPlayerContainer。每个条目的根视图以其 VideoHolder 为 tag，
 * 点封面区域通过 OnItemChildClickListener 报告位置
 */
public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoRecyclerViewAdapter.VideoHolder> {
	private List<Video> mVideos;
	private BitmapUtils mBitmapUtils;
	private OnItemChildClickListener mOnItemChildClickListener;

	public VideoRecyclerViewAdapter(List<Video> videos) {
		mVideos = videos;
	}

	public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
		mOnItemChildClickListener = onItemChildClickListener;
	}

	@Override
	public int getItemCount() {
		return mVideos == null ? 0 : mVideos.size();
	}

	@Override
	public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// BitmapUtils is made lazily on the first holder, because the adapter has no Context until
		// then; the parent's context is used.
		if (mBitmapUtils == null) {
			mBitmapUtils = BitmapUtilsClient.getBitmapUtils(parent.getContext());
			mBitmapUtils.configDefaultLoadingImage(R.drawable.activity_webview_app_default_large);
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.activity_webview_app_default_large);
		}
		return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false));
	}

	@Override
	public void onBindViewHolder(VideoHolder holder, int position) {
		Video video = mVideos.get(position);
		mBitmapUtils.display(holder.mThumb, video.getPic());
		holder.mTitle.setText(video.getTitle());
		// The click listener reads mPosition at click time. Refreshing it on every bind makes a
		// recycled holder report its current row.
		holder.mPosition = position;
	}

	/**
	 * A non-static inner class so the click listener can read the adapter's
	 * mOnItemChildClickListener.
	 */
	public class VideoHolder extends RecyclerView.ViewHolder {
		public int mPosition;
		public FrameLayout mPlayerContainer;
		public ImageView mThumb;
		public TextView mTitle;

		VideoHolder(View itemView) {
			super(itemView);
			mPlayerContainer = (FrameLayout) itemView.findViewById(R.id.player_container);
			mThumb = (ImageView) itemView.findViewById(R.id.thumb);
			mTitle = (TextView) itemView.findViewById(R.id.tv_title);
			mPlayerContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field is read at click time, so a listener set after holders
					// exist still gets taps; with none set, taps are ignored.
					if (mOnItemChildClickListener != null) {
						mOnItemChildClickListener.onItemChildClick(mPosition);
					}
				}
			});
			// The tag lets code that has only the row view, such as the host's detach callback,
			// reach this holder.
			itemView.setTag(this);
		}
	}
}
