/*
 * Builds Album objects from a remote music service. getById parses one album's XML feed with
 * Android SAX listeners into a new Album and its song list. getLatest scrapes a listing page for
 * album ids and loads each one through getById. getByArtist scrapes an artist page with a regular
 * expression into Albums holding id, cover URL, name and short description, and caches the result
 * per artist id in a static table. getCoverFilled downloads each album's cover and composites it
 * with a mask bitmap, which is decoded from a drawable once and shared in static fields.
 */
package cn.sellelin.music.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.sellelin.music.util.Http;
import cn.sellelin.music.util.StringUtils;
import cn.melrero.music.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class Album {
	private String id;
	private String name;
	private String releaseDate;
	private String artistName;
	private String coverUrl;
	private String shortDescription;
	private String description;
	private List<Song> songs;
	private Bitmap cover;
	
	/**
	 * Keyed by artist id and filled only by getByArtist. Entries are never removed, so later
	 * callers all get the same list object.
	 */
	private static Hashtable<String, List<Album>> cache = new Hashtable<String, List<Album>>();
	/**
	 * Opened once and decoded once into coverMaskBitmap, then closed; both then stay set for the
	 * life of the class.
	 */
	static InputStream coverBgInputStream;
	static Bitmap coverMaskBitmap;
	
	/* getters and setters*/
	public String getId() {
		return id;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}

	public List<Song> getSongs() {
		return songs;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	public Bitmap getCover() {
		return cover;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public String getReleaseDate() {
		return releaseDate;
	}
	
	public String getName() {
		return name;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}


	/**
	 * Copies only the descriptive fields; releaseDate, songs and cover stay null in the copy.
	 */
	public Album copy (){
		Album album_ = new Album();
		album_.setId(this.getId());
		album_.setName(this.getName());
		album_.setArtistName(this.getArtistName());
		album_.setCoverUrl(this.getCoverUrl());
		album_.setDescription(this.getDescription());
		album_.setShortDescription(this.getShortDescription());
		return album_;
	}
	
	/* static methods */
	public static String getAlbumUrl(String albumId) {
		// The id is appended as is, with no URL encoding.
		return "http://www.sellelin.cn/music/album?output=xml&id=" + albumId;
	}
	
	/**
	 * Each match costs one XML request through getById plus one cover download. Any exception ends
	 * the loop and returns the albums gathered so far.
	 */
	public static List<Album> getLatest(){
		List<Album> albumList = new ArrayList<Album>();
		try {
			InputStream is = Http.getInputStream("http://www.sellelin.cn/music/chartlisting?q=new-release_albums_cn&cat=album&grouping=new-release_music");
			String contentString = "";
			try {
				// If reading fails, contentString stays empty, the pattern finds nothing and an
				// empty list is returned.
				contentString = StringUtils.inputStreamToString(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// parse album information
			Pattern p = Pattern.compile("freemusic/album/result/(.+?)-->"+ // [1] id
					".*?"+
					"<img[^>]*class=\"thumb-img\""
					, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(contentString);
			while(m.find()) {
				String albumId = m.group(1);
				Album album = Album.getById(albumId);
				// Stores the plain download; getCoverFilled is what produces the masked version.
				album.cover = Http.getBitmap(album.getCoverUrl());
				albumList.add(album);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return albumList;
	}

	/**
	 * An exception on any album stops the loop, so later albums keep their old covers and the
	 * current one may hold only the raw download.
	 */
	public static void getCoverFilled(List<Album> albums, Activity activity){
		try{
			// The first call loads the shared resource lazily, which is why an Activity is needed
			// here.
			if(coverBgInputStream == null) { 
				coverBgInputStream = activity.getResources().openRawResource(R.drawable.cover_bg);
			}
			if(coverMaskBitmap == null){
				coverMaskBitmap = BitmapFactory.decodeStream(coverBgInputStream);
				coverBgInputStream.close();
			}
			for(Album album:albums){
				album.cover = Http.getBitmap(album.getCoverUrl());
				//mix cover bg
				Bitmap bitmap=Bitmap.createBitmap(55,50,Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				// RGB_565 has no alpha channel, so this bitmap cannot hold transparency, and any
				// pixel left uncovered is opaque.
				canvas.drawColor(Color.TRANSPARENT); 
				// In the 55x50 canvas the scaled cover spans x 6 to 53 and y 1 to 48. That leaves
				// columns 0 to 5 and 54, and rows 0 and 49, for the mask alone.
				canvas.drawBitmap(Bitmap.createScaledBitmap(album.cover, 48, 48, true), 6, 1, null);
				canvas.drawBitmap(coverMaskBitmap, 0, 0, null);
				album.cover = bitmap;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Results are cached only when no exception escapes. A failed fetch or read caches nothing,
	 * so a later call tries again.
	 */
	public static List<Album> getByArtist(String id) {
		// A cached list is handed out as the same object, so changes a caller makes are seen by
		// later callers.
		if (cache.containsKey(id)) {
			return cache.get(id);
		}

		List<Album> albumList = new ArrayList<Album>();
		try {
			InputStream is = Http.getInputStream("http://www.sellelin.cn/music/artist?id=" + id);
			String contentString = "";
			try {
				contentString = StringUtils.inputStreamToString(is);
			} catch (Exception e) {
				// Rethrown so the outer handler logs it and a page not read whole is not cached.
				throw new RuntimeException(e);
			}
			
			// parse the artist's albums
			Pattern p = Pattern.compile("freemusic/album/result/(.+?)-->"+ // [1] id
					".*?"+
					"<img[^>]*class=\"thumb-img\"[^>]*src=\"([^>\"]*)\""+ // [2] coverUrl
					".*?"+
					"<td[^>]*class=\"title\"[^>]*><a[^>]*>([^<]+)</a>"+ // [3] title
					".*?"+
					"<td[^>]*class=\"tracks\"[^>]*>[^< ]+ (\\d+&#24180;)\\d+&#26376;\\d+&#26085;[^<]+<" // [4] date
					, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(contentString);
			while(m.find()) {
				Album album = new Album();
				album.setId(m.group(1));
				album.setCoverUrl(m.group(2));
				// After unescaping HTML entities, every U+300A and U+300B code point is removed
				// from the title.
				album.setName(StringEscapeUtils.unescapeHtml(m.group(3)).replace("\u300a", "").replace("\u300b", ""));
				album.setShortDescription(StringEscapeUtils.unescapeHtml(m.group(4)));
				albumList.add(album);
			}

			cache.put(id, albumList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return albumList;
	}

	/**
	 * Listeners fire only during Xml.parse, so every handler, including those passed to
	 * Song.readSongList, must be attached before parsing. On failure the error is printed and the
	 * partly filled Album is still returned, never null. The id comes only from the XML, never
	 * from the argument.
	 */
	public static Album getById(String id) {
		final Album album = new Album();
		try {
			// The list must exist before readSongList receives it.
			album.songs = new ArrayList<Song>();

			RootElement root = new RootElement("results");
			Element pl = root.getChild("playlist");

			Element info = pl.getChild("info");
			EndTextElementListener listener = new EndTextElementListener() {
				@Override
				public void end(String body) {
					album.setId(body);
				}
			};
			info.getChild("id").setEndTextElementListener(listener);

			listener = new EndTextElementListener() {
				@Override
				public void end(String body) {
					album.setName(body);
				}
			};
			info.getChild("name").setEndTextElementListener(listener);

			listener = new EndTextElementListener() {
				@Override
				public void end(String body) {
					album.setReleaseDate(body);
				}
			};
			info.getChild("releaseDate").setEndTextElementListener(listener);

			listener = new EndTextElementListener() {
				@Override
				public void end(String body) {
					// Takes the text from three characters past the first '?' up to the first '&'.
					// For example, "a?q=X&b" gives indexes 4 to 5, which is "X". With no '&' the
					// end index is -1, so substring throws and the parse aborts into the outer
					// catch.
					String coverRealUrl = body.substring(body.indexOf("?")+3,body.indexOf("&"));
					album.setCoverUrl(coverRealUrl);
				}
			};
			info.getChild("thumbnailLink").setEndTextElementListener(listener);

			Song.readSongList(pl, album.getSongs());

			try {
				InputStream is = Http.getInputStream(getAlbumUrl(id));
				try {
					Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
				} finally {
					is.close();
				}
			} catch (Exception e) {
				// Wrapping the exception sends network and parse errors to the outer catch, which
				// skips the artist name step.
				throw new RuntimeException(e);
			}
			if(album.getSongs().size()>0){
				// The artist name comes from the first song; with no songs it stays null.
				album.artistName = album.getSongs().get(0).getArtistName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return album;
	}
}
