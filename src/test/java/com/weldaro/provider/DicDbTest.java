/*
 * Exercises the dictionary content provider through the app's ContentResolver under Robolectric: a
 * whole-table query, a single-row query by id, bookmark updates checked against MyDicDb's bookmark
 * query, the MIME types, and the insert and delete results. A second test checks that a path
 * outside the authority's patterns makes query, update and getType throw IllegalArgumentException.
 */
package com.weldaro.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DicDbTest {
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void queriesUpdatesAndTypesThroughTheAuthority() {
		Cursor all = resolver.query(DicBase.CONTENT_URI, null, null, null, null);
		assertTrue(all.getCount() >= 4);
		all.close();

		Uri two = Uri.withAppendedPath(DicBase.CONTENT_URI, "2");
		Cursor one = resolver.query(two, null, null, null, null);
		assertEquals(1, one.getCount());
		one.moveToFirst();
		assertEquals("0002.mp3", one.getString(one.getColumnIndex(DicBase.FILENAME)));
		one.close();

		ContentValues values = new ContentValues();
		values.put(DicBase.BOOKMARK, 1);
		// Exactly one bookmarked row afterwards means no other row was bookmarked before this
		// update.
		assertEquals(1, resolver.update(two, values, null, null));
		assertEquals(1, MyDicDb.QueryDataBookmark(RuntimeEnvironment.getApplication()).size());
		values.put(DicBase.BOOKMARK, 0);
		// Updating the table URI with no selection resets every row, so the count matches the one
		// from the first query.
		assertEquals(all.getCount(), resolver.update(DicBase.CONTENT_URI, values, null, null));

		assertEquals(DicBase.CONTENT_TYPE, resolver.getType(DicBase.CONTENT_URI));
		assertEquals(DicBase.CONTENT_ITEM_TYPE, resolver.getType(two));
		assertNull(resolver.insert(DicBase.CONTENT_URI, values));
		assertEquals(0, resolver.delete(two, null, null));
	}

	@Test
	public void unknownUriThrows() {
		Uri unknown = Uri.parse("content://" + DicBase.AUTHORITY + "/other");
		for (Runnable call : new Runnable[] {
				() -> resolver.query(unknown, null, null, null, null),
				() -> resolver.update(unknown, new ContentValues(), null, null),
				() -> resolver.getType(unknown) }) {
			try {
				call.run();
				// AssertionError is not caught by the IllegalArgumentException handler, so it
				// fails the test.
				throw new AssertionError("no exception for " + unknown);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
