/*
 * Defines the column names for a preset-data table and builds its column-type map. Several field
 * names match ClassifyTablse and point to the same generic columns.
 */
package com.quarotra.chemist.tables;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据表：预设数据
 *
 */
public class PresetDataTables {
	public static String TABLE_NAME = "table_first";
	
	public static String id = "column2";
	public static String key_id = "column1";
	public static String scope = "column4";
	public static String visit_freq = "column3";
	public static String type_order = "column5";
	public static String name = "column8";
	public static String tabooVFreq = "column10";
	
	/**
	 * 表格内字段
	 * @return
	 */
	public Map<String,String> getPresetMap(){
		Map<String, String> tableColumsMap = new HashMap<String, String>();
		tableColumsMap.put("tableName", TABLE_NAME);
		tableColumsMap.put(id, "VARCHAR");
		tableColumsMap.put(key_id, "VARCHAR");
		tableColumsMap.put(name, "VARCHAR");
		tableColumsMap.put(scope, "VARCHAR");
		// visit_freq is the only INTEGER column, so ordering by it is numeric, while every other
		// column compares as text.
		tableColumsMap.put(visit_freq, "INTEGER");
		tableColumsMap.put(type_order, "VARCHAR");
		tableColumsMap.put(tabooVFreq, "VARCHAR");
		return tableColumsMap;
	}
}
