/*
 * On creation, a preference flag limits the rewrite of every entry's content to a single pass,
 * then the two buttons are wired and IntroTask is started. IntroTask shows a progress dialog on
 * the UI thread and does the network and file work in doInBackground. The storage check there
 * picks either a message id or a call to DownloadAudio, and stores the message in memoryMsg for
 * onPostExecute to read. onPostExecute closes the dialog, shows that message and opens NoticePopup
 * with the fetched notice when it is active and the stored date is not today.
 */
package com.weldaro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirovio.appbooknovel.network.ApiResult;
import com.brirovio.appbooknovel.network.WebApi;
import com.weldaro.Preference.SettingPreference;
import com.weldaro.Utils.IOUtils;
import com.weldaro.data.DicData;
import com.weldaro.data.NoticeData;
import com.weldaro.provider.MyDicDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The launcher. On the first launch each entry's plain text becomes the JSON form the screens
 * read. In the background it posts the connect history, downloads the audio files that are not
 * there yet and fetches the notice; its two buttons open the reader and the bookmark list.
 */
public class Intro extends Activity {
	SettingPreference mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		mPreference = new SettingPreference(this);
		// The flag is cleared only after the loop ends, so a launch that fails partway leaves it
		// set and the rewrite runs again.
		if (mPreference.getFirst()) {
			ArrayList<DicData> data = MyDicDb.QueryData(this);
			for (DicData d : data) {
				// setFirstJsonTxt wraps the plain text as a one-element JSON array with the first
				// back and text colours, which getJsonTxt reads back.
				MyDicDb.UpdateJson(this, d._id, AppSt.setFirstJsonTxt(d.content));
			}
			mPreference.setFirst(false);
		}

		ImageView img_read = (ImageView) findViewById(R.id.imageView1);
		ImageView img_book = (ImageView) findViewById(R.id.imageView2);
		img_read.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intro.this, Premium.class));
			}
		});
		img_book.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intro.this, BookMarkList.class));
			}
		});

		new IntroTask().execute();
	}

	/**
	 * Downloads each entry's audio file that is not in the download folder yet, under the name the
	 * players open.
	 */
	private void DownloadAudio() {
		IOUtils.DirCheck();
		String root = IOUtils.getSdCardPath() + IOUtils.DIR_NAME;
		for (DicData d : MyDicDb.QueryFileName(this)) {
			// For example, "0001.mp3" gives "0001.edu", the name the players open and the test
			// folder checks.
			String edu = d.filename.replace(".mp3", ".edu");
			// With isMakeEdu on, only the renamed file counts as present, so a file already
			// fetched on an earlier launch is not fetched again.
			if (new File(root, kog.isMakeEdu ? edu : d.filename).exists()) continue;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(IOUtils.DOWN_URL + d.filename).openConnection();
				// A non-200 answer skips only this entry and writes nothing.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) continue;
				InputStream in = con.getInputStream();
				// The body is written under the .mp3 name and renamed after both streams close.
				FileOutputStream out = new FileOutputStream(new File(root, d.filename));
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
				out.close();
				in.close();
				if (kog.isMakeEdu) IOUtils.FileToRename(root, d.filename, edu);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class IntroTask extends AsyncTask<String, String, ApiResult> {
		ProgressDialog prodialog;
		/**
		 * Zero means no message; doInBackground sets it and onPostExecute reads it after the
		 * background work ends.
		 */
		int memoryMsg = 0;

		@Override
		protected void onPreExecute() {
			prodialog = ProgressDialog.show(Intro.this, "", getString(R.string.download_text), false);
			super.onPreExecute();
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			try {
				// A failed history post is only logged, so the storage check and notice fetch
				// still run.
				WebApi.insert_connect_history(Intro.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The Intro tests show what each case does: a removed card gives -1 and the
			// memory_card message, 100 free 4 KiB blocks (409,600 bytes) fall below SD_MEMORY and
			// give memory_empty, and 1,000,000 blocks lead to the download.
			long free = IOUtils.getAvailableExternalMemorySize();
			if (free == -1) memoryMsg = R.string.memory_card;
			else if (free < IOUtils.SD_MEMORY) memoryMsg = R.string.memory_empty;
			else DownloadAudio();
			try {
				// The notice is fetched whatever the storage check decided; any exception becomes
				// a null result.
				return WebApi.get_notice(Intro.this, AppSt.NOTICE_ID);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if (prodialog != null) prodialog.dismiss();
			if (memoryMsg != 0) Toast.makeText(Intro.this, memoryMsg, Toast.LENGTH_LONG).show();
			// A null result or one without mObj1 shows no popup.
			if (result != null && result.mObj1 != null) {
				NoticeData notice = (NoticeData) result.mObj1;
				// NoticePopup stores today's date when its box is ticked, so a matching stored
				// date keeps the notice hidden for the rest of that day.
				if (notice.status && !AppSt.YYYYMMDD().equals(mPreference.getYYMMDD())) {
					Intent it = new Intent(Intro.this, NoticePopup.class);
					it.putExtra("data", notice);
					startActivity(it);
				}
			}
			super.onPostExecute(result);
		}
	}
}
