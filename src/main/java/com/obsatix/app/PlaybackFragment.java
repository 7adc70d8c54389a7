/*
 * Shows the player screen for either a local playlist or a single streamed song, chosen by the
 * nativeFlag argument or a playFlag of "native", and drives playback through the shared
 * PlaybackController instance. The factory methods pack the arguments, onCreate reads them, and
 * onCreateView binds the views for the mode, starts the lyric and cover lookups, registers two
 * broadcast receivers and starts a one-second progress tick. PlaybackActionReceiver and
 * StreamingEventReceiver call back into this fragment, and the lookup tasks report through the
 * listener callbacks. onDestroy removes the registrations, stops the tick and cancels the tasks.
 */
package com.obsatix.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.codec.Base64Codec;
import com.obsatix.app.util.AlbumArtTask;
import com.obsatix.app.util.AppUtils;
import com.obsatix.app.util.ArtworkListener;
import com.obsatix.app.util.Logger;
import com.obsatix.app.util.LyricCallback;
import com.obsatix.app.util.LyricTask;
import com.obsatix.app.util.SongListListener;
import com.obsatix.app.util.SongListTask;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;
import com.obsatix.mmdhoopoe.player.service.TrackInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

/**
 * 播放器UI Fragment
 */
public class PlaybackFragment extends Fragment implements ArtworkListener, SongListListener,
		LyricCallback {

	/**
	 * Shared by every formatTime call; formatTime empties it before each use, so the Formatter
	 * below writes only that call's text into it.
	 */
	private static final StringBuilder formatBuilder = new StringBuilder();
	private static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	/**
	 * Holds the five arguments handed to the duration pattern: hours, total minutes, minutes
	 * within the hour, total seconds and seconds within the minute.
	 */
	private static final Object[] formatArgs = new Object[5];
	/**
	 * Static, like songNameView and artistView, so each onCreateView call replaces the reference
	 * that every instance sees.
	 */
	public static TextView lyricView;
	Context context;
	/**
	 * Also forced to true in onCreateView when playFlag is "native"; it picks local or stream
	 * calls in updateProgress, pausePlayback and startPlayback.
	 */
	private boolean nativeMode; // 是否是本地数据库歌曲
	/**
	 * Both seek bars use a 0–1000 scale, and only the bar for the current mode is bound while the
	 * other stays null.
	 */
	private SeekBar onlineSeekBar = null;
	private SeekBar nativeSeekBar;
	private String songName, artistName, albumName, playFlag;
	/**
	 * Lower-cased, URL-encoded title and artist used to build the lyric query; searchLyrics
	 * overwrites them on every track change.
	 */
	private String encodedSong;
	private String encodedArtist;
	private ImageView songImage;
	ImageView playButton, pauseButton;
	private static TextView songNameView;
	private static TextView artistView;
	/**
	 * Bound only in native mode, because the streamed layout shows the current time alone.
	 */
	private TextView totalTimeView;
	private TextView currentTimeView;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageView playModeButton;

	private View nativePlayboard; // 本地歌曲播放按钮布局
	private View onlinePlayboard; // 网络歌曲播放按钮布局
	private View secondaryPlayboard; // 歌曲当前时间，进度条布局

	private LyricTask lyricTask = null; // 获取歌词线程
	private AlbumArtTask coverTask = null; // 获取专辑图片线程
	private SongListTask sougouTask = null; // 搜狗搜索相似歌曲线程
	private boolean lyricFound; // 是否找到歌词

	/**
	 * Bound only in the streamed layout; it starts hidden and StreamingEventReceiver shows or
	 * hides it on progress broadcasts.
	 */
	RelativeLayout progressPanel;

	/**
	 * Created by StreamingEventReceiver on a prompt-dialog broadcast and dismissed in onDestroy if
	 * it is still showing.
	 */
	Dialog netErrorDialog;

	/**
	 * Single-element holder that starts at -1; onSongsLoaded sets it to 4 when lyrics were found
	 * or 3 when they were not.
	 */
	private int[] lyricStatus; // 歌词状态
	private View lyricPanel; // 歌词面板布局

	/**
	 * Message code for the progress tick: TimerCallback handles it, while the play.cancel
	 * broadcast and onDestroy remove it.
	 */
	static final int UPDATE = 1;

	final Handler.Callback callback = new TimerCallback(this);
	
	/**
	 * Uses the looper of the thread that constructs the fragment, so every tick and updateProgress
	 * call runs on that thread.
	 */
	final Handler handler = new Handler(callback);

	/**
	 * Registered in onCreateView for the four app actions and unregistered in onDestroy.
	 */
	final BroadcastReceiver actionReceiver = new PlaybackActionReceiver(this);

	/**
	 * Its filter depends on PlayerPager.showsLocalPlayer; see onCreateView.
	 */
	private final BroadcastReceiver streamReceiver = new StreamingEventReceiver(this);

	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

	/**
	 * 网络歌曲播放界面使用
	 * 
	 * @param songName
	 *            歌曲名
	 * @param artistName
	 *            歌手
	 * @param albumName
	 *            专辑名
	 * @param albumArtUrl
	 *            专辑图片地址
	 * @param position
	 *            当前播放位置
	 * @param nativeFlag
	 *            是否是本地数据库歌曲
	 * @return PlaybackFragment
	 */
	static PlaybackFragment newInstance(String url, String songName, String artistName,
			String albumName, String lrcUrl, int position, boolean nativeFlag,
			String playFlag, String albumArtUrl, String engine) {
		PlaybackFragment fragment = new PlaybackFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("song", songName);
		args.putString("artist", artistName);
		args.putString("album", albumName);
		// These keys must match the reads in onCreate (song, artist, album, nativeFlag, playFlag),
		// onCreateView (albumarturl) and searchSongInfo (engine).
		args.putString("lyricURL", lrcUrl);
		args.putString("albumarturl", albumArtUrl);
		args.putString("engine", engine);
		args.putInt("position", position);
		args.putBoolean("nativeFlag", nativeFlag);
		args.putString("playFlag", playFlag);
		fragment.setArguments(args);
		return fragment;
	}

	
	/**
	 * 本地播放使用
	 * 
	 * @param ids
	 *            歌曲在数据库对应的ID
	 * @param position
	 *            等待播放的歌曲位置
	 * @param nativeFlag
	 *            是否是本地数据库歌曲
	 * @param playFlag
	 *            添加后是否立即播放标志
	 * @return PlaybackFragment
	 */
	static PlaybackFragment newPlaylistInstance(int[] ids, int position,
			boolean nativeFlag, String playFlag) {
		// Stores no song, artist or album, so onCreate leaves those fields null; the native branch
		// of onCreateView doesn't read them but the streamed branch does, so this factory suits
		// native mode only.
		PlaybackFragment fragment = new PlaybackFragment();
		Bundle args = new Bundle();
		args.putIntArray("ids", ids);
		args.putStringArray("titles", null);
		args.putStringArray("artists", null);
		args.putStringArray("albums", null);
		args.putStringArray("fpath", null);
		args.putInt("position", position);
		args.putBoolean("nativeFlag", nativeFlag);
		args.putString("playFlag", playFlag);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Keeps at most one tick pending: the message is obtained first, any queued UPDATE is dropped,
	 * and the new message is posted after delay milliseconds. The obtained message is not yet
	 * queued, so removeMessages leaves it alone.
	 */
	void scheduleUpdate(long delay) {
		Message msg = handler.obtainMessage(UPDATE);
		handler.removeMessages(UPDATE);
		handler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Called once per tick and does nothing until the controller instance exists.
	 */
	final void updateProgress() {
		if (PlaybackController.instance != null) {
			if (nativeMode) {
				int position = PlaybackController.instance.getCurrentPosition();
				int duration = PlaybackController.instance.getDuration();
				// Position and duration are in milliseconds and shown as seconds. The float cast
				// keeps the ratio from truncating to 0, so position 30000 with duration 120000
				// gives 0.25 × 1000 = progress 250. A negative position or a zero duration shows
				// "--:--" instead.
				if (position >= 0 && duration > 0) {
					currentTimeView.setText(formatTime(context, position / 1000));
					currentTimeView.setVisibility(TextView.VISIBLE);
					totalTimeView.setText(formatTime(context, duration / 1000));
					totalTimeView.setVisibility(TextView.VISIBLE);
					nativeSeekBar.setProgress((int) ((float) position / duration * 1000.0f));
				} else {
					currentTimeView.setText("--:--");
				}
			} else {
				// Stream mode reads the long stream position and duration and updates only the
				// current time and the bar, since the streamed layout has no total-time view.
				long position = PlaybackController.instance.getStreamPosition();
				long duration = PlaybackController.instance.getStreamDuration();
				if (position >= 0 && duration > 0) {
					currentTimeView.setText(formatTime(context, position / 1000L));
					currentTimeView.setVisibility(TextView.VISIBLE);
					onlineSeekBar.setProgress((int) ((float) position / duration * 1000.0f));
				} else {
					currentTimeView.setText("--:--");
				}
			}
		}
	}

	/**
	 * Picks the short pattern below one hour and the long one from 3600 seconds on; the string
	 * resource decides which of the five arguments each pattern prints. For 3725 seconds the
	 * arguments are 1, 62, 2, 3725 and 5.
	 */
	public static String formatTime(Context context, long secondsTime) {
		String text = context.getString(secondsTime < 3600 ? R.string.durationformatshort
				: R.string.durationformatlong);
		formatBuilder.setLength(0);
		formatArgs[0] = secondsTime / 3600;
		formatArgs[1] = secondsTime / 60;
		formatArgs[2] = (secondsTime / 60) % 60;
		formatArgs[3] = secondsTime;
		formatArgs[4] = secondsTime % 60;
		return formatter.format(text, formatArgs).toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured here and used as the Context for receivers, toasts, binding and
		// formatting throughout.
		context = getActivity();
		this.lyricStatus = new int[1];
		this.lyricStatus[0] = -1;
		// Without arguments the names stay null and nativeMode stays false.
		if (getArguments() != null) {
			songName = getArguments().getString("song");
			artistName = getArguments().getString("artist");
			albumName = getArguments().getString("album");
			nativeMode = getArguments().getBoolean("nativeFlag");
			playFlag = getArguments().getString("playFlag");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.n_activity_playback, container,
				false);

		// A playFlag of "native" forces native mode even when nativeFlag was false.
		if ((playFlag != null) && ("native".equals(playFlag))) {
			this.nativeMode = true;
		}

		songImage = (ImageView) rootView.findViewById(R.id.tvSongImg_search);

		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.example");
		actionFilter.addAction("play.cancel");
		actionFilter.addAction("order.finish");
		actionFilter.addAction("com.example.updateflag");
		// Registered on every path, and onDestroy unregisters it unconditionally, so the two must
		// stay paired.
		context.registerReceiver(this.actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
		Button shareBt = (Button) rootView.findViewById(R.id.share_bt);
		shareBt.setOnClickListener(new ShareAppListener(this));
		rootView.findViewById(R.id.sleep_bt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context, SleepTimerActivity.class));
			}
		});
		// In the native layout both native boards and the lyric panel are shown, and one
		// PlayerButtonListener serves the previous, next, play, pause and play-mode buttons.
		if (this.nativeMode) {
			this.nativePlayboard = rootView.findViewById(R.id.native_playboard);
			this.secondaryPlayboard = rootView.findViewById(R.id.native_playboard1);
			this.nativePlayboard.setVisibility(View.VISIBLE);
			this.secondaryPlayboard.setVisibility(View.VISIBLE);
			songNameView = (TextView) rootView.findViewById(R.id.tvSongName_search);
			artistView = (TextView) rootView.findViewById(R.id.tvArtist_search);
			this.currentTimeView = (TextView) rootView.findViewById(R.id.CurrentTime);
			this.totalTimeView = (TextView) rootView.findViewById(R.id.TotalTime);
			lyricView = (TextView) rootView.findViewById(R.id.Lyric_search);
			nativeSeekBar = (SeekBar) rootView.findViewById(R.id.SeekBar);
			PlayerButtonListener btnListener = new PlayerButtonListener(this);
			this.prevButton = (ImageButton) rootView.findViewById(R.id.btn_prev);
			this.prevButton.setOnClickListener(btnListener);
			this.nextButton = (ImageButton) rootView.findViewById(R.id.btn_next);
			this.nextButton.setOnClickListener(btnListener);
			this.playButton = (ImageView) rootView.findViewById(R.id.btn_play);
			this.playButton.setOnClickListener(btnListener);
			this.pauseButton = (ImageView) rootView.findViewById(R.id.btn_pause);
			this.pauseButton.setOnClickListener(btnListener);
			this.playModeButton = (ImageView) rootView.findViewById(R.id.iv_playmode);
			this.playModeButton.setOnClickListener(btnListener);
			this.lyricPanel = rootView.findViewById(R.id.LyricPanel);
			this.lyricPanel.setVisibility(View.VISIBLE);
			// Native seeking goes through NativeSeekBarListener, while the streamed bar uses
			// seekBarListener.
			nativeSeekBar.setOnSeekBarChangeListener(new NativeSeekBarListener(this));
		} else {
			// In the streamed layout the names are shown after AppUtils.toGbk, the progress panel
			// stays hidden until a show-progress broadcast, and the lyric and cover lookups start
			// at once.
			songNameView = (TextView) rootView.findViewById(R.id.tvSongName_search);
			songNameView.setVisibility(View.VISIBLE);
			artistView = (TextView) rootView.findViewById(R.id.tvArtist_search);
			artistView.setVisibility(View.VISIBLE);
			this.currentTimeView = (TextView) rootView.findViewById(R.id.CurrentTime_search);
			lyricView = (TextView) rootView.findViewById(R.id.Lyric_search);
			songImage = (ImageView) rootView.findViewById(R.id.tvSongImg_search);
			progressPanel = (RelativeLayout) rootView.findViewById(R.id.progress_pannel);
			progressPanel.setVisibility(View.GONE);
			bindOnlineButtons(rootView);
			this.lyricPanel = rootView.findViewById(R.id.LyricPanel);
			this.lyricPanel.setVisibility(View.VISIBLE);
			this.onlinePlayboard = rootView.findViewById(R.id.online_playboard);
			this.onlinePlayboard.setVisibility(View.VISIBLE);
			onlineSeekBar = (SeekBar) rootView.findViewById(R.id.SeekBar_search);
			onlineSeekBar.setOnSeekBarChangeListener(seekBarListener);
			// Encoding failures are only printed and leave the encoded fields unchanged.
			try {
				this.encodedSong = URLEncoder.encode(songName.toLowerCase(Locale
						.getDefault()), "utf-8");
				this.encodedArtist = URLEncoder.encode(artistName.toLowerCase(Locale
						.getDefault()), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			songNameView.setText(AppUtils.toGbk(songName));
			artistView.setText(AppUtils.toGbk(artistName));
			showPauseState();
			// searchLyrics starts a lyric task and overwrites encodedSong and encodedArtist with
			// its stripped, encoded values.
			searchLyrics(songName, artistName);
			searchSongInfo(artistName, albumName, getArguments().getString("albumarturl"));
			// The task that searchLyrics just started is cancelled and replaced by one built from
			// those same encoded fields, so only one lyric task stays live.
			if (this.lyricTask != null) {
				this.lyricTask.cancel(true);
			}
			this.lyricTask = new LyricTask(this);
			this.lyricTask.execute(new String[] { Base64Codec.decodeBase64("aHR0cDovL211c2ljLmJhaWR1LmNvbS9zZWFyY2gvbHJjP2tleT0=")
					+ encodedSong + "%20" + encodedArtist });
		}

		// PlayerPager.showsLocalPlayer picks the receiver set: the streaming screen listens for
		// the service's progress, metadata, loading, dialog and download actions plus two more,
		// while the local screen listens only for playback-complete.
		if (!PlayerPager.showsLocalPlayer) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(StreamingMediaPlaybackService.ACTION_PLAY_PROGRESS);
			filter.addAction(StreamingMediaPlaybackService.ACTION_META_CHANGED);
			filter.addAction(StreamingMediaPlaybackService.ACTION_PLAYBACK_COMPLETE);
			filter.addAction(StreamingMediaPlaybackService.ACTION_LOADING_DATA);
			filter.addAction(StreamingMediaPlaybackService.ACTION_SHOW_PROGRESS);
			filter.addAction(StreamingMediaPlaybackService.ACTION_HIDDEN_PROGRESS);
			filter.addAction(StreamingMediaPlaybackService.ACTION_DOWNLOAD_COMPLETE);
			filter.addAction(StreamingMediaPlaybackService.ACTION_PROMPT_DIALOG);
			filter.addAction("org.supermusic.newdownload.UI.pause");
			filter.addAction("org.supermusic.newdownload.play_brocast");
			// The filter is copied into a new IntentFilter before it is registered, and the first
			// tick runs one second later.
			context.registerReceiver(this.streamReceiver, new IntentFilter(filter), Context.RECEIVER_NOT_EXPORTED);
			scheduleUpdate(1000);
		} else {
			// If the controller already exists, it is asked at once to broadcast the action that
			// actionReceiver turns into applyTrackInfo. Otherwise binding starts, and
			// PlayerServiceConnection2 does the same once the service connects.
			if (PlaybackController.instance != null) {
				PlaybackController.instance.broadcastAction("com.example");
				Logger.logError("BBB", "noprmal ----------");
				scheduleUpdate(1000);
			} else {
				PlaybackController.bindToService(context, new PlayerServiceConnection2(this));
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(StreamingMediaPlaybackService.ACTION_PLAYBACK_COMPLETE);
			context.registerReceiver(this.streamReceiver, new IntentFilter(filter), Context.RECEIVER_NOT_EXPORTED);
		}
		return rootView;
	}

	/**
	 * Wires the streamed play and pause buttons and hides play, matching the playing state that
	 * showPauseState sets.
	 */
	private void bindOnlineButtons(View rootView) {
		this.playButton = (ImageView) rootView.findViewById(R.id.btn_play_search);
		this.playButton.setOnClickListener(new PlayClickListener(this));
		this.pauseButton = (ImageView) rootView.findViewById(R.id.btn_pause_search);
		this.pauseButton.setOnClickListener(new PauseClickListener2(this));
		this.playButton.setVisibility(View.GONE);
	}

	/**
	 * Cuts the title at its first "(" before encoding, so "Song (Live)" becomes "Song ", which is
	 * lower-cased and encoded as "song+".
	 */
	private void searchLyrics(String songName, String artistName) {
		if (songName.contains("(")) {
			songName = songName.substring(0, songName.indexOf("("));
		} else if (songName.contains(" (")) {
			songName = songName.substring(0, songName.indexOf(" ("));
		}
		try {
			this.encodedSong = URLEncoder
					.encode(songName.toLowerCase(Locale.getDefault()), "utf-8");
			// Artist "Unknow", the default that applyTrackInfo assigns, is sent as "unknow".
			if (artistName.equals("Unknow")) {
				this.encodedArtist = "unknow";
			} else {
				this.encodedArtist = URLEncoder.encode(artistName.toLowerCase(Locale
						.getDefault()), "utf-8");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Cancels any earlier lookup before starting one for this title.
		if (this.lyricTask != null) {
			this.lyricTask.cancel(true);
		}
		this.lyricTask = new LyricTask(this);
		this.lyricTask = new LyricTask(this);
		// The query is the Base64-decoded prefix followed by the encoded title, an encoded space
		// and the encoded artist.
		this.lyricTask.execute(new String[] { Base64Codec.decodeBase64("aHR0cDovL211c2ljLmJhaWR1LmNvbS9zZWFyY2gvbHJjP2tleT0=")
				+ this.encodedSong + "%20" + this.encodedArtist });
	}

	/**
	 * Cancels both lookup tasks, then starts one of them. In streamed mode the engine argument
	 * chooses SongListTask, given albumArtUrl, or AlbumArtTask, given artist and album; native
	 * mode uses AlbumArtTask when arguments exist.
	 */
	private void searchSongInfo(String artistName, String albumName, String albumArtUrl) {
		if (this.coverTask != null) {
			this.coverTask.cancel(true);
		}
		if (this.sougouTask != null) {
			this.sougouTask.cancel(true);
		}
		if (!this.nativeMode) {
			Log.i("info", "engine = " + getArguments().getString("engine"));
			Log.i("info", "artist = " + artistName);
			Log.i("info", "album = " + albumName);
			if ("sougou".equals(getArguments().getString("engine"))) {
				this.sougouTask = new SongListTask(this);
				this.sougouTask.execute(new String[] { albumArtUrl });
			} else {
				this.coverTask = new AlbumArtTask(getActivity(), this);
				this.coverTask.execute(new String[] { artistName, albumName });
			}
		} else if (getArguments() != null) {
			this.coverTask = new AlbumArtTask(getActivity(), this);
			this.coverTask.execute(new String[] { artistName, albumName });
		}
	}

	@Override
	public void onStart() {
		Logger.logInfo("", "iii");
		super.onStart();
	}

	@Override
	public void onResume() {
		Logger.logInfo("", "iii");
		super.onResume();
	}

	@Override
	public void onStop() {
		Logger.logInfo("", "iii");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing UPDATE ends the self-rescheduling loop that TimerCallback keeps alive.
		this.handler.removeMessages(UPDATE);
		// onCreateView registered both receivers on every path, so both are unregistered
		// unconditionally.
		context.unregisterReceiver(this.streamReceiver);
		context.unregisterReceiver(this.actionReceiver);
		// The network error dialog is dismissed only for the streaming screen, whose receiver is
		// registered for the prompt action; the controller is unbound either way.
		if (!PlayerPager.showsLocalPlayer) {
			if ((this.netErrorDialog != null) && (this.netErrorDialog.isShowing())) {
				this.netErrorDialog.dismiss();
			}
			PlaybackController.unbindFromService(context);
		} else {
			 PlaybackController.unbindFromService(context);
		}
		if (this.lyricTask != null) {
			this.lyricTask.cancel(true);
		}
		if (this.coverTask != null) {
			this.coverTask.cancel(true);
		}
		if (this.sougouTask != null) {
			this.sougouTask.isLoaded = true;
			this.sougouTask.cancel(true);
		}
	}

	/**
	 * Only the streaming screen starts in the playing state here; the native buttons are set later
	 * by applyTrackInfo.
	 */
	private void showPauseState() {
		if (!PlayerPager.showsLocalPlayer) {
			this.playButton.setVisibility(View.GONE);
			this.pauseButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on each "com.example" broadcast. It syncs the shared play mode and its icon without a
	 * toast, fills placeholders for a missing title or artist, clears the old lyric and cover, and
	 * restarts both lookups with an empty art URL. It then shows pause while the controller
	 * reports local playback, and play otherwise.
	 */
	void applyTrackInfo(TrackInfo trackInfo) {
		if (PlaybackController.instance != null) {
			PlayerPager.playMode = PlaybackController.instance.getPlayMode();
			refreshPlayModeIcon(PlayerPager.playMode);
			if (trackInfo.title == null) {
				trackInfo.title = "Unknown";
			}
			if (trackInfo.artist == null) {
				// The "Unknow" spelling is the value that searchLyrics checks for.
				trackInfo.artist = "Unknow";
			}
			songNameView.setText(trackInfo.title);
			artistView.setText(trackInfo.artist);
			lyricView.setText("");
			songImage.setImageBitmap(null);
			searchSongInfo(trackInfo.artist, trackInfo.album, "");
			searchLyrics(trackInfo.title, trackInfo.artist);
			if (PlaybackController.instance.isLocalPlaying()) {
				showPauseButton();
			} else {
				showPlayButton();
			}
		}
	}

	/**
	 * Modes 0 to 3 map to repeat-all, in-order, repeat-one and shuffle, each with a toast and an
	 * icon; other values change nothing. It needs playModeButton, which only the native layout
	 * binds.
	 */
	void showPlayMode(int mode) {
		switch (mode) {
		default:
			break;
		case 0:
			Toast.makeText(context, "All cycle modle", Toast.LENGTH_SHORT).show();
			this.playModeButton.setImageResource(R.drawable.btn_repeat_repeat_all);
			break;
		case 1:
			Toast.makeText(context, "Order modle", Toast.LENGTH_SHORT).show();
			this.playModeButton.setImageResource(R.drawable.order);
			break;
		case 2:
			Toast.makeText(context, "Single cycle modle", Toast.LENGTH_SHORT).show();
			this.playModeButton.setImageResource(R.drawable.btn_repeat_repeat_one);
			break;
		case 3:
			Toast.makeText(context, "Shuffle modle", Toast.LENGTH_SHORT).show();
			this.playModeButton.setImageResource(R.drawable.btn_shuffle_on);
		}
	}

	/**
	 * Uses the same icon mapping as showPlayMode but shows no toast, for syncing on track changes.
	 */
	private void refreshPlayModeIcon(int mode) {
		if (this.playModeButton == null) return; // online mode has no mode button
		switch (mode) {
		default:
			break;
		case 0:
			this.playModeButton.setImageResource(R.drawable.btn_repeat_repeat_all);
			break;
		case 1:
			this.playModeButton.setImageResource(R.drawable.order);
			break;
		case 2:
			this.playModeButton.setImageResource(R.drawable.btn_repeat_repeat_one);
			break;
		case 3:
			this.playModeButton.setImageResource(R.drawable.btn_shuffle_on);
		}
	}

	/**
	 * Reverses the bar scaling in updateProgress: progress 250 of 1000 on a 120000 ms track seeks
	 * to 30000 ms. It uses getDuration, the value that native mode shows.
	 */
	final void seekTo(int progress) {
		if (PlaybackController.instance != null) {
			int duration = PlaybackController.instance.getDuration();
			PlaybackController.instance.seekTo((int) (1.0f * progress / 1000.0f * duration));
		}
	}

	/**
	 * The buttons flip first, even when the controller is missing; native mode then pauses local
	 * playback and streamed mode pauses the stream.
	 */
	final void pausePlayback() {
		showPlayButton();
		if (PlaybackController.instance != null) {
			if (nativeMode) {
				PlaybackController.instance.pausePlayback();
			} else {
				PlaybackController.instance.pauseStream();
			}
		}
	}

	final void startPlayback() {
		showPauseButton();
		if (PlaybackController.instance != null) {
			if (nativeMode) {
				PlaybackController.instance.resumePlayback();
			} else {
				// Streamed start passes the names from the arguments, not those of a later track.
				PlaybackController.instance.startStreamPlayback(songName, artistName, albumName);
			}
		}
	}

	/**
	 * This method and the two below only forward to the controller and do nothing before it
	 * exists.
	 */
	final void skipPrevious() {
		if (PlaybackController.instance != null) {
			PlaybackController.instance.playPrevious();
		}
	}

	final void skipNext() {
		if (PlaybackController.instance != null) {
			PlaybackController.instance.playNext();
		}
	}

	final void setPlayMode(int mode) {
		if (PlaybackController.instance != null) {
			PlaybackController.instance.setPlayMode(mode);
		}
	}

	private void showPlayButton() {
		this.pauseButton.setVisibility(View.GONE);
		this.playButton.setVisibility(View.VISIBLE);
	}

	private void showPauseButton() {
		this.pauseButton.setVisibility(View.VISIBLE);
		this.playButton.setVisibility(View.GONE);
	}

	@Override
	public void onLyricStart() {
		lyricView.setText("");
	}

	@Override
	public void onLyricLoaded(String lyricStr) {
		// A null result keeps the blank text set by onLyricStart and records lyricFound as false,
		// which onSongsLoaded reads.
		if (lyricStr != null) {
			lyricView.setText(lyricStr);
			lyricFound = true;
		} else {
			this.lyricFound = false;
		}
	}

	@Override
	public void onFinished() {
		Log.i("info", "-----------------------------------------------------------------");
	}

	@Override
	public void onArtworkLoaded(Bitmap albumArt) {
		try {
			Log.i("info", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			// System.gc only requests a collection after the previous bitmap is replaced.
			songImage.setImageBitmap(albumArt);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCoverLoaded(Bitmap cover) {
		try {
			songImage.setImageBitmap(cover);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSongsLoaded(boolean error) {
		// On error the cover falls back to AlbumArtTask with the artist and album from the
		// arguments, not from the latest track info. On success lyricStatus records whether lyrics
		// were found.
		if (error) {
			this.coverTask = new AlbumArtTask(context, this);
			coverTask.execute(new String[] { getArguments().getString("artist"),
					getArguments().getString("album") });
		}else {
			if (this.lyricFound) {
				this.lyricStatus[0] = 4;
				return;
			}
			this.lyricStatus[0] = 3;
		}
	}

}
