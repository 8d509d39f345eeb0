/*
 * Reads the chart list, each entry a name and a url, from a bundled XML resource. Text listeners
 * fill one scratch Charts, and each record end appends a copy. Nothing is cached.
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

public class Charts {
	private String name;
	private String url;
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public Charts copy(){
		Charts chart = new Charts();
		chart.name = name;
		chart.url = url;
		return chart;
	}
	
	/**
	 * A record lacking name or url inherits the previous record's value, since the scratch object
	 * is never reset. Errors propagate after the stream closes.
	 */
	public static List<Charts> getCharts(Context context)throws Exception{
		final Charts charts = new Charts();
		final List<Charts> chartsList = new ArrayList<Charts>();
		RootElement root = new RootElement("records");
		Element record = root.getChild("record");
		record.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Appending a copy rather than the scratch object keeps each entry's values apart.
				chartsList.add(charts.copy());
			}
		});
		record.getChild("name").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						charts.setName(body);
					}
				});

		record.getChild("url").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						charts.setUrl(body);
					}
				});
		
		InputStream is = context.getResources().openRawResource(R.raw.top);
		try {
			Xml.parse(is, Xml.Encoding.UTF_8 , root.getContentHandler());
		} finally {
			is.close();
		}
		return chartsList;
	}
}
