/*
 * Sends message-center requests for listing, deleting, marking read, marking all read and counting
 * unread messages, each as a post to /atl/api with its own apiName. Every call starts from
 * AppUtil.getCommonParams(), records its kind in notifyMsmRequestType, then posts with a handler
 * that decodes a NotifyResponseModel. All five handlers write into the same fields. On success
 * they set the status code and the response, and on failure they set the status code and the
 * error. A second call overwrites notifyMsmRequestType at once, so a late reply to the first call
 * would be read under the second call's kind.
 */
package com.zennomex.alt399.userinfo.model;

import android.util.Log;

import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.util.AppUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.RequestModelHandler;

public class NotifyMsmDto extends CommonDtoModel {

    /**
     * Status of the most recent reply, written by both success and failure handlers of every call;
     * stays 0 until a reply arrives.
     */
    public int mStatusCode;
    /**
     * Set only by failure handlers and never cleared by a later success, so a non-null value may
     * belong to an earlier request.
     */
    public Throwable mError;

    /**
     * Assigned when a request is issued, before its reply, so it names the last call made rather
     * than the call whose reply is stored.
     */
    public NotifyMsmRequestType notifyMsmRequestType;

    /**
     * One constant per request method: GET_LIST for queryNotifyMessages, then DELETE, READ,
     * READ_ALL and UNREAD_CNT for the matching calls.
     */
    public enum NotifyMsmRequestType {
        GET_LIST, DELETE, READ, READ_ALL, UNREAD_CNT,
    }

    /**
     * Replaced on every successful reply of any of the five calls, the unread-count call included;
     * a failure leaves the previous response in place.
     */
    public NotifyResponseModel mNotifyResponseModel;

    public int unReadCount = -1;


    /**
     * Debug text with status, error and the stored response; the response is printed under the
     * label pushAMsgList.
     */
    public String toTestString() {
        return
                "NotifyMsmDto{" +
                        "mStatusCode=" + mStatusCode +
                        ", mError=" + mError +
                        ", pushAMsgList=" + mNotifyResponseModel +
                        '}';
    }


    /**
     * The int offset is turned into its decimal string before sending, so offset 20 goes out as
     * "20".
     */
    public void queryNotifyMessages(int offset) {
        notifyMsmRequestType = NotifyMsmRequestType.GET_LIST;
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("offset", offset + "");
        Log.i("399-xbr", " queryNotifyMessages  params : " + params);
        // The kind is already set to GET_LIST before posting, so a caller checking it during the
        // request sees this call.
        super.post("/atl/api?apiName=mc.message.get", params, new RequestModelHandler<NotifyResponseModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, NotifyResponseModel responseObject) {
                Log.i("399", "NotifyMsmDto onSuccess responseBody : " + new String(responseBody));
                mStatusCode = statusCode;
                mNotifyResponseModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, NotifyResponseModel responseObject) {
                Log.i("399", "NotifyMsmDto onFailure responseBody : " + new String(responseBody));
                mStatusCode = statusCode;
                mError = error;
            }
        }, NotifyResponseModel.class);
    }

    /**
     * idListStr is forwarded unchanged as idList; nothing here checks its content or format.
     */
    public void deleteNotifyMessages(String idListStr) {
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("idList", idListStr);
        Log.i("399-xbr", " deleteNotifyMessages  params : " + params);
        // Set after the parameters are built but before post, which is the only ordering that
        // matters for the reply.
        notifyMsmRequestType = NotifyMsmRequestType.DELETE;
        super.post("/atl/api?apiName=mc.message.delete", params, new RequestModelHandler<NotifyResponseModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, NotifyResponseModel responseObject) {
                mStatusCode = statusCode;
                mNotifyResponseModel = responseObject;
                Log.i("399", "NotifyMsmDto deleteNotifyMessages onSuccess responseBody : " + new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, NotifyResponseModel responseObject) {
                mStatusCode = statusCode;
                mError = error;
                Log.i("399", "NotifyMsmDto deleteNotifyMessages onFailure responseBody : " + new String(responseBody));
            }
        }, NotifyResponseModel.class);
    }

    /**
     * Marks the listed messages read; the response replaces mNotifyResponseModel like the other calls.
     */
    public void readNotifyMessages(String idListStr) {
        // Same idList parameter shape as delete, sent to mc.message.read.
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("idList", idListStr);
        Log.i("399-xbr", " readNotifyMessages  params : " + params);
        notifyMsmRequestType = NotifyMsmRequestType.READ;
        super.post("/atl/api?apiName=mc.message.read", params, new RequestModelHandler<NotifyResponseModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, NotifyResponseModel responseObject) {
                mStatusCode = statusCode;
                mNotifyResponseModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, NotifyResponseModel responseObject) {
                mStatusCode = statusCode;
                mError = error;
            }
        }, NotifyResponseModel.class);
    }

    /**
     * Sends only the common parameters; the result lands in mNotifyResponseModel, not in unReadCount.
     */
    public void getUnreadNotifyMessagesCount() {
        // No parameter beyond the common ones is added.
        HashMap<String, String> params = AppUtil.getCommonParams();
        Log.i("399-xbr", " getUnreadNotifyMessagesCount  params : " + params);
        notifyMsmRequestType = NotifyMsmRequestType.UNREAD_CNT;
        // On success the decoded response replaces mNotifyResponseModel, as for the list call, so
        // a count reply displaces any stored message list.
        super.post("/atl/api?apiName=mc.message.unreadCnt", params, new RequestModelHandler<NotifyResponseModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, NotifyResponseModel responseObject) {
                mStatusCode = statusCode;
                mNotifyResponseModel = responseObject;
                String responseStr = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, NotifyResponseModel responseObject) {
                mStatusCode = statusCode;
                mError = error;
            }
        }, NotifyResponseModel.class);
    }

    /**
     * Sends the caller's idList like read and delete, but to mc.message.readAll and tagged
     * READ_ALL.
     */
    public void readAllNotifyMessages(String idListStr) {
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("idList", idListStr);
        Log.i("399-xbr", " deleteNotifyMessages  params : " + params);
        notifyMsmRequestType = NotifyMsmRequestType.READ_ALL;
        super.post("/atl/api?apiName=mc.message.readAll", params, new RequestModelHandler<NotifyResponseModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, NotifyResponseModel responseObject) {
                // Same result handling as the other calls: status and response on success, status
                // and error on failure.
                mStatusCode = statusCode;
                mNotifyResponseModel = responseObject;
                Log.i("399", "NotifyMsmDto getUnreadNotifyMessagesCount onSuccess responseBody : " + new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, NotifyResponseModel responseObject) {
                mStatusCode = statusCode;
                mError = error;
                Log.i("399", "NotifyMsmDto getUnreadNotifyMessagesCount onFailure responseBody : " + new String(responseBody));
            }
        }, NotifyResponseModel.class);
    }

}
