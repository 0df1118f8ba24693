package dk.dortaren.sdm4.testutils;

import java.sql.Types;
import java.util.Arrays;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * The caller's part: an H2 database in memory with the schema, one mapping, its columns and a feed
 * table of two rows, read back and printed.
 */
public class KrsExample {

	static JdbcTemplate database() {
		return new JdbcTemplate(new EmbeddedDatabaseBuilder().generateUniqueName(true)
				.setType(EmbeddedDatabaseType.H2).addScript("krs-schema.sql").build());
	}

	/** Inserts the rows, each holding a value for every column of the table in order. */
	static void insert(JdbcTemplate db, String table, Object[]... rows) {
		db.batchUpdate("INSERT INTO " + table + " VALUES (?" + ",?".repeat(rows[0].length - 1) + ")", Arrays.asList(rows));
	}

	public static void main(String[] args) {
		JdbcTemplate db = database();
		db.execute("CREATE TABLE Producers (id BIGINT, cpr VARCHAR(10), name VARCHAR(40))");
		insert(db, "Producers", new Object[]{1L, "0101011234", "Apoteket"}, new Object[]{2L, "0202021234", "Lageret"});
		insert(db, "SKRSViewMapping", new Object[]{1L, "erProdusenter", "KrsOnline", 1L, "Producers", null});
		insert(db, "SKRSColumns", new Object[]{1L, 0, "id", "Id", 1, Types.BIGINT, null},
				new Object[]{1L, 1, "cpr", "Cpr", 2, Types.VARCHAR, 10}, new Object[]{1L, 0, "name", "Name", 3, Types.VARCHAR, 40});
		KrsChecker.krsGet(db, "erProdusenter", "KrsOnline", 1).forEach(System.out::println);
	}
}
