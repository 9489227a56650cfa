/*
 * Stand-in for the platform's query of a list page: its sort order.
 */
package kd.bos.entity.list;

public class QueryBuilder {
    private String orderBys;

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }
}
