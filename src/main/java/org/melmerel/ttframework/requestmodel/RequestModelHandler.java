package org.melmerel.ttframework.requestmodel;

import cz.msebera.android.httpclient.Header;

/**
 * The request model's own handler of one request: it gets the reply parsed into the class given with the request,
 * before the delegates are told.
 */
public interface RequestModelHandler<T> {
    void onSuccess(int statusCode, Header[] headers, byte[] responseBody, T responseObject);

    /**
     * responseObject is null when the body is empty or doesn't parse as the requested class.
     */
    void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, T responseObject);
}
