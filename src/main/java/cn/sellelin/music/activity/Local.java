/*
 * Lists the songs stored on the device, under a header whose checkbox sends select-all or
 * clear-all messages to mCheckAllHandler and whose button removes the checked songs through
 * Song.removeLocal and from the list. asnyCreate builds the screen and calls updateListView, which
 * loads Song.getDownloaded on a worker thread and then signals mHandler and the local handler.
 * onResume reloads on the main thread and rebinds once an adapter exists.
 */
package cn.sellelin.music.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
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

public class Local extends SongList {
	/**
	 * Created on the main thread, so its messages run there and may touch views: one or more songs
	 * hide the notice and show the list, while an empty list shows only the notice.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(listSongs.size()>0)
			{
				findViewById(R.id.Notice).setVisibility(View.GONE);
				findViewById(R.id.NoticeTitle).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}else
			{
				findViewById(R.id.Notice).setVisibility(View.VISIBLE);
				findViewById(R.id.NoticeTitle).setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void asnyCreate() {
		setContentView(R.layout.local);
		isDownloadAvailable = false;
		mProgressDialog =  ProgressDialog.show(this, null, getText(R.string.loading_data));
		mProgressDialog.setCancelable(true);
		listView = (ListView) findViewById(R.id.LocalList);
		// Inflated without a parent; it is added below as a header that is not selectable, so taps
		// on it are not list items.
		RelativeLayout titleView = (RelativeLayout) getLayoutInflater().inflate(R.layout.cancel_list_title_with_extras, null);
		CheckBox checkbox = (CheckBox) titleView.findViewById(R.id.SelectAll);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The checkbox state goes to mCheckAllHandler as the message code:
				// CHECK_ALL_SELECT when checked, CHECK_ALL_CANCEL when unchecked.
				if(isChecked)
				{
					Message msg = new Message();
					msg.what = CHECK_ALL_SELECT;
					mCheckAllHandler.sendMessage(msg);					
				}else{
					Message msg = new Message();
					msg.what = CHECK_ALL_CANCEL;
					mCheckAllHandler.sendMessage(msg);
				}
				
			}
		});
		
		TextView titleTextView = (TextView)titleView.findViewById(R.id.Title);
		Button removeButton = (Button) titleView.findViewById(R.id.CancelALL);
		removeButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Removes first, then counts before clearing: with three songs checked the toast
				// reads the remove text, 3 and the item text, and with none it asks for a
				// selection; clear runs last because removeAll needs the checked list.
				Song.removeLocal(Local.this, mCheckedSongList);
				mToast.cancel();
				int itemCount = mCheckedSongList.size();
				if(itemCount >0)
				{
					mToast.setText(getText(R.string.remove) + " " + itemCount + " " + getText(R.string.item));
				}else{
					mToast.setText(R.string.must_be_selected_to_remove);
				}
				mToast.show();
				listSongs.removeAll(mCheckedSongList);
				listAdapter.notifyDataSetChanged();
				mCheckedSongList.clear();
			}
		});
		titleTextView.setText(R.string.local_manager);
		listView.addHeaderView(titleView,null,false);
		updateListView();
	}
	
	void loadSongList() throws Exception {
		listSongs = Song.getDownloaded(this);
	}
	void updateListView()
	{
		// If loading throws, no message is sent and the views keep their earlier state.
		Thread mThread = new Thread(){
			@Override
			public void run() {
				try {
					loadSongList();
					mHandler.sendEmptyMessage(0);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloads on the main thread each time the activity comes back to the foreground; the
			// new list needs a new adapter, which waits for asnyCreate while none exists.
			loadSongList();
			if(listAdapter != null)
			{
				bindListData();
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
		
}
