/*
 * Loads an MP3, lets the user trim a selection on its waveform, plays parts of it and saves the
 * selection as a new media file. loadFromFile shows a cancellable progress dialog and starts
 * SeekTestThread and LoadRingtoneThread together. finishOpeningSoundFile then hands the decoded
 * file to WaveformView and selects all of it. Marker drags, zoom changes and playback all end in
 * updateDisplay, which clamps startPos and endPos to [0, maxPos] and pushes them back to the view.
 * When playing, updateDisplay reposts itself every 50 ms and pauses at playEndMillis. Saving runs
 * FileSaveDialog, then saveRingtone (which starts a SaveThread), then afterSavingRingtone, which
 * registers the file with the media store.
 */
package com.obsatix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obsatix.app.util.Logger;
import com.obsatix.mmdhoopoe.editer.SoundFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Ringtone editor: opened with ACTION_EDIT and a file path as data, it loads the MP3, shows its
 * waveform, plays and trims the selection and saves it as music, alarm, notification or ringtone.
 */
public class RingdroidEditActivity extends Activity implements WaveformView.MarkerListener
{
    /**
     * Request code that chooseContactForRingtone passes to startActivityForResult and that
     * onActivityResult matches.
     */
    static final int REQUEST_CHOOSE_CONTACT = 1;

    /**
     * onPlay maps times to byte offsets in the file through this file's frame offsets.
     */
    volatile SoundFileUtils soundFile;
    File file;
    Handler handler;
    ProgressDialog progressDialog;
    /**
     * Set true just before the loading threads start and false in onDestroy; volatile, so other
     * threads see the change.
     */
    volatile boolean loadingKeepGoing;
    long loadingLastUpdateTime;
    /**
     * onPlay treats null as not yet playable; onDestroy releases it and sets it back to null.
     */
    volatile MediaPlayer player;
    /**
     * onPlay sets it and handlePause clears it, so the play button works as a toggle.
     */
    boolean isPlaying;
    /** Time of the file (ms) at which the player's data starts: 0 unless a file range is played. */
    int playStartOffset;
    // Waveform pixels at the current zoom.
    int startPos;
    int endPos;
    int resumePosition;
    int lastDisplayedStartPos;
    int lastDisplayedEndPos;
    boolean resumeAfterCall;
    EditText startText;
    EditText endText;
    ImageButton playButton;
    WaveformView waveformView;
    Runnable timerRunnable;
    /**
     * When true, onPlay gives the player only the bytes of the wanted range; when false, it seeks
     * inside the whole file.
     */
    boolean seekTestResult;
    /**
     * One of the FileSaveDialog KIND_ values; in saveRingtone any value other than ringtone,
     * notification or alarm saves to the music folder.
     */
    int newFileKind;

    /**
     * Last waveform pixel at the current zoom; it is read from the view on open and on each zoom
     * change and is the upper bound for the selection.
     */
    private int maxPos;
    /**
     * Leftmost visible waveform pixel; updateDisplay reads it back from the view after
     * setParameters, so the view's value wins.
     */
    private int offset;
    /**
     * File time in ms at which updateDisplay pauses playback; onPlay sets it on each start.
     */
    private int playEndMillis;
    private Runnable updateDisplayRunnable;
    private CallStateListener callStateListener;
    /**
     * Non-null only while the after-save dialog is shown; finishSaveFlow dismisses it and clears
     * it.
     */
    private AfterSaveActionDialog afterSaveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	Uri data = getIntent().getData();
	// Without a data Uri there is no file to edit, so the activity closes before inflating
	// anything; onDestroy relies on handler still being null in this case.
	if (data == null)
	{
	    finish();
	    return;
	}
	setContentView(R.layout.editor_main);
	// Created on the UI thread, so every runnable posted to it touches views on that thread.
	handler = new Handler();

	waveformView = (WaveformView) findViewById(R.id.editor_waveform);
	waveformView.setMarkerListener(this);
	startText = (EditText) findViewById(R.id.editor_start_text);
	endText = (EditText) findViewById(R.id.editor_end_text);
	TextWatcher watcher = new EditFieldTextWatcher(this);
	startText.addTextChangedListener(watcher);
	endText.addTextChangedListener(watcher);
	playButton = (ImageButton) findViewById(R.id.editor_play);
	playButton.setOnClickListener(new PlayClickListener2(this));
	findViewById(R.id.editor_zoom_in).setOnClickListener(new ZoomInClickListener(this));
	findViewById(R.id.editor_zoom_out).setOnClickListener(new ZoomOutClickListener(this));
	findViewById(R.id.editor_save).setOnClickListener(new SaveClickListener(this));
	findViewById(R.id.editor_close).setOnClickListener(new CloseClickListener2(this));

	updateDisplayRunnable = new UpdateDisplayRunnable(this);
	timerRunnable = new PositionUpdateRunnable(this);
	// First position tick after 100 ms; onDestroy removes it.
	handler.postDelayed(timerRunnable, 100);

	callStateListener = new CallStateListener(this);
	// The same helper unregisters in onDestroy by passing LISTEN_NONE.
	listenToCalls(PhoneStateListener.LISTEN_CALL_STATE);

	// Callers pass the bare path as the Uri; getPath() would cut it at '#' or '?'.
	file = new File("file".equals(data.getScheme()) ? data.getPath() : data.toString());
	setTitle(file.getName());
	// Needs file and the views set first, because the loading threads and finishOpeningSoundFile
	// use them.
	loadFromFile();
    }

    /**
     * A single helper both subscribes and unsubscribes: the events mask replaces the listener's
     * previous subscription.
     */
    private void listenToCalls(int events)
    {
	try
	{
	    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, events);
	}
	catch (SecurityException e)
	{
	    // Without the phone-state permission calls simply do not pause playback.
	    e.printStackTrace();
	}
    }

    private void loadFromFile()
    {
	loadingLastUpdateTime = System.currentTimeMillis();
	// Set before either thread starts, so neither reads a stale false from an earlier load.
	loadingKeepGoing = true;
	progressDialog = new ProgressDialog(this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setTitle(R.string.editor_loading);
	progressDialog.setCancelable(true);
	// Cancelling the dialog goes to CancelLoadListener, which can stop the load in progress.
	progressDialog.setOnCancelListener(new CancelLoadListener(this));
	progressDialog.show();
	new SeekTestThread(this).start();
	new LoadRingtoneThread(this, new LoadProgressListener(this)).start();
    }

    /** The file is read: shows its waveform with the whole file selected. */
    void finishOpeningSoundFile()
    {
	waveformView.setSoundFile(soundFile);
	maxPos = waveformView.maxPos();
	startPos = 0;
	// A newly opened file starts with everything selected.
	endPos = maxPos;
	offset = 0;
	lastDisplayedStartPos = -1;
	lastDisplayedEndPos = -1;
	updateDisplay();
    }

    /**
     * Values come from WaveformView drags as they are; updateDisplay clamps them.
     */
    public void onMarkersMoved(int start, int end, int newOffset)
    {
	startPos = start;
	endPos = end;
	offset = newOffset;
	updateDisplay();
    }

    /** Keeps the selection inside the file, moves the playback line and stops at the play end. */
    synchronized void updateDisplay()
    {
	// Until the view reports that it is initialized, pixel and time conversions are not usable, so
	// nothing is clamped or drawn.
	if (!waveformView.isInitialized())
	{
	    return;
	}
	if (isPlaying && player != null)
	{
	    // The player counts from the start of its data source, so playStartOffset is added to get
	    // file time. For example, a range that starts at 12000 ms with the player at 3000 ms gives
	    // now = 15000.
	    int now = player.getCurrentPosition() + playStartOffset;
	    if (now >= playEndMillis)
	    {
		handlePause();
	    }
	    else
	    {
		int pos = waveformView.millisecsToPixels(now);
		waveformView.setPlayback(pos);
		// When the playback line leaves the visible span [offset, offset + width), the view is
		// recentred on it. For example, width 400 and pos 900 give offset 700.
		if (pos < offset || pos >= offset + waveformView.getWidth())
		{
		    offset = pos - waveformView.getWidth() / 2;
		}
		// Removing before posting keeps one pending refresh, so the loop ticks every 50 ms and no
		// faster.
		handler.removeCallbacks(updateDisplayRunnable);
		handler.postDelayed(updateDisplayRunnable, 50);
	    }
	}
	// Start is clamped into [0, maxPos] and end into [start, maxPos]. For example, maxPos 500,
	// start 520 and end 480 become 500 and 500.
	startPos = Math.max(0, Math.min(startPos, maxPos));
	endPos = Math.max(startPos, Math.min(endPos, maxPos));
	waveformView.setParameters(startPos, endPos, offset);
	offset = waveformView.getOffset();
    }

    /**
     * Pixel positions depend on zoom, so start, end, offset and maxPos are all taken again from
     * the view.
     */
    void onZoomChanged()
    {
	startPos = waveformView.getStart();
	endPos = waveformView.getEnd();
	offset = waveformView.getOffset();
	maxPos = waveformView.maxPos();
	updateDisplay();
    }

    /**
     * Stops if playing; otherwise plays from the given pixel: inside the selection up to its end,
     * before it up to its start, after it to the end of the file.
     */
    synchronized void onPlay(int startPosition)
    {
	// A press while playing only stops playback.
	if (isPlaying)
	{
	    handlePause();
	    return;
	}
	if (player == null || !waveformView.isInitialized())
	{
	    // Not loaded yet (or the player could not read the file).
	    playButton.setImageResource(android.R.drawable.ic_media_play);
	    return;
	}
	try
	{
	    // The end depends on where playback starts. With a selection from pixel 100 to 300, a
	    // start at 50 plays to 100, a start at 350 plays to the end of the file, and a start at
	    // 200 plays to 300.
	    int playStartMillis = waveformView.pixelsToMillisecs(startPosition);
	    if (startPosition < startPos)
	    {
		playEndMillis = waveformView.pixelsToMillisecs(startPos);
	    }
	    else if (startPosition > endPos)
	    {
		playEndMillis = waveformView.pixelsToMillisecs(maxPos);
	    }
	    else
	    {
		playEndMillis = waveformView.pixelsToMillisecs(endPos);
	    }
	    // Reset first so the seek branch, or a failure in the range branch, leaves player time
	    // equal to file time.
	    playStartOffset = 0;
	    if (seekTestResult)
	    {
		// The player handles a byte range of the file exactly: play just the frames wanted.
		int startByte = soundFile.getFrameOffset(waveformView.secondsToFrames(playStartMillis / 1000.0));
		int endByte = soundFile.getFrameOffset(waveformView.secondsToFrames(playEndMillis / 1000.0));
		FileInputStream in = new FileInputStream(file);
		try
		{
		    player.reset();
		    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    player.setDataSource(in.getFD(), startByte, endByte - startByte);
		    player.prepare();
		    // Set only after prepare succeeds, so updateDisplay adds the range start only when the
		    // range really is the data source.
		    playStartOffset = playStartMillis;
		}
		finally
		{
		    in.close();
		}
	    }
	    else
	    {
		// The player holds the whole file, so seeking gives file time directly.
		player.seekTo(playStartMillis);
	    }
	    player.setOnCompletionListener(new PlaybackCompletionListener(this));
	    player.start();
	    isPlaying = true;
	    playButton.setImageResource(R.drawable.media_stop);
	    // With isPlaying now true, this call starts the 50 ms refresh loop.
	    updateDisplay();
	}
	catch (Exception e)
	{
	    // Any failure while setting up or starting leaves the button showing play and opens the
	    // error dialog.
	    playButton.setImageResource(android.R.drawable.ic_media_play);
	    showError("PlayError", getText(R.string.editor_play_error), e);
	}
    }

    private void handlePause()
    {
	// pause is called only on a player that is actually playing.
	if (player != null && player.isPlaying())
	{
	    player.pause();
	}
	isPlaying = false;
	// Passing -1 clears the playback position, and removing the runnable ends the refresh loop.
	waveformView.setPlayback(-1);
	handler.removeCallbacks(updateDisplayRunnable);
	playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    synchronized void onPlaybackCompleted()
    {
	handlePause();
    }

    void onSave()
    {
	if (isPlaying)
	{
	    handlePause();
	}
	// Nothing can be saved before a file is loaded into the view.
	if (!waveformView.isInitialized())
	{
	    return;
	}
	String name = file.getName();
	int dot = name.lastIndexOf('.');
	// The suggested name drops the last extension, so "song.mp3" gives "song"; dot > 0 keeps a
	// name like ".mp3" whole.
	new FileSaveDialog(this, new Handler(new SaveResultCallback(this)), dot > 0 ? name.substring(0, dot) : name)
		.show();
    }

    /** Writes the selected frames to a new file named after the title, in the folder of newFileKind. */
    void saveRingtone(CharSequence title) throws IOException
    {
	// Pixels are converted to seconds and then to frames, the unit SaveThread cuts on.
	int startFrame = waveformView.secondsToFrames(waveformView.pixelsToSeconds(startPos));
	int endFrame = waveformView.secondsToFrames(waveformView.pixelsToSeconds(endPos));
	// An empty selection, where both ends fall on the same frame, only shows a toast.
	if (endFrame <= startFrame)
	{
	    Toast.makeText(this, R.string.editor_empty_selection, Toast.LENGTH_SHORT).show();
	    return;
	}
	String folder = newFileKind == FileSaveDialog.KIND_RINGTONE ? Environment.DIRECTORY_RINGTONES
		: newFileKind == FileSaveDialog.KIND_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
		: newFileKind == FileSaveDialog.KIND_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_MUSIC;
	File dir = Environment.getExternalStoragePublicDirectory(folder);
	if (!dir.isDirectory() && !dir.mkdirs())
	{
	    throw new IOException("Cannot create " + dir);
	}
	// Keeps letters, digits, space, underscore and hyphen, so "My/Tone!" becomes "MyTone"; a title
	// that is stripped to nothing gets the default name.
	String base = title.toString().replaceAll("[^\\p{L}\\p{N} _-]", "").trim();
	if (base.length() == 0)
	{
	    base = getString(R.string.editor_default_name);
	}
	File outFile = new File(dir, base + ".mp3");
	// Counts up until a name is free: if "tone.mp3" exists it tries "tone1.mp3", then "tone2.mp3".
	for (int i = 1; outFile.exists(); i++)
	{
	    outFile = new File(dir, base + i + ".mp3");
	}

	progressDialog = new ProgressDialog(this);
	progressDialog.setTitle(R.string.editor_saving);
	progressDialog.setIndeterminate(true);
	// Not cancellable, since SaveThread runs to the end once started.
	progressDialog.setCancelable(false);
	progressDialog.show();
	new SaveThread(this, outFile.getAbsolutePath(), startFrame, endFrame, title, newFileKind).start();
    }

    /** Registers the new file with the media store, then offers what to do with it by kind. */
    void afterSavingRingtone(CharSequence title, String outPath, File outFile, int kind)
    {
	long length = outFile.length();
	// Output of 512 bytes or less is treated as a failed write; the file is deleted and not
	// registered.
	if (length <= 512)
	{
	    outFile.delete();
	    Toast.makeText(this, R.string.editor_too_small, Toast.LENGTH_LONG).show();
	    return;
	}
	ContentValues values = new ContentValues();
	values.put(MediaStore.MediaColumns.DATA, outPath);
	values.put(MediaStore.MediaColumns.TITLE, title.toString());
	values.put(MediaStore.MediaColumns.SIZE, length);
	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
	// Duration in ms of the selection that was saved.
	values.put(MediaStore.Audio.Media.DURATION,
		waveformView.pixelsToMillisecs(endPos) - waveformView.pixelsToMillisecs(startPos));
	values.put(MediaStore.Audio.Media.IS_RINGTONE, kind == FileSaveDialog.KIND_RINGTONE);
	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, kind == FileSaveDialog.KIND_NOTIFICATION);
	values.put(MediaStore.Audio.Media.IS_ALARM, kind == FileSaveDialog.KIND_ALARM);
	values.put(MediaStore.Audio.Media.IS_MUSIC, kind == FileSaveDialog.KIND_MUSIC);
	Uri uri = null;
	try
	{
	    uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outPath), values);
	}
	catch (RuntimeException e)
	{
	    // A failed insert is only logged; uri stays null and the save still counts as done.
	    Logger.logErrorWithException("SaveError", "media store insert failed", e);
	}
	// RESULT_OK is set even when uri is null.
	setResult(RESULT_OK, new Intent().setData(uri));

	// Without a media store entry there is nothing to make default or assign.
	if (uri == null || kind == FileSaveDialog.KIND_MUSIC || kind == FileSaveDialog.KIND_ALARM)
	{
	    Toast.makeText(this, R.string.editor_saved, Toast.LENGTH_SHORT).show();
	    return;
	}
	// For a notification, the user is asked whether to make it the default. Ringtones, and any
	// other kind, get the after-save dialog below.
	if (kind == FileSaveDialog.KIND_NOTIFICATION)
	{
	    new AlertDialog.Builder(this).setTitle(R.string.editor_success_title)
		    .setMessage(R.string.editor_set_default_notification)
		    .setPositiveButton(R.string.editor_yes, new SetDefaultRingtoneListener(this, uri))
		    .setNegativeButton(R.string.editor_no, new ReturnToEditorListener(this)).setCancelable(false)
		    .show();
	    return;
	}
	// The handler passes the user's choice, together with the new uri, to RingtoneActionCallback.
	afterSaveDialog = new AfterSaveActionDialog(this, new Handler(new RingtoneActionCallback(this, uri)));
	afterSaveDialog.show();
    }

    /** Ends the save flow: closes the after-save dialog and leaves the editor open. */
    void finishSaveFlow()
    {
	if (afterSaveDialog != null)
	{
	    afterSaveDialog.dismiss();
	    afterSaveDialog = null;
	}
    }

    void chooseContactForRingtone(Uri uri)
    {
	Intent intent = new Intent(Intent.ACTION_EDIT, uri);
	intent.setClass(this, ChooseContactActivity.class);
	startActivityForResult(intent, REQUEST_CHOOSE_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	super.onActivityResult(requestCode, resultCode, data);
	// On cancel the after-save dialog stays for another choice.
	if (requestCode == REQUEST_CHOOSE_CONTACT && resultCode == RESULT_OK)
	{
	    finishSaveFlow();
	}
    }

    /** Error dialog: report it (then close) or just close the editor. The exception may be null. */
    void showError(String tag, CharSequence message, Exception e)
    {
	Logger.logErrorWithException(tag, String.valueOf(message), e);
	// No dialog is shown over an activity that is already closing; the error is still logged.
	if (isFinishing())
	{
	    return;
	}
	new AlertDialog.Builder(this).setTitle(R.string.editor_error_title).setMessage(message)
		.setPositiveButton(R.string.editor_report, new ErrorDialogListener(this, message, e))
		.setNegativeButton(R.string.editor_close, new FinishDialogListener(this)).setCancelable(false)
		.show();
    }

    void handleFatalError(Exception e, int messageId)
    {
	showError("FatalError", getResources().getText(messageId), e);
    }

    /** Hands the message, file and stack trace to an app the user picks (mail etc.), then closes. */
    void reportError(CharSequence message, Exception e)
    {
	StringWriter trace = new StringWriter();
	// With a null exception the trace part of the report is empty.
	if (e != null)
	{
	    e.printStackTrace(new PrintWriter(trace));
	}
	Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
		.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.editor_report_subject))
		.putExtra(Intent.EXTRA_TEXT, message + "\n" + file + "\n" + trace);
	try
	{
	    startActivity(Intent.createChooser(send, getText(R.string.editor_report)));
	}
	catch (ActivityNotFoundException ex)
	{
	    ex.printStackTrace();
	}
	// The editor closes whether or not an app was found to send the report.
	finish();
    }

    @Override
    protected void onDestroy()
    {
	// Tells any loading still running to stop before the views and player go away.
	loadingKeepGoing = false;
	// A null handler means onCreate returned early, so no runnables or call listener were ever
	// registered.
	if (handler != null)
	{
	    handler.removeCallbacks(timerRunnable);
	    handler.removeCallbacks(updateDisplayRunnable);
	    listenToCalls(PhoneStateListener.LISTEN_NONE);
	}
	if (player != null)
	{
	    // The player is released and cleared, so a late onPlay sees null and does nothing.
	    player.release();
	    player = null;
	}
	if (progressDialog != null && progressDialog.isShowing())
	{
	    progressDialog.dismiss();
	}
	finishSaveFlow();
	super.onDestroy();
    }
}
