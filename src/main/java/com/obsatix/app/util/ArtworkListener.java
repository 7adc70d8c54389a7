package com.obsatix.app.util;

import android.graphics.Bitmap;

/**
 * Receives each published bitmap, then a single completion signal.
 */
public interface ArtworkListener {

	void onArtworkLoaded(Bitmap albumArt);

	void onFinished();
}
