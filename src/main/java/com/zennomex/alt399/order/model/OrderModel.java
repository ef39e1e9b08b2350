package com.zennomex.alt399.order.model;

import com.zennomex.alt399.callcar.model.McDriverModel;

import java.io.Serializable;

/**
 * 叫车订单。status: "0" 新订单, "-1" 已取消, "4" 过期无司机接单, "3" 过期, others a driver took it.
 * orderType: "1" 即时, "2" 预约. Times are yyyyMMddHHmmss, distance is in metres.
 */
public class OrderModel implements Serializable {
    private String orderId;
    private String orderType;
    /**
     * Status and orderType are compared as strings, e.g. "-1" or "2". A status outside "0", "-1",
     * "3" and "4" means a driver took the order.
     */
    private String status;
    private String createTime;
    private String startTime;
    private String fromEdited;
    private String toEdited;
    /**
     * Metres as a string, e.g. "2500" for 2.5 km. Callers parse it themselves.
     */
    private String distance;
    /**
     * The passenger's score of the driver, 0-100; empty until appraised.
     */
    private String driverScores;
    /**
     * Null while no driver has taken the order.
     */
    private McDriverModel mcDriver;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getFromEdited() {
        return fromEdited;
    }

    public String getToEdited() {
        return toEdited;
    }

    public String getDistance() {
        return distance;
    }

    public String getDriverScores() {
        return driverScores;
    }

    public McDriverModel getMcDriver() {
        return mcDriver;
    }
}
