/*
 * Draws a sound file's per-frame levels as vertical bars, with a start/end selection and an
 * optional playback line, and lets touch drag the markers or scroll. setSoundFile must come first:
 * until then drawing and touch do nothing and the conversions return 0. start, end, offset and
 * playback are all pixel positions at the current zoom, so frame f sits at f *
 * ZOOM_LEVELS[zoomLevel]; rescale converts them together when the zoom changes. Each touch move
 * reports the new positions to the listener.
 */
package com.obsatix.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsatix.mmdhoopoe.editer.SoundFileUtils;

/**
 * Draws the per-frame levels of the loaded sound file with the start/end selection and the playback
 * line. Positions are pixels at the current zoom; dragging near a marker moves it, elsewhere scrolls.
 */
public class WaveformView extends View
{
    /** Told when the user drags a marker or scrolls. */
    interface MarkerListener
    {
	/**
	 * Receives pixel positions at the current zoom after every move event, whether a marker moved
	 * or the view scrolled.
	 */
	void onMarkersMoved(int start, int end, int offset);
    }

    /** Pixels per frame of each zoom level. */
    private static final double[] ZOOM_LEVELS = { 1.0 / 16, 1.0 / 8, 1.0 / 4, 1.0 / 2, 1, 2, 4 };

    /**
     * Null until setSoundFile; queries, drawing and touch return early or 0 while it is null.
     */
    private SoundFileUtils soundFile;
    /**
     * Gains rescaled so the quietest frame is 0 and the loudest is 1, or all 1 when every gain is
     * equal.
     */
    private double[] levels;
    private int zoomLevel;
    /**
     * offset is the file pixel at the view's left edge, kept in 0..maxPos()-width by setOffset.
     */
    private int start, end, offset;
    /**
     * -1 hides the playback line.
     */
    private int playback = -1;
    private int dragging; // 0 none, 1 start marker, 2 end marker, 3 scroll
    /**
     * Touch x of the previous event, so scrolling moves by the finger's delta.
     */
    private float lastX;
    private MarkerListener listener;
    private final Paint paint = new Paint();

    public WaveformView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
    }

    void setMarkerListener(MarkerListener listener)
    {
	this.listener = listener;
    }

    /** Takes the frames' gains scaled to 0..1 and picks the largest zoom that shows the whole file. */
    void setSoundFile(SoundFileUtils soundFile)
    {
	int n = soundFile.getNumFrames();
	int[] gains = soundFile.getFrameGains();
	// Starting min at 255 and max at 0 lets the loop find the gains' range; with no frames max
	// stays below min.
	int min = 255, max = 0;
	for (int i = 0; i < n; i++)
	{
	    min = Math.min(min, gains[i]);
	    max = Math.max(max, gains[i]);
	}
	levels = new double[n];
	for (int i = 0; i < n; i++)
	{
	    // With gains from 10 to 210, a gain of 110 gives (110-10)/200 = 0.5.
	    levels[i] = max > min ? (gains[i] - min) / (double) (max - min) : 1;
	}
	// Before layout the width is 0, so the screen width is used instead.
	int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	zoomLevel = 0;
	// Stops at the last level at which the whole file fits: 3000 frames on 1080 px passes 1/8
	// (375) and 1/4 (750) but not 1/2 (1500), leaving zoomLevel at 2.
	while (zoomLevel + 1 < ZOOM_LEVELS.length && n * ZOOM_LEVELS[zoomLevel + 1] <= width)
	{
	    zoomLevel++;
	}
	this.soundFile = soundFile;
	start = end = offset = 0;
	playback = -1;
	invalidate();
    }

    boolean isInitialized()
    {
	return soundFile != null;
    }

    private double pixelsPerSecond()
    {
	if (soundFile == null)
	{
	    return 0;
	}
	// Frames per second times pixels per frame: 44100 / 1152 is about 38.3 frames/s, so 38.3 px/s
	// at zoom 1.
	return soundFile.getSampleRate() / (double) soundFile.getSamplesPerFrame() * ZOOM_LEVELS[zoomLevel];
    }

    int maxPos()
    {
	return soundFile == null ? 0 : (int) (soundFile.getNumFrames() * ZOOM_LEVELS[zoomLevel]);
    }

    int secondsToFrames(double seconds)
    {
	// Rounds to the nearest frame and does not depend on the zoom.
	return soundFile == null ? 0
		: (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    int secondsToPixels(double seconds)
    {
	return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    double pixelsToSeconds(int pixels)
    {
	double pps = pixelsPerSecond();
	// Returns 0 when no file is loaded, avoiding a division by zero.
	return pps > 0 ? pixels / pps : 0;
    }

    int millisecsToPixels(int msecs)
    {
	return secondsToPixels(msecs / 1000.0);
    }

    int pixelsToMillisecs(int pixels)
    {
	return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    void zoomIn()
    {
	if (soundFile != null && zoomLevel < ZOOM_LEVELS.length - 1)
	{
	    rescale(zoomLevel + 1);
	}
    }

    void zoomOut()
    {
	if (soundFile != null && zoomLevel > 0)
	{
	    rescale(zoomLevel - 1);
	}
    }

    /** Moves to another zoom level keeping the markers on the same times and the view's centre. */
    private void rescale(int newLevel)
    {
	// Zooming from 1/4 to 1/2 gives a factor of 2, so every pixel position doubles.
	double factor = ZOOM_LEVELS[newLevel] / ZOOM_LEVELS[zoomLevel];
	// The file pixel under the view's centre, which stays centred after the zoom.
	int centre = offset + getWidth() / 2;
	zoomLevel = newLevel;
	start = (int) (start * factor);
	end = (int) (end * factor);
	playback = playback < 0 ? -1 : (int) (playback * factor);
	// setOffset clamps using maxPos(), so zoomLevel must already hold the new level here.
	setOffset((int) (centre * factor) - getWidth() / 2);
	invalidate();
    }

    private void setOffset(int newOffset)
    {
	// When the file is narrower than the view the upper bound is negative, and offset ends up at
	// 0.
	offset = Math.max(0, Math.min(newOffset, maxPos() - getWidth()));
    }

    void setParameters(int start, int end, int offset)
    {
	// Unlike offset, start and end are stored without clamping.
	this.start = start;
	this.end = end;
	setOffset(offset);
	invalidate();
    }

    void setPlayback(int pos)
    {
	playback = pos;
	invalidate();
    }

    int getStart()
    {
	return start;
    }

    int getEnd()
    {
	return end;
    }

    int getOffset()
    {
	return offset;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
	super.onDraw(canvas);
	if (soundFile == null)
	{
	    return;
	}
	int width = getWidth(), middle = getHeight() / 2;
	double pixelsPerFrame = ZOOM_LEVELS[zoomLevel];
	paint.setStrokeWidth(1);
	for (int x = 0; x < width; x++)
	{
	    int pixel = offset + x;
	    int first = (int) (pixel / pixelsPerFrame);
	    if (first >= levels.length)
	    {
		break;
	    }
	    // Zoomed out, one column covers several frames: draw the loudest.
	    int last = Math.min(Math.max(first + 1, (int) ((pixel + 1) / pixelsPerFrame)), levels.length);
	    double level = 0;
	    for (int f = first; f < last; f++)
	    {
		level = Math.max(level, levels[f]);
	    }
	    // Bars reach 90% of the half-height, plus 1 px so silent frames still show.
	    float half = (float) (level * middle * 0.9) + 1;
	    paint.setColor(pixel >= start && pixel < end ? Color.rgb(80, 160, 255) : Color.rgb(110, 110, 110));
	    canvas.drawLine(x, middle - half, x, middle + half, paint);
	}
	paint.setStrokeWidth(3);
	paint.setColor(Color.YELLOW);
	// Subtracting offset turns file pixels into view x; a marker scrolled out of view is drawn off
	// the canvas.
	canvas.drawLine(start - offset, 0, start - offset, getHeight(), paint);
	canvas.drawLine(end - offset, 0, end - offset, getHeight(), paint);
	if (playback >= 0)
	{
	    paint.setColor(Color.WHITE);
	    canvas.drawLine(playback - offset, 0, playback - offset, getHeight(), paint);
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
	if (soundFile == null)
	{
	    return false;
	}
	int pixel = offset + (int) event.getX();
	// A 24 dp grab radius around each marker.
	int slop = (int) (24 * getResources().getDisplayMetrics().density);
	switch (event.getAction())
	{
	    case MotionEvent.ACTION_DOWN:
		int toStart = Math.abs(pixel - start), toEnd = Math.abs(pixel - end);
		// The nearer marker inside the slop is dragged, with start winning a tie, and otherwise
		// the touch scrolls: with start 100, end 300, slop 48 and a touch at 110, toStart is 10,
		// so start is dragged.
		dragging = toStart <= toEnd && toStart < slop ? 1 : toEnd < slop ? 2 : 3;
		lastX = event.getX();
		return true;
	    case MotionEvent.ACTION_MOVE:
		if (dragging == 1)
		{
		    // Start stays within 0..end and end within start..maxPos(), so the markers never
		    // cross.
		    start = Math.max(0, Math.min(pixel, end));
		}
		else if (dragging == 2)
		{
		    end = Math.max(start, Math.min(pixel, maxPos()));
		}
		else if (dragging == 3)
		{
		    // Moving the finger right lowers offset, so the content follows the finger.
		    setOffset(offset - (int) (event.getX() - lastX));
		    lastX = event.getX();
		}
		if (listener != null)
		{
		    listener.onMarkersMoved(start, end, offset);
		}
		invalidate();
		return true;
	    default:
		// Up, cancel and any other action end the drag.
		dragging = 0;
		return true;
	}
    }
}
