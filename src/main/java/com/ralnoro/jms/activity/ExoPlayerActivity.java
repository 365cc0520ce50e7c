/*
 * Plays news audio either as one item (type "1") or as a playlist fetched from the server, through
 * a bound and started ExoPlayerService and the shared ExoPlayerManager. The application object
 * records the current type and news, and onCreate and onResume compare the incoming intent against
 * it to decide whether to reload; startquery lets bindService replace an existing connection. Two
 * counters, voiceindex and voiceindexall, track the current entry, and previous, next, list taps
 * and the service's setView callback move them together while updating title, cover and check
 * flags. The service pushes progress and player state back through the OnProgressLis callbacks,
 * and the back button and key send the task to the background, optionally showing the service's
 * floating window.
 */
package com.ralnoro.jms.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.zhouwei.library.CustomPopWindow;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.adapter.MyAdapter;
import com.ralnoro.jms.model.Data;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.ResponseData;
import com.ralnoro.jms.model.Voice;
import com.ralnoro.jms.myplayer.ExoPlayerManager;
import com.ralnoro.jms.myplayer.ExoPlayerService;
import com.ralnoro.jms.myplayer.LogUtil;
import com.ralnoro.jms.permission.FloatWindowManager;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.view.ScrollBanner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_knowledge_music)
public class ExoPlayerActivity extends ActionBarBaseActivity implements ExoPlayerService.OnProgressLis {

	@ViewInject(R.id.right_image)
	private ImageView right;
	@ViewInject(R.id.left_image)
	private ImageView left;
	@ViewInject(R.id.actionbar_title)
	private TextView actionBarTitle;

	@ViewInject(R.id.iv_ar_scan)
	private ImageView ivArScan;
	@ViewInject(R.id.sb_demographic)
	private ScrollBanner sbDemographic;
	@ViewInject(R.id.search_et)
	private EditText search_et;

	@ViewInject(R.id.tv_start_time)
	private TextView tvStartTime;
	@ViewInject(R.id.tv_end_time)
	private TextView tvEndTime;
	private Context mContext;
	@ViewInject(R.id.lblist)
	private TextView lbList;
	@ViewInject(R.id.wglist)
	private TextView wglist;
	@ViewInject(R.id.iv_cover)
	private ImageView ivCover;

	@ViewInject(R.id.chapter_title)
	private TextView chapterTitle;
	@ViewInject(R.id.iv_music_previous)
	private ImageView ivMusicPrevious;
	@ViewInject(R.id.iv_audio_switch)
	private ImageView ivAudioSwitch;
	@ViewInject(R.id.iv_music_next)
	private ImageView ivMusicNext;

	/**
	 * Index in voiceList of the entry shown as current; the single-news branches fix it at 0.
	 */
	private Integer voiceindex;
	/**
	 * Worked example: with five items and voiceindex 3 this is 2, and once it is 1 the next step
	 * wraps to the start instead of advancing.
	 */
	private Integer voiceindexall;
	/**
	 * Playlist from the server response; each entry's first inner item carries the title, cover,
	 * link and a check flag marking the current entry.
	 */
	private List<Data<Voice>> voiceList;

	/**
	 * Set only when the binding connects, so the back handlers check it for null; the back button
	 * can be pressed before that happens.
	 */
	private ExoPlayerService mService;
	private Intent serviceIntent;
	private ServiceConnection serviceConnection;
	@ViewInject(R.id.layout_list_controller)
	private LinearLayout layoutListController;

	@ViewInject(R.id.layout_controller)
	private FrameLayout layoutController;
	@ViewInject(R.id.exo_progress)
	private DefaultTimeBar exoProgress;
	private CustomPopWindow mListPopWindow;

	private News news;

	private String starturi;

	/**
	 * 控制是否需要去重新数据
	 */
	private  Boolean startquery=false;
	/**
	 * Set in onCreate so that the onResume following creation skips its own reload, since onCreate
	 * has already chosen what to load; onResume clears it again.
	 */
	private  Boolean lock=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any view field is used; until it does, every @ViewInject field is null.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		WomediaApplication app=Womedia.getInstance(this).getApp();

		String type = intent.getStringExtra("type");
		news = (News) intent.getSerializableExtra("news");
		lock=true;
		//判断当前服务是否在运行的依据  application
		if (app.getType()!=null){
			Log.i("页面初始化--","application的数据不是空的，判断application中的和取到的是否相同");
			//判断意图是否相同
			if (!app.getType().equals(type)){
				// A type different from the recorded one means another kind of content is wanted,
				// so startquery lets bindService build a new connection even though one may
				// already exist.
				Log.i("页面初始化--","俩不同，去请求数据！！！");
				startquery=true;
			}
			// A launch that names a type replaces what the application records, as onResume does;
			// the player's own notification names none and replays it. The screen loads either way:
			// one re-created with the same type (a rotation) needs its list and indexes too.
			if (type != null) {
				app.setType(type);
				app.setNews(news);
			}
			// Type "1" plays the single news item held by the application: the list, previous,
			// next and web-link controls are hidden and the counters are fixed at one item.
			if (app.getType().equals("1")){
				wglist.setVisibility(View.GONE);
				ivMusicPrevious.setVisibility(View.GONE);
				ivMusicNext.setVisibility(View.GONE);
				lbList.setVisibility(View.GONE);
				voiceindexall = 1;
				voiceindex = 0;
				bindService(app.getNews());
			}else {
				getList();
			}

		}else {
			Log.i("页面初始化--","application的数据是空的---开始第一次请求");

			// On a first launch nothing is recorded yet, so the intent's values become the
			// reference that later launches and onResume compare against.
			app.setType(type);
			app.setNews(news);

			if (app.getType().equals("1")){
				Log.i("页面初始化--","当前请求单个的新闻");
				wglist.setVisibility(View.GONE);
				ivMusicPrevious.setVisibility(View.GONE);
				ivMusicNext.setVisibility(View.GONE);
				lbList.setVisibility(View.GONE);
				voiceindexall = 1;
				voiceindex = 0;
				bindService(app.getNews());
			} else {
				Log.i("页面初始化--","开始请求播放列表");
				getList();
			}

		}



		//顶部标题头的开启
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);

		String title = "新闻播报";
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(title);


		// Kept for the callbacks below, where this refers to the anonymous listener rather than
		// the activity.
		mContext=this;
		//屏幕的返回按钮逻辑
		left.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This tap does not finish the activity: with float-window permission
						// granted and playback not stopped, the service shows its floating window,
						// otherwise an open one is closed, and then the task moves to the back.
						if (null != mService) {
							// 当进行挂起的时候，可能Service已经退出
							if (FloatWindowManager.getInstance().applyOrShowFloatWindow(mContext)
									&& !ExoPlayerManager.getDefault().isStoped()) {
								mService.showWindow();
							} else if (!mService.isWindowDismiss()) {
								mService.dismissWindow();
							}
						}
						moveTaskToBack(true);
					}
				}
		);
		right.setVisibility(View.GONE);

		initWidget();
	}

	/**
	 * xUtils routes clicks on the six listed views to this method by their ids.
	 */
	@OnClick({R.id.iv_music_previous, R.id.iv_audio_switch, R.id.iv_music_next, R.id.chapter_title,R.id.lblist,R.id.wglist})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_music_previous:
				if (voiceindex != 0) {
					voiceindex = voiceindex - 1;
					// voiceindexall counts the items left from the new one to the end of the list,
					// as the next button and setView count it down by one per step.
					voiceindexall = voiceList.size() - voiceindex;
					chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
					Glide.with(mContext).load(voiceList.get(voiceindex).getList().get(0).getPic()).into(ivCover);
					// Rebuilds the queue so the chosen item comes first and the earlier ones
					// follow at the end: with five items and new index 2, the queue is 2, 3, 4, 0,
					// 1.
					List<Data<Voice>> listback = new ArrayList<>(voiceList.subList(voiceindex, voiceList.size()));
					if (voiceindex != 0){
						for (int i = 0; i < voiceList.size(); i++) {
							if (i<voiceindex){
								listback.add(voiceList.get(i));
							}
						}
					}
					ExoPlayerManager.getDefault().backStart(listback);
					// Only the current entry keeps its check flag, so exactly one list item is
					// marked.
					for (int i = 0; i < voiceList.size(); i++) {
						if (i == voiceindex) {
							voiceList.get(i).getList().get(0).setIscheck(true);

						} else {
							voiceList.get(i).getList().get(0).setIscheck(false);

						}
					}
				} else {
					// At the first entry nothing is replayed; the toast says this is the first one
					// and its flag is set again.
					Womedia.getInstance(mContext).toast("这是第一条哦");
					voiceList.get(0).getList().get(0).setIscheck(true);
				}

				break;
			case R.id.iv_music_next:

				// Advancing is allowed while items remain after the current one; title and cover
				// are read from voiceindex + 1 before the index moves, which is why voiceindex is
				// incremented last.
				if (voiceindexall > 1) {
					voiceindexall = voiceindexall - 1;
					chapterTitle.setText(voiceList.get(voiceindex + 1).getList().get(0).getTitle());
					Glide.with(mContext).load(voiceList.get(voiceindex + 1).getList().get(0).getPic()).into(ivCover);
					ExoPlayerManager.getDefault().nextStart(0);
					for (int i = 0; i < voiceList.size(); i++) {
						if (i == voiceindex+1) {
							voiceList.get(i).getList().get(0).setIscheck(true);
						} else {
							voiceList.get(i).getList().get(0).setIscheck(false);
						}
					}
					voiceindex = voiceindex + 1;
				} else {
					Log.i("开始从头播放", String.valueOf(voiceindex));
					// At the last entry the whole list is queued again from the start: with three
					// items and voiceindex 2, voiceindexall is 1, so this branch resets the
					// counters to 0 and 3.
					voiceindex = 0;
					voiceindexall = voiceList.size();
					chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
					Glide.with(mContext).load(voiceList.get(voiceindex).getList().get(0).getPic()).into(ivCover);
					ExoPlayerManager.getDefault().addAll(voiceList);
					for (int i = 0; i < voiceList.size(); i++) {
						if (i == voiceindex) {
							voiceList.get(i).getList().get(0).setIscheck(true);
						} else {
							voiceList.get(i).getList().get(0).setIscheck(false);
						}
					}
				}
				break;
			case R.id.iv_audio_switch:
				// The icon follows the state being entered: pausing shows the suspended image and
				// resuming shows the play image, the same pairing onPlayerStateChanged uses.
				if (!  ExoPlayerManager.getDefault().isPaused()) {

					ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_suspended);
					ExoPlayerManager.getDefault().pauseRadio();
				} else {
					ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_play);
					ExoPlayerManager.getDefault().resumeRadio();


				}
				break;
			case R.id.chapter_title:
				ExoPlayerManager.getDefault().getMediaSource();
				break;
			case R.id.lblist:
				showPopListView();
				break;
			case R.id.wglist:
				Intent intent = new Intent(this, YyWebviewActivity.class);
				// Opens the web page of the current entry, so voiceindex must point into
				// voiceList.
				String link = voiceList.get(voiceindex).getList().get(0).getLink();
				intent.putExtra("link", link);
				this.startActivity(intent);
				break;
		}
	}
	protected void getList() {
		Map<String, String> map = new HashMap<>();
		String url = "http://m.campus-news.example/api/c/yinpin.ashx?action=list&db=jamus&page=1";

		// The response arrives on the callback; until onSuccess runs, voiceList keeps its old
		// value and nothing is bound.
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Gson gson = new Gson();
					// A TypeToken subclass keeps the generic argument Voice that erasure would
					// otherwise drop, so Gson can build a ResponseData<Voice>.
					Type typevoice = new TypeToken<ResponseData<Voice>>() {
					}.getType();
					ResponseData<Voice> res = gson.fromJson(responseInfo.result, typevoice);
					if (null != res) {
						// Only an error code of "0" loads the list; any other code leaves the
						// screen as it is without a message.
						if ("0".equals(res.getError())) {
							voiceList = res.getData();
							voiceindexall = voiceList.size();
							voiceindex = 0;
							// An empty data list throws at get(0) and ends in the catch, which
							// shows the JSON error toast.
							voiceList.get(0).getList().get(0).setIscheck(true);
							bindService(voiceList);
						}

					}
				} catch (Exception e) {
					Womedia.getInstance(mContext).toast(R.string.json_error);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("报错啦！！", arg1);
				Womedia.getInstance(mContext).toast(R.string.http_error);
			}
		});
	}
	private void initWidget() {

		ExoPlayerManager.getDefault().init(this);
		// Dragging seeks on every move, so playback follows the thumb; the start of a scrub only
		// shows the touched time, and releasing does nothing further.
		exoProgress.addListener(new TimeBar.OnScrubListener() {

			@Override
			public void onScrubStart(TimeBar timeBar, long position) {
				Log.i("进度条position---" + position, "");
				tvStartTime.setText(Util.getStringForTime(ExoPlayerManager.getDefault().getFormatBuilder(),
						ExoPlayerManager.getDefault().getFormatter(), position));
			}

			@Override
			public void onScrubMove(TimeBar timeBar, long position) {
				ExoPlayerManager.getDefault().seekToTimeBarPosition(position);

			}

			@Override
			public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
			}

		});
	}
	private void unbindService() {
		// Clearing the field makes repeated calls harmless and lets a later bindService build a
		// fresh connection.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	private void bindService(final List<Data<Voice>> list) {

		serviceIntent = new Intent(this, ExoPlayerService.class);
		// An existing connection is reused unless startquery asks for a reload, in which case a
		// new one is built and bound.
		if (serviceConnection == null||startquery) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// Runs once the binding is up: it registers this activity for progress
					// callbacks, shows the first entry, and hands the whole list to the manager to
					// play.
					mService = ((ExoPlayerService.MusicBinder) service).getService();
					mService.setOnProgressLis(ExoPlayerActivity.this).initListener();
					chapterTitle.setText(list.get(0).getList().get(0).getTitle());
					Glide.with(mContext).load(list.get(0).getList().get(0).getPic()).into(ivCover);
					ExoPlayerManager.getDefault().startRadio(list);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {

				}
			};
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
			// Starting the service as well as binding it keeps the service running after this
			// activity unbinds, as Android does for started services.
			startService(serviceIntent);
		}

	}
	/**
	 * Single-news variant of the list binding: it uses the same reuse rule on serviceConnection
	 * and startquery, but shows and plays the given News.
	 */
	private void bindService(final News news) {
		serviceIntent = new Intent(this, ExoPlayerService.class);
		if (serviceConnection == null||startquery) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mService = ((ExoPlayerService.MusicBinder) service).getService();
					mService.setOnProgressLis(ExoPlayerActivity.this).initListener();
					chapterTitle.setText(news.getTitle());
					Glide.with(mContext).load(news.getPic()).into(ivCover);
					ExoPlayerManager.getDefault().startRadioNews(news);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {

				}
			};
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
			startService(serviceIntent);
		}

	}

	/**
	 * Each progress callback writes one value from the service straight to its view, and skips the
	 * update if that view field is null.
	 */
	@Override
	public void onPositionChanged(long position) {
		if (exoProgress != null) {
			exoProgress.setPosition(position);
		}
	}

	@Override
	public void onDurationChanged(long duration) {

		if (exoProgress != null) {
			exoProgress.setDuration(duration);
		}
	}

	@Override
	public void onBufferedPositionChanged(long bufferedPosition) {

		if (exoProgress != null) {
			exoProgress.setBufferedPosition(bufferedPosition);
		}
	}

	@Override
	public void onCurTimeStringChanged(String curTimeString) {
		if (tvStartTime != null) {
			tvStartTime.setText(curTimeString);
		}
	}

	@Override
	public void onDurationTimeStringChanged(String durationTimeString) {
		if (tvEndTime != null) {
			tvEndTime.setText(durationTimeString);
		}
	}

	/**
	 * Keeps the manager's paused flag and the switch icon in step with the player: only
	 * playWhenReady together with STATE_READY counts as playing, STATE_ENDED changes nothing here,
	 * and any other state, or a player not set to play, counts as paused.
	 */
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		LogUtil.i("onPlayerStateChanged");
		if (playWhenReady) {
			switch (playbackState) {
				case Player.STATE_READY: {//资源加载完成，可以立即播放
					LogUtil.d("----time5");
					ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_play);
					ExoPlayerManager.getDefault().setPaused(false);
					break;
				}
				case Player.STATE_ENDED: {//播放结束
					LogUtil.i("播放下一首");
					break;
				}
				default:
					//其余的状态可以认为是不可以播放
					ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_suspended);
					ExoPlayerManager.getDefault().setPaused(true);
					break;
			}
		} else {
			ivAudioSwitch.setImageResource(R.drawable.ic_knowledge_audio_suspended);
			ExoPlayerManager.getDefault().setPaused(true);
		}
	}

	/**
	 * Called through the listener when the player moves on by itself; it repeats the next button's
	 * counter steps and check flags without asking the manager to start anything. With four items
	 * and voiceindex 3, voiceindexall is 1, so it wraps to 0 and 4.
	 */
	@Override
	public void setView() {
		Log.e("获取到view更新", "执行操作和下一首一致");
		if (voiceindexall > 1) {
			voiceindex = voiceindex + 1;
			voiceindexall = voiceindexall - 1;
			chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
			Glide.with(mContext).load(voiceList.get(voiceindex).getList().get(0).getPic()).into(ivCover);
		} else {
			//从头开始播放
			voiceindex = 0;
			voiceindexall = voiceList.size();
			chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
			Glide.with(mContext).load(voiceList.get(voiceindex).getList().get(0).getPic()).into(ivCover);
		}
		Log.e("voiceindex-----", "" + voiceindex);
		for (int i = 0; i < voiceList.size(); i++) {
			if (i == voiceindex) {
				voiceList.get(i).getList().get(0).setIscheck(true);
			} else {
				voiceList.get(i).getList().get(0).setIscheck(false);
			}
		}
	}



	/**
	 * Sends the task to the background instead of finishing, so the activity and its binding stay
	 * alive.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	/**
	 * Unbinds before the superclass tears down; because the service was also started, unbinding
	 * alone does not stop it.
	 */
	@Override
	protected void onDestroy() {
		unbindService();
		super.onDestroy();
	}

	/**
	 * Volume keys adjust the music stream and show the system volume UI. Back is handled on its
	 * first press only. The method returns true for every key code, so no key reaches the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_BACK:
				// Repeats from a held key are ignored, so a long press runs the float-window logic
				// only once.
				if (event.getRepeatCount() == 0) {
					if (null != mService) {
						// 当进行挂起的时候，可能Service已经退出
						if (FloatWindowManager.getInstance().applyOrShowFloatWindow(this)
								&& !ExoPlayerManager.getDefault().isStoped()) {
							mService.showWindow();
						} else if (!mService.isWindowDismiss()) {
							mService.dismissWindow();
						}
					}
					moveTaskToBack(true);
				}
				return true;
		}
		return true;
	}

	/**
	 * Shows the playlist as a full-width drop-down below the list button, offset 20 downward, with
	 * the background dimmed to 0.7.
	 */
	private void showPopListView() {
		//设置contentView
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list, null);
		handleListView(contentView);

		mListPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(contentView)
				.enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
				.setBgDarkAlpha(0.7f)//控制亮度
				.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				.create()
				.showAsDropDown(lbList,0,20);


	}

	/**
	 * Fills the pop-up's RecyclerView from voiceList and installs the item click handler through
	 * post, so it is set on a later pass of the main thread's queue. A tapped position becomes the
	 * new current entry, and the queue is rebuilt to start there with earlier items wrapped to the
	 * end; position 0 queues the full list.
	 */
	private void handleListView(View view) {
		RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(ExoPlayerActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		final MyAdapter adapter = new MyAdapter();
		adapter.setData(voiceList);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				adapter.setOnclick(new MyAdapter.ClickInterface() {
					@Override
					public void onItemClick(View view, int position) {
						if (position!=0){
							voiceindex=position;
							// Example: with six items and position 4, voiceindexall becomes 2 and
							// the queue is 4, 5, 0, 1, 2, 3.
							voiceindexall = voiceList.size() - voiceindex;
							chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
							Glide.with(mContext).load(voiceList.get(voiceindex).getList().get(0).getPic()).into(ivCover);
							List<Data<Voice>> listn = new ArrayList<>(voiceList.subList(voiceindex, voiceList.size()));
							if (voiceindex != 0){
								for (int i = 0; i < voiceList.size(); i++) {
									if (i<voiceindex){
										listn.add(voiceList.get(i));
									}
								}
							}
							ExoPlayerManager.getDefault().addAll(listn);
							adapter.notifyDataSetChanged();

						}else {
							voiceindex = 0;
							voiceindexall = voiceList.size();
							chapterTitle.setText(voiceList.get(voiceindex).getList().get(0).getTitle());
							Glide.with(mContext).load(voiceList.get(voiceindex).getList().get(0).getPic()).into(ivCover);

							ExoPlayerManager.getDefault().addAll(voiceList);

							adapter.notifyDataSetChanged();
						}

					}
				});
			}
		});

	}

	/**
	 * Picks up a new launch request delivered through onNewIntent. Only a non-null type that
	 * differs from the recorded one triggers a reload: it resets the application's type and news
	 * and forces a new binding through startquery. The same type or no type leaves playback
	 * untouched.
	 */
	@Override
	protected void onResume() {

		if (!lock){
			WomediaApplication app=Womedia.getInstance(this).getApp();
			Intent intent = getIntent();
			String type = intent.getStringExtra("type");
			news = (News) intent.getSerializableExtra("news");
			//判断当前服务是否在运行的依据  application
			if (app.getType()!=null){
				Log.i("onResume--","application的数据不是空的");
				//判断意图是否相同
				if (type!=null&&!app.getType().equals(type)) {
					Log.i("onResume--","对比数据不同，重新赋值application，同时去请求新数据");
					app.setType(type);
					app.setNews(news);
					startquery = true;
					if (type.equals("1")) {

						wglist.setVisibility(View.GONE);
						ivMusicPrevious.setVisibility(View.GONE);
						ivMusicNext.setVisibility(View.GONE);
						lbList.setVisibility(View.GONE);
						voiceindexall = 1;
						voiceindex = 0;
						bindService(app.getNews());
					} else {
						getList();

						// Controls hidden for a single news item are shown again for a list.
						wglist.setVisibility(View.VISIBLE);
						ivMusicPrevious.setVisibility(View.VISIBLE);
						ivMusicNext.setVisibility(View.VISIBLE);
						lbList.setVisibility(View.VISIBLE);
					}
				}
			}else {
				Log.i("onResume--","application的数据是空的，去重新请求塞入application");

				// With nothing recorded and no type in the intent there is nothing to load, so the
				// screen stays as it is.
				if (type!=null){
					Log.i("onResume--","取到的type不是空的");
					app.setType(type);
					app.setNews(news);

					if (app.getType().equals("1")){
						Log.i("onResume--","我是单个新闻，开始请求");
						wglist.setVisibility(View.GONE);
						ivMusicPrevious.setVisibility(View.GONE);
						ivMusicNext.setVisibility(View.GONE);
						lbList.setVisibility(View.GONE);
						voiceindexall = 1;
						voiceindex = 0;
						bindService(app.getNews());
					} else {
						getList();
					}
				}

			}
		}else {
			// The onResume right after onCreate only clears the flag, so the content is not loaded
			// twice.
			lock=false;
		}

		super.onResume();
	}

	@Override
	protected void onRestart() {
		//当activity（A）被别的activity返回到该页面时，onRestart  ——》 onStart
		super.onRestart();
	}
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that the following onResume reads its type and news instead of
		// those from the launch intent.
		setIntent(intent);

	}

}
