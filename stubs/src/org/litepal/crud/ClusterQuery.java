/*
 * Stand-in for LitePal's ClusterQuery (LitePal is not served by any registry here): a query
 * built by select/where/order/limit/offset and run by find.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private String[] columns = new String[0];
    private String[] conditions = new String[0];
    private String order;
    private int limit = -1;
    private int offset;

    public ClusterQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    /** The condition first, with ? for each value that follows it. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.find(modelClass, columns, conditions, order, limit < 0 ? null : offset + "," + limit);
    }
}
