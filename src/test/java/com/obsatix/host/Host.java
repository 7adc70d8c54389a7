package com.obsatix.host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import com.obsatix.app.Main_pager0;
import com.obsatix.stubs.DeviceProvider;
import com.obsatix.stubs.WebStandIn;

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

	/** Sets up what the device would give; call once a test, before launching. */
	public static void setUp() {
		if (web == null) {
			try {
				web = WebStandIn.start(0).useAsProxy();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		WebStandIn.useAsProxy(web.port());
		ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
		Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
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
		int duration = 60000;
		try {
			Field name = DataSource.class.getDeclaredField("dataSource");
			name.setAccessible(true);
			File file = new File(String.valueOf(name.get(source)).replaceFirst("^file://", ""));
			if (file.isFile()) {
				duration = (int) Math.max(1000, file.length() / 418 * 26);
			}
		} catch (ReflectiveOperationException e) {
			duration = 60000;
		}
		return new ShadowMediaPlayer.MediaInfo(duration, 0);
	}

	/** Starts the launcher Activity as the host does, through create, start and resume. */
	public static Main_pager0 launch() {
		setUp();
		return Robolectric.buildActivity(Main_pager0.class).setup().get();
	}
}
