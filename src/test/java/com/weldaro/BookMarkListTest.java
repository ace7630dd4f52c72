/*
 * Bookmarks two converted entries and drives BookMarkList: the row count and text, the default
 * font, the popup's play and repeat intents, and removal of a bookmark.
 */
package com.weldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaro.Preference.SettingPreference;
import com.weldaro.data.DicData;
import com.weldaro.provider.MyDicDb;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookMarkListTest {
	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void opensWithDefaultFontListsBookmarksAndItsPopupPlaysRepeatsAndRemoves() {
		// Starting Intro first runs the one-time conversion, so each row's content is JSON that
		// getJsonTxt can read.
		Robolectric.buildActivity(Intro.class).setup();
		ArrayList<DicData> rows = MyDicDb.QueryData(app);
		MyDicDb.UpdateBookMark(app, rows.get(1)._id);
		MyDicDb.UpdateBookMark(app, rows.get(3)._id);
		// Font 0 gives the rows no typeface, checked as null below.
		new SettingPreference(app).setFont(0);

		BookMarkList b = Robolectric.buildActivity(BookMarkList.class).setup().get();
		ListView list = b.mListView;
		assertEquals(2, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
		assertEquals(AppSt.getJsonTxt(rows.get(1).content).textContent, first.getText().toString());
		assertNull(first.getTypeface());

		// List position 1 is the second bookmark, rows[3], but the intent carries the list
		// position and not the row index.
		list.performItemClick(null, 1, 1);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		b.popup_Long.findViewById(R.id.imageView1).performClick();
		Intent play = shadowOf(b).getNextStartedActivity();
		assertEquals(BookMarkPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("pos", -1));
		assertFalse(play.getBooleanExtra("repeat", false));
		// The second popup button starts the same player with repeat set.
		b.popup_Long.findViewById(R.id.imageView2).performClick();
		Intent repeat = shadowOf(b).getNextStartedActivity();
		assertEquals(1, repeat.getIntExtra("pos", -1));
		assertTrue(repeat.getBooleanExtra("repeat", false));

		// Removing the first bookmark shrinks the list at once and leaves only rows[3] bookmarked
		// in the database.
		list.performItemClick(null, 0, 0);
		b.popup_Long.findViewById(R.id.imageView3).performClick();
		assertEquals(1, list.getAdapter().getCount());
		ArrayList<DicData> left = MyDicDb.QueryDataBookmark(app);
		assertEquals(1, left.size());
		assertEquals(rows.get(3)._id, left.get(0)._id);
	}
}
