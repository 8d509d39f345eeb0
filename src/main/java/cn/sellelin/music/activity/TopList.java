/*
 * Shows the songs of one chart. All work is in asnyCreate, which runs once the download service
 * connects and does nothing if the network was down at creation. It reads the url and title
 * extras, shows a cancellable loading dialog, and builds a header with a select-all checkbox and a
 * download-all button. It then fetches the songs on a worker thread, which posts to mHandler so
 * that the list is bound and the dialog closed.
 */
package cn.sellelin.music.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sellelin.music.model.Song;
import cn.melrero.music.activity.R;

public class TopList extends SongList {
	String urlString;
	String titleString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void asnyCreate(){
		
		if(isNetworkAvailable){
			// The layout is set here, not in onCreate, so it appears only when the network check
			// passed and the service is connected.
			setContentView(R.layout.top);
			Intent intent = getIntent();
			urlString = intent.getStringExtra("url");
			titleString = intent.getStringExtra("title");
			mProgressDialog = ProgressDialog.show(TopList.this, 
					null, getText(R.string.loading_data));
			mProgressDialog.setCancelable(true);
			
			listView = (ListView)findViewById(R.id.TopList);
			
			RelativeLayout titleView = (RelativeLayout)getLayoutInflater().inflate(R.layout.list_title_with_extras, null);
			CheckBox checkbox = (CheckBox)titleView.findViewById(R.id.SelectAll);
			// Select-all is sent as a message, so mCheckAllHandler rebuilds the selection after
			// this callback returns.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Message msg;
					if(isChecked){
						msg = new Message();
						msg.what = CHECK_ALL_SELECT;
						mCheckAllHandler.sendMessage(msg);
					}else{
						msg = new Message();
						msg.what = CHECK_ALL_CANCEL;
						mCheckAllHandler.sendMessage(msg);
					}
				}
				
			});
			TextView titleTextView = (TextView)titleView.findViewById(R.id.Title);
			Button downloadButton = (Button)titleView.findViewById(R.id.DownloadALL);
			downloadButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Queues each checked song in order; the selection is kept afterwards, and the
					// toast text depends on whether any were selected.
					for(Song song : mCheckedSongList){
						mDownloadService.addToList(song);
					}
					mToast.cancel();
					mToast.setText(mCheckedSongList.size() > 0 ? 
							R.string.add_to_download_list_complete : 
							R.string.must_be_selected_to_download);
					mToast.show();
				}
				
			});
			
			titleTextView.setText(titleString);
			// Added before bindListData sets the adapter, as older ListView versions require.
			listView.addHeaderView(titleView, null, false);
			
			// The worker assigns listSongs, and the handler reads it on the main thread only after
			// the message arrives.
			Thread mThread = new Thread(){
				public void run(){
					try{
						// On failure the message is sent all the same, so the dialog closes over
						// the empty list.
						listSongs = Song.getByChartingUrl(urlString);
						mHandler.sendEmptyMessage(0);
					}catch(Exception e){
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}
			};
			mThread.start();
		}
	}
	
}
