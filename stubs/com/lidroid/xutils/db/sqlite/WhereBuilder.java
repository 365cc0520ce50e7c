// Stand-in for xUtils 2's WhereBuilder: builds a WHERE clause with ? placeholders and its argument list.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        if (join != null && sql.length() > 0) sql.append(' ').append(join).append(' ');
        sql.append('`').append(column).append('`');
        if (value == null) {
            String o = op.trim().toLowerCase();
            sql.append(o.equals("!=") || o.equals("<>") || o.equals("is not") ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    /** The values for the ? placeholders, in order (booleans as 1/0). */
    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override // the clause, with ? placeholders
    public String toString() {
        return sql.toString();
    }
}
