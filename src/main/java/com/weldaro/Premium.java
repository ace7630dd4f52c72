/*
 * Shows the stored entries as a scrolling list and plays the audio file tied to each entry.
 * onCreate loads rows from MyDicDb and parses each row's content into a TagData, keeping mData and
 * mTagData in step by index. CurPos is the shared index of the current entry: the main adapter
 * highlights it, mHandler picks its file, and the seek bar and long-press popup set it. All
 * playback steps run as mHandler messages on the main thread, which create, replace or release the
 * single MediaPlayer. Popups edit per-entry colors and bookmarks and save them with MyDicDb, while
 * setting sliders store display choices in SettingPreference that every adapter reads in getView.
 */
package com.weldaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldaro.Preference.SettingPreference;
import com.weldaro.Utils.IOUtils;
import com.weldaro.data.DicData;
import com.weldaro.data.TagData;
import com.weldaro.provider.MyDicDb;

import java.io.IOException;
import java.util.ArrayList;

public class Premium extends Activity {
	
	LinearLayout L_Setting;
	LinearLayout L_Text;
	LinearLayout L_Line;
	LinearLayout L_Back;
	LinearLayout L_Bright;
	LinearLayout L_Size;
	MainListAdapter mAdapter;
	FavListAdapter mFavListAdapter;
	SearchListAdapter mSearchListAdapter;
	ListView mListView;
	ListView mListViewFav;
	ListView mListViewSearch;
	SettingPreference mPreference;
	MediaPlayer mMediaPlayer;
	SeekBar mSeekBar;
	LinearLayout L_Top;
	LinearLayout L_Bottom;
	LinearLayout L_Bottom2;
	View popup_Setting;
	View popup_Fav;
	View popup_Search;
	View popup_Long;
	LinearLayout L_Long_Text;
	LinearLayout L_Long_Back;
	/**
	 * Rows in database order. Index i here and index i in mTagData name the same entry, and that
	 * index is also used by the seek bar, CurPos and the audio file lookup.
	 */
	ArrayList<DicData> mData = new ArrayList<DicData>();
	/**
	 * Display data parsed from mData. Each entry holds its row _id for saving and its own index in
	 * pos, so the filtered lists can scroll the main list back to it.
	 */
	ArrayList<TagData> mTagData = new ArrayList<TagData>();
	/**
	 * Index of the entry last long-pressed. The color buttons, the bookmark picker's scroll
	 * position, the play button in the long-press popup and setTextSave() with no argument all act
	 * on it.
	 */
	int longBookPos;
	/**
	 * Null means the default typeface, which is font index 0. Otherwise it is built from the asset
	 * named by AppSt.Fonts at the saved font index.
	 */
	Typeface myTypeFace = null;
	/**
	 * Rebuilt from mTagData each time the colored-entry popup opens. It holds the same TagData
	 * objects, so changes made through it show in the main list.
	 */
	ArrayList<TagData> mDataFav = new ArrayList<TagData>();
	/**
	 * Current search results. They are the same TagData objects as in mTagData, in main-list
	 * order.
	 */
	ArrayList<TagData> mDataSearch = new ArrayList<TagData>();
	/**
	 * Set on each Fav_Add call. ArrayList.clone is shallow, so this is a new list over the very
	 * same TagData objects.
	 */
	ArrayList<TagData> mData_FavCheck;
	ImageView img_play;
	private PopupWindow mPopupSetting;
	private PopupWindow mPopupFav;
	private PopupWindow mPopupSearch;
	private PopupWindow mPopupLong;
	Button btn_search_daum;
	/**
	 * Kept so onDestroy can unregister callListener.
	 */
	TelephonyManager mTelephonyManager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        
        mPreference = new SettingPreference(this);
        // The order returned here fixes every entry's index for the rest of the activity's life.
        mData = MyDicDb.QueryData(this);
        for (int i=0;i<mData.size();i++){
        	// _id is copied so saves reach the right row. The loop index is copied so popups
        	// listing a subset can scroll the main list back to this entry.
        	TagData tData = AppSt.getJsonTxt(mData.get(i).content);
        	tData._id = mData.get(i)._id;
        	tData.pos = i;
        	kog.e("KDH", ""+tData._id);
        	mTagData.add(tData);
        }
        kog.e("KDH", "size = " + mData.size());
        
        L_Top = (LinearLayout)findViewById(R.id.L_top);
        ImageView img_setting = (ImageView)L_Top.findViewById(R.id.imageView1);
        ImageView img_popbook = (ImageView)L_Top.findViewById(R.id.imageView2);
        ImageView img_search = (ImageView)L_Top.findViewById(R.id.imageView3);
        ImageView img_note = (ImageView)L_Top.findViewById(R.id.imageView4);
        // All four top icons share BTN_TOP, which tells them apart by view id.
        img_setting.setOnClickListener(BTN_TOP);
        img_popbook.setOnClickListener(BTN_TOP);
        img_search.setOnClickListener(BTN_TOP);
        img_note.setOnClickListener(BTN_TOP);
        
        mListView = (ListView)findViewById(R.id.listView1);
        mAdapter = new MainListAdapter(this);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Toggles both bars together. L_Bottom is assigned further down in onCreate, but
				// no tap can arrive before onCreate returns.
				if (L_Top.getVisibility() == View.GONE){
					L_Top.setVisibility(View.VISIBLE);
					L_Bottom.setVisibility(View.VISIBLE);
				}
				else {
					L_Top.setVisibility(View.GONE);
					L_Bottom.setVisibility(View.GONE);
				}
			}
        	
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				// Both palettes start hidden, so the popup first shows only its four action icons.
				longBookPos = pos;
				L_Long_Back.setVisibility(View.GONE);
				L_Long_Text.setVisibility(View.GONE);
				mPopupLong.showAtLocation(popup_Long, Gravity.CENTER_VERTICAL, 0, 0);
				// Returning true consumes the long-press, so the list does not also treat it as a
				// tap that toggles the bars.
				return true;
			}

		});
        
        L_Bottom = (LinearLayout)findViewById(R.id.L_bottom);
        L_Bottom2 = (LinearLayout)findViewById(R.id.L_bottom2);

        // Both bars start visible. The first tap on the list hides them.
        L_Top.setVisibility(View.VISIBLE);
        L_Bottom.setVisibility(View.VISIBLE);
        
        
        ImageView img_pre = (ImageView)L_Bottom2.findViewById(R.id.imageView1);
        img_play = (ImageView)L_Bottom2.findViewById(R.id.imageView2);
        img_play.setImageResource(R.drawable.btn_play);
        ImageView img_stop = (ImageView)L_Bottom2.findViewById(R.id.imageView3);
        ImageView img_next = (ImageView)L_Bottom2.findViewById(R.id.imageView4);
        
        img_pre.setOnClickListener(BTN_BOTTOM);
        img_play.setOnClickListener(BTN_BOTTOM);
        img_stop.setOnClickListener(BTN_BOTTOM);
        img_next.setOnClickListener(BTN_BOTTOM);
        
        // Builds the long-press popup first, then the top-bar popups. Through SeekBarAll, the
        // second call also applies the saved background and brightness.
        TextChangePopup();
        TopPopup();
        // The resume offer appears only for a saved position above 0.
        if (mPreference.getPos() > 0 ){
        	AlertDialog.Builder ab = new AlertDialog.Builder(this);
				  ab.setMessage(getString(R.string.mycon)).setCancelable(false)
				  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {	
					  kog.e("KDH", "mPreference.getPos() = " + mPreference.getPos());
					  // This runs only after onCreate has returned, so mSeekBar has been assigned
					  // by then. setProgress also fires onProgressChanged, which sets CurPos and
					  // sends message PLAY itself.
					  CurPos = mPreference.getPos();
					  mSeekBar.setProgress(CurPos);
				  }
				  }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss(); 
				  // Declining overwrites the saved position with AppSt.EMPTY and leaves playback
				  // idle.
				  mPreference.setPos(AppSt.EMPTY);
				  }
				  }).show();
        }
        
        // Background index 5 turns every black text color white. Any other index turns white back
        // to black, and other colors are left alone. This changes memory only; nothing is saved
        // here.
        if (mPreference.getBackground() == 5){
        	for (TagData data : mTagData){
        		if (data.textColor.equals("#000000"))
        			data.textColor = "#ffffff";
        	}
        	
        }else {
        	for (TagData data : mTagData){
        		if (data.textColor.equals("#ffffff"))
        			data.textColor = "#000000";
        	}
        }
        
        // Every call state, IDLE included, stops playback through message STOP. The stop does nothing
        // while no player exists.
        mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
        // Removed again in onDestroy with LISTEN_NONE.
        mTelephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        mSeekBar = (SeekBar)findViewById(R.id.seekBar1);
        // Progress runs 0..size-1, so each value is directly an index into mData and mTagData.
        mSeekBar.setMax(mData.size() - 1);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging only pauses the player and does not release it. The progress changes
				// that follow each start a fresh play through PLAY.
				if (mMediaPlayer != null){
					if (mMediaPlayer.isPlaying()){
						mMediaPlayer.pause();
					}
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each progress change, from the user or from setProgress, moves CurPos and
				// scrolls that entry to LIST_Y dp below the top. It then queues PLAY with no
				// delay, so a long drag queues one play per step, and each play replaces the
				// player.
				CurPos = progress;
				mListView.setSelectionFromTop(CurPos, (int)convertDpToPixel(AppSt.LIST_Y, Premium.this));
				mHandler.sendEmptyMessage(AppSt.PLAY);
			}

        });
	}
	
	/**
	 * Serializes the entry at pos with AppSt.setJsonTxt, writes the text to the row with that
	 * entry's _id, then redraws the main list. The bookmark picker uses this overload because it
	 * saves the tapped entry, not longBookPos.
	 */
	private void setTextSave(int pos){
		String text = AppSt.setJsonTxt(mTagData.get(pos));
		MyDicDb.UpdateText(this, mTagData.get(pos)._id, text);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same save as setTextSave(int), for the long-pressed entry at longBookPos.
	 */
	private void setTextSave(){
		String text = AppSt.setJsonTxt(mTagData.get(longBookPos));
		MyDicDb.UpdateText(this, mTagData.get(longBookPos)._id, text);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the three full-screen, focusable popups opened from the top bar: settings, colored
	 * entries and search. The empty BitmapDrawable background is the usual way to let a
	 * PopupWindow close on the back key or an outside touch.
	 */
	private void TopPopup(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		popup_Setting = inflater.inflate(R.layout.popup_setting, null); 
		mPopupSetting = new PopupWindow(popup_Setting, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupSetting.setBackgroundDrawable(new BitmapDrawable());
		
		L_Setting = (LinearLayout)popup_Setting.findViewById(R.id.L_Setting);
		L_Text = (LinearLayout)L_Setting.findViewById(R.id.L_text);
		L_Line = (LinearLayout)L_Setting.findViewById(R.id.L_line);
		L_Back = (LinearLayout)L_Setting.findViewById(R.id.L_back);
		L_Bright = (LinearLayout)L_Setting.findViewById(R.id.L_bright);
		L_Size = (LinearLayout)L_Setting.findViewById(R.id.L_size);
		
		// Needs the five setting rows found just above, and mListView, whose background it sets.
		SeekBarAll();
		
		popup_Fav = inflater.inflate(R.layout.popup_fav, null);
		mPopupFav = new PopupWindow(popup_Fav, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupFav.setBackgroundDrawable(new BitmapDrawable());
		mListViewFav = (ListView)popup_Fav.findViewById(R.id.listView2);
		mFavListAdapter = new FavListAdapter(this);
		mListViewFav.setAdapter(mFavListAdapter);
		// Entries here carry their main-list index in pos, so a tap scrolls the main list to that
		// entry and closes the popup.
		mListViewFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				kog.e("KDH", "mDataFav.get(pos).pos= " + mDataFav.get(pos).pos);
				mListView.setSelection(mDataFav.get(pos).pos);
				mPopupFav.dismiss();
			}
			
		});
		
		popup_Search = inflater.inflate(R.layout.popup_search, null);
		mPopupSearch = new PopupWindow(popup_Search, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupSearch.setBackgroundDrawable(new BitmapDrawable());
		popup_Search.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mListViewSearch = (ListView)popup_Search.findViewById(R.id.listView2);
		mSearchListAdapter = new SearchListAdapter(this);
		mListViewSearch.setAdapter(mSearchListAdapter);
		mListViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// mDataSearch keeps main-list order, but its positions differ, so pos from the
				// entry is used, not the tapped row.
				mListView.setSelection(mDataSearch.get(pos).pos);
				mPopupSearch.dismiss();
			}
        	
        });
		final EditText edit_search = (EditText)popup_Search.findViewById(R.id.editText1);
        edit_search.addTextChangedListener(new TextWatcher() {
        	// Rebuilds results on each non-empty edit with a case-sensitive substring match. For
        	// example, typing "ab" keeps "cab" and "abc" but not "AB". Empty text leaves the old
        	// results in place here.
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		String str = edit_search.getText().toString();
        		if (str.length()>0){
        			mDataSearch.clear();
        			for (TagData data : mTagData ){
        				if (data.textContent.contains(str)){
        					kog.e("KDH", "data.textContent = " + data.textContent);
        					mDataSearch.add(data);
        				}
        			}
        			mSearchListAdapter.notifyDataSetChanged();
        		}
        	}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			// Empties the results when the field is cleared, since onTextChanged skips empty text.
			// Notifying after every edit keeps the list in step either way.
			public void afterTextChanged(Editable s) {
				if (s.length() == 0){
					mDataSearch.clear();
				}
				mSearchListAdapter.notifyDataSetChanged();
			}
        });
        
        // Opens the typed word as a search on an external dictionary page through an ACTION_VIEW
        // intent. Uri.encode escapes spaces and non-ASCII text, and an empty field does nothing.
        btn_search_daum = (Button)popup_Search.findViewById(R.id.button5);
        btn_search_daum.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String str = edit_search.getText().toString();
        		if (str.length()>0){
        			String str_url = "http://dic.daum.net/" + "search.do?q=" + Uri.encode(str);
        			Uri uri = Uri.parse(str_url);
    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    				startActivity(intent);
        		}
			}
		});
	}
	
	/**
	 * Wires the five settings sliders. Each slider's max is its AppSt table length minus one, so
	 * progress is always a valid index into that table. Starting positions come from
	 * SettingPreference.
	 */
	private void SeekBarAll(){
		SeekBar sk_text = (SeekBar)L_Text.findViewById(R.id.seekBar1);
		SeekBar sk_line = (SeekBar)L_Line.findViewById(R.id.seekBar1);
		SeekBar sk_back = (SeekBar)L_Back.findViewById(R.id.seekBar1);
		SeekBar sk_bright = (SeekBar)L_Bright.findViewById(R.id.seekBar1);
		SeekBar sk_size = (SeekBar)L_Size.findViewById(R.id.seekBar1);
		
		sk_text.setMax(AppSt.Fonts.length - 1);
		sk_text.setProgress(mPreference.getFont());
		// Only a saved font index above 0 loads an asset. Index 0 keeps the default typeface.
		if (mPreference.getFont()>0) myTypeFace = Typeface.createFromAsset(getAssets(), AppSt.Fonts[mPreference.getFont()]);
		sk_text.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			// Saves first, then reads the saved index back, which equals progress, to build the
			// typeface. The adapters apply it on redraw.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mPreference.setFont(progress);
				if (progress == 0){
					myTypeFace = null;
				}else myTypeFace = Typeface.createFromAsset(getAssets(), AppSt.Fonts[mPreference.getFont()]);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		sk_line.setMax(AppSt.LINE_Spacing.length - 1);
		sk_line.setProgress(mPreference.getLineSpc());
		sk_line.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				kog.e("KDH", "line prog = " + progress);
				mPreference.setLineSpc(progress);
				mAdapter.notifyDataSetChanged();
			}
			
		});
		
		
		sk_back.setMax(AppSt.Background.length - 1);
		sk_back.setProgress(mPreference.getBackground());
		// Applies the saved background before any slider moves.
		mListView.setBackgroundResource(AppSt.Background[mPreference.getBackground()]);
		sk_back.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			// Applies the chosen background, then recolors text with the same black and white swap
			// that onCreate applies for index 5.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mPreference.setBackground(progress);
				mListView.setBackgroundResource(AppSt.Background[progress]);
				if (progress == 5){
					for (TagData data : mTagData){
		        		if (data.textColor.equals("#000000"))
		        			data.textColor = "#ffffff";
		        	}
				}else {
					for (TagData data : mTagData){
		        		if (data.textColor.equals("#ffffff"))
		        			data.textColor = "#000000";
		        	}
				}
				setTextSave();
				mAdapter.notifyDataSetChanged();
			}
		});
		
		sk_bright.setMax(AppSt.Brightness.length - 1);
		sk_bright.setProgress(mPreference.getBright());
		LayoutParams brightParam = getWindow().getAttributes();
		// screenBrightness changes only this activity's window, not the system setting. It is set
		// from the saved index at startup and again on each move.
		brightParam.screenBrightness = AppSt.Brightness[mPreference.getBright()];
		getWindow().setAttributes(brightParam);
		sk_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Window window = getWindow();
				LayoutParams lparam = getWindow().getAttributes();
				lparam.screenBrightness = AppSt.Brightness[progress];
				window.setAttributes(lparam);
				mPreference.setBright(progress);
			}
		});
		
		sk_size.setMax(AppSt.TextSize.length - 1);
		sk_size.setProgress(mPreference.getTextSize());
		sk_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			// Only the preference changes here. getView reads AppSt.TextSize with it on the
			// redraw.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				kog.e("KDH", "size prog = " + progress);
				mPreference.setTextSize(progress);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Builds the long-press popup. Two icons reveal the background or text palette, one opens the
	 * bookmark picker, and one plays the pressed entry. Palette buttons change mTagData at
	 * longBookPos and save at once through setTextSave().
	 */
	private void TextChangePopup(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		popup_Long = inflater.inflate(R.layout.popup_long, null);
		mPopupLong = new PopupWindow(popup_Long, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupLong.setBackgroundDrawable(new BitmapDrawable());

		ImageView img_long0 = (ImageView)popup_Long.findViewById(R.id.imageView1);
		ImageView img_long1 = (ImageView)popup_Long.findViewById(R.id.imageView2);
		ImageView img_long2 = (ImageView)popup_Long.findViewById(R.id.imageView3);
		ImageView img_long3 = (ImageView)popup_Long.findViewById(R.id.imageView4);
		
		L_Long_Back = (LinearLayout)popup_Long.findViewById(R.id.L_back);
		L_Long_Text = (LinearLayout)popup_Long.findViewById(R.id.L_text);
		
		img_long0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The two palettes are exclusive: showing one hides the other.
				L_Long_Back.setVisibility(View.VISIBLE);
				L_Long_Text.setVisibility(View.GONE);
			}
		});
		img_long1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				L_Long_Back.setVisibility(View.GONE);
				L_Long_Text.setVisibility(View.VISIBLE);
			}
		});
		img_long2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker is its own PopupWindow, so this popup can close while the picker
				// stays open.
				Toast.makeText(Premium.this, R.string.fav_msg1, Toast.LENGTH_SHORT).show();
				Fav_Add();
				mPopupLong.dismiss();
			}
		});
		img_long3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Highlights the pressed entry and queues PLAY with no delay, so playback moves
				// there at once.
				CurPos = longBookPos;
				mAdapter.notifyDataSetChanged();
				mPopupLong.dismiss();
				mHandler.sendEmptyMessage(AppSt.PLAY);
			}
		});
		
		ImageView img_back0 = (ImageView)L_Long_Back.findViewById(R.id.imageView1);
		ImageView img_back1 = (ImageView)L_Long_Back.findViewById(R.id.imageView2);
		ImageView img_back2 = (ImageView)L_Long_Back.findViewById(R.id.imageView3);
		ImageView img_back3 = (ImageView)L_Long_Back.findViewById(R.id.imageView4);
		
		img_back0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Slot 0 clears isCheckColor and slots 1 to 3 set it, in both palettes. The last
				// color click decides whether the entry appears in the colored-entry list that
				// BTN_TOP builds.
				mTagData.get(longBookPos).background = AppSt.BackColor[0];
				mTagData.get(longBookPos).isCheckColor = false;
				setTextSave();
				
			}
		});
		img_back1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTagData.get(longBookPos).background = AppSt.BackColor[1];
				mTagData.get(longBookPos).isCheckColor = true;
				setTextSave();
			}
		});
		img_back2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTagData.get(longBookPos).background = AppSt.BackColor[2];
				mTagData.get(longBookPos).isCheckColor = true;
				setTextSave();
			}
		});
		img_back3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTagData.get(longBookPos).background = AppSt.BackColor[3];
				mTagData.get(longBookPos).isCheckColor = true;
				setTextSave();
			}
		});
		
		ImageView img_text0 = (ImageView)L_Long_Text.findViewById(R.id.imageView1);
		ImageView img_text1 = (ImageView)L_Long_Text.findViewById(R.id.imageView2);
		ImageView img_text2 = (ImageView)L_Long_Text.findViewById(R.id.imageView3);
		ImageView img_text3 = (ImageView)L_Long_Text.findViewById(R.id.imageView4);
		
		img_text0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text slot 0 clears isCheckColor too, even if a background color was picked
				// earlier.
				mTagData.get(longBookPos).textColor = AppSt.TextColor[0];
				mTagData.get(longBookPos).isCheckColor = false;
				setTextSave();
			}
		});
		img_text1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTagData.get(longBookPos).textColor = AppSt.TextColor[1];
				mTagData.get(longBookPos).isCheckColor = true;
				setTextSave();
			}
		});
		img_text2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTagData.get(longBookPos).textColor = AppSt.TextColor[2];
				mTagData.get(longBookPos).isCheckColor = true;
				setTextSave();
			}
		});
		img_text3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTagData.get(longBookPos).textColor = AppSt.TextColor[3];
				mTagData.get(longBookPos).isCheckColor = true;
				setTextSave();
			}
		});
	}
	
	/**
	 * Shows a one-off popup listing every entry, scrolled so the long-pressed one sits near
	 * mid-screen. Each tap there toggles that entry's under flag in memory and in the database. A
	 * new PopupWindow and adapter are made on each call.
	 */
	private void Fav_Add(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View vPopup = inflater.inflate(R.layout.popup_fav_check, null); 
		PopupWindow mPopup = new PopupWindow(vPopup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		
		ListView mListView = (ListView)vPopup.findViewById(R.id.listView2);
		
		// Order is kept, so a position in this list is the same entry's position in mTagData.
		mData_FavCheck = (ArrayList<TagData>)mTagData.clone();
		final FavCheckListAdapter mFavCheckListAdapter = new FavCheckListAdapter(this);
		mListView.setAdapter(mFavCheckListAdapter);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int deviceHeight = displayMetrics.heightPixels;
        
        kog.e("KDH", "deviceHeight = " + convertDpToPixel(105, this));
        // Takes 105 dp off the screen height and offsets the pressed entry by half of what
        // remains. Example: a 1920 px screen at 480 dpi gives 105 * 3 = 315 px, so the row lands
        // (1920 - 315) / 2 = 802 px from the top.
        deviceHeight = (int)(deviceHeight - convertDpToPixel(105, this));
        mListView.setSelectionFromTop(longBookPos, deviceHeight/2);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				kog.e("KDH", "mData_FavCheck under = " + mData_FavCheck.get(pos).under);
				kog.e("KDH", "mTagData.get(pos).under = " + mTagData.get(pos).under);
				// A bookmarked entry is unmarked and DelBookMark is called; any other entry is
				// marked and UpdateBookMark is called. Either way the whole entry is then resaved
				// with setTextSave(pos).
				if (mData_FavCheck.get(pos).under){
					Toast.makeText(Premium.this, R.string.fav_msg3, Toast.LENGTH_SHORT).show();
					mData_FavCheck.get(pos).under = false;
					mTagData.get(pos).under = false;
					MyDicDb.DelBookMark(Premium.this, mTagData.get(pos)._id);
				}else {
					Toast.makeText(Premium.this, R.string.fav_msg2, Toast.LENGTH_SHORT).show();
					mData_FavCheck.get(pos).under = true;
					mTagData.get(pos).under = true;
					MyDicDb.UpdateBookMark(Premium.this, mTagData.get(pos)._id);
				}
				mFavCheckListAdapter.notifyDataSetChanged();
				setTextSave(pos);
			}
		});
		mPopup.showAtLocation(vPopup, Gravity.CENTER_VERTICAL, 0, 0);
	}
	
	/**
	 * Scales dp by densityDpi / 160, the baseline density. Example: 10 dp at 320 dpi gives 10 *
	 * 2.0 = 20 px.
	 */
	public static float convertDpToPixel(float dp, Context context){ 
		Resources resources = context.getResources(); 
		DisplayMetrics metrics = resources.getDisplayMetrics(); 
		return dp * (metrics.densityDpi / 160f); 
	}
	
	@Override
	protected void onDestroy() {
		// The player is stopped and released before the handler is cleared, so no queued message
		// can reach it afterwards.
		if (mMediaPlayer != null){
			mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
		}
		// Drops every pending message, including delayed PLAY, so none runs after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		mTelephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		// Saved for the resume offer in the next onCreate.
		mPreference.setPos(CurPos);
		super.onDestroy();
	}
	
	/**
	 * Index of the entry being played or last chosen, starting at 0. The handler, the seek bar,
	 * the long-press play icon and the resume dialog all write it.
	 */
	int CurPos;
	
	/**
	 * Draws mTagData in the main list. getView reads the current preferences and CurPos each time,
	 * so notifyDataSetChanged is all that a setting change or a new position needs.
	 */
	public class MainListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		public MainListAdapter(Context c) {
			inflater = (LayoutInflater)c.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mTagData.size();
		}

		@Override
		public Object getItem(int position) {
			return mTagData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so every visual property is set on every call. Otherwise old
			// colors or underlines would stay on reused rows.
			if(view == null){
				view = inflater.inflate(R.layout.main_list_layout, parent, false);
			}
			TextView text1 = (TextView)view.findViewById(R.id.textView1);
			TagData data = (TagData)getItem(position);
			LinearLayout L_listBack = (LinearLayout)view.findViewById(R.id.L_listBack);
			text1.setVisibility(View.GONE);
			L_listBack.setBackgroundColor(Color.parseColor(data.background));
			text1.setVisibility(View.VISIBLE);
			text1.setText(data.textContent);
			text1.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
			text1.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
			// The current entry always shows AppSt.TextColor[1], whatever its own text color is.
			if (position == CurPos)
				text1.setTextColor(Color.parseColor(AppSt.TextColor[1]));
			else text1.setTextColor(Color.parseColor(data.textColor));
			if (mPreference.getFont()>0) text1.setTypeface(myTypeFace);
			else text1.setTypeface(null);
			// Without the under flag, paint flags are reset to anti-alias only. This also clears
			// an underline left on a recycled row.
			if (data.under){
				kog.e("KDH", "position = " + position);
				text1.setPaintFlags(text1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
	        else text1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

			return view;
		}
		
	}
	
	/**
	 * Draws mDataFav with the same row layout. Here the background goes on the text view itself,
	 * and there is no CurPos highlight.
	 */
	public class FavListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		public FavListAdapter(Context c) {
			inflater = (LayoutInflater)c.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mDataFav.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataFav.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null){
				view = inflater.inflate(R.layout.main_list_layout, parent, false);
			}
			TextView text1 = (TextView)view.findViewById(R.id.textView1);
			TagData data = (TagData)getItem(position);
			text1.setVisibility(View.GONE);
			text1.setBackgroundColor(Color.parseColor(data.background));
			text1.setVisibility(View.VISIBLE);
			text1.setText(data.textContent);
			text1.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
			text1.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
			text1.setTextColor(Color.parseColor(data.textColor));
			if (mPreference.getFont()>0) text1.setTypeface(myTypeFace);
			else text1.setTypeface(null);
			if (data.under){
				kog.e("KDH", "position = " + position);
				text1.setPaintFlags(text1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
	        else text1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

			return view;
		}
		
	}
	
	/**
	 * Draws mDataSearch exactly as FavListAdapter draws its list.
	 */
	public class SearchListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		public SearchListAdapter(Context c) {
			inflater = (LayoutInflater)c.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mDataSearch.size();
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
			if(view == null){
				view = inflater.inflate(R.layout.main_list_layout, parent, false);
			}
			TextView text1 = (TextView)view.findViewById(R.id.textView1);
			TagData data = (TagData)getItem(position);
			text1.setVisibility(View.GONE);
			text1.setBackgroundColor(Color.parseColor(data.background));
			text1.setVisibility(View.VISIBLE);
			text1.setText(data.textContent);
			text1.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
			text1.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
			text1.setTextColor(Color.parseColor(data.textColor));
			if (mPreference.getFont()>0) text1.setTypeface(myTypeFace);
			else text1.setTypeface(null);
			if (data.under){
				kog.e("KDH", "position = " + position);
				text1.setPaintFlags(text1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
	        else text1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

			return view;
		}
		
	}
	
	/**
	 * Draws mData_FavCheck in the same way as MainListAdapter, including the CurPos highlight, so
	 * the picker looks like the main list.
	 */
	public class FavCheckListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		public FavCheckListAdapter(Context c) {
			inflater = (LayoutInflater)c.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mData_FavCheck.size();
		}

		@Override
		public Object getItem(int position) {
			return mData_FavCheck.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null){
				view = inflater.inflate(R.layout.main_list_layout, parent, false);
			}
			TextView text1 = (TextView)view.findViewById(R.id.textView1);
			TagData data = (TagData)getItem(position);
			LinearLayout L_listBack = (LinearLayout)view.findViewById(R.id.L_listBack);
			text1.setVisibility(View.GONE);
			L_listBack.setBackgroundColor(Color.parseColor(data.background));
			text1.setVisibility(View.VISIBLE);
			text1.setText(data.textContent);
			text1.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
			text1.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
			if (position == CurPos)
				text1.setTextColor(Color.parseColor(AppSt.TextColor[1]));
			else text1.setTextColor(Color.parseColor(data.textColor));
			if (mPreference.getFont()>0) text1.setTypeface(myTypeFace);
			else text1.setTypeface(null);
			if (data.under){
				kog.e("KDH", "position = " + position);
				text1.setPaintFlags(text1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
	        else text1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

			return view;
		}
		
	}
	
	/**
	 * imageView1 opens settings, imageView2 the colored-entry list, imageView3 search, and
	 * imageView4 starts NotePage.
	 */
	View.OnClickListener BTN_TOP = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (v.getId() == R.id.imageView1){
				mPopupSetting.showAtLocation(popup_Setting, Gravity.CENTER_VERTICAL, 0, 0);
			}
			else if (v.getId() == R.id.imageView2){
				// Rebuilt on each open, so colors chosen since the last open are listed.
				mDataFav.clear();
				for (TagData data : mTagData){
					if (data.isCheckColor){
						kog.e("KDH", "data.pos = " + data.pos);
						mDataFav.add(data);
					}
				}
				mFavListAdapter.notifyDataSetChanged();
				mPopupFav.showAtLocation(popup_Fav, Gravity.CENTER_VERTICAL, 0, 0);
			}
			else if (v.getId() == R.id.imageView3){
				mPopupSearch.showAtLocation(popup_Search, Gravity.CENTER_VERTICAL, 0, 0);
			}
			else if (v.getId() == R.id.imageView4){
				Intent it = new Intent(Premium.this, NotePage.class);
				startActivity(it);
			}
		}
	};
	
	/**
	 * Previous, stop and next go straight to mHandler. Play depends on whether a player exists.
	 */
	View.OnClickListener BTN_BOTTOM = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (v.getId() == R.id.imageView1){
	        	// PRE itself adds the HNR_TIME delay before the next play.
	        	mHandler.sendEmptyMessage(AppSt.PRE);
			}
			else if (v.getId() == R.id.imageView2){
				// With no player, playback starts at CurPos. Any pending start is removed first so
				// only one is queued. With a player, message PAUSE toggles pause and resume.
				if (mMediaPlayer == null){
					mHandler.removeMessages(AppSt.PLAY);
		        	mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
				}else {
					mHandler.sendEmptyMessage(AppSt.PAUSE);
				}
			}
			else if (v.getId() == R.id.imageView3){
				mHandler.sendEmptyMessage(AppSt.STOP);
			}
			else if (v.getId() == R.id.imageView4){
				mHandler.sendEmptyMessage(AppSt.NEXT);
			}
		}
	};
	
	PhoneStateListener callListener = new PhoneStateListener() { 
        public void onCallStateChanged(int state, String incomingNumber) {  
            switch (state) { 
                case TelephonyManager.CALL_STATE_IDLE:  
                case TelephonyManager.CALL_STATE_RINGING:  
                case TelephonyManager.CALL_STATE_OFFHOOK:  
                	mHandler.sendEmptyMessage(AppSt.STOP); 
            } 
        } 
     };
     
     /**
      * Message codes (AppSt): PLAY plays CurPos, PRE steps back, NEXT steps forward, STOP stops
      * and releases, PAUSE toggles pause. PRE and NEXT are ignored at the ends of the list.
      */
     Handler mHandler = new Handler(){
		// Runs on the main thread, so CurPos and mMediaPlayer are only changed here and by UI
		// callbacks, never from two threads at once.
		public void handleMessage(Message msg) {
			if(msg.what == AppSt.PLAY){
				kog.e("KDH", "MyHanler = " + mHandler.getLooper());
				Mp3Player(CurPos);
				// A new completion listener is attached to each new player. A file that could not be
				// prepared leaves no player, and so no listener.
				if (mMediaPlayer != null) mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// After the last entry, playback wraps: STOP, CurPos reset to 0, then PLAY
						// after HNR_TIME. Otherwise it moves on by one. With 10 entries, finishing
						// index 9 restarts at 0, and finishing 3 plays 4. Each new position is
						// saved.
						if (CurPos == mData.size()-1){
							mHandler.removeMessages(AppSt.PLAY);
	                    	mHandler.sendEmptyMessage(AppSt.STOP);
	                    	CurPos = 0;
							mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
						}else{
							CurPos++;
							mHandler.removeMessages(AppSt.PLAY);
	                    	mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
						}
	                    mPreference.setPos(CurPos);
					}
					
				});
			}else if(msg.what == AppSt.PRE){
				// Each press removes any pending PLAY before queuing a delayed one. Rapid presses
				// therefore collapse into one play at the final position after HNR_TIME.
				if (CurPos > 0){
					CurPos--;
					mHandler.removeMessages(AppSt.PLAY);
	            	mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
				}
			}else if(msg.what == AppSt.NEXT){
				if (CurPos < mData.size()-1){
					CurPos++;
					mHandler.removeMessages(AppSt.PLAY);
	            	mHandler.sendEmptyMessageDelayed(AppSt.PLAY, AppSt.HNR_TIME);
				}
			}else if(msg.what == AppSt.STOP){
				// Only a playing player is stopped, released and cleared here. The icon then
				// returns to play.
				if (mMediaPlayer != null){
					if (mMediaPlayer.isPlaying()){
						mMediaPlayer.pause();
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
						img_play.setImageResource(R.drawable.btn_play);
					}
				}
			}else if(msg.what == AppSt.PAUSE){
				// Toggles between pause and resume, and swaps the icon to match.
				if (mMediaPlayer != null){
					if (mMediaPlayer.isPlaying()){
						mMediaPlayer.pause();
						img_play.setImageResource(R.drawable.btn_play);
					}else {
						mMediaPlayer.start();
						img_play.setImageResource(R.drawable.btn_pause);
					}
				}
			}
			super.handleMessage(msg);
		}
     };
     
	/**
	 * Redraws the list so the highlight follows CurPos and scrolls pos to the LIST_Y offset. It
	 * then releases any old player and starts pos's file on a new one. prepare() is synchronous,
	 * so the main thread waits until the file is ready.
	 */
	private void Mp3Player(int pos){
		kog.e("KDH", "Mp3Player  pos = " + pos);
		mAdapter.notifyDataSetChanged();
		mListView.setSelectionFromTop(pos, (int)convertDpToPixel(AppSt.LIST_Y, Premium.this));
		if (mMediaPlayer != null){		
			mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
		}else {
			mMediaPlayer = new MediaPlayer();
		}
		
		try {
			// Builds the path from the storage root, IOUtils.DIR_NAME and the entry's filename.
			// When kog.isMakeEdu is set, each ".mp3" is replaced by ".edu", so "a.mp3" becomes
			// "a.edu".
			String path = IOUtils.getSdCardPath() + IOUtils.DIR_NAME + mData.get(pos).filename;
			if (kog.isMakeEdu) path = path.replace(".mp3", ".edu");
			
			kog.e("KDH", "path = " + path);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
				}
			});
			
			mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener(){
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				}
			});
			// The icon switches to pause before start, matching the toggle in message PAUSE.
			img_play.setImageResource(R.drawable.btn_pause);
			mMediaPlayer.start();
			// On success this returns before the failure cleanup below.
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
	
}
