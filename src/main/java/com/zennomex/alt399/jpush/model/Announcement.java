package com.zennomex.alt399.jpush.model;

/**
 * 公告 / 消息 as the server sends it: the msg of an ANNO push, and (with createTime) an item of
 * mc.message.get, NotifyResponseModel.NotifyResponseDataModel. status 1 is unread, 0 read.
 */
public class Announcement {
    private String msgid;
    private String title;
    private String msg;
    private String url;
    /**
     * 1 means unread, the opposite of AnnouncementModel's read "1". The value must be flipped when
     * copied across.
     */
    private int status;

    public String getMsgId() {
        return msgid;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }
}
