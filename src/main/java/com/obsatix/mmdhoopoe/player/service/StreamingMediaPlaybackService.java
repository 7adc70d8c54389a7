/*
 * Runs an Android music service with two players: a local MediaPlayer that plays library files
 * chosen by position in the id array playIds, and a static StreamingDownloader holder that streams
 * URLs from a playlist of maps. Starting a local track stops the stream and releases its player,
 * and startPlaylist stops the local player. Each player has its own ongoing notification, 1100 for
 * local files and 101 for streams, raised and dropped through reflective startForeground and
 * stopForeground calls. playNext and playPrevious pick the next position from playMode, drop ids
 * whose files are missing and recurse, and local completion feeds back into playNext unless
 * stopRequested is set. Track details come from content-provider queries by _id and go out in
 * broadcasts carrying a TrackInfo, while each local start is written to the history provider and
 * the shared equalizer is rebuilt on the new audio session.
 */
package com.obsatix.mmdhoopoe.player.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obsatix.app.NetStreamStarterActivity;
import com.obsatix.app.PlaybackTimerTask;
import com.obsatix.app.PlayerPager;
import com.obsatix.app.R;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;
import com.obsatix.mmdhoopoe.player.data.SongInfo;
import com.obsatix.mmdhoopoe.player.data.ActionPrefix;
import com.obsatix.app.util.AppUtils;
import com.obsatix.app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class StreamingMediaPlaybackService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	/**
	 * Static, created in onCreate and set to null in onDestroy; the stream methods check it for
	 * null, but playIndex and initEqualizerFromHolder call it directly, so onCreate must have run
	 * first.
	 */
	static StreamingDownloader playerHolder;

	/**
	 * Created in onCreate as a non-counted partial wake lock and released in onDestroy.
	 */
	PowerManager.WakeLock wakeLock;
	//广播的Action
	public static final String ACTION_PLAYBACK_COMPLETE = ActionPrefix.packageName + "streaming_playbackcomplete";//播放完成
	/**
	 * Of these actions, this class itself sends only ACTION_PLAYBACK_COMPLETE, ACTION_META_CHANGED
	 * and ACTION_HIDDEN_PROGRESS.
	 */
	public static final String ACTION_META_CHANGED = ActionPrefix.packageName + "streaming_metachanged";//元数据改变
	public static final String ACTION_ASYNC_OPEN_COMPLETE = ActionPrefix.packageName + "streaming_.asyncopencomplete";
	public static final String ACTION_PRELOAD_COMPLETE = ActionPrefix.packageName + "streaming_.preloadcomplete";
	public static final String ACTION_LOADING_DATA = ActionPrefix.packageName + "streaming_.loadingdata";
	final static String ACTION_LOAD_COMPLETE = ActionPrefix.packageName + "streaming_.loadcomplete";
	public static final String ACTION_LOAD_ERROR = ActionPrefix.packageName + "streaming_.loaderror";
	public static final String ACTION_PLAY_PROGRESS = ActionPrefix.packageName + "streaming_.playprogress";
	public static final String ACTION_SHOW_PROGRESS = ActionPrefix.packageName + "streaming_.showProgress";
	public static final String ACTION_HIDDEN_PROGRESS = ActionPrefix.packageName + "streaming_.hiddenprogress";
	public final static String ACTION_DOWNLOAD_COMPLETE = ActionPrefix.packageName + "streaming_.downloadcomplete";
	public final static String ACTION_PROMPT_DIALOG = ActionPrefix.packageName + "streaming_.prompt_dialog";
	
	/**
	 * Public and static, so other classes can read or set it; playNextTrack clears it before
	 * starting the next stream.
	 */
	public static boolean playbackPending = false;
	/**
	 * Static; startPlaylist resets it to false for each new playlist.
	 */
	static boolean playlistFinished = false;
	
	public static final String ACTION_URL_ERROR = ActionPrefix.packageName +".URL_ERROR";
	public static final String ACTION_MEDIAPLAYER_ERROR_PREFIX = ActionPrefix.packageName +".MEDIAPLAYER_ERROR_";
	public static final String ACTION_ERROR_UPDATE_LOAD = ActionPrefix.packageName +".ERROR_UPDATE_LOAD";
	// The stream starter's names for the actions above
	public static final String ACTION_STREAM_STATUS = ACTION_META_CHANGED;
	/**
	 * Each alias holds the very same string as its target, so an intent filter built from either
	 * name matches the same broadcasts. ACTION_STREAM_STOPPED is the bare error prefix, without a
	 * suffix.
	 */
	public static final String ACTION_STREAM_STARTED = ACTION_PRELOAD_COMPLETE;
	public static final String ACTION_STREAM_FAILED = ACTION_URL_ERROR;
	public static final String ACTION_STREAM_UPDATE = ACTION_LOADING_DATA;
	public static final String ACTION_STREAM_STOPPED = ACTION_MEDIAPLAYER_ERROR_PREFIX;
	public static final String ACTION_STREAM_CANCELLED = ACTION_ERROR_UPDATE_LOAD;
	public static final String ACTION_STREAM_ENDED = ACTION_PLAYBACK_COMPLETE;
	
	/**
	 * Static, so only one equalizer exists at a time; both init methods release the previous one
	 * before attaching a new one to the latest audio session.
	 */
	private static Equalizer equalizer = null;
	
	/**
	 * Plays local library files. It is created in onCreate with this service as every listener,
	 * and released and nulled in onDestroy.
	 */
	MediaPlayer mediaPlayer;

	/*... 变量  ...*/
	Context context;
	/**
	 * Set by startPlaylist and playNextTrack from the "url" key of the current playlist entry.
	 */
	String currentUrl;
	String currentTitle;
	String currentArtist;
	String currentAlbum;
	// Whether the stream is playing.
	boolean active;
	/**
	 * Mirror the "issave" and "parent_issave" default preferences, both defaulting to true;
	 * onSharedPreferenceChanged keeps them in sync after onCreate reads them.
	 */
	boolean saveEnabled = true;
	boolean parentSaveEnabled;

	/**
	 * The stream's playback position in milliseconds
	 */
	int streamPosition;
	boolean prepared;
	int lastPosition = 0;
	
	/**
	 * Session id of whichever player last had an equalizer attached.
	 */
	private int audioSessionId;
	/**
	 * Posted on handler rather than mainHandler, so onDestroy's removeCallbacksAndMessages also
	 * cancels a pending sleep timer.
	 */
	private PlaybackTimerTask sleepTask;;
	
	// 播放控制
	boolean ready = false;
	/**
	 * When true, startStreamPlayback skips starting the stream player but still stores metadata
	 * and posts the notification.
	 */
	boolean startSuppressed = false;
	// set when the stream player reached the end of the data written so far
	boolean reachedDataEnd = false;
	/**
	 * Kept as the string from the entry's "duration" key and parsed with Integer.parseInt only
	 * when streaming starts.
	 */
	String currentDuration;
	/**
	 * Entries are HashMaps read by the keys "url", "size", "duration", "title", "artist" and
	 * "album"; playlistIndex starts at 0 and wraps back to 0 past the end.
	 */
	private ArrayList playlist;
	private int playlistIndex;
	
	
	/**
	 * Library _id values; currentIndex is a position in this array. Navigation and the delete
	 * receiver shrink it by building a new, shorter array whenever an id is dropped.
	 */
	private int playIds[];
	/**
	 * The array reference is stored as given, and the next navigation call reads it.
	 */
	public void setPlayIds(int[] ids){
		this.playIds = ids;
	}

	/**
	 * Metadata for the current stream; startPlaylist rebuilds it for each new playlist and
	 * startStreamPlayback overwrites its fields.
	 */
	SongInfo currentTrack;

	// handler for async UI updates
	final Handler mainHandler = new Handler();

	/**
	 * Releases the previous equalizer and attaches a new one to the local player's audio session
	 * with effect priority 1000; a construction failure is only printed.
	 */
	@SuppressLint("NewApi")
	void initEqualizer(){
		if(mediaPlayer != null){
			if(equalizer != null) {
				equalizer.release();
			}
			
		audioSessionId = mediaPlayer.getAudioSessionId();
		try {
			equalizer = new Equalizer(1000, audioSessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Same as initEqualizer but for the stream player's session; it requires playerHolder to be
	 * non-null.
	 */
	void initEqualizerFromHolder(){
		if(playerHolder.getMediaPlayer() != null){
			if(equalizer != null) {
				equalizer.release();
			}
			
		audioSessionId = playerHolder.getMediaPlayer().getAudioSessionId();
		try {
			equalizer = new Equalizer(1000, audioSessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Applies saved band levels only when the "user_info" preferences hold is_open == 1 and an
	 * equalizer exists; each exception type is logged and leaves any bands already set in place.
	 */
	@SuppressLint("NewApi")
	void applyEqualizerBands(){
		SharedPreferences mPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		int isUseEqualizer = mPrefs.getInt("is_open", 0);
		if(isUseEqualizer == 1 && equalizer != null){
			short bands;
			try {
				bands = equalizer.getNumberOfBands();
				for (short i = 0; i < bands; i++) {
					// Band i reads key "user_info" + i, so an equalizer with 5 bands reads
					// user_info0 through user_info4, each defaulting to 0 and cast to short.
					String key = "user_info" + i;
					int level = mPrefs.getInt(key, 0);
					equalizer.setBandLevel(i, (short)level);
				}
				equalizer.setEnabled(true);
			} catch (IllegalStateException e) {
				Logger.logErrorWithException("StreamingMediaPlaybackService", "IllegalStateException", e);
			} catch (IllegalArgumentException e) {
				Logger.logErrorWithException("IllegalArgumentException", "IllegalArgumentException", e);
			} catch (UnsupportedOperationException e) {
				Logger.logErrorWithException("UnsupportedOperationException", "UnsupportedOperationException", e);
			}
		}
	}

	/**
	 * Reads the saved mode from the "playmodle" preferences file, defaulting to 0; onCreate and
	 * every onStartCommand reload it.
	 */
	void loadPlayMode(){
		SharedPreferences mSharedPreferences = getSharedPreferences("playmodle", MODE_PRIVATE);
		playMode = mSharedPreferences.getInt("playmodle", 0);
	}
	
	// cycle to the next play mode
	public void setPlayMode(int mode){
		// The argument is the current mode, not the target: each call advances one step through
		// 0→1→2→3→0, so setPlayMode(3) stores 0. Any other value leaves playMode unchanged but
		// still broadcasts.
		switch(mode){
		case 0:
			playMode = 1;
			AppUtils.savePlayMode(this, 1);
			break;
		case 1:
			playMode = 2;
			AppUtils.savePlayMode(this, 2);
			break;
		case 2:
			playMode = 3;
			AppUtils.savePlayMode(this, 3);
			break;
		case 3:
			playMode = 0;
			AppUtils.savePlayMode(this, 0);
			break;
		}
		// The broadcast carries the current TrackInfo and, because the action is not
		// "order.finish", also refreshes the local notification.
		broadcastAction("com.example.updateflag");	
	}
	
	public int getPlayMode(){
		return playMode;
	}
	
	/**
	 * Any pending timer is cancelled first, so a call with zero or a negative value simply cancels
	 * the timer.
	 */
	public void startSleepTimer(int seconds){
		if(sleepTask!=null){
			handler.removeCallbacks(sleepTask);
		}
		if(seconds <= 0) return;
		sleepTask=new PlaybackTimerTask(this);
		// The long literal keeps the multiplication out of int range; for example, 1800 seconds
		// becomes 1,800,000 ms.
		handler.postDelayed(sleepTask, seconds * 1000l); // on the service's handler, which onDestroy clears
	}
	
	/** 1 marks the stream as playing, so a rebuffer pause may resume it; 0 as paused. */
	public void setPlayState(int state){
		active = state == 1;
	}
	
	/**
	 * Stops the local player only when it is playing, but always stops the stream.
	 */
	public void stopIfPlaying(){
		Logger.logError("BBB", "--------------------end");
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			stopPlayback();
		}
		stopPlaybackSafely();
	}
	
	/**
	 * Clears stopRequested so onCompletion advances again, and clears metadataSuppressed so
	 * broadcasts rebuild lastInfo. It then drops the stream notification and stops the stream
	 * before touching the local player.
	 */
	public int playIndex(int index){
		stopRequested = false;
		metadataSuppressed = false;
		stopForegroundService();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(101);
		
		stopPlaybackSafely();
		
		String mp3Path = getPathAt(index);
		// A null or empty path skips the existence check; a path naming a missing file returns -1
		// before currentIndex or history change.
		if(mp3Path != null && mp3Path.length() > 0){
			File file = new File(mp3Path);
			if(!file.exists()){
				return -1;
			}
		}
		Logger.logError("BBB", index + "INDEX");
		Logger.logError("BBB", Arrays.toString(playIds) + "ids");
		// Set before the history write and the notification, because both read the track through
		// currentIndex.
		currentIndex = index;
		// index must lie inside playIds; the array access here is outside the try block, so a bad
		// index is not caught.
		updatePlaybackRecord(playIds[index]);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mp3Path);
			// prepare() is synchronous and blocks the calling thread until the file is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Releases the stream player and clears the holder's field so the two players never
			// sound together.
			if(playerHolder.getMediaPlayer() != null){
				playerHolder.getMediaPlayer().release();
				playerHolder.mediaPlayer = null;
			}
			// The Equalizer class exists only from API 9 (Gingerbread).
			if(AppUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD){
				initEqualizer();
				applyEqualizerBands();
			}
			updateNotification();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any of the caught exceptions still yields 1; only a missing file returns -1.
		return 1;
	}
	
	/**
	 * The local notification is re-posted even when mediaPlayer is null.
	 */
	public void resumePlayback(){
		if(mediaPlayer != null){
		  mediaPlayer.start();
		}
		updateNotification();
	}
	
	/**
	 * Removes notification 1100 and drops foreground state before pausing.
	 */
	public void pausePlayback(){
		dismissNotification();
		if(mediaPlayer != null)
		  mediaPlayer.pause();
	}
	
	/**
	 * Setting stopRequested keeps onCompletion from advancing. The "order.finish" broadcast skips
	 * broadcastAction's notification refresh, so the notifications cancelled here stay cancelled.
	 */
	void stopPlayback(){
		stopRequested = true;
		stopStreamForeground();
		stopForegroundService();
		broadcastAction("order.finish");
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(1100);
		manager.cancel(101);
		if(mediaPlayer != null)
		  mediaPlayer.stop();
	}
	
	/**
	 * Returns early only for an empty array. Mode 0 wraps around the list, 1 stops after the last
	 * track, 2 replays the current track, and 3 picks at random; currentIndex == -1 leaves the
	 * position unchanged.
	 */
	public void playNext(){
		if(playIds != null && playIds.length == 0){
			// No song is left in the queue: stop as at the end of the list.
			stopPlayback();
			return;
		}
		switch(playMode){
		case 0:
			if(playIds.length>0){
				// Wrap example: with 3 ids at position 2, the next position is 0.
				if(currentIndex == playIds.length-1){
					currentIndex = 0;
				}else if(currentIndex != -1){
					currentIndex++;
				}
				if(currentIndex!=-1){
					String path = getPathAt(currentIndex);
					File file = new File(path);
					if(!file.exists()){
						// Removes the missing id. For example, ids [7,8,9] stepping to position 1
						// with id 8 missing become [7,9]; the index moves back to 0, so the
						// recursive call steps onto position 1, which is id 9.
						int[] ids = new int[playIds.length - 1];
						System.arraycopy(playIds, 0, ids, 0, currentIndex);
					    System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
						// From slot 0 the index goes to the new last slot so the recursive call
						// wraps to 0: [7,8,9] wrapping to 0 with 7 missing becomes [8,9], index 1,
						// then the recursion plays id 8.
						if(currentIndex == 0){
							currentIndex = ids.length-1;
						}else{
							currentIndex--;
						}
						playIds = ids;
						playNext();
					}else{
					  playIndex(currentIndex);
					}
				}
			  // Also runs after a recursive call returns, so each dropped id adds one more
			  // broadcast.
			  broadcastAction("com.example");
			}
			break;
		case 3:
			if(currentIndex != -1 && playIds.length>0 ){
				// The random pick may repeat the current position, and a dropped id needs no index
				// adjustment because the recursion draws again.
				currentIndex = randomIndex();
				if(currentIndex!=-1){
					String path = getPathAt(currentIndex);
					File file = new File(path);
					if(!file.exists()){
						int[] ids = new int[playIds.length - 1];
				        System.arraycopy(playIds, 0, ids, 0, currentIndex);
			            System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
			            playIds = ids;
						playNext();
					}else{
					  playIndex(currentIndex);
					}
				 broadcastAction("com.example");
				}
			}
			break;
		// Stops at the end instead of wrapping: [7,8,9] at 0 with id 8 missing becomes [7,9], the
		// index returns to 0, and the recursion plays id 9.
		case 1:
			if(currentIndex !=playIds.length-1 && currentIndex != -1){	
				currentIndex++;
				String path = getPathAt(currentIndex);
				File file = new File(path);
				if(!file.exists()){
					int[] ids = new int[playIds.length - 1];
				    System.arraycopy(playIds, 0, ids, 0, currentIndex);
				    System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
					playIds = ids;
					currentIndex--;
					playNext();
				}else{
				  playIndex(currentIndex);
				}
			    broadcastAction("com.example");
			}else if(currentIndex ==playIds.length-1 && currentIndex != -1){
				stopPlayback();
			}
			break;
		// The current index is replayed; a missing file is not dropped here, but it shows a toast
		// on the main thread, stops playback and sends ACTION_PLAYBACK_COMPLETE.
		case 2:
			if( currentIndex != -1 ){
				String path = getPathAt(currentIndex);
				File file = new File(path);
				if(!file.exists()){
					mainHandler.post(new Runnable() {
						
						public void run() {
							
							Toast.makeText(StreamingMediaPlaybackService.this, "无法找到本地文件.", 1000).show();	
						}
					});
					stopPlayback();
					sendBroadcast(new Intent(ACTION_PLAYBACK_COMPLETE));
				}else{
				    playIndex(currentIndex);
				    broadcastAction("com.example");
				}
			}
			break;
		}
	}
	
	/**
	 * Mirrors playNext, stepping backward: mode 0 wraps from the first slot to the last, and mode
	 * 1 stops at slot 0.
	 */
	public void playPrevious(){
		if(playIds != null && playIds.length == 0){
			// No song is left in the queue: stop as at the end of the list.
			stopPlayback();
			return;
		}
		switch(playMode){
		case 0:
			if(playIds.length>0){
				if(currentIndex == 0){
					currentIndex = playIds.length-1;
				}else if(currentIndex != -1){
					currentIndex--;
				}
				if(currentIndex!=-1){
					String path = getPathAt(currentIndex);
					File file = new File(path);
					if(!file.exists()){
						int[] ids = new int[playIds.length - 1];
					    System.arraycopy(playIds, 0, ids, 0, currentIndex);
						System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
						// currentIndex stays on the removed slot, so the recursive step back reaches
						// the song now below it (from slot 0 it wraps to the new last slot).
						playIds = ids;
						playPrevious();
					}else{
					  playIndex(currentIndex);
					}
				}
			 broadcastAction("com.example");
			}else{
				broadcastAction("com.example");
			}
			break;
		// Random, as in playNext; the broadcast at the end is sent even when the array is empty.
		case 3:
			if(currentIndex != -1){
				if(playIds.length <= 0){
					break;
				}
				currentIndex = randomIndex();
				if(currentIndex!=-1){
					String path = getPathAt(currentIndex);
					File file = new File(path);
					if(!file.exists()){
						int[] ids = new int[playIds.length - 1];
				        System.arraycopy(playIds, 0, ids, 0, currentIndex);
			            System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
			            playIds = ids;
						playPrevious();
					}else{
					  playIndex(currentIndex);
					}
				}
			}
			broadcastAction("com.example");
			break;
		// Example: [7,8,9] at 2 with id 8 missing steps to 1, becomes [7,9], and the recursion
		// steps from 1 to 0, playing id 7.
		case 1:
			if(currentIndex !=0 && currentIndex != -1){	
				currentIndex--;
				String path = getPathAt(currentIndex);
				File file = new File(path);
				if(!file.exists()){
					int[] ids = new int[playIds.length - 1];
				    System.arraycopy(playIds, 0, ids, 0, currentIndex);
					System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
					playIds = ids;
					// currentIndex stays on the removed slot, so the recursive playPrevious steps
					// onto the id now below it.
					playPrevious();
				}else{
				  playIndex(currentIndex);
				}
				 broadcastAction("com.example");
			}else if(currentIndex == 0){
				stopPlayback();
			}
			break;
		// Unlike playNext, a missing file is dropped and a toast is shown, but nothing is played
		// or stopped; currentIndex stays on the slot that now holds the following id.
		case 2:
			if( currentIndex != -1){
				String path = getPathAt(currentIndex);
				File file = new File(path);
				if(!file.exists()){
					int[] ids = new int[playIds.length - 1];
				    System.arraycopy(playIds, 0, ids, 0, currentIndex);
					System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
					playIds = ids;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(StreamingMediaPlaybackService.this, "无法找到本地文件.", 1000).show();	
						}
					});
				}else{
				  playIndex(currentIndex);
				  broadcastAction("com.example");
				}
			}
			break;
		}
	}
	
	/**
	 * Uniform over 0 to length-1, the current position included; for example, length 4 and
	 * Math.random() of 0.73 give 2. It returns -1 only while currentIndex is -1.
	 */
	private int randomIndex(){
		int index = -1;
		if(currentIndex != -1){
			index = (int)(Math.random()*playIds.length);
		}
		return index;
	}
	
	/**
	 * Seeks the local player only; mediaPlayer must not be null.
	 */
	public void seekTo(int msec){
		mediaPlayer.seekTo(msec);
	}
	
	/**
	 * Return 0 once the local player has been released, such as after onDestroy.
	 */
	public int getCurrentPosition(){
		if ( mediaPlayer == null ) {
			Logger.logError("BBB", "mediaPlayer==null");
			return 0 ;
		}
		return mediaPlayer.getCurrentPosition();
	}
	
	public int getDuration(){
		if ( mediaPlayer == null ) {
			return 0 ;
		}
		return  mediaPlayer.getDuration();
	}
	
	/**
	 * Reports the stream player only. An IllegalStateException from a player in a state that
	 * cannot answer isPlaying counts as not playing.
	 */
	public boolean isPlayingNow(){
		boolean isPlayNow = false;
		synchronized (playbackLock) {
			if (playerHolder !=null && playerHolder.getMediaPlayer() != null) {
			  try {
				isPlayNow = playerHolder.getMediaPlayer().isPlaying();
			  } catch (IllegalStateException e) {
				
			  }
			}
			return isPlayNow;
		}
	}

	/**
	 * Sends the action with a TrackInfo extra "mInfo" for the current position, built from three
	 * separate provider queries, plus a fourth for lastInfo unless metadata is suppressed.
	 */
	public void broadcastAction(String action){
		Intent intent = new Intent(action);
		if(!metadataSuppressed){
		  lastInfo = buildPlaybackInfo();
		}
		TrackInfo trackInfo = new TrackInfo();
		trackInfo.title = getTitleAt(currentIndex);
		trackInfo.artist = getArtistAt(currentIndex);
		trackInfo.album = getAlbumAt(currentIndex);
		Logger.logError("BBB", trackInfo.title + "mInfo.title" + trackInfo.artist + "mInfo.artist" + trackInfo.album);
		intent.putExtra("mInfo", trackInfo);
		sendBroadcast(intent);
		// The local notification is refreshed for every action except "order.finish", which
		// stopPlayback sends right after cancelling it.
		if(!"order.finish".equals(action)){
			updateNotification();
		}
	}
	
    /**
     * Builds the local-file notification from the current position's title, artist and album, and
     * makes the service foreground with id 1100.
     */
    @SuppressWarnings("unused")
    void updateNotification(){
    	String currentTitle = getTitleAt(currentIndex);
		String currentArtist = getArtistAt(currentIndex);
		String currentAlbum = getAlbumAt(currentIndex);
		// Cuts the title at its first "(", so "Song (Live)" becomes "Song " with the space kept.
		if(currentTitle.contains("(")){
			currentTitle = currentTitle.substring(0, currentTitle.indexOf("("));
		}else if(currentTitle.contains(" (")){
			currentTitle = currentTitle.substring(0, currentTitle.indexOf(" ("));
		}
		
    	NotificationManager statusBarNotify = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
    	RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.statusbar);
		remoteView.setImageViewResource(R.id.icon, android.R.drawable.ic_media_play);
		remoteView.setTextViewText(R.id.trackname, AppUtils.toGbk(currentTitle));
		if(currentArtist == null || currentArtist.length()<= 0){
			currentArtist = getString(R.string.UNKNOWN_ARTIST);
		}
		if(currentAlbum == null || currentAlbum.length()<= 0){
			currentAlbum = getString(R.string.UNKNOWN_ALBUM);
		}
		remoteView.setTextViewText(R.id.martist, AppUtils.toGbk(currentArtist));
		remoteView.setTextViewText(R.id.artistalbum, AppUtils.toGbk(currentAlbum));
    	
    	// From API 26 a notification needs a channel, so the builder is used there; older versions
    	// get a bare Notification.
    	Notification customNoti = AppUtils.getSdkVersion() >= Build.VERSION_CODES.O ? new Notification.Builder(this, playbackChannel()).build() : new Notification();
    	customNoti.contentView = remoteView;
    	customNoti.tickerText = AppUtils.toGbk(currentTitle);
    	customNoti.flags |= Notification.FLAG_ONGOING_EVENT;
    	customNoti.icon = android.R.drawable.ic_media_play;
    	Intent intent = new Intent(this,PlayerPager.class);
    	intent.putExtra("n_flag", "notify");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// Android 12 and later reject a PendingIntent with no mutability flag, so FLAG_IMMUTABLE
    	// is combined with FLAG_UPDATE_CURRENT.
    	customNoti.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	try{
			// startForeground is looked up by reflection; if the lookup or the call throws, the
			// code tries a one-argument boolean method of that name and posts the notification
			// through NotificationManager instead.
			Method setFoureground = Service.class.getMethod("startForeground", int.class, Notification.class);
			if(setFoureground != null){
				setFoureground.invoke(this, 1100, customNoti);			
			}
    	}catch(Exception e){
    		try{
    			Method setFoureground = Service.class.getMethod("setFoureground", boolean.class);
    			if(setFoureground != null){
    				setFoureground.invoke(this, true);
    				statusBarNotify.notify(1100, customNoti);
    			}
    		}catch(Exception e1){
    			e1.printStackTrace();
    		}
    	}
    }
    
    /** The notification channel both playback notifications use (API 26+). */
    String playbackChannel(){
    	// NotificationChannel exists only from API 26, so callers invoke this only under the O
    	// check; creating a channel whose id already exists does not add a second one.
    	NotificationChannel channel = new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
    	((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    	return channel.getId();
    }
    
    /**
     * stopForeground(true) removes whichever notification the service is in the foreground with,
     * 101 or 1100; only the fallback path cancels 101 by id.
     */
    void stopForegroundService(){
    	try{
			Method setFoureground = Service.class.getMethod("stopForeground", boolean.class);
			if(setFoureground != null){
				setFoureground.invoke(this, true);			
			}
    	}catch(Exception e){
    		try{
    			Method setFoureground = Service.class.getMethod("setFoureground", boolean.class);
    			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    			manager.cancel(101);
    			if(setFoureground != null){
    				setFoureground.invoke(this, false);
    			}
    		}catch(Exception e1){
    			e1.printStackTrace();
    		}
    	}
    }
    
    /**
     * Identical to stopForegroundService except that its fallback cancels 1100.
     */
    void stopStreamForeground(){
    	try{
			Method setFoureground = Service.class.getMethod("stopForeground", boolean.class);
			if(setFoureground != null){
				setFoureground.invoke(this, true);			
			}
    	}catch(Exception e){
    		try{
    			Method setFoureground = Service.class.getMethod("setFoureground", boolean.class);
    			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    			manager.cancel(1100);
    			if(setFoureground != null){
    				setFoureground.invoke(this, false);
    			}
    		}catch(Exception e1){
    			e1.printStackTrace();
    		}
    	}
    }
    
	/**
	 * Cancels 1100 explicitly as well, since stopForeground removes only the foreground
	 * notification.
	 */
	public void dismissNotification() {
		stopStreamForeground();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	manager.cancel(1100);
	}
	
	/**
	 * Starts at 0; -1 makes the navigation methods leave the position unchanged.
	 */
	private int currentIndex = 0;
	/**
	 * Stand in for play modes 0 and 1 while the delete receiver advances.
	 */
	private final static int DELETE_CURRENT_PLAY = 0;
	private final static int DELETE_CURRENT_LAST_PLAY = 1;
	/**
	 * -1 until onCreate calls loadPlayMode.
	 */
	private int playMode = -1;
	/**
	 * Handles removing the current id from the queue, then moves on with playMode temporarily set
	 * to 0 or 1 and restored afterward. It reads playIds.length first, so setPlayIds must have
	 * run.
	 */
	private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (playIds.length == 0) {
				stopPlayback();
			} else if (action.equals("delete.current.play")) {
				int[] ids = new int[playIds.length - 1];
				System.arraycopy(playIds, 0, ids, 0, currentIndex);
				System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
				playIds = ids;
				if (ids.length == 0) {
					if(mediaPlayer != null){
					  stopPlayback();
					}
					broadcastAction("order.finish");
				} else {
					int currentState = playMode;
					currentIndex = (currentIndex == 0 ? ids.length : currentIndex) - 1; // playNext steps onto the track that slid in
					playMode = DELETE_CURRENT_PLAY;
					playNext();
					playMode = currentState;
				}
			}else if(action.equals("delete.current.last.play")) {
				int[] ids = new int[playIds.length - 1];
				System.arraycopy(playIds, 0, ids, 0, currentIndex);
				System.arraycopy(playIds, currentIndex + 1, ids, currentIndex, ids.length - currentIndex);
				playIds = ids;
				if (ids.length == 0) {
					if(mediaPlayer != null){
					  stopPlayback();
					}
					broadcastAction("order.finish");
				} else {
					int currentState = playMode;
					playMode = DELETE_CURRENT_LAST_PLAY;
					playPrevious();
					playMode = currentState;
				}
			}
		}
	};
		
	boolean callInProgress=false;
	/**
	 * Forwards call-state changes to handleCallState, which stops the stream.
	 */
	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (callInProgress) {
				return;
			}
			callInProgress = false;
			handleCallState(state);
		}
	};
	
	/**
	 * 被卸载时处理方法
	 */
	private BroadcastReceiver mediaMountReceiver = null;
	/**
	 * Registers once per service. The "file" data scheme is needed because media mount and eject
	 * broadcasts carry a file URI; without it the filter would not match.
	 */
	void registerMediaMountReceiver(){
		if(mediaMountReceiver == null){
			mediaMountReceiver = new MediaMountReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addDataScheme("file");	
			registerReceiver(mediaMountReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);  
		}
	}
	
	/**
	 * Guards the stream-player check in isPlayingNow.
	 */
	final Object playbackLock = new Object();
	/**
	 * Messages on this handler are processed by PlaybackMessageHandler; the sleep timer and
	 * scheduleMessage also use it.
	 */
	private final Handler.Callback handlerCallback = new PlaybackMessageHandler(this);
	final Handler handler = new Handler(handlerCallback); // handle to main UI for communication
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
 
	/**
	 * Advances only while stopRequested is false: playIndex clears it and stopPlayback sets it.
	 */
	public void onCompletion(MediaPlayer mediaplayer) {
		if (!stopRequested) {
			playNext();
		}
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next, so an error advances the queue
	 * unless a stop was requested.
	 */
	public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		return false;
	}

	public void onPrepared(MediaPlayer mediaplayer) {
	}
	
	/**
	 * Queues message 4 with a 10 ms delay for PlaybackMessageHandler.
	 */
	final void scheduleMessage(){
		handler.sendEmptyMessageDelayed(4, 10);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	private final IBinder binder = new PlaybackBinder(this);
	
	/**
	 * Sets up the local player, loads the play mode, creates the stream holder, and registers
	 * receivers and listeners; it also cancels 101 and 1100 left over from a previous run.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		// Keeps the CPU awake while the local player plays; this needs the WAKE_LOCK permission.
		mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		context = this;
		loadPlayMode();
		playerHolder = new StreamingDownloader(this);
		registerMediaMountReceiver();
		PreferenceManager.getDefaultSharedPreferences(context)
				.registerOnSharedPreferenceChangeListener(this);
	    
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(101);
		manager.cancel(1100);
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
				
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Not reference-counted, so a single release undoes any number of acquires.
		wakeLock.setReferenceCounted(false);
		
		saveEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("issave", true);
		parentSaveEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("parent_issave", true);
		
		IntentFilter deleteFilter=new IntentFilter();
		deleteFilter.addAction("delete.current.play");
		deleteFilter.addAction("delete.current.last.play");
		registerReceiver(deleteReceiver,deleteFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Checks whether the stream is still playing before releasePlayer and nulling the holder,
	 * because isPlayingNow reads playerHolder. It then clears all handler work, including a
	 * pending sleep timer.
	 */
	@Override
	public void onDestroy() {
		if(mediaPlayer != null){
		  mediaPlayer.release();
		  mediaPlayer=null;
		}
		stopForegroundService();
		stopStreamForeground();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
   	    manager.cancel(101);
   	    manager.cancel(1100);
		if(isPlayingNow())
		Logger.logError("StreamingMediaPlaybackService", "Service being destroyed while still playing.");
		releasePlayer();
	    playerHolder=null;
	    handler.removeCallbacksAndMessages(null);
	    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	    if(mediaMountReceiver != null){
	      unregisterReceiver(mediaMountReceiver);
	      mediaMountReceiver = null;
	    }
	    unregisterReceiver(deleteReceiver);
	    wakeLock.release();
	    super.onDestroy();
	}
	
	/**
	 * For "com.alarm", the long AlarmTrackID extra is cast to int and passed to playIndex as a
	 * position in AlarmTrackIDs; every other action only reloads the play mode.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		Logger.logError("BBB--", action + "");
		if (action != null && action.equals("com.alarm")) {
			loadPlayMode();
			long alarmId = intent.getLongExtra("AlarmTrackID", -1l);
			int[] trackIds = intent.getIntArrayExtra("AlarmTrackIDs");
			setPlayIds(trackIds);
			Logger.logError("BBB", alarmId + "AlarmTrackID");
			playIndex((int) alarmId);
			com.obsatix.app.Alarm_PlayerAlarm.alarmFired(this);
			broadcastAction("com.example");
		} else {
			loadPlayMode();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Left empty, so all start handling runs in onStartCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
	}
	
	/**
	 * Ringing always stops the stream; any other state stops it only if it is playing. The local
	 * player is not touched.
	 */
	public void handleCallState(int state){
		if(playerHolder != null && playerHolder.getMediaPlayer() !=null){
			if(state == TelephonyManager.CALL_STATE_RINGING){
				stopPlaybackSafely();
			}else{
				if(playerHolder.getMediaPlayer().isPlaying()){
					stopPlaybackSafely();
				}
			}
		}
	}
	
	/**
	 * Logs the source, stops the stream, and announces a metadata change.
	 */
	void resetPlayback(String source){
		Logger.logInfo("", source + "");
		stopPlaybackSafely();
		sendMetaChanged();
	}
	
	/**
	 * Starts true, so a completion before any playIndex call does not advance the queue.
	 */
	private boolean stopRequested = true;
	
	/** 播放多个url **/
	public void startPlaylist(Bundle args, Context context) {
		// Uses the caller's context for NotificationManager, and stops the local player before
		// loading the new playlist.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1100);
		stopPlayback();
		synchronized (this) {
			playlist = (ArrayList<?>) args.getSerializable("arraylist");
			playlistIndex = 0;
			playlistFinished = false;
			currentUrl = (String) ((HashMap<?, ?>) playlist.get(playlistIndex))
					.get("url");
			String mediaSizeString = (String) ((HashMap<?, ?>) playlist
					.get(playlistIndex)).get("size");
			currentDuration = (String) ((HashMap<?, ?>) playlist
			.get(playlistIndex)).get("duration");
			currentTrack = null;
			HashMap<?, ?> song = (HashMap<?, ?>) playlist.get(playlistIndex);
			currentTrack = new SongInfo((String) song.get("title"), (String) song.get("artist"), (String) song.get("album"));
			currentTrack.setUrl(currentUrl);
			Logger.logError("TTT", "mMediaUrl---------------" + currentUrl);
			// Size and duration are parsed as ints; a missing or non-numeric value throws
			// NumberFormatException, which is only printed, so nothing starts.
			try {
				playerHolder.startStreaming(currentUrl,
						Integer.parseInt(mediaSizeString),
						Integer.parseInt(currentDuration));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
   final void sendMetaChanged(){
	   sendBroadcast(new Intent(ACTION_META_CHANGED));
   }
   
   /**
    * Stops the current stream and moves to the next entry, wrapping past the end. For example, a
    * 3-entry playlist at index 2 continues at 0; startPlaylist must have set playlist.
    */
   void playNextTrack(){
	   stopPlaybackSafely();
		playlistIndex++;
		if (playlistIndex >= playlist.size()) {
			playlistIndex = 0;
		}

		currentUrl = (String) ((HashMap<?, ?>) playlist.get(playlistIndex))
				.get("url");
		String mediaSizeString = (String) ((HashMap<?, ?>) playlist
				.get(playlistIndex)).get("size");

		currentDuration = (String) ((HashMap<?, ?>) playlist.get(playlistIndex))
				.get("duration");
		try {
			// The metadata broadcast is sent before the new stream starts.
			sendMetaChanged();
			playbackPending = false;
			playerHolder.startStreaming(currentUrl,
					Integer.parseInt(mediaSizeString),
					Integer.parseInt(currentDuration));

		} catch (Exception e) {
			e.printStackTrace();
		}
  }
   
   /**
    * Stores the arguments into the stream's SongInfo, whose url startPlaylist has set.
    */
   public void startStreamPlayback(String title, String artist, String album) {
	// start playing a stream
		if (currentTrack != null) {
			currentTrack.setTitle(title);
			currentTrack.setArtist(artist);
			currentTrack.setAlbumName(album);
		} else {
			currentTrack = new SongInfo(title, artist, album);
		}
	
		// Artist and album must be non-null; length() below would otherwise throw into the outer
		// catch, and no notification would be posted.
		currentTitle = title;
		currentArtist = artist;
		currentAlbum = album;
		try {
			if (playerHolder == null) {
				return;
			}

			// Starts the stream player unless startSuppressed is set, then attaches the equalizer
			// to its session.
			if (playerHolder.getMediaPlayer() != null && !startSuppressed) {
				playerHolder.getMediaPlayer().start();
			}
			if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
				initEqualizerFromHolder();
				applyEqualizerBands();
			}
			active = true;
			NotificationManager statusBarNotify = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			RemoteViews remoteView = new RemoteViews(getPackageName(),
					R.layout.statusbar);
			remoteView.setImageViewResource(R.id.icon,
					R.drawable.stat_notify_musicplayer);
			remoteView.setTextViewText(R.id.trackname, AppUtils.toGbk(currentTitle));
			if (currentArtist.length() <= 0)
				currentArtist = getString(R.string.UNKNOWN_ARTIST);
			if (currentAlbum.length() <= 0)
				currentAlbum = getString(R.string.UNKNOWN_ALBUM);
			remoteView.setTextViewText(R.id.martist, AppUtils.toGbk(currentArtist));
			remoteView.setTextViewText(R.id.artistalbum, AppUtils.toGbk(currentAlbum));

			Notification customNoti = AppUtils.getSdkVersion() >= Build.VERSION_CODES.O ? new Notification.Builder(this, playbackChannel()).build() : new Notification();
			Logger.logError("AAA","ONLINE notify");
			customNoti.contentView = remoteView;
			customNoti.flags |= Notification.FLAG_ONGOING_EVENT;
			customNoti.icon = R.drawable.stat_notify_musicplayer;
			
			Intent nowPlayingIntent = NetStreamStarterActivity.newIntent(this, getCurrentUrl(), currentTitle, currentArtist, currentAlbum);
			nowPlayingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The copy keeps the extras that NetStreamStarterActivity.newIntent set, while
			// setClass retargets it to PlayerPager.
			Intent intent = new Intent(nowPlayingIntent);
			intent.putExtra("stack_parent", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.setClass(this, PlayerPager.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			customNoti.contentIntent = pendingIntent;
			try{
				// Id 101 keeps the stream notification separate from the local one, 1100, so each
				// can be cancelled alone.
				Method setFoureground = Service.class.getMethod("startForeground", int.class, Notification.class);
				if(setFoureground != null)
				  setFoureground.invoke(this, 101, customNoti);
			}catch(Exception e){
				try{
					Method setFoureground = Service.class.getMethod("setFoureground", boolean.class);
					if(setFoureground != null){
						setFoureground.invoke(this, true);
						statusBarNotify.notify(101, customNoti);
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets active false so a rebuffer pause does not resume, and drops notification 101.
	 */
	public void pauseStream(){
		try {
			if (playerHolder != null && playerHolder.getMediaPlayer() != null) {
				playerHolder.getMediaPlayer().pause();
				active = false;
				stopForegroundAndNotify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the progress UI first, stops the stream player, then calls waitForThread before
	 * clearing notification 101; any exception is only logged.
	 */
	public void stopPlaybackSafely(){
		try{
			sendBroadcast(new Intent(ACTION_HIDDEN_PROGRESS));
		    if (playerHolder != null) {
			   if (playerHolder.getMediaPlayer() != null){
				   playerHolder.getMediaPlayer().stop();
			   }
			   playerHolder.waitForThread();
			   Logger.logError(getClass().getName(), "stop");
			   stopForegroundAndNotify();
		     }
		}catch(Exception e ){
			Logger.logErrorWithException("BBB", "", e);
		}
	}
	
	/**
	 * With no holder, duration reports 0 but position reports -1.
	 */
	public int getStreamDuration(){
		return playerHolder != null ? playerHolder.getDurationMs() : 0;
	}
	public long getStreamPosition(){
		return playerHolder != null ? playerHolder.getPosition() : -1;
	}
	
	/**
	 * Stops and then releases the stream player; onDestroy nulls playerHolder right after this.
	 */
	void releasePlayer(){
		try{
			stopPlaybackSafely();
			if ( playerHolder != null && playerHolder.getMediaPlayer() != null ) {
				playerHolder.getMediaPlayer().release();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
   }
   
   /**
    * Empty string when no playlist is loaded or the index is out of range.
    */
   String getCurrentUrl(){
	   return playlist != null && playlistIndex >= 0 && playlistIndex < playlist.size() ? (String) ((HashMap<?, ?>) playlist.get(playlistIndex)).get("url") : "";
   }
   
   /**
    * Drops foreground state and cancels the stream notification 101.
    */
   private void stopForegroundAndNotify(){
		stopForegroundService();
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mgr.cancel(101);
   }
   
	/**
	 * Only "issave" and "parent_issave" are tracked; every other key is ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		if("issave".equals(key)){
			saveEnabled = pref.getBoolean(key, true);
			Logger.logError("BBB", "isSave" + saveEnabled);
		}
		if("parent_issave".equals(key)){
			parentSaveEnabled = pref.getBoolean(key, true);
			Logger.logError("BBB", "parent_issave" + parentSaveEnabled);
		}
	}
	
	/**
	 * 本地播放器是否正在播放
	 */
	public boolean isLocalPlaying(){
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}
	
	/**
	 * Refreshed by broadcastAction unless metadata is suppressed; it may be null when playIds is
	 * empty.
	 */
	private TrackInfo lastInfo = null;
	
	/**
	 * Looks up the track by _id in the library, then inserts or updates its history row with a
	 * fresh timestamp. Existence is checked by hp_fpath, while the update matches rows whose m_sid
	 * equals trackId.
	 */
	void updatePlaybackRecord(int trackId){
		Cursor cr = getContentResolver().query(AllSongUris.baseUri, 
				new String[]{"m_fpath", 
				"m_title", 
				"m_artist", 
				"m_album", 
				"m_lyrics_path"
		}, 
		"_id=?", new String[]{trackId + ""}, null);
		if(cr != null && cr.getCount() != 0){
			cr.moveToFirst();
			String trackPath = cr.getString(cr.getColumnIndex("m_fpath"));
			// Toasts are posted through mainHandler so they run on the main looper.
			if(trackPath == null){
				mainHandler.post(new FilePathErrorToast(this));
				cr.close();
				return;
			}
			Cursor hisCursor = getContentResolver().query(HistoryUris.baseUri, 
					new String[]{"m_sid"	
			}, 
			"hp_fpath=?", new String[]{trackPath}, null);
			long timeStamp = System.currentTimeMillis();
			if(hisCursor != null && hisCursor.getCount() != 0){
				hisCursor.moveToNext();
				ContentValues values = new ContentValues();
				values.put("m_sid", trackId);
				values.put("hp_songname", cr.getString(cr.getColumnIndex("m_title")));
				values.put("hp_atist", cr.getString(cr.getColumnIndex("m_artist")));
				values.put("hp_album", cr.getString(cr.getColumnIndex("m_album")));
				values.put("hp_fpath", trackPath);
				values.put("hp_lyricurl", cr.getString(cr.getColumnIndex("m_lyrics_path")));
				values.put("hp_timestamp", timeStamp);
				getContentResolver().update(HistoryUris.baseUri, values, 
						"m_sid= ? ", new String[]{trackId + ""});
			}else{
				ContentValues values = new ContentValues();
				values.put("m_sid", trackId);
				values.put("hp_songname", cr.getString(cr.getColumnIndex("m_title")));
				values.put("hp_atist", cr.getString(cr.getColumnIndex("m_artist")));
				values.put("hp_album", cr.getString(cr.getColumnIndex("m_album")));
				values.put("hp_fpath", trackPath);
				values.put("hp_lyricurl", cr.getString(cr.getColumnIndex("m_lyrics_path")));
				values.put("hp_timestamp", timeStamp);
				getContentResolver().insert(HistoryUris.baseUri, values);
			}
		if(hisCursor != null){
		   hisCursor.close();
		}
		cr.close();
		}else{
			// No library row for the id: show an error toast and record nothing.
			mainHandler.post(new InsertErrorToast(this));
			if(cr != null)
			  cr.close();
		}
		
	}
	
	/**
	 * Returns null when playIds is empty; fields stay unset when the albumUri query finds no row.
	 */
	private TrackInfo buildPlaybackInfo(){
		TrackInfo trackInfo = new TrackInfo();
		if(playIds == null || playIds.length == 0){return null;}
		int trackId = playIds[currentIndex];
		
		Cursor infoCursor = this.getContentResolver().query(AllSongUris.albumUri, 
				null, "_id=?" , new String[]{trackId + ""}, null);
		if (infoCursor.moveToNext()) {
			String album = infoCursor.getString(infoCursor.getColumnIndex("m_album"));
			String title = infoCursor.getString(infoCursor.getColumnIndex("m_title"));
			String filePath = infoCursor.getString(infoCursor.getColumnIndex("m_fpath"));
			String artist = infoCursor.getString(infoCursor.getColumnIndex("m_artist"));
			trackInfo.setAlbum(album);
			trackInfo.setTitle(title);
			trackInfo.setFilePath(filePath);
			trackInfo.setArtist(artist);
		}
		infoCursor.close();
		return trackInfo;
	}
	
	/**
	 * Never returns null: it substitutes an empty TrackInfo.
	 */
	public TrackInfo getLastInfo() {
		return lastInfo != null ? lastInfo : new TrackInfo();
	}
	
	/**
	 * While set, broadcastAction keeps the previous lastInfo; only playIndex clears it.
	 */
	private boolean metadataSuppressed = false;
	
	public void suppressMetadata() {
		metadataSuppressed = true;
	}
  
    /**
     * getTitleAt, getPathAt, getArtistAt and getAlbumAt each run one albumUri query by _id. They
     * return an empty string when playIds is empty or no row matches, and index must be in range.
     */
    private String getTitleAt(int index){
		String title = "";
		if(playIds == null || playIds.length == 0){return title;}
		int trackId = playIds[index];
		Cursor infoCursor = this.getContentResolver().query(AllSongUris.albumUri, 
				null, "_id=?" , new String[]{trackId + ""}, null);
		if (infoCursor.moveToNext()) {
			title = infoCursor.getString(infoCursor.getColumnIndex("m_title"));
		}
		infoCursor.close();
		return title;
	}
	
	private String getPathAt(int index){
		String path = "";
		if(playIds == null || playIds.length == 0){return path;}
		int trackId = playIds[index];
		Cursor infoCursor = this.getContentResolver().query(AllSongUris.albumUri, 
				null, "_id=?" , new String[]{trackId + ""}, null);
		if (infoCursor.moveToNext()) {
			path = infoCursor.getString(infoCursor.getColumnIndex("m_fpath"));
		}
		infoCursor.close();
		return path;
	}
	
	private String getArtistAt(int index){
		String artist = "";
		if(playIds == null || playIds.length == 0){return artist;}
		int trackId = playIds[index];
		Cursor infoCursor = this.getContentResolver().query(AllSongUris.albumUri, 
				null, "_id=?" , new String[]{trackId + ""}, null);
		if (infoCursor.moveToNext()) {
			artist = infoCursor.getString(infoCursor.getColumnIndex("m_artist"));
		}
		infoCursor.close();
		return artist;
	}
 
	private String getAlbumAt(int index){
		String album = "";
		if(playIds == null || playIds.length == 0){return album;}
		int trackId = playIds[index];
		Cursor infoCursor = this.getContentResolver().query(AllSongUris.albumUri, 
				null, "_id=?" , new String[]{trackId + ""}, null);
		if (infoCursor.moveToNext()) {
			album = infoCursor.getString(infoCursor.getColumnIndex("m_album"));
		}
		infoCursor.close();
		return album;
	}
}
