/*
 * Names a table whose code and name columns are stored under generic column names. It builds a map
 * of every column to its SQL type, alongside a "tableName" entry.
 */
package com.quarotra.chemist.tables;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据表：第二表
 *
 */
public class ObjectFromTables {
	
	public static String TABLE_NAME = "table_second";
	
	public static String id = "rank1";
	
	public static String gender_code = "rank2";
	public static String key_code = "rank5";
	public static String apply_code = "rank4";
	
	public static String key_name = "rank3";
	public static String gender_name = "rank6";
	public static String apply_name = "rank7";
	
	/**
	 * 表格内字段
	 * @return
	 */
	public Map<String,String> getObjectMap(){
		// All seven columns are typed VARCHAR, including the code columns. The fields are
		// non-final statics, so reassigning one changes the keys this map returns.
		Map<String, String> tableColumsMap = new HashMap<String, String>();
		tableColumsMap.put("tableName", TABLE_NAME);
		tableColumsMap.put(gender_name, "VARCHAR");
		tableColumsMap.put(apply_name, "VARCHAR");
		tableColumsMap.put(key_name, "VARCHAR");
		tableColumsMap.put(id, "VARCHAR");
		tableColumsMap.put(key_code, "VARCHAR");
		tableColumsMap.put(apply_code, "VARCHAR");
		tableColumsMap.put(gender_code, "VARCHAR");
		return tableColumsMap;
	}
}
