/*
 * Shows a notice as a popup activity with no title bar. The notice object passed in the launching
 * intent supplies an image URL, which is loaded into the image view. While the popup opens, a
 * background task reports the notice to the server behind a progress dialog. Closing through the
 * button stores today's date in settings only when the checkbox is ticked.
 */
package com.weldaro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.weldaro.Preference.SettingPreference;
import com.weldaro.Utils.ImageDownloader;
import com.weldaro.data.NoticeData;
import com.brirovio.appbooknovel.network.ApiResult;
import com.brirovio.appbooknovel.network.WebApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NoticePopup extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.notice_popup);
		
		// The intent must carry a serializable "data" extra; without it data is null and reading
		// notice_url below fails.
		NoticeData data = (NoticeData)getIntent().getSerializableExtra("data");
		
		ImageView	mImgView	= (ImageView)findViewById(R.id.imageView1);
		
		ImageDownloader.download(data.notice_url, mImgView);
		
		final CheckBox cb = (CheckBox)findViewById(R.id.checkBox1);
		Button btn = (Button)findViewById(R.id.button1);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// remember today's date so the notice is not shown again today
				if(cb.isChecked())
				{
					SettingPreference	mPref	= new SettingPreference(NoticePopup.this);
					mPref.setYYMMDD(AppSt.YYYYMMDD());
				}
				// The popup closes whether or not the box is ticked.
				finish();
			}
		});
		
		// The task is started with AppSt.NOTICE_ID as its single parameter, not with an id taken
		// from data.
		c_notice_insert_history	mHistory	= new c_notice_insert_history();
		mHistory.execute(AppSt.NOTICE_ID);
	}
	
	/**
	 * Fetches and decodes the image on the calling thread and sets it only for an HTTP 200
	 * response; any exception is swallowed, leaving the view unchanged.
	 */
	public void DownloadImageFromPath(String path, ImageView mImgView)
	{
        InputStream in =null;
        Bitmap bmp=null;

        int responseCode= -1;
        
        try{

                URL url = new URL(path);
                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                con.setDoInput(true);
                con.connect();
               
                responseCode = con.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK)
                {
                        //download
                        in = con.getInputStream();
                        bmp = BitmapFactory.decodeStream(in);
                        in.close();
                        mImgView.setImageBitmap(bmp);
                }
                           
        }catch(Exception ex){}
	}
	
	
	/**
	 * The progress dialog is shown on the UI thread before the web call and dismissed after it,
	 * and the result passed on is always null.
	 */
	class c_notice_insert_history extends AsyncTask<String, String, ApiResult>
	{
		ProgressDialog prodialog;
		String param = "";
		
		@Override
		protected void onPreExecute()
		{
			prodialog = ProgressDialog.show(NoticePopup.this, "", getString(R.string.download_text) , false);
			super.onPreExecute();
		}
		@Override
		protected ApiResult doInBackground(String... params)
		{
			param = params[0];
			try
			{
				// Failures are only printed, so onPostExecute still runs and dismisses the dialog.
				WebApi.c_notice_insert_history(NoticePopup.this, param);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(ApiResult result)
		{
			if(prodialog != null)	prodialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
