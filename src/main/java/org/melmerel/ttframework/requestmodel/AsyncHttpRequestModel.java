/*
 * Sends one HTTP call for each post, get or uploadBytes through a single static client, building a
 * fresh response handler per call. That handler parses the body once, gives the result to the
 * per-call RequestModelHandler, then tells the registered delegates, passing this model so they
 * can read lastStatusCode and tag. tag and isNeedCallDelegate are instance state shared by the
 * caller and the callbacks, so their values both when a request is issued and when its reply
 * arrives matter.
 */
package org.melmerel.ttframework.requestmodel;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.melmerel.ttframework.TTModelDelegate;
import org.melmerel.ttframework.shareapi.GsonApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * A request model on loopj's AsyncHttpClient: it posts a form (or a multipart upload) to the base URL plus the path,
 * parses the reply with Gson into the class it is given, calls its handler first and then its delegates.
 */
public class AsyncHttpRequestModel {
    public enum RequestEnum {
        post, get
    }

    /**
     * Static, so every instance shares one client and its settings.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Also static: setBaseUrl affects every later request of every instance.
     */
    private static String baseUrl = "";

    public String tag = "";
    /**
     * Reset to true each time a request is issued; a handler may set it to false in onSuccess so
     * delegates do not get modelDidFinishLoad for that reply.
     */
    public boolean isNeedCallDelegate = true;
    public int lastStatusCode;
    private final List<TTModelDelegate> delegates = new ArrayList<TTModelDelegate>();

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void addDelegate(TTModelDelegate delegate) {
        delegates.add(delegate);
    }

    public void removeDelegate(TTModelDelegate delegate) {
        delegates.remove(delegate);
    }

    public <T> void post(String pActionName, HashMap<String, String> pRequestParams, RequestModelHandler pRequestHandler, Class<T> pRequestModel) {
        doService(pActionName, pRequestParams, RequestEnum.post, pRequestHandler, pRequestModel);
    }

    public <T> void get(String pActionName, HashMap<String, String> pRequestParams, RequestModelHandler pRequestHandler, Class<T> pRequestModel) {
        doService(pActionName, pRequestParams, RequestEnum.get, pRequestHandler, pRequestModel);
    }

    protected <T> void doService(String pActionName, HashMap<String, String> pRequestParams, RequestEnum pRequestType, RequestModelHandler pRequestHandler, Class<T> pRequestModel) {
        // The map's entries become form fields, or the query string for a get.
        RequestParams params = new RequestParams(pRequestParams);
        if (pRequestType == RequestEnum.get) {
            client.get(url(pActionName), params, handler(pRequestHandler, pRequestModel));
        } else {
            client.post(url(pActionName), params, handler(pRequestHandler, pRequestModel));
        }
    }

    public <T> void uploadBytes(String pActionName, HashMap<String, String> params, HashMap<String, Object> files, RequestModelHandler pRequestHandler, Class<T> pRequestModel) throws FileNotFoundException {
        RequestParams requestParams = new RequestParams(params);
        for (Map.Entry<String, Object> file : files.entrySet()) {
            Object value = file.getValue();
            if (value instanceof File) {
                requestParams.put(file.getKey(), (File) value);
            } else {
                // Byte arrays are wrapped in a stream; any other value must be an InputStream, or
                // the cast throws ClassCastException. The key is also used as the part's file
                // name.
                InputStream stream = value instanceof byte[] ? new ByteArrayInputStream((byte[]) value) : (InputStream) value;
                requestParams.put(file.getKey(), stream, file.getKey(), "application/octet-stream");
            }
        }
        client.post(url(pActionName), requestParams, handler(pRequestHandler, pRequestModel));
    }

    private static String url(String pActionName) {
        // An action starting with "http" is used as a full URL; otherwise it is appended to
        // baseUrl with no separator added, so "mc.user.get" becomes baseUrl followed directly by
        // it.
        return pActionName.startsWith("http") ? pActionName : baseUrl + pActionName;
    }

    private <T> AsyncHttpResponseHandler handler(final RequestModelHandler pRequestHandler, final Class<T> pRequestModel) {
        // tag is captured when the request is built and written back before the handler runs, so
        // the handler sees this request's tag even if another request has changed it since.
        final String requestTag = tag;
        isNeedCallDelegate = true;
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Iterating over a copy lets a delegate add or remove delegates inside its
                // callback without a ConcurrentModificationException.
                for (TTModelDelegate delegate : new ArrayList<TTModelDelegate>(delegates)) {
                    delegate.modelDidStartLoad(AsyncHttpRequestModel.this);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                T parsed = parse(responseBody, pRequestModel);
                // A success reply whose body is empty or does not parse into the class goes down
                // the failure path with the same status code, so onSuccess never hands the handler
                // a null object.
                if (parsed == null) {
                    onFailure(statusCode, headers, responseBody, new IllegalStateException("无法解析的回复"));
                    return;
                }
                // Set before the handler runs, so both the handler and the delegates read this
                // reply's status.
                lastStatusCode = statusCode;
                tag = requestTag;
                pRequestHandler.onSuccess(statusCode, headers, responseBody, parsed);
                // Read after the handler, so the handler's own choice for this reply takes effect.
                if (isNeedCallDelegate) {
                    for (TTModelDelegate delegate : new ArrayList<TTModelDelegate>(delegates)) {
                        delegate.modelDidFinishLoad(AsyncHttpRequestModel.this);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                lastStatusCode = statusCode;
                tag = requestTag;
                // A missing body becomes an empty array; parse returns null for it, so
                // responseObject may be null here.
                byte[] body = responseBody == null ? new byte[0] : responseBody;
                pRequestHandler.onFailure(statusCode, headers, body, error, parse(body, pRequestModel));
                // Delegates hear of a failure whatever isNeedCallDelegate holds.
                for (TTModelDelegate delegate : new ArrayList<TTModelDelegate>(delegates)) {
                    delegate.modelDidFailLoadWithError(AsyncHttpRequestModel.this, error);
                }
            }

            @Override
            public void onCancel() {
                for (TTModelDelegate delegate : new ArrayList<TTModelDelegate>(delegates)) {
                    delegate.modelDidCancelLoad(AsyncHttpRequestModel.this);
                }
            }
        };
    }

    private static <T> T parse(byte[] body, Class<T> pRequestModel) {
        // A null or empty body gives null rather than an exception.
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            return GsonApi.shareApi().fromJson(new String(body, "UTF-8"), pRequestModel);
        } catch (Exception e) {
            return null;
        }
    }
}
