/*
 * Exercises the local library reached from the home grid's tile 2: song writes small MP3 files and
 * inserts their rows into the AllSongUris provider, then tests open LibraryPager1 and the screens
 * behind its menu rows, tap rows and dialog items, and check started intents, provider rows,
 * CustomListStore tables and files on disk. Lists fill from background queries, so rows and
 * waitFor poll the adapter while idling the main looper, for up to 20 seconds of wall time. Each
 * test starts from a home launched in launch and ends with Host.settle. Several tests rely on the
 * first inserted song having id 1.
 */
package com.obsatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obsatix.host.Host;
import com.obsatix.app.util.AppSettings;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.CustomListStore;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The local library from the home screen's LOCAL tile, on songs added through AllSongProvider. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@After
	public void letBackgroundWorkEnd() {
		// Runs after each test, pass or fail, so leftover work from one test does not reach the
		// next.
		Host.settle();
	}

	private Main_pager0 home;

	@Before
	public void launch() {
		// Every test starts from a newly launched home screen, kept for the helpers that start
		// from it.
		home = Host.launch();
	}

	/** A small MP3 (40 silent MPEG-1 Layer III frames) in the app's music folder, and its library row. */
	private String song(String title, String artist, String album, String genre) throws IOException {
		File dir = home.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		dir.mkdirs();
		File file = new File(dir, title + ".mp3");
		byte[] frame = { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44 };
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int i = 0; i < 40; i++) {
				out.write(frame);
				// Each frame is 4 header bytes and 413 zero bytes, 417 in all, so the file is 40 ×
				// 417 = 16680 bytes.
				out.write(new byte[413]);
			}
		}
		ContentValues v = new ContentValues();
		v.put("m_title", title);
		v.put("m_artist", artist);
		v.put("m_album", album);
		v.put("m_genres", genre);
		v.put("r_duration", 1040);
		v.put("m_fpath", file.getPath());
		// The insert must give back a row URI; the returned path is what intents and list cells
		// are later compared with.
		assertNotNull(home.getContentResolver().insert(AllSongUris.baseUri, v));
		return file.getPath();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms, idling the main looper each round so results posted by background
		// queries reach the adapters; fails with "timed out" once 20 seconds have passed.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	/** The Activity the last screen started, opened as the system would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes and removes the next started intent, checks its target class, then builds that
		// activity through setup and idles so its own posted work runs.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	private static void tap(AbsListView list, int position) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Passes a real row view and the adapter's id, so listeners that read the clicked view or
		// id get the values a real tap would give.
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
		idle();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	private LibraryPager1 library() {
		// Position 2 of the home grid opens the library.
		tap((AbsListView) home.findViewById(R.id.mgrid), 2);
		return next(home, LibraryPager1.class);
	}

	/** Taps a row, then an item of the menu it opens; gives the dialog that item opened, if any. */
	private static AlertDialog menu(ListView list, int row, int item) {
		tap(list, row);
		// The row tap is expected to have opened a list dialog; if the chosen item opens no new
		// dialog, the menu dialog itself is returned.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The list of a screen once it shows n rows. */
	private static ListView rows(Activity a, int n) throws InterruptedException {
		return rows(list(a), n);
	}

	private static ListView rows(ListView l, int n) throws InterruptedException {
		// The adapter can be null until the first query ends; waits for the exact count n, not at
		// least n.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == n);
		return l;
	}

	private static String cell(ListView l, int row, String column) {
		// The adapters are cursor-backed, so getItem gives the cursor moved to that row; an
		// unknown column throws.
		Cursor c = (Cursor) l.getAdapter().getItem(row);
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/** A library screen: the LOCAL tile, then a row of the library menu. */
	private <T extends Activity> T open(int row, Class<T> type) {
		LibraryPager1 lib = library();
		tap(list(lib), row);
		return next(lib, type);
	}

	private int count(String selection, String... args) {
		// A null selection counts every library song.
		Cursor c = home.getContentResolver().query(AllSongUris.baseUri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void allSongsMenuSharesEditsAndSetsAnAlarm() throws Exception {
		String one = song("One", "Ann", "First", "pop");
		song("Two", "Bob", "Second", "rock");
		// Row 0 of the library menu is all songs.
		SongsPager_1 songs = open(0, SongsPager_1.class);
		ListView l = rows(songs, 2);
		// Two is listed first, so One, whose path is kept, is row 1.
		assertEquals("Two", cell(l, 0, "m_title"));
		// Menu items used: 3 shares, 4 edits, 6 sets an alarm; the share intent is wrapped in a
		// chooser with the file as EXTRA_STREAM.
		menu(l, 1, 3);
		Intent share = shadowOf(songs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(one, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		menu(l, 1, 4);
		Intent edit = shadowOf(songs).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(one, edit.getData().getPath());
		menu(l, 1, 6);
		Intent alarm = shadowOf(songs).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals(1L, alarm.getLongExtra("AlarmTrackID", -1));
		// One was inserted first and has id 1; the id array follows the rows, so index 1, One's
		// row, holds 1.
		assertEquals(1, alarm.getIntArrayExtra("AlarmTrackIDs")[1]); // One's id
	}

	@Test
	public void theLibraryMenuKeepsItsSixRowsWhenItsViewIsMadeAgain() {
		LibraryPager1 lib = library();
		FragmentManager fm = lib.getSupportFragmentManager();
		Fragment menu = fm.findFragmentById(android.R.id.content);
		// Detaching and attaching remakes the menu fragment's view; all six rows must come back
		// and row 5 must still open MyCustomPager.
		fm.beginTransaction().detach(menu).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(menu).commit();
		fm.executePendingTransactions();
		assertEquals(6, list(lib).getAdapter().getCount());
		tap(list(lib), 5);
		next(lib, MyCustomPager.class);
	}

	/** Plays the first of n rows from its song menu: the player screen opens on the local queue. */
	private static Intent play(Activity screen, int n) throws InterruptedException {
		// Item 0 of a row's menu plays it; running services lets the player take the request
		// before the started screen is read.
		menu(rows(screen, n), 0, 0);
		Host.runServices();
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayerPager.class.getName(), player.getComponent().getClassName());
		assertEquals("native", player.getStringExtra("playFlag"));
		return player;
	}

	/** The songs screen of a group on a page (artists, albums, genres) of ArtistPager_1, by name. */
	@SuppressWarnings("unchecked")
	private static Activity group(ArtistPager_1 pager, int page, int groups, String name) throws InterruptedException {
		// Pages 0, 1 and 2 are artists, albums and genres, each opening its own songs screen.
		Class<?>[] screens = { ArtistTracksPager.class, AlbumsListPager_1.class, GenresListPager_1.class };
		// FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
		// the page index.
		ListFragment f = (ListFragment) pager.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.library_pager + ":" + page);
		ListView l = rows(f.getListView(), groups);
		int row = 0;
		// Column 1 of a group row holds its name; the loop has no bound, so a name not in the list
		// ends in an exception from the adapter.
		while (!name.equals(((Cursor) l.getAdapter().getItem(row)).getString(1))) {
			row++;
		}
		tap(l, row);
		return next(pager, (Class<Activity>) screens[page]);
	}

	@Test
	public void eachListsMenuPlaysItsSongWhichRecentlyPlayedThenShows() throws Exception {
		song("Two", "Bob", "Second", "rock"); // id 1: a wrong id plays it
		String one = song("One", "Ann", "First", "pop");
		// One is made a favourite and given a download row under its own id 2, so each list holds
		// only One.
		ContentValues v = new ContentValues();
		v.put("m_favorite", 1);
		home.getContentResolver().update(AllSongUris.baseUri, v, "m_title=?", new String[] { "One" });
		v = new ContentValues();
		v.put("m_sid", 2);
		v.put("songname", "One");
		v.put("fpath", one);
		home.getContentResolver().insert(DownloadedUris.baseUri, v);
		MyCustomPager lists = open(5, MyCustomPager.class);
		// Creates "Mix", then adds One to it through all-songs menu item 5, where entry 1 is Mix
		// after the Favorites entry.
		name(create(lists), "Mix");
		AlertDialog choose = menu(list(open(0, SongsPager_1.class)), 0, 5);
		shadowOf(choose).clickOnItem(1);
		ok(choose);
		// Tapping the list row starts its songs screen, which next below picks up.
		tap((ListView) lists.findViewById(R.id.ms_list), 0);
		play(next(lists, MyCustomListPager_1.class), 1);
		play(open(3, MyFavoritesPager_1.class), 1);
		play(open(4, MydownloadPager_1.class), 1);
		ArtistPager_1 pager = open(1, ArtistPager_1.class);
		String[] group = { "Ann", "First", "pop" };
		for (int page = 0; page < 3; page++) {
			play(group(pager, page, 2, group[page]), 1);
		}
		RecentPager_1 recent = open(2, RecentPager_1.class);
		play(recent, 1);
		// Recently played then holds one row, One's, so every screen played One and none played
		// Two.
		assertEquals(one, cell(rows(recent, 1), 0, "hp_fpath"));
	}

	/** A song in Recently played, as played at a time. */
	private void played(String path, long at) {
		ContentValues v = new ContentValues();
		// The history row always refers to song id 1, the first song inserted, with One's details.
		v.put("m_sid", 1);
		v.put("hp_songname", "One");
		v.put("hp_atist", "Ann");
		v.put("hp_album", "First");
		v.put("hp_timestamp", at);
		v.put("hp_fpath", path);
		assertNotNull(home.getContentResolver().insert(HistoryUris.baseUri, v));
	}

	@Test
	public void recentlyPlayedShowsAnAfternoonTimeOnThe24HourClock() throws Exception {
		Calendar at = Calendar.getInstance();
		// Calendar uses the default time zone, so the stored instant reads back as 15:30 local; an
		// afternoon hour checks the 24-hour display.
		at.set(2024, Calendar.MARCH, 5, 15, 30, 0);
		played(song("One", "Ann", "First", "pop"), at.getTimeInMillis());
		ListView l = rows(open(2, RecentPager_1.class), 1);
		TextView time = (TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.txtSize);
		assertEquals("2024-03-05 15:30:00", time.getText().toString());
	}

	@Test
	public void artistsAlbumsAndGenresOpenTheirSongs() throws Exception {
		song("One", "Ann", "First", "pop");
		song("Two", "Bob", "Second", "rock");
		song("Three", "Ann", "Third", "pop");
		ArtistPager_1 pager = open(1, ArtistPager_1.class);
		String[] group = { "Ann", "Third", "pop" };
		// Three songs give 2 artists, 3 albums and 2 genres; Ann and pop hold 2 songs each, Third
		// 1, and Three is row 0 of each.
		int[] groups = { 2, 3, 2 };
		int[] songs = { 2, 1, 2 };
		for (int page = 0; page < 3; page++) {
			assertEquals("Three", cell(rows(group(pager, page, groups[page], group[page]), songs[page]), 0, "m_title"));
		}
	}

	@Test
	public void anAlbumWhoseNameHasAnApostropheOpensItsSongs() throws Exception {
		song("One", "Ann", "Dancer's Eve", "pop");
		ArtistPager_1 pager = open(1, ArtistPager_1.class);
		// The apostrophe in the album name must not break the query that selects its songs.
		assertEquals("One", cell(rows(group(pager, 1, 1, "Dancer's Eve"), 1), 0, "m_title"));
	}

	@Test
	public void albumAndGenreSongMenusOfferWhatTheirListenersHandle() throws Exception {
		song("One", "Ann", "First", "pop");
		ArtistPager_1 pager = open(1, ArtistPager_1.class);
		String[] group = { "First", "pop" };
		for (int page = 1; page < 3; page++) {
			tap(rows(group(pager, page, 1, group[page - 1]), 1), 0);
			// Each of these song menus must show six items.
			assertEquals(6, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		}
	}

	/** Clicks the favourite box of a row (its id is the song's, so it is found by type). */
	private static void star(ListView l, int row) {
		ViewGroup v = (ViewGroup) l.getAdapter().getView(row, null, l);
		// Clicks every CheckBox directly under the row's top-level group, then idles so the
		// resulting update runs.
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof CheckBox) {
				v.getChildAt(i).performClick();
			}
		}
		idle();
	}

	@Test
	public void favouriteBoxSetsAndClearsTheFlagAndTheListFollows() throws Exception {
		song("One", "Ann", "First", "pop");
		song("Two", "Bob", "Second", "rock");
		// Row 1 is One, since Two is listed first.
		star(rows(open(0, SongsPager_1.class), 2), 1);
		assertEquals(1, count("m_favorite=1 and m_title=?", "One"));
		ListView fav = rows(open(3, MyFavoritesPager_1.class), 1);
		assertEquals("One", cell(fav, 0, "m_title"));
		TextView title = (TextView) fav.getAdapter().getView(0, null, fav).findViewById(R.id.txtName);
		assertEquals("One", title.getText().toString()); // from the title column, not the id
		// Unticking on the favourites screen clears the flag, and the list must then empty once
		// its query reruns.
		star(fav, 0);
		assertEquals(0, count("m_favorite=1"));
		waitFor(() -> fav.getAdapter().getCount() == 0);
	}

	/** Types a name into the create or rename dialog and confirms it. */
	private static void name(AlertDialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.ms_creat_item)).setText(name);
		// The dialog's EditText is filled before OK so the dialog reads the new name when
		// confirming.
		ok(dialog);
	}

	/** The create dialog that the playlist screen's "add" footer opens. */
	private static AlertDialog create(MyCustomPager lists) {
		// The add footer of the playlist list opens the create dialog.
		lists.findViewById(R.id.ms_add).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void hold(ListView l, int row) {
		// Calls the long-click listener directly with a null view and the row as id, as a long
		// press on that row would.
		l.getOnItemLongClickListener().onItemLongClick(l, null, row, row);
		idle();
	}

	/** The rows of a list's table, or -1 when there is none. */
	/** The one custom list, "Mix", holding the song at path (library id 1). */
	private void mixHolding(String path) {
		// createTable("Mix") yields table aMix, the name insert2 and tableRows use; the playlist
		// setting lists names, each followed by a comma.
		CustomListStore store = new CustomListStore(home);
		store.createTable("Mix");
		AppSettings.getInstance().setPlaylist("Mix,", home);
		ContentValues v = new ContentValues();
		v.put("m_sid", 1);
		v.put("m_fpath", path);
		store.insert2("aMix", v);
	}

	private int tableRows(String table) {
		Cursor c = new CustomListStore(home).query2(table, null, null, null, null);
		// query2 gives null when the table is missing, so -1 tells a dropped table from an empty
		// one, which gives 0.
		int n = c == null ? -1 : c.getCount();
		if (c != null) {
			c.close();
		}
		return n;
	}

	@Test
	public void playlistsAreCreatedCheckedRenamedAndDeleted() throws Exception {
		MyCustomPager lists = open(5, MyCustomPager.class);
		ListView l = (ListView) lists.findViewById(R.id.ms_list);
		// A hyphen makes the name illegal and no list is created.
		name(create(lists), "bad-name");
		assertEquals("Name illegal", ShadowToast.getTextOfLatestToast());
		// "Rock music" is kept as "Rock mus" with table aRockmus, spaces removed, so "Rockmus"
		// maps to the same table and is refused.
		name(create(lists), "Rock music");
		name(create(lists), "Rockmus"); // the same table as "Rock mus"
		assertEquals("Listname is already exist", ShadowToast.getTextOfLatestToast());
		// Two adapter entries: the one list and the add footer.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Rock mus", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.ms_list_item)).getText().toString());
		assertFalse(l.getAdapter().isEnabled(1)); // the "add" footer is no list row
		assertEquals("Rock mus,", AppSettings.getInstance().getPlaylist());
		assertEquals(0, tableRows("aRockmus"));
		// Long-press menu item 0 renames; renaming to Jazz drops aRockmus, creates aJazz and
		// updates the setting.
		hold(l, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		name(ShadowAlertDialog.getLatestAlertDialog(), "Jazz");
		assertEquals("Jazz,", AppSettings.getInstance().getPlaylist());
		assertEquals(-1, tableRows("aRockmus"));
		assertEquals(0, tableRows("aJazz"));
		// Item 1 deletes the list: only the footer remains, the setting empties and aJazz is
		// dropped.
		hold(l, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("", AppSettings.getInstance().getPlaylist());
		assertEquals(-1, tableRows("aJazz"));
	}

	@Test
	public void songMenuAddsASongToAListWhereItsMenuDeletesIt() throws Exception {
		String one = song("One", "Ann", "First", "pop");
		MyCustomPager lists = open(5, MyCustomPager.class);
		// "My list" maps to table aMylist.
		name(create(lists), "My list");
		ListView all = rows(open(0, SongsPager_1.class), 1);
		AlertDialog choose = menu(all, 0, 5);
		// Entry 1 is the new list; entry 0 is Favorites.
		shadowOf(choose).clickOnItem(1);
		ok(choose);
		assertEquals(1, tableRows("aMylist"));
		ListView l = (ListView) lists.findViewById(R.id.ms_list);
		tap(l, 0);
		MyCustomListPager_1 songs = next(lists, MyCustomListPager_1.class);
		ListView in = rows(songs, 1);
		assertEquals(one, cell(in, 0, "m_fpath"));
		// Item 1 of the list's song menu removes the song from the list only: the file and the
		// library row stay.
		ok(menu(in, 0, 1));
		waitFor(() -> in.getAdapter().getCount() == 0);
		assertTrue(new File(one).exists());
		assertEquals(1, count(null));
	}

	/** Ticks and unticks entries of a song's add-to-list dialog in turn, then confirms. */
	private static void addToLists(ListView l, int... entries) {
		// Each click toggles an entry, so an even number of clicks leaves it as it was and an odd
		// number flips it.
		AlertDialog choose = menu(l, 0, 5);
		for (int entry : entries) {
			shadowOf(choose).clickOnItem(entry);
		}
		ok(choose);
	}

	@Test
	public void eachListsAddToListDialogAppliesTheLastTickOfEachEntry() throws Exception {
		String one = song("One", "Ann", "First", "pop");
		played(one, System.currentTimeMillis());
		ContentValues v = new ContentValues();
		v.put("m_sid", 1);
		v.put("songname", "One");
		v.put("fpath", one);
		home.getContentResolver().insert(DownloadedUris.baseUri, v);
		CustomListStore store = new CustomListStore(home);
		store.createTable("Mix");
		store.createTable("Gym");
		// One already sits in Mix, so the list's songs screen has a row.
		AppSettings.getInstance().setPlaylist("Mix,Gym,", home); // the dialog: Favorites, Mix, Gym
		v = new ContentValues();
		v.put("m_sid", 1);
		v.put("m_title", "One");
		v.put("m_fpath", one);
		store.insert2("aMix", v);
		MyCustomPager lists = open(5, MyCustomPager.class);
		// The started intent stays queued on the lists screen until next reads it; the open calls
		// between use other activities.
		tap((ListView) lists.findViewById(R.id.ms_list), 0);
		ArtistPager_1 pager = open(1, ArtistPager_1.class);
		// Seven screens, each showing One as its only row.
		Activity[] screens = { open(0, SongsPager_1.class), group(pager, 0, 1, "Ann"), group(pager, 1, 1, "First"),
				group(pager, 2, 1, "pop"), open(2, RecentPager_1.class), open(4, MydownloadPager_1.class),
				next(lists, MyCustomListPager_1.class) };
		for (Activity screen : screens) {
			ListView l = rows(screen, 1);
			// Favorites clicked twice and Gym twice end unticked, so nothing is written.
			addToLists(l, 0, 0, 2, 2);
			assertEquals(0, count("m_favorite=1"));
			assertEquals(0, tableRows("aGym"));
			// Three clicks leave Gym ticked and One is added; the table is then emptied for the
			// next screen.
			addToLists(l, 2, 2, 2);
			assertEquals(1, tableRows("aGym"));
			store.delete2("aGym", null, null);
		}
		v = new ContentValues();
		v.put("m_favorite", 1);
		// Marking every song a favourite puts One on the favourites screen, which is checked last.
		home.getContentResolver().update(AllSongUris.baseUri, v, null, null);
		ListView fav = rows(open(3, MyFavoritesPager_1.class), 1);
		// On this screen Favorites is already ticked, so entry 2 is still Gym and the same parity
		// rule holds.
		addToLists(fav, 2, 2);
		assertEquals(0, tableRows("aGym"));
		addToLists(fav, 2, 2, 2);
		assertEquals(1, tableRows("aGym"));
	}

	@Test
	public void aListScreenMadeAgainEndsItsOldQueryThreadAndStillShowsItsSongs() throws Exception {
		String one = song("One", "Ann", "First", "pop");
		mixHolding(one);
		MyCustomPager lists = open(5, MyCustomPager.class);
		tap((ListView) lists.findViewById(R.id.ms_list), 0);
		ActivityController<MyCustomListPager_1> mix = Robolectric.buildActivity(MyCustomListPager_1.class,
				shadowOf(lists).getNextStartedActivity()).setup();
		rows(mix.get(), 1);
		// The query thread is static, so the old one must be read before recreate replaces it.
		HandlerThread old = SongListFragment3.asyncThread;
		mix.recreate();
		// After recreate the old thread must stop within 20 seconds, and the new screen must still
		// load One.
		old.join(20000);
		assertFalse(old.isAlive());
		assertEquals(one, cell(rows(mix.get(), 1), 0, "m_fpath"));
	}

	@Test
	public void deleteTakesTheFileOnlyWhenTicked() throws Exception {
		String one = song("One", "Ann", "First", "pop");
		String two = song("Two", "Bob", "Second", "rock");
		mixHolding(one);
		SongsPager_1 songs = open(0, SongsPager_1.class);
		ListView l = rows(songs, 2);
		// Row 0, Two, plays and the player screen is built, so deleting Two must broadcast
		// "delete.current.play".
		Robolectric.buildActivity(PlayerPager.class, play(songs, 2)).setup(); // Two plays: the player is told it goes
		Host.runServices();
		// Menu item 1 deletes; confirming with the box unticked drops the library row but keeps
		// the file.
		ok(menu(l, 0, 1));
		assertTrue(shadowOf(home.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "delete.current.play".equals(i.getAction())));
		waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals(0, count("m_fpath=?", two));
		assertTrue(new File(two).exists());
		// Ticking the box also deletes the file and removes One from aMix.
		AlertDialog delete = menu(l, 0, 1);
		((CheckBox) delete.findViewById(R.id.dia_del_mcheck)).setChecked(true);
		ok(delete);
		waitFor(() -> l.getAdapter().getCount() == 0);
		assertFalse(new File(one).exists());
		assertEquals(0, tableRows("aMix")); // and from the lists
	}

	@Test
	public void songMenuSetsTheRingtoneNotificationAndAlarm() throws Exception {
		String one = song("One", "Ann", "First", "pop");
		ContentValues media = new ContentValues();
		media.put(MediaStore.MediaColumns.DATA, one);
		// A MediaStore row for the file gives the URI each set-as choice must store.
		Uri row = home.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(one), media);
		ListView l = rows(open(0, SongsPager_1.class), 1);
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < 3; i++) {
			// Menu item 2 opens the picker, whose items 0, 1 and 2 are ringtone, notification and
			// alarm.
			AlertDialog pick = menu(l, 0, 2);
			shadowOf(pick).clickOnItem(i);
			ok(pick);
			assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(home, types[i]));
		}
	}

	@Test
	public void eachListsSetAsKeepsTheDefaultsUntilTheSongHasAMediaRow() throws Exception {
		String one = song("One", "Ann", "First", "pop"); // not yet scanned: no media store row
		ContentValues v = new ContentValues();
		v.put("m_favorite", 1);
		// Favourite, download and history rows make One appear on every list screen.
		home.getContentResolver().update(AllSongUris.baseUri, v, null, null);
		v = new ContentValues();
		v.put("m_sid", 1);
		v.put("songname", "One");
		v.put("fpath", one);
		home.getContentResolver().insert(DownloadedUris.baseUri, v);
		v = new ContentValues();
		v.put("m_sid", 1);
		v.put("hp_songname", "One");
		v.put("hp_atist", "Ann");
		v.put("hp_album", "First");
		v.put("hp_fpath", one);
		v.put("hp_timestamp", 1L);
		home.getContentResolver().insert(HistoryUris.baseUri, v);
		MyCustomPager lists = open(5, MyCustomPager.class);
		name(create(lists), "Mix");
		SongsPager_1 all = open(0, SongsPager_1.class);
		AlertDialog choose = menu(rows(all, 1), 0, 5);
		shadowOf(choose).clickOnItem(1);
		ok(choose);
		tap((ListView) lists.findViewById(R.id.ms_list), 0);
		List<Activity> screens = new ArrayList<>(Arrays.asList(all, next(lists, MyCustomListPager_1.class),
				open(3, MyFavoritesPager_1.class), open(4, MydownloadPager_1.class), open(2, RecentPager_1.class)));
		ArtistPager_1 pager = open(1, ArtistPager_1.class);
		String[] group = { "Ann", "First", "pop" };
		for (int page = 0; page < 3; page++) {
			screens.add(group(pager, page, 1, group[page]));
		}
		// Any URI other than the media row would do; each failed set must leave it in place.
		Uri before = Uri.parse("content://media/internal/audio/media/9");
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int type : types) {
			RingtoneManager.setActualDefaultRingtoneUri(home, type, before);
		}
		// Failures are collected and asserted once at the end, so one run names every failing
		// screen and choice.
		List<String> wrong = new ArrayList<>();
		for (Activity screen : screens) {
			ListView l = rows(screen, 1);
			for (int i = 0; i < 3; i++) {
				AlertDialog pick = menu(l, 0, 2);
				shadowOf(pick).clickOnItem(i);
				ok(pick);
				// Without a media row, each choice must keep the default and toast "File error".
				if (!before.equals(RingtoneManager.getActualDefaultRingtoneUri(home, types[i]))
						|| !"File error".equals(ShadowToast.getTextOfLatestToast())) {
					wrong.add(screen.getClass().getSimpleName() + " " + i);
				}
			}
		}
		// Once scanned, each list sets it; OK on the picker's preselected first row, after an alarm, sets the ringtone.
		ContentValues media = new ContentValues();
		media.put(MediaStore.MediaColumns.DATA, one);
		Uri row = home.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(one), media);
		for (Activity screen : screens) {
			// Each screen already shows its row from the first pass, so no waiting is needed.
			ListView l = list(screen);
			AlertDialog pick = menu(l, 0, 2);
			shadowOf(pick).clickOnItem(2);
			ok(pick);
			RingtoneManager.setActualDefaultRingtoneUri(home, RingtoneManager.TYPE_RINGTONE, before);
			ok(menu(l, 0, 2));
			// After the alarm choice, OK with no item clicked must set the ringtone to the new
			// media row.
			if (!row.equals(RingtoneManager.getActualDefaultRingtoneUri(home, RingtoneManager.TYPE_RINGTONE))) {
				wrong.add(screen.getClass().getSimpleName() + " first row");
			}
		}
		assertEquals("[]", wrong.toString());
	}
}
