/*
 * Checks that a typed note survives closing and reopening NotePage.
 */
package com.weldaro;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotePageTest {

	@Test
	public void typedNoteShowsAgainOnReopening() {
		ActivityController<NotePage> first = Robolectric.buildActivity(NotePage.class).setup();
		((EditText) first.get().findViewById(R.id.editText1)).setText("판례 메모");
		// Going through pause is what stores the note, since NotePage saves it in onPause.
		first.pause().stop().destroy();

		NotePage again = Robolectric.buildActivity(NotePage.class).setup().get();
		assertEquals("판례 메모", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
	}
}
