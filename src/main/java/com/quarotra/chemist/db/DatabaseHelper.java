package com.quarotra.chemist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarotra.chemist.tables.FormTable;
import com.quarotra.chemist.tables.ObjectFromTables;
import com.quarotra.chemist.tables.PresetDataTables;
import com.quarotra.chemist.tables.ShoppingCarTable;
import com.quarotra.chemist.util.Mycontants;

import java.util.Map;

/**
 * Opens the database GuideActivity copies from res/raw/littlechemist. That copy already holds its
 * tables and version, so onCreate runs only when no copy is there and then builds empty tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, Mycontants.ShoppingCarTables.ALL_TABLE_NAME, null, DBContents.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, new PresetDataTables().getPresetMap());
		createTable(db, new ObjectFromTables().getObjectMap());
		createTable(db, new FormTable().getFormMap());
		createTable(db, new ShoppingCarTable().getShoppingMap());
	}

	/**
	 * The "tableName" entry names the table; every other entry is a column and its type.
	 */
	private void createTable(SQLiteDatabase db, Map<String, String> columnMap) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE ").append(columnMap.get(DBContents.FLAG_TABLE_NAME)).append(" (");
		buffer.append(DBContents.COLUM_DATA_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, String> entry : columnMap.entrySet()) {
			if (!DBContents.FLAG_TABLE_NAME.equals(entry.getKey())) {
				buffer.append(", ").append(entry.getKey()).append(" ").append(entry.getValue());
			}
		}
		buffer.append(")");
		db.execSQL(buffer.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
