/*
 * Turns advanced-search choices from a HighSearchBean into request parameters and reads lookup
 * values from the local SQLite tables behind FormTable and PresetDataTables. The parameter methods
 * pick one list of PresetDataBean items by type constant and output it as comma-joined names,
 * comma-joined "keyId-typeOrder-scope-id" codes, or a JSON array of form ids. The query methods
 * build WHERE text by hand, doubling single quotes in values. Names in both tables pass through
 * AESUtil: listings decrypt each name, and the PresetDataTables lookups encrypt the input name
 * before matching. Each query opens its own DatabaseHelper and database, then closes the cursor
 * and the database before returning.
 */
package com.quarotra.chemist.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.quarotra.chemist.bean.HighSearchBean;
import com.quarotra.chemist.bean.PresetDataBean;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.tables.FormTable;
import com.quarotra.chemist.tables.PresetDataTables;
import com.quarotra.chemist.util.AESUtil;
import com.quarotra.chemist.util.UtilService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HighGradeManager {

	// 症状
	public static final int ZHENGZHUANG = 1;
	// 疾病
	public static final int JIBING = 2;
	// 疗效
	public static final int GONGXIAO = 3;
	// 疾病史
	public static final int JIBINGSHI = 4;
	// 过敏原
	public static final int GUOMIN = 5;
	// 剂型
	public static final int JIXING = 6;
	// 用法
	public static final int YONGFA = 7;
	// 对象
	public static final int DUIXIANG = 8;
	public static final int GUOMIN_1 = 10;
	public static final int JIBING_1 = 11;

	private DatabaseHelper dbHelper;
	private Context context;

	private ArrayList<String> searchList;

	public HighGradeManager(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(this.context);
	}

	/**
	 * Types 1 to 5 each pick one list from the bean and join its names, so names "a" and "b" give
	 * "a,b". A null bean gives "" and any other type gives null. The chosen list must be non-null,
	 * because getNameList iterates it without a check.
	 */
	public String getSqmParam(int type, HighSearchBean hBean) throws JSONException {
		String param = "";
		if (hBean == null) {
			return param;
		} else {
			Gson gson = new Gson();
			ArrayList<String> paramList;
			ArrayList<PresetDataBean> presetList;
			switch (type) {
			case ZHENGZHUANG:
				presetList = hBean.getSympotList();
				paramList = getNameList(presetList);
				param = getParamValue(paramList);
				break;
			case JIBING:
				presetList = hBean.getDiseaseList();
				paramList = getNameList(presetList);
				param = getParamValue(paramList);
				break;
			case GONGXIAO:
				presetList = hBean.getEffectList();
				paramList = getNameList(presetList);
				param = getParamValue(paramList);
				break;
			case JIBINGSHI:
				presetList = hBean.getDiseaseHisList();
				paramList = getNameList(presetList);
				param = getParamValue(paramList);
				break;
			case GUOMIN:
				presetList = hBean.getIrritList();
				paramList = getNameList(presetList);
				param = getParamValue(paramList);
				break;
			default:
				param = null;
				break;
			}
		}
		return param;
	}

	/**
	 * The comma goes only between items, so [x, y, z] gives "x,y,z". An empty list gives "", and
	 * so does a null list.
	 */
	private String getParamValue(ArrayList<String> paramList) {
		if (paramList != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < paramList.size(); i++) {
				buffer.append(paramList.get(i));
				if (i != paramList.size() - 1) {
					buffer.append(",");
				}
			}
			return buffer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Keeps the list's order and its duplicates. A null list throws NullPointerException from the
	 * for-each loop.
	 */
	private ArrayList<String> getNameList(ArrayList<PresetDataBean> presetList) {
		ArrayList<String> nameList = new ArrayList<String>();
		for (PresetDataBean node : presetList) {
			nameList.add(node.getName());
		}
		return nameList;
	}

	/**
	 * Uses the same five types as getSqmParam but encodes each item through getSqlVName. Unlike
	 * getSqmParam, it returns null for a null bean as well as for any other type.
	 */
	public String getSqlVParam(int type, HighSearchBean hBean) throws JSONException {
		String param = null;
		if (hBean != null) {
			Gson gson = new Gson();
			ArrayList<String> paramList;
			ArrayList<PresetDataBean> presetList;
			switch (type) {
			case ZHENGZHUANG:
				presetList = hBean.getSympotList();
				paramList = getSqlVName(presetList);
				param = getParamValue(paramList);
				break;
			case JIBING:
				presetList = hBean.getDiseaseList();
				paramList = getSqlVName(presetList);
				param = getParamValue(paramList);
				break;
			case GONGXIAO:
				presetList = hBean.getEffectList();
				paramList = getSqlVName(presetList);
				param = getParamValue(paramList);
				break;
			case JIBINGSHI:
				presetList = hBean.getDiseaseHisList();
				paramList = getSqlVName(presetList);
				param = getParamValue(paramList);
				break;
			case GUOMIN:
				presetList = hBean.getIrritList();
				paramList = getSqlVName(presetList);
				param = getParamValue(paramList);
				break;
			}
		}
		return param;
	}

	// Each entry is "keyId-typeOrder-scope-id"
	private ArrayList<String> getSqlVName(ArrayList<PresetDataBean> presetList) {
		ArrayList<String> nameList = new ArrayList<String>();
		for (PresetDataBean node : presetList) {
			// A fresh buffer per item keeps entries separate. For example, keyid 7, typeOrder "2",
			// scope "0" and id 15 give "7-2-0-15".
			StringBuffer buffer = new StringBuffer();
			buffer.append(node.getKeyid()).append("-");
			buffer.append(node.getTypeOrder()).append("-");
			buffer.append(node.getScope()).append("-");
			buffer.append(node.getId());
			nameList.add(buffer.toString());
		}
		return nameList;
	}

	/**
	 * Only JIXING and YONGFA are handled, and any other type or a null bean returns null. Gson
	 * writes the id list as JSON text, for example ["12","15"], which org.json then parses into a
	 * JSONArray. That parse is where JSONException can arise.
	 */
	public JSONArray getFormParam(int type, HighSearchBean hBean) throws JSONException {
		JSONArray jsonArray = null;
		if (hBean != null) {
			Gson gson = new Gson();
			ArrayList<String> paramList;
			ArrayList<PresetDataBean> presetList;
			switch (type) {
			case JIXING:
				presetList = hBean.getFormList();
				paramList = getFormId(presetList);
				jsonArray = new JSONArray(gson.toJson(paramList));
				break;
			case YONGFA:
				presetList = hBean.getMethodList();
				paramList = getFormId(presetList);
				jsonArray = new JSONArray(gson.toJson(paramList));
				break;
			}
		}
		return jsonArray;
	}

	private ArrayList<String> getFormId(ArrayList<PresetDataBean> presetList) {
		ArrayList<String> IdList = new ArrayList<String>();
		for (PresetDataBean node : presetList) {
			IdList.add(node.getFormId());
		}
		return IdList;
	}

	/**
	 * Filters by type only, because getFormSelection receives no name. Each stored name is
	 * decrypted before being returned.
	 */
	public String[] searchFormName(int type) {
		String selection = getFormSelection(type, null);
		ArrayList<String> mList = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = new DatabaseHelper(this.context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		cursor = sqlDB.query(FormTable.TABLE_NAME, null, selection, null, null, null, null);
		// moveToFirst is false when no row matches, so mList stays null and the method returns an
		// empty array rather than null.
		if (cursor != null && cursor.moveToFirst()) {
			mList = new ArrayList<String>();
			while (!cursor.isAfterLast()) {
				String name = cursor.getString(cursor.getColumnIndex(FormTable.name));
				mList.add(AESUtil.executeDecrypt(name));
				cursor.moveToNext();
			}
		}
		// The cursor is closed before its database, and both are closed before the result is
		// returned, so no cursor is left open.
		closeCursor(cursor);
		closeDatabase(sqlDB);
		if (mList == null) {
			return new String[0];
		}
		return mList.toArray(new String[mList.size()]);
	}

	/**
	 * Returns the id column of the first row matching type and name, or "" when none matches. The
	 * name is put into the selection as given, without encryption.
	 */
	public String searchFormId(int type, String name) {
		String selection = getFormSelection(type, name);
		String idStr = "";
		Cursor cursor = null;
		DatabaseHelper dbHelper = new DatabaseHelper(this.context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		cursor = sqlDB.query(FormTable.TABLE_NAME, null, selection, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			idStr = cursor.getString(cursor.getColumnIndex(FormTable.id));
		}
		closeCursor(cursor);
		closeDatabase(sqlDB);
		return idStr;
	}

	/**
	 * JIXING filters on type '3' and YONGFA on type '2'. Quotes in the name are doubled, so
	 * O'Brien becomes 'O''Brien' inside the literal.
	 */
	private String getFormSelection(int type, String name) {
		StringBuffer buffer = new StringBuffer();
		switch (type) {
		case JIXING:
			buffer.append(FormTable.type + " = '" + "3'");
			break;
		case YONGFA:
			buffer.append(FormTable.type + " = '" + "2'");
			break;
		}
		if (name != null) {
			buffer.append(" AND ");
			buffer.append(FormTable.name + " = '" + name.replace("'", "''") + "'");
		}
		return buffer.toString();
	}

	public String[] searchObjectName() {
		// The "order by" text is part of the selection string. The built SQL places it after the
		// WHERE condition, so rows come out in descending column3 order.
		String selection = "(column5 = '2' and column4 = '0') or (column5 like '%2U%' and column4 = '3')"
				+ " order by column3 desc";
		ArrayList<String> mList = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = new DatabaseHelper(this.context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		// Only the name column is requested, because only names are read back.
		cursor = sqlDB.query(PresetDataTables.TABLE_NAME, new String[] { PresetDataTables.name }, selection, null, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			mList = new ArrayList<String>();
			while (!cursor.isAfterLast()) {
				String name = cursor.getString(cursor.getColumnIndex(PresetDataTables.name));
				mList.add(AESUtil.executeDecrypt(name));
				cursor.moveToNext();
			}
		}
		closeCursor(cursor);
		closeDatabase(sqlDB);
		if (mList == null) {
			return new String[0];
		}
		return mList.toArray(new String[mList.size()]);
	}

	public String searchObjectId(String name) {
		// The input name is encrypted first, so it can be compared with the stored name values.
		name = AESUtil.executeEncrypt(name);
		String selection = getObjectIdSelection(name);
		StringBuffer buffer = new StringBuffer();
		Cursor cursor = null;
		DatabaseHelper dbHelper = new DatabaseHelper(this.context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		cursor = sqlDB.query(PresetDataTables.TABLE_NAME, null, selection, null, null, null, null);
		// Only the first matching row is used. It is encoded in the same
		// "keyId-typeOrder-scope-id" shape as getSqlVName, and "" is returned when nothing
		// matches.
		if (cursor != null && cursor.moveToFirst()) {
			String keyId = cursor.getString(cursor.getColumnIndex(PresetDataTables.key_id));
			String type = cursor.getString(cursor.getColumnIndex(PresetDataTables.type_order));
			String scope = cursor.getString(cursor.getColumnIndex(PresetDataTables.scope));
			String id = cursor.getString(cursor.getColumnIndex(PresetDataTables.id));
			buffer.append(keyId).append("-");
			buffer.append(type).append("-");
			buffer.append(scope).append("-");
			buffer.append(id);
		}
		closeCursor(cursor);
		closeDatabase(sqlDB);
		return buffer.toString();
	}

	/**
	 * Matches either type_order '2' with scope '0', or a type_order containing "2U" with scope
	 * '3', and in both cases the exact name. The outer parentheses make the name condition apply
	 * to both alternatives.
	 */
	private String getObjectIdSelection(String name) {
		StringBuffer objectIdbuffer = new StringBuffer();
		objectIdbuffer.append("((");
		objectIdbuffer.append(PresetDataTables.type_order + " = '2' and ");
		objectIdbuffer.append(PresetDataTables.scope + " = '0') or (");
		objectIdbuffer.append(PresetDataTables.type_order + " like '%2U%' and ");
		objectIdbuffer.append(PresetDataTables.scope + " = '3')) and ");
		objectIdbuffer.append(PresetDataTables.name + " = '");
		objectIdbuffer.append(quoteLiteral(name)).append("'");
		return objectIdbuffer.toString();
	}

	/**
	 * Produces the same code format as searchObjectId but filters on the encrypted name alone,
	 * with no type or scope condition. The first row carrying that name decides the result.
	 */
	public String searchFemaleDisId(String name) {
		StringBuffer buffer = new StringBuffer();
		Cursor cursor = null;
		DatabaseHelper dbHelper = new DatabaseHelper(this.context);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		name = AESUtil.executeEncrypt(name);
		String selection = PresetDataTables.name + " = '" + quoteLiteral(name) + "'";
		UtilService.showLog("HighGradeManager", "searchFemaleDisId",
				"PresetDataTables.name=" + PresetDataTables.name);
		UtilService.showLog("HighGradeManager", "searchFemaleDisId", "PresetDataTables.name=" + PresetDataTables.id);
		UtilService.showLog("HighGradeManager", "searchFemaleDisId",
				"PresetDataTables.name=" + PresetDataTables.key_id);
		UtilService.showLog("HighGradeManager", "searchFemaleDisId",
				"PresetDataTables.name=" + PresetDataTables.scope);
		UtilService.showLog("HighGradeManager", "searchFemaleDisId",
				"PresetDataTables.name=" + PresetDataTables.visit_freq);
		UtilService.showLog("HighGradeManager", "searchFemaleDisId",
				"PresetDataTables.name=" + PresetDataTables.type_order);
		UtilService.showLog("HighGradeManager", "searchFemaleDisId", "selection=" + selection);
		cursor = sqlDB.query(PresetDataTables.TABLE_NAME, null, selection, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			String keyId = cursor.getString(cursor.getColumnIndex(PresetDataTables.key_id));
			String type = cursor.getString(cursor.getColumnIndex(PresetDataTables.type_order));
			String scope = cursor.getString(cursor.getColumnIndex(PresetDataTables.scope));
			String id = cursor.getString(cursor.getColumnIndex(PresetDataTables.id));
			buffer.append(keyId).append("-");
			buffer.append(type).append("-");
			buffer.append(scope).append("-");
			buffer.append(id);
		}
		closeCursor(cursor);
		closeDatabase(sqlDB);
		return buffer.toString();
	}

	/**
	 * @param culmnType
	 *            type orders; numeric ones are matched exactly, others with LIKE
	 * @param columnScope
	 *            scopes
	 * @param keyword
	 *            关键字
	 * @param tabooVFreqUsed
	 *            true:禁忌频次,false:访问频次
	 * @return
	 */
	public String getSelection(String[] culmnType, String[] columnScope, String keyword, boolean tabooVFreqUsed) {
		// A null culmnType returns null. columnScope is iterated without a check, so it must be
		// non-null. For example, types {"2","2U"}, scopes {"0","3"} and keyword "k" give:
		// (type_order = '2' OR type_order LIKE '%2U%') AND (scope = '0' OR scope = '3') AND name
		// LIKE '%k%' order by cast(visit_freq as int) desc limit 100.
		if (culmnType != null) {
			// A null or empty keyword adds no name filter, so only type and scope restrict the
			// rows.
			boolean isSearching = (keyword == null || "".equals(keyword)) ? false : true;
			StringBuffer buffer = new StringBuffer();
			buffer.append("(");
			for (int i = 0; i < culmnType.length; i++) {
				buffer.append(PresetDataTables.type_order);
				// A numeric type order is matched exactly. Any other value is matched as a
				// substring, so "2U" also matches longer codes that contain it.
				if (UtilService.isNumeric(culmnType[i])) {
					buffer.append(" = '").append(quoteLiteral(culmnType[i])).append("'");
				} else {
					buffer.append(" LIKE '%").append(quoteLiteral(culmnType[i])).append("%'");
				}
				if (i != culmnType.length - 1) {
					buffer.append(" OR ");
				}
			}
			buffer.append(") AND (");
			for (int i = 0; i < columnScope.length; i++) {
				buffer.append(PresetDataTables.scope).append(" = '").append(quoteLiteral(columnScope[i])).append("'");
				if (i != columnScope.length - 1) {
					buffer.append(" OR ");
				}
			}
			buffer.append(")");
			if (isSearching) {
				buffer.append(" AND ");
				buffer.append(PresetDataTables.name).append(" LIKE '%").append(keyword.replace("'", "''"))
						.append("%'");
			}
			// The cast sorts stored frequencies as numbers, so "10" ranks above "9". Ordering and
			// the 100-row limit sit inside the returned text, so callers must use it as the entire
			// selection.
			buffer.append(" order by cast(");
			if (tabooVFreqUsed) {
				buffer.append(PresetDataTables.tabooVFreq);
			} else {
				buffer.append(PresetDataTables.visit_freq);
			}
			buffer.append(" as int) desc limit 100");
			return buffer.toString();
		}
		return null;
	}

	/**
	 * Doubling each single quote keeps the value inside one SQL string literal. A null value stays
	 * null, and concatenating it writes the text "null".
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A null cursor is ignored, so callers can close whatever query returned.
	 */
	protected void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * A null database is ignored. Each query method closes the database it opened.
	 */
	protected void closeDatabase(SQLiteDatabase sqlDB) {
		if (sqlDB != null) {
			sqlDB.close();
		}
	}

}
