/*
 * Tests SqlQuery's two ways of building SQL. The Builder assembles SELECT, columns, FROM, WHERE
 * and ORDER BY in grammar order with bound arguments. The constructor and append methods join
 * fragments with spaces.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlQueryTest {

    @Test
    public void buildsClausesInGrammarOrderWithBoundArgs() {
        // The empty column name is dropped, the two where calls are concatenated as given, and the
        // integer argument 5 is bound as the string "5".
        SqlQuery query = new SqlQuery.Builder()
                .table("events")
                .distinct(true)
                .columns(new String[]{"_id", "", "name"})
                .whereWithArgs("start > ?", 5)
                .where(" AND name = 'x'")
                .orderBy("name")
                .build();
        assertEquals("SELECT DISTINCT _id, name FROM events WHERE start > ? AND name = 'x' ORDER BY name",
                query.getSql());
        assertArrayEquals(new String[]{"5"}, query.getArgs());
    }

    @Test
    public void selectsEverythingWithoutColumnsOrWhere() {
        // With no columns and no where clause, the query selects "*" and has no WHERE keyword.
        assertEquals("SELECT * FROM t", new SqlQuery.Builder().table("t").build().getSql());
    }

    @Test
    public void appendsFragmentsWithASpace() {
        // Starting from "", each appended fragment is followed by a space, which leaves the
        // trailing space in "SELECT * FROM t ".
        SqlQuery query = new SqlQuery("").appendSql("SELECT *");
        query.appendFormatted("FROM %s", "t");
        query.addArg("1");
        assertEquals("SELECT * FROM t ", query.getSql());
        assertArrayEquals(new String[]{"1"}, query.getArgs());
    }
}
