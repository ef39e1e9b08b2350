/*
 * Builds the carpool and car-call API requests, posts them, and keeps their outcomes in public
 * fields for a caller to read. Each request method starts from AppUtil.getCommonParams() and adds
 * its own keys. It then hands super.post a path naming an apiName, the map, a RequestModelHandler
 * and the matching response class. The handler callbacks write the result into the field for that
 * operation. mStatusCode and mError are shared by all operations, so whichever callback runs last
 * decides their values. Nothing is returned, so a field is meaningful only after a callback for
 * that request has run.
 */
package com.zennomex.alt399.carpool.model;

import android.util.Log;

import com.zennomex.alt399.callcar.model.CallcarCreateResponeModel;
import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.util.AppUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.RequestModelHandler;

public class CarpoolDto extends CommonDtoModel {
    /**
     * There is one result field per operation, each written only by that operation's callbacks; an
     * earlier value stays until one of those callbacks replaces it.
     */
    public CarpoolAddReponeModel mCarpoolAddReponeModel;
    public CarpoolItemResponeModel mCarpoolItemResponeModel;
    public CarpoolDeleteResponeModel mCarpoolDeleteResponeModel;
    public CarpoolJoinResponeModel mCarpoolJoinResponeModel;
    public CarpoolKickoutResponeModel mCarpoolKickoutResponeModel;
    public CarpoolListResponeModel mCarpoolListResponeModel;
    /**
     * Filled by callCar, which posts to the callcar API rather than a carpool one.
     */
    public CallcarCreateResponeModel mCallcarCreateResponeModel;
    /**
     * Assigned only in failure callbacks; no success callback clears it, so it can still hold an
     * error from an earlier request.
     */
    public Throwable mError;
    /**
     * Status code from whichever request's callback ran last, success or failure.
     */
    public int mStatusCode;

    /**
     * 创建拼车
     * @param title
     * @param content
     * @param from
     * @param fromLongitude
     * @param fromLatitude
     * @param to
     * @param toLongitude
     * @param toLatitude
     * @param departTime
     * @param userMax
     * @param spendTime
     * @param distance
     * @param fromEdit
     * @param fromCity
     * @param toEdit
     * @param toCity
     */
    public void publishCarpool(String title, String content, String from, String fromLongitude, String fromLatitude
            , String to, String toLongitude, String toLatitude, String departTime, String userMax, String spendTime, String distance
            , String fromEdit, String fromCity, String toEdit, String toCity) {
        // All sixteen arguments are sent as strings, each under a key equal to its parameter name,
        // with no parsing of the numeric ones. HashMap stores a null argument as a null value
        // rather than rejecting it.
        HashMap<String, String> params = AppUtil.getCommonParams();
        // tag is inherited from CommonDtoModel and set here to a per-operation label before the
        // post.
        tag = "publishCarpool";
        params.put("title", title);
        params.put("content", content);
        params.put("from", from);
        params.put("fromLongitude", fromLongitude);
        params.put("fromLatitude", fromLatitude);
        params.put("to", to);
        params.put("toLongitude", toLongitude);
        params.put("toLatitude", toLatitude);
        params.put("departTime", departTime);
        params.put("userMax", userMax);
        params.put("spendTime", spendTime);
        params.put("distance", distance);
        params.put("fromEdit", fromEdit);
        params.put("fromCity", fromCity);
        params.put("toEdit", toEdit);
        params.put("toCity", toCity);

        // Logs the whole parameter map, including whatever the common parameters contain, to
        // logcat under the tag 399.
        Log.i("399","创建订单： " + fromCity + "  "+ toCity + "     "+params.toString());
        // Every method posts to the same /atl/api path; only the apiName query value selects the
        // server operation.
        super.post("/atl/api?apiName=mc.carpool.add", params, new RequestModelHandler<CarpoolAddReponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, CarpoolAddReponeModel responseObject) {
                System.out.println("this");
                mStatusCode = statusCode;
                // Only success stores the reply; on failure mCarpoolAddReponeModel keeps its
                // previous value.
                mCarpoolAddReponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CarpoolAddReponeModel responseObject) {
                System.out.println("this");
                mStatusCode = statusCode;
                mError = error;
            }
        }, CarpoolAddReponeModel.class);
    }

    /**
     * 删除一条拼车记录
     * @param carpoolId
     */
    public void deleteCarpool(String carpoolId){
        tag = "deleteCarpool";
        HashMap<String, String> params = AppUtil.getCommonParams();
        // carpoolId is the only operation-specific key sent.
        params.put("carpoolId", carpoolId);
        super.post("/atl/api?apiName=mc.carpool.delete", params, new RequestModelHandler<CarpoolDeleteResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, CarpoolDeleteResponeModel responseObject) {
                // The data class of this reply declares no fields, so what the caller can use is
                // the inherited wrapper together with mStatusCode.
                mCarpoolDeleteResponeModel = responseObject;
                mStatusCode = statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CarpoolDeleteResponeModel responseObject) {
                mStatusCode = statusCode;
                mError = error;
            }
        }, CarpoolDeleteResponeModel.class);
    }

    /**
     * 查询拼车以及其加入列表
     * @param carpoolId
     */
    public void getCarpoolItem(String carpoolId){
        // The label is carpoolItem, not the method name.
        tag = "carpoolItem";
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("carpoolId", carpoolId);
        super.post("/atl/api?apiName=mc.carpool.item", params, new RequestModelHandler<CarpoolItemResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, CarpoolItemResponeModel responseObject) {
                System.out.println("this");
                System.out.println("this");
                mStatusCode = statusCode;
                mCarpoolItemResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CarpoolItemResponeModel responseObject) {
                mStatusCode = statusCode;
                mError = error;
                // Unlike add, delete and join, failure also stores the handler's response object.
                // An earlier item result is therefore overwritten by whatever the failure callback
                // receives.
                mCarpoolItemResponeModel = responseObject;
            }
        }, CarpoolItemResponeModel.class);
    }

    /**
     * 参与加入一条拼车记录
     * @param carpoolId
     */
    public void joinCarpool(String carpoolId, String type, String boardAddr, String boardPos){
        tag = "joinCarpool";
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("carpoolId", carpoolId);
        // type, boardAddr and boardPos are passed through as given, under keys of the same names.
        params.put("type", type);
        params.put("boardAddr", boardAddr);
        params.put("boardPos", boardPos);
        super.post("/atl/api?apiName=mc.carpool.join", params, new RequestModelHandler<CarpoolJoinResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, CarpoolJoinResponeModel responseObject) {
                mStatusCode = statusCode;
                mCarpoolJoinResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CarpoolJoinResponeModel responseObject) {
                mStatusCode = statusCode;
                mError = error;
            }
        }, CarpoolJoinResponeModel.class);
    }

    /**
     * 短名车主踢人
     * @param carpoolId
     */
    public void kickoutMember(String carpoolId, String userId){
        tag = "kickoutMember";
        HashMap<String, String> params = AppUtil.getCommonParams();
        // Both the carpool and the user are identified by id strings.
        params.put("carpoolId", carpoolId);
        params.put("userId", userId);
        super.post("/atl/api?apiName=mc.carpool.kickout", params, new RequestModelHandler<CarpoolKickoutResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, CarpoolKickoutResponeModel responseObject) {
                mStatusCode = statusCode;
                mCarpoolKickoutResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CarpoolKickoutResponeModel responseObject) {
                mStatusCode = statusCode;
                mError = error;
                // As in getCarpoolItem, failure overwrites the kickout result with the object the
                // failure callback receives.
                mCarpoolKickoutResponeModel = responseObject;
            }
        }, CarpoolKickoutResponeModel.class);
    }
    /**
     * 拼车列表
     * @param seatRemain
     * @param departTime
     * @param qFromAddr
     * @param qToAddr
     * @param offset
     * @param max
     * @param timeline
     */
    public void getCarpoolList(String seatRemain, String departTime, String qFromAddr, String qToAddr, String offset, String max, String timeline){
        // Filters and paging values are all sent as strings, and offset and max are not
        // range-checked here. The reply's data class has fields named timeline, max and offset,
        // plus lastPage.
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("seatRemain", seatRemain);
        params.put("departTime", departTime);
        params.put("qFromAddr", qFromAddr);
        params.put("qToAddr", qToAddr);
        params.put("offset", offset);
        params.put("max", max);
        params.put("timeline", timeline);
        super.post("/atl/api?apiName=mc.carpool.list", params, new RequestModelHandler<CarpoolListResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, CarpoolListResponeModel responseObject) {
                System.out.println("this");
                // Logs the raw body, decoded with the platform default charset, before the parsed
                // object is stored.
                Log.i("399", "CarpoolDao onSuccess responseBody : " + new String(response));
                mStatusCode = statusCode;
                mCarpoolListResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CarpoolListResponeModel responseObject) {
                System.out.println("this");
                mStatusCode = statusCode;
                mError = error;
                // Failure also overwrites the list result, so a previously loaded page is replaced
                // by whatever the failure callback receives.
                mCarpoolListResponeModel = responseObject;
            }
        }, CarpoolListResponeModel.class);
    }

    /**
     * 打车
     * @param orderType
     * @param startTime
     * @param persions
     * @param prices
     * @param from
     * @param fromEdited
     * @param fromLongitude
     * @param fromLatitude
     * @param to
     * @param toEdited
     * @param toLongitude
     * @param toLatitude
     * @param distance
     * @param driverId
     * @param carpoolId
     */
    public void callCar(String orderType, String startTime, String persions, String prices, String from, String fromEdited
            , String fromLongitude, String fromLatitude, String to, String toEdited, String toLongitude, String toLatitude
            , String distance, String driverId, String carpoolId){
        // The result of this request lands in mCallcarCreateResponeModel rather than in a carpool
        // field.
        tag = "callCar";
        HashMap<String, String> params = AppUtil.getCommonParams();
        // Fifteen values are sent, each under its parameter name, including carpoolId. The keys
        // here are fromEdited and toEdited, not the fromEdit and toEdit used by publishCarpool.
        params.put("orderType", orderType);
        params.put("startTime", startTime);
        params.put("persions", persions);
        params.put("prices", prices);
        params.put("from", from);
        params.put("fromEdited", fromEdited);
        params.put("fromLongitude", fromLongitude);
        params.put("fromLatitude", fromLatitude);
        params.put("to", to);
        params.put("toEdited", toEdited);
        params.put("toLongitude", toLongitude);
        params.put("toLatitude", toLatitude);
        params.put("distance", distance);
        params.put("driverId", driverId);
        params.put("carpoolId", carpoolId);
        super.post("/atl/api?apiName=mc.callcar.create", params, new RequestModelHandler<CallcarCreateResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, CallcarCreateResponeModel responseObject) {
                mStatusCode = statusCode;
                mCallcarCreateResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CallcarCreateResponeModel responseObject) {
                mStatusCode = statusCode;
                // Only success stores the reply; failure leaves the previous one in place.
                mError = error;
            }
        }, CallcarCreateResponeModel.class);
    }

}
