/*
 * Looks up an album's image URL in downloaded response text, downloads the image and hands it to
 * an ArtworkListener. doInBackground runs loadAlbumArt; each bitmap goes through publishProgress
 * to onProgressUpdate and showArtwork on the UI thread. onPostExecute then calls handleResult,
 * which signals onFinished whatever the result. The density field is static, written by every
 * constructor and read by the static addReflection, so the latest task created sets the scale used
 * by all of them.
 */
package com.obsatix.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Fetches album art for (artist, album), tries a second source if the first yields nothing, and
 * hands any bitmap to the listener with a reflection added; the result is 1 if a bitmap was
 * published, else 0.
 */
public class AlbumArtTask extends AsyncTask<String, Bitmap, Integer> {

	private ArtworkListener listener = null;
	/**
	 * Stays 0 until a constructor manages to read it. With 0, addReflection computes a zero size,
	 * createScaledBitmap throws, and the unscaled download is returned.
	 */
	private static float density;

	public AlbumArtTask(Context context, ArtworkListener listener) {
		try {
			this.listener = listener;
			density = context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		return loadAlbumArt(params);
	}

	@Override
	protected void onPreExecute() {

		if (listener != null) {
			Logger.logInfo("", "iii");
		}
	}

	@Override
	protected void onPostExecute(Integer result) {	
		
		handleResult(result);
		
	}
	
	@Override
	protected void onProgressUpdate(Bitmap[] progress) {		
		showArtwork(progress);		
	}
	
	/**
	 * params[0] is the artist and params[1] the album. Fewer than two params throws
	 * ArrayIndexOutOfBoundsException, which the catch turns into a result of 0. The second source
	 * is tried only when the first gave no URL or no bitmap, and it is queried by album alone.
	 */
	protected Integer loadAlbumArt(String... params) {
		
		Integer result = 0;
		
		try{
		String artist = params[0];
		String album = params[1];
		String albumInfoResp = HttpUtils.downloadText(UrlBuilder.albumInfoUrl(album,artist));
		
		Log.i("info", "albumInfoResp = " + albumInfoResp);
		
		String imageURL = parseExtraLargeImage(albumInfoResp);
		
		Log.i("info", "albumArtLink = " + imageURL);
		
		if (imageURL != null) {
			
			Bitmap bmp = HttpUtils.downloadBitmap(imageURL, this);
			if (bmp != null) {
				bmp = addReflection(bmp);
				publishProgress(bmp);
				result = 1;
			}
		}
		
		if (result == 0){
			
			albumInfoResp = HttpUtils.downloadText(UrlBuilder.alternateAlbumUrl(album));
			imageURL = parseAlternateImage(albumInfoResp);
			
			if (imageURL != null) {				
				Bitmap bmp = HttpUtils.downloadBitmap(imageURL, this);
				if (bmp != null) {
					bmp = addReflection(bmp);
					publishProgress(bmp);
					result = 1;
				}
			}		
		}
	
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return result;
	}   

	protected void showArtwork(Bitmap... values) {
		
		if (listener != null) {
			listener.onArtworkLoaded(values[0]);
		}		
	}

	// fromIndex is only logged; the search always starts at the beginning
	private static String extractBetweenFrom(String str, int fromIndex,
			String prefix, String suffix) {
		Logger.logInfo("",""+fromIndex);
		String value = null;
		// Example: for str "a[x]b" with prefix "[" and suffix "]", start becomes 2, end is 3 and
		// the value is "x". A missing prefix or suffix gives null.
		int start = str.indexOf(prefix, 0);
		if (start >= 0) {
			start += prefix.length();
			int end = str.indexOf(suffix, start);
			if (end >= 0) {
				value = str.substring(start, end);
			}
		}
		return value;
	}

	private static String extractBetween(String str, String prefix, String suffix) {
		return extractBetweenFrom(str, 0, prefix, suffix);
	}

	/**
	 * Example at density 2.0 with a 200×200 download: scaled is 400×400, and rows 100–199 are
	 * flipped into a 400×100 strip. The result is 400×500, with a 4-pixel band drawn by a default
	 * Paint at rows 400–403 and the strip from row 404, so its last 4 rows fall outside the
	 * bitmap. A failure while scaling or allocating returns the best bitmap built so far.
	 */
	private static Bitmap addReflection(Bitmap picBitmap) {
		Bitmap scaled = null; 
		try {
			
			int scaledWidth = (int) (picBitmap.getWidth() * density);
			int scaledHeight = (int) (picBitmap.getHeight() * density);
			
			scaled = Bitmap.createScaledBitmap(picBitmap, scaledWidth,
					scaledHeight, true);
		} catch (Exception e) {
			return picBitmap;
		}
		int width = scaled.getWidth();
		int height = scaled.getHeight();

		Paint gradientPaint = new Paint();
		int gradientEnd = height + height / 4 + 4;

		Matrix flipMatrix = new Matrix();
		flipMatrix.preScale(1.0f, -1.0f);

		Bitmap reflection = null;
		Bitmap result = null;

		try {
			reflection = Bitmap.createBitmap(scaled, 0, height / 4, width, height
					/ 4, flipMatrix, false);
		} catch (Exception e) {
			return scaled;
		}
		try {
			result = Bitmap.createBitmap(width, height + height / 4, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return scaled;
		}
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(scaled, 0.0f, 0.0f, null);
		canvas.drawRect(0.0f, height, width, height + 4, new Paint());
		canvas.drawBitmap(reflection, 0.0f, height + 4, null);

		gradientPaint.setShader(new LinearGradient(0.0f, scaled.getHeight(),
				0.0f, gradientEnd, 1895825407, 16777215, Shader.TileMode.CLAMP));
		// DST_IN keeps what is already drawn and multiplies its alpha by the gradient's, fading
		// the lower part from row height down to gradientEnd (504 for a height of 400).
		gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0.0f, height, width, gradientEnd, gradientPaint);
		return result;
	}

	/**
	 * Example: for <size name="extralarge">  img.jpg  </size>, target is ">  img.jpg  <", and the
	 * text between its first > and the next < trims to img.jpg. Null input or a missing marker
	 * gives null.
	 */
	private static String parseAlternateImage(String str) {
		String imageURL = null;

		if (str != null) {
			String target = extractBetween(str, "\"extralarge\"", "/size>");

			if (target != null) {
				imageURL = extractBetween(target, ">", "<");
				if (imageURL != null) {
					imageURL = imageURL.trim();
				}
			}
		}

		return imageURL;
	}

	/**
	 * Takes the text between the first extralarge"> and the following </image>, trimmed, so <image
	 * size="extralarge"> a.png </image> yields a.png.
	 */
	private static String parseExtraLargeImage(String str) {
		String imageURL = null;

		if (str != null) {
			String match = extractBetween(str, "extralarge\">",
					"</image>");
			if (match != null) {
				imageURL = match.trim();
				return imageURL;
			}
		}

		return imageURL;
	}

	protected void handleResult(Integer result) {
		if (listener != null) {
			listener.onFinished();
		}
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls onCancelled instead of onPostExecute. showArtwork skips any progress
		// delivered afterwards because it checks for a null listener.
		listener = null;
	}
}
