/*
 * Stand-in for the platform's list data provider: the list reads its page through the query this
 * gives, which a plug-in's subclass may change.
 */
package kd.bos.mvc.list;

import kd.bos.entity.list.QueryBuilder;

public class ListDataProvider {
    private QueryBuilder queryBuilder = new QueryBuilder();

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }
}
