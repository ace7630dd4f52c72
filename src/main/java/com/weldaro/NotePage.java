package com.weldaro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.weldaro.Preference.SettingPreference;

/**
 * One free note: shows the stored note and stores what is typed when the screen is left.
 */
public class NotePage extends Activity {
	EditText mEditNote;
	SettingPreference mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_page);
		mPreference = new SettingPreference(this);
		mEditNote = (EditText) findViewById(R.id.editText1);
		mEditNote.setText(mPreference.getNote());
	}

	@Override
	protected void onPause() {
		mPreference.setNote(mEditNote.getText().toString());
		super.onPause();
	}
}
