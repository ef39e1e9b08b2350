/*
 * Payload of a kickout reply: the carpool record, public yet also behind a getter and setter.
 */
package com.zennomex.alt399.carpool.model;

public class CarpoolKickoutRetDataModel {
    public CarpoolModel carpool;

    public CarpoolModel getCarpool() {
        return carpool;
    }

    public void setCarpool(CarpoolModel carpool) {
        this.carpool = carpool;
    }
}
