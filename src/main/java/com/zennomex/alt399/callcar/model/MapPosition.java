/*
 * Serializable place record with name, address, city and coordinates as text, so it can travel in
 * Intent extras. Screens treat a place as chosen when its latitude is non-empty. TextUtils.isEmpty
 * counts both a new instance's null and clearPos's empty strings as unset.
 */
package com.zennomex.alt399.callcar.model;

import java.io.Serializable;

/**
 * 地点：名称、地址、经纬度（文本）与城市。字段名即 assets/callingcar/defpos.json 的键，
 * 对应的数据库表是 MapPositionModel。
 */
public class MapPosition implements Serializable {
    private String name;
    private String address;
    private String latitude;
    private String longitude;
    private String city;
    /**
     * True for the places shipped in defpos.json.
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

    /**
     * Empties the place the way PathInfo.clearStart does, to empty strings.
     */
    public void clearPos() {
        // isDefPos is left unchanged by clearing.
        name = "";
        address = "";
        latitude = "";
        longitude = "";
        city = "";
    }
}
