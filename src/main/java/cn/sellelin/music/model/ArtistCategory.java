/*
 * Loads the artist categories from a bundled XML resource. SAX text listeners write name, url and
 * id into one scratch ArtistCategory, and at each record end a copy is appended. The list
 * therefore holds one separate object per record, in document order. Nothing is cached, so each
 * call reads the resource again.
 */
package cn.sellelin.music.model;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.melrero.music.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ArtistCategory {
	private String name;
	private String url;
	private String id;
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	
	public String getUrl() {
		return url;
	}
	public ArtistCategory copy() {
		ArtistCategory artistCategory = new ArtistCategory();
		artistCategory.name = name;
		artistCategory.url = url;
		artistCategory.id  = id;
		return artistCategory;
	}
	
	/**
	 * The scratch object is never reset, so a record missing a field inherits it from the previous
	 * record. A resource with no records yields an empty list. Parse and I/O errors reach the
	 * caller after the stream is closed.
	 */
	public static List<ArtistCategory> getArtistCategorys(Context context)  throws Exception{
		final ArtistCategory artistCategory = new ArtistCategory();
		final List<ArtistCategory> artistCategoryList = new ArrayList<ArtistCategory>();
		
		RootElement root = new RootElement("records");
		Element record = root.getChild("record");
		record.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The copy is needed: adding the scratch object itself would leave every entry
				// pointing to one object holding the last record's values.
				artistCategoryList.add(artistCategory.copy());
			}
		});
		record.getChild("name").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						artistCategory.setName(body);
					}
				});

		record.getChild("url").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						artistCategory.setUrl(body);
					}
				});
		
		record.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						artistCategory.setId(body);
					}
				});
		InputStream is = context.getResources().openRawResource(R.raw.artist_category);
		try {
			Xml.parse(is, Xml.Encoding.UTF_8 , root.getContentHandler());
		} finally {
			is.close();
		}
		return artistCategoryList;
	}
}
