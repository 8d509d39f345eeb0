/*
 * Takes a search keyword and opens SearchList with it. When started with the edit extra set, as
 * SearchList does after an empty result, it shows a notice, refills the keyword and closes itself
 * after the next search, so the retried search replaces it instead of stacking.
 */
package cn.sellelin.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrero.music.activity.R;

import java.util.Timer;
import java.util.TimerTask;

public class Search extends ActivityBase {
	ImageButton searchButton;
	TextView noticeTextView;
	EditText keywordEditText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		searchButton = (ImageButton) findViewById(R.id.ImageButtonSearch); 
		noticeTextView = (TextView) findViewById(R.id.Notice); 
		keywordEditText = (EditText) findViewById(R.id.Keyword); 
		
		Intent intent = getIntent();
		// An absent extra counts as false, the normal first search.
		Boolean is_edit = intent.getBooleanExtra("edit", false);
		
		if(is_edit){
			noticeTextView.setText("没有找到任何结果，请尝试其他关键词");
			keywordEditText.setText(intent.getStringExtra("keyword"));
		}
		
		searchButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Blank or spaces-only input does nothing, while the text sent keeps its spaces,
				// so " abc " goes as typed.
				if(!Search.this.keywordEditText.getText().toString().trim().equalsIgnoreCase(""))
				{
					Intent intent = new Intent(Search.this, SearchList.class);
					intent.putExtra("keyword", Search.this.keywordEditText.getText().toString());
					Search.this.startActivity(intent);
					if(is_edit)
						Search.this.finish();
				}
			}
		});
		
		// The Timer runs its task off the main thread; the soft keyboard is requested 400 ms after
		// creation, and the task then ends the Timer's thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
            public void run () {
               InputMethodManager inputManager = 
            		   (InputMethodManager) (Search.this).getSystemService(Activity.INPUT_METHOD_SERVICE); 
               inputManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
               timer.cancel();
            }
       }, 400);
	}
	
}
