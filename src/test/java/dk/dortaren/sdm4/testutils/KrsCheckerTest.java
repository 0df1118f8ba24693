/*
 * Tests KrsChecker.krsGet against an in-memory H2 database. Each test creates a Feed table, fills
 * it through KrsExample.insert, registers a mapping for register "r" and datatype "d" with map,
 * then reads it back by version. The first test checks how every value is rendered as a string;
 * the second checks the failure cases.
 */
package dk.dortaren.sdm4.testutils;

import static dk.dortaren.sdm4.testutils.KrsExample.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class KrsCheckerTest {

	/**
	 * Each test gets its own uniquely named database, because JUnit 4 makes a new instance per
	 * test method, so Feed tables and mappings never collide between tests.
	 */
	private final JdbcTemplate db = KrsExample.database();

	/** Maps register "r", datatype "d" and version to table; each column is {isPID, tableColumnName, feedColumnName, dataType}. */
	private void map(long version, String table, Object[]... columns) {
		insert(db, "SKRSViewMapping", new Object[]{version, "r", "d", version, table, null});
		for (int i = 0; i < columns.length; i++) {
			Object[] c = columns[i];
			// The loop index becomes the column's position, so columns keep the order in which
			// they are passed.
			insert(db, "SKRSColumns", new Object[]{version, c[0], c[1], c[2], i, c[3], null});
		}
	}

	@Test
	public void readsEveryRowAsFeedNamesAndStrings() {
		db.execute("CREATE TABLE Feed (b BIGINT, d DECIMAL(4,2), i INT, f DOUBLE, v VARCHAR(9), o BOOLEAN, t DATE, s TIMESTAMP, p INT, x INT)");
		insert(db, "Feed", new Object[]{1L, new BigDecimal("2.50"), 3, 4.5, "v", true, Date.valueOf("2012-01-05"), Timestamp.valueOf("2012-01-05 10:20:30"), 8, 9},
				new Object[]{2L, null, null, null, null, null, null, null, null, null});
		map(1, "Feed", new Object[]{0, "b", "B", Types.BIGINT}, new Object[]{0, "d", "D", Types.DECIMAL}, new Object[]{0, "i", "I", Types.INTEGER},
				new Object[]{0, "f", "F", Types.DOUBLE}, new Object[]{0, "v", "V", Types.VARCHAR}, new Object[]{0, "o", "O", Types.BOOLEAN},
				new Object[]{0, "t", "T", Types.DATE}, new Object[]{0, "s", "S", Types.TIMESTAMP}, new Object[]{1, "p", "P", Types.INTEGER},
				new Object[]{0, "x", null, Types.INTEGER});

		List<Map<String, String>> feed = KrsChecker.krsGet(db, "r", "d", 1);

		assertEquals(2, feed.size());
		// Rows are compared as sets, so their order is not checked. P (flagged 1, a PID column)
		// and x (no feed name) are left out of the expected maps. SQL nulls read as "NULL", the
		// decimal keeps its scale as 2.50, and the timestamp gains ".0".
		assertEquals(Set.of(Map.of("B", "1", "D", "2.50", "I", "3", "F", "4.5", "V", "v", "O", "true", "T", "2012-01-05", "S", "2012-01-05 10:20:30.0"),
				Map.of("B", "2", "D", "NULL", "I", "NULL", "F", "NULL", "V", "NULL", "O", "NULL", "T", "NULL", "S", "NULL")), new HashSet<>(feed));
	}

	@Test
	public void throwsForMissingColumnUnknownTypeAndNoMapping() {
		db.execute("CREATE TABLE Feed (a INT)");
		insert(db, "Feed", new Object[]{1});
		map(1, "Feed", new Object[]{0, "missing", "M", Types.INTEGER});
		map(2, "Feed", new Object[]{0, "a", "A", Types.CLOB});

		// Version 1 names a column the table lacks, and version 2 uses an unsupported type.
		// Version 3 has no mapping row at all.
		assertEquals("Unknown column missing for feed M", assertThrows(RuntimeException.class, () -> KrsChecker.krsGet(db, "r", "d", 1)).getMessage());
		assertEquals("Unknown sqlDataType " + Types.CLOB, assertThrows(RuntimeException.class, () -> KrsChecker.krsGet(db, "r", "d", 2)).getMessage());
		assertThrows(EmptyResultDataAccessException.class, () -> KrsChecker.krsGet(db, "r", "d", 3));
	}
}
