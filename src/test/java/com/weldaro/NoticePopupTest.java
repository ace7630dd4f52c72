/*
 * Opens NoticePopup with a notice fetched from the stub and checks the image, the history post and
 * the "not today" box.
 */
package com.weldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brirovio.appbooknovel.network.WebApi;
import com.weldaro.Preference.SettingPreference;
import com.weldaro.data.NoticeData;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoticePopupTest {
	StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = Host.startStub(new File("stubs/notices.properties"));
	}

	@After
	public void tearDown() {
		Host.stopStub(stub);
	}

	@Test
	public void showsTheImagePostsHistoryAndTickedBoxStoresToday() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The notice comes through WebApi so the popup gets the same serialized data Intro passes.
		NoticeData notice = (NoticeData) WebApi.get_notice(app, AppSt.NOTICE_ID).mObj1;
		Intent it = new Intent(app, NoticePopup.class).putExtra("data", notice);
		NoticePopup shown = Robolectric.buildActivity(NoticePopup.class, it).setup().get();
		ImageView image = (ImageView) shown.findViewById(R.id.imageView1);
		// The image load and the history post both run in the background, so the wait covers both.
		Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && stub.history.size() == 1);
		// The width is that of the image the stub serves for the notice URL.
		assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("c_notice2/insert_history weldaro", stub.history.get(0));

		// Ticking the box and pressing the button stores today's date, the value Intro compares,
		// and finishes the popup.
		shown.findViewById(R.id.checkBox1).performClick();
		shown.findViewById(R.id.button1).performClick();
		assertEquals(AppSt.YYYYMMDD(), new SettingPreference(shown).getYYMMDD());
		assertTrue(shown.isFinishing());
	}
}
