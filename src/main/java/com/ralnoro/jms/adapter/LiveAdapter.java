/*
 * Renders live updates with a date, text, picture and an optional audio button, and drives one
 * shared MediaPlayer for audio. playingUrl is the only playback state. getView compares each
 * entry's audio URL with it to choose the play or stop label. playOrStop and the completion
 * listener change playingUrl and redraw. Only one clip plays at a time, because every tap resets
 * the player before anything starts.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.model.LiveItem;

import java.util.List;

/**
 * 直播回复时间线：时间、文字、图片，带语音的条目点“播放语音”用页面交来的 MediaPlayer 播放，再点停止
 */
public class LiveAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	private MediaPlayer mediaPlayer;
	private List<LiveItem> list;
	/** 正在播放的语音地址，null 表示没有在播放 */
	private String playingUrl;

	/**
	 * The completion listener is set once here; setting another on the same MediaPlayer would
	 * replace it. When a clip ends, clearing playingUrl and redrawing returns every button to the
	 * play label.
	 */
	public LiveAdapter(Context context, BitmapUtils mBitmapUtils, String title, MediaPlayer mediaPlayer) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.mediaPlayer = mediaPlayer;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playingUrl = null;
				notifyDataSetChanged();
			}
		});
	}

	public List<LiveItem> getList() {
		return list;
	}

	public void setList(List<LiveItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.live_item, parent, false);
			holder = new ViewHolder();
			holder.live_date_tv = (TextView) convertView.findViewById(R.id.live_date_tv);
			holder.live_content_tv = (TextView) convertView.findViewById(R.id.live_content_tv);
			holder.live_pic_iv = (ImageView) convertView.findViewById(R.id.live_pic_iv);
			holder.live_audio_tv = (TextView) convertView.findViewById(R.id.live_audio_tv);
			convertView.setTag(holder);
		}
		final LiveItem item = list.get(position);
		holder.live_date_tv.setText(item.getDat());
		holder.live_content_tv.setText(item.getContent());
		// Set on every bind because rows are recycled; an entry with empty text hides the view.
		holder.live_content_tv.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
		if (TextUtils.isEmpty(item.getPic())) {
			holder.live_pic_iv.setVisibility(View.GONE);
		} else {
			holder.live_pic_iv.setVisibility(View.VISIBLE);
			mBitmapUtils.display(holder.live_pic_iv, item.getPic());
		}
		if (TextUtils.isEmpty(item.getAudio_url())) {
			holder.live_audio_tv.setVisibility(View.GONE);
		} else {
			holder.live_audio_tv.setVisibility(View.VISIBLE);
			// The comparison is by URL string, so two entries with the same audio URL both show
			// stop while it plays.
			holder.live_audio_tv.setText(item.getAudio_url().equals(playingUrl) ? R.string.live_audio_stop : R.string.live_audio_play);
			// The listener is reset on each bind so a recycled row plays its current entry's clip.
			holder.live_audio_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playOrStop(item.getAudio_url());
				}
			});
		}
		return convertView;
	}

	/**
	 * 点正在播放的语音则停止，否则从头播放这一条
	 */
	private void playOrStop(String url) {
		// Computed before the reset, because playingUrl is cleared right after.
		boolean same = url.equals(playingUrl);
		// The reset runs on both paths: it stops any current clip and returns the player to the
		// idle state, which setDataSource requires.
		mediaPlayer.reset();
		playingUrl = null;
		// Example: tapping A while A plays gives same = true, so A stays stopped. Tapping B while
		// A plays stops A, prepares B and sets playingUrl to B.
		if (!same) {
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				// prepareAsync returns at once and playback starts in onPrepared. Because
				// playingUrl is set right after, the button shows stop while the clip is still
				// preparing.
				mediaPlayer.prepareAsync();
				playingUrl = url;
			} catch (Exception e) {
				// If setup throws, playingUrl stays null and every button shows play after the
				// redraw.
				Womedia.getInstance(context).toast(R.string.http_error);
			}
		}
		// The redraw runs on every path so the labels match playingUrl.
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView live_date_tv;
		TextView live_content_tv;
		ImageView live_pic_iv;
		TextView live_audio_tv;
	}
}
