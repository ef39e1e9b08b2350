/*
 * Creates one Gson on first request and returns that same instance on each later call.
 */
package org.melmerel.ttframework.shareapi;

import com.google.gson.Gson;

/**
 * Lazily created shared Gson instance.
 */
public class GsonApi {
    private static Gson gson;

    public static Gson shareApi() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
