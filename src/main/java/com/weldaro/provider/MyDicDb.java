/*
 * Caller-side helpers that read and write the dictionary table through the ContentResolver at
 * DicBase.CONTENT_URI. The update methods append a row id to that URI so the provider's one-row
 * path applies, and each changes a single column. The query methods copy the returned cursor into
 * fresh DicData lists, which are empty when no row matches.
 */
package com.weldaro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.weldaro.AppSt;
import com.weldaro.data.DicData;

import java.util.ArrayList;

public class MyDicDb {
	public static void UpdateText(Context ctx, long myid, String str) 
	{
		// Appending an id, for example 42, yields .../show_db/42, which the provider matches as
		// one row and updates with _id=42.
		Uri uri = Uri.withAppendedPath(DicBase.CONTENT_URI, myid + "");

		ContentValues values = new ContentValues();
		values.put(DicBase.CONTENT, str);
		ctx.getContentResolver().update(uri, values, null, null);
	}
	public static void UpdateBookMark(Context ctx, long myid) 
	{
		Uri uri = Uri.withAppendedPath(DicBase.CONTENT_URI, myid + "");

		ContentValues values = new ContentValues();
		// UpdateBookMark and DelBookMark differ only in the value they write to the bookmark
		// column: AppSt.ISBOOK or AppSt.DEL_BOOK.
		values.put(DicBase.BOOKMARK, AppSt.ISBOOK);
		ctx.getContentResolver().update(uri, values, null, null);
	}
	public static void DelBookMark(Context ctx, long myid) 
	{
		Uri uri = Uri.withAppendedPath(DicBase.CONTENT_URI, myid + "");

		ContentValues values = new ContentValues();
		values.put(DicBase.BOOKMARK, AppSt.DEL_BOOK);
		ctx.getContentResolver().update(uri, values, null, null);
	}
	
	/**
	 * Writes the same content column as UpdateText.
	 */
	public static void UpdateJson(Context ctx, long myid, String content) 
	{
		Uri uri = Uri.withAppendedPath(DicBase.CONTENT_URI, myid + "");

		ContentValues values = new ContentValues();
		values.put(DicBase.CONTENT, content);
		ctx.getContentResolver().update(uri, values, null, null);
	}
	
	public static ArrayList<DicData> QueryFileName(Context ctx) 
	{
	    ArrayList<DicData> mDicData = new ArrayList<DicData>();
		Uri uri = DicBase.CONTENT_URI;
		
		Cursor cs = ctx.getContentResolver().query(uri, null, null, null, null);
		if(cs.moveToFirst()){
			// Column indexes are looked up once, before the loop. moveToFirst returns false on an
			// empty cursor, so the loop never runs and the list stays empty.
			int ID= cs.getColumnIndex(DicBase._ID);
			int FILENAME= cs.getColumnIndex(DicBase.FILENAME);
			do {
				DicData data = new DicData();
				// Only _id and filename are filled here, so content stays null and isBook stays 0
				// in these objects.
				data._id = cs.getLong(ID);
				data.filename = cs.getString(FILENAME);
				mDicData.add(data);
			} while (cs.moveToNext());
		}
		cs.close();
		return mDicData;
		
	}

	public static ArrayList<DicData> QueryData(Context ctx) 
	{
	    ArrayList<DicData> mDicData = new ArrayList<DicData>();
		Uri uri = DicBase.CONTENT_URI;
		
		Cursor cs = ctx.getContentResolver().query(uri, null, null, null, null);
		if(cs.moveToFirst()){
			int ID= cs.getColumnIndex(DicBase._ID);
			int CONTENT= cs.getColumnIndex(DicBase.CONTENT);
			int FILENAME= cs.getColumnIndex(DicBase.FILENAME);
			int BOOKMARK= cs.getColumnIndex(DicBase.BOOKMARK);
			do {
				DicData data = new DicData();
				data._id = cs.getLong(ID);
				data.content = cs.getString(CONTENT);
				data.filename = cs.getString(FILENAME);
				data.isBook = cs.getInt(BOOKMARK);
				mDicData.add(data);
			} while (cs.moveToNext());
		}
		cs.close();
		return mDicData;
		
	}
	public static ArrayList<DicData> QueryDataBookmark(Context ctx) 
	{
	    ArrayList<DicData> mDicData = new ArrayList<DicData>();
		Uri uri = DicBase.CONTENT_URI;
		
		// The literal selection bookmark=1 keeps only rows whose bookmark column is 1, and each
		// object is then filled as in QueryData.
		Cursor cs = ctx.getContentResolver().query(uri, null, "bookmark=1", null, null);
		if(cs.moveToFirst()){
			int ID= cs.getColumnIndex(DicBase._ID);
			int CONTENT= cs.getColumnIndex(DicBase.CONTENT);
			int FILENAME= cs.getColumnIndex(DicBase.FILENAME);
			int BOOKMARK= cs.getColumnIndex(DicBase.BOOKMARK);
			do {
				DicData data = new DicData();
				data._id = cs.getLong(ID);
				data.content = cs.getString(CONTENT);
				data.filename = cs.getString(FILENAME);
				data.isBook = cs.getInt(BOOKMARK);
				mDicData.add(data);
			} while (cs.moveToNext());
		}
		cs.close();
		return mDicData;
		
	}
}
