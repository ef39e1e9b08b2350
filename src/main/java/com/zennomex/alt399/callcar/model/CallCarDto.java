/*
 * Sends call-car API requests (appraise, create order, get order, list orders, update status, list
 * drivers) through CommonDtoModel.post and keeps the results in public fields for the registered
 * delegate to read. Each method fills a String-to-String map, posts it to /atl/api with an apiName
 * query value, and passes a handler and the response model class. Only createOrder and
 * getMyDrivers set tag, which a delegate checks to tell requests apart. getOrder, getMyOrder and
 * updtOrderStatus store nothing from their responses, and createOrder and getMyDrivers share
 * mstatusCode and errors.
 */
package com.zennomex.alt399.callcar.model;

import android.util.Log;

import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.order.model.OrderAppraiseResponeModel;
import com.zennomex.alt399.order.model.OrderResponeModel;
import com.zennomex.alt399.util.AppUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.RequestModelHandler;

public class CallCarDto extends CommonDtoModel {
	/**
	 * Each response field keeps its last stored value until a later success of the same request
	 * overwrites it; nothing in this class clears them.
	 */
	public CallcarCreateResponeModel callcarCreateResponeModel;
	public CallcarMyDriversResponeModel historyDriversResponeModel;
	public CallcarMyDriversResponeModel recommendDriversResponeModel;
	public Throwable appraiseError;
	public int mAppraiseStatusCode;
	public int mstatusCode;
	public Throwable errors;
	public OrderAppraiseResponeModel callcarAppraiseResponeModel;

	/**
	 * 订单评价
	 *
	 * @param userType
	 * @param orderId
	 * @param score
	 */
	public void appraiseDriver(final String userType, final String orderId, final String score) {
		// The map is built with an instance initializer instead of starting from
		// AppUtil.getCommonParams(), so whatever that method adds is absent from this request. tag
		// is left as the previous call set it.
		super.post("/atl/api?apiName=mc.callcar.appraise", new HashMap<String, String>() {
			{
				put("userType", userType);
				put("orderId", orderId);
				put("score", score);
			}
		}, new RequestModelHandler<OrderAppraiseResponeModel>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, OrderAppraiseResponeModel responseObject) {
				System.out.println("this");
				// Appraisal results use mAppraiseStatusCode and appraiseError, while the other calls use
				// mstatusCode and errors.
				mAppraiseStatusCode = statusCode;
				appraiseError = error;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, OrderAppraiseResponeModel responseObject) {
				System.out.println("this");
				mAppraiseStatusCode = statusCode;
				callcarAppraiseResponeModel = responseObject;
			}
		}, OrderAppraiseResponeModel.class);
	}


	/**
	 * 创建预约网约车订单
	 *
	 * @param orderType
	 * @param startTime
	 * @param persions
	 * @param prices
	 * @param from
	 * @param fromEdited
	 * @param fromLongitude
	 * @param fromLatitude
	 * @param fromCity
	 * @param to
	 * @param toEdited
	 * @param toLongitude
	 * @param toLatitude
	 * @param toCity
	 * @param distance
	 * @param driverId
	 * @param carpoolId
	 */
	public void createOrder(String orderType, String startTime, String persions, String prices, String from, String fromEdited, String fromLongitude, String fromLatitude, String fromCity, String
			to, String toEdited, String toLongitude, String toLatitude, String toCity, String distance, String driverId, String carpoolId) {
		// Set before posting, so a delegate reading tag sees "createOrder" for this request.
		this.tag = "createOrder";
		// Starts from the shared parameters and adds all 17 order fields; a null argument is
		// stored as a null map value.
		HashMap<String, String> params = AppUtil.getCommonParams();
		params.put("orderType", orderType);
		params.put("startTime", startTime);
		params.put("persions", persions);
		params.put("prices", prices);
		params.put("from", from);
		params.put("fromEdited", fromEdited);
		params.put("fromLongitude", fromLongitude);
		params.put("fromLatitude", fromLatitude);
		params.put("fromCity", fromCity);
		params.put("to", to);
		params.put("toEdited", toEdited);
		params.put("toLongitude", toLongitude);
		params.put("toLatitude", toLatitude);
		params.put("toCity", toCity);
		params.put("distance", distance);
		params.put("driverId", driverId);
		params.put("carpoolId", carpoolId);

		// Logs the full map, including whatever getCommonParams added, under the "399" log tag.
		Log.i("399", "创建订单： " + fromCity + "  " + toCity + "     " + params.toString());

		super.post("/atl/api?apiName=mc.callcar.create", params, new RequestModelHandler<CallcarCreateResponeModel>() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CallcarCreateResponeModel responseObject) {
				// Both handlers write mstatusCode, which getMyDrivers also writes; success leaves
				// errors as an earlier failure set it.
				mstatusCode = statusCode;
				errors = error;
				System.out.println("this");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, CallcarCreateResponeModel responseObject) {
				mstatusCode = statusCode;
				callcarCreateResponeModel = responseObject;
				System.out.println("this");
			}
		}, CallcarCreateResponeModel.class);
	}

	/**
	 * 根据订单id获得订单信息
	 *
	 * @param orderId
	 * @param loginUserId
	 * @param sign
	 */
	public void getOrder(String orderId, String loginUserId, String sign) {
		// No tag is set here and both handlers only print, so a delegate gets no stored result
		// from this call.
		HashMap<String, String> params = AppUtil.getCommonParams();
		params.put("loginUserId", loginUserId);
		params.put("sign", sign);
		params.put("orderId", orderId);
		// This raw handler receives responseObject as Object; the model class is still passed as
		// the last argument.
		super.post("/atl/api?apiName=mc.callcar.getOrder", params, new RequestModelHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object responseObject) {
				System.out.println("this");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, Object responseObject) {
				System.out.println("this");
			}
		}, CallcarGetOrderResponeModel.class);
	}

	/**
	 * 获得订单列表接口
	 *
	 * @param orderStatus
	 * @param userType
	 * @param orderIds
	 * @param offset
	 * @param max
	 * @param timeline
	 * @param loginUserId
	 * @param sign
	 */
	public void getMyOrder(String orderStatus, String userType, String orderIds, String offset, String max, String timeline, String loginUserId, String sign) {
		HashMap<String, String> params = AppUtil.getCommonParams();
		params.put("loginUserId", loginUserId);
		params.put("sign", sign);
		params.put("orderStatus", orderStatus);
		params.put("userType", userType);
		params.put("orderIds", orderIds);
		params.put("offset", offset);
		params.put("max", max);
		params.put("timeline", timeline);
		// Same pattern as getOrder: common parameters, no tag, handlers that only print, and each
		// argument put into the map as given.
		super.post("/atl/api?apiName=mc.callcar.myOrders", params, new RequestModelHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object responseObject) {
				System.out.println("this");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, Object responseObject) {
				System.out.println("this");
			}
		}, OrderResponeModel.class);
	}

	/**
	 * 更新订单状态
	 *
	 * @param userType
	 * @param orderId
	 * @param orderStatus
	 * @param loginUserId
	 * @param sign
	 */
	public void updtOrderStatus(String userType, String orderId, String orderStatus, String loginUserId, String sign) {
		HashMap<String, String> params = AppUtil.getCommonParams();
		params.put("loginUserId", loginUserId);
		params.put("sign", sign);
		params.put("userType", userType);
		params.put("orderId", orderId);
		params.put("orderStatus", orderStatus);
		// Also sets no tag and keeps nothing, so callers cannot read the update's outcome from
		// this object.
		super.post("/atl/api?apiName=mc.callcar.updateStatus", params, new RequestModelHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object responseObject) {
				System.out.println("this");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, Object responseObject) {
				System.out.println("this");
			}
		}, CallcarUpdtStatusResponeModel.class);
	}

	/**
	 * @param type 1 历史司机，2 推荐司机
	 */
	public void getMyDrivers(final String type) {
		// Produces "getMyDrivers1" or "getMyDrivers2" for the activity's tag checks; a later call
		// overwrites it, so it names only the most recent request.
		tag = "getMyDrivers" + type;
		HashMap<String, String> params = AppUtil.getCommonParams();
		params.put("type", type);

		// type is final so this anonymous handler can read it when the response arrives.
		super.post("/atl/api?apiName=mc.callcar.myDrivers", params, new RequestModelHandler<CallcarMyDriversResponeModel>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, CallcarMyDriversResponeModel responseObject) {
				// A failure stores only the status and error, leaving the previous history or
				// recommended model in place for the delegate.
				mstatusCode = statusCode;
				errors = error;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, CallcarMyDriversResponeModel responseObject) {
				// Type "1" responses go to historyDriversResponeModel and type "2" to
				// recommendDriversResponeModel; any other type stores nothing.
				if (type.equalsIgnoreCase("1")) {
					historyDriversResponeModel = responseObject;
					mstatusCode = statusCode;
				} else if (type.equalsIgnoreCase("2")) {
					recommendDriversResponeModel = responseObject;
					mstatusCode = statusCode;
				}
			}
		}, CallcarMyDriversResponeModel.class);
	}
}
