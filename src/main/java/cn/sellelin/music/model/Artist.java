/*
 * Supplies artist lists in two ways. getByUrl scrapes a web page section by section and gives each
 * artist the capital letter of its section. getById reads one of twelve bundled XML resources,
 * chosen by the id string, and caches the parsed list per id in a static table. SAX text listeners
 * fill one scratch Artist, and a copy is appended at each record end. Exceptions reach the caller
 * in both methods.
 */
package cn.sellelin.music.model;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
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

public class Artist {
	private String id;
	private String name;
	private String initial;
	/**
	 * Keyed by the id given to getById. Entries are never removed, and the same list object is
	 * returned to every later caller.
	 */
	private static Hashtable<String, List<Artist>> cache = new Hashtable<String, List<Artist>>();
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	public void setInitial(String initial) {
		this.initial = initial;
	}
	public String getInitial() {
		return initial;
	}

	/**
	 * Copying keeps each list entry separate from the scratch Artist that getById reuses for every
	 * record.
	 */
	public Artist copy (){
		Artist artist = new Artist();
		artist.setId(id);
		artist.setName(name);
		artist.setInitial(initial);
		return artist;
	}
	
	public static List<Artist> getByUrl(String url) throws Exception{
		List<Artist> artists = new ArrayList<Artist>();
		InputStream is = Http.getInputStream(url);
		String contentString = StringUtils.inputStreamToString(is);
		// Only one capital A to Z is accepted as the section letter. Because the match ends lazily
		// at the first closing table tag, artists after that tag in the same section are not seen.
		Pattern p = Pattern.compile("<div class=\"artists_frame\" id=\"artist-section-([A-Z])\">"+ // [1] initial
		".*?" +
		"</table>", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(contentString);
		while(m.find()) {
			String initial = m.group(1);
			String text = m.group(0);
			
			// The name comes from the title attribute, not the link text, and it is not
			// HTML-unescaped.
			Pattern pArtist = Pattern.compile("<!--freemusic/artist/result/(.+?)-->"+ // [1] id
			".*?" +
			"<a[^>]*?title=\"(.*?)\"[^>]*?>" + // [2] name
			".*?" +
			"</a>", Pattern.CASE_INSENSITIVE);
			Matcher mArtist = pArtist.matcher(text);
			while(mArtist.find()) {
				Artist artist = new Artist();
				artist.setId(mArtist.group(1));
				artist.setName(mArtist.group(2));
				artist.setInitial(initial);
				artists.add(artist);
			}
		}
		return artists;
	}
	/**
	 * Fields are set as their end tags arrive, and the record end listener snapshots them. The
	 * scratch Artist is never reset, so a field missing from a record keeps the previous record's
	 * value.
	 */
	public static List<Artist> getById(String id,Context context) throws Exception{
		if (cache.containsKey(id)) {
			return cache.get(id);
		}
		final List<Artist> artistList = new ArrayList<Artist>();
		final Artist artist = new Artist();
		RootElement root = new RootElement("records");
		Element record = root.getChild("record");
		
		EndElementListener elementListener = new EndElementListener() {
			@Override
			public void end() {
				artistList.add(artist.copy());
			}
		};
		record.setEndElementListener(elementListener);
		
		EndTextElementListener textListener;
		
		textListener = new EndTextElementListener() {
			@Override
			public void end(String body) {
				artist.setName(body);
			}
		};
		record.getChild("name").setEndTextElementListener(textListener);
		
		textListener = new EndTextElementListener() {
			@Override
			public void end(String body) {
				artist.setId(body);
			}
		};
		record.getChild("id").setEndTextElementListener(textListener);
		
		textListener = new EndTextElementListener() {
			@Override
			public void end(String body) {
				artist.setInitial(body);
			}
		};
		record.getChild("initial").setEndTextElementListener(textListener);
		
		// Only the strings "1" to "12" select a resource. Any other id leaves 0, openRawResource
		// then throws Resources.NotFoundException, and nothing is cached.
		int resource = 0;
		if(id.equalsIgnoreCase("1")){
			resource = R.raw.artists_1;
		}else if(id.equalsIgnoreCase("2")){
			resource = R.raw.artists_2;
		}else if(id.equalsIgnoreCase("3")){
			resource = R.raw.artists_3;
		}else if(id.equalsIgnoreCase("4")){
			resource = R.raw.artists_4;
		}else if(id.equalsIgnoreCase("5")){
			resource = R.raw.artists_5;
		}else if(id.equalsIgnoreCase("6")){
			resource = R.raw.artists_6;
		}else if(id.equalsIgnoreCase("7")){
			resource = R.raw.artists_7;
		}else if(id.equalsIgnoreCase("8")){
			resource = R.raw.artists_8;
		}else if(id.equalsIgnoreCase("9")){
			resource = R.raw.artists_9;
		}else if(id.equalsIgnoreCase("10")){
			resource = R.raw.artists_10;
		}else if(id.equalsIgnoreCase("11")){
			resource = R.raw.artists_11;
		}else if(id.equalsIgnoreCase("12")){
			resource = R.raw.artists_12;
		}
		InputStream is = context.getResources().openRawResource(resource);
		try {
			Xml.parse(is, Xml.Encoding.UTF_8 , root.getContentHandler());
		} finally {
			is.close();
		}
		// This is reached only after a complete parse, so a failed read throws before anything is
		// cached.
		cache.put(id, artistList);
		
		return artistList;
	}
	
}
