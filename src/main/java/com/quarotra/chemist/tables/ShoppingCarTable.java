/*
 * Describes the shopping cart table: each field holds a column name, and getShoppingMap returns
 * those columns with their SQL types plus a "tableName" entry.
 */
package com.quarotra.chemist.tables;

import java.util.HashMap;
import java.util.Map;

/**
 * 购物车数据表
 * 
 *
 */
public class ShoppingCarTable {
	/**
	 * Only the table name is final; the column-name fields are mutable statics.
	 */
	public static final String TABLE_NAME = "shopping_car_table";

	public static String drugID = "drugID";
	public static String drugName = "drugName";
	public static String drugDrugCommonName = "drugDrugCommonName";
	public static String jixing = "jixing";
	public static String guige = "guige";
	public static String drugPrice = "drugPrice";
	public static String drugCount = "drugCount";
	public static String singleTotal = "singleTotal";
	public static String imgPath = "imgPath";
	public static String userID = "userID";
	/**
	 * The keyword field maps to a column named "hintWords", so code must go through this field
	 * rather than the literal "keyword".
	 */
	public static String keyword = "hintWords";
	
	/**
	 * 购物车表格内字段
	 * @return
	 */
	public Map<String,String> getShoppingMap(){
		Map<String, String> tableColumsMap = new HashMap<String, String>();
		tableColumsMap.put("tableName", TABLE_NAME);
		tableColumsMap.put(drugID, "VARCHAR");
		tableColumsMap.put(drugName, "VARCHAR");
		tableColumsMap.put(drugDrugCommonName, "VARCHAR");
		tableColumsMap.put(jixing, "VARCHAR");
		tableColumsMap.put(guige, "VARCHAR");
		// Price, count and line total are stored as VARCHAR, so sorting or summing them in SQL
		// compares text unless the values are cast.
		tableColumsMap.put(drugPrice, "VARCHAR");
		tableColumsMap.put(drugCount, "VARCHAR");
		tableColumsMap.put(singleTotal, "VARCHAR");
		tableColumsMap.put(imgPath, "VARCHAR");
		tableColumsMap.put(userID, "VARCHAR");
		tableColumsMap.put(keyword, "VARCHAR");
		return tableColumsMap;
	}
}
