/*
 * Holds app-wide constants, lookup tables indexed by stored preference values, and helpers that
 * turn a TagData into a JSON string and back. The JSON shape is an object whose "array" key holds
 * entries with content, background, textColor, under and isCheckColor. setJsonTxt and
 * setFirstJsonTxt write one such entry, and getJsonTxt reads it back.
 */
package com.weldaro;

import com.weldaro.data.TagData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSt {

	public static final String NOTICE_ID = "weldaro";
	public static final String MY_DOMAIN = "http://host.example";
	public static final String SEARCH_WORD = "공무원 판례어플";
	public static final float LIST_Y = 30;
	public static final int HNR_TIME = 100;

	/* 아무것도 아닌 케이스에 씀 */
	public static final int EMPTY = -1;
	public static final int NEXT = 2;
	public static final int STOP = 3;
	public static final int PRE = 1;
	public static final String ETC_Y = "Y";
	public static final int PAUSE = 4;
	public static final int PLAY = 0;
	public static final int DEL_BOOK = 0;
	public static final int ISBOOK = 1;

	/**
	 * Index 0 is not a file path; callers load an asset only when the font preference is above 0,
	 * so 0 means the platform default typeface.
	 */
	public static final String Fonts[] = { "기본값이??", "fonts/KoPubBatangLight.ttf", "fonts/KoPubBatangMedium.ttf",
			"fonts/KoPubDotumBold.ttf", "fonts/nanumb_1.ttf", "fonts/NanumMyeongjoBold.ttf" };

	/**
	 * Indexed by the background preference value; BookMarkList applies the same entry to both its
	 * root layout and its list.
	 */
	public static int[] Background = { R.drawable.book_bg_1, R.drawable.book_bg_2, R.drawable.book_bg_3,
			R.drawable.book_bg_4, R.drawable.book_bg_5, R.drawable.book_bg_6 };

	/**
	 * Multipliers passed as the second argument of TextView.setLineSpacing, indexed by the
	 * line-spacing preference.
	 */
	public static float[] LINE_Spacing = { 1.0f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f };
	public static float[] Brightness = { 0.2f, 0.4f, 0.6f, 0.8f, 1.0f };

	public static int[] TextSize = { 14, 16, 18, 20, 22, 24 };

	public static String[] TextColor = { "#000000", "#B03131", "#485EA0", "#527D55" };
	/**
	 * The first entry has alpha 00, so it is fully transparent; it matches the default background
	 * written by setFirstJsonTxt.
	 */
	public static String[] BackColor = { "#00000000", "#A84053", "#C6FD73", "#F6EF67" };

	/**
	 * Each array element overwrites the same fields, so with several entries only the last one
	 * survives. If parsing fails or "array" is missing, the exception is swallowed and a fresh
	 * TagData with its default field values is returned.
	 */
	public static TagData getJsonTxt(String json) {
		TagData data = new TagData();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.optJSONArray("array");
			kog.e("KDH", "array = " + array);
			int _size = array.length();
			kog.e("KDH", "size = " + _size);
			if (_size > 0) {
				for (int i = 0; i < _size; i++) {
					JSONObject obj_arr = array.getJSONObject(i);

					data.textContent = obj_arr.optString("content");
					// Turns the two-character sequence backslash plus n into a real line break;
					// setJsonTxt writes content as is and does not reverse this.
					data.textContent = data.textContent.replace("\\n", "\n");
					data.background = obj_arr.optString("background");
					data.textColor = obj_arr.optString("textColor");
					data.under = obj_arr.optBoolean("under", false);
					data.isCheckColor = obj_arr.optBoolean("isCheckColor", false);
				}
				return data;
			}
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * The _id field is not written, so callers must keep the row id apart from the JSON, as
	 * BookMarkList does.
	 */
	public static String setJsonTxt(TagData data) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		try {

			JSONObject arrayObj = new JSONObject();
			arrayObj.put("content", data.textContent);
			arrayObj.put("background", data.background);
			arrayObj.put("textColor", data.textColor);
			arrayObj.put("under", data.under);
			arrayObj.put("isCheckColor", data.isCheckColor);
			array.put(arrayObj);
			obj.put("array", array);
		} catch (Exception e) {
		}
		return obj.toString();
	}

	/**
	 * Builds the same shape as setJsonTxt with defaults: transparent background, black text, no
	 * underline and no color check.
	 */
	public static String setFirstJsonTxt(String str) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		try {

			JSONObject arrayObj = new JSONObject();
			arrayObj.put("content", str);
			arrayObj.put("background", "#00000000");
			arrayObj.put("textColor", "#000000");
			arrayObj.put("under", false);
			arrayObj.put("isCheckColor", false);
			array.put(arrayObj);
			obj.put("array", array);
		} catch (Exception e) {
		}
		return obj.toString();
	}

	/**
	 * Formats the current time in the device's default time zone as eight digits: year, month,
	 * then day.
	 */
	public static String YYYYMMDD() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		return formatter.format(new Date());
	}

}
