/*
 * Holds one process-wide FinalDb, made from the Context passed to the first shareApi call; later
 * calls return it and ignore their Context, while getInitApi throws until that first call.
 */
package org.melmerel.ttframework.shareapi;

import android.content.Context;

import org.melmerel.andridorm.sqlite.FinalDb;

/**
 * Shared holder for the application's FinalDb instance.
 * shareApi(Context) must be called before getInitApi().
 */
public class FinalApi {
    public static FinalApi shareApi;
    private FinalDb finalDb;

    public static FinalApi shareApi(Context context) {
        if (shareApi == null) {
            shareApi = new FinalApi(context);
        }
        return shareApi;
    }

    public static FinalApi getInitApi() {
        if (shareApi == null) {
            throw new RuntimeException("finalapi 必须先调用 shareApi(Context context)");
        }
        return shareApi;
    }

    /**
     * Calling this directly builds a FinalApi that is not stored in shareApi.
     */
    public FinalApi(Context context) {
        finalDb = FinalDb.create(context);
    }

    public FinalDb getFinalDb() {
        return finalDb;
    }
}
