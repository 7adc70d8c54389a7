/*
 * Opens the charts screen from the home grid and taps its rows to open chart lists (Chartlist) or
 * tag lists (SgTaglist). It waits for each list's load task to finish, then reads its rows as
 * "rank|title|artist" strings and checks them against stubs/catalogue.tsv. Two tests serve their
 * own HTML through Host.pages and point the chart or tag base URL preference at it, covering both
 * table layouts and pages that hold no list. One test taps a song into SearchresultActivity and
 * checks which sources its results come from under each engine setting, and that Download queues
 * the song.
 */
package com.obsatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.host.Host;
import com.obsatix.search.tasks.SongInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Charts and tag lists from the home screen's CHARTS tile, against the web stand-in; a tapped song is searched on the one-source screen. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	/**
	 * Runs after every test so Host.settle can let the loads and searches the test started come to
	 * an end.
	 */
	@After
	public void letBackgroundWorkEnd() {
		Host.settle();
	}

	/** The charts screen as the app opens it: home screen, CHARTS tile. */
	private static ChartsActivity charts() {
		Main_pager0 home = Host.launch();
		((GridView) home.findViewById(R.id.mgrid)).performItemClick(null, 4, 4);
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(ChartsActivity.class, open).setup().get();
	}

	/** Taps chart row, opens the list screen it starts and waits for its page to load. */
	private static <T extends FragmentActivity> T open(ChartsActivity charts, int row, Class<T> screen) {
		ListView list = (ListView) charts.findViewById(R.id.lv_library);
		list.performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(charts).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		final T list2 = Robolectric.buildActivity(screen, intent).setup().get();
		final Fragment content = list2.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The list content is either PopularFragment, which holds task, or PopularFragment2, which
		// holds loadTask; the wait ends when that task is FINISHED.
		waitFor(() -> (content instanceof PopularFragment ? ((PopularFragment) content).task
				: ((PopularFragment2) content).loadTask).getStatus() == AsyncTask.Status.FINISHED);
		return list2;
	}

	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to 20 s of real time, idling the main looper so results posted from
		// background threads reach the UI.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.yield();
		}
		// One more idle runs what the finished task posted, before the last check.
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Rows as shown: "rank|title|artist". */
	private static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.popular);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null makes the adapter build each row fresh, so rows are read even if never
			// laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.Rank) + "|" + text(row, R.id.Title) + "|" + text(row, R.id.Artist));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Checks the rows are ranked songs of the catalogue, title and artist as it gives them. */
	private static void assertCatalogueSongs(List<String> rows, int count) throws Exception {
		List<String> catalogue = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"))) {
			String[] f = line.split("\t");
			// Skips lines starting with '#' and lines with fewer than two tab-separated fields;
			// each entry is "title|artist".
			if (!line.startsWith("#") && f.length > 1) {
				catalogue.add(f[0] + "|" + f[1]);
			}
		}
		assertEquals(rows.toString(), count, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			// Ranks count from 1 in order: row 0 must start "1. |", row 9 "10. |".
			assertTrue(rows.get(i), rows.get(i).startsWith((i + 1) + ". |"));
			// The text after the first '|' drops the rank, e.g. "3. |Song 4|Artist 4" gives "Song
			// 4|Artist 4".
			assertTrue(rows.get(i), catalogue.contains(rows.get(i).substring(rows.get(i).indexOf('|') + 1)));
		}
	}

	@Test
	public void chartsShowTheirRankedSongs() throws Exception {
		ChartsActivity charts = charts();
		List<String> western = rows(open(charts, 0, Chartlist.class));
		// Rows 0 and 3 are two different charts, 10 songs each, which must not show the same rows.
		List<String> billboard = rows(open(charts, 3, Chartlist.class));
		assertCatalogueSongs(western, 10);
		assertCatalogueSongs(billboard, 10);
		assertTrue(!western.equals(billboard));
	}

	@Test
	public void tagListsShowTheirRankedSongs() throws Exception {
		ChartsActivity charts = charts();
		// Rows 5 and 9 are two tag lists, 8 songs each, which must differ.
		List<String> country = rows(open(charts, 5, SgTaglist.class));
		List<String> rock = rows(open(charts, 9, SgTaglist.class));
		assertCatalogueSongs(country, 8);
		assertCatalogueSongs(rock, 8);
		assertTrue(!country.equals(rock));
	}

	@Test
	public void tappedSongIsSearchedByTheChosenEngineAndDownloads() {
		// "Chosen source only" (engine "2", the default) searches the source the spinner names, TTDT first; a pick searches again.
		SearchresultActivity screen = search(open(charts(), 1, Chartlist.class));
		assertEquals(Set.of("TTDT"), sources(screen, 0));
		((Spinner) screen.findViewById(R.id.source_spinner)).setSelection(2);
		settle(screen);
		assertEquals(Set.of("GOR"), sources(screen, 0));
		// A row's Download resolves its link and queues the song.
		((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Menu item 1 of a result row is Download.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> screen.resolveTask.getStatus() == AsyncTask.Status.FINISHED);
		Cursor queued = screen.getContentResolver().query(DownloadQueue.CONTENT_URI, null, null, null, null);
		// The song just queued is the last queue row.
		assertTrue(queued.moveToLast());
		assertEquals(screen.resultAdapter.getItemAt(0).title, queued.getString(queued.getColumnIndexOrThrow("title")));
		queued.close();

		// "Try each source in turn" (engine "1"): GetTune, the first, finds the song; the next page brings its next rows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("engine", "1").commit();
		SearchresultActivity screen2 = search(open(charts(), 7, SgTaglist.class));
		// The count before Next, so the rows Next adds can be checked apart from the first page.
		int first = screen2.resultAdapter.getCount();
		assertEquals(Set.of("GetTune"), sources(screen2, 0));
		screen2.findViewById(R.id.NextBtn).performClick();
		settle(screen2);
		assertTrue(screen2.resultAdapter.getCount() > first);
		assertEquals(Set.of("GetTune"), sources(screen2, first));
	}

	/** Taps the list's third song; the one-source search screen it opens searches its title. */
	private static SearchresultActivity search(FragmentActivity list) {
		ListView songs = (ListView) list.findViewById(R.id.popular);
		// The title is read before the tap, so the search screen can be checked for a result with
		// the same title.
		String title = text(songs.getAdapter().getView(2, null, songs), R.id.Title);
		songs.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchresultActivity.class.getName(), search.getComponent().getClassName());
		SearchresultActivity screen = Robolectric.buildActivity(SearchresultActivity.class, search).setup().get();
		settle(screen);
		assertTrue(title, screen.resultAdapter.items.stream().anyMatch(song -> title.equals(((SongInfo) song).title)));
		return screen;
	}

	private static void settle(SearchresultActivity screen) {
		ShadowLooper.idleMainLooper();
		// A search counts as settled only when its task has finished and its loading dialog is no
		// longer showing.
		waitFor(() -> screen.searchTask.getStatus() == AsyncTask.Status.FINISHED && !screen.loadingView.isShowing());
	}

	/** The sources of the rows from the given one on. */
	private static Set<String> sources(SearchresultActivity screen, int from) {
		// A set, so a page from one source gives a single name whatever its row count.
		Set<String> sources = new HashSet<>();
		for (int i = from; i < screen.resultAdapter.getCount(); i++) {
			sources.add(screen.resultAdapter.getItemAt(i).source);
		}
		return sources;
	}

	@Test
	public void longChartsListEachSongOnceInEitherLayout() throws Exception {
		// A top-100 chart in the table layout; another chart in the other layout, one title there without a link.
		HttpServer site = Host.pages(path -> {
			StringBuilder b = new StringBuilder("<html><body>\n");
			// Paths containing "enpop" get the two-songs-per-row layout: i steps 1, 3, …, 99 and
			// adds songs i and i + 1, so 50 rows hold ranks 1 to 100.
			if (path.contains("enpop")) {
				b.append("<table style=\"border-bottom: medium none;\" width=\"100%\"><tbody>\n");
				for (int i = 1; i <= 100; i += 2) {
					b.append("\t<tr >" + chartSong(i, " height=\"30\"") + chartSong(i + 1, "") + "</tr>\n");
				}
			} else {
				// Other paths get the one-song-per-row layout, 20 rows; Song 3 has no link.
				b.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"cmtable\">\n");
				for (int i = 1; i <= 20; i++) {
					b.append("\t<tr  onmouseover=\"this.className='on'\"><td width=\"30\">" + i + "</td><td width=\"153\" class=\"title\">"
							+ (i == 3 ? "Song 3" : "<a href=\"javascript:void(0);\">Song " + i + "</a>") + "</td><td width=\"89\" title=\"Artist "
							+ i + "\">Artist " + i + "</td></tr>\n");
				}
			}
			// The page is sent as GB2312 bytes.
			return b.append("</tbody></table></body></html>").toString().getBytes(Charset.forName("GB2312"));
		});
		try {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("chart_base_url", Host.address(site)).commit();
			ChartsActivity charts = charts();
			List<String> top = rows(open(charts, 0, Chartlist.class));
			assertEquals(100, top.size());
			assertEquals("100. |Song 100|Artist 100", top.get(99));
			// 100 distinct rows: no song is listed twice from the paired layout.
			assertEquals(100, new HashSet<>(top).size());
			List<String> other = rows(open(charts, 1, Chartlist.class));
			// The linkless Song 3 is left out, so 20 rows give 19, and ranks count again from 1:
			// Song 4 is shown as rank 3 and Song 20 as rank 19.
			assertEquals(19, other.size());
			assertEquals("3. |Song 4|Artist 4", other.get(2));
			assertEquals("19. |Song 20|Artist 20", other.get(18));
		} finally {
			// Stopped even when a check fails, so the next test starts without this server.
			site.stop(0);
		}
	}

	private static String chartSong(int rank, String height) {
		// One song is seven cells: rank, name, singer and four empty ones; the first song of a row
		// also carries the height attribute.
		return "<td>" + rank + "</td><td class=\"songname\" width=\"45%\"" + height + "><a href=\"javascript:void(0);\">Song " + rank
				+ "</a></td><td class=\"singger\" title=\"Artist " + rank + "\">Artist " + rank + "</td><td></td><td></td><td></td><td></td>";
	}

	@Test
	public void unreadableOrShortPagesEndInTheErrorPathNotACrash() throws Exception {
		// The chart site now answers with a plain song page; the tag site with rows of four cells and no page_tag.
		HttpServer tags = Host.pages(path -> ("<html><table id=\"otherTable\"><tr><th>No.</th><th>Song</th></tr><tr><td>1</td>"
					+ "<td><dt>Paper Moon</dt></td><td><a title=\"Ella\">Ella</a></td>"
					+ "<td><a title=\"Songbook\" href=\"#\">Songbook</a></td></tr></table></html>").getBytes(Charset.forName("GB2312")));
		try {
			// The chart base URL points at a page that is not a chart, so chart row 2 must end
			// with no rows and the "No songs found" toast instead of a crash.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("chart_base_url", "http://songs.example/songpage/1.html#")
					.putString("tag_base_url", Host.address(tags)).commit();
			ChartsActivity charts = charts();
			assertEquals(0, rows(open(charts, 2, Chartlist.class)).size());
			assertEquals("No songs found", ShadowToast.getTextOfLatestToast());
			// Tag row 11 still reads its one song from the four-cell row.
			assertEquals(List.of("1. |Paper Moon|Ella"), rows(open(charts, 11, SgTaglist.class)));
		} finally {
			tags.stop(0);
		}
	}
}
