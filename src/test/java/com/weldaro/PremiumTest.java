/*
 * Drives Premium, the screen listing every entry, through its list, bars and popups, and checks
 * results in views, SettingPreference and MyDicDb. setUp runs Intro once so entries hold JSON, and
 * gives each audio file one second of playback. later() moves the main looper's clock so track
 * ends, seek changes and delayed list selections take effect. The tests cover the settings, colour
 * marks with favourites, search, the bookmark toggle, playback control with resume, and a missing
 * file.
 */
package com.weldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldaro.Preference.SettingPreference;
import com.weldaro.data.DicData;
import com.weldaro.data.TagData;
import com.weldaro.provider.MyDicDb;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	Context app = RuntimeEnvironment.getApplication();
	ArrayList<DicData> rows;

	@Before
	public void setUp() {
		// Intro's first start converts the bundled entries, so getJsonTxt can read every row.
		Robolectric.buildActivity(Intro.class).setup();
		rows = MyDicDb.QueryData(app);
		Host.audio(app);
	}

	private static TextView row(Premium p, int i) {
		// A new row view from the adapter reflects the current settings and marks without
		// depending on which rows are on screen.
		return (TextView) p.mListView.getAdapter().getView(i, null, p.mListView).findViewById(R.id.textView1);
	}

	private static SeekBar setting(Premium p, int layout) {
		return (SeekBar) p.popup_Setting.findViewById(layout).findViewById(R.id.seekBar1);
	}

	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void assertPlays(Premium p, int i) {
		assertEquals(DataSource.toDataSource(Host.audioPath(rows.get(i).filename)), shadowOf(p.mMediaPlayer).getDataSource());
	}

	@Test
	public void showsEveryBundledEntryAndTapTogglesTheBars() {
		Premium premium = Robolectric.buildActivity(Premium.class).setup().get();
		ListView list = (ListView) premium.findViewById(R.id.listView1);
		assertEquals(rows.size(), list.getAdapter().getCount());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(AppSt.getJsonTxt(rows.get(i).content).textContent, row(premium, i).getText().toString());
		}
		View top = premium.findViewById(R.id.L_top);
		// Each tap on a row flips the top bar, first hiding it and then showing it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.GONE, top.getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, top.getVisibility());
	}

	@Test
	public void settingsAreStoredAndShownAtOnceAndOnTheNextStart() {
		Premium p = Robolectric.buildActivity(Premium.class).setup().get();
		p.findViewById(R.id.L_top).findViewById(R.id.imageView1).performClick();
		assertTrue(latestPopup().isShowing());
		setting(p, R.id.L_text).setProgress(0);
		// Font 0 means the default typeface, read as null.
		assertNull(row(p, 0).getTypeface());
		setting(p, R.id.L_text).setProgress(4);
		setting(p, R.id.L_line).setProgress(3);
		setting(p, R.id.L_size).setProgress(5);
		setting(p, R.id.L_bright).setProgress(1);
		setting(p, R.id.L_back).setProgress(5);
		SettingPreference pref = new SettingPreference(p);
		assertEquals(4, pref.getFont());
		assertEquals(0.4f, p.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(1, pref.getBright());
		assertEquals(5, pref.getBackground());
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, p.getResources().getDisplayMetrics());
		// The same checks on this screen and on a new one show each change is applied at once and
		// read again on start.
		for (Premium shown : new Premium[] { p, Robolectric.buildActivity(Premium.class).setup().get() }) {
			TextView text = row(shown, 1);
			assertNotNull(text.getTypeface());
			assertEquals(1.6f, text.getLineSpacingMultiplier(), 0f);
			assertEquals(size, text.getTextSize(), 0f);
			assertEquals(Color.WHITE, text.getCurrentTextColor());
		}
		// Background 0 switches rows back to black text.
		setting(p, R.id.L_back).setProgress(0);
		assertEquals(Color.BLACK, row(p, 1).getCurrentTextColor());
	}

	@Test
	public void colourMarkIsSavedAndFavouritesJumpToIt() {
		Premium p = Robolectric.buildActivity(Premium.class).setup().get();
		ListView list = p.mListView;
		// A long press on row 3 opens the popup that acts on that row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		View pop = p.popup_Long;
		// The first image shows the back-colour choices, whose second entry picks BackColor[1].
		// The second image opens the text colours, whose third entry picks TextColor[2].
		pop.findViewById(R.id.imageView1).performClick();
		assertEquals(View.VISIBLE, pop.findViewById(R.id.L_back).getVisibility());
		pop.findViewById(R.id.L_back).findViewById(R.id.imageView2).performClick();
		pop.findViewById(R.id.imageView2).performClick();
		pop.findViewById(R.id.L_text).findViewById(R.id.imageView3).performClick();
		TagData saved = AppSt.getJsonTxt(MyDicDb.QueryData(p).get(3).content);
		assertEquals(AppSt.BackColor[1], saved.background);
		assertEquals(AppSt.TextColor[2], saved.textColor);
		// Choosing colours also sets isCheckColor, which puts the row on the favourites list.
		assertTrue(saved.isCheckColor);

		// The favourites popup holds only colour-marked entries, here one.
		p.findViewById(R.id.L_top).findViewById(R.id.imageView2).performClick();
		ListView fav = (ListView) p.popup_Fav.findViewById(R.id.listView2);
		assertEquals(1, fav.getAdapter().getCount());
		assertEquals(saved.textContent, ((TagData) fav.getAdapter().getItem(0)).textContent);
		// Picking it selects list position 3 after a short delay, hence later(10), and closes the
		// popup.
		fav.performItemClick(null, 0, 0);
		later(10);
		assertEquals(3, list.getSelectedItemPosition());
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void searchListsMatchesJumpsAndOpensTheDictionary() {
		Premium p = Robolectric.buildActivity(Premium.class).setup().get();
		p.findViewById(R.id.L_top).findViewById(R.id.imageView3).performClick();
		assertTrue(latestPopup().isShowing());
		EditText query = (EditText) p.popup_Search.findViewById(R.id.editText1);
		ListView hits = (ListView) p.popup_Search.findViewById(R.id.listView2);
		query.setText("처분");
		// All three hits must contain the word.
		assertEquals(3, hits.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(((TagData) hits.getAdapter().getItem(i)).textContent.contains("처분"));
		}
		// The third hit jumps to list position 4, the matching entry's index and not the hit
		// index.
		hits.performItemClick(null, 2, 2);
		later(10);
		assertEquals(4, p.mListView.getSelectedItemPosition());
		assertFalse(latestPopup().isShowing());

		p.popup_Search.findViewById(R.id.button5).performClick();
		Intent dictionary = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dictionary.getAction());
		assertEquals("처분", dictionary.getData().getQueryParameter("q"));
		// An empty query clears the hits, and the dictionary button then starts nothing.
		query.setText("");
		assertEquals(0, hits.getAdapter().getCount());
		p.popup_Search.findViewById(R.id.button5).performClick();
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void bookmarkPickerTogglesUnderlineAndColumn() {
		Premium p = Robolectric.buildActivity(Premium.class).setup().get();
		p.mListView.getOnItemLongClickListener().onItemLongClick(p.mListView, null, 2, 2);
		// The third popup image shows the fav_msg1 toast and opens the bookmark picker.
		p.popup_Long.findViewById(R.id.imageView3).performClick();
		assertEquals(app.getString(R.string.fav_msg1), ShadowToast.getTextOfLatestToast());
		PopupWindow picker = latestPopup();
		assertTrue(picker.isShowing());
		ListView choices = (ListView) picker.getContentView().findViewById(R.id.listView2);

		// The first pick on choice 2 bookmarks rows[2] and underlines both its JSON and its row
		// view.
		choices.performItemClick(null, 2, 2);
		ArrayList<DicData> marked = MyDicDb.QueryDataBookmark(app);
		assertEquals(1, marked.size());
		assertEquals(rows.get(2)._id, marked.get(0)._id);
		assertTrue(AppSt.getJsonTxt(marked.get(0).content).under);
		assertTrue((row(p, 2).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

		// The same pick again removes the bookmark and the underline, so each pick toggles.
		choices.performItemClick(null, 2, 2);
		assertEquals(0, MyDicDb.QueryDataBookmark(app).size());
		assertFalse(AppSt.getJsonTxt(MyDicDb.QueryData(app).get(2).content).under);
		assertEquals(0, row(p, 2).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
	}

	@Test
	public void playsInOrderControlsWrapsStopsOnACallAndResumes() {
		ActivityController<Premium> started = Robolectric.buildActivity(Premium.class).setup();
		Premium p = started.get();
		View bar = p.findViewById(R.id.L_bottom2);
		// On the bottom bar, image 2 plays and pauses, image 4 moves to the next track, image 1 to
		// the one before, and image 3 stops and drops the player.
		bar.findViewById(R.id.imageView2).performClick();
		later(100);
		assertPlays(p, 0);
		assertTrue(p.mMediaPlayer.isPlaying());
		bar.findViewById(R.id.imageView4).performClick();
		later(100);
		assertPlays(p, 1);
		bar.findViewById(R.id.imageView1).performClick();
		later(100);
		assertPlays(p, 0);
		bar.findViewById(R.id.imageView2).performClick();
		later(0);
		assertFalse(p.mMediaPlayer.isPlaying());
		bar.findViewById(R.id.imageView2).performClick();
		later(0);
		assertTrue(p.mMediaPlayer.isPlaying());
		bar.findViewById(R.id.imageView3).performClick();
		later(0);
		assertNull(p.mMediaPlayer);

		// a track's end moves on, and the last one's end wraps to the first
		bar.findViewById(R.id.imageView2).performClick();
		// 100 ms to start plus the 1000 ms track passes its end, so rows[1] follows rows[0].
		later(1300);
		assertPlays(p, 1);
		// The seek bar's progress is the track index; when the last row ends, play wraps to
		// rows[0].
		p.mSeekBar.setProgress(rows.size() - 1);
		later(0);
		assertPlays(p, rows.size() - 1);
		later(1200);
		assertPlays(p, 0);
		assertTrue(p.mMediaPlayer.isPlaying());

		p.mListView.getOnItemLongClickListener().onItemLongClick(p.mListView, null, 2, 2);
		// The long-press popup's fourth image plays that row, here rows[2].
		p.popup_Long.findViewById(R.id.imageView4).performClick();
		later(0);
		assertPlays(p, 2);

		TelephonyManager phone = (TelephonyManager) p.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call stops play and drops the player.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		later(0);
		assertNull(p.mMediaPlayer);

		// leaving saves the position; the next start offers it, and cancel forgets it
		p.mSeekBar.setProgress(3);
		later(100);
		started.pause().stop().destroy();
		assertEquals(3, new SettingPreference(app).getPos());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(p.mHandler.hasMessages(AppSt.STOP));
		ActivityController<Premium> resumed = Robolectric.buildActivity(Premium.class).setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The next start asks with the mycon message, and the positive button resumes at track 3.
		assertEquals(app.getString(R.string.mycon), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		later(100);
		assertPlays(resumed.get(), 3);
		resumed.pause().stop().destroy();

		Robolectric.buildActivity(Premium.class).setup();
		// The negative button clears the stored position to -1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		later(0);
		assertEquals(-1, new SettingPreference(app).getPos());
	}

	@Test
	public void aMissingAudioFileStopsWithThePlayButton() {
		// With rows[1] failing, next from rows[0] drops the player and shows the play icon, and
		// play alone stays stopped.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Host.audioPath(rows.get(1).filename)), new IOException("missing"));
		Premium p = Robolectric.buildActivity(Premium.class).setup().get();
		View bar = p.findViewById(R.id.L_bottom2);
		bar.findViewById(R.id.imageView2).performClick();
		later(100);
		assertPlays(p, 0);
		bar.findViewById(R.id.imageView4).performClick();
		later(100);
		assertNull(p.mMediaPlayer);
		assertEquals(R.drawable.btn_play, shadowOf(p.img_play.getDrawable()).getCreatedFromResId());
		bar.findViewById(R.id.imageView2).performClick();
		later(100);
		assertNull(p.mMediaPlayer);
		// Next from the failed track moves on to rows[2], so playback can go past the missing
		// file.
		bar.findViewById(R.id.imageView4).performClick();
		later(100);
		assertPlays(p, 2);
	}
}
