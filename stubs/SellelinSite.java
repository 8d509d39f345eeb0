/*
 * Stand-in for the music site www.sellelin.cn, which can't be had here. It is not the site: a small
 * working replacement that answers the pages the app reads, built from its own small catalog (the
 * artists of res/raw/artists_N.xml, each with generated albums and songs).
 *
 * Run alone: java stubs/SellelinSite.java PORT
 * Point the app at it with the JVM settings http.proxyHost=127.0.0.1 http.proxyPort=PORT; it
 * answers by path and query whatever host the request names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class SellelinSite {
	static final String HOST = "http://www.sellelin.cn";
	/** category|id|initial|name, as in res/raw/artists_N.xml. */
	static final String[] ARTISTS = {
		"1|101|C|陈天宇", "1|102|C|程一鸣", "1|103|L|林海", "1|104|Z|张远", "1|105|Z|周明轩",
		"2|201|L|李小雨", "2|202|W|王菲菲", "3|301|L|蓝色天空", "3|302|X|星辰乐队",
		"4|401|A|Adam Reed", "4|402|T|Tom Hale", "5|501|L|Lily Moore", "5|502|S|Sara Bell",
		"6|602|B|Blue Harbor", "6|601|T|The Pines", "7|701|S|山田太郎", "7|702|Z|中村健",
		"8|802|G|高桥爱", "8|801|X|小林美香", "9|901|C|春风", "9|902|X|夏日少女",
		"10|1001|J|金成民", "10|1002|P|朴正浩", "11|1102|C|崔允", "11|1101|L|李秀妍",
		"12|1202|W|午夜", "12|1201|Y|银河少年" };
	static final String[] SONG_WORDS = { "晴天", "夜曲", "远方", "海风", "星光", "雨季", "回忆", "微笑", "旅行", "黎明", "花火" };
	static final String[] ALBUM_WORDS = { "初见", "流年", "城市", "心跳", "漫游", "四季", "白昼" };

	static class Album {
		String id, name, artist, date;
		List<Track> tracks = new ArrayList<>();
	}

	static class Track {
		String id, name;
		Album album;
		int size;
	}

	/** Milliseconds to wait between 4 KB chunks of a song file, as a slow line would. */
	public static volatile int chunkDelay = 0;
	static final List<Album> albums = new ArrayList<>();
	static final Map<String, Track> tracks = new LinkedHashMap<>();
	static final Map<String, Integer> downloads = new HashMap<>();

	static {
		for (int k = 0; k < ARTISTS.length; k++) {
			String[] artist = ARTISTS[k].split("\\|");
			for (int j = 0; j <= k % 2; j++) {
				Album album = new Album();
				album.id = artist[1] + "0" + (j + 1);
				album.name = ALBUM_WORDS[(k + j * 5) % ALBUM_WORDS.length];
				album.artist = artist[3];
				album.date = String.format("%d-%02d-%02d", 2005 + (k * 7 + j * 3) % 6, 1 + (k * 5 + j) % 12, 1 + (k * 11 + j) % 28);
				for (int i = 0; i < 2 + (k + j) % 2; i++) {
					Track track = new Track();
					track.id = album.id + "0" + (i + 1);
					track.name = SONG_WORDS[(k * 3 + j * 3 + i) % SONG_WORDS.length];
					track.album = album;
					track.size = 40000 + 1000 * ((k * 7 + i * 3 + j) % 20);
					album.tracks.add(track);
					tracks.put(track.id, track);
				}
				albums.add(album);
			}
		}
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", SellelinSite::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("SellelinSite on 127.0.0.1:" + server.getAddress().getPort());
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		try {
			if (path.equals("/music/album")) {
				Album album = album(query.get("id"));
				send(exchange, "text/xml", album == null ? null : xml(album, album.tracks));
			} else if (path.equals("/music/artist")) {
				send(exchange, "text/html", albumRows(albumsOf(query.get("id"))));
			} else if (path.equals("/music/artists")) {
				send(exchange, "text/html", artistIndex(query.get("cat")));
			} else if (path.equals("/music/chartlisting")) {
				send(exchange, query.get("q").startsWith("new-release_albums") ? "text/html" : "text/xml", chart(query.get("q")));
			} else if (path.equals("/music/search")) {
				send(exchange, "text/xml", xml(null, search(query.get("q"))));
			} else if (path.startsWith("/music/cover/")) {
				sendBytes(exchange, "image/png", cover(path.substring("/music/cover/".length()).replace(".png", "")));
			} else if (path.equals("/music/download")) {
				download(exchange, tracks.get(query.get("id")));
			} else {
				send(exchange, "text/plain", null);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, "text/plain", null);
		}
	}

	static Album album(String id) {
		for (Album album : albums) {
			if (album.id.equals(id)) {
				return album;
			}
		}
		return null;
	}

	static List<Album> albumsOf(String artistId) {
		List<Album> result = new ArrayList<>();
		for (Album album : albums) {
			if (album.id.substring(0, album.id.length() - 2).equals(artistId)) {
				result.add(album);
			}
		}
		return result;
	}

	static String coverUrl(Album album) {
		return HOST + "/music/cover/" + album.id + ".png";
	}

	/** New-release albums as HTML rows, or a song chart in the album XML shape. */
	static String chart(String q) {
		if (q.startsWith("new-release_albums")) {
			List<Album> newest = new ArrayList<>(albums);
			newest.sort(Comparator.comparing((Album a) -> a.date).reversed());
			return albumRows(newest.subList(0, 6));
		}
		List<Track> songs = new ArrayList<>(tracks.values());
		if (q.startsWith("new-songs")) {
			songs.sort(Comparator.comparing((Track t) -> t.album.date).reversed());
		} else if (q.startsWith("top-downloads")) {
			synchronized (downloads) {
				songs.sort(Comparator.comparing((Track t) -> -downloads.getOrDefault(t.id, 0)));
			}
		} else {
			return null;
		}
		return xml(null, songs.subList(0, 10));
	}

	static List<Track> search(String keyword) {
		List<Track> result = new ArrayList<>();
		String k = keyword.trim().toLowerCase();
		for (Track t : tracks.values()) {
			if ((t.name + "\n" + t.album.artist + "\n" + t.album.name).toLowerCase().contains(k)) {
				result.add(t);
			}
		}
		return result;
	}

	static String xml(Album info, List<Track> songs) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<results><playlist>");
		if (info != null) {
			s.append("<info><id>").append(info.id).append("</id><name>").append(escape(info.name))
				.append("</name><releaseDate>").append(info.date).append("</releaseDate><thumbnailLink>")
				.append(HOST).append("/music/thumbnail?q=").append(coverUrl(info)).append("&amp;size=120</thumbnailLink></info>");
		}
		s.append("<songList>");
		for (Track t : songs) {
			s.append("\n<song><id>").append(t.id).append("</id><name>").append(escape(t.name)).append("</name><artist>")
				.append(escape(t.album.artist)).append("</artist><album>").append(escape(t.album.name)).append("</album></song>");
		}
		return s.append("</songList></playlist></results>\n").toString();
	}

	/** One line an album, as the artist page and the new-release page list them. */
	static String albumRows(List<Album> list) {
		StringBuilder s = new StringBuilder("<html><body><table>\n");
		for (Album a : list) {
			String[] date = a.date.split("-");
			s.append("<tr><td><!--freemusic/album/result/").append(a.id).append("--><img class=\"thumb-img\" src=\"")
				.append(coverUrl(a)).append("\"></td><td class=\"title\"><a href=\"/music/album?id=").append(a.id)
				.append("\">&#12298;").append(escape(a.name)).append("&#12299;</a></td><td class=\"tracks\">")
				.append(a.tracks.size()).append("&#39318; ").append(date[0]).append("&#24180;")
				.append(Integer.parseInt(date[1])).append("&#26376;").append(Integer.parseInt(date[2]))
				.append("&#26085;&#21457;&#34892;</td></tr>\n");
		}
		return s.append("</table></body></html>\n").toString();
	}

	/** A category's artists, one line for each initial. */
	static String artistIndex(String category) {
		Map<String, StringBuilder> sections = new java.util.TreeMap<>();
		for (String line : ARTISTS) {
			String[] a = line.split("\\|");
			if (a[0].equals(category)) {
				sections.computeIfAbsent(a[2], x -> new StringBuilder()).append("<td><!--freemusic/artist/result/")
					.append(a[1]).append("--><a href=\"/music/artist?id=").append(a[1]).append("\" title=\"")
					.append(escape(a[3])).append("\">").append(escape(a[3])).append("</a></td>");
			}
		}
		StringBuilder s = new StringBuilder("<html><body>\n");
		for (Map.Entry<String, StringBuilder> e : sections.entrySet()) {
			s.append("<div class=\"artists_frame\" id=\"artist-section-").append(e.getKey()).append("\"><table><tr>")
				.append(e.getValue()).append("</tr></table></div>\n");
		}
		return s.append("</body></html>\n").toString();
	}

	static byte[] cover(String albumId) throws IOException {
		Album album = album(albumId);
		if (album == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((album.id.hashCode() % 360) / 360f, 0.6f, 0.8f));
		g.fillRect(0, 0, 120, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void download(HttpExchange exchange, Track track) throws IOException {
		if (track == null) {
			send(exchange, "text/plain", null);
			return;
		}
		synchronized (downloads) {
			downloads.merge(track.id, 1, Integer::sum);
		}
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.sendResponseHeaders(200, track.size);
		try (OutputStream out = exchange.getResponseBody()) {
			byte[] chunk = new byte[4096];
			for (int sent = 0; sent < track.size; sent += chunk.length) {
				for (int i = 0; i < chunk.length; i++) {
					chunk[i] = (byte) (track.id.hashCode() + sent + i);
				}
				out.write(chunk, 0, Math.min(chunk.length, track.size - sent));
				out.flush();
				if (chunkDelay > 0) {
					try {
						Thread.sleep(chunkDelay);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	static void send(HttpExchange exchange, String type, String body) throws IOException {
		sendBytes(exchange, type + "; charset=UTF-8", body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	static void sendBytes(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
