/*
 * Keeps the shared ExoPlayerManager player reporting to one OnProgressLis while a client is bound,
 * and can show an overlay that reopens ExoPlayerActivity. A client binds, gets this instance
 * through MusicBinder.getService, sets the listener with setOnProgressLis, then calls
 * initListener. initListener initialises the manager, attaches playerListener and starts the
 * once-a-second progress loop on the main-thread handler. State changes and automatic item
 * transitions are pushed through playerListener, while position, duration and buffered position
 * are polled. Unbinding drops the listener, which ends the loop at its next run; onDestroy removes
 * the callbacks, the overlay and the player listener.
 */
package com.ralnoro.jms.myplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.ralnoro.jms.R;
import com.ralnoro.jms.activity.ExoPlayerActivity;

/**
 * Bound and started service that keeps the news audio of ExoPlayerManager playing when the player
 * screen is gone. It reports position, duration and state to OnProgressLis every second while bound, tells it
 * when the player moves on to the next entry by itself (setView), and can show a small floating
 * window that brings the player screen back.
 */
public class ExoPlayerService extends Service {
	private final MusicBinder binder = new MusicBinder();
	/**
	 * Handler on the main looper, so progress reports reach the listener on the UI thread
	 * whichever thread initListener was called from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Only one listener is kept; null means nobody is bound, and both progress and reportState
	 * check for it before calling.
	 */
	private OnProgressLis lis;
	/**
	 * The overlay view while it is shown and null otherwise, which is what showWindow's early
	 * return and isWindowDismiss test.
	 */
	private View window;

	private final Player.Listener playerListener = new Player.Listener() {
		@Override
		public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
			reportState();
		}

		@Override
		public void onPlaybackStateChanged(int playbackState) {
			reportState();
		}

		@Override
		public void onMediaItemTransition(MediaItem mediaItem, int reason) {
			// Only transitions with reason AUTO, where the player moves on by itself, reach
			// setView; seeks and playlist changes do not.
			if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO && lis != null) {
				lis.setView();
			}
		}
	};

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			ExoPlayerManager m = ExoPlayerManager.getDefault();
			if (lis == null) {
				return; // nobody to report to; initListener starts again
			}
			if (m.player != null) {
				long position = m.player.getCurrentPosition();
				// getDuration is negative (C.TIME_UNSET) while the duration is unknown; clamping
				// makes the listener and the time string show 0 instead.
				long duration = Math.max(0, m.player.getDuration());
				lis.onPositionChanged(position);
				lis.onDurationChanged(duration);
				lis.onBufferedPositionChanged(m.player.getBufferedPosition());
				lis.onCurTimeStringChanged(Util.getStringForTime(m.getFormatBuilder(), m.getFormatter(), position));
				lis.onDurationTimeStringChanged(Util.getStringForTime(m.getFormatBuilder(), m.getFormatter(), duration));
			}
			// Reposts itself every second while a listener is set, even when player is null, so
			// reporting begins as soon as the manager has a player.
			handler.postDelayed(this, 1000);
		}
	};

	private void reportState() {
		ExoPlayer player = ExoPlayerManager.getDefault().player;
		if (lis != null && player != null) {
			lis.onPlayerStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		lis = null;
		// Returning false means onRebind is not called later; a new client comes through onBind
		// and must set its listener and call initListener again.
		return false;
	}

	public ExoPlayerService setOnProgressLis(OnProgressLis lis) {
		this.lis = lis;
		return this;
	}

	/** Starts reporting the player to the listener. */
	public void initListener() {
		// player is dereferenced next with no null check, so this relies on init leaving the
		// manager with a player.
		ExoPlayerManager.getDefault().init(this);
		ExoPlayer player = ExoPlayerManager.getDefault().player;
		// Removing before adding keeps repeated initListener calls from registering playerListener
		// twice and doubling every callback.
		player.removeListener(playerListener);
		player.addListener(playerListener);
		// Likewise, clearing pending progress callbacks keeps repeated calls to one loop instead
		// of stacking extra once-per-second loops.
		handler.removeCallbacks(progress);
		handler.post(progress);
	}

	/** Shows the floating window; a tap on it opens the player screen again. */
	public void showWindow() {
		// Only one window reference is kept, so a second overlay must not be added.
		if (window != null) {
			return;
		}
		TextView tv = new TextView(this);
		tv.setText(R.string.float_window_text);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.parseColor("#5870ae"));
		// 10 dp in pixels; at density 3.0 this is 30 px of padding on each side.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWindow();
				// NEW_TASK is required to start an activity from a service context;
				// REORDER_TO_FRONT brings an existing player screen forward instead of stacking a
				// new one.
				startActivity(new Intent(ExoPlayerService.this, ExoPlayerActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
		// TYPE_APPLICATION_OVERLAY is required for overlays from API 26; older levels use
		// TYPE_PHONE. Adding the view needs the draw-over-apps permission that FloatWindowManager
		// checks.
		@SuppressWarnings("deprecation")
		int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// FLAG_NOT_FOCUSABLE keeps key input away from the overlay and lets touches outside it
		// reach the windows underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(tv, lp);
		window = tv;
	}

	public void dismissWindow() {
		if (window != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(window);
			window = null;
		}
	}

	public boolean isWindowDismiss() {
		return window == null;
	}

	@Override
	public void onDestroy() {
		// Stops the progress loop first so nothing reports after the service is gone.
		handler.removeCallbacks(progress);
		dismissWindow();
		ExoPlayer player = ExoPlayerManager.getDefault().player;
		if (player != null) {
			player.removeListener(playerListener);
		}
		super.onDestroy();
	}

	/**
	 * Local binder: clients in the same process call getService to use this instance directly.
	 */
	public class MusicBinder extends Binder {
		public ExoPlayerService getService() {
			return ExoPlayerService.this;
		}
	}

	/** The player screen's view of the playback. */
	public interface OnProgressLis {
		void onPositionChanged(long position);

		void onDurationChanged(long duration);

		void onBufferedPositionChanged(long bufferedPosition);

		void onCurTimeStringChanged(String curTimeString);

		void onDurationTimeStringChanged(String durationTimeString);

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		/** The player has moved on to the next entry by itself. */
		void setView();
	}
}
