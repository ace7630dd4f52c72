package com.weldaro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaro.Utils.IOUtils;
import com.weldaro.data.DicData;
import com.weldaro.provider.MyDicDb;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

/** The device and servers around the app, set as a device would have them. */
public class Host {

	/** The server stand-in from stubs/, reached through Java's proxy setting. */
	public static StubServer startStub(File notices) throws Exception {
		StubServer stub = new StubServer(0, notices, new File("stubs/files"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
		return stub;
	}

	public static void stopStub(StubServer stub) {
		stub.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A mounted card with this many free 4 KiB blocks. */
	public static void storage(int freeBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
	}

	/** Where the players open an entry's downloaded audio file. */
	public static String audioPath(String filename) {
		return (IOUtils.getSdCardPath() + IOUtils.DIR_NAME + filename).replace(".mp3", ".edu");
	}

	/** Each entry's downloaded audio file plays for a second. */
	public static void audio(android.content.Context context) {
		for (DicData row : MyDicDb.QueryFileName(context)) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioPath(row.filename)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	/** Runs the main looper until the background work the condition waits for is done. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** What the screen shows: each text and each button's word, in view order. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			android.graphics.Bitmap image = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			out.append("[image ").append(image.getWidth()).append('x').append(image.getHeight()).append("]\n");
		} else if (view.getContentDescription() != null) out.append('[').append(view.getContentDescription()).append("]\n");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(screen(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
