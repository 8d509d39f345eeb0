/*
 * Lists artist categories under a fixed header and opens ArtistList for the one tapped. The
 * categories load synchronously in onCreate. If loading fails, the error is printed and the list
 * is empty, so the screen still shows. The category names are copied into list, which backs the
 * adapter. Clicks read the category list at the same index.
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

import cn.sellelin.music.model.ArtistCategory;
import cn.melrero.music.activity.R;

import java.util.ArrayList;
import java.util.List;

public class Artist extends ActivityBase {
		List<String> list;
		List<ArtistCategory> listArtistCategorys;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.top);
			try {
				listArtistCategorys = ArtistCategory.getArtistCategorys(this);
			} catch (Exception e){
				e.printStackTrace();
				listArtistCategorys = new ArrayList<ArtistCategory>();
			}
			list = new ArrayList<String>();
			for(ArtistCategory artistCategory : listArtistCategorys){
				list.add(artistCategory.getName());
			}
			ListAdapter listAdapter = new ListAdapter(this);
			ListView listView = (ListView)findViewById(R.id.TopList);
			TextView titleView = (TextView)getLayoutInflater().inflate(R.layout.list_title, null);
			titleView.setText("歌手");
			// The header takes position 0, so a tap at position 3 maps to category 2.
			listView.addHeaderView(titleView, null, false);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(Artist.this, ArtistList.class);
					int position_cliked = position - 1;
					intent.putExtra("url", listArtistCategorys.get(position_cliked).getUrl());
					intent.putExtra("title", listArtistCategorys.get(position_cliked).getName());
					// ArtistList loads its artists from this id.
					intent.putExtra("id", listArtistCategorys.get(position_cliked).getId());
					startActivity(intent);
				}
			});
		}
		
		class ListAdapter extends ArrayAdapter<String>{
			Activity context;
			public ListAdapter(Activity context) {
				super(context,R.id.TopList, list);
				this.context = context;
			}
			
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call, and convertView is not reused.
				View row = context.getLayoutInflater().inflate(R.layout.list_item, null);
	            TextView titleTextView = (TextView)row.findViewById(R.id.Title);
				titleTextView.setText(list.get(position));
				return row;
			}
		}
}
