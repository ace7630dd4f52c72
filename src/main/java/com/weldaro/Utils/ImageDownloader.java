package com.weldaro.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image off the main thread and sets it on the view. A failed fetch or a response
 * other than 200 leaves the view unchanged.
 */
public class ImageDownloader {

	public static void download(String url, final ImageView imageView) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(params[0]).openConnection();
					con.setDoInput(true);
					if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
					InputStream in = con.getInputStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					return bmp;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {
				if (bmp != null) imageView.setImageBitmap(bmp);
			}
		}.execute(url);
	}
}
