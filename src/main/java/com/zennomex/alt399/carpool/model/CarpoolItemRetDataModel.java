/*
 * Payload of a carpool-item reply: one carpool, a list of OrderModel entries under callcarList,
 * and a timeline string. Each is private state behind a plain getter and setter that neither
 * copies nor checks its value.
 */
package com.zennomex.alt399.carpool.model;

import com.zennomex.alt399.order.model.OrderModel;

import java.util.List;

public class CarpoolItemRetDataModel {
    private CarpoolModel carpool;
    private List<OrderModel> callcarList;
    private String timeline;

    public CarpoolModel getCarpool() {
        return carpool;
    }

    public void setCarpool(CarpoolModel carpool) {
        this.carpool = carpool;
    }

    public List<OrderModel> getCallcarList() {
        return callcarList;
    }

    public void setCallcarList(List<OrderModel> callcarList) {
        this.callcarList = callcarList;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }
}
