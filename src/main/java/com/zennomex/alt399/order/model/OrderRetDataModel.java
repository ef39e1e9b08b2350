package com.zennomex.alt399.order.model;

import java.util.List;

/**
 * One page of my orders. lastPage is "1" on the last page; paging values are strings.
 */
public class OrderRetDataModel {
    private List<OrderModel> orders;
    /**
     * Compare with the string "1" to find the last page. Every paging value here is a string.
     */
    private String lastPage;
    private String max;
    private String offset;

    public List<OrderModel> getOrders() {
        return orders;
    }

    public String getLastPage() {
        return lastPage;
    }

    public String getMax() {
        return max;
    }

    public String getOffset() {
        return offset;
    }
}
