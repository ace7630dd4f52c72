/*
 * Runs the launcher as a device would, with the stub server for network calls and Host.storage for
 * the card. launch() builds Intro from the manifest's launch intent and waits until the progress
 * dialog closes, when onPostExecute has run. The first test checks the JSON conversion, the .edu
 * files, the connect history post, the notice popup and both buttons, and then a second start. The
 * second test checks the two storage messages.
 */
package com.weldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.weldaro.Preference.SettingPreference;
import com.weldaro.Utils.IOUtils;
import com.weldaro.data.DicData;
import com.weldaro.data.NoticeData;
import com.weldaro.data.TagData;
import com.weldaro.provider.MyDicDb;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = Host.startStub(new File("stubs/notices.properties"));
	}

	@After
	public void tearDown() {
		Host.stopStub(stub);
	}

	private Activity launch() throws InterruptedException {
		// Resolving through the package manager proves Intro is the manifest's launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.weldaro");
		assertEquals(Intro.class.getName(), launcher.getComponent().getClassName());
		Activity intro = Robolectric.buildActivity(Intro.class, launcher).setup().get();
		// waitFor keeps idling the main looper while IntroTask's background thread finishes; the
		// closed dialog marks onPostExecute.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return intro;
	}

	/** The start as a new user sees it; the README's start command runs this test. */
	@Test
	public void launcherStartConvertsEntriesDownloadsAudioAndShowsNotice() throws Exception {
		// A million free 4 KiB blocks, about 4 GB, is above the download limit.
		Host.storage(1000000);
		Activity intro = launch();
		System.out.println("== Intro\n" + Host.screen(intro.getWindow().getDecorView()));

		ArrayList<DicData> rows = MyDicDb.QueryData(intro);
		TagData first = AppSt.getJsonTxt(rows.get(0).content);
		// After conversion the first entry's text, read back through getJsonTxt, starts with the
		// expected words.
		assertTrue(first.textContent.startsWith("공무원의"));
		File folder = new File(IOUtils.getSdCardPath() + IOUtils.DIR_NAME);
		for (DicData row : rows) {
			// Every entry must end up under its .edu name, so each download was written and
			// renamed.
			assertTrue(row.filename, new File(folder, row.filename.replace(".mp3", ".edu")).isFile());
		}
		System.out.println("== Audio files in " + folder + "\n" + String.join("\n", new java.util.TreeSet<>(java.util.Arrays.asList(folder.list()))));
		// Only the connect post is logged; the notice fetch leaves no history entry on the stub.
		assertEquals(Collections.singletonList("c_user2/insert_connect_history"), stub.history);

		Intent popup = shadowOf(intro).getNextStartedActivity();
		assertEquals(NoticePopup.class.getName(), popup.getComponent().getClassName());
		NoticeData notice = (NoticeData) popup.getSerializableExtra("data");
		assertEquals("http://www.books.example/notice/weldaro.png", notice.notice_url);
		NoticePopup shown = Robolectric.buildActivity(NoticePopup.class, popup).setup().get();
		// NoticePopup loads its image off the main thread, so the test waits for a drawable.
		Host.waitFor(() -> ((android.widget.ImageView) shown.findViewById(R.id.imageView1)).getDrawable() != null);
		System.out.println("== NoticePopup\n" + Host.screen(shown.getWindow().getDecorView()));

		intro.findViewById(R.id.imageView1).performClick();
		assertEquals(Premium.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		intro.findViewById(R.id.imageView2).performClick();
		assertEquals(BookMarkList.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		// the next start: the JSON stays, files there are not fetched again, today's notice is not shown
		File one = new File(folder, "0001.edu");
		Files.write(one.toPath(), new byte[] { 7 });
		// Storing today's date makes Intro skip the notice on the next start.
		new SettingPreference(intro).setYYMMDD(AppSt.YYYYMMDD());
		Activity again = launch();
		assertEquals(rows.get(0).content, MyDicDb.QueryData(again).get(0).content);
		assertEquals(1, one.length());
		// No activity started shows the popup was not opened.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void tooLittleOrNoStorageDownloadsNothingAndSaysSo() throws Exception {
		// 100 blocks make 409,600 bytes, below the limit, so memory_empty is shown and nothing is
		// downloaded.
		Host.storage(100);
		launch();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.memory_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(IOUtils.getSdCardPath() + IOUtils.DIR_NAME + "0001.edu").exists());

		// A removed card makes the free size -1, the case that shows memory_card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.memory_card), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(IOUtils.getSdCardPath() + IOUtils.DIR_NAME + "0001.edu").exists());
	}
}
