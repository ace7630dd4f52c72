/*
 * Drives BookMarkPlayer through the bookmarked entries. setUp bookmarks rows 1, 3 and 4, so player
 * positions 0, 1 and 2 map to those rows, and gives each audio file one second of fake playback.
 * later() moves the main looper's clock so track ends and queued handler messages run. The tests
 * cover the order of play, a failing file, release on close, repeat, and the settings and search
 * popups.
 */
package com.weldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.weldaro.data.DicData;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BookMarkPlayerTest {
	Context app = RuntimeEnvironment.getApplication();
	ArrayList<DicData> rows;

	@Before
	public void setUp() {
		Robolectric.buildActivity(Intro.class).setup();
		rows = MyDicDb.QueryData(app);
		for (int i : new int[] { 1, 3, 4 }) MyDicDb.UpdateBookMark(app, rows.get(i)._id);
		// Host.audio gives each entry's .edu path a duration of 1000 ms, so tracks end on their
		// own.
		Host.audio(app);
	}

	private ActivityController<BookMarkPlayer> start(int pos, boolean repeat) {
		Intent it = new Intent(app, BookMarkPlayer.class).putExtra("pos", pos).putExtra("repeat", repeat);
		return Robolectric.buildActivity(BookMarkPlayer.class, it).setup();
	}

	private BookMarkPlayer open(int pos, boolean repeat) {
		return start(pos, repeat).get();
	}

	/**
	 * idleFor runs everything due within ms on the main looper, including a track's completion
	 * once its 1000 ms are up.
	 */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A track counts as playing when the player's source is that row's .edu path, the player is
	 * playing, and the text view shows the row's text.
	 */
	private void assertPlays(BookMarkPlayer p, int row) {
		assertEquals(DataSource.toDataSource(Host.audioPath(rows.get(row).filename)), shadowOf(p.mMediaPlayer).getDataSource());
		assertTrue(p.mMediaPlayer.isPlaying());
		assertEquals(AppSt.getJsonTxt(rows.get(row).content).textContent, p.text_scroll.getText().toString());
	}

	private PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void playsBookmarksFromTheChosenOneAndStopsAfterTheLast() {
		ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Position 1 starts with rows[3], and 1300 ms later, past its 1000 ms, rows[4] plays.
		// After rows[4] ends there is no next bookmark, so play stops with its source still
		// loaded.
		BookMarkPlayer p = open(1, false);
		later(100);
		assertPlays(p, 3);
		later(1300);
		assertPlays(p, 4);
		later(3000);
		assertFalse(p.mMediaPlayer.isPlaying());
		DataSource last = DataSource.toDataSource(Host.audioPath(rows.get(4).filename));
		assertEquals(last, shadowOf(p.mMediaPlayer).getDataSource());
		// the next track is loaded and started once
		assertEquals(1, players.stream().filter(s -> last.equals(s.getDataSource())).count());
	}

	@Test
	public void aMissingAudioFileStopsWithThePlayButton() {
		// The next track after rows[1] is rows[3], so its failing source comes up when rows[1]
		// ends.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Host.audioPath(rows.get(3).filename)), new IOException("missing"));
		BookMarkPlayer p = open(0, false);
		later(100);
		assertPlays(p, 1);
		later(1200);
		// The failed load drops the player and puts back the play icon, and pressing play still
		// gets no player.
		assertNull(p.mMediaPlayer);
		assertEquals(R.drawable.btn_play, shadowOf(p.img_play.getDrawable()).getCreatedFromResId());
		p.img_play.performClick();
		later(100);
		assertNull(p.mMediaPlayer);
	}

	@Test
	public void closingReleasesThePlayerAndForgetsQueuedTracksAndCalls() {
		ActivityController<BookMarkPlayer> started = start(1, false);
		BookMarkPlayer p = started.get();
		later(100);
		MediaPlayer playing = p.mMediaPlayer;
		// The bottom bar's fourth image is clicked, and closing follows right after.
		p.L_Bottom.findViewById(R.id.imageView4).performClick();
		later(0);
		started.pause().stop().destroy();
		// Destroying releases the player that was playing, leaving its shadow in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// A ringing call after close queues no STOP, so the call listener is gone.
		assertFalse(p.mHandler.hasMessages(AppSt.STOP));
		// 200 ms later no player has come back from anything queued before the close.
		later(200);
		assertNull(p.mMediaPlayer);
	}

	@Test
	public void repeatPlaysTheSameEntryAgain() {
		// With repeat on, rows[1] is loaded again when it ends, in a new MediaPlayer instance.
		BookMarkPlayer p = open(0, true);
		later(100);
		assertPlays(p, 1);
		MediaPlayer first = p.mMediaPlayer;
		later(1300);
		assertPlays(p, 1);
		assertNotSame(first, p.mMediaPlayer);
	}

	@Test
	public void topBarOpensSettingsAndSearch() {
		BookMarkPlayer p = open(0, false);
		p.text_scroll.performClick();
		p.L_Top.findViewById(R.id.imageView1).performClick();
		assertTrue(latestPopup().isShowing());
		((SeekBar) p.L_Size.findViewById(R.id.seekBar1)).setProgress(5);
		((SeekBar) p.L_Line.findViewById(R.id.seekBar1)).setProgress(4);
		((SeekBar) p.L_Text.findViewById(R.id.seekBar1)).setProgress(0);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, p.getResources().getDisplayMetrics()),
				p.text_scroll.getTextSize(), 0f);
		assertEquals(1.8f, p.text_scroll.getLineSpacingMultiplier(), 0f);
		assertNull(p.text_scroll.getTypeface());
		SeekBar back = (SeekBar) p.L_Back.findViewById(R.id.seekBar1);
		// Background 5 gives white text on this screen and on a newly opened player, so the choice
		// is stored, while background 2 gives black.
		back.setProgress(5);
		assertEquals(Color.WHITE, p.text_scroll.getCurrentTextColor());
		assertEquals(Color.WHITE, open(0, false).text_scroll.getCurrentTextColor());
		back.setProgress(2);
		assertEquals(Color.BLACK, p.text_scroll.getCurrentTextColor());
		latestPopup().dismiss();

		p.L_Top.findViewById(R.id.imageView3).performClick();
		assertTrue(latestPopup().isShowing());
		EditText query = (EditText) p.popup_Search.findViewById(R.id.editText1);
		ListView hits = (ListView) p.popup_Search.findViewById(R.id.listView2);
		// Two of the three bookmarked entries contain the word, against three hits over all
		// entries in the Premium test.
		query.setText("처분");
		assertEquals(2, hits.getAdapter().getCount());
		hits.performItemClick(null, 0, 0);
		assertFalse(latestPopup().isShowing());
		// The dictionary button sends the typed word as the q parameter of a VIEW intent.
		p.popup_Search.findViewById(R.id.button5).performClick();
		Intent dictionary = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dictionary.getAction());
		assertEquals("처분", dictionary.getData().getQueryParameter("q"));
	}
}
