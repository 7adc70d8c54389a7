package com.obsatix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.After;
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
import com.obsatix.mmdhoopoe.library_manager.CacheUris;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;
import com.obsatix.mmdhoopoe.player.storage.StoragePaths;
import com.obsatix.search.tasks.SongInfo;
import com.sun.net.httpserver.HttpServer;

/**
 * Streaming a search result, from the home grid against the web stand-in: the player in
 * online mode, lyrics and cover, keeping or caching the whole file, the cached-songs list, errors.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {

	private Main_pager0 home;
	/** The result streamed last. */
	private SongInfo song;
	/** The stream's broadcasts, in the order the app's main thread hears them. */
	private final List<Intent> heard = new ArrayList<>();

	@After
	public void stopStream() {
		// Null when the test streamed nothing; stopping keeps playback from running into the next
		// test.
		if (PlaybackController.service != null) {
			PlaybackController.service.stopPlaybackSafely();
		}
		Host.settle();
	}

	@Test
	public void streamPlaysOnlineOnceTheThresholdIsCachedAndPausesAndPlays() {
		PlayerPager player = player(stream(search("love"), 0, u -> u));
		// the player starts as the read that brings the cache to 128 KB is written, not before
		int p = 0;
		while (!StreamingMediaPlaybackService.ACTION_PRELOAD_COMPLETE.equals(heard.get(p).getAction())) {
			p++;
		}
		int started = p;
		// kb looks forward from p, so at least one broadcast has to follow the preload one.
		waitFor(() -> heard.size() > started + 1);
		// For example, 120 KB read just before the player starts and 136 KB just after.
		assertTrue(kb(heard, p, -1) < 128 && kb(heard, p, 1) >= 128);
		assertEquals(song.title, text(player, R.id.tvSongName_search));
		assertEquals(song.artist, text(player, R.id.tvArtist_search));
		assertEquals(View.VISIBLE, player.findViewById(R.id.online_playboard).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.progress_pannel).getVisibility());
		assertTrue(PlaybackController.service.isPlayingNow());
		// the time stands while paused and moves on while playing
		String paused = after(player, 3);
		player.findViewById(R.id.btn_pause_search).performClick();
		assertFalse(PlaybackController.service.isPlayingNow());
		assertEquals(paused, after(player, 3));
		player.findViewById(R.id.btn_play_search).performClick();
		assertTrue(PlaybackController.service.isPlayingNow());
		assertNotEquals(paused, after(player, 3));
	}

	@Test
	public void playerShowsTheLyricsAndTheCoverOfAnotherResult() {
		PlayerPager player = player(stream(search("love"), 1, u -> u));
		TextView lyric = (TextView) player.findViewById(R.id.Lyric_search);
		waitFor(() -> lyric.getText().toString().startsWith("[ti:" + song.title + "]\n[ar:" + song.artist + "]"));
		assertTrue(lyric.getText().toString().contains("\n[00:05.00]"));
		ImageView cover = (ImageView) player.findViewById(R.id.tvSongImg_search);
		waitFor(() -> cover.getDrawable() != null);
		// the stand-in's cover of that album: its colour comes from the album's name
		int h = song.album.hashCode();
		// Each channel is 64 plus 7 bits of the hash, so 64 to 191: for h = 0x00030201 the colour
		// is rgb(65, 66, 67).
		assertEquals(Color.rgb(64 + (h & 0x7F), 64 + ((h >> 8) & 0x7F), 64 + ((h >> 16) & 0x7F)),
				((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void aWholeStreamIsKeptInTheLibrary() throws IOException {
		stream(search("love"), 0, u -> u);
		waitFor(() -> heard.stream().anyMatch(i -> "download_complete".equals(i.getAction())));
		Cursor c = rows(AllSongUris.baseUri, "m_data_url=?", song.url);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(song.title, cell(c, "m_title"));
		assertEquals(song.artist, cell(c, "m_artist"));
		assertEquals(song.album, cell(c, "m_album"));
		File kept = new File(cell(c, "m_fpath"));
		// Kept under the song's title with ".mp3" in the download folder.
		assertEquals(new File(StoragePaths.getDownloadPath(home), song.title + ".mp3"), kept);
		// More than the 128 KB the player waits for, so the whole file was written, not just the
		// start.
		assertTrue(kept.length() > 128 * 1024);
		// every byte the server sent, from the first
		assertArrayEquals(Host.fetch(song.url), Files.readAllBytes(kept.toPath()));
		// The history and downloaded rows point at the library row by its _id.
		assertEquals(1, rows(HistoryUris.baseUri, "m_sid=? AND hp_fpath=?", cell(c, "_id"), kept.getPath()).getCount());
		assertEquals(1, rows(DownloadedUris.baseUri, "m_sid=? AND fpath=?", cell(c, "_id"), kept.getPath()).getCount());
		// the device's media scanner, asked through a MediaScannerConnection, adds it to the media store
		waitFor(() -> rows(MediaStore.Audio.Media.getContentUriForPath(kept.getPath()), MediaStore.MediaColumns.DATA + "=?",
				kept.getPath()).getCount() == 1);
	}

	/**
	 * A stream the server cuts short is fetched again and goes on where it stopped; a stream sent
	 * without a Content-Length (chunked) is played and kept: both kept files are whole.
	 */
	@Test
	public void aStreamCutShortOrWithoutALengthIsKeptWhole() throws IOException {
		Set<String> cut = ConcurrentHashMap.newKeySet();
		HttpServer server = Host.site(ex -> {
			String path = ex.getRequestURI().getPath(); // "/cut/song/3.mp3": the song's own path after the first part
			// "/cut/song/3.mp3" gives indexOf('/', 1) = 4 and so "/song/3.mp3".
			byte[] data = Host.fetch("http://songs.example" + path.substring(path.indexOf('/', 1)));
			// add returns true only once per path, so only the first request of each song is cut
			// short.
			boolean first = path.startsWith("/cut/") && cut.add(path);
			// A length of 0 makes the HttpServer send the body chunked.
			ex.sendResponseHeaders(200, path.startsWith("/chunked/") ? 0 : data.length);
			try (OutputStream out = ex.getResponseBody()) {
				// Half the bytes against the full declared length; the failure on close is
				// swallowed below.
				out.write(data, 0, first ? data.length / 2 : data.length);
			} catch (IOException cutShort) {
				// the first answer ends halfway
			}
		});
		try {
			String at = Host.address(server);
			SearchResultFragment results = search("love");
			stream(results, 0, u -> at + "/cut" + pathOf(u));
			SongInfo first = song;
			waitFor(() -> heard.stream().filter(i -> "download_complete".equals(i.getAction())).count() == 1);
			int other = 1;
			// Rows with the same title are skipped, since both files are kept as title plus
			// ".mp3".
			while (results.resultAdapter.getSearchItem(other).title.equals(first.title)) {
				other++; // another song, kept under another name
			}
			stream(results, other, u -> at + "/chunked" + pathOf(u));
			waitFor(() -> heard.stream().filter(i -> "download_complete".equals(i.getAction())).count() == 2);
			// song is now the second stream.
			for (SongInfo s : new SongInfo[] { first, song }) {
				assertArrayEquals(Host.fetch(s.url), Files.readAllBytes(new File(StoragePaths.getDownloadPath(home), s.title + ".mp3").toPath()));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void streamingAKeptSongAgainLeavesTheKeptFile() {
		SearchResultFragment results = search("love");
		stream(results, 0, u -> u);
		waitFor(() -> heard.stream().anyMatch(i -> "download_complete".equals(i.getAction())));
		File kept = new File(StoragePaths.getDownloadPath(home), song.title + ".mp3");
		long length = kept.length();
		stream(results, 0, u -> u);
		waitFor(() -> heard.stream().filter(i -> StreamingMediaPlaybackService.ACTION_DOWNLOAD_COMPLETE.equals(i.getAction())).count() == 2);
		// Streaming a kept song again leaves the kept file's length as it was.
		assertEquals(length, kept.length());
	}

	@Test
	public void cachedStreamsAreListedMovedToTheLibraryAndDeleted() {
		launch();
		// With "issave" off, streams are cached, not kept in the library; commit writes before the
		// search.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("issave", false).commit();
		SearchResultFragment results = search("love");
		stream(results, 0, u -> u);
		SongInfo first = song;
		// Waiting here keeps the two streams' cache rows in a known order.
		waitFor(() -> rows(CacheUris.baseUri, null).getCount() == 1);
		int other = 1;
		while (results.resultAdapter.getSearchItem(other).title.equals(first.title)) {
			other++; // another song, not the same one from another source
		}
		stream(results, other, u -> u);
		waitFor(() -> rows(CacheUris.baseUri, null).getCount() == 2);
		// Cached under the title with ".dat".
		File cached = new File(StoragePaths.getCachePath(), song.title + ".dat");
		assertTrue(cached.isFile());
		assertEquals(0, rows(AllSongUris.baseUri, null).getCount());

		// Grid position 2, then menu position 4, lead to the cached-songs list.
		shadowOf((GridView) home.findViewById(R.id.mgrid)).performItemClick(2);
		LibraryPager1 library = open(home, LibraryPager1.class);
		ListView menu = ((ListFragment) library.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
		shadowOf(menu).performItemClick(4);
		MydownloadPager_1 downloads = open(library, MydownloadPager_1.class);
		ListView list = ((ListFragment) downloads.getSupportFragmentManager().findFragmentById(R.id.stream_cached)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// a folder of that name is in the way: the move fails and says so, the song stays cached
		File moved = new File(StoragePaths.getCachePath(), song.title + ".mp3");
		// A folder at the move's target name makes the move fail.
		assertTrue(moved.mkdir());
		tap(list, 0, 0);
		assertEquals("move failed", ShadowToast.getTextOfLatestToast());
		assertTrue(cached.isFile());
		assertEquals(2, rows(CacheUris.baseUri, null).getCount());
		assertEquals(0, rows(AllSongUris.baseUri, null).getCount());
		// Removed so the next move can succeed.
		assertTrue(moved.delete());
		// newest first: the second stream, moved to the library as an .mp3
		tap(list, 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(moved.isFile() && !cached.exists());
		assertEquals(1, rows(AllSongUris.baseUri, "m_fpath=? AND m_artist=?", moved.getPath(), song.artist).getCount());
		assertEquals(1, rows(DownloadedUris.baseUri, "fpath=?", moved.getPath()).getCount());
		// the first one deleted from the list after the confirmation
		tap(list, 0, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, rows(CacheUris.baseUri, "songname=?", first.title).getCount());
	}

	@Test
	public void aSlowStreamShowsTheBufferingPanelUntilMoreHasArrivedAndKeepsAUserPause() {
		PlayerPager player = player(stream(search("love"), 0, u -> u.replace("/song/", "/song/slow/")));
		View panel = player.findViewById(R.id.progress_pannel);
		// the player reaches the end of what has arrived
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		player.findViewById(R.id.btn_pause_search).performClick();
		waitFor(() -> panel.getVisibility() == View.GONE);
		// The user's pause holds after the panel closes.
		assertFalse(PlaybackController.service.isPlayingNow());
	}

	@Test
	public void aStreamTheServerRefusesEndsWithTheFailureToast() {
		// "/song/999" replaces the song's number with one the server has no file for.
		NetStreamStarterActivity starter = stream(search("love"), 0, u -> u.replaceFirst("/song/\\d+", "/song/999"));
		assertEquals("Fail. Try others", ShadowToast.getTextOfLatestToast());
		// No player is opened after the failure.
		assertNull(shadowOf(starter).getNextStartedActivity());
	}

	/** Launches the app and listens to the stream's broadcasts. */
	private void launch() {
		home = Host.launch();
		// Listens for the literal "download_complete" and for the service's own actions; the tests
		// count each by the name they use.
		IntentFilter filter = new IntentFilter("download_complete");
		filter.addAction(StreamingMediaPlaybackService.ACTION_LOADING_DATA);
		filter.addAction(StreamingMediaPlaybackService.ACTION_PRELOAD_COMPLETE);
		filter.addAction(StreamingMediaPlaybackService.ACTION_DOWNLOAD_COMPLETE);
		home.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/** Home, SEARCH, the keyword searched; gives the results once some are shown. */
	private SearchResultFragment search(String keyword) {
		if (home == null) {
			launch();
		}
		shadowOf((GridView) home.findViewById(R.id.mgrid)).performItemClick(0);
		SearchresultActivity0 screen = open(home, SearchresultActivity0.class);
		SearchResultFragment f = (SearchResultFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		f.searchEdit.setText(keyword);
		f.rootView.findViewById(R.id.btn_search1).performClick();
		// More than 2 rows, so tests can choose another row than 0.
		waitFor(() -> f.resultAdapter != null && f.resultAdapter.getCount() > 2);
		return f;
	}

	/** Taps a result and chooses stream; link stands for the server's answer to its URL. Gives the starter once it is done. */
	private NetStreamStarterActivity stream(SearchResultFragment f, int row, UnaryOperator<String> link) {
		song = f.resultAdapter.getSearchItem(row);
		// Rewritten before the tap; song.url is what the tests later compare the kept bytes with.
		song.url = link.apply(song.url);
		tap((ListView) f.rootView.findViewById(R.id.list), row, 0);
		NetStreamStarterActivity starter = open(f.getActivity(), NetStreamStarterActivity.class);
		Host.runServices();
		waitFor(starter::isFinishing);
		return starter;
	}

	private static PlayerPager player(NetStreamStarterActivity starter) {
		return open(starter, PlayerPager.class);
	}

	/** Opens the Activity that from last started, as the system would. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Lets the start the last action posted reach the shadow.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps a row of a list, then an item of the menu it opens. */
	private static void tap(ListView list, int row, int item) {
		shadowOf(list).performItemClick(row);
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/** The player's time after some seconds more. */
	private static String after(Activity player, int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		return text(player, R.id.CurrentTime_search);
	}

	/** total_kb_read of the nearest LOADING_DATA broadcast from index at, looking in direction step. */
	private static int kb(List<Intent> sent, int at, int step) {
		// The index is stepped before it is read, so the broadcast at at itself is never taken.
		do {
			at += step;
		} while (!StreamingMediaPlaybackService.ACTION_LOADING_DATA.equals(sent.get(at).getAction()));
		return sent.get(at).getIntExtra("total_kb_read", -1);
	}

	/** The path of a URL. */
	private static String pathOf(String url) {
		// The raw path keeps any percent escapes as sent.
		return java.net.URI.create(url).getRawPath();
	}


	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Cursor rows(Uri uri, String where, String... args) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null);
	}

	private static String cell(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static void waitFor(BooleanSupplier done) {
		// Fails after 20 seconds, idling the main looper every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
