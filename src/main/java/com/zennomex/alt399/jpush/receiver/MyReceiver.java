/*
 * Handles push broadcasts from the JPush SDK and chooses the work by intent action: custom
 * messages are only logged, arriving notifications trigger in-app reactions, and tapped
 * notifications open a screen. Both notification paths first need a cached user with a non-empty
 * userId; otherwise they cancel the notification by its id and stop. They then read the JSON in
 * EXTRA_EXTRA, take its "extra_key" string, turn it into an McPushModel, and branch on its type:
 * call car, salary, announcement or carpooling. The static cancelNotification methods remove
 * posted notifications through the system NotificationManager.
 */
package com.zennomex.alt399.jpush.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.carpool.activity.CarpoolDetailActivity;
import com.zennomex.alt399.carpool.model.CarpoolModel;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.jpush.model.Announcement;
import com.zennomex.alt399.jpush.model.AnnouncementModel;
import com.zennomex.alt399.jpush.model.CallCarNotifyModel;
import com.zennomex.alt399.jpush.model.CarpoolMsgModel;
import com.zennomex.alt399.jpush.model.McPushModel;
import com.zennomex.alt399.jpush.model.VoiceHelper;
import com.zennomex.alt399.order.activity.OrderDetailActivity;
import com.zennomex.alt399.userinfo.activity.GetSalaryActivity;
import com.zennomex.alt399.userinfo.activity.NotifySmsDetailActivity;
import com.zennomex.alt399.userinfo.model.NotifyMsmDto;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Log tag for the action-level messages in onReceive; the detailed logs use their own tags.
     */
    private static final String TAG = "JPush";
    // 叫车
    public static final int CALLCAR = 0;
    // 发放薪资
    public static final int SALARY = 1;
    // 公告
    public static final int ANNO = 2;
    /**
     * Context of the most recent onReceive call, assigned before any branch runs; the call-car
     * broadcast and the carpool home-page launch read it instead of the parameter.
     */
    private Context mContext;

    /**
     * Inside each notification branch the steps run in a fixed order: unread refresh (arrival
     * only), login gate, JSON parse, then dispatch on push type.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.i("399-xbr", "xbr jpush onReceive...");
        mContext = context;
        // Custom messages that are not notifications are only logged; nothing else is done with
        // them.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.e(TAG, "399 接收到推送下来的自定义消息: " + intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.e(TAG, "399 接收到推送下来的通知 :  title: " + JPushInterface.EXTRA_NOTIFICATION_TITLE + "     alert: " + JPushInterface.EXTRA_ALERT + "   JSON串:" + JPushInterface.EXTRA_EXTRA);

            // This refresh runs before the login gate below, so a HomePageActivity held by the
            // application re-queries its unread count even when no user is logged in.
            Activity activity = AltApplication.getApplication().homePageActivity;
            if (activity != null) {
                if (activity instanceof HomePageActivity) {
                    ((HomePageActivity) activity).queryUnReadNum();
                }
            }
            printBundle(intent.getExtras());
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String json = bundle.getString(JPushInterface.EXTRA_EXTRA);

            Log.e("399", "title--" + title + "content--" + content);
            Log.e("399", "json--" + json);
            // Login gate: a missing user model or an empty userId cancels the notification right
            // away by the id the SDK put in the extras (-1 when absent), and nothing else runs.
            if (AltUserCache.shareInstance().getUserModel() == null || TextUtils.isEmpty(AltUserCache.shareInstance().getUserModel().getUserId())) {
                NotificationManager notificationManager = (NotificationManager) AltApplication.mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, -1 /* notId */));
                return;
            } else {
                // Starts empty so that when the JSON cannot be parsed or lacks "extra_key",
                // McPushModel.getMcPushByStr receives an empty string, not null.
                String mcPushStr = "";
                try {
                    JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Log.e("399", "json--" + jsonObject.toString(4));
                    // getString throws JSONException when the key is missing, which lands in the
                    // catch and leaves mcPushStr empty.
                    mcPushStr = jsonObject.getString("extra_key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 处理标题，内容，json串
                Log.e("mcPushStr399", mcPushStr);
                McPushModel mcPushModel = McPushModel.getMcPushByStr(mcPushStr);
                Log.e("mcPushStr", "" + new Gson().toJson(mcPushModel));
                // Each branch compares the push type with one NtType value; a type that matches
                // none of them does nothing.
                if (mcPushModel != null) {
                    /**
                     * 1.叫车
                     * 1.1车辆分配成功后，在这车辆出发后，隐藏本条通知，并更新车辆详情。
                     */
                    if (mcPushModel.getType().equals(McPushModel.NtType.CALLCAR.getValue())) {
                        CallCarNotifyModel callCarNotfiyModel = CallCarNotifyModel.getCallCarNotfByStr(mcPushModel.getMsg());
                        ActivityManager am = (ActivityManager) AltApplication.mApplication.getSystemService(Context.ACTIVITY_SERVICE);
                        @SuppressWarnings("deprecation")
                        List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                        // Only a status-change call-car push is forwarded, as a local
                        // "call_car_response.action" broadcast carrying the order id, which only
                        // receivers inside this app process get.
                        if (callCarNotfiyModel.getType().equals(CallCarNotifyModel.NtType.STATUSCG.getValue())) {
                            //广播
                            Intent broadcastIntent = new Intent("call_car_response.action");
                            broadcastIntent.putExtra("orderId", callCarNotfiyModel.getOid());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
                        }
                    } else if (mcPushModel.getType().equals(McPushModel.NtType.SALARY.getValue())) {
                        /**
                         * 发放薪资
                         */
                        if (AltUserCache.shareInstance().getUserModel() == null) {
                            return;
                        }
                        // A stored 0 turns a feature off and any other value turns it on; with
                        // nothing stored, the defaults 2 for shake and 1 for voice both count as
                        // on, so the device vibrates and plays the sound.
                        SharedPreferences sharedPreferences = AltApplication.mApplication.getSharedPreferences("Setting", Context.MODE_WORLD_READABLE);
                        int shake_open = sharedPreferences.getInt("shake_open", 2);
                        int voice_open = sharedPreferences.getInt("voice_open", 1);
                        //1为打开声音，0为关闭声音，2为默认声音
                        if (shake_open != 0) {
                            VoiceHelper.getInstance().vibrate();
                        }
                        if (voice_open != 0) {
                            // The sound starts about 200 ms after this call, so the vibration
                            // begins first.
                            VoiceHelper.getInstance().playAudio();
                        }
                    } else if (mcPushModel.getType().equals(McPushModel.NtType.ANNO.getValue())) {
                        /**
                         * 4.公告
                         */
                        Log.e("399", mcPushModel.getMsg());
                        AnnouncementModel announcement = new AnnouncementModel();
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass yields the Type of Announcement; for
                        // this non-generic class it equals Announcement.class.
                        Type rfType = new TypeToken<Announcement>() {
                        }
                                .getType();
                        Announcement ann = null;
                        // If parsing fails, ann stays null and there is nothing to build.
                        try {
                            // Malformed JSON makes Gson throw, which the catch handles; a null
                            // message string makes fromJson return null.
                            ann = gson.fromJson(mcPushModel.getMsg(),
                                    rfType);
                        } catch (Exception e) {
                            Log.e("399", "json转换异常");
                        }
                        if (ann == null) {
                            return;
                        }
                        // 设置staffNo
                        String tempUrl = ann.getUrl();
                        // The staff number is added as a query parameter, with "&" when the URL
                        // already has a query and "?" otherwise: with staffNo "S1", "page?id=7"
                        // becomes "page?id=7&staffNo=S1" and "page" becomes "page?staffNo=S1".
                        if (tempUrl.contains("?")) {
                            tempUrl += "&staffNo=" + AltUserCache.shareInstance().getUserModel().getStaffNo();
                        } else {
                            tempUrl += "?staffNo=" + AltUserCache.shareInstance().getUserModel().getStaffNo();
                        }
                        String newUrl = tempUrl;
                        Log.i("399-xbr", "消息推送的链接地址：" + newUrl);
                        // Read state follows the pushed status: 0 maps to "0" (unread), any other
                        // value to "1".
                        if (ann.getStatus() == 0) {
                            announcement.setRead("0");// 未读
                        } else {
                            announcement.setRead("1");// 已读
                        }
                        announcement.setUserId(AltUserCache.shareInstance().getUserModel().getUserId());
                        // Time is the current epoch milliseconds written as a decimal string.
                        announcement.setTime(new Date().getTime() + "");
                        announcement.setUrl(newUrl);
                        announcement.setTitle(ann.getTitle());
                        announcement.setMsg(ann.getMsg());
                        announcement.setIsPush("1");
                        // On arrival the message id comes from the announcement body; the tap path
                        // below takes it from the top-level "msgid" key instead.
                        announcement.setMsgid(ann.getMsgId());
                    } else if (mcPushModel.getType().equals(McPushModel.NtType.CARPOOLING.getValue())) {
                        // TODO 拼车，通知栏的操作
                    }
                }
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.e(TAG, "399 用户点击打开了通知");
            printBundle(intent.getExtras());
            // Same login gate as for arriving notifications: without a logged-in user the tapped
            // notification is cancelled and no screen opens.
            if (AltUserCache.shareInstance().getUserModel() == null || TextUtils.isEmpty(AltUserCache.shareInstance().getUserModel().getUserId())) {
                NotificationManager notificationManager = (NotificationManager) AltApplication.mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, -1 /* notId */));
                return;
            } else {

                //打开自定义的Activity
                String mcPushStr = "";
                String msgId = "";
                // Both keys are read in one try, and "msgid" is read first; if it is missing, the
                // exception skips "extra_key", so getMcPushByStr then receives an empty string
                // even when "extra_key" is present.
                try {
                    JSONObject jsonObject = new JSONObject(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
                    msgId = jsonObject.getString("msgid");
                    mcPushStr = jsonObject.getString("extra_key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 处理msgid

                try {
                    // Reads "msgid" again on its own; msgId keeps its empty start value when the
                    // key is absent.
                    JSONObject jsonObject = new JSONObject(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
                    msgId = jsonObject.getString("msgid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final McPushModel mcPush = McPushModel.getMcPushByStr(mcPushStr);
                if (mcPush != null) {
                    /**
                     * 1.叫车(update)
                     * 1.1车辆分配成功后，在这车辆出发后，隐藏本条通知，并更新车辆详情。
                     */
                    if (mcPush.getType().equals(McPushModel.NtType.CALLCAR.getValue())) {
                        CallCarNotifyModel callCarNotify = CallCarNotifyModel.getCallCarNotfByStr(mcPush.getMsg());
                        // Tapping a call-car notification opens the order detail screen for the
                        // pushed order id.
                        Intent orderIntent = new Intent(context, OrderDetailActivity.class);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                        // non-Activity context such as this receiver's; every launch in this
                        // method sets it.
                        orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        orderIntent.putExtra("orderId", callCarNotify.getOid());
                        context.startActivity(orderIntent);
                    } else if (mcPush.getType().equals(McPushModel.NtType.SALARY.getValue())) {
                        /**
                         * 发放薪资
                         */
                        Intent salaryIntent = new Intent(context, GetSalaryActivity.class);
                        // A salary notification opens GetSalaryActivity with no extras.
                        salaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(salaryIntent);
                    } else if (mcPush.getType().equals(McPushModel.NtType.ANNO.getValue())) {
                        /**
                         * 4.公告
                         */
                        McPushModel mcPushModel = McPushModel.getMcPushByStr(mcPushStr);

                        Gson gson = new Gson();
                        Type rfType = new TypeToken<Announcement>() {
                        }.getType();
                        Announcement ann = null;
                        try {

                            Log.i("399-xbr-2", mcPushModel.getMsg());
                            ann = gson.fromJson(mcPushModel.getMsg(),
                                    rfType);
                        } catch (Exception e) {
                            Log.e("399", "json转换异常");
                        }
                        // An announcement that cannot be read opens nothing.
                        if (ann == null) {
                            return;
                        }
                        // The model starts as unread and keeps the pushed URL; that URL is
                        // replaced only when a staff number is added below, and the read flag
                        // changes to "1" just before the screen opens.
                        AnnouncementModel announcement = new AnnouncementModel();
                        announcement.setRead("0");// 未读

                        announcement.setUserId(AltUserCache.shareInstance().getUserModel().getUserId());
                        announcement.setTime(new java.util.Date().getTime()
                                + "");
                        announcement.setUrl(ann.getUrl());
                        announcement.setTitle(ann.getTitle());
                        announcement.setMsg(ann.getMsg());

                        announcement.setMsgid(msgId);
                        announcement.setIsPush("1");

                        String tempUrl = ann.getUrl();
                        // A staff number already in the query, as "?staffNo=" or "&staffNo=", is
                        // kept as it is, so a link that already has one never gets a second;
                        // otherwise it is appended with "&" or "?" as on arrival.
                        if (!tempUrl.contains("?staffNo=")
                                && !tempUrl.contains("&staffNo=")) {
                            if (tempUrl.contains("?")) {
                                tempUrl = tempUrl
                                        + "&staffNo="
                                        + AltUserCache.shareInstance().getUserModel().getStaffNo();
                            } else {
                                tempUrl = tempUrl
                                        + "?staffNo="
                                        + AltUserCache.shareInstance().getUserModel().getStaffNo();
                            }

                            announcement.setUrl(tempUrl);

                        }
                        Log.i("399-xbr", "消息推送的链接地址：" + tempUrl);
                        NotifyMsmDto notifyMsmDto = new NotifyMsmDto();
                        // The id is wrapped as a one-element array string before being handed to
                        // readNotifyMessages: msgid "42" becomes "[42]".
                        notifyMsmDto.readNotifyMessages("[" + announcement.getMsgid() + "]");
                        announcement.setRead("1");// 已读,改变状态

                        Intent detailIntent = new Intent(context, NotifySmsDetailActivity.class);
                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The whole model travels as the "data" extra, so this putExtra overload
                        // needs its type to be Serializable or Parcelable; PURPOSE is set to
                        // PURPOSE_NOTIFY_SMS alongside it.
                        detailIntent.putExtra("data", announcement);
                        detailIntent.putExtra(HomePageActivity.PURPOSE, HomePageActivity.PURPOSE_NOTIFY_SMS);
                        context.startActivity(detailIntent);
                        Log.i("399", "MyReceiver  McPushModel mcPushStr: " + mcPushStr);
                        Log.i("399", "MyReceiver  McPushModel mcPushStr: " + mcPush.toString());
                        Log.i("399", "MyReceiver  McPushModel mcPushStr: " + mcPush.getMsg() + "    " + mcPush.getType() + "   " + mcPush.getTime() + "    " + mcPush.getSeq());

                    } else if (mcPush.getType().equals(McPushModel.NtType.CARPOOLING.getValue())) {
                        /**
                         * 6.拼车：处理协同拼车的推送消息；1.邀请拼车；2.拼车状态变更（update）
                         */
                        CarpoolMsgModel carpoolMsgModel = CarpoolMsgModel.getCarpoolingByStr(mcPush.getMsg());
                        if (!TextUtils.isEmpty(carpoolMsgModel.getCarpoolId())) {
                            // 有拼车id，打开拼车详情
                            CarpoolModel carpoolModel = new CarpoolModel();
                            // Only the carpool id is set on the model handed to the detail screen.
                            carpoolModel.setCarpoolId(carpoolMsgModel.getCarpoolId());

                            Intent carpoolIntent = new Intent(context, CarpoolDetailActivity.class);
                            carpoolIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            carpoolIntent.putExtra("carpoolModel", carpoolModel);
                            context.startActivity(carpoolIntent);

                        } else {
                            // 通知更新列表页
                            Intent refreshIntent = new Intent("notify_carpolling_action");
                            LocalBroadcastManager.getInstance(AltApplication.mApplication).sendBroadcast(refreshIntent);
                            Intent homeIntent = new Intent(context, HomePageActivity.class);
                            homeIntent.putExtra("goto_notify_carpooling", "goto_notify_carpooling");
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // mContext is the context passed to this onReceive call, since it was
                            // assigned at the top of the method.
                            mContext.startActivity(homeIntent);
                        }
                    }
                }

            }

        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "\nkey:K, value:V" line per extra. The notification id is read with getInt
        // and the connection-change flag with getBoolean, because Bundle.getString returns null
        // for values that are not strings; every other key is read as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


    public static void cancelNotification(String tag, int id) {
        // Cancels only a notification posted with this exact tag and id; one with the same id but
        // another tag stays.
        NotificationManager notificationManager = (NotificationManager) AltApplication.mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, id);
    }

    public static void cancelNotification(int id) {
        // Cancels by id alone, which matches a notification posted without a tag.
        NotificationManager notificationManager = (NotificationManager) AltApplication.mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

}
