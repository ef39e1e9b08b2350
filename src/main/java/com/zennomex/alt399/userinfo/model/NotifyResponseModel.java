package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.common.model.CommonResponseModel;
import com.zennomex.alt399.jpush.model.Announcement;

import java.util.List;

/**
 * Reply of the mc.message.* calls.
 */
public class NotifyResponseModel extends CommonResponseModel<NotifyResponseModel.NotifyResDataModel> {

    public static class NotifyResDataModel {
        private List<NotifyResponseDataModel> pushMsgList;
        /**
         * Unread, not deleted messages of the user (mc.message.unreadCnt).
         */
        private int unreadCnt;

        public List<NotifyResponseDataModel> getPushMsgList() {
            return pushMsgList;
        }

        public int getUnreadCnt() {
            return unreadCnt;
        }
    }

    /**
     * One message of the list: an Announcement with its creation time (yyyyMMddHHmmssSSS).
     */
    public static class NotifyResponseDataModel extends Announcement {
        /**
         * Has milliseconds, so it is 17 digits, unlike the 14-digit times elsewhere.
         */
        private String createTime;

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Alias of getMsgId() with a lower-case d. Both return the same id.
         */
        public String getMsgid() {
            return getMsgId();
        }
    }
}
