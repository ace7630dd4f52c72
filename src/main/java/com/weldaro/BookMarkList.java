/*
 * Shows bookmarked entries as a list and offers actions on a tapped row. onResume reloads bookmark
 * rows from MyDicDb, decodes each stored JSON through AppSt.getJsonTxt, and attaches the row id.
 * Tapping a row records its index in longBookPos and shows a full-screen popup. From there the
 * entry can be opened in BookMarkPlayer, opened in repeat mode, or removed from the bookmarks. The
 * popup buttons act on that recorded index. ListAdapter draws mTagData directly, so every change
 * to that list is followed by notifyDataSetChanged.
 */
package com.weldaro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldaro.Preference.SettingPreference;
import com.weldaro.data.DicData;
import com.weldaro.data.TagData;
import com.weldaro.provider.MyDicDb;

import java.util.ArrayList;

public class BookMarkList extends Activity {
	ListView mListView;
	ListAdapter mAdapter;
	ArrayList<DicData> mData = new ArrayList<DicData>();
	ArrayList<TagData> mTagData = new ArrayList<TagData>();

	private PopupWindow mPopupLong;
	View popup_Long;
	int longBookPos;
	SettingPreference mPreference;
	/**
	 * Loaded once in onCreate; stays null when the font preference is 0, and getView then passes
	 * null to use the default typeface.
	 */
	Typeface myTypeFace = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark);

		mPreference = new SettingPreference(this);

		if (mPreference.getFont() > 0)
			myTypeFace = Typeface.createFromAsset(getAssets(), AppSt.Fonts[mPreference.getFont()]);

		mListView = (ListView) findViewById(R.id.listView1);
		mAdapter = new ListAdapter(this);
		mListView.setAdapter(mAdapter);

		LinearLayout L_1 = (LinearLayout) findViewById(R.id.L_1);
		L_1.setBackgroundResource(AppSt.Background[mPreference.getBackground()]);
		mListView.setBackgroundResource(AppSt.Background[mPreference.getBackground()]);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long _id) {
				longBookPos = pos;
				// popup_Long is assigned further down in onCreate, but this listener can only run
				// after onCreate has finished, so the popup exists by then.
				mPopupLong.showAtLocation(popup_Long, Gravity.CENTER_VERTICAL, 0, 0);
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popup_Long = inflater.inflate(R.layout.popup_bookmark, null);
		mPopupLong = new PopupWindow(popup_Long, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A non-null background lets the focusable PopupWindow close on outside touches and the
		// Back key.
		mPopupLong.setBackgroundDrawable(new BitmapDrawable());

		ImageView img_long0 = (ImageView) popup_Long.findViewById(R.id.imageView1);
		ImageView img_long1 = (ImageView) popup_Long.findViewById(R.id.imageView2);
		ImageView img_long2 = (ImageView) popup_Long.findViewById(R.id.imageView3);

		img_long0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mPopupLong.dismiss();
				Intent it = new Intent(BookMarkList.this, BookMarkPlayer.class);
				// "pos" is the index in this list, not the database id, so BookMarkPlayer must
				// order bookmarks the same way QueryDataBookmark does.
				it.putExtra("pos", longBookPos);
				startActivity(it);
			}
		});

		img_long1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(BookMarkList.this, BookMarkPlayer.class);
				it.putExtra("pos", longBookPos);
				// Differs from the first button only by this flag and by dismissing the popup
				// after starting the activity.
				it.putExtra("repeat", true);
				startActivity(it);
				mPopupLong.dismiss();
			}
		});

		img_long2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Cleared before setTextSave so the JSON written back records the entry as no
				// longer underlined.
				mTagData.get(longBookPos).under = false;

				MyDicDb.DelBookMark(BookMarkList.this, mTagData.get(longBookPos)._id); // 북마크

				// 컨텐츠 저장.
				setTextSave();
				mPopupLong.dismiss();
				// Must come after setTextSave, which reads mTagData at longBookPos. Removing first
				// would save the neighbouring entry, or throw when the last row was chosen.
				mTagData.remove(longBookPos);
				mAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Re-encodes the selected entry with AppSt.setJsonTxt and writes it to the row named by its
	 * _id.
	 */
	private void setTextSave() {
		String text = AppSt.setJsonTxt(mTagData.get(longBookPos));
		MyDicDb.UpdateText(this, mTagData.get(longBookPos)._id, text);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		mData.clear();
		mTagData.clear();
		// mTagData is rebuilt below in the same order, so index i in both lists refers to the same
		// bookmark row.
		mData = MyDicDb.QueryDataBookmark(BookMarkList.this);
		kog.e("KDH", "mData.size() = " + mData.size());
		for (int i = 0; i < mData.size(); i++) {
			TagData tData = AppSt.getJsonTxt(mData.get(i).content);
			// Copied over because the stored JSON carries no id.
			tData._id = mData.get(i)._id;
			mTagData.add(tData);
		}

		for (TagData data : mTagData) {
			// Exact, case-sensitive match: "#ffffff" becomes black, "#FFFFFF" is left as is. The
			// change is held only in memory unless setTextSave later writes this entry.
			if (data.textColor.equals("#ffffff")) {
				data.textColor = "#000000";
			}
		}
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	class ListAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public ListAdapter(Context ctx) {
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Uses the database row id as the item id.
			return mTagData.get(position)._id;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// Views are recycled, so each property below is set on every call, including clearing
			// the typeface and paint flags, or a reused row would keep another entry's look.
			if (view == null) {
				view = inflater.inflate(R.layout.main_list_layout, parent, false);
			}
			TextView text1 = (TextView) view.findViewById(R.id.textView1);
			TagData data = (TagData) getItem(position);

			LinearLayout L_listBack = (LinearLayout) view.findViewById(R.id.L_listBack);
			// Color.parseColor throws on strings that are not #RRGGBB or #AARRGGBB, so stored
			// backgrounds must use one of those forms.
			L_listBack.setBackgroundColor(Color.parseColor(data.background));

			text1.setText(data.textContent);

			text1.setLineSpacing(0, AppSt.LINE_Spacing[mPreference.getLineSpc()]);
			// The single-argument setTextSize takes scaled pixels, so the sizes follow the user's
			// font scale.
			text1.setTextSize(AppSt.TextSize[mPreference.getTextSize()]);
			text1.setTextColor(Color.parseColor(data.textColor));
			if (mPreference.getFont() > 0) {
				text1.setTypeface(myTypeFace);
			} else {
				text1.setTypeface(null);
			}
			if (data.under) {
				kog.e("KDH", "position = " + position);
				text1.setPaintFlags(text1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				// Resets flags to anti-aliasing only, which drops the underline a recycled view
				// may still carry.
				text1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			}
			return view;
		}
	}

}
