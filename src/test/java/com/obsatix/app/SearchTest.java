/*
 * Drives the app's online search under Robolectric, reading results back as
 * "title|artist|album|size" strings. Screen tests tap the home grid's first tile, type a keyword,
 * tap search and wait until the fragment's four source tasks (ttdt, jd, getTune, pleer) are
 * finished. Other tests run one source task directly and record its callbacks in a Recorder to
 * check parsing and next-page links. Every wait polls with short sleeps and main-looper idling,
 * bounded at 20 seconds, because tasks work on background threads while their results are
 * delivered through the main looper.
 */
package com.obsatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.host.Host;
import com.obsatix.search.tasks.CacheFlags;
import com.obsatix.search.tasks.FallbackSearchTask;
import com.obsatix.search.tasks.GetTuneTask;
import com.obsatix.search.tasks.SearchInfo;
import com.obsatix.search.tasks.SearchListener;
import com.obsatix.search.tasks.SongInfo;
import com.obsatix.search.tasks.TrackResolveTask;
import com.sun.net.httpserver.HttpServer;

/** Online search from the home screen's SEARCH tile, against the web stand-in (stubs/catalogue.tsv). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void letBackgroundWorkEnd() {
		Host.settle();
	}

	@Test
	public void searchShowsTheSongsOfEachSource() {
		SearchResultFragment f = open();
		List<String> rows = search(f, "river");
		// Each source finds the 4 river songs (short lists, shown when the source ends); GetTune and Pleer ran after TTDT and JD.
		assertEquals(rows.toString(), 16, rows.size());
		// Exact rows, counted over the 16: "Midnight River" shows twice with its album, once with
		// a lowercase "unknown album" and once more among the sized rows checked next.
		assertEquals(2, Collections.frequency(rows, "Midnight River|Blue Harbour|Night Drive|"));
		assertEquals(2, Collections.frequency(rows, "Moonlight River Love|Mira Sol|Paper Hearts|"));
		assertEquals(1, Collections.frequency(rows, "Midnight River|Blue Harbour|unknown album|"));
		// The sized rows have the album "Unknown album" and a size in MB, which a later test finds
		// on Pleer rows.
		assertEquals(4, rows.stream().filter(row -> row.matches(".*\\|Unknown album\\|[\\d.]+MB")).count());
		assertNotNull(f.getTuneTask);
		assertNotNull(f.pleerTask);
		// A second search runs every source again.
		List<String> city = search(f, "город");
		// Four rows, not 20: a new search replaces the list instead of adding to it.
		assertEquals(city.toString(), 4, city.size());
		assertEquals(2, Collections.frequency(city, "Ночной город|Северный ветер|Огни|"));
		assertTrue(city.contains("Ночной город|Северный ветер|unknown album|"));
		assertTrue(city.stream().anyMatch(row -> row.startsWith("Ночной город|Северный ветер|Unknown album|")));
	}

	@Test
	public void nextPageBringsEachSourcesNextPageUntilNoneIsLeft() {
		SearchResultFragment f = open();
		View footer = f.rootView.findViewById(R.id.FooterBar);
		List<String> first = search(f, "love");
		// A visible footer means at least one source linked a further page.
		assertEquals(View.VISIBLE, footer.getVisibility());
		// TTDT shows every love song, JD a full page of 25: the next page brings JD's rest (then seen twice).
		f.footer.nextButton.performClick();
		settle(f);
		List<String> second = rows(f);
		// Rows seen once on the first page must be seen exactly twice after the next page. The
		// count keeps the check from passing with no such rows.
		int onceBefore = 0;
		for (String row : first) {
			if (Collections.frequency(first, row) == 1) {
				onceBefore++;
				assertEquals(row, 2, Collections.frequency(second, row));
			}
		}
		assertTrue(onceBefore > 5);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Further pages (GetTune's, then Pleer's) until no source links one; Pleer rows have a size and no album.
		for (int i = 0; i < 10 && footer.getVisibility() == View.VISIBLE; i++) {
			f.footer.nextButton.performClick();
			settle(f);
		}
		assertEquals(View.GONE, footer.getVisibility());
		List<String> last = rows(f);
		assertTrue(last.size() > second.size());
		String pleer = "|" + f.getString(R.string.UNKNOWN_ALBUM) + "|";
		assertTrue(last.stream().anyMatch(row -> row.contains(pleer) && row.matches(".*\\|[\\d.]+MB")));
		// With the footer gone, another click must add no rows.
		f.footer.nextButton.performClick();
		settle(f);
		assertEquals(last.size(), rows(f).size());
	}

	@Test
	public void noResultEmptyKeywordAndNoNetwork() {
		SearchResultFragment f = open();
		ConnectivityManager cm = (ConnectivityManager) f.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		f.searchEdit.setText("love");
		f.rootView.findViewById(R.id.btn_search1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("no network", ShadowToast.getTextOfLatestToast());
		// Without a network the search stops before it builds an adapter or a TTDT task.
		assertNull(f.resultAdapter);
		assertNull(f.ttdtTask);
		// The connectivity broadcast (NetworkChangeReceiver) stops the spinner the search left showing.
		assertTrue(f.progressDialog.isShowing());
		ShadowToast.reset();
		f.getActivity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(f.progressDialog.isShowing());
		assertEquals("no network", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		// A keyword nothing matches leaves no adapter or an empty one. Either way `rows` gives an
		// empty list, and no page link means the footer stays gone.
		assertEquals(List.of(), search(f, "zzzz"));
		assertFalse(f.progressDialog.isShowing());
		assertEquals(View.GONE, f.rootView.findViewById(R.id.FooterBar).getVisibility());
		search(f, "");
		assertEquals("can not input null", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachSourceParsesItsPageAndLinksTheNext() {
		Context context = Host.launch();
		assertEquals(1, CacheFlags.altMode); // engine "2", the default: FallbackSearchTask asks the one source named
		// TTDT in mode "1" with a keyword returns every love song. Its order is the reference that
		// the other sources' pages are checked against.
		List<SongInfo> all = run("TTDT", context, "1", "love").tracks;
		assertTrue(all.size() > 30);
		assertEquals("Love on the River", all.get(0).title);
		assertEquals("Blue Harbour", all.get(0).artist);
		assertEquals("Night Drive", all.get(0).album);
		assertTrue(all.get(0).url.endsWith(".mp3"));
		for (String source : new String[] { "JD", "GOR", "Pleer", "GetTune" }) {
			Recorder page1 = run(source, context, "1", "love");
			SearchInfo p = page1.page;
			// Each source keeps its next link in a different field. The first non-null one is
			// taken, in the order jdNextPageUrl, nextPageUrl, otherSourceNext.
			String next = p.jdNextPageUrl != null ? p.jdNextPageUrl : p.nextPageUrl != null ? p.nextPageUrl : p.otherSourceNext;
			assertNotNull(source, next);
			// Mode "2" takes a next-page link in place of a keyword.
			Recorder page2 = run(source, context, "2", next);
			// Page 2 must begin where page 1 ended in the full list. For example, a first page of
			// 25 means page 2's first track equals all.get(25).
			SongInfo after = all.get(page1.tracks.size());
			assertEquals(source, after.title, page2.tracks.get(0).title);
			assertEquals(source, after.artist, page2.tracks.get(0).artist);
			assertEquals(source, all.get(0).title, page1.tracks.get(0).title);
		}
	}

	@Test
	public void lastPagesAndOddItemsKeepTheirTracks() throws Exception {
		Context context = Host.launch();
		// TTDT at 10 a page: 32 love songs make 4 pages, and page 3 links the last one, which has 2.
		Recorder third = run("TTDT", context, "2", "http://search.example/v2/songs/search?size=10&page=3&q=love");
		assertEquals(10, third.tracks.size());
		assertNotNull(third.page.ttdtNextPageUrl);
		assertEquals(2, run("TTDT", context, "2", third.page.ttdtNextPageUrl).tracks.size());
		// A GetTune track without a duration (it shows a bitrate only) is listed with none, not page text.
		HttpServer site = Host.pages(path -> {
			StringBuilder b = new StringBuilder("<html><body><ul class=\"playlist\">");
			// Ten tracks; only i == 3 lacks the playlist-duration span, so it carries a bitrate
			// alone.
			for (int i = 1; i <= 10; i++) {
				b.append("<li class=\"track\"><a class=\"playlist-play\" data-mp3=\"http://songs.example/song/" + i + ".mp3\" data-duration=\"200\">"
						+ "</a><h2 class=\"playlist-name\"><b><a href=\"/artist/" + i + "\">Artist " + i + "</a></b> &mdash; <em><a href=\"/track/"
						+ i + "\">Song " + i + "</a></em></h2>" + (i == 3 ? "" : "<span class=\"playlist-duration\">3:20</span>")
						+ "<span class=\"playlist-bitrate\">320</span></li>");
			}
			return b.append("</ul></body></html>").toString().getBytes(Charset.forName("windows-1251"));
		});
		try {
			List<SongInfo> tracks = run("GetTune", context, "2", Host.address(site) + "/?a=music&q=song&page=1").tracks;
			assertEquals(10, tracks.size());
			assertEquals("Song 3", tracks.get(2).title);
			assertEquals("Artist 3", tracks.get(2).artist);
			// Index 2 is the track built with i == 3.
			assertNull(tracks.get(2).duration);
			assertEquals("3:20", tracks.get(3).duration);
		} finally {
			// Stopped in finally, so the server is shut down even when an assertion fails.
			site.stop(0);
		}
		// A link resolved without its names is handed on as it is.
		List<String> resolved = new ArrayList<>();
		// The callback receives a String array; only its first element is recorded.
		new TrackResolveTask(s -> resolved.add(s[0])).execute(new String[] { "http://songs.example/song/1.mp3" });
		long end = System.currentTimeMillis() + 20000;
		while (resolved.isEmpty() && System.currentTimeMillis() < end) {
			pause();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(List.of("http://songs.example/song/1.mp3"), resolved);
	}

	@Test
	public void aDownloadIsQueuedUnderTheNamesListed() {
		SearchResultFragment f = open();
		List<String> rows = search(f, "pepper");
		assertTrue(rows.toString(), rows.get(0).startsWith("Salt + Pepper|Spice Rack|"));
		// The queue's row count beforehand, so the new row is expected at index `before`.
		int before = queued().size();
		((ListView) f.rootView.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Item 1 of the dialog the row tap opens; this test expects that choice to add to the
		// download queue.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		long end = System.currentTimeMillis() + 20000;
		while (queued().size() == before && System.currentTimeMillis() < end) {
			pause();
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Salt + Pepper|Spice Rack", queued().get(before));
	}

	/** The download queue's rows as title|artist. */
	private static List<String> queued() {
		List<String> rows = new ArrayList<>();
		// A null projection returns every column, so the title and artist columns are looked up by
		// name.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadQueue.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndexOrThrow("title")) + "|" + c.getString(c.getColumnIndexOrThrow("artist")));
		}
		c.close();
		return rows;
	}

	/** Home screen -> SEARCH tile -> the search screen the tap starts. */
	private static SearchResultFragment open() {
		Main_pager0 home = Host.launch();
		GridView grid = (GridView) home.findViewById(R.id.mgrid);
		// Tile 0 is SEARCH. performItemClick needs a row view, so one is built from the grid's
		// adapter.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Robolectric only records a started Intent, so the activity is built from that Intent
		// here.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchresultActivity0.class.getName(), next.getComponent().getClassName());
		SearchresultActivity0 screen = Robolectric.buildActivity(SearchresultActivity0.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		// The search screen's fragment sits in android.R.id.content.
		return (SearchResultFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static List<String> search(SearchResultFragment f, String keyword) {
		f.searchEdit.setText(keyword);
		f.rootView.findViewById(R.id.btn_search1).performClick();
		settle(f);
		return rows(f);
	}

	/** Idles the main looper until every task the screen started has finished (bounded). */
	private static void settle(SearchResultFragment f) {
		long end = System.currentTimeMillis() + 20000;
		// Idling first lets the work posted by the click run, so the tasks exist before their
		// status is checked.
		ShadowLooper.idleMainLooper();
		// A task that was never made (null) counts as done.
		while (!(done(f.ttdtTask) && done(f.jdTask) && done(f.getTuneTask) && done(f.pleerTask))) {
			assertTrue("search tasks still running", System.currentTimeMillis() < end);
			pause();
			ShadowLooper.idleMainLooper();
		}
	}

	private static boolean done(AsyncTask<?, ?, ?> task) {
		// A task counts as finished only at FINISHED; PENDING or RUNNING keeps the wait going.
		return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
	}

	/** Each row as the list shows it: title|artist|album|size. */
	private static List<String> rows(SearchResultFragment f) {
		ListView list = (ListView) f.rootView.findViewById(R.id.list);
		List<String> rows = new ArrayList<>();
		// A null adapter gives an empty list rather than failing.
		for (int i = 0; f.resultAdapter != null && i < f.resultAdapter.getCount(); i++) {
			View row = f.resultAdapter.getView(i, null, list);
			StringBuilder b = new StringBuilder();
			for (int id : new int[] { R.id.Song, R.id.Artist, R.id.Album, R.id.Size }) {
				// A separator goes only between columns, so an empty Size column yields a row such
				// as "A|B|C|".
				b.append(b.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(b.toString());
		}
		return rows;
	}

	/** Runs a source's task for (mode, keyword or next link) and gives what it handed its listener. */
	@SuppressWarnings("unchecked")
	private static Recorder run(String source, Context context, String mode, String arg) {
		Recorder r = new Recorder();
		// GetTune has its own task class; every other source name goes to FallbackSearchTask.
		AsyncTask<String, ?, ?> task = source.equals("GetTune") ? new GetTuneTask(r) : new FallbackSearchTask(r, source, context);
		task.execute(mode, arg);
		long end = System.currentTimeMillis() + 20000;
		// Waits for onSearchFinished rather than for the task's status, so every track and page
		// callback has already been recorded.
		while (!r.finished) {
			assertTrue("task still running", System.currentTimeMillis() < end);
			pause();
			ShadowLooper.idleMainLooper();
		}
		return r;
	}

	private static void pause() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the interrupt is not lost.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A listener that keeps each track in arrival order and the page info from the last onPage
	 * call.
	 */
	static class Recorder implements SearchListener {
		final List<SongInfo> tracks = new ArrayList<>();
		SearchInfo page;
		boolean finished;

		public void onSearchStart() {
		}

		public void onPage(SearchInfo info) {
			// A later onPage call replaces an earlier one.
			page = info;
		}

		public void onTrack(SongInfo song) {
			tracks.add(song);
		}

		public void onSearchFinished() {
			finished = true;
		}
	}
}
