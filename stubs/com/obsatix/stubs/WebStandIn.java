// Stand-in for the outside web servers (search sources, chart and tag pages, lyrics, covers, song files): a local HTTP proxy answering from catalogue.tsv.
package com.obsatix.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's URLs stay as written: the JVM's http.proxyHost/http.proxyPort (useAsProxy) send every
 * request here as an absolute URI, and the answer is chosen only from the path and query shapes the
 * app's code shows in plain text, then computed from the request and the catalogue. Song, cover and
 * song-page links in the answers point at this server's own paths (any host: the proxy gets all).
 */
public class WebStandIn implements HttpHandler {

	private static final String SONGS = "http://songs.example";
	private static final String COVERS = "http://covers.example";
	private static final String UTF8 = "UTF-8", GBK = "GBK";
	private static final Pattern SONG = Pattern.compile("/song/(?:(slow)/)?(\\d+)\\.mp3");
	private static final Pattern OWN = Pattern.compile("/(cover|songpage)/(\\d+)\\.(png|html)");

	private final HttpServer server;
	private final Catalogue catalogue;

	private WebStandIn(HttpServer server, Catalogue catalogue) {
		this.server = server;
		this.catalogue = catalogue;
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "WebStandIn");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.createContext("/", this);
	}

	/** Starts on 127.0.0.1:port (0 = any free port). */
	public static WebStandIn start(int port) throws IOException {
		WebStandIn w = new WebStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), Catalogue.load());
		w.server.start();
		return w;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Sends this JVM's http requests through the server on port; https ones too, which it refuses (the JDK server drops CONNECT), so they fail at once. */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			Map<String, String> p = params(query);
			Matcher m;
			if (path.endsWith("/v2/songs/search")) {
				ttdt(ex, dec(p.get("q"), UTF8), num(p.get("size"), 50), num(p.get("page"), 1));
			} else if (path.endsWith("/v3.0/tracks/") || path.endsWith("/v3.0/tracks")) {
				jd(ex, dec(p.get("search"), UTF8), num(p.get("offset"), 0), num(p.get("limit"), 10));
			} else if (path.endsWith("/browser-extension/search") || query.matches("q=[^&]*&limit=\\d+&page=\\d+")) {
				pleer(ex, dec(p.get("q"), UTF8), num(p.get("limit"), 30), num(p.get("page"), 1));
			} else if (query.contains("&order=default&p=")) {
				String head = query.substring(0, query.indexOf("&order="));
				head = head.substring(head.lastIndexOf('&') + 1);
				gor(ex, dec(head.substring(head.indexOf('=') + 1), UTF8), num(p.get("p"), 1));
			} else if (query.matches(".*&q=[^&]*&page=\\d+")) {
				getTune(ex, dec(p.get("q"), UTF8), num(p.get("page"), 1));
			} else if (path.matches(".*/song/\\w+_\\d+\\.html")) {
				chart(ex, path);
			} else if (path.endsWith("/tag.so") && p.containsKey("query")) {
				tag(ex, dec(p.get("query"), GBK), query);
			} else if ((m = SONG.matcher(path)).matches() && catalogue.get(Integer.parseInt(m.group(2))) != null) {
				song(ex, catalogue.get(Integer.parseInt(m.group(2))), m.group(1));
			} else if ((m = OWN.matcher(path)).matches() && catalogue.get(Integer.parseInt(m.group(2))) != null) {
				Catalogue.Song s = catalogue.get(Integer.parseInt(m.group(2)));
				if (m.group(1).equals("cover")) {
					send(ex, 200, "image/png", Media.png(s.album));
				} else {
					songPage(ex, s);
				}
			} else if (query.contains("method=album.")) {
				albumInfo(ex, dec(p.get("method"), UTF8), dec(p.get("artist"), UTF8), dec(p.get("album"), UTF8));
			} else if (query.contains("%20")) {
				String text = "";
				for (String v : p.values()) {
					text = v.contains("%20") ? dec(v, UTF8) : text;
				}
				lyric(ex, text);
			} else {
				send(ex, 404, "text/plain", "Not found: " + uri, UTF8);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", "Stand-in error: " + e, UTF8);
		} finally {
			ex.close();
		}
	}

	// ---- search sources ----

	/** TTDT: {"allPage","data":[{song_name (URL-encoded), singer_name, album_name, url_list}]}, size per page. */
	private void ttdt(HttpExchange ex, String kw, int size, int page) throws IOException {
		List<Catalogue.Song> all = catalogue.search(kw);
		size = Math.max(1, size);
		StringBuilder b = new StringBuilder("{\"code\":1,\"allPage\":\"" + Math.max(1, (all.size() + size - 1) / size)
				+ "\",\"page\":\"" + page + "\",\"data\":[");
		for (Catalogue.Song s : slice(all, (page - 1) * size, size)) {
			String item = "{\"format\":\"mp3\",\"type_description\":%s,\"size\":\"" + Media.length(s) + "\",\"url\":" + js(songUrl(s)) + "}";
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"song_id\":" + s.id + ",\"song_name\":"
					+ js(enc(s.title, UTF8)) + ",\"singer_name\":" + js(s.artist) + ",\"album_name\":" + js(s.album)
					+ ",\"duration\":" + s.seconds + ",\"url_list\":[" + String.format(item, js("\u538b\u7f29\u54c1\u8d28"))
					+ "," + String.format(item, js("\u6807\u51c6\u54c1\u8d28")) + "]}");
		}
		send(ex, 200, "application/json; charset=utf-8", b.append("]}").toString(), UTF8);
	}

	/** JD: {"headers":{...},"results":[{name, artist_name, album_name, audio}]} from offset, limit rows. */
	private void jd(HttpExchange ex, String kw, int offset, int limit) throws IOException {
		List<Catalogue.Song> rows = slice(catalogue.search(kw), offset, limit);
		StringBuilder b = new StringBuilder("{\"headers\":{\"status\":\"success\",\"code\":0,\"error_message\":\"\",\"results_count\":"
				+ rows.size() + "},\"results\":[");
		for (Catalogue.Song s : rows) {
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"id\":\"" + s.id + "\",\"name\":" + js(s.title)
					+ ",\"duration\":" + s.seconds + ",\"artist_name\":" + js(s.artist) + ",\"album_name\":" + js(s.album)
					+ ",\"album_image\":" + js(coverUrl(s)) + ",\"audio\":" + js(songUrl(s)) + ",\"audiodownload\":"
					+ js(songUrl(s)) + "}");
		}
		send(ex, 200, "application/json; charset=utf-8", b.append("]}").toString(), UTF8);
	}

	/** Pleer: {"found":"N","tracks":[{track (URL-encoded), artist, file, size (bytes)}]}, page of limit. */
	private void pleer(HttpExchange ex, String kw, int limit, int page) throws IOException {
		List<Catalogue.Song> all = catalogue.search(kw);
		StringBuilder b = new StringBuilder("{\"success\":true,\"found\":\"" + all.size() + "\",\"tracks\":[");
		for (Catalogue.Song s : slice(all, (page - 1) * limit, limit)) {
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"id\":\"" + s.id + "\",\"track\":"
					+ js(enc(s.title, UTF8)) + ",\"artist\":" + js(s.artist) + ",\"length\":\"" + s.seconds
					+ "\",\"bitrate\":\"128 Kb/s\",\"size\":\"" + Media.length(s) + "\",\"file\":" + js(songUrl(s)) + "}");
		}
		send(ex, 200, "application/json; charset=utf-8", b.append("]}").toString(), UTF8);
	}

	/** GOR: a JSON array [{title, artist, songtime, mp3path}], 10 a page (&p=). */
	private void gor(HttpExchange ex, String kw, int page) throws IOException {
		StringBuilder b = new StringBuilder("[");
		for (Catalogue.Song s : slice(catalogue.search(kw), (page - 1) * 10, 10)) {
			b.append(b.length() == 1 ? "" : ",").append("{\"id\":\"" + s.id + "\",\"title\":" + js(s.title) + ",\"artist\":"
					+ js(s.artist) + ",\"songtime\":\"" + s.time() + "\",\"mp3path\":" + js(songUrl(s)) + "}");
		}
		send(ex, 200, "application/json; charset=utf-8", b.append("]").toString(), UTF8);
	}

	/** GetTune: an HTML track list in windows-1251, 10 a page; a page past the results has no list. */
	private void getTune(HttpExchange ex, String kw, int page) throws IOException {
		List<Catalogue.Song> all = catalogue.search(kw);
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; "
				+ "charset=windows-1251\"><title>" + html(kw) + "</title></head><body><div class=\"found\">" + all.size() + "</div>\n");
		List<Catalogue.Song> rows = slice(all, (page - 1) * 10, 10);
		if (rows.isEmpty()) {
			b.append("<div class=\"playlist-empty\">-</div>");
		} else {
			b.append("<ul class=\"playlist\">");
			for (Catalogue.Song s : rows) {
				b.append("<li class=\"track\" data-id=\"" + s.id + "\"><a class=\"playlist-play\" data-mp3=\"" + songUrl(s)
						+ "\" data-duration=\"" + s.seconds + "\"></a><h2 class=\"playlist-name\"><b><a href=\"/artist/"
						+ s.id + "\">" + html(s.artist) + "</a></b> &mdash; <em><a href=\"/track/" + s.id + "\">" + html(s.title)
						+ "</a></em></h2><span class=\"playlist-duration\">" + s.time() + "</span></li>\n");
			}
			b.setLength(b.length() - 1);
			b.append("</ul>");
		}
		send(ex, 200, "text/html; charset=windows-1251", b.append("</body></html>").toString(), "windows-1251");
	}

	// ---- chart, tag and song pages (GB2312) ----

	/** Chart page (layout A): rows of two songs, 14 cells, names GBK-URL-encoded; songs picked by the path. */
	private void chart(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('_'));
		StringBuilder b = new StringBuilder(page(name) + "<div class=\"chart\"><table style=\"border-bottom: medium none;\" "
				+ "width=\"100%\" cellspacing=\"0\"><tbody>\n");
		List<Catalogue.Song> songs = catalogue.pick(path, 10);
		for (int i = 0; i + 1 < songs.size(); i += 2) {
			b.append("<tr >").append(chartCells(i + 1, songs.get(i), " height=\"30\"")).append(chartCells(i + 2, songs.get(i + 1), ""))
					.append("</tr>\n");
		}
		send(ex, 200, "text/html; charset=GB2312", b.append("</tbody></table></div></body></html>").toString(), "GB2312");
	}

	private static String chartCells(int rank, Catalogue.Song s, String height) {
		return "<td>" + rank + "</td><td class=\"songname\" width=\"45%\"" + height + "><a href=\"javascript:void(0);\">"
				+ enc(s.title, GBK) + "</a></td><td class=\"singger\" title=\"" + enc(s.artist, GBK) + "\">" + html(s.artist)
				+ "</td><td class=\"img\"><img src=\"" + coverUrl(s) + "\" /></td><td class=\"play\"><a href=\"" + songUrl(s)
				+ "\">play</a></td><td class=\"buf\">" + s.time() + "</td><td class=\"down\"><a href=\"" + songUrl(s)
				+ "\">down</a></td>";
	}

	/** Tag page: table id="otherTable" (name in dt, artist and album in title=, song page link), page_tag div. */
	private void tag(HttpExchange ex, String tag, String query) throws IOException {
		StringBuilder b = new StringBuilder(page(tag) + "<div class=\"tagbox\"><table id=\"otherTable\" width=\"100%\"><tr>"
				+ "<th>No.</th><th>Song</th><th>Artist</th><th>Album</th><th>Play</th><th>Add</th></tr>\n");
		int rank = 0;
		for (Catalogue.Song s : catalogue.pick(tag, 8)) {
			b.append("<tr><td>" + ++rank + "</td><td><dl><dt>" + enc(s.title, GBK) + "</dt><dd>" + html(s.title)
					+ "</dd></dl></td><td><a title=\"" + enc(s.artist, GBK) + "\" href=\"#\">" + html(s.artist)
					+ "</a></td><td><a title=\"" + enc(s.album, GBK) + "\" href=\"" + SONGS + "/songpage/" + s.id + ".html\">"
					+ html(s.album) + "</a></td><td><a href=\"" + songUrl(s) + "\">play</a></td><td>" + s.time() + "</td></tr>\n");
		}
		b.append("</table><div class=\"page_tag\"><span class=\"music_page\">1</span></div></div></body></html>");
		send(ex, 200, "text/html; charset=GB2312", b.toString(), "GB2312");
	}

	/** Song page (SongListTask): cover img between "cmain" and "cimg", then a songlist table of related song ids. */
	private void songPage(HttpExchange ex, Catalogue.Song s) throws IOException {
		StringBuilder b = new StringBuilder(page(s.title) + "<div class=\"cmain\"><img src=\"" + coverUrl(s) + "\" class=\"cimg\" />"
				+ "<h1>" + html(s.title) + "</h1><p>" + html(s.artist) + "</p></div>\n<div class=\"songlist\"><table><tr>"
				+ "<th>Song</th><th>Id</th></tr>\n");
		List<Catalogue.Song> related = catalogue.related(s);
		for (Catalogue.Song o : related.subList(0, Math.min(6, related.size()))) {
			b.append("<tr><td class=\"name\">" + html(o.title + " - " + o.artist) + "</td><td><input type=\"hidden\" s=\"" + o.id
					+ "\" /></td><td class=\"album\">" + html(o.album) + "</td><td class=\"time\">" + o.time() + "</td></tr>\n");
		}
		send(ex, 200, "text/html; charset=GB2312", b.append("</table></div></body></html>").toString(), "GB2312");
	}

	private static String page(String title) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\"><title>" + html(title)
				+ "</title></head><body>\n";
	}

	// ---- lyrics, album info, song files ----

	/** Lyrics (UTF-8): the best match for "title artist" as LRC lines in div.lrc-content > p, joined by br. */
	private void lyric(HttpExchange ex, String text) throws IOException {
		Catalogue.Song s = catalogue.best(text);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + html(text) + "</title></head><body>");
		if (s == null) {
			b.append("<div class=\"no-result\">" + html(text) + "</div>");
		} else {
			String[] words = s.title.split(" ");
			b.append("<div class=\"song-title\">" + html(s.title + " - " + s.artist) + "</div><div class=\"lrc-content\"><p>[ti:"
					+ html(s.title) + "]<br />[ar:" + html(s.artist) + "]<br />[al:" + html(s.album) + "]");
			for (int i = 0; i < 8; i++) {
				int t = 5 + i * (s.seconds - 10) / 8;
				StringBuilder line = new StringBuilder();
				for (int w = 0; w < words.length; w++) {
					line.append(w == 0 ? "" : " ").append(words[(w + i) % words.length]);
				}
				b.append(String.format("<br />[%02d:%02d.00]", t / 60, t % 60)).append(html(i % 4 == 3 ? s.artist + ", " + s.album : line.toString()));
			}
			b.append("</p></div>");
		}
		send(ex, 200, "text/html; charset=utf-8", b.append("</body></html>").toString(), UTF8);
	}

	/** Album info XML: getinfo answers image size="extralarge", search answers size name="extralarge". */
	private void albumInfo(HttpExchange ex, String method, String artist, String album) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">");
		if (method.equals("album.search")) {
			b.append("<results><albummatches>");
			String seen = "";
			for (Catalogue.Song s : catalogue.search(album)) {
				if (!seen.contains("\n" + s.album + "\n")) {
					seen += "\n" + s.album + "\n";
					b.append("<album><name>" + html(s.album) + "</name><artist>" + html(s.artist) + "</artist><size name=\"extralarge\" "
							+ "width=\"300\" height=\"300\">" + coverUrl(s) + "</size></album>");
				}
			}
			b.append("</albummatches></results>");
		} else {
			Catalogue.Song found = null;
			for (Catalogue.Song s : catalogue.songs) {
				if (found == null && s.album.equalsIgnoreCase(album) && (artist.length() == 0 || s.artist.equalsIgnoreCase(artist))) {
					found = s;
				}
			}
			if (found == null) {
				b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\"><error code=\"6\">Album not found");
				b.append("</error>");
			} else {
				b.append("<album><name>" + html(found.album) + "</name><artist>" + html(found.artist) + "</artist>"
						+ "<image size=\"large\">" + coverUrl(found) + "</image><image size=\"extralarge\">" + coverUrl(found) + "</image></album>");
			}
		}
		send(ex, 200, "text/xml; charset=utf-8", b.append("</lfm>").toString(), UTF8);
	}

	/**
	 * Song file with Accept-Ranges, ETag (If-Match checked), Range "start-[end]" -> 206 + Content-Range
	 * (416 when out of range). The slow variant sends about 160 KB/s.
	 */
	private void song(HttpExchange ex, Catalogue.Song s, String variant) throws IOException {
		Headers h = ex.getResponseHeaders();
		byte[] data = Media.mp3(s);
		String etag = "\"song" + s.id + "-" + data.length + "\"";
		String range = ex.getRequestHeaders().getFirst("Range");
		String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
		h.set("Accept-Ranges", "bytes");
		h.set("ETag", etag);
		int start = 0, end = data.length - 1, code = 200;
		// If-Match is compared as one whole string, so a header listing several ETags gets 412
		// here even when one of them matches, though HTTP accepts a list and passes when any entry
		// matches.
		if (ifMatch != null && !ifMatch.equals("*") && !ifMatch.equals(etag)) {
			send(ex, 412, "text/plain", "ETag changed", UTF8);
			return;
		}
		if (range != null && range.startsWith("bytes=")) {
			// Only the "start-" and "start-end" forms are read. A suffix range such as bytes=-500,
			// which HTTP defines as the last 500 bytes, and a list of several ranges both fall to
			// the else branch and get 416 here.
			Matcher m = Pattern.compile("(\\d+)-(\\d*)").matcher(range.substring(6).trim());
			if (m.matches()) {
				start = Integer.parseInt(m.group(1));
				end = m.group(2).length() > 0 ? (int) Math.min(Long.parseLong(m.group(2)), end) : end;
			} else {
				start = data.length;
			}
			if (start >= data.length || start > end) {
				h.set("Content-Range", "bytes */" + data.length);
				send(ex, 416, "text/plain", "Range not satisfiable", UTF8);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		h.set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(code, end - start + 1);
		OutputStream out = ex.getResponseBody();
		int chunk = "slow".equals(variant) ? 8192 : 65536;
		for (int at = start; at <= end; at += chunk) {
			out.write(data, at, Math.min(chunk, end - at + 1));
			if ("slow".equals(variant)) {
				out.flush();
				sleep(50);
			}
		}
	}

	// ---- helpers ----

	private static String songUrl(Catalogue.Song s) {
		return SONGS + "/song/" + s.id + ".mp3";
	}

	private static String coverUrl(Catalogue.Song s) {
		return COVERS + "/cover/" + s.id + ".png";
	}

	private static void send(HttpExchange ex, int code, String type, String body, String charset) throws IOException {
		send(ex, code, type, body.getBytes(Charset.forName(charset)));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** Query parameters by name, values still URL-encoded (the charset differs by source). */
	private static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && !map.containsKey(pair.substring(0, eq))) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	private static String dec(String raw, String charset) {
		try {
			return raw == null ? "" : URLDecoder.decode(raw, charset);
		} catch (Exception e) {
			return raw;
		}
	}

	private static String enc(String s, String charset) {
		try {
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int num(String raw, int def) {
		try {
			return raw == null ? def : Math.max(0, Integer.parseInt(raw));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static <T> List<T> slice(List<T> list, int from, int count) {
		from = Math.max(0, Math.min(from, list.size()));
		return list.subList(from, Math.min(list.size(), from + Math.max(0, count)));
	}

	/** A JSON string, ASCII only (\\u escapes), with "/" escaped as many servers do. */
	private static String js(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\' || c == '/') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7E) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
