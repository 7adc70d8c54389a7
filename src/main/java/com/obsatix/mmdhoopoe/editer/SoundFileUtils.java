package com.obsatix.mmdhoopoe.editer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/** An MP3 file read as its MPEG audio (Layer III) frames: byte offset, size and gain of each frame. */
public class SoundFileUtils
{
    /**
     * Kbit/s by bitrate index 1..14, MPEG-1 first and then MPEG-2/2.5. Index 15 is rejected before
     * lookup.
     */
    private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
    private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
    /**
     * Indexed by the version bits: 0 is MPEG-2.5, 2 is MPEG-2 and 3 is MPEG-1. The reserved 1 is
     * null and is rejected first.
     */
    private static final int[][] SAMPLE_RATES = { { 11025, 12000, 8000 }, null, { 22050, 24000, 16000 },
	    { 44100, 48000, 32000 } };

    private final File file;
    private int numFrames;
    /**
     * The three arrays start at 1024 and double together; only the first numFrames entries count.
     */
    private int[] frameOffsets = new int[1024];
    private int[] frameLens = new int[1024];
    private int[] frameGains = new int[1024];
    private int sampleRate;
    private int samplesPerFrame;

    private SoundFileUtils(File file)
    {
	this.file = file;
    }

    /**
     * Reads the frames of an .mp3 file. Returns null for any other or no extension. Stops early
     * (keeping the frames read so far) when the listener returns false.
     */
    public static SoundFileUtils create(String path, ProgressListener listener) throws IOException
    {
	File f = new File(path);
	if (!f.exists())
	{
	    throw new FileNotFoundException(path);
	}
	// Only the part after the last dot counts, in any case: "a.MP3" passes, while "mp3" on its own
	// does not.
	String[] components = f.getName().toLowerCase(Locale.US).split("\\.");
	if (components.length < 2 || !components[components.length - 1].equals("mp3"))
	{
	    return null;
	}
	SoundFileUtils soundFile = new SoundFileUtils(f);
	soundFile.readFile(listener);
	return soundFile;
    }

    private void readFile(ProgressListener listener) throws IOException
    {
	// The whole file is held in memory while the frames are scanned.
	byte[] data = new byte[(int) file.length()];
	DataInputStream in = new DataInputStream(new FileInputStream(file));
	try
	{
	    in.readFully(data);
	}
	finally
	{
	    in.close();
	}

	int pos = 0;
	// An ID3v2 tag at the start: 10-byte header, synchsafe size, optional 10-byte footer.
	if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3')
	{
	    // Each size byte gives 7 bits. Bytes 00 00 02 01 make 257, so the first frame is looked
	    // for at 267.
	    pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f))
		    + ((data[5] & 0x10) != 0 ? 10 : 0);
	}
	while (pos + 4 <= data.length)
	{
	    int len = frameLength(data, pos);
	    // A frame that would run past the end of the file is treated like a bad header.
	    if (len <= 0 || pos + len > data.length)
	    {
		// Not a frame header here: resynchronise one byte on.
		pos++;
		continue;
	    }
	    // The Info frame is stepped over by its length but not stored.
	    if (!isInfoFrame(data, pos))
	    {
		addFrame(pos, len, frameGain(data, pos));
	    }
	    pos += len;
	    // An early stop skips the check below, so the result may hold zero frames.
	    if (listener != null && !listener.reportProgress((double) pos / data.length))
	    {
		return;
	    }
	}
	if (numFrames == 0)
	{
	    throw new IOException("No MPEG audio frames in " + file.getName());
	}
    }

    /** Size in bytes of the Layer III frame whose header starts at pos, or -1 if it is no valid header. */
    private int frameLength(byte[] data, int pos)
    {
	int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
	int version = (b1 >> 3) & 3;
	int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
	// Rejects a missing 11-bit sync, reserved version 1, any layer other than III, free bitrate 0,
	// index 15 and reserved rate 3.
	if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1 || bitrateIndex == 0
		|| bitrateIndex == 15 || rateIndex == 3)
	{
	    return -1;
	}
	int rate = SAMPLE_RATES[version][rateIndex];
	int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
	int padding = (b2 >> 1) & 1;
	// Every valid header overwrites these until the first frame is stored, the Info frame's header
	// included.
	if (numFrames == 0)
	{
	    sampleRate = rate;
	    samplesPerFrame = version == 3 ? 1152 : 576;
	}
	// MPEG-1 at 128 kbit/s and 44100 Hz gives 144*128000/44100 = 417 bytes, or 418 with padding.
	// MPEG-2 uses 72 because its frames carry 576 samples.
	return (version == 3 ? 144 : 72) * bitrate / rate + padding;
    }

    /** The Xing/Info header frame of VBR files holds no audio; it sits right after the side info. */
    private static boolean isInfoFrame(byte[] data, int pos)
    {
	// The tag follows the 4-byte header, an optional 2-byte CRC and the side info.
	int at = pos + 4 + sideInfoStart(data, pos) + sideInfoLength(data, pos);
	if (at + 4 > data.length)
	{
	    return false;
	}
	String tag = new String(data, at, 4);
	return tag.equals("Xing") || tag.equals("Info");
    }

    private static boolean isMpeg1(byte[] data, int pos)
    {
	return ((data[pos + 1] >> 3) & 3) == 3;
    }

    private static boolean isMono(byte[] data, int pos)
    {
	return ((data[pos + 3] >> 6) & 3) == 3;
    }

    /** 2 when a CRC follows the header (protection bit clear), else 0. */
    private static int sideInfoStart(byte[] data, int pos)
    {
	// A clear protection bit means a 16-bit CRC follows the header.
	return (data[pos + 1] & 1) == 0 ? 2 : 0;
    }

    /**
     * Side info size in bytes: MPEG-1 is 17 mono or 32 otherwise, and MPEG-2/2.5 is 9 or 17.
     */
    private static int sideInfoLength(byte[] data, int pos)
    {
	if (isMpeg1(data, pos))
	{
	    return isMono(data, pos) ? 17 : 32;
	}
	return isMono(data, pos) ? 9 : 17;
    }

    /** Largest global_gain (8 bits) of the frame's granules and channels, read from the side info. */
    private static int frameGain(byte[] data, int pos)
    {
	int channels = isMono(data, pos) ? 1 : 2;
	int base = (pos + 4 + sideInfoStart(data, pos)) * 8;
	int first, granules, granuleBits;
	if (isMpeg1(data, pos))
	{
	    // main_data_begin 9, private bits 5 (mono) or 3, scfsi 4 per channel
	    first = 9 + (channels == 1 ? 5 : 3) + 4 * channels;
	    granules = 2;
	    // granuleBits is one granule/channel block: 59 bits in MPEG-1, and 63 in MPEG-2 with its
	    // 9-bit scalefac_compress.
	    granuleBits = 59;
	}
	else
	{
	    // main_data_begin 8, private bits 1 (mono) or 2
	    first = 8 + channels;
	    granules = 1;
	    granuleBits = 63;
	}
	int gain = 0;
	for (int i = 0; i < granules * channels; i++)
	{
	    // part2_3_length 12 and big_values 9 come before global_gain
	    int bit = base + first + i * granuleBits + 21;
	    // Stops when the two bytes read below would pass the end of the data.
	    if ((bit + 8) / 8 >= data.length)
	    {
		break;
	    }
	    int word = (data[bit / 8] & 0xff) << 8 | (data[bit / 8 + 1] & 0xff);
	    // Takes 8 bits from a 16-bit window. Starting 3 bits into a byte, the window is shifted
	    // right by 5.
	    gain = Math.max(gain, (word >> (8 - bit % 8)) & 0xff);
	}
	return gain;
    }

    private void addFrame(int offset, int len, int gain)
    {
	// All three arrays grow at once so one index addresses the same frame in each.
	if (numFrames == frameOffsets.length)
	{
	    frameOffsets = grow(frameOffsets);
	    frameLens = grow(frameLens);
	    frameGains = grow(frameGains);
	}
	frameOffsets[numFrames] = offset;
	frameLens[numFrames] = len;
	frameGains[numFrames] = gain;
	numFrames++;
    }

    private static int[] grow(int[] a)
    {
	int[] b = new int[a.length * 2];
	System.arraycopy(a, 0, b, 0, a.length);
	return b;
    }

    public int getNumFrames()
    {
	return numFrames;
    }

    /** Gain per frame (0..255, larger is louder), numFrames entries. */
    public int[] getFrameGains()
    {
	// This is the backing array, which may be longer than getNumFrames().
	return frameGains;
    }

    public int getSampleRate()
    {
	return sampleRate;
    }

    public int getSamplesPerFrame()
    {
	return samplesPerFrame;
    }

    /** Byte offset of a frame in the file; for numFrames, the end of the last frame. */
    public int getFrameOffset(int frame)
    {
	// Negative frames clamp to 0, and any frame from numFrames on gives the end of the last frame.
	if (frame >= numFrames)
	{
	    return frameOffsets[numFrames - 1] + frameLens[numFrames - 1];
	}
	return frameOffsets[Math.max(frame, 0)];
    }

    /** Copies numFrames whole frames from startFrame on (clipped to the file) into outputFile. */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException
    {
	int first = Math.max(startFrame, 0);
	// last is exclusive: startFrame 10 with numFrames 5 copies frames 10..14.
	int last = Math.min(startFrame + numFrames, this.numFrames);
	RandomAccessFile in = new RandomAccessFile(file, "r");
	FileOutputStream out = new FileOutputStream(outputFile);
	try
	{
	    byte[] buffer = new byte[2048];
	    for (int i = first; i < last; i++)
	    {
		// The buffer is replaced only when a frame is larger than it.
		if (frameLens[i] > buffer.length)
		{
		    buffer = new byte[frameLens[i]];
		}
		in.seek(frameOffsets[i]);
		in.readFully(buffer, 0, frameLens[i]);
		out.write(buffer, 0, frameLens[i]);
	    }
	}
	finally
	{
	    in.close();
	    out.close();
	}
    }
}
