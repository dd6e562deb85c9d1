/*
 * Looks up a route-of-administration id in the form table by name, matching the name in its
 * encrypted form and restricting rows to type '2'.
 */
package com.quarotra.chemist.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.FormTable;
import com.quarotra.chemist.util.AESUtil;
import com.quarotra.chemist.util.UtilService;

public class SearchScreenManager {

	Context context;
	
	public SearchScreenManager(Context context){
		this.context = context;
	}
	
	/**
	 * Returns the first matching row's id as a string, or "-1" when no row matches.
	 */
	public String searchMethod(String methodName) throws Exception{
		String encryptedName = AESUtil.executeEncrypt(methodName);
		String methodId = "-1";
		String selection = getMethodSelection();
		String[] selectionArgs = new String[]{String.valueOf(encryptedName)};
		UtilService.showLog("SearchScreenManager", "searchMethod", "selection="+selection);
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		Cursor cursor = sqlDB.query(FormTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		if(cursor!=null && cursor.moveToFirst()){
			methodId = cursor.getString(cursor.getColumnIndex(FormTable.id));
		}
		UtilService.closeCursor(cursor);
		UtilService.closeDatabase(sqlDB);
		return methodId;
	}
	
	/**获取用药途径查询字符串，名称以参数形式绑定*/
	private String getMethodSelection(){
		StringBuffer sb = new StringBuffer();
		// The type value is fixed in the SQL, while the name is bound through the single selection
		// argument.
		sb.append(FormTable.type + " = '2'");
		sb.append(" AND " + FormTable.name + " = ?");
		
		return sb.toString();
	}
	
}
