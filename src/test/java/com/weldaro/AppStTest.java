/*
 * Checks how AppSt turns an entry's JSON into TagData and back, on malformed input and on a full
 * round trip.
 */
package com.weldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldaro.data.TagData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStTest {

	@Test
	public void malformedOrEmptyEntryJsonGivesABlankEntry() {
		// Each input lacks a usable "array" of objects, and each must still give a TagData whose
		// text is null and whose flags are false, not an exception.
		for (String bad : new String[] { "plain text", "", "{}", "{\"array\":[]}", "{\"array\":\"x\"}" }) {
			TagData data = AppSt.getJsonTxt(bad);
			assertNull(bad, data.textContent);
			assertFalse(bad, data.under || data.isCheckColor);
		}
	}

	@Test
	public void entryJsonRoundTripsAndReadsTheLastElementWithLineBreaks() {
		// The source holds a backslash followed by n, and getJsonTxt turns it into a real line
		// break; the colours start at index 0.
		TagData data = AppSt.getJsonTxt(AppSt.setFirstJsonTxt("첫 줄\\n둘째 줄"));
		assertEquals("첫 줄\n둘째 줄", data.textContent);
		assertEquals(AppSt.BackColor[0], data.background);
		assertEquals(AppSt.TextColor[0], data.textColor);

		data.under = true;
		data.textColor = AppSt.TextColor[3];
		TagData again = AppSt.getJsonTxt(AppSt.setJsonTxt(data));
		assertTrue(again.under);
		assertEquals(AppSt.TextColor[3], again.textColor);

		// With two elements, the last one's content and flag are read.
		TagData last = AppSt.getJsonTxt("{\"array\":[{\"content\":\"a\"},{\"content\":\"b\",\"under\":true}]}");
		assertEquals("b", last.textContent);
		assertTrue(last.under);
	}
}
