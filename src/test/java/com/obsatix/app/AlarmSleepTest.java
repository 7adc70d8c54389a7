/*
 * Drives the app through Robolectric as a user would: it seeds the song provider with files, opens
 * the all-songs list from the home screen, and taps song-menu items to reach the player's sleep
 * timer or the alarm screen. Each screen is built from the next intent the app started, so helpers
 * must open screens in the order the app starts them. Timers fire by advancing the main looper's
 * clock. Alarm scheduling is read from the shadow AlarmManager, and playback state comes from the
 * service Host returns.
 */
package com.obsatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.obsatix.host.Host;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;

/** Sleep timer from the player screen and the music alarm from the all-songs menu, from Main_pager0. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSleepTest {

	/**
	 * Runs after every test, passed or failed, so Host.settle can let the work the test started
	 * come to an end.
	 */
	@After
	public void letBackgroundWorkEnd() {
		Host.settle();
	}

	@Test
	public void sleepTimerStopsPlaybackWhenTheLastPickedTimerRunsOut() throws Exception {
		ListView songs = allSongs(Host.launch(), "a.mp3");
		songMenu(songs, 0, 0); // play
		// screen() also asserts that tapping play started PlayerPager and no other screen.
		ActivityController<PlayerPager> player = screen(PlayerPager.class);
		StreamingMediaPlaybackService service = service();
		assertTrue(service.isLocalPlaying());
		player.get().findViewById(R.id.sleep_bt).performClick();
		pickTimer(open(SleepTimerActivity.class), 1); // 15 min
		// A second pick must replace the first: if the 15-minute timer still ran, playback would
		// stop at 15 minutes and the check below would fail.
		player.get().findViewById(R.id.sleep_bt).performClick();
		pickTimer(open(SleepTimerActivity.class), 2); // 30 min replaces it
		// Destroying the player shows that the timer keeps running without the activity that set
		// it.
		player.pause().stop().destroy(); // the user leaves the player
		// 30 min minus 1 s is 1799 s, so playback must still be on; the next second reaches 1800
		// s, the 30-minute timer.
		idle(Duration.ofMinutes(30).minusSeconds(1));
		assertTrue("stopped before the timer ran out", service.isLocalPlaying());
		idle(Duration.ofSeconds(1));
		assertFalse("still playing when the timer ran out", service.isLocalPlaying());
	}

	@Test
	public void sleepTimerOffCancelsTheRunningTimer() throws Exception {
		ListView songs = allSongs(Host.launch(), "a.mp3");
		songMenu(songs, 0, 0);
		ActivityController<PlayerPager> player = screen(PlayerPager.class);
		player.get().findViewById(R.id.sleep_bt).performClick();
		pickTimer(open(SleepTimerActivity.class), 1);
		player.get().findViewById(R.id.sleep_bt).performClick();
		// Position 0 is Off; picking it must cancel the 15-minute timer set just before.
		pickTimer(open(SleepTimerActivity.class), 0); // Off
		player.pause().stop().destroy();
		// 20 minutes is past the 15-minute timer, so playback is still on only if Off cancelled
		// it.
		idle(Duration.ofMinutes(20));
		assertTrue(service().isLocalPlaying());
	}

	@Test
	public void alarmSetFromTheSongMenuPlaysThatSongOnceWhenFired() throws Exception {
		ListView songs = allSongs(Host.launch(), "a.mp3", "b.mp3");
		// Read before the alarm is set, so the path the service plays can be compared to the
		// second song, not the first.
		String chosen = songPath(songs, 1);
		songMenu(songs, 1, 6); // alarm
		AlarmActivity alarm = open(AlarmActivity.class);
		alarm.findViewById(R.id.alarm_set_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(6, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming a time ticks the enable box, which arms the alarm checked below.
		assertTrue(((CheckBox) alarm.findViewById(R.id.AlarmEnable)).isChecked());
		Calendar at = trigger(alarms().peekNextScheduledAlarm());
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
		// Afterwards the chosen song plays, no alarm is scheduled, and the stored AlarmEnable flag
		// is false, so a one-time alarm disarms itself.
		assertTrue(Host.fireAlarm());
		assertTrue(service().isLocalPlaying());
		assertEquals(chosen, service().getLastInfo().getFilePath());
		assertNull("a one-time alarm stays armed", alarms().peekNextScheduledAlarm());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(alarm).getBoolean("AlarmEnable", true));
	}

	@Test
	public void repeatDaysArmTheNextTickedDayAndStayArmedAfterFiring() throws Exception {
		ListView songs = allSongs(Host.launch(), "a.mp3");
		songMenu(songs, 0, 6);
		AlarmActivity alarm = open(AlarmActivity.class);
		alarm.findViewById(R.id.alarm_set_days).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		for (int item : new int[] { 1, 3, 5, 5 }) { // Monday, Wednesday, Friday ticked, Friday unticked
			shadowOf(days).clickOnItem(item);
		}
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's click handler run, so the days are saved and shown before they are
		// read.
		ShadowLooper.idleMainLooper();
		// Item i sets bit i: items 1 and 3 give 2 + 8 = 10; item 5's bit (32) is absent because
		// its second click cleared it.
		assertEquals(0b1010, PreferenceManager.getDefaultSharedPreferences(alarm).getInt("AlarmRep", 0));
		assertTrue(((TextView) alarm.findViewById(R.id.alarm_days)).getText().toString().matches("Mon\\w*, Wed\\w*"));
		// No time was picked, so the trigger uses the default hour at minute 0.
		assertNextOnMondayOrWednesday(alarms().peekNextScheduledAlarm(), AlarmActivity.DEFAULT_HOUR, 0);
		assertTrue(Host.fireAlarm());
		assertTrue(service().isLocalPlaying());
		// A repeating alarm is armed again after firing, still on a ticked day.
		assertNextOnMondayOrWednesday(alarms().peekNextScheduledAlarm(), AlarmActivity.DEFAULT_HOUR, 0);
	}

	@Test
	public void disabledAlarmIsNotArmed() throws Exception {
		ListView songs = allSongs(Host.launch(), "a.mp3");
		songMenu(songs, 0, 6);
		AlarmActivity alarm = open(AlarmActivity.class);
		CheckBox enable = (CheckBox) alarm.findViewById(R.id.AlarmEnable);
		// Ticking the box alone arms an alarm at the default time.
		enable.performClick(); // on
		assertNotNull(alarms().peekNextScheduledAlarm());
		enable.performClick(); // off
		// After unticking, nothing is due: fireAlarm reports false and no song plays.
		assertFalse(Host.fireAlarm());
		assertFalse(service().isLocalPlaying());
	}

	/** The trigger is at hour:minute on Monday or Wednesday, and no earlier such day is still ahead. */
	private static void assertNextOnMondayOrWednesday(ShadowAlarmManager.ScheduledAlarm next, int hour, int minute) {
		Calendar at = trigger(next);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		// Walks back one day at a time while the day is still ahead, up to 7 days. Only the first
		// day may be Monday or Wednesday. Example: trigger Wednesday, now Monday after that hour:
		// Wed passes, Tue passes, Mon is past and ends the loop. Had Monday's hour still been
		// ahead, Monday would fail the check.
		for (int i = 0; i < 7 && at.getTimeInMillis() > System.currentTimeMillis(); i++) {
			int day = at.get(Calendar.DAY_OF_WEEK);
			assertEquals(i == 0, day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
			at.add(Calendar.DAY_OF_YEAR, -1);
		}
	}

	private static Calendar trigger(ShadowAlarmManager.ScheduledAlarm next) {
		assertNotNull("no alarm armed", next);
		// A Calendar in the default time zone, so hour and minute compare with the local time the
		// picker set.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(next.getTriggerAtMs());
		return at;
	}

	/** Home, LOCAL, all songs, with these files in the library (as if downloaded); the list once loaded. */
	private static ListView allSongs(Main_pager0 home, String... names) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (String name : names) {
			File file = new File(app.getFilesDir(), name);
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				// The length keeps the song playing longer than the 30-minute timer, so a stop can
				// only come from the timer.
				f.setLength(40_000_000); // about 41 minutes of MP3 frames
			}
			ContentValues row = new ContentValues();
			row.put("m_title", name);
			row.put("m_artist", "Artist");
			row.put("m_album", "Album");
			row.put("m_fpath", file.getPath());
			// Rows go straight into the library provider under the file's path, which later checks
			// compare against.
			app.getContentResolver().insert(AllSongUris.baseUri, row);
		}
		GridView grid = (GridView) home.findViewById(R.id.mgrid);
		// Grid position 2 is the LOCAL tile.
		grid.performItemClick(null, 2, 2); // LOCAL
		ListView menu = (ListView) open(LibraryPager1.class).findViewById(android.R.id.list);
		menu.performItemClick(null, 0, 0); // all songs
		ListView songs = (ListView) open(SongsPager_1.class).findViewById(android.R.id.list);
		// The list loads in the background: the loop idles the main looper every 10 ms for up to
		// 20 s of real time, then the assert fails with the counts if it never filled.
		for (long end = System.nanoTime() + 20_000_000_000L; songs.getAdapter().getCount() < names.length
				&& System.nanoTime() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals(names.length, songs.getAdapter().getCount());
		return songs;
	}

	private static String songPath(ListView songs, int position) {
		// The adapter's items are cursors already moved to the row's position.
		android.database.Cursor c = (android.database.Cursor) songs.getAdapter().getItem(position);
		return c.getString(c.getColumnIndexOrThrow("m_fpath"));
	}

	/** Taps a song, then the item of its menu. */
	private static void songMenu(ListView songs, int position, int item) {
		songs.performItemClick(null, position, position);
		// The tap opens an alert dialog; idling afterwards lets the chosen action start its screen
		// or service.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static void pickTimer(SleepTimerActivity timers, int position) {
		ListView list = (ListView) shadowOf(timers).getContentView();
		list.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		// A pick must close the timer screen.
		assertTrue(timers.isFinishing());
	}

	/** The screen the app started last, opened as the system would. */
	private static <T extends Activity> T open(Class<T> type) {
		return screen(type).get();
	}

	private static <T extends Activity> ActivityController<T> screen(Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each call takes the next
		// screen the app started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create through resume with the app's own intent, so extras reach the screen
		// as the system would pass them.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private static StreamingMediaPlaybackService service() {
		return Host.service(new Intent(RuntimeEnvironment.getApplication(), StreamingMediaPlaybackService.class));
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static void idle(Duration d) {
		// Advances the main looper's clock by d, running every task that falls due, such as the
		// sleep timer.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}
}
