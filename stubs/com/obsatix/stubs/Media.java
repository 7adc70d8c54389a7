// Stand-in for the outside web servers: builds the song files (silent MP3) and cover images (PNG) that WebStandIn serves.
package com.obsatix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

	private Media() {
	}

	/**
	 * An ID3v2.3 tag (title, artist, album) followed by MPEG-1 Layer III frames at 128 kbit/s, 44.1 kHz,
	 * joint stereo, zero payload (silence): 1152 samples a frame, so about 38.28 frames a second; frame
	 * n starts at n*144*128000/44100 bytes, i.e. 417 or 418 (padded) bytes each.
	 */
	static byte[] mp3(Catalogue.Song s) {
		byte[] tag = id3(s);
		long frames = frames(s);
		byte[] out = new byte[(int) (tag.length + offset(frames))];
		System.arraycopy(tag, 0, out, 0, tag.length);
		for (long i = 0; i < frames; i++) {
			int at = (int) (tag.length + offset(i));
			boolean padded = offset(i + 1) - offset(i) == 418;
			out[at] = (byte) 0xFF;
			out[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			out[at + 2] = (byte) (0x90 | (padded ? 0x02 : 0)); // 128 kbit/s, 44.1 kHz, padding bit
			out[at + 3] = (byte) 0x44; // joint stereo, original
		}
		return out;
	}

	/** The size of mp3(s) in bytes, without building it. */
	static long length(Catalogue.Song s) {
		return id3(s).length + offset(frames(s));
	}

	private static long frames(Catalogue.Song s) {
		return Math.round(s.seconds * 44100.0 / 1152);
	}

	private static long offset(long frame) {
		return frame * 144 * 128000 / 44100;
	}

	private static byte[] id3(Catalogue.Song s) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		textFrame(frames, "TIT2", s.title);
		textFrame(frames, "TPE1", s.artist);
		textFrame(frames, "TALB", s.album);
		int size = frames.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('I');
		out.write('D');
		out.write('3');
		out.write(3);
		out.write(0);
		out.write(0);
		for (int shift = 21; shift >= 0; shift -= 7) {
			out.write((size >> shift) & 0x7F); // sync-safe size
		}
		out.write(frames.toByteArray(), 0, size);
		return out.toByteArray();
	}

	private static void textFrame(ByteArrayOutputStream out, String id, String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_16); // big-endian with BOM
		int size = body.length + 1;
		out.write(id.getBytes(StandardCharsets.US_ASCII), 0, 4);
		for (int shift = 24; shift >= 0; shift -= 8) {
			out.write((size >> shift) & 0xFF);
		}
		out.write(0);
		out.write(0);
		out.write(1); // encoding: UTF-16 with BOM
		out.write(body, 0, body.length);
	}

	/** A 120x120 RGB PNG: a diagonal gradient in a colour taken from the seed (the album). */
	static byte[] png(String seed) throws IOException {
		int size = 120;
		int h = seed.hashCode();
		int r = 64 + (h & 0x7F), g = 64 + ((h >> 8) & 0x7F), b = 64 + ((h >> 16) & 0x7F);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < size; x++) {
				int shade = (x + y) / 4;
				raw.write(Math.min(255, r + shade));
				raw.write(Math.min(255, g + shade));
				raw.write(Math.min(255, b + shade));
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		raw.writeTo(z);
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			out.write((v >> shift) & 0xFF);
		}
	}
}
