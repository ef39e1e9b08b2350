// Stand-in for the JPush SDK's JPushInterface: the intent actions and extras a push broadcast carries, and calls that keep the alias, tags and stopped state they are given.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static String mAlias;
    private static Set<String> mTags;
    private static boolean mPushStopped;

    /**
     * There is no push connection to open: pushes reach the app as broadcasts to its receiver.
     */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias) {
        mAlias = alias;
    }

    public static void setTags(Context context, Set<String> tags) {
        mTags = tags;
    }

    public static void stopPush(Context context) {
        mPushStopped = true;
    }

    public static void resumePush(Context context) {
        mPushStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return mPushStopped;
    }

    public static String getAlias() {
        return mAlias;
    }

    public static Set<String> getTags() {
        return mTags;
    }
}
