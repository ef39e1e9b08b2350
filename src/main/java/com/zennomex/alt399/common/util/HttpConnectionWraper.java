package com.zennomex.alt399.common.util;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens a connection to a URL with the download timeouts. The system proxy selector supplies the
 * network's proxy, if it has one.
 */
public class HttpConnectionWraper {

    /**
     * A connect waits up to 15 s and each read up to 30 s before timing out.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private String mUrl;

    public HttpConnectionWraper(Context context, String url) {
        this.mUrl = url;
    }

    /**
     * @return the unconnected connection; the caller connects it
     */
    public URLConnection getConnection() throws IOException {
        // A malformed address throws here as an IOException. Opening does not connect yet.
        URLConnection connection = new URL(mUrl).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }
}
