/*
 * Plays the audio file of each saved bookmark in turn while showing that bookmark's text, with
 * popups to restyle the text and to search it. onCreate loads the bookmark rows into mData and
 * parses each into the parallel list mTagData, so CurPos indexes both, then wires the bars and
 * popups and posts message PLAY. The buttons, the call-state listener and the completion listener
 * only post messages; mHandler moves CurPos, calls Mp3Player and then redraws the current text.
 * Mp3Player owns the single mMediaPlayer, replacing it for each track and setting it to null when
 * a file fails, which the play button reads as starting over. The settings seek bars write
 * SettingPreference and apply each value at once, and the two adapters draw TagData rows with the
 * same styling.
 */
package com.weldaro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldaro.Preference.SettingPreference;
import com.weldaro.Utils.IOUtils;
import com.weldaro.data.DicData;
import com.weldaro.data.TagData;
import com.weldaro.provider.MyDicDb;

import java.io.IOException;
import java.util.ArrayList;

public class BookMarkPlayer extends Activity{
	LinearLayout L_Top,L_Bottom;
    /**
     * Index of the bookmark being played and shown, valid in both mData and mTagData; PRE, NEXT
     * and the completion listener each check the bounds before moving it, so after onCreate it
     * stays between 0 and size-1.
     */
    int CurPos;
    
	ScrollView mScrollView;
	TextView text_scroll;
	ImageView img_play;
	
    /**
     * Bookmark rows from MyDicDb; each row's filename names the audio file that Mp3Player opens.
     */
    ArrayList< DicData > mData = new ArrayList<DicData>();
    
    /**
     * Built from mData in the same order, one entry per row, so an index into one list fits the
     * other; the background seek bar rewrites textColor in these objects in place.
     */
    ArrayList< TagData > mTagData     	 = new ArrayList<TagData>();
    
    LinearLayout L_Setting,L_Text,L_Line,L_Back,L_Bright,L_Size;
	
	/**
	 * When true, a finished track plays the same CurPos again instead of moving on.
	 */
	boolean isRepeat;
	/**
	 * Null stands for the default typeface, which is what font index 0 selects.
	 */
	Typeface myTypeFace=null;
	
    
    SettingPreference mPreference;
    
       
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_player);
		
		mPreference = new SettingPreference(this);
		// CurPos is not range-checked here; it must index an existing bookmark, because setText
		// below calls get(CurPos) and an empty list or a larger index throws.
		CurPos   = getIntent().getIntExtra("pos", 0);
		isRepeat = getIntent().getBooleanExtra("repeat", false);
		
		 mData = MyDicDb.QueryDataBookmark(this);
		 for(int i=0;i<mData.size();i++){
			 // The row's _id is copied onto the parsed TagData, so each entry keeps the identity
			 // of its row.
			 TagData tData = AppSt.getJsonTxt(mData.get(i).content);
			 tData._id = mData.get(i)._id;
			 mTagData.add(tData);
		 }
		 kog.e("KDH", "size = "+mData.size());
		 

		if (mMediaPlayer != null) { // 실행되고 있는지 아닌지
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer = null;
		}
		
		// Mp3Player releases this player and makes its own when the first message PLAY arrives, so
		// no track is ever played from this instance.
		mMediaPlayer = new MediaPlayer();

		L_Top = (LinearLayout) findViewById(R.id.L_top);
		ImageView img_setting = (ImageView) L_Top.findViewById(R.id.imageView1);
		img_setting.setOnClickListener(BTN_TOP);
		L_Top.findViewById(R.id.imageView3).setOnClickListener(BTN_TOP);

		
		mScrollView =(ScrollView)findViewById(R.id.scrollView1);
		// Every preference value is an index into an AppSt table; the seek bars cap their range at
		// table length minus one, so stored values stay valid indexes.
		mScrollView.setBackgroundResource(AppSt.Background[mPreference.getBackground()]);
		text_scroll = (TextView)findViewById(R.id.textView1);
		text_scroll.setText(mTagData.get(CurPos).textContent);
		
		
		text_scroll.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
		text_scroll.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
		
		
		// Index 0 keeps the default typeface; any other index loads that asset font once, and the
		// adapters reuse the same Typeface.
		if(mPreference.getFont() > 0)
			myTypeFace = Typeface.createFromAsset(getAssets(), AppSt.Fonts[mPreference.getFont()]);
		
		if(mPreference.getFont() > 0)
			text_scroll.setTypeface(myTypeFace);
		else
			text_scroll.setTypeface(null);
		
		RelativeLayout R_1 = (RelativeLayout)findViewById(R.id.R_1);
		// Tapping the page area or the text shows or hides both bars together; L_Bottom is
		// assigned further down, which works because these clicks only run after onCreate has
		// returned.
		R_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (L_Top.getVisibility() == View.GONE) {
					L_Top.setVisibility(View.VISIBLE);
					L_Bottom.setVisibility(View.VISIBLE);
				} else {
					L_Top.setVisibility(View.GONE);
					L_Bottom.setVisibility(View.GONE);
				}
			}
		});

		text_scroll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (L_Top.getVisibility() == View.GONE) {
					L_Top.setVisibility(View.VISIBLE);
					L_Bottom.setVisibility(View.VISIBLE);
				} else {
					L_Top.setVisibility(View.GONE);
					L_Bottom.setVisibility(View.GONE);
				}
			}
		});


		L_Bottom = (LinearLayout)findViewById(R.id.L_bottom);
		
		// Both bars start hidden, so the first tap shows them.
		L_Top.setVisibility(View.GONE);
		L_Bottom.setVisibility(View.GONE);
		
		ImageView img_pre = (ImageView) L_Bottom.findViewById(R.id.imageView1);
		img_play = (ImageView) L_Bottom.findViewById(R.id.imageView2);
		img_play.setImageResource(R.drawable.btn_play);
		ImageView img_stop= (ImageView) L_Bottom.findViewById(R.id.imageView3);
		ImageView img_next= (ImageView) L_Bottom.findViewById(R.id.imageView4);

		img_pre.setOnClickListener(BTN_BOTTOM);
		img_play.setOnClickListener(BTN_BOTTOM);
		img_stop.setOnClickListener(BTN_BOTTOM);
		img_next.setOnClickListener(BTN_BOTTOM);

		

		
		// Background index 5 gets light text: an entry whose colour is exactly "#000000" becomes
		// "#ffffff", and on any other background the reverse. Other colour strings, or other
		// letter cases such as "#FFFFFF", are left unchanged because equals compares exactly.
		if(mPreference.getBackground() == 5){
			for(TagData data : mTagData){
				if(data.textColor.equals("#000000"))data.textColor = "#ffffff";
			}
		}else{
			for(TagData data : mTagData){
				if(data.textColor.equals("#ffffff"))data.textColor = "#000000";
			}
		}
		// Only the current entry's colour is applied here; the handler refreshes text and
		// underline on a track change but not the colour.
		text_scroll.setTextColor(Color.parseColor(mTagData.get(CurPos).textColor));
		
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// Every call state listed here, idle included, posts message STOP and stops playback.
		mTelephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE); 
		// Builds both popups now so the top buttons can show them; this also applies the stored
		// brightness, since SeekBarAll sets it during setup.
		TopPopup();
		// The first track starts through message PLAY, like every later one, so the completion
		// listener gets attached on the same path.
		mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
	}
	
	private void TopPopup(){
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popup_Setting = inflater.inflate(R.layout.popup_setting, null);

		// Both popups fill the screen and are focusable, the last constructor argument.
		mPopupSetting = new PopupWindow(popup_Setting, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		mPopupSetting.setBackgroundDrawable(new BitmapDrawable());
		
		L_Setting = (LinearLayout)popup_Setting.findViewById(R.id.L_Setting);

		L_Text    = (LinearLayout)L_Setting.findViewById(R.id.L_text);
		L_Line    = (LinearLayout)L_Setting.findViewById(R.id.L_line);
		L_Back    = (LinearLayout)L_Setting.findViewById(R.id.L_back);
		L_Bright  = (LinearLayout)L_Setting.findViewById(R.id.L_bright);
		L_Size    = (LinearLayout)L_Setting.findViewById(R.id.L_size);


		SeekBarAll();
		
		popup_Search  = inflater.inflate(R.layout.popup_search, null);
		mPopupSearch  = new PopupWindow(popup_Search, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		mPopupSearch.setBackgroundDrawable(new BitmapDrawable());
		
		mListViewSearch = (ListView)popup_Search.findViewById(R.id.listView2);
		mSearchListAdapter = new SearchListAdapter(this);
		mListViewSearch.setAdapter(mSearchListAdapter);
		// Tapping a result only closes the popup; CurPos and playback stay as they were.
		mListViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mPopupSearch.dismiss();
			}
		});
		
		EditText edit_search = (EditText)popup_Search.findViewById(R.id.editText1);
		
		// Searches on every edit: a non-empty query refills mDataSearch with each entry whose text
		// contains it, case-sensitive as String.contains is, in mTagData order. The list holds the
		// same TagData objects, not copies. For example, typing "ab" when the texts are "abc" and
		// "xyz" leaves one result.
		edit_search.addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = edit_search.getText().toString();
					if(str.length() > 0){
						mDataSearch.clear();
						for(TagData data : mTagData){
							if(data.textContent.contains(str)){
								kog.e("KDH", "data.textContent = "+data.textContent);
								mDataSearch.add(data);
								
							}
						}
						mSearchListAdapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					// Clearing here covers deleting the last character, which onTextChanged skips
					// because it needs a length above zero.
					if(s.length() == 0){
						mDataSearch.clear();
					}
					mSearchListAdapter.notifyDataSetChanged();
				}
			});
		btn_search_daum = (Button)popup_Search.findViewById(R.id.button5);
		// Opens an external dictionary search page for the query through ACTION_VIEW; Uri.encode
		// escapes spaces and non-ASCII text so they fit in the query string. An empty query does
		// nothing.
		btn_search_daum.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String str = edit_search.getText().toString();
				if(str.length() > 0){
					String str_url = "http://dic.daum.net/search.do?q="+Uri.encode(str);
					Uri uri = Uri.parse(str_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Each bar's maximum is its AppSt table length minus one, so progress is always a valid index;
	 * a table of 6 backgrounds gives 0 to 5. Each bar gets its stored value before its listener is
	 * attached, so that first setProgress neither saves the preference again nor reapplies it.
	 */
	private void SeekBarAll(){
		SeekBar sk_text  = (SeekBar)L_Text.findViewById(R.id.seekBar1);
		SeekBar sk_line  = (SeekBar)L_Line.findViewById(R.id.seekBar1);
		SeekBar sk_back  = (SeekBar)L_Back.findViewById(R.id.seekBar1);
		SeekBar sk_bright= (SeekBar)L_Bright.findViewById(R.id.seekBar1);
		SeekBar sk_size  = (SeekBar)L_Size.findViewById(R.id.seekBar1);

		sk_text.setMax(AppSt.Fonts.length-1);
		sk_text.setProgress(mPreference.getFont());
		sk_text.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				mPreference.setFont(progress);
				
				// Progress 0 returns to the default typeface; any other value loads the font asset
				// again on each change.
				if(progress == 0)
					myTypeFace = null;
				else
					myTypeFace = Typeface.createFromAsset(getAssets(), AppSt.Fonts[mPreference.getFont()]);
				
				text_scroll.setTypeface(myTypeFace);
			}
		});
		
		sk_line.setMax(AppSt.LINE_Spacing.length-1);
		sk_line.setProgress(mPreference.getLineSpc());
		sk_line.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				kog.e("KDH", "line prog = "+progress);
				mPreference.setLineSpc(progress);
				text_scroll.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
			}
		});
		
		
		
		sk_back.setMax(AppSt.Background.length-1);
		sk_back.setProgress(mPreference.getBackground());
		mScrollView.setBackgroundResource(AppSt.Background[mPreference.getBackground()]);
		sk_back.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				mPreference.setBackground(progress);
				mScrollView.setBackgroundResource(AppSt.Background[progress]);
				
				// Same colour swap as in onCreate, run on each move; because it edits the shared
				// TagData objects, search rows drawn later use the new colour too.
				if(progress == 5){
					for(TagData data : mTagData){
						if(data.textColor.equals("#000000"))data.textColor = "#ffffff";
					}
				}else{
					for(TagData data : mTagData){
						if(data.textColor.equals("#ffffff"))data.textColor = "#000000";
					}
				}
				text_scroll.setTextColor(Color.parseColor(mTagData.get(CurPos).textColor));
			}
		});

		sk_bright.setMax(AppSt.Brightness.length-1);
		sk_bright.setProgress(mPreference.getBright());
		// The stored brightness is applied here during setup, not only when the bar moves;
		// screenBrightness affects this window only, not the system setting.
		WindowManager.LayoutParams brightParam = getWindow().getAttributes();
		brightParam.screenBrightness = AppSt.Brightness[mPreference.getBright()];
		getWindow().setAttributes(brightParam);
		sk_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				
				Window window = getWindow();
		        WindowManager.LayoutParams lparam = BookMarkPlayer.this.getWindow().getAttributes();
		        lparam.screenBrightness = AppSt.Brightness[progress];
		        window.setAttributes(lparam);
		        
				mPreference.setBright(progress);
				
			}
		});
		
		
		sk_size.setMax(AppSt.TextSize.length-1);
		sk_size.setProgress(mPreference.getTextSize());
		sk_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				kog.e("KDH", "size prog = "+progress);
				mPreference.setTextSize(progress);
				text_scroll.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
				
			}
		});
		
	}
	
	
	ListView mListViewSearch;
	SearchListAdapter mSearchListAdapter;
	
	Button btn_search_daum;
	
	/**
	 * Created on the main thread; it never touches the player itself and only posts message STOP.
	 */
	PhoneStateListener callListener = new PhoneStateListener() { 
        public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) { 
                case TelephonyManager.CALL_STATE_IDLE: 
                case TelephonyManager.CALL_STATE_OFFHOOK: 
                case TelephonyManager.CALL_STATE_RINGING: 
                    mHandler.sendEmptyMessage(AppSt.STOP);
                    break; 
                default: 
                        break; 
                } 
        } 
	}; 
	
	TelephonyManager mTelephonyManager;
	MediaPlayer mMediaPlayer;
	
	/**
	 * imageView1 opens the settings popup and imageView3 the search popup.
	 */
	View.OnClickListener BTN_TOP =new View.OnClickListener(){
		public void onClick(View v) {
			
			if(v.getId()==R.id.imageView1){
				mPopupSetting.showAtLocation(popup_Setting, Gravity.CENTER_VERTICAL, 0, 0);
			}else if(v.getId()==R.id.imageView3){
				mPopupSearch.showAtLocation(popup_Search, Gravity.CENTER_VERTICAL, 0, 0);
			}
			
		}
	};
	
	// AppSt.PLAY: play current, PRE: previous, NEXT: next, STOP: stop, PAUSE: toggle pause
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==AppSt.PLAY){
				kog.e("KDH","MyHanler = "+mHandler.getLooper());
				
				// Plays CurPos on a fresh player and attaches the completion listener to that
				// player. A file that could not be prepared leaves no player, and so no listener.
				Mp3Player(CurPos);
				
				if(mMediaPlayer!=null) mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
							
							if(isRepeat)
							{
								// Removing pending message PLAY before posting again keeps at most
								// one queued track start, so quick taps don't stack restarts.
								mHandler.removeMessages(AppSt.PLAY);
								mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
							}
							else
							{
								// At the last entry, without repeat, playback stops through
								// message STOP instead of wrapping.
								if(CurPos==mData.size()-1){
									mHandler.removeMessages(AppSt.PLAY);
									mHandler.sendEmptyMessage(AppSt.STOP);
									
								}
								else {
									CurPos++;
									mHandler.removeMessages(AppSt.PLAY);
									mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
								}
							}
					}

				});
					
				
			}else if(msg.what==AppSt.PRE){
				
				// At the first entry nothing moves, though the text refresh at the end still runs.
				// A move only schedules PLAY after HNR_TIME, so the new text shows now and its
				// track starts after that delay.
				if(CurPos > 0){
					CurPos--;
					mHandler.removeMessages(AppSt.PLAY);
					mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
				}
				
			}else if(msg.what==AppSt.NEXT){
				
				// Mirror of PRE: with 3 bookmarks, CurPos 2 stays 2, while CurPos 1 becomes 2 and
				// PLAY is rescheduled.
				if(CurPos < mData.size()-1){
					CurPos++;
					mHandler.removeMessages(AppSt.PLAY);
					mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
				}
				
				
			}else if(msg.what==AppSt.STOP){

				// This acts only while playing; a paused player is left alone. Once the player is
				// null, the play button starts over through message PLAY.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mMediaPlayer.stop();
					// After release the object can't be reused, which is why the field is cleared
					// right after.
					mMediaPlayer.release();
					mMediaPlayer = null;
					img_play.setImageResource(R.drawable.btn_play);
				}
				
			}else if(msg.what==AppSt.PAUSE){
				
				// A non-null player that is not playing counts as paused and is started again.
				if(mMediaPlayer !=null){
					if(mMediaPlayer.isPlaying()){
						mMediaPlayer.pause();
						img_play.setImageResource(R.drawable.btn_play);
					}else{
						mMediaPlayer.start();
						img_play.setImageResource(R.drawable.btn_pause);
					}
				}
			}
			
			// Runs after every message, so PRE and NEXT show the new entry at once, before its
			// delayed PLAY starts. The else branch sets the flags to ANTI_ALIAS_FLAG alone, which
			// drops the underline together with any other paint flag.
			if(mTagData.get(CurPos).under){
				text_scroll.setPaintFlags(text_scroll.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}else{
				text_scroll.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			}
			
			text_scroll.setText(mTagData.get(CurPos).textContent);
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The bottom buttons only post messages: imageView1 previous, imageView3 stop, imageView4
	 * next, and imageView2 depends on whether a player exists.
	 */
	View.OnClickListener BTN_BOTTOM =new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId()==R.id.imageView1){
				mHandler.sendEmptyMessage(AppSt.PRE);
			}else if(v.getId()==R.id.imageView2){
				// A null player means playback was stopped, so start again from message PLAY.
				// Otherwise message PAUSE toggles pause.
				if(mMediaPlayer==null){
					mHandler.removeMessages(AppSt.PLAY);
					mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
				}else{
					mHandler.sendEmptyMessage(AppSt.PAUSE);
				}
			}
			else if(v.getId()==R.id.imageView3){ 
				mHandler.sendEmptyMessage(AppSt.STOP);
				
			}
			else if(v.getId()==R.id.imageView4){  
				mHandler.sendEmptyMessage(AppSt.NEXT);
				
			}
		}
	};

	private PopupWindow mPopupSetting;
	
	
	/**
	 * Any existing player is paused, stopped and released before a new one is made, so at most one
	 * is alive. prepare() is synchronous, so start() follows directly, and on success the button
	 * shows pause.
	 */
	private void Mp3Player(int pos) {
		
		if(mMediaPlayer!=null){
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
		}else{
			mMediaPlayer = new MediaPlayer();
		}

		try {

			// The path joins the SD card root, the app directory and the row's filename; when
			// kog.isMakeEdu is set, every ".mp3" in it becomes ".edu", so "a.mp3" turns into
			// "a.edu".
			String path = IOUtils.getSdCardPath() + IOUtils.DIR_NAME +mData.get(pos).filename;
			if(kog.isMakeEdu)path = path.replace(".mp3", ".edu");
			kog.e("KDH", "path = " + path);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

				}
			});
			mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

				}
			});
			// Returning false tells MediaPlayer the error was not handled, which under its
			// contract makes it call the completion listener; that listener is the one PLAY
			// attaches after this method returns, so a playback error moves on like a finished
			// track.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});

			img_play.setImageResource(R.drawable.btn_pause);
			mMediaPlayer.start();
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The file is missing or unreadable: the unprepared player is dropped, so nothing plays and
		// the play button starts over through message PLAY.
		mMediaPlayer.release();
		mMediaPlayer = null;
		img_play.setImageResource(R.drawable.btn_play);

	}


    /**
     * Tears down in order: release the player, then drop every pending message and callback (a
     * null token matches all) so a queued PLAY can't build a new player after destroy, then stop
     * listening to call state.
     */
    @Override
	protected void onDestroy() {
		if (mMediaPlayer != null) { // 실행되고 있는지 아닌지
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		mTelephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
    private PopupWindow mPopupSearch;
    View popup_Setting;
    View popup_Search;
    
    /**
     * A one-row adapter that returns the current entry for any position asked for, styled the same
     * way as SearchListAdapter.
     */
    public class MainListAdapter extends BaseAdapter{
    	LayoutInflater inflater;
    	public MainListAdapter(Context c){
    		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return mTagData.get(CurPos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			// A recycled row is reused as it is, which is why every style below is set again on
			// each bind.
			if(view==null){
				view = inflater.inflate(R.layout.main_list_layout, parent, false);
			}
			
			TextView  text_content = (TextView)view.findViewById(R.id.textView1);
			
			TagData tData = (TagData)getItem(position);

			text_content.setVisibility(View.GONE);
			// Color.parseColor throws IllegalArgumentException for a string it can't parse, so
			// every entry's background and textColor must be valid colour strings.
			text_content.setBackgroundColor(Color.parseColor(tData.background));
			text_content.setVisibility(View.VISIBLE);
			text_content.setText(tData.textContent);
			
			
			
			text_content.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
			text_content.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
			text_content.setTextColor(Color.parseColor(tData.textColor));
			
			if(mPreference.getFont() > 0)
				text_content.setTypeface(myTypeFace);
			else
				text_content.setTypeface(null);
			
			if(tData.under){
				kog.e("KDH", "position = "+position);
				text_content.setPaintFlags(text_content.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}else{
				// Setting the flags outright removes an underline left over from the entry this
				// recycled row showed before.
				text_content.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			}

			return view;
		}
    }
    
    /**
     * Current search results; the search box's text watcher refills it with references into
     * mTagData.
     */
    ArrayList< TagData > mDataSearch = new ArrayList<TagData>();
    
    /**
     * Draws mDataSearch; whoever changes that list must call notifyDataSetChanged, as the text
     * watcher does, so the ListView reads getCount again.
     */
    public class SearchListAdapter extends BaseAdapter{
    	LayoutInflater inflater;
    	public SearchListAdapter(Context c){
    		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
		@Override
		public int getCount() {
			return  mDataSearch.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataSearch.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			if(view==null){
				view = inflater.inflate(R.layout.main_list_layout, parent, false);
			}
			
			TextView  text_content = (TextView)view.findViewById(R.id.textView1);
			
			TagData tData = (TagData)getItem(position);

			
			
			
			text_content.setVisibility(View.GONE);
			text_content.setBackgroundColor(Color.parseColor(tData.background));
			text_content.setVisibility(View.VISIBLE);
			text_content.setText(tData.textContent);
			
			
			
			text_content.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
			text_content.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
			text_content.setTextColor(Color.parseColor(tData.textColor));
			
			if(mPreference.getFont() > 0)
				text_content.setTypeface(myTypeFace);
			else
				text_content.setTypeface(null);
			
			if(tData.under){
				kog.e("KDH", "position = "+position);
				text_content.setPaintFlags(text_content.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}else{
				text_content.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			}

			return view;
		}
    }
    
}
