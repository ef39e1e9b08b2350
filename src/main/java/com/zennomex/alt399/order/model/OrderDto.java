/*
 * Builds and posts the order API requests through the inherited post, and keeps each result in
 * public fields that delegates read afterwards. Each method starts from AppUtil's common
 * parameters and adds its own. It then passes a RequestModelHandler whose callbacks write the
 * status code, error or parsed response into those fields. mErrors and mStatusCode are shared by
 * all request kinds and keep the previous request's values until a callback overwrites them. The
 * list and item loads share mOrderResponeModel.
 */
package com.zennomex.alt399.order.model;

import android.util.Log;

import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.util.AppUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.RequestModelHandler;

//订单对应的Dto
public class OrderDto extends CommonDtoModel{
	
	public OrderResponeModel mOrderResponeModel;
	public OrderAppraiseResponeModel mOrderAppraiseResponeModel;
	public OrderCancelResponeModel mOrderCancelResponeModel;
	public OrderComplainResponseModel mOrderComplainResponseModel;
	public Throwable mErrors;
	public int mStatusCode;
	/**
	 * Page size for the list. The offset is pageNumber * MAX, so page 2 sends offset "30" and max
	 * "15".
	 */
	private static final int MAX = 15;
	
	/**
	 * 加载订单列表
	 * @param pageNumber 页码
	 */
	public void loadOrderList(int pageNumber) {
		HashMap params = AppUtil.getCommonParams();
		String offset = (pageNumber*MAX+"");
		params.put("orderStatus", "");
		params.put("userType", "2");
		params.put("orderIds", "");
		params.put("offset", offset);
		params.put("max", MAX+"");
		params.put("timeline", "");
		// Unlike the other request methods that set it, this one leaves tag unchanged.
		super.post("/atl/api?apiName=mc.callcar.myOrders", params, new RequestModelHandler<OrderResponeModel>() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, OrderResponeModel responseObject) {
				mErrors = error;
				mStatusCode = statusCode;
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody, OrderResponeModel responseObject) {
				mStatusCode = statusCode;
				mOrderResponeModel = responseObject;
			}
		}, OrderResponeModel.class);
	}
	
	/**
	 * Uses the same endpoint as loadOrderList, filtered by orderIds with empty offset and max. The
	 * result lands in the same mOrderResponeModel, so a later list load overwrites it.
	 */
	public void loadOrderItem(String orderId) {
		tag = "loadOrderItem";
		HashMap params = AppUtil.getCommonParams();
		params.put("orderStatus", "");
		params.put("userType", "2");
		params.put("orderIds", orderId);
		params.put("offset", "");
		params.put("max", "");
		params.put("timeline", "");
		super.post("/atl/api?apiName=mc.callcar.myOrders", params, new RequestModelHandler<OrderResponeModel>() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error, OrderResponeModel responseObject) {
				mErrors = error;
				mStatusCode = statusCode;
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody, OrderResponeModel responseObject) {
				// Logs the raw body, decoded with the platform default charset.
				Log.e("399", new String(responseBody));
				mStatusCode = statusCode;
				mOrderResponeModel = responseObject;
			}
		}, OrderResponeModel.class);
	}
	

	/**
	 * 评价司机
	 * @param userType 用户类型
	 * @param orderId 订单id
	 * @param score 司机分数
	 */
	public void appraiseDriver(String userType, String orderId, String score) {
		tag = "appraiseDriver";
		HashMap params = AppUtil.getCommonParams();
		params.put("userType", userType);
		params.put("orderId", orderId);
		params.put("score", score);
		super.post("/atl/api?apiName=mc.callcar.appraise", params, new RequestModelHandler<OrderAppraiseResponeModel>() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, OrderAppraiseResponeModel responseObject) {
				mStatusCode = statusCode;
				mOrderAppraiseResponeModel = responseObject;
			};
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, OrderAppraiseResponeModel responseObject) {
				mStatusCode = statusCode;
				mErrors = error;
			};
		}, OrderAppraiseResponeModel.class);
	}
	
	/**
	 * 取消订单
	 * @param orderId
	 * @param orderStatus
	 * @param userType
	 */
	public void cancalOrder(String orderId, String orderStatus, String userType) {
		tag = "cancalOrder";
		HashMap params = AppUtil.getCommonParams();
		params.put("userType", userType);
		params.put("orderId", orderId);
		params.put("orderStatus", orderStatus);
		// Unlike the list handlers, the failure callback also keeps the parsed response object, so
		// a delegate can read its fields after an error.
		post("/atl/api?apiName=mc.callcar.updateStatus", params, new RequestModelHandler<OrderCancelResponeModel>() {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, OrderCancelResponeModel responseObject) {
				mOrderCancelResponeModel = responseObject;
				mErrors = error;
				mStatusCode =  statusCode;
			};
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, OrderCancelResponeModel responseObject) {
				mStatusCode =  statusCode;
				mOrderCancelResponeModel = responseObject;
			};
		}, OrderCancelResponeModel.class);
	}
	
	/**
	 * 订单申诉
	 * @param userType 用户类型
	 * @param orderId 订单号
	 * @param orderType 订单类型
	 * @param content 内容
	 * @param moduleType 申诉模块类型
	 */
	public void complainDriver(String userType, String orderId, String orderType, String content, String moduleType) {
		// tag is not set here, and the success handler below stores only the response object and
		// leaves mStatusCode from the previous request.
		HashMap params = AppUtil.getCommonParams();
		params.put("userType", userType);
		params.put("orderId", orderId);
		params.put("orderType", orderType);
		params.put("content", content);
		params.put("moduleType", moduleType);
		params.put("os", AppUtil.getOs());
		super.post("/atl/api?apiName=mc.feedback.add", params, new RequestModelHandler<OrderComplainResponseModel>() {
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, OrderComplainResponseModel responseObject) {
				mStatusCode =  statusCode;
				mErrors = error;
				mOrderComplainResponseModel = responseObject;
			};
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, OrderComplainResponseModel responseObject) {
				mOrderComplainResponseModel = responseObject;
			};
		}, OrderComplainResponseModel.class);
	}
}
