/*
 * Plain data holder for an event's title, link URL and banner picture URL; only the link has
 * accessors.
 */
package com.zennomex.alt399.event.model;

/**
 * 活动：标题、网页和横幅图片。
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
