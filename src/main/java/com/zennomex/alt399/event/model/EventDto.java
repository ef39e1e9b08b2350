/*
 * Posts the activity-list API request with the common parameters and keeps the outcome in public
 * fields for delegates to read. A success stores the parsed response; a failure stores only the
 * error.
 */
package com.zennomex.alt399.event.model;

import android.util.Log;

import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.util.AppUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.RequestModelHandler;

public class EventDto extends CommonDtoModel {


	public EventListResponseModel eventListResponseModel;
	public Throwable lastError;

	public EventDto() {
	}

	public void loadEventList() {
		HashMap commonParams = AppUtil.getCommonParams();
		Log.i("399", "/atl/api?apiName=mc.activity.list");
		post("/atl/api?apiName=mc.activity.list", commonParams, new RequestModelHandler<EventListResponseModel>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, EventListResponseModel responseObject) {
				lastError = error;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, EventListResponseModel responseObject) {
				// A failure does not clear this field, so the previous successful response stays
				// readable after a failed load.
				eventListResponseModel = responseObject;
			}
		}, EventListResponseModel.class);

	}

}
