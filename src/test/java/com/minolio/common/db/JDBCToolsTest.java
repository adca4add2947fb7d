/*
 * Exercises JDBCTools.getJDBCMetaResultSets against an in-memory H2 database that holds a single
 * table T. The tests check three things about the returned map of metadata result sets: its keys
 * iterate in sorted order, it has entries for getIndexInfo and getBestRowIdentifier, and the
 * getTables and getColumns listings show T and its columns. Setup opens a fresh connection and
 * creates T for each test, and teardown closes it. H2 discards an unnamed-delay in-memory database
 * when its last connection closes, so the CREATE TABLE in setup can run again for every test.
 */
package com.minolio.common.db;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class JDBCToolsTest {

    private Connection c;

    @BeforeEach
    void open() throws Exception {
        c = DriverManager.getConnection("jdbc:h2:mem:jdbctools");
        c.createStatement().execute("CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(10))");
    }

    @AfterEach
    void close() throws Exception {
        c.close();
    }

    /**
     * Reads the result set forward to its end and collects the named column as strings, so the
     * result set is used up and can't be read again.
     */
    private static List<String> column(ResultSet rs, String name) throws Exception {
        List<String> l = new ArrayList<>();
        while (rs.next()) {
            l.add(rs.getString(name));
        }
        return l;
    }

    @Test
    void metadataResultSetsAreListedByName() throws Exception {
        Map<String, ResultSet> m = JDBCTools.getJDBCMetaResultSets(c.getMetaData());
        List<String> names = new ArrayList<>(m.keySet());
        // The key list is copied in the map's own iteration order and must equal its sorted copy,
        // so the map must hand back its keys already sorted by method name.
        assertEquals(names.stream().sorted().toList(), names);
        assertTrue(column(m.get("getTypeInfo"), "TYPE_NAME").contains("INTEGER"));
    }

    @Test
    void primitiveArgumentsAreFilled() throws Exception {
        Map<String, ResultSet> m = JDBCTools.getJDBCMetaResultSets(c.getMetaData());
        // The key set is passed as the failure message so a missing entry shows what was present
        // instead.
        assertTrue(m.containsKey("getIndexInfo"), m.keySet().toString());
        assertTrue(m.containsKey("getBestRowIdentifier"), m.keySet().toString());
    }

    @Test
    void catalogIsNotAPattern() throws Exception {
        Map<String, ResultSet> m = JDBCTools.getJDBCMetaResultSets(c.getMetaData());
        // Table T, created in setup, must appear among the listed tables, and both of its columns
        // must appear in the column listing.
        assertTrue(column(m.get("getTables"), "TABLE_NAME").contains("T"));
        List<String> cols = column(m.get("getColumns"), "COLUMN_NAME");
        assertTrue(cols.contains("ID") && cols.contains("NAME"), cols.toString());
    }
}
