/*
 * Holds a SQL string together with its positional string arguments. The string is either assembled
 * piece by piece or produced by the nested Builder as a SELECT statement. appendSql adds a space
 * after each piece, so consecutive pieces stay separated. The Builder collects table, columns,
 * where text with its args, ordering and the other clauses. build() then renders them in SQL
 * clause order into a new SqlQuery that receives the builder's where-args list itself.
 */
package app.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SqlQuery {
    private StringBuilder sql;
    private ArrayList<String> args;

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        // Returns a new array on each call, in the order the args were added. They bind to the ?
        // placeholders from left to right.
        return this.args.toArray(new String[this.args.size()]);
    }

    public SqlQuery appendSql(String sql) {
        this.sql.append(sql).append(" ");
        return this;
    }

    /**
     * Formatted values become part of the SQL text, not bound args. For example, ("LIMIT %d", 5)
     * appends "LIMIT 5 ".
     */
    public void appendFormatted(String sqlFormat, Object... args) {
        appendSql(String.format(sqlFormat, args));
    }

    public void addArg(String arg) {
        this.args.add(arg);
    }

    @Override
    public String toString() {
        return "SQL: " + this.getSql() + "\n" + "Args: " + Arrays.toString(this.getArgs());
    }

    public SqlQuery() {
        this("");
    }

    public SqlQuery(String sql) {
        this.sql = new StringBuilder(sql);
        this.args = new ArrayList<String>();
    }

    /**
     * Used by Builder.build to wrap the finished statement buffer and args list directly, without
     * copying them.
     */
    private SqlQuery(StringBuilder sql, ArrayList<String> args) {
        this.sql = sql;
        this.args = args;
    }

    /**
     * Builds a SELECT query together with its bound args.
     */
    public static class Builder {

        private String table = "";

        private boolean distinct = false;
        private String[] columns = null;
        private StringBuilder where = null;
        private ArrayList<String> whereArgs = new ArrayList<>();
        private String limit = null;
        private String groupBy = null;
        private String having = null;
        private String orderBy = null;

        /**
         * Append a part of a query to a StringBuilder.
         *
         * @param sql      the source to add a part from
         * @param key      key to say what this clause is. You'll want a leading and trailing space.
         * @param selector the selection string
         */
        private void appendClause(StringBuilder sql, String key, String selector) {
            // A null or empty selector adds nothing, not even its keyword, so unset clauses drop
            // out of the statement.
            if (!TextUtils.isEmpty(selector)) {
                sql.append(key);
                sql.append(selector);
            }
        }

        /**
         * Joins columns with ", " and ends with one space, so FROM follows cleanly: {"a","b"}
         * yields "a, b ". An empty name after the first is left out together with its comma.
         */
        private void appendColumns(StringBuilder s, String[] columns) {
            int n = columns.length;

            for (int i = 0; i < n; i++) {
                String column = columns[i];

                if (!TextUtils.isEmpty(column)) {
                    if (i > 0) {
                        s.append(", ");
                    }
                    s.append(column);
                }
            }
            s.append(' ');
        }

        public Builder where(CharSequence where) {

            // The buffer is created on first use. Later calls append with no separator, so callers
            // must supply their own spaces and AND or OR.
            if (this.where == null) {
                this.where = new StringBuilder(where.length());
            }

            this.where.append(where);

            return this;
        }

        public Builder whereWithArgs(CharSequence where, Object... args) {
            where(where);

            // Each arg is stored via String.valueOf, so 42 becomes "42" and a null element becomes
            // "null".
            if (args != null && args.length > 0) {
                for (Object obj : args)
                    this.whereArgs.add(String.valueOf(obj));
            }

            return this;
        }

        public SqlQuery build() {
            // A HAVING clause without GROUP BY is rejected with IllegalArgumentException before
            // anything is built.
            if (TextUtils.isEmpty(groupBy) && !TextUtils.isEmpty(having)) {
                throw new IllegalArgumentException(
                        "HAVING clause without a GROUP BY");
            }

            // Example: table("t"), columns {"a"} and where("x = ?") build "SELECT a FROM t WHERE x
            // = ?". With no columns set, "SELECT * FROM t" is built instead.
            StringBuilder query = new StringBuilder();

            query.append("SELECT ");
            if (distinct) {
                query.append("DISTINCT ");
            }
            if (columns != null && columns.length > 0) {
                appendColumns(query, columns);
            } else {
                query.append("* ");
            }

            query.append("FROM ");
            query.append(this.table);
            // A where that was never set adds no WHERE. One that is set but empty is also dropped
            // by appendClause.
            if (where != null) {
                appendClause(query, " WHERE ", where.toString());
            }

            appendClause(query, " GROUP BY ", groupBy);
            appendClause(query, " HAVING ", having);
            appendClause(query, " ORDER BY ", orderBy);
            appendClause(query, " LIMIT ", limit);

            return new SqlQuery(query, whereArgs);
        }

        public Builder orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public Builder distinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        public Builder columns(String[] columns) {
            this.columns = columns;
            return this;
        }

        public Builder table(String table) {
            this.table = table;
            return this;
        }

    }
}
