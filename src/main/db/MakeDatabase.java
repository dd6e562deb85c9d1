/*
 * Generates a complete SQL script on standard output. Five table classes are first paired with
 * their column maps under each table's name, and one DROP and CREATE is printed per table in that
 * order, each with an autoincrement id column first. It then reads the text file named by the
 * first argument: a [table] line opens a section, the next line lists field names, and each later
 * line becomes one INSERT. The variables table, fields and columns carry state from line to line,
 * so a header line must follow every section line before any data row.
 */
import com.quarotra.chemist.db.DBContents;
import com.quarotra.chemist.tables.ClassifyTablse;
import com.quarotra.chemist.tables.FormTable;
import com.quarotra.chemist.tables.ObjectFromTables;
import com.quarotra.chemist.tables.PresetDataTables;
import com.quarotra.chemist.tables.ShoppingCarTable;
import com.quarotra.chemist.util.AESUtil;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prints the SQL that makes the bundled database res/raw/littlechemist from its text source
 * (littlechemist.txt, which names the command). The tables and their columns are the ones tables/
 * describes, built as DatabaseHelper.onCreate builds them; the columns of a section are named by
 * the fields of the class whose TABLE_NAME the section names. Fields "name" and "classifyName"
 * are stored as AESUtil.executeEncrypt gives them, as the app's queries compare them.
 */
public class MakeDatabase {

	public static void main(String[] args) throws Exception {
		// Keyed by table name. The class is kept so that header words can be resolved as its
		// static fields, and LinkedHashMap keeps the tables in the order they are added.
		Map<String, Class<?>> classes = new LinkedHashMap<>();
		Map<String, Map<String, String>> columnMaps = new LinkedHashMap<>();
		add(classes, columnMaps, PresetDataTables.class, new PresetDataTables().getPresetMap());
		add(classes, columnMaps, ObjectFromTables.class, new ObjectFromTables().getObjectMap());
		add(classes, columnMaps, FormTable.class, new FormTable().getFormMap());
		add(classes, columnMaps, ClassifyTablse.class, getClassifyMap());
		add(classes, columnMaps, ShoppingCarTable.class, new ShoppingCarTable().getShoppingMap());

		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		out.println("BEGIN;");
		for (Map.Entry<String, Map<String, String>> table : columnMaps.entrySet()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + table.getKey() + " ("
					+ DBContents.COLUM_DATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Map.Entry<String, String> column : table.getValue().entrySet()) {
				// The FLAG_TABLE_NAME entry carries the table name rather than a column, so it is
				// left out of the column list.
				if (!DBContents.FLAG_TABLE_NAME.equals(column.getKey())) {
					sql.append(", ").append(column.getKey()).append(" ").append(column.getValue());
				}
			}
			// Dropping first lets the script run against a database file that already has these
			// tables.
			out.println("DROP TABLE IF EXISTS " + table.getKey() + ";");
			out.println(sql + ");");
		}

		List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
		String table = null;
		String[] fields = null;
		String columns = null;
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				// Drops the first and last characters, so "[abc]" gives "abc". Resetting fields
				// makes the next line the header of this section.
				table = line.substring(1, line.length() - 1);
				fields = null;
			} else if (fields == null) {
				// Splitting on runs of whitespace means no header word or cell can contain a
				// space.
				fields = line.split("\\s+");
				StringBuilder names = new StringBuilder();
				for (String field : fields) {
					names.append(names.length() == 0 ? "" : ", ");
					// Each word must name a public static field of the section's class, and
					// get(null) reads its value as the column name. A section not registered above
					// throws NullPointerException; an unknown word throws NoSuchFieldException.
					names.append(classes.get(table).getField(field).get(null));
				}
				columns = names.toString();
			} else {
				String[] cells = line.split("\\s+");
				// A row with more or fewer cells than the header is rejected, with the section and
				// the line in the message.
				if (cells.length != fields.length) {
					throw new IllegalArgumentException(table + ": " + line);
				}
				StringBuilder values = new StringBuilder();
				for (int i = 0; i < cells.length; i++) {
					// Chosen by header word, not by column name; only these two fields are
					// encrypted.
					String value = "name".equals(fields[i]) || "classifyName".equals(fields[i])
							? AESUtil.executeEncrypt(cells[i]) : cells[i];
					// Every value is written as a quoted string with single quotes doubled, so
					// it's becomes 'it''s'. Encrypted values pass through the same escaping.
					values.append(i == 0 ? "" : ", ").append("'").append(value.replace("'", "''")).append("'");
				}
				out.println("INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ");");
			}
		}
		out.println("PRAGMA user_version = " + DBContents.DB_VERSION + ";");
		out.println("COMMIT;");
		// VACUUM comes after COMMIT because SQLite refuses to vacuum inside a transaction; it
		// rewrites the file without free pages.
		out.println("VACUUM;");
	}

	private static void add(Map<String, Class<?>> classes, Map<String, Map<String, String>> columnMaps,
			Class<?> tableClass, Map<String, String> columnMap) {
		// The name comes from the map itself. A second map with the same name would replace the
		// first but keep its place in the order.
		String tableName = columnMap.get(DBContents.FLAG_TABLE_NAME);
		classes.put(tableName, tableClass);
		columnMaps.put(tableName, columnMap);
	}

	/**
	 * ClassifyTablse builds no column map: its columns, typed as in PresetDataTables.
	 */
	private static Map<String, String> getClassifyMap() {
		Map<String, String> columnMap = new LinkedHashMap<>();
		columnMap.put(DBContents.FLAG_TABLE_NAME, ClassifyTablse.TABLE_NAME);
		for (String column : new String[] { ClassifyTablse.key_id, ClassifyTablse.id, ClassifyTablse.visit_freq,
				ClassifyTablse.scope, ClassifyTablse.type_order, ClassifyTablse.classifyName, ClassifyTablse.column7,
				ClassifyTablse.name, ClassifyTablse.column9 }) {
			// Every column starts out as TEXT.
			columnMap.put(column, DBContents.DATA_ATTR_TEXT);
		}
		// Putting an existing key again changes only its type, so visit_freq keeps its position in
		// the column order.
		columnMap.put(ClassifyTablse.visit_freq, DBContents.DATA_ATTR_INTEGER);
		return columnMap;
	}
}
