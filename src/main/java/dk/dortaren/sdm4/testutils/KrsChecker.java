/*
 * Reads a view mapping and its column definitions from the database, then returns every row of the
 * mapped table as a map from feed column name to text. krsGet chains three queries: the mapping
 * row, its columns ordered by feed position, then all rows of the mapped table. Each value is
 * rendered by the private toString helper. Columns flagged as PID or without a feed name are left
 * out.
 */
package dk.dortaren.sdm4.testutils;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class KrsChecker {

	/**
	 * @param jdbcTemplate Database connection
	 * @param register Ex. "erProdusenter"
	 * @param dataType Ex. "KrsOnline"
	 * @param version Feed version
	 * @return List of maps of (feed column name,string value).
	 */
	public static List<Map<String, String>> krsGet(JdbcTemplate jdbcTemplate, String register, String dataType, long version) {
		// Find ViewMap
		String sql = "SELECT idSKRSViewMapping,tableName,createdDate FROM SKRSViewMapping WHERE register=? AND datatype=? AND version=?";
		// Spring's queryForMap needs exactly one matching mapping row and throws if there are zero
		// or several.
		Map<String, Object> view = jdbcTemplate.queryForMap(sql, new Object[]{register, dataType, version});
        long viewId = (Long)view.get("idSKRSViewMapping");
        String tableName = (String)view.get("tableName");

        // Find Columns
		sql = "SELECT isPID,tableColumnName,feedColumnName,feedPosition,dataType,maxLength FROM SKRSColumns  WHERE viewMap=? ORDER BY feedPosition";
        List<Map<String, Object>> krsColumns = jdbcTemplate.queryForList(sql, new Object[]{viewId});

        // Get rows
        sql = "SELECT * FROM "+tableName;
        // The table name comes from the mapping row, because an identifier cannot be bound as a
        // query parameter.
        List<Map<String, Object>> table = jdbcTemplate.queryForList(sql);

        List<Map<String, String>> krsFeed = new ArrayList<>();

        // For all rows
        for (Map<String, Object> row : table) {
            // Create an feed element row
            Map<String, String> krsElement = new HashMap<>();
			// The element is added to the result first and then filled in place by the column loop
			// below.
			krsFeed.add(krsElement);

            // For all columns add value to element
            for (Map<String, Object> krsColumn : krsColumns) {
                // Get column name
                String tableColumnName = (String)krsColumn.get("tableColumnName");
                String feedColumnName = (String)krsColumn.get("feedColumnName");
                Integer sqlDataType = (Integer)krsColumn.get("dataType");
                // Only the value 1 counts as a PID flag; any other integer is treated as false.
                boolean isPID = ((Integer)krsColumn.get("isPID")) == 1;

				if (isPID || feedColumnName == null) {
					continue;
				}
                // Check existence
                if (!row.containsKey(tableColumnName)) {
                    // Fails fast when the mapping names a column that the queried table does not
                    // return.
                    throw new RuntimeException("Unknown column "+tableColumnName+" for feed "+feedColumnName);
                }

				// The value is cast to the Java class expected for its java.sql.Types code, so a
				// driver returning another class causes a ClassCastException. Any type code not
				// listed throws.
				switch (sqlDataType) {
					case Types.BIGINT:
						krsElement.put(feedColumnName, toString((Long)row.get(tableColumnName)));
						break;
					case Types.DECIMAL:
						krsElement.put(feedColumnName, toString((BigDecimal)row.get(tableColumnName)));
						break;
					case Types.INTEGER:
						krsElement.put(feedColumnName, toString((Integer)row.get(tableColumnName)));
						break;
					case Types.DOUBLE:
						krsElement.put(feedColumnName, toString((Double)row.get(tableColumnName)));
						break;
					case Types.VARCHAR:
						krsElement.put(feedColumnName, toString((String)row.get(tableColumnName)));
						break;
					case Types.BOOLEAN:
						krsElement.put(feedColumnName, toString((Boolean)row.get(tableColumnName)));
						break;
					case Types.DATE:
						krsElement.put(feedColumnName, toString((Date)row.get(tableColumnName)));
						break;
					case Types.TIMESTAMP:
						krsElement.put(feedColumnName, toString((Timestamp)row.get(tableColumnName)));
						break;
					default:
						throw new RuntimeException("Unknown sqlDataType "+sqlDataType);
				}
            }
        }
		return krsFeed;
	}

	/**
	 * A SQL null becomes the text "NULL", so it cannot be told apart from a stored string "NULL".
	 */
	private static String toString(Object obj) {
		if (obj != null) {
			return obj.toString();
		}
		else {
			return "NULL";
		}
	}
}
