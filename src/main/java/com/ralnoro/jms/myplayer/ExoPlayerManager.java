package com.ralnoro.jms.myplayer;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.ralnoro.jms.model.Data;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Voice;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The one ExoPlayer of the news audio. A playlist (each entry's first Voice, by its audio_url)
 * plays in order and starts again after the last; a single news item (its audio_url) plays once.
 */
public class ExoPlayerManager {
	/**
	 * Made lazily under the class lock. init must run before any playback method, as those use
	 * player and sourceFactory without checks.
	 */
	private static ExoPlayerManager instance;
	/** Read by ExoPlayerService, which reports its progress and state. */
	ExoPlayer player;
	private ProgressiveMediaSource.Factory sourceFactory;
	/**
	 * Mirrors the player's queue index for index, so getMediaSource can map the current index to
	 * its source; play refills it.
	 */
	private final List<MediaSource> sources = new ArrayList<MediaSource>();
	private final StringBuilder formatBuilder = new StringBuilder();
	/**
	 * The default locale is taken once, when the manager is made.
	 */
	private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	/**
	 * Set only by the methods here and setPaused, so it can differ from the player's state, e.g.
	 * it stays false when a queue ends by itself.
	 */
	private boolean paused;

	public static synchronized ExoPlayerManager getDefault() {
		if (instance == null) {
			instance = new ExoPlayerManager();
		}
		return instance;
	}

	/** Makes the player once; later calls keep it. */
	public void init(Context context) {
		if (player == null) {
			// The application context keeps the player from holding an Activity alive.
			Context app = context.getApplicationContext();
			player = new ExoPlayer.Builder(app).build();
			sourceFactory = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(app));
		}
	}

	/** Plays the list from its first entry. */
	public void startRadio(List<Data<Voice>> list) {
		List<String> urls = new ArrayList<String>();
		for (Data<Voice> data : list) {
			// Only each group's first Voice is queued; get(0) throws on an empty group, and an
			// empty list queues nothing.
			urls.add(data.getList().get(0).getAudio_url());
		}
		play(urls, Player.REPEAT_MODE_ALL);
	}

	/** Plays a rotated list from its first entry (after a pick in the list). */
	public void addAll(List<Data<Voice>> list) {
		// Same as startRadio: the caller passes the list already rotated so the picked entry comes
		// first.
		startRadio(list);
	}

	/** Plays a rotated list from its first entry (after "previous"). */
	public void backStart(List<Data<Voice>> list) {
		startRadio(list);
	}

	public void startRadioNews(News news) {
		List<String> urls = new ArrayList<String>();
		// A null audio_url becomes an empty uri in play.
		urls.add(news.getAudio_url());
		play(urls, Player.REPEAT_MODE_OFF);
	}

	private void play(List<String> urls, int repeatMode) {
		// Cleared and refilled together with setMediaSources so that the two stay in step.
		sources.clear();
		for (String url : urls) {
			sources.add(sourceFactory.createMediaSource(MediaItem.fromUri(url == null ? "" : url)));
		}
		// Lists loop and single items stop, so isStoped turns true at the end only for a single
		// item or an empty list.
		player.setRepeatMode(repeatMode);
		player.setMediaSources(sources);
		// prepare is needed to load newly set sources; without it play does not start.
		player.prepare();
		player.play();
		paused = false;
	}

	/** Plays the next entry of the queue from positionMs. */
	public void nextStart(int positionMs) {
		// With REPEAT_MODE_ALL the last entry has a next one, the first, so this wraps; a single
		// news item has none and nothing happens.
		if (player.hasNextMediaItem()) {
			// positionMs is in milliseconds inside the next entry; 0 starts it from the beginning.
			player.seekTo(player.getNextMediaItemIndex(), positionMs);
			player.play();
			paused = false;
		}
	}

	public void pauseRadio() {
		player.pause();
		paused = true;
	}

	public void resumeRadio() {
		// After an error or stop the player is idle and play alone would not start, so it is
		// prepared first.
		if (player.getPlaybackState() == Player.STATE_IDLE) {
			player.prepare();
		}
		player.play();
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/** True when nothing is loaded or the queue has played to its end. */
	public boolean isStoped() {
		// Checks for null, unlike the other methods, so it can be asked before init.
		return player == null || player.getPlaybackState() == Player.STATE_IDLE
				|| player.getPlaybackState() == Player.STATE_ENDED;
	}

	public void seekToTimeBarPosition(long positionMs) {
		player.seekTo(positionMs);
	}

	/** The source of the entry now playing, or null when nothing is queued. */
	public MediaSource getMediaSource() {
		if (player == null || sources.isEmpty()) {
			return null;
		}
		// Valid only while sources mirrors the queue, which play keeps true.
		return sources.get(player.getCurrentMediaItemIndex());
	}

	/**
	 * This builder is the formatter's target: clear it with setLength(0) before each format call,
	 * or outputs pile up.
	 */
	public StringBuilder getFormatBuilder() {
		return formatBuilder;
	}

	/**
	 * A Formatter is not thread-safe; use it from one thread.
	 */
	public Formatter getFormatter() {
		return formatter;
	}
}
