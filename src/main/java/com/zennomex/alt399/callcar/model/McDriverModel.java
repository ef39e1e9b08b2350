/*
 * Read-only driver record with no setters or constructor, so its private fields are filled from
 * outside only by reflection-based mapping. score and finishOrders stay text and need parsing
 * before arithmetic.
 */
package com.zennomex.alt399.callcar.model;

import java.io.Serializable;

/**
 * 司机。All values are server strings: score is an integer 0-100, finishOrders a count.
 */
public class McDriverModel implements Serializable {
    private String driverId;
    private String name;
    private String phoneNo;
    private String headPic;
    private String score;
    private String finishOrders;
    private CarInfoModel carInfo;

    public String getDriverId() {
        return driverId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getScore() {
        return score;
    }

    public String getFinishOrders() {
        return finishOrders;
    }

    public CarInfoModel getCarInfo() {
        return carInfo;
    }
}
