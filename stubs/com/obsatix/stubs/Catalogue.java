// Stand-in for the outside web servers: the song catalogue (stubs/catalogue.tsv) that WebStandIn searches and picks from.
package com.obsatix.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Catalogue {

	/** One catalogue line; id is its 1-based position among the data lines. */
	static final class Song {
		final int id;
		final String title, artist, album;
		final int seconds;

		Song(int id, String title, String artist, String album, int seconds) {
			this.id = id;
			this.title = title;
			this.artist = artist;
			this.album = album;
			this.seconds = seconds;
		}

		String text() {
			return (title + " " + artist + " " + album).toLowerCase(Locale.ROOT);
		}

		String time() {
			return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
		}
	}

	final List<Song> songs = new ArrayList<Song>();

	/** Reads the class-path resource /catalogue.tsv (stubs/catalogue.tsv, which the build copies). */
	static Catalogue load() throws IOException {
		InputStream in = Catalogue.class.getResourceAsStream("/catalogue.tsv");
		if (in == null) {
			throw new IOException("catalogue.tsv not on the class path");
		}
		Catalogue c = new Catalogue();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.split("\t");
				if (line.startsWith("#") || f.length < 4) {
					continue;
				}
				c.songs.add(new Song(c.songs.size() + 1, f[0].trim(), f[1].trim(), f[2].trim(), Integer.parseInt(f[3].trim())));
			}
		} finally {
			r.close();
		}
		return c;
	}

	Song get(int id) {
		return id >= 1 && id <= songs.size() ? songs.get(id - 1) : null;
	}

	/** Songs holding any word of the keyword in title, artist or album, the most words matched first. */
	List<Song> search(String keyword) {
		final String[] words = keyword == null ? new String[0]
				: keyword.toLowerCase(Locale.ROOT).split("[\\s\\p{Punct}]+");
		List<Song> found = new ArrayList<Song>();
		final List<Integer> scores = new ArrayList<Integer>();
		for (Song s : songs) {
			int score = 0;
			for (String w : words) {
				if (w.length() > 0 && s.text().contains(w)) {
					score++;
				}
			}
			scores.add(score);
			if (score > 0) {
				found.add(s);
			}
		}
		Collections.sort(found, new Comparator<Song>() {
			public int compare(Song a, Song b) {
				return scores.get(b.id - 1) - scores.get(a.id - 1);
			}
		});
		return found;
	}

	/** The best match for a free text (e.g. "title artist"): a song whose title it holds, the longest such title first, else the top search match; null when no word matches. */
	Song best(String text) {
		Song best = null;
		for (Song s : songs) {
			if (text.toLowerCase(Locale.ROOT).contains(s.title.toLowerCase(Locale.ROOT)) && (best == null || s.title.length() > best.title.length())) {
				best = s;
			}
		}
		List<Song> found = best != null ? List.of(best) : search(text);
		return found.isEmpty() ? null : found.get(0);
	}

	/** count songs in an order fixed by the seed, so different pages (charts, tags) list different songs. */
	List<Song> pick(final String seed, int count) {
		List<Song> all = new ArrayList<Song>(songs);
		Collections.sort(all, new Comparator<Song>() {
			public int compare(Song a, Song b) {
				return Integer.compare(mix(seed, a), mix(seed, b));
			}
		});
		return all.subList(0, Math.min(count, all.size()));
	}

	private static int mix(String seed, Song s) {
		int h = (seed + "#" + s.id).hashCode() * 0x9E3779B1;
		return h ^ (h >>> 15);
	}

	/** Songs sharing the artist or album of s (s excluded), then the rest of its search matches. */
	List<Song> related(Song s) {
		List<Song> out = new ArrayList<Song>();
		for (Song o : songs) {
			if (o != s && (o.artist.equals(s.artist) || o.album.equals(s.album))) {
				out.add(o);
			}
		}
		for (Song o : search(s.title)) {
			if (o != s && !out.contains(o)) {
				out.add(o);
			}
		}
		return out;
	}
}
