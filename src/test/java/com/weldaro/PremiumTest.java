package com.weldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaro.data.DicData;
import com.weldaro.provider.MyDicDb;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	@Test
	public void showsEveryBundledEntryAndTapTogglesTheBars() {
		Robolectric.buildActivity(Intro.class).setup();
		Premium premium = Robolectric.buildActivity(Premium.class).setup().get();
		ListView list = (ListView) premium.findViewById(R.id.listView1);
		ArrayList<DicData> rows = MyDicDb.QueryData(premium);
		assertEquals(rows.size(), list.getAdapter().getCount());
		for (int i = 0; i < rows.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String shown = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
			assertEquals(AppSt.getJsonTxt(rows.get(i).content).textContent, shown);
		}
		View top = premium.findViewById(R.id.L_top);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.GONE, top.getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, top.getVisibility());
	}
}
