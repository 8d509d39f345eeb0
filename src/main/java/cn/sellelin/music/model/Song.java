/*
 * Models a song and maps it to and from the download folder, where a song is known only by artist
 * and name: equals, hashCode and the file name "ARTIST - NAME.mp3" all use just those two. Site
 * listings come from getByChartingUrl, which attaches readSongList's SAX listeners under
 * results/playlist and then streams the fetched XML through them. Local listings come from
 * getDownloaded, which rebuilds songs from file names alone, so their id, album and sizes stay
 * unset. The sizes are written by the download worker while screens read them.
 */
package cn.sellelin.music.model;

import android.content.Context;
import android.os.Environment;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.sellelin.music.util.Http;
import cn.sellelin.music.util.Preference;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A song from the site or from the download folder. A downloaded song is the file
 * "ARTIST - NAME.mp3" in the download folder, so two songs with the same name and artist are the
 * same song.
 */
public class Song implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String SEPARATOR = " - ";
	private static final String SUFFIX = ".mp3";
	private String id;
	private String name;
	private String artistName;
	private String albumName;
	/**
	 * fileSize holds the server's content length, which is -1 when the response gives none;
	 * downloadedSize counts the bytes written so far.
	 */
	private int fileSize;
	private int downloadedSize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	/**
	 * Copies the text fields; the sizes start at 0 on the copy.
	 */
	public Song copy() {
		Song song = new Song();
		song.id = id;
		song.name = name;
		song.artistName = artistName;
		song.albumName = albumName;
		return song;
	}

	/**
	 * Only the final file counts; a half-written ".part" file next to it does not.
	 */
	public boolean isDownloaded(Context context) {
		return new File(getSongPath(context, this)).isFile();
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof Song)) {
			return false;
		}
		Song other = (Song) o;
		// String.valueOf turns a null field into "null", so two songs that both lack a name
		// compare equal.
		return String.valueOf(name).equals(String.valueOf(other.name))
				&& String.valueOf(artistName).equals(String.valueOf(other.artistName));
	}

	@Override
	public int hashCode() {
		// Uses the same null mapping as equals so equal songs hash alike; id and album take no
		// part, so list lookups such as contains match by name and artist only.
		return String.valueOf(name).hashCode() * 31 + String.valueOf(artistName).hashCode();
	}

	/* static methods */
	static File getDownloadFolder(Context context) {
		// The folder is the configured path under external storage, so changing that setting
		// changes where every song is looked for.
		return new File(Environment.getExternalStorageDirectory(), Preference.instance(context).getDownloadPath());
	}

	public static String getSongPath(Context context, Song song) {
		// Example: artist "A" and name "B" give "<folder>/A - B.mp3".
		return new File(getDownloadFolder(context), song.getArtistName() + SEPARATOR + song.getName() + SUFFIX).getPath();
	}

	/**
	 * The songs whose files are in the download folder, in file name order.
	 */
	public static List<Song> getDownloaded(Context context) {
		List<Song> songs = new ArrayList<Song>();
		String[] files = getDownloadFolder(context).list();
		// list() returns null when the folder is missing or unreadable, which yields an empty
		// list.
		if (files == null) {
			return songs;
		}
		Arrays.sort(files);
		for (String file : files) {
			int separator = file.indexOf(SEPARATOR);
			// Rejects files without the separator, ones starting with it, and anything not ending
			// in ".mp3", so ".mp3.part" files are skipped. Example: "X - Y.mp3" has the separator
			// at 1, giving artist "X" and name substring(4, 5) = "Y"; an artist containing " - "
			// is split at its first occurrence.
			if (separator > 0 && file.endsWith(SUFFIX)) {
				Song song = new Song();
				song.setArtistName(file.substring(0, separator));
				song.setName(file.substring(separator + SEPARATOR.length(), file.length() - SUFFIX.length()));
				songs.add(song);
			}
		}
		return songs;
	}

	public static void removeLocal(Context context, List<Song> songs) {
		for (Song song : songs) {
			// The result of delete is ignored, so files already gone are passed over silently.
			new File(getSongPath(context, song)).delete();
		}
	}

	public static List<Song> getBySearching(String keyword) throws Exception {
		// The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text reach the query intact;
		// results are read in the same shape as a chart.
		return getByChartingUrl("http://www.sellelin.cn/music/search?q=" + URLEncoder.encode(keyword, "UTF-8") + "&output=xml");
	}

	/**
	 * Reads the songList of a page in the album XML shape: a chart, a search or an album.
	 */
	public static List<Song> getByChartingUrl(String url) throws Exception {
		List<Song> songs = new ArrayList<Song>();
		// All listeners are attached before parsing starts; the parse then runs synchronously on
		// the calling thread and blocks on the network.
		RootElement root = new RootElement("results");
		readSongList(root.getChild("playlist"), songs);
		InputStream is = Http.getInputStream(url);
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} finally {
			// The stream is closed even when parsing throws; the exception then propagates and the
			// partly filled list is never returned.
			is.close();
		}
		return songs;
	}

	/**
	 * Has the parse add a copy of each song of the playlist's songList to songs. One Song is
	 * refilled for every song element and copied when that element ends, so a song missing a child
	 * keeps the previous song's value for it.
	 */
	static void readSongList(Element playlist, final List<Song> songs) {
		final Song song = new Song();
		Element songElement = playlist.getChild("songList").getChild("song");
		songElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Copying is what keeps the entries apart; adding the shared song itself would
				// fill the list with one object holding the last values.
				songs.add(song.copy());
			}
		});
		songElement.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				song.setId(body);
			}
		});
		songElement.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				song.setName(body);
			}
		});
		songElement.getChild("artist").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				song.setArtistName(body);
			}
		});
		songElement.getChild("album").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				song.setAlbumName(body);
			}
		});
	}
}
