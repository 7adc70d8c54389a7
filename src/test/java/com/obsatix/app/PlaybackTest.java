package com.obsatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.obsatix.host.Host;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;

/**
 * Local playback: LOCAL → all songs → song menu "Play" opens the player screen; its controls,
 * the play modes, deleting the playing song and a song whose file is gone. Three silent MP3
 * files of 4.94 s (190 frames of 26 ms) are the library, listed as Song 1, Song 2, Song 3.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Runs after every test, passed or failed, so work a test started in the background is given
	 * time to end before the next test.
	 */
	@After
	public void letBackgroundWorkEnd() {
		Host.settle();
	}

	private Activity library;
	private SongsPager_1 songs;

	@Before
	public void openAllSongs() throws IOException {
		Main_pager0 home = Host.launch();
		// The songs go in as Song 3, Song 2, Song 1, yet the tests find Song 1 at row 0, so the
		// list's order does not follow the order of insertion.
		for (int i = 3; i >= 1; i--) {
			song("Song " + i);
		}
		((GridView) home.findViewById(R.id.mgrid)).performItemClick(null, 2, 2);
		library = next(home);
		((ListView) library.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		songs = (SongsPager_1) next(library);
		// The songs are queried off the main thread, so the rows arrive later.
		await(() -> list(songs).getCount() == 3);
	}

	@Test
	public void playShowsTheSongTimesHistoryAndNotification() {
		PlayerPager player = null;
		// Song 1 is played twice, so the history must keep one row per song, not one per play.
		for (int position : new int[] { 0, 1, 2, 0 }) {
			player = play(position);
			String title = "Song " + (position + 1);
			assertEquals(title, text(player, R.id.tvSongName_search));
			assertEquals("Artist " + (position + 1), text(player, R.id.tvArtist_search));
			assertTrue(service().isLocalPlaying());
			assertEquals(title, shadowOf(service()).getLastForegroundNotification().tickerText.toString());
			// Each song runs 1 s before the next is started; the last, Song 1, has run 1 s when
			// the loop ends.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals("0:01", text(player, R.id.CurrentTime));
		// 4.94 s is shown as 0:04, so the seconds are cut, not rounded.
		assertEquals("0:04", text(player, R.id.TotalTime));
		SeekBar bar = (SeekBar) player.findViewById(R.id.SeekBar);
		int progress = bar.getProgress();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("0:02", text(player, R.id.CurrentTime));
		assertTrue(progress > 0 && bar.getProgress() > progress);

		// Recently played: one row a song, the song played last first.
		((ListView) library.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		Activity recent = next(library);
		await(() -> list(recent).getCount() == 3);
		Cursor first = (Cursor) list(recent).getAdapter().getItem(0);
		assertEquals("Song 1", first.getString(first.getColumnIndex("hp_songname")));
	}

	@Test
	public void pauseSeekAndModeButtonKeptForTheNextStart() {
		PlayerPager player = play(0);
		click(player, R.id.btn_pause);
		int at = service().getCurrentPosition();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(service().isLocalPlaying());
		assertEquals(at, service().getCurrentPosition());
		assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play).getVisibility());
		// Pausing also ends the service's foreground state.
		assertTrue(shadowOf(service()).isForegroundStopped());
		click(player, R.id.btn_play);
		assertTrue(service().isLocalPlaying());

		SeekBar bar = (SeekBar) player.findViewById(R.id.SeekBar);
		// 500 lands at 2470 ms, half of the 4940 ms duration.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		ShadowLooper.idleMainLooper();
		assertEquals(2470, service().getCurrentPosition());

		ImageView mode = (ImageView) player.findViewById(R.id.iv_playmode);
		// Mode 0 (loop all) is the starting mode.
		assertEquals(R.drawable.btn_repeat_repeat_all, shadowOf(mode.getDrawable()).getCreatedFromResId());
		int[] icons = { R.drawable.order, R.drawable.btn_repeat_repeat_one, R.drawable.btn_shuffle_on };
		// The texts are matched exactly as the app writes them.
		String[] toasts = { "Order modle", "Single cycle modle", "Shuffle modle" };
		for (int m = 1; m <= 3; m++) {
			click(player, R.id.iv_playmode);
			assertEquals(m, service().getPlayMode());
			assertEquals(icons[m - 1], shadowOf(mode.getDrawable()).getCreatedFromResId());
			assertEquals(toasts[m - 1], ShadowToast.getTextOfLatestToast());
		}
		// A new service instance reads mode 3, so the play mode outlives the instance that set it.
		assertEquals(3, Robolectric.buildService(StreamingMediaPlaybackService.class).create().get().getPlayMode());
	}

	@Test
	public void nextPreviousAndEndOfSongFollowThePlayMode() {
		// 0 loop all: wraps both ways and at the end of the last song.
		PlayerPager player = play(2);
		assertEquals("Song 1", click(player, R.id.btn_next));
		assertEquals("Song 3", click(player, R.id.btn_prev));
		assertEquals("Song 1", end(player));
		// 1 in order: on to the next at the end, stops after the last and before the first.
		click(player, R.id.iv_playmode);
		player = play(1);
		assertEquals("Song 3", end(player));
		end(player);
		assertFalse(service().isLocalPlaying());
		// Ending the last song in order mode also closes the player screen.
		assertTrue(player.isFinishing());
		player = play(0);
		click(player, R.id.btn_prev);
		assertFalse(service().isLocalPlaying());
		// 2 repeat one: next, previous and the end all replay the song.
		click(player = play(1), R.id.iv_playmode);
		assertEquals("Song 2", click(player, R.id.btn_next));
		assertEquals("Song 2", click(player, R.id.btn_prev));
		assertEquals("Song 2", end(player));
		assertTrue(service().isLocalPlaying());
		// 3 shuffle: some song of the queue.
		click(player, R.id.iv_playmode);
		for (int i = 0; i < 3; i++) {
			assertTrue(Arrays.asList("Song 1", "Song 2", "Song 3").contains(click(player, R.id.btn_next)));
			assertTrue(service().isLocalPlaying());
		}
	}

	@Test
	public void deletingThePlayingSongMovesThePlayerOn() {
		PlayerPager player = play(1);
		// Deleting row 1 (Song 2) moves Song 3 up to row 1, so the next delete(1) hits Song 3.
		delete(1);
		assertEquals("Song 3", text(player, R.id.tvSongName_search));
		assertEquals("Song 3", service().getLastInfo().title);
		delete(1); // the last of the queue: on to the first
		assertEquals("Song 1", text(player, R.id.tvSongName_search));
		assertTrue(service().isLocalPlaying());
		delete(0); // the only one: "delete.current.last.play" stops
		assertFalse(service().isLocalPlaying());
		assertTrue(player.isFinishing());
	}

	@Test
	public void previousOverAMissingFileReachesTheSongBeforeIt() {
		// The file goes but its row stays, so Song 2 is still in the queue.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Song 2.mp3").delete());
		PlayerPager player = play(2);
		assertEquals("Song 1", click(player, R.id.btn_prev)); // 0 loop all
		// The new mode applies from the next start, hence play(2) again.
		click(player, R.id.iv_playmode);
		player = play(2);
		assertEquals("Song 1", click(player, R.id.btn_prev)); // 1 in order
	}

	@Test
	public void deletingThePlayingLastRowAfterTheOthersStopsThePlayer() {
		PlayerPager player = play(1);
		// Song 3 and then Song 1 go first, leaving the playing Song 2 as row 0.
		delete(2);
		delete(0);
		delete(0); // the playing song, now the only row: no song is left to play
		assertFalse(service().isLocalPlaying());
		assertTrue(player.isFinishing());
	}

	@Test
	public void aSongWhoseFileIsGoneGivesFileErrorAndIsSkipped() {
		ListView list = list(songs);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// The file is removed after the menu is open but before "Play" is chosen.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Song 3.mp3").delete());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("File error", ShadowToast.getTextOfLatestToast());
		// No player screen is started for the missing file.
		assertNull(shadowOf(songs).getNextStartedActivity());
		PlayerPager player = play(1);
		// From Song 2, next skips the missing Song 3 and wraps to Song 1.
		assertEquals("Song 1", click(player, R.id.btn_next));
		assertTrue(service().isLocalPlaying());
	}

	private static StreamingMediaPlaybackService service() {
		return PlaybackController.service;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(android.R.id.list);
	}

	/** The song menu of the row at position, then "Play"; gives the player screen it opens. */
	private PlayerPager play(int position) {
		ListView list = list(songs);
		// The row's own view is passed, as a real tap would pass it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Menu item 0 is "Play".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		return (PlayerPager) next(songs);
	}

	/** The song menu's "Delete", confirmed; waits for the list to lose the row. */
	private void delete(int position) {
		ListView list = list(songs);
		int rows = list.getCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Menu item 1 is "Delete"; a confirmation dialog follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The row leaves only once the list is queried again off the main thread.
		await(() -> list(songs).getCount() == rows - 1);
	}

	/** Taps a view of the player screen; gives the title it shows then. */
	private static String click(Activity player, int id) {
		player.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return text(player, R.id.tvSongName_search);
	}

	/** Lets the playing song run to its end (and the next one start). */
	private static String end(Activity player) {
		// 5 s is longer than the 4.94 s song, so it ends and the next one can start.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		return text(player, R.id.tvSongName_search);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the screen the activity asked for last, as the system would. */
	private static Activity next(Activity from) {
		// The intent is taken from the queue, so each started screen is opened once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Polls (up to 20 s) while the query threads answer. */
	private static void await(BooleanSupplier done) {
		// 2000 rounds of 10 ms are the 20 s limit; the looper is run each round so posted results
		// come through.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Fails the test when the condition still does not hold at the limit.
		assertTrue(done.getAsBoolean());
	}

	/** A silent MP3 file of 190 frames in the library's AllSongProvider. */
	private static void song(String title) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), title + ".mp3");
		byte[] frame = new byte[418];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x92;
		frame[3] = 0x44;
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int i = 0; i < 190; i++) {
				out.write(frame);
			}
		}
		ContentValues row = new ContentValues();
		row.put("m_title", title);
		// The last character of "Song n" makes "Artist n".
		row.put("m_artist", "Artist " + title.charAt(title.length() - 1));
		row.put("m_album", "Album");
		// 190 frames of 26 ms give the 4940 ms stored here.
		row.put("r_duration", 4940);
		row.put("m_fpath", file.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(AllSongUris.baseUri, row);
	}
}
