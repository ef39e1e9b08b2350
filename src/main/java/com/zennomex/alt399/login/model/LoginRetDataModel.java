/*
 * Holds the login reply data: the signed-in user as McUserModel, three lists (two of PostModel,
 * one of CarpoolModel), and the timeline and needCheckcode strings. Every field is a plain get/set
 * pair with no default, so any field never set reads as null.
 */
package com.zennomex.alt399.login.model;

import com.zennomex.alt399.carpool.model.CarpoolModel;

import java.util.List;

public class LoginRetDataModel {

    private McUserModel mcUser;
    private List<PostModel> picNavList;
    private List<CarpoolModel> carpoolList;
    private List<PostModel> postList;
    private String timeline;
    /**
     * Kept as a raw string; no flag parsing happens in this class.
     */
    private String needCheckcode;

    public McUserModel getMcUser() {
        return mcUser;
    }

    public void setMcUser(McUserModel mcUser) {
        this.mcUser = mcUser;
    }

    public List<PostModel> getPicNavList() {
        return picNavList;
    }

    public void setPicNavList(List<PostModel> picNavList) {
        this.picNavList = picNavList;
    }

    public List<CarpoolModel> getCarpoolList() {
        return carpoolList;
    }

    public void setCarpoolList(List<CarpoolModel> carpoolList) {
        this.carpoolList = carpoolList;
    }

    public List<PostModel> getPostList() {
        return postList;
    }

    public void setPostList(List<PostModel> postList) {
        this.postList = postList;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    public String getNeedCheckcode() {
        return needCheckcode;
    }

    public void setNeedCheckcode(String needCheckcode) {
        this.needCheckcode = needCheckcode;
    }
}
