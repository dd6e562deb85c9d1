/*
 * Filters lists of preset names by a user's age and sex. searchPresetData reads and decrypts names
 * from the preset table. getScreenList builds a selection through getScreenSelection and reads the
 * matching key names from the object table, and getScreenedList removes those key names from a
 * list the caller passes in. Each query opens its own DatabaseHelper and closes both cursor and
 * database before returning, so no connection is held between calls.
 */
package com.quarotra.chemist.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarotra.chemist.R;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.ObjectFromTables;
import com.quarotra.chemist.tables.PresetDataTables;
import com.quarotra.chemist.util.AESUtil;

import java.util.ArrayList;

/**
 * 特殊人群使用管理
 * 
 */
public class UserPhysicalManager {
	private Context context;
	private HighGradeManager highManager;
	private RelateManager realteManager;

	/**
	 * Both helper managers are built once here with the same context and reused by every screening
	 * call.
	 */
	public UserPhysicalManager(Context context) {
		this.context = context;
		highManager = new HighGradeManager(context);
		realteManager = new RelateManager(context);
	}

	/**
	 * Runs the caller's raw selection against the name column and decrypts each value; rows that
	 * decrypt to null are skipped. Returns null, not an empty list, when no row matches.
	 */
	public ArrayList<String> searchPresetData(String selection) {
		ArrayList<String> mList = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		Cursor cursor = sqlDB.query(PresetDataTables.TABLE_NAME,
				new String[] { PresetDataTables.name }, selection, null, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			mList = new ArrayList<String>();
			while (!cursor.isAfterLast()) {
				String name = cursor.getString(cursor
						.getColumnIndex(PresetDataTables.name));
				// 解密
				String newName = AESUtil.executeDecrypt(name);
				if (newName != null) {
					mList.add(newName);
				}
				cursor.moveToNext();
			}
		}
		closeCursor(cursor);
		closeDatabase(sqlDB);
		return mList;
	}

	// 根据年龄和性别筛选过滤
	public ArrayList<String> getScreenedList(ArrayList<String> resultList,
			String sexName, int age) {
		// Changes the passed list in place and returns the same reference; if either list is null
		// it comes back unchanged. Matching is by String equality, and key names are compared as
		// stored, without decryption.
		ArrayList<String> screenList = getScreenList(sexName, age);
		if (resultList != null && screenList != null) {
			resultList.removeAll(screenList);
		}
		return resultList;
	}

	// 根据年龄和性别筛选
	public ArrayList<String> getScreenList(String sexName, int age) {
		// Returns null when the query finds no rows; null key names are dropped.
		ArrayList<String> screenList = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		// A null selection from getScreenSelection makes the query match every row of the object
		// table.
		Cursor cursor = sqlDB.query(ObjectFromTables.TABLE_NAME,
				new String[] { ObjectFromTables.key_name },
				getScreenSelection(sexName, age), null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			screenList = new ArrayList<String>();
			while (!cursor.isAfterLast()) {
				String name = cursor.getString(cursor
						.getColumnIndex(ObjectFromTables.key_name));
				if (name != null) {
					screenList.add(name);
				}
				cursor.moveToNext();
			}
		}
		closeCursor(cursor);
		closeDatabase(sqlDB);
		return screenList;
	}

	// 根据年龄性别获取过滤条件
	private String getScreenSelection(String sexName, int age) {
		String selection = null;
		String objectName = null;
		String objectId = null;
		String sexIdStr = null;
		// 根据年龄取分类
		String[] objectArgs = context.getResources().getStringArray(
				R.array.object_used_arrays);
		// Picks the category by age band: up to 1 gives index 0, 2 to 12 gives index 1, 13 to 65
		// gives index 2, and above 65 gives index 3. For example, age 12 gives index 1 and age 66
		// gives index 3. The resource array needs at least four entries.
		if (age <= 1) {
			objectName = objectArgs[0];
		} else if (age > 1 && age <= 12) {
			objectName = objectArgs[1];
		} else if (age > 12 && age <= 65) {
			objectName = objectArgs[2];
		} else {
			objectName = objectArgs[3];
		}
		objectId = highManager.searchObjectId(objectName);
		// 性别判断
		if (!"".equals(sexName) && !"".equals(objectId)) {
			// Any sex name other than the man_used string is looked up as the femeal_used one.
			if (sexName.equals(context.getString(R.string.man_used))) {
				sexIdStr = highManager
						.searchObjectId(context.getString(R.string.man_used));

			} else {
				sexIdStr = highManager
						.searchObjectId(context.getString(R.string.femeal_used));
			}
			// If no sex id is found, the selection stays null.
			if (sexIdStr != null) {
				String sexIdUsed = realteManager.getIdFromInfo(sexIdStr);
				String objectIdUsed = realteManager.getIdFromInfo(objectId);
				StringBuffer sb = new StringBuffer();
				// Keeps rows whose gender code differs from the sex id or whose apply code differs
				// from the category id, so only rows matching both are left out of the screen
				// list.
				sb.append(ObjectFromTables.gender_code + " != '" + sexIdUsed
						+ "'");
				sb.append(" OR ");
				sb.append(ObjectFromTables.apply_code + " != '" + objectIdUsed
						+ "'");
				selection = sb.toString();
			}
		}
		return selection;
	}

	/**
	 * Ignores a null cursor, which the callers pass on without checking.
	 */
	protected void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	protected void closeDatabase(SQLiteDatabase database) {
		if (database != null) {
			database.close();
		}
	}

}
