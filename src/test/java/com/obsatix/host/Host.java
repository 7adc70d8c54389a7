package com.obsatix.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;

import android.app.AlarmManager;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.app.Application;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Looper;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.obsatix.app.Main_pager0;
import com.obsatix.app.SongListFragment3;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;
import com.obsatix.stubs.DeviceProvider;
import com.obsatix.stubs.WebStandIn;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: what a device and the network give the app (the
 * web stand-in as the JVM's proxy, media info for the player, the media and contacts providers, a
 * viewer for audio), then the launcher Activity from the manifest.
 */
public final class Host {

	private static WebStandIn web;

	private Host() {
	}

	private static final Map<Class<?>, Service> services = new HashMap<>();

	/** Sets up what the device would give; call once a test, before launching. */
	public static void setUp() {
		// These maps and statics outlive a test, while each test gets a fresh Application.
		// Clearing them keeps a new test from reaching the last test's services.
		services.clear();
		PlaybackController.service = null;
		PlaybackController.instance = null;
		// Started once per JVM and reused by later tests; port 0 lets the system pick a free port.
		if (web == null) {
			try {
				web = WebStandIn.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		WebStandIn.useAsProxy(web.port());
		// Gives every data source an info, so no file has to be registered with the player one by
		// one.
		ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
		// Without an Activity matching ACTION_VIEW on file audio, the app's view intents for songs
		// would resolve to nothing.
		ComponentName viewer = new ComponentName("device.player", "device.player.View");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(viewer);
		IntentFilter audio = new IntentFilter(Intent.ACTION_VIEW);
		audio.addCategory(Intent.CATEGORY_DEFAULT);
		audio.addDataScheme("file");
		try {
			audio.addDataType("audio/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		packages.addIntentFilterForActivity(viewer, audio);
	}

	/** The player's media info: a file's length in MP3 frames of 26 ms, else one minute. */
	static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		// One minute is kept when the source names no existing file or cannot be read.
		int duration = 60000;
		try {
			// DataSource keeps its path or Uri only in this private field.
			Field name = DataSource.class.getDeclaredField("dataSource");
			name.setAccessible(true);
			File file = new File(String.valueOf(name.get(source)).replaceFirst("^file://", ""));
			if (file.isFile()) {
				// This counts 418 bytes a frame and 26 ms a frame, with partial frames dropped. A
				// 4,180,000-byte file gives 10,000 frames, or 260,000 ms. Below 39 frames (16,302
				// bytes) the 1 s floor applies.
				duration = (int) Math.max(1000, file.length() / 418 * 26);
			}
		} catch (ReflectiveOperationException e) {
			duration = 60000;
		}
		// A preparation delay of 0 means the player is prepared at once.
		return new ShadowMediaPlayer.MediaInfo(duration, 0);
	}

	/**
	 * Runs what the app asked the system for since the last call, as the device would: each
	 * started service is created once and given its start command; the player service's binder is
	 * handed to those who bind to it; files given to MediaScannerConnection.scanFile are scanned.
	 */
	public static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Each intent is taken off the queue, so a service started twice gets two start commands,
		// always with start id 1.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			service(intent).onStartCommand(intent, 0, 1);
		}
		// The player service is created and its binder registered even when nothing started it, so
		// the app's bindService finds it.
		service(new Intent(app, StreamingMediaPlaybackService.class));
		// The saved paths are not cleared, so they are scanned again on every call. A repeat scan
		// finds the existing row and adds none.
		for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
			MediaScanner.scan(app.getContentResolver(), path);
		}
		// This runs what the services and scans posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** The running service that the intent names, created on first use. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			// The intent must name a component; an implicit intent fails here.
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service running = services.get(type);
			if (running == null) {
				// There is one instance per class until the next setUp. Later intents reuse it and
				// do not recreate it.
				running = Robolectric.buildService(type, intent).create().get();
				services.put(type, running);
				Intent bind = new Intent(app, type);
				try {
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
							new ComponentName(app, type), running.onBind(bind));
				} catch (UnsupportedOperationException refused) {
					// a service that only runs through start requests (DownloadService) has no binder
				}
			}
			return (T) running;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fires the next alarm the app set with the AlarmManager, as the device does at its time, and
	 * runs the services it started; false when none is set.
	 */
	public static boolean fireAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		if (next == null) {
			return false;
		}
		alarms.fireAlarm(next);
		runServices();
		return true;
	}

	/**
	 * Lets the app's background queries and tasks end and delivers their results on the main
	 * thread; call after each test, so that no late result reaches the main thread while the next
	 * test's environment is being set up.
	 */
	public static void settle() {
		// The cast gives access to the active count and the queue, which settle needs.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Either looper is null until its class first made a worker thread.
		Looper[] workers = { ReflectionHelpers.getStaticField(AsyncQueryHandler.class, "sLooper"),
				SongListFragment3.asyncThread == null ? null : SongListFragment3.asyncThread.getLooper() };
		// This gives up after 2000 rounds of at least 10 ms, about 20 s, without failing.
		for (int i = 0; i < 2000; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10); // a task that the main thread has just started gets going
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle();
			for (Looper worker : workers) {
				// A dead worker's looper never drains, so it would keep settle waiting to the
				// limit.
				if (worker != null && worker.getThread().isAlive()) {
					idle &= shadowOf(worker).isIdle();
				}
			}
			if (idle) {
				return;
			}
		}
	}

	/**
	 * A site of the test's own on this machine, for answers that the web stand-in does not give:
	 * the handler answers every path. Reached at {@link #address}; stop it when done.
	 */
	public static HttpServer site(HttpHandler handler) throws IOException {
		// Port 0 picks a free port, which address reads back.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", handler);
		site.start();
		return site;
	}

	/** A site whose every answer is the page that the function makes for the request's path. */
	public static HttpServer pages(Function<String, byte[]> page) throws IOException {
		return site(ex -> {
			byte[] body = page.apply(ex.getRequestURI().getPath());
			// Every path answers 200 with a fixed length.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	/** The site's address, "http://127.0.0.1:port". */
	public static String address(HttpServer site) {
		return "http://127.0.0.1:" + site.getAddress().getPort();
	}

	/** What the server sends for the URL: the web stand-in through the JVM's proxy, or a test's own site. */
	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Starts the launcher Activity as the host does, through create, start and resume. */
	public static Main_pager0 launch() {
		// setUp runs here, so a test needs only launch. Calling setUp again would drop the running
		// services.
		setUp();
		Main_pager0 home = Robolectric.buildActivity(Main_pager0.class).setup().get();
		// Services the Activity started during setup run before the Activity is returned.
		runServices();
		return home;
	}
}
