/*
 * Names a three-column table and builds a map from each column name to its SQL type for that
 * table.
 */
package com.quarotra.chemist.tables;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据表：形式表
 *
 */
public class FormTable {
	public static String TABLE_NAME = "table_third";
	
	public static String id = "sample1";
	public static String type = "sample2";
	public static String name = "sample3";
	
	/**
	 * 表格内字段
	 * @return
	 */
	public Map<String,String> getFormMap(){
		// The map mixes a special "tableName" key with the column entries, so a column named
		// "tableName" would overwrite it.
		Map<String, String> tableColumsMap = new HashMap<String, String>();
		tableColumsMap.put("tableName", TABLE_NAME);
		tableColumsMap.put(id, "VARCHAR");
		tableColumsMap.put(name, "VARCHAR");
		tableColumsMap.put(type, "VARCHAR");
		return tableColumsMap;
	}
}
