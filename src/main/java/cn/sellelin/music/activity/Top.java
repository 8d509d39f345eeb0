/*
 * Lists chart names under a title header and, on a tap, opens TopList with that chart's url and
 * name as the "url" and "title" extras. Charts are read on the main thread in onCreate; list holds
 * their names at the same indices as listCharts, and the adapter draws from it.
 */
package cn.sellelin.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sellelin.music.model.Charts;
import cn.melrero.music.activity.R;

import java.util.ArrayList;
import java.util.List;

public class Top extends ActivityBase {
	List<Charts> listCharts;
	List<String> list;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.top);
		
		// Any failure leaves an empty chart list, so the screen shows only the header.
		try {
			listCharts = Charts.getCharts(Top.this);
		} catch (Exception e) {
			e.printStackTrace();
			listCharts = new ArrayList<Charts>();
		}
		list = new ArrayList<String>();
		for(Charts charts : listCharts){
			list.add(charts.getName());
		}
			
		ListAdapter listAdapter = new ListAdapter(Top.this);
		ListView listView = (ListView)findViewById(R.id.TopList);
		
		TextView titleView = (TextView)getLayoutInflater().inflate(R.layout.list_title, null);
		titleView.setText(R.string.top_title);
		// The header is not selectable, so taps reach the listener only for chart rows.
		listView.addHeaderView(titleView, null, false);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				Intent intent = new Intent(Top.this, TopList.class);
				// The header takes position 0: position 1 opens listCharts index 0.
				intent.putExtra("url", listCharts.get(position - 1).getUrl());
				intent.putExtra("title", listCharts.get(position - 1).getName());
				startActivity(intent);
				
			}
		});
	}
	
	class ListAdapter extends ArrayAdapter<String>{
		Activity context = null;
		
		public ListAdapter(Activity _context) {
			super(_context, R.id.TopList, list);
			context = _context;
		}
		
		/**
		 * Inflates a fresh row on every call, without reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			final View row = context.getLayoutInflater().inflate(R.layout.list_item, null);
			
			TextView titleTextView = (TextView)row.findViewById(R.id.Title);
			
			titleTextView.setText(list.get(position));
			
			return row;
		}
	}
}
