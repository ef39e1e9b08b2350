package com.zennomex.alt399.jpush.model;

import com.zennomex.alt399.common.model.CommonDbModel;

/**
 * 消息 / 公告 as the app keeps it (a local table). read "1" is read; isPush "1" came by push, "0"
 * from the message list; time is the receipt time in epoch ms, createTime yyyyMMddHHmmssSSS.
 * Equality stays identity: the adapters select rows by instance.
 */
public class AnnouncementModel extends CommonDbModel<AnnouncementModel> {
    private String msgid;
    private String title;
    private String msg;
    private String url;
    /**
     * Both times are digit strings kept as text. createTime is fixed-width with the largest unit
     * first, so it sorts correctly as text. time sorts correctly only while the digit counts
     * match.
     */
    private String time;
    private String createTime;
    private String read;
    private String isPush;
    private String isDeleted;
    private String userId;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRead() {
        return read;
    }

    public boolean isRead() {
        // Only "1" means read; null, "0" or any other value counts as unread.
        return "1".equals(read);
    }

    public void setRead(String read) {
        this.read = read;
    }

    /**
     * isPush, isDeleted and userId have setters only; nothing in this class reads them.
     */
    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
