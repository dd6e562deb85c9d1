/*
 * Holds shared constants for the local database: its name and schema version, the table-name flag,
 * the primary-key column name and the SQL column type keywords.
 */
package com.quarotra.chemist.db;

public class DBContents {
	public static final int DB_VERSION=1;
	public static final String  DB_NAME="healthExpert";
	
	public static final String FLAG_TABLE_NAME="tableName";
	public static final String COLUM_DATA_ID = "dataId";//每个表中主键ID
	
	public static final String DATA_ATTR_INTEGER="INTEGER";
	public static final String DATA_ATTR_TEXT="VARCHAR";
	public static final String DATA_ATTR_BLOB="BLOB";
}
