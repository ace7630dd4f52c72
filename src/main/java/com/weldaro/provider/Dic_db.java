/*
 * Serves the bundled dictionary SQLite database through a content provider that answers query,
 * update and getType. onCreate first copies the asset database into the app's database path, then
 * builds a DbHelper over the same file. query and update route each URI through one UriMatcher to
 * either all rows or one row by numeric id. update then notifies that URI, so cursors registered
 * in query reload.
 */
package com.weldaro.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.weldaro.Utils.IOUtils;
import com.weldaro.kog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class Dic_db extends ContentProvider {
	
	
	public static final String DB_NAME = "show_weldaro.sqlite";
	public static final String TABLE_NAME = "show_db";
	/**
	 * The app's data folder on a device. loadDB writes the asset copy to the context's database
	 * path instead, the file DbHelper opens, since the data folder is not always here.
	 */
	public static final String ROOT_DIR = "/data/data/com.weldaro/";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time it opens a database stored
	 * with a lower version.
	 */
	private static int DB_VER = 10;

	DbHelper openHelper;

	// what the matcher returns: one row by id, or all rows
	private static final int ONE_ROW = 100;
	private static final int ALL_ROWS = 200;

	// the URIs this provider answers
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(DicBase.AUTHORITY, TABLE_NAME, ALL_ROWS);
		// The # wildcard matches only numeric segments, so the id that query and update read is
		// digits. For example, show_db/5 gives ONE_ROW and show_db gives ALL_ROWS.
		uriMatcher.addURI(DicBase.AUTHORITY, TABLE_NAME + "/#", ONE_ROW);
	};
	private static HashMap<String, String> projectionMap;
	static {
		// Maps each exposed column to itself, so a null projection returns these four columns.
		projectionMap = new HashMap<String, String>();
		projectionMap.put(DicBase._ID, DicBase._ID);
		projectionMap.put(DicBase.CONTENT, DicBase.CONTENT);
		projectionMap.put(DicBase.FILENAME, DicBase.FILENAME);
		projectionMap.put(DicBase.BOOKMARK, DicBase.BOOKMARK);
	}

	@Override
	public boolean onCreate() {
		kog.e("KDH", "onCreate");
		
   	    // loadDB must run before the helper is built, so the helper opens the copied file rather
   	    // than creating a new empty one.
   	    loadDB();
		openHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = "";
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}

		int _match = uriMatcher.match(uri);

		switch (_match) {
		case ONE_ROW:
		case ALL_ROWS:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(projectionMap);
			if (_match == ONE_ROW)
				qb.appendWhere(DicBase._ID + "=" + uri.getPathSegments().get(1));
			SQLiteDatabase db = openHelper.getReadableDatabase();
			Cursor c = qb.query(db, projection, selection, selectionArgs, null,
					null, orderBy);
			// Registers the cursor for the same URI that update passes to notifyChange, so open
			// lists reload after a content or bookmark change.
			c.setNotificationUri(getContext().getContentResolver(), uri);

			return c;
		default:
			throw new IllegalArgumentException("Unknown URI QUERY " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		String nameType = "";
		int _match = uriMatcher.match(uri);
		switch (_match) {
		case ONE_ROW:
			nameType = DicBase.CONTENT_ITEM_TYPE;
			break;
		case ALL_ROWS:
			nameType = DicBase.CONTENT_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return nameType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count;
		String _id;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		int _match = uriMatcher.match(uri);

		switch (_match) {
		case ONE_ROW:
			_id = uri.getPathSegments().get(1);
			// The caller's selection is bracketed and ANDed with the id. For example, id 5 with
			// selection bookmark=1 becomes _id=5 AND (bookmark=1).
			count = db.update(
					TABLE_NAME,
					values,
					DicBase._ID
							+ "="
							+ _id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_ROWS:
			count = db.update(TABLE_NAME, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI UPDATE = " + uri);
		}
		// This fires even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
	
	// Copies the bundled database from assets when it is larger than the installed copy
	public void loadDB()
	{
		File outfile=getContext().getDatabasePath(DB_NAME);
		File dir = outfile.getParentFile();
		kog.e("KDH", "loadDB");
		dir.mkdirs();
		AssetManager assets = getContext().getResources().getAssets();
		
			try {
				InputStream is = assets.open(DB_NAME,AssetManager.ACCESS_BUFFER);
				long filesize = is.available();
				
				// A missing file has length 0, so the first launch copies the asset. An asset no
				// larger than the installed file leaves that file, and any edits made through
				// update, in place.
				if(filesize>outfile.length()){
					byte[] tempdata = new byte[(int)filesize];
					new DataInputStream(is).readFully(tempdata);
					outfile.createNewFile();
					FileOutputStream fo = new FileOutputStream(outfile);
					fo.write(tempdata);
					fo.close();
				}
				
				is.close();
			} catch (Exception e) {
			}
		
	}

	
	
	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VER);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Deletes each plain file and empty folder directly inside the external folder, then
			// drops the table. The onCreate called after it runs no statements.
			IOUtils.DirCheck();
			kog.e("KDH", "onUpgrade");
			File files=new File(IOUtils.getSdCardPath() + IOUtils.DIR_NAME);
			File[] fList=files.listFiles();
			if (fList != null) {
				int len=fList.length;
				for (int i = 0; i < len; i++) {
					fList[i].delete();
				}
			}
			db.execSQL("drop table if exists "+TABLE_NAME);
			onCreate(db);
		}
	}
}
