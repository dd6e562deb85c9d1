/*
 * Robolectric test that the login screen's qq_normal_btn uploads the drug rows kept in the local
 * shopping_car_table into the server box of the account's member. It seeds both sides, clicks,
 * waits until the local table is empty and then checks that counts for the same drug were added
 * together rather than replaced.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.server.ChemistState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login screen's qq_normal_btn uploads the box kept without an account (shopping_car_table). */
@RunWith(RobolectricTestRunner.class)
public class LoginBoxUploadTest {

	/**
	 * Opens and closes a fresh readable database on each call, so waitFor can poll the row count
	 * over and over without holding a connection.
	 */
	private static long localRows() {
		try (SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()) {
			return DatabaseUtils.queryNumEntries(db, "shopping_car_table");
		}
	}

	@Test
	public void qqButtonMovesTheLocalBoxIntoThePrimaryMembersBox() {
		ChemistState.Person p = TestSupport.newAccount("周八", "");
		p.box.put(1001, 1);
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("drugID", "601");
		row.put("drugCount", "2");
		row.put("singleTotal", "22.4");
		db.insert("shopping_car_table", null, row);
		// The same ContentValues is reused; all three columns are overwritten, so the second
		// insert is a separate row.
		row.put("drugID", "1001");
		row.put("drugCount", "1");
		row.put("singleTotal", "9.9");
		db.insert("shopping_car_table", null, row);
		db.close();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.qq_normal_btn).performClick();
		// The local table is emptied once the upload has gone through, which is the only signal
		// the test waits on.
		waitFor(() -> localRows() == 0);
		assertEquals(Integer.valueOf(2), p.box.get(601));
		// Drug 1001 had 1 on the server and 1 locally, so 1 + 1 = 2 shows the counts are merged.
		assertEquals(Integer.valueOf(2), p.box.get(1001));
	}
}
