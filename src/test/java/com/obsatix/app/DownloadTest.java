package com.obsatix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.app.downloading.DownloadReceiver;
import com.obsatix.app.downloading.DownloadService;
import com.obsatix.host.Host;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.player.storage.StoragePaths;
import com.sun.net.httpserver.HttpServer;

/**
 * Downloads through the queue provider, DownloadService and the download list, against the web
 * stand-in's song files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@After
	public void letBackgroundWorkEnd() {
		Host.settle();
	}

	/**
	 * SLOW paths are used where a task must still be running when the test acts on it.
	 */
	private static final String SONG = "http://songs.example/song/", SLOW = SONG + "slow/";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	/** One list row, bound again for each look (inflating one is slow). */
	private View shown;

	/** Home → SEARCH → two results downloaded: each file arrives whole as the .mp3 and enters the library. */
	@Test
	public void searchResultsDownloadIntoTheLibrary() throws Exception {
		SearchResultFragment search = search("Neon");
		download(search, 0);
		download(search, 1);
		// Each song adds a row to Downloaded and to all songs, and the queue empties once both
		// finish.
		await(() -> count(DownloadedUris.baseUri) == 2, "two songs in Downloaded");
		assertEquals(2, count(AllSongUris.baseUri));
		assertSongFilesWhole();
		assertEquals(0, count(DownloadQueue.CONTENT_URI));
		// A new library screen must list both songs once it has loaded.
		ListFragment library = (ListFragment) fragment(Robolectric.buildActivity(SongsPager_1.class).setup().get());
		await(() -> library.getListAdapter() != null && library.getListAdapter().getCount() == 2, "the library's song list");
	}

	/** A downloaded song is scanned into the media store, so the library's "Set as…" makes it the default ringtone. */
	@Test
	public void aDownloadedSongIsSetAsTheRingtone() throws Exception {
		download(search("Neon"), 0);
		await(() -> count(DownloadedUris.baseUri) == 1, "the song in Downloaded");
		Main_pager0 home = Host.launch(); // the app started again: LOCAL → All Songs
		((GridView) home.findViewById(R.id.mgrid)).performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		FragmentActivity local = Robolectric.buildActivity(LibraryPager1.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((ListView) local.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		ListFragment library = (ListFragment) fragment(Robolectric.buildActivity(SongsPager_1.class,
				shadowOf(local).getNextStartedActivity()).setup().get());
		await(() -> library.getListAdapter() != null && library.getListAdapter().getCount() == 1, "the library's song list");
		ListView songs = library.getListView();
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Set as…
		ShadowLooper.idleMainLooper();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pick).clickOnItem(0); // Ringtone
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Cursor song = resolver.query(AllSongUris.baseUri, null, null, null, null);
		assertTrue(song.moveToFirst());
		String path = song.getString(song.getColumnIndexOrThrow("m_fpath"));
		song.close();
		Uri media = MediaStore.Audio.Media.getContentUriForPath(path);
		// The song must be in the media store under its file path, and the default ringtone must
		// be that row's URI.
		Cursor row = resolver.query(media, null, MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		assertTrue(row.moveToFirst());
		assertEquals(ContentUris.withAppendedId(media, row.getLong(row.getColumnIndexOrThrow("_id"))),
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		row.close();
	}

	/** "threadnum" splits a download of a TTDT or JD result into that many parts, which end whole. */
	@Test
	public void threadsSettingSplitsASearchResultsDownload() throws Exception {
		SearchResultFragment search = search("Neon");
		// Set after the search but before the tap, so it applies to the task that tap creates.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("threadnum", "3").commit();
		((ListView) search.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// This polls only until the task row exists. await would also run the service, which could
		// finish the task and drop its row before remsubtask is read.
		for (long end = System.currentTimeMillis() + 20000; count(DownloadQueue.CONTENT_URI) == 0 && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(); // the task is queued, the service not yet run
			Thread.sleep(20);
		}
		Cursor task = resolver.query(DownloadQueue.CONTENT_URI, null, null, null, null);
		assertTrue(task.moveToFirst());
		// remsubtask starts at the thread count, here 3 parts.
		assertEquals(3, task.getInt(task.getColumnIndexOrThrow("remsubtask")));
		task.close();
		await(() -> count(DownloadedUris.baseUri) == 1, "the song in Downloaded");
		assertSongFilesWhole();
	}

	/** LOCAL → My Downloads lists the tasks: a paused one is resumed there and finishes. */
	@Test
	public void myDownloadsPausesAndResumesATask() throws Exception {
		Main_pager0 home = Host.launch();
		long a = queue(SLOW + "14.mp3", "One", true);
		// The task must already be running when the list opens.
		await(() -> value(a, "current_bytes") > 0, "the task running");
		((GridView) home.findViewById(R.id.mgrid)).performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		// The LOCAL tile opens the library menu, and its item 4 is My Downloads.
		FragmentActivity library = Robolectric.buildActivity(LibraryPager1.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((ListView) library.findViewById(android.R.id.list)).performItemClick(null, 4, 4);
		ShadowLooper.idleMainLooper();
		ActivityController<MydownloadPager_1> screen = Robolectric.buildActivity(MydownloadPager_1.class,
				shadowOf(library).getNextStartedActivity()).setup();
		DownloadListFragment list = (DownloadListFragment) screen.get().getSupportFragmentManager()
				.findFragmentById(R.id.stream_downloading);
		await(() -> list.getListAdapter().getCount() == 1, "the task in My Downloads");
		screen.pause().stop().start().resume(); // the user leaves the screen and comes back: the list follows again
		choose(list, "One", 0); // pause
		// A paused task has status 193 and control 1.
		await(() -> value(a, "status") == 193 && value(a, "control") == 1, "the pause");
		choose(list, "One", 0); // resume
		await(() -> count(DownloadedUris.baseUri) == 1, "the resumed task finished");
		assertSongFilesWhole();
	}

	/**
	 * downloadnum 1 runs one task at a time; the notification shows its progress and opens the list,
	 * which follows the tasks and pauses, resumes and cancels them; both kinds of task (one
	 * connection, parts) resume where they stopped and finish whole.
	 */
	@Test
	public void listFollowsPausesResumesAndCancels() throws Exception {
		Host.launch();
		// Set before queueing, so only one task runs and the rest wait.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("downloadnum", "1").commit();
		long a = queue(SLOW + "14.mp3", "One", true);
		// Task b has no remsubtask, so it takes the parts path.
		long b = queue(SLOW + "13.mp3", "Two", false);
		long c = queue(SLOW + "4.mp3", "Three", true);
		await(() -> value(a, "current_bytes") > 300000, "first task running");
		// While a runs under downloadnum 1, b and c wait with status 193.
		assertEquals(193, value(b, "status"));
		assertEquals(193, value(c, "status"));

		DownloadListFragment list = openListFromNotification(a, "One");
		assertEquals(3, list.getListAdapter().getCount());
		String before = row(list, "One");
		// Progress must change in the open list without reopening it.
		await(() -> !row(list, "One").equals(before), "the list to follow the progress");
		assertTrue(before, before.matches("One Artist \\d+%"));

		// Cancelling c before pausing a means the freed slot goes to b.
		choose(list, "Three", 1); // cancel
		choose(list, "One", 0); // pause
		// Once a pauses, b moves to 190. Row c is gone (-1) after the cancel.
		await(() -> value(a, "status") == 193 && value(b, "status") == 190, "pause, and the next task starts");
		assertEquals(-1, value(c, "status"));
		// The bytes at the pause, used to show that progress climbs from there after the resume.
		int paused = value(a, "current_bytes");
		await(() -> row(list, "Two").matches(".* [1-9]\\d*%"), "parts progress");
		choose(list, "Two", 0); // pause
		await(() -> value(b, "status") == 193 && value(b, "control") == 1, "second pause");

		// Raised to 2 so both resumed tasks can run together.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("downloadnum", "2").commit();
		choose(list, "One", 0); // resume
		choose(list, "Two", 0); // resume
		await(() -> value(a, "current_bytes") != paused, "resumed progress");
		assertTrue(value(a, "current_bytes") > paused);
		// Finished tasks leave the list.
		await(() -> count(DownloadedUris.baseUri) == 2 && list.getListAdapter().getCount() == 0, "both paused tasks finished");
		assertSongFilesWhole();
	}

	/**
	 * A server error and a missing file show their status messages; retry restarts the task, cancel
	 * drops it. An unreachable host parks the task for a later try and sets the alarm that wakes the
	 * service then.
	 */
	@Test
	public void errorsShowTheirMessageAndRetryRestarts() throws Exception {
		Host.launch();
		long missing = queue(SONG + "999.mp3", "Missing", true);
		// This URL's task must end with status 500, and the one above with 404.
		long broken = queue(SONG + "99999999999.mp3", "Broken", true);
		// An unreachable https host parks the task at 193 with numfailed 1 and schedules the alarm
		// for the next try.
		long away = queue("https://songs.example/song/1.mp3", "Away", true);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		await(() -> value(missing, "status") == 404 && value(broken, "status") == 500 && value(away, "status") == 193
				&& value(away, "numfailed") == 1 && alarms.peekNextScheduledAlarm() != null, "all three failed");
		DownloadListFragment list = list(new Intent("com.obsatix.mmdhoopoe.downloadreceiverto"));
		assertEquals("Missing Artist Fatal Error", row(list, "Missing"));
		assertEquals("Broken Artist Error: Server error occurred", row(list, "Broken"));

		choose(list, "Missing", 0); // retry: a new task, through the parts threads
		choose(list, "Broken", 1); // cancel
		// Retry replaces the task: the old row is gone (-1) and a new one is queued beside Away.
		await(() -> count(DownloadQueue.CONTENT_URI) == 2 && value(missing, "status") == -1, "retry and cancel");
		await(() -> row(list, "Missing").equals("Missing Artist Error: Http exception occured"), "the retried task's failure");

		// The scheduled alarm must carry the wakeup action, and sending it must start
		// DownloadService.
		PendingIntent wakeUp = alarms.peekNextScheduledAlarm().operation;
		assertEquals("muzilla.intent.action.DOWNLOAD_WAKEUP", shadowOf(wakeUp).getSavedIntent().getAction());
		wakeUp.send();
		ShadowLooper.idleMainLooper();
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * A song server that redirects without a Location, sends no Content-Length (chunked) or one
	 * past 2 GB: each task of the parts threads ends with its error instead of hanging or staying
	 * queued.
	 */
	@Test
	public void answersWithoutAUsableLengthOrLocationEndTheTaskWithItsError() throws Exception {
		HttpServer server = Host.site(ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/moved")) {
				// 302 with no Location header, and -1 means no body.
				ex.sendResponseHeaders(302, -1);
			} else if (path.startsWith("/chunked")) {
				// Length 0 makes HttpServer send chunked encoding, so no Content-Length header is
				// sent.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(new byte[4096]);
			} else {
				// Declares 3,000,000,000 bytes, past 2 GB, which the body never delivers.
				ex.sendResponseHeaders(200, 3000000000L);
			}
			// Closing short of the declared length throws, and the catch swallows it.
			try {
				ex.getResponseBody().close();
			} catch (IOException cutShort) {
				// the huge answer ends unsent
			}
		});
		try {
			Host.launch();
			String at = Host.address(server);
			long moved = queue(at + "/moved.mp3", "Moved", false);
			long chunked = queue(at + "/chunked.mp3", "Chunked", false);
			long huge = queue(at + "/huge.mp3", "Huge", false);
			await(() -> DownloadQueue.isStatusError(value(moved, "status")) && DownloadQueue.isStatusError(value(chunked, "status"))
					&& DownloadQueue.isStatusError(value(huge, "status")), "the three tasks failed");
			// A redirect with no location ends as 496. The chunked answer and the oversized one
			// both end as 411.
			assertEquals(496, value(moved, "status"));
			assertEquals(411, value(chunked, "status"));
			assertEquals(411, value(huge, "status"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Two finished tasks moved into the library at once, the second song unreadable by the player:
	 * it takes no length from the first, so the duration filter keeps it out.
	 */
	@Test
	public void movingFinishedTasksMeasuresEachSong() throws Exception {
		Host.setUp();
		String dir = StoragePaths.getDownloadPath(app);
		// Written as .dat files, which the move must turn into .mp3.
		long first = finished(dir + "/First-Artist.dat", "First", 100000);
		finished(dir + "/Second-Artist.dat", "Second", 1000);
		// The player fails on the second song's .mp3 path, so that song gets no duration of its
		// own.
		ShadowMediaPlayer.addException(DataSource.toDataSource(dir + "/Second-Artist.mp3"), new IOException("unreadable"));
		// Calling the receiver directly runs the move at once.
		new DownloadReceiver().onReceive(app, new Intent("muzilla.intent.action.DOWNLOAD_MOVE", DownloadQueue.CONTENT_URI));
		Cursor songs = resolver.query(AllSongUris.baseUri, null, null, null, null);
		assertEquals(1, songs.getCount());
		songs.moveToFirst();
		assertEquals("First", songs.getString(songs.getColumnIndexOrThrow("m_title")));
		songs.close();
		// The first task's queue row is gone after the move.
		assertEquals(-1, value(first, "status"));
	}

	/** The status groups that choose a row's icon and menu, and their messages. */
	@Test
	public void statusRules() {
		assertTrue(DownloadQueue.isStatusPending(190) && DownloadQueue.isStatusPending(191));
		assertTrue(DownloadQueue.isStatusRunning(192) && DownloadQueue.isStatusRunning(193));
		assertFalse(DownloadQueue.isStatusPending(193) || DownloadQueue.isStatusRunning(190));
		assertTrue(DownloadQueue.isStatusError(404) && DownloadQueue.isStatusError(599) && !DownloadQueue.isStatusError(200));
		assertTrue(DownloadQueue.isStatusCompleted(200) && DownloadQueue.isStatusCompleted(496));
		assertFalse(DownloadQueue.isStatusCompleted(193) || DownloadQueue.isStatusCompleted(302));
		assertEquals("Error: Server error occurred", DownloadQueue.getStatusText(null, 503));
		assertEquals("Error: Too many redirects", DownloadQueue.getStatusText(null, 497));
		assertEquals("Fatal Error", DownloadQueue.getStatusText(null, 404));
	}

	// ---- what a user does ----

	private SearchResultFragment search(String keyword) {
		Main_pager0 home = Host.launch();
		GridView grid = (GridView) home.findViewById(R.id.mgrid);
		// Position 0 of the home grid is SEARCH.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		FragmentActivity screen = Robolectric.buildActivity(SearchresultActivity0.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		SearchResultFragment fragment = (SearchResultFragment) fragment(screen);
		((EditText) screen.findViewById(R.id.search_edit2)).setText(keyword);
		screen.findViewById(R.id.btn_search1).performClick();
		// At least two results, because callers download rows 0 and 1.
		await(() -> fragment.resultAdapter != null && fragment.resultAdapter.getCount() >= 2, "search results");
		return fragment;
	}

	/** Taps the result and chooses download. */
	private void download(SearchResultFragment search, int row) {
		((ListView) search.getView().findViewById(R.id.list)).performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The queue and Downloaded are counted together, since a fast task can finish and leave
		// the queue before the check.
		int queued = count(DownloadQueue.CONTENT_URI) + count(DownloadedUris.baseUri);
		await(() -> count(DownloadQueue.CONTENT_URI) + count(DownloadedUris.baseUri) > queued, "the task queued");
	}

	/** Taps the notification of the task and opens the Activity its broadcast asks for. */
	private DownloadListFragment openListFromNotification(long id, String title) throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the task id cast to int.
		Notification shown = shadowOf(notifications).getNotification((int) id);
		// Inflates the notification's RemoteViews to read its title and percentage.
		View view = shown.contentView.apply(app, null);
		assertEquals(title, ((TextView) view.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.progress_text)).getText().toString().matches("\\d+%"));
		shown.contentIntent.send();
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(app).getNextStartedActivity();
		// Resolved through the package manager, since the intent need not name a class.
		assertEquals(DownloadListActivity.class.getName(),
				app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		return list(open);
	}

	private DownloadListFragment list(Intent open) {
		DownloadListFragment list = (DownloadListFragment) fragment(
				Robolectric.buildActivity(DownloadListActivity.class, open).setup().get());
		await(() -> list.getListAdapter().getCount() > 0, "the download list");
		return list;
	}

	/** Once the list shows the task's state as stored, taps its row and chooses the menu item. */
	private void choose(DownloadListFragment list, String title, int item) {
		// Waits until the listed row matches the stored status and control, so the menu offered
		// fits the task's current state.
		await(() -> {
			Cursor row = listed(list, title);
			long id = row.getLong(row.getColumnIndexOrThrow("_id"));
			return row.getInt(row.getColumnIndexOrThrow("status")) == value(id, "status")
					&& row.getInt(row.getColumnIndexOrThrow("control")) == value(id, "control");
		}, "the list to show " + title);
		int position = listed(list, title).getPosition();
		list.getListView().performItemClick(null, position, list.getListAdapter().getItemId(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Runs the service the menu choice started.
		Host.runServices();
	}

	/** The row of the title as shown: title, artist, then percent or error message; "" when not listed. */
	private String row(DownloadListFragment list, String title) {
		Cursor row = listed(list, title);
		if (row == null) {
			return "";
		}
		shown = list.getListAdapter().getView(row.getPosition(), shown, list.getListView());
		TextView error = (TextView) shown.findViewById(R.id.ErrorMsg);
		return text(shown, R.id.Title) + " " + text(shown, R.id.Artist) + " "
				+ (error.getVisibility() == View.VISIBLE ? error.getText() : text(shown, R.id.Percent));
	}

	/** The list's cursor at the row of the title, or null. */
	private static Cursor listed(DownloadListFragment list, String title) {
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getListAdapter().getItem(i);
			if (title.equals(row.getString(row.getColumnIndexOrThrow("title")))) {
				return row;
			}
		}
		return null;
	}

	// ---- helpers ----

	/** Each library song is an .mp3 (no .dat left) holding what the server sends for its URL. */
	private void assertSongFilesWhole() throws Exception {
		Cursor songs = resolver.query(AllSongUris.baseUri, null, null, null, null);
		while (songs.moveToNext()) {
			String path = songs.getString(songs.getColumnIndexOrThrow("m_fpath"));
			// The .dat file is replaced by the .mp3 on finishing, so no .dat may remain.
			assertTrue(path, path.endsWith(".mp3") && !new File(path.replace(".mp3", ".dat")).exists());
			// The file must equal what the server sends for the song's URL.
			assertArrayEquals(Host.fetch(songs.getString(songs.getColumnIndexOrThrow("m_data_url"))),
					Files.readAllBytes(new File(path).toPath()));
		}
		songs.close();
	}

	/** Queues a song as the search screen queues a Pleer result (one connection), or as a retry queues it again (parts). */
	private long queue(String uri, String title, boolean fromSearch) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", "Artist");
		values.put("album", "Album");
		// Control 0, unlike a paused task's 1.
		values.put("control", 0);
		values.put("uri", uri);
		values.put("mimetype", "audio/mp3");
		values.put("hint", title + "-Artist");
		if (fromSearch) {
			// remsubtask 1 downloads over one connection. Leaving it out takes the parts path.
			values.put("remsubtask", 1);
		}
		return ContentUris.parseId(resolver.insert(DownloadQueue.CONTENT_URI, values));
	}

	/** A task that has finished writing its .dat file of the given size. */
	private long finished(String data, String title, int size) throws IOException {
		Files.write(new File(data).toPath(), new byte[size]);
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", "Artist");
		values.put("album", "Album");
		values.put("uri", SONG + title + ".mp3");
		values.put("_data", data);
		// Status 200 marks the task finished, so the move picks it up.
		values.put("status", 200);
		return ContentUris.parseId(resolver.insert(DownloadQueue.CONTENT_URI, values));
	}

	/** A column of the task's row; -1 once the row is gone. */
	private int value(long id, String column) {
		Cursor c = resolver.query(ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, id), null, null, null, null);
		// -1 means the row is gone. Callers read a status of -1 as removed.
		int value = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(column)) : -1;
		c.close();
		return value;
	}

	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static android.support.v4.app.Fragment fragment(FragmentActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs the device (main looper, started services) until the condition holds, for at most 60 s. */
	private static void await(BooleanSupplier condition, String what) {
		// 60 s of real time. Each pass advances the device clock by 100 ms.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Services run first, so the idle below advances the work they start.
			Host.runServices();
			// the device's clock goes on too (the list polls once a second)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

}
