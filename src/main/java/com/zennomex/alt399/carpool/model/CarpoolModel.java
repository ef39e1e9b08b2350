/*
 * Carpool record carried by the add, join, kickout and item replies and by list pages. It holds
 * the route end points with their edit values and coordinates, the posting user, the joined users,
 * depart and post times, capacity, seats, distance and text content. Every field except the two
 * user references is a String, so numbers, coordinates and flags arrive unparsed. Instances are
 * Serializable, and toString shows only the route.
 */
package com.zennomex.alt399.carpool.model;

import com.zennomex.alt399.login.model.CarpoolUserModel;
import com.zennomex.alt399.login.model.McUserModel;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes mcUser and joinMcUserList. Their objects and the list's runtime
 * class must be Serializable, or writeObject throws NotSerializableException. No serialVersionUID
 * is declared, so the computed one changes whenever fields change, and forms serialized earlier
 * then fail to read back.
 */
public class CarpoolModel implements Serializable{
    private String carpoolId;
    private String from;
    private String fromEdit;
    private String fromLongitude;
    private String fromLatitude;
    private String to;
    private String toEdit;
    private String toLongitude;
    private String toLatitude;
    private McUserModel mcUser;
    /**
     * These are the joined users, separate from mcUser. The getter hands out this same list, so a
     * caller's edits change the model.
     */
    private List<CarpoolUserModel> joinMcUserList;
    private String departTime;
    private String userMax;
    private String postTime;
    private String postTimeDis;
    /**
     * A String rather than a boolean, so any test on it must compare text.
     */
    private String isExpire;
    private String spendTime;
    private String distance;
    /**
     * seatLeft and userMax are both text, so comparing them numerically requires parsing first.
     */
    private String seatLeft;
    private String content;

    private String startTimeDis;

    public String getCarpoolId() {
        return carpoolId;
    }

    public void setCarpoolId(String carpoolId) {
        this.carpoolId = carpoolId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromLongitude() {
        return fromLongitude;
    }

    public void setFromLongitude(String fromLongitude) {
        this.fromLongitude = fromLongitude;
    }

    public String getFromLatitude() {
        return fromLatitude;
    }

    public void setFromLatitude(String fromLatitude) {
        this.fromLatitude = fromLatitude;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getToLongitude() {
        return toLongitude;
    }

    public void setToLongitude(String toLongitude) {
        this.toLongitude = toLongitude;
    }

    public String getToLatitude() {
        return toLatitude;
    }

    public void setToLatitude(String toLatitude) {
        this.toLatitude = toLatitude;
    }

    public McUserModel getMcUser() {
        return mcUser;
    }

    public void setMcUser(McUserModel mcUser) {
        this.mcUser = mcUser;
    }

    public List<CarpoolUserModel> getJoinMcUserList() {
        return joinMcUserList;
    }

    public void setJoinMcUserList(List<CarpoolUserModel> joinMcUserList) {
        this.joinMcUserList = joinMcUserList;
    }

    public String getDepartTime() {
        return departTime;
    }

    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    public String getUserMax() {
        return userMax;
    }

    public void setUserMax(String userMax) {
        this.userMax = userMax;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getIsExpire() {
        return isExpire;
    }

    public void setIsExpire(String isExpire) {
        this.isExpire = isExpire;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFromEdit() {
        return fromEdit;
    }

    public void setFromEdit(String fromEdit) {
        this.fromEdit = fromEdit;
    }

    public String getToEdit() {
        return toEdit;
    }

    public void setToEdit(String toEdit) {
        this.toEdit = toEdit;
    }

    public String getStartTimeDis() {
        return startTimeDis;
    }

    public void setStartTimeDis(String startTimeDis) {
        this.startTimeDis = startTimeDis;
    }

    public String getPostTimeDis() {
        return postTimeDis;
    }

    public void setPostTimeDis(String postTimeDis) {
        this.postTimeDis = postTimeDis;
    }

    public String getSeatLeft() {
        return seatLeft;
    }

    public void setSeatLeft(String seatLeft) {
        this.seatLeft = seatLeft;
    }

    @Override
    public String toString() {
        // Only from and to are printed, so log lines built from this omit ids, users and times,
        // and a null end point prints as null.
        return "CarpoolModel{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                '}';
    }
}
