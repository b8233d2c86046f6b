package com.iflytek.common.util.db;

/**
 * Describes a query on the table of one entity class: an optional condition and an optional
 * ascending order.
 */
public final class Selector {

    final Class<?> entityType;
    WhereBuilder where;
    String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    /**
     * Starts a query on the table of entityType.
     */
    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Sets the first condition term, e.g. where("_use", "=", 1).
     */
    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.where(column, op, value);
        return this;
    }

    /**
     * Adds a condition term joined with AND to the one set by where.
     */
    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    /**
     * Orders the rows by this column, ascending.
     */
    public Selector orderBy(String column) {
        orderBy = column;
        return this;
    }
}
