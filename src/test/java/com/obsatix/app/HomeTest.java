/*
 * Drives the home activity Main_pager0 under Robolectric: tests click positions of its grid
 * through tap, then check the intents it starts, the toasts and dialogs it shows, and what it
 * writes to preferences and static fields. Several of those fields are static and outlive a test,
 * so freshProcess zeroes AdFailureCounter.counter before each test and letBackgroundWorkEnd calls
 * Host.settle after each. Most tests start through Host.launch; two call Host.setUp and build the
 * activity themselves, one to read the player service start before anything else, one to keep the
 * controller for pause and resume.
 */
package com.obsatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;
import com.obsatix.app.util.AppSettings;
import com.obsatix.app.util.AppUtils;
import com.obsatix.host.Host;
import com.obsatix.mmdhoopoe.player.common.AdFailureCounter;
import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;
import com.obsatix.search.tasks.CacheFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen from the launcher: its six tiles, the exit dialog, the settings and the ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Runs after each test, pass or fail, so whatever Host.settle waits for does not carry into
	 * the next test.
	 */
	@After
	public void letBackgroundWorkEnd() {
		Host.settle();
	}

	/**
	 * The same application object is used for shadowed started and stopped services, the package
	 * manager and preferences, so every check sees what the activity did through its context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		// The counter is static and keeps its value across tests in one JVM;
		// failedInterstitialIsFetchedAgainThreeTimesOnly expects exact totals counted from zero.
		AdFailureCounter.counter = 0;
	}

	/**
	 * Clicks grid position tile, with tile as id too, then idles the main looper so work the click
	 * posted runs; returns the next started activity intent, or null if none, and removes it from
	 * the shadow's queue so a later call sees only new starts.
	 */
	private static Intent tap(Main_pager0 home, int tile) {
		GridView grid = (GridView) home.findViewById(R.id.mgrid);
		grid.performItemClick(null, tile, tile);
		ShadowLooper.idleMainLooper();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void tilesOpenTheirScreensAndThePlayerIsStarted() {
		Host.setUp();
		Main_pager0 home = Robolectric.buildActivity(Main_pager0.class).setup().get();
		// Building through setup runs onCreate to onResume, which must already have started the
		// playback service.
		assertEquals(StreamingMediaPlaybackService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Host.runServices();
		// Null entries are tiles 1 and 3, rate and share, which start no app screen and are tested
		// on their own.
		Class<?>[] screens = { SearchresultActivity0.class, null, LibraryPager1.class, null, ChartsActivity.class, SettingPager.class };
		for (int tile = 0; tile < screens.length; tile++) {
			if (screens[tile] != null) {
				Intent intent = tap(home, tile);
				assertEquals(screens[tile].getName(), intent.getComponent().getClassName());
				// Each screen is built from the intent the home sent, so it must accept those
				// extras without finishing itself during setup.
				assertFalse(Robolectric.buildActivity(screens[tile].asSubclass(android.app.Activity.class), intent)
						.setup().get().isFinishing());
			}
		}
	}

	@Test
	public void theGridKeepsItsSixTilesWhenItsViewIsMadeAgain() {
		Main_pager0 home = Host.launch();
		FragmentManager fm = home.getSupportFragmentManager();
		Fragment grid = fm.findFragmentById(R.id.home_content);
		// Detaching and attaching the grid fragment tears down and remakes its view; the adapter
		// must come back with all six tiles and tile 5 must still open SettingPager.
		fm.beginTransaction().detach(grid).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(grid).commit();
		fm.executePendingTransactions();
		assertEquals(6, ((GridView) home.findViewById(R.id.mgrid)).getAdapter().getCount());
		assertEquals(SettingPager.class.getName(), tap(home, 5).getComponent().getClassName());
	}

	@Test
	public void rateOpensTheStoreWhenOneIsThereElseToasts() {
		Main_pager0 home = Host.launch();
		// With nothing on the device handling a market link, tile 1 starts nothing and shows a
		// toast instead.
		assertNull(tap(home, 1));
		assertEquals("Could not connect the Play", ShadowToast.getTextOfLatestToast());

		ComponentName store = new ComponentName("device.store", "device.store.Details");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
		Intent open = tap(home, 1);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), open.getDataString());
	}

	@Test
	public void shareOffersAChooserWithTheTextAndStoreLink() {
		Intent chooser = tap(Host.launch(), 3);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the assertion message so a failure shows the whole shared text.
		assertTrue(text, text.startsWith("The app of " + app.getString(R.string.app_name)));
		assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
	}

	private static AlertDialog exitDialog(Main_pager0 home) {
		// Back on the home shows the exit dialog rather than leaving; the helper fails unless it
		// is showing.
		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void exitConfirmedSavesTheSettingsStopsThePlayerAndEndsTheProcess() throws Exception {
		Main_pager0 home = Host.launch();
		AlertDialog dialog = exitDialog(home);
		SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The key is absent before confirming, so finding it afterwards shows that the confirm
		// path saved the settings.
		assertFalse(setting.contains("set_fliter_duration"));
		SecurityManager before = System.getSecurityManager();
		// System.exit would end the test JVM; this manager turns it into a SecurityException
		// carrying the status, while allowing every other permission check, including the restore
		// in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			fail("the process should end");
		} catch (SecurityException e) {
			// The process must end with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run under the previous manager even if the click
			// did not exit.
			System.setSecurityManager(before);
		}
		// The activity finishes before the exit call, and the player service is stopped.
		assertTrue(home.isFinishing());
		assertTrue(setting.contains("set_fliter_duration"));
		assertEquals(StreamingMediaPlaybackService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void exitCancelledOrSentToBackgroundKeepsThePlayer() {
		Main_pager0 home = Host.launch();
		// Cancelling the dialog only closes it; the home stays open.
		exitDialog(home).cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(home.isFinishing());

		// The negative button finishes the home but stops no service and saves nothing, so the
		// player keeps running in the background.
		exitDialog(home).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
		assertNull(shadowOf(app).getNextStoppedService());
		assertFalse(app.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("set_fliter_duration"));
	}

	/** Taps the settings row under key, then, for a list, the choice at index in its dialog. */
	private static void choose(SettingPager settings, String key, int index) {
		ListView list = settings.getListView();
		// Walks every adapter row, skipping items that are not Preferences, such as headers, and
		// matches by key.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof android.preference.Preference
					&& key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				// An index of -1 only taps the row, which toggles a checkbox preference; otherwise
				// the row's dialog is expected and its item is clicked.
				if (index >= 0) {
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
					ShadowLooper.idleMainLooper();
				}
				return;
			}
		}
		// Reached only when no row carries the key.
		fail("no setting " + key);
	}

	@Test
	public void settingsAreStoredWhereTheCodeReadsThem() {
		Intent open = tap(Host.launch(), 5);
		ActivityController<SettingPager> screen = Robolectric.buildActivity(SettingPager.class, open).setup();
		ShadowLooper.idleMainLooper();
		// The stored values are the chosen index plus one: index 0 becomes "1", 3 becomes "4", 2
		// becomes "3".
		choose(screen.get(), "engine", 0);
		choose(screen.get(), "downloadnum", 3);
		choose(screen.get(), "threadnum", 2);
		// The fallbacks below are true, so reading false proves each checkbox was stored as
		// unticked after one tap.
		choose(screen.get(), "issave", -1);
		choose(screen.get(), "parent_issave", -1);
		// Pausing the screen lets it finish any work tied to leaving before preferences are read.
		screen.pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("1", prefs.getString("engine", "2"));
		// Choosing engine "1" must also leave CacheFlags.altMode at 0.
		assertEquals(0, CacheFlags.altMode);
		assertEquals("4", prefs.getString("downloadnum", "2"));
		assertEquals("3", prefs.getString("threadnum", "2"));
		assertFalse(prefs.getBoolean("issave", true));
		assertFalse(prefs.getBoolean("parent_issave", true));
	}

	@Test
	public void startLoadsTheSavedPlaylistsEngineAndPlayMode() throws Exception {
		// The saved playlists file is a comma-separated list of names.
		try (FileOutputStream out = app.openFileOutput("ms_list_item", Context.MODE_PRIVATE)) {
			out.write("Road,Gym".getBytes());
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("engine", "2").commit();
		// Zeroing altMode first makes the 1 read after launch proof that start-up read engine "2".
		CacheFlags.altMode = 0;
		AppUtils.savePlayMode(app, 2);
		Host.launch();
		assertEquals("Road,Gym", AppSettings.getInstance().getPlaylist());
		assertEquals(1, CacheFlags.altMode);
		// Gets the running player instance so the play mode saved before launch can be read back.
		StreamingMediaPlaybackService player = Host.service(new Intent(app, StreamingMediaPlaybackService.class));
		assertEquals(2, player.getPlayMode());
	}

	@Test
	public void aLongPlaylistFileKeepsItsMultibyteNamesWhole() throws Exception {
		StringBuilder names = new StringBuilder();
		for (int i = 10; i < 70; i++) {
			names.append("\u6211\u7684\u97f3\u4e50\u5217\u8868").append(i).append(','); // 21 bytes in UTF-8
		}
		// 60 names of 21 bytes each give a 1260-byte file; the playlist read at launch must equal
		// the whole text, with no name split.
		byte[] file = names.toString().getBytes(); // read and written in the platform charset, as the app does
		try (FileOutputStream out = app.openFileOutput("ms_list_item", Context.MODE_PRIVATE)) {
			out.write(file);
		}
		Host.launch();
		assertEquals(new String(file), AppSettings.getInstance().getPlaylist());
	}

	@Test
	public void failedInterstitialIsFetchedAgainThreeTimesOnly() {
		Host.launch();
		assertNotNull(Main_pager0.interstitial);
		// Launch alone counts four fetches: the first plus three more after failures; one manual
		// fetch then adds exactly one, with no further retries.
		assertEquals(4, AdFailureCounter.counter);
		Main_pager0.interstitial.fetch();
		assertEquals(5, AdFailureCounter.counter);
	}

	@Test
	public void bannerIsRefreshedEvery30SecondsWhileShown() {
		Host.setUp();
		ActivityController<Main_pager0> home = Robolectric.buildActivity(Main_pager0.class).setup();
		// Only failed requests are counted, so each refresh here is expected to fail and the array
		// counts refreshes; an array is used because the anonymous listener needs a mutable final.
		final int[] requests = { 0 };
		MMAdView banner = (MMAdView) ((ViewGroup) home.get().findViewById(R.id.home_ad)).getChildAt(0);
		banner.setListener(new RequestListener() {
			public void MMAdOverlayLaunched(MMAd ad) {
			}

			public void requestCompleted(MMAd ad) {
			}

			public void requestFailed(MMAd ad, MMException e) {
				requests[0]++;
			}

			public void MMAdOverlayClosed(MMAd ad) {
			}

			public void onSingleTap(MMAd ad) {
			}

			public void MMAdRequestIsCaching(MMAd ad) {
			}
		});
		// No refresh before 30 seconds; after 90 seconds in all, refreshes at 30, 60 and 90 give
		// 3.
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertEquals(0, requests[0]);
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals(3, requests[0]);
		// While paused, 90 more seconds bring no request; resuming requests once at once, giving
		// 4.
		home.pause();
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		assertEquals(3, requests[0]);
		home.resume();
		ShadowLooper.idleMainLooper();
		assertEquals(4, requests[0]);
	}
}
