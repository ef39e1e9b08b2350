package com.zennomex.alt399.event.model;

/**
 * 活动: its title, web page and banner picture.
 */
public class EventModel {
    public String title;
    public String linkUrl;
    public String adPicUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
