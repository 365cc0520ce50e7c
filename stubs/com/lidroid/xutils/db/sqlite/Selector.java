// Stand-in for xUtils 2's Selector: a SELECT on an entity's table with a WhereBuilder and an order.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector where(String column, String op, Object value) {
        return where(WhereBuilder.b(column, op, value));
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column) {
        orderBy = column;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }

    @Override // the SELECT statement, with ? placeholders
    public String toString() {
        return "SELECT * FROM `" + entityType.getSimpleName() + "`" + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY `" + orderBy + "`");
    }
}
