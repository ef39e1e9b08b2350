package com.zennomex.alt399.callcar.model;

import java.io.Serializable;

/**
 * 司机的车辆信息 (carInfo of a driver).
 */
public class CarInfoModel implements Serializable {
    /**
     * Filled only by deserialization; the class has no setter.
     */
    private String carNo;

    public String getCarNo() {
        return carNo;
    }
}
