/*
 * Names the content URI, MIME types and column names that Dic_db and MyDicDb share.
 */
package com.weldaro.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class DicBase implements BaseColumns {

	public static final String CONTENT_TYPE = "vnd.weldaro.cursor.dir/vnd.weldaro.db_word";
	public static final String CONTENT_ITEM_TYPE = "vnd.weldaro.cursor.item/vnd.weldaro.db_word";

	static final String AUTHORITY = "com.weldaro.dic_db";
	/**
	 * The last segment, show_db, must equal Dic_db.TABLE_NAME for the provider's matcher to accept
	 * the URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/show_db"); // 최종 경로
	public static final String CONTENT = "content"; // 글내용
	public static final String FILENAME = "filename"; //파일이름
	public static final String BOOKMARK = "bookmark"; // 북마크 여부

}
