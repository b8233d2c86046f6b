package com.iflytek.common.util.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a WHERE clause from "column operator value" terms joined with AND. Column names and
 * operators come from the code; every value is bound as a parameter ("?").
 */
public final class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    /**
     * Starts a clause with one term, e.g. where("_use", "!=", "1") gives "_use != ?" with the
     * argument "1".
     */
    public static WhereBuilder where(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    /**
     * Adds a term joined with AND.
     */
    public WhereBuilder and(String column, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append(column).append(' ').append(op).append(" ?");
        args.add(String.valueOf(value));
        return this;
    }

    /** The clause text with "?" in place of the values. */
    String getClause() {
        return clause.toString();
    }

    /** The values bound to the "?" of the clause, in order. */
    String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
