/*
 * Database counterpart of MapPosition with the same fields and accessors, stored through the
 * CommonDbModel base typed on itself. Neither class converts to the other, so moving a place
 * between them means copying each field.
 */
package com.zennomex.alt399.callcar.model;

import com.zennomex.alt399.common.model.CommonDbModel;

/**
 * 常用地点：选择地点对话框列出的本地地点表（字段同 MapPosition）。
 */
public class MapPositionModel extends CommonDbModel<MapPositionModel> {
    private String name;
    private String address;
    private String latitude;
    private String longitude;
    private String city;
    /**
     * False unless set, so rows built in code count as user places until marked.
     */
    private boolean isDefPos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isDefPos() {
        return isDefPos;
    }

    public void setIsDefPos(boolean isDefPos) {
        this.isDefPos = isDefPos;
    }
}
