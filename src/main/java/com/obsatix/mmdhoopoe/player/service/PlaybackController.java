package com.obsatix.mmdhoopoe.player.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static facade over StreamingMediaPlaybackService: starts and stops it, and binds callers to it.
 */
public class PlaybackController {

	/**
	 * The bound service under its two names; both are set together from the PlaybackBinder before
	 * the caller's onServiceConnected runs, and unbinding leaves them set.
	 */
	public static StreamingMediaPlaybackService service = null;
	public static StreamingMediaPlaybackService instance = null;

	/** Each context's live bindings, so unbindFromService can release them all. */
	private static final HashMap<Context, ArrayList<ServiceConnection>> bindings = new HashMap<Context, ArrayList<ServiceConnection>>();

	public static void start(Context context) {
		context.startService(new Intent(context, StreamingMediaPlaybackService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, StreamingMediaPlaybackService.class));
	}

	public static void bindToService(Context context, ServiceConnection callback) {
		// The wrapper sets the static fields before the caller's callback runs.
		ServiceConnection connection = new BinderConnection(callback);
		if (context.bindService(new Intent(context, StreamingMediaPlaybackService.class), connection,
				Context.BIND_AUTO_CREATE)) {
			// Several bindings from one context go into the same list.
			ArrayList<ServiceConnection> list = bindings.get(context);
			if (list == null) {
				list = new ArrayList<ServiceConnection>();
				bindings.put(context, list);
			}
			list.add(connection);
		}
	}

	/** Releases every binding made with this context; does nothing when there is none. */
	public static void unbindFromService(Context context) {
		// Removed first, so a second call finds nothing and unbinds nothing.
		ArrayList<ServiceConnection> list = bindings.remove(context);
		if (list != null) {
			for (ServiceConnection connection : list) {
				context.unbindService(connection);
			}
		}
	}

	/** Takes the service from its binder, then hands on to the caller's connection. */
	private static class BinderConnection implements ServiceConnection {
		final ServiceConnection callback;

		BinderConnection(ServiceConnection callback) {
			this.callback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A binder of another type leaves the fields as they were, but the caller's callback
			// still runs.
			if (binder instanceof PlaybackBinder) {
				service = ((PlaybackBinder) binder).getService();
				instance = service;
			}
			callback.onServiceConnected(name, binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A disconnect does not clear the static fields either.
			callback.onServiceDisconnected(name);
		}
	}
}
