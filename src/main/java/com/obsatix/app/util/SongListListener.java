package com.obsatix.app.util;

import android.graphics.Bitmap;

/**
 * SongListTask callbacks: the cover bitmap, then completion, with error true unless the result was
 * 1.
 */
public interface SongListListener {
	void onSongsLoaded(boolean error);
	void onCoverLoaded(Bitmap cover);
}
