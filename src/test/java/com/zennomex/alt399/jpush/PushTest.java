package com.zennomex.alt399.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.carpool.activity.CarpoolDetailActivity;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.jpush.model.VoiceHelper;
import com.zennomex.alt399.jpush.receiver.MyReceiver;
import com.zennomex.alt399.order.activity.OrderDetailActivity;
import com.zennomex.alt399.userinfo.activity.GetSalaryActivity;
import com.zennomex.alt399.userinfo.activity.NotifySmsDetailActivity;
import com.zennomex.alt399.userinfo.activity.NotifySmsFragment;
import com.zennomex.alt399.util.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Seed;
import backend.UserApis;
import cn.jpush.android.api.JPushInterface;

/** P1 push notices: each type received and opened through MyReceiver, the alias at login and the stop at logout. */
public class PushTest extends AppTestBase {
    private static final Gson GSON = new Gson();

    private static AltApplication app() {
        return AltApplication.getApplication();
    }

    /** The push service delivers the notice: the broadcast to MyReceiver with the action and the server's extras. */
    private void deliver(String action, String extras) {
        app().sendBroadcast(new Intent(action).setClass(app(), MyReceiver.class)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A received notice asks the server for the unread count, whatever its type. */
    private void received(String extras) {
        int served = backend.calls.size();
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras);
        untilServed(served + 1);
        assertEquals("mc.message.unreadCnt", backend.calls.get(served).apiName);
    }

    /** Taps the notice and builds the screen it opens, which loads the notice's data with the given call. */
    private <T extends Activity> T opened(String extras, Class<T> screen, String apiName) {
        int served = backend.calls.size();
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = start(screen, intent);
        untilServed(served + 1);
        assertEquals(apiName, backend.calls.get(served).apiName);
        return activity;
    }

    /** Logs zhangwei in, his home page showing the unread mark it asked for. */
    private static HomePageActivity home() {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        until(() -> badge(home).getText().length() > 0);
        return home;
    }

    private static TextView badge(HomePageActivity home) {
        return (TextView) home.getSlidingMenu().getMenu().findViewById(R.id.tv_menu_unread_num);
    }

    private static String lastPush() {
        return (String) backend.pushes.get(backend.pushes.size() - 1).get("extras");
    }

    private List<Intent> listen(String action) {
        List<Intent> heard = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The carpool notice the company's server sends: McPushModel type 6 whose msg is the carpool (CarpoolMsgModel). */
    private static String carpoolPush(Seed.Carpool c, String carpoolId) {
        Map<String, String> carpool = Map.of("carpoolId", carpoolId, "fromEdit", c.fromEdit, "toEdit", c.toEdit,
                "departTime", c.departTime, "content", c.content);
        Map<String, String> push = Map.of("type", "6", "msg", GSON.toJson(carpool), "time", Seed.time(0), "seq", "1");
        return GSON.toJson(Map.of("msgid", "cp" + c.carpoolId, "extra_key", GSON.toJson(push)));
    }

    @Test
    public void driverAnswerIsBroadcastAndOpensTheOrder() throws IOException {
        home();
        List<Intent> heard = listen(AppConfig.MSG_CALLCAR_RESPONSE_ACTION);
        // the driver takes the order in his app, which answers through the server's API
        String answer = new String(new URL(backend.baseUrl() + "/atl/api?apiName=mc.callcar.updateStatus&orderId=50006"
                + "&orderStatus=1&userType=1&driverId=20001").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answer.contains("\"0000\""));
        assertEquals(JPushInterface.getAlias(), backend.pushes.get(backend.pushes.size() - 1).get("alias"));

        received(lastPush());
        assertEquals(1, heard.size());
        assertEquals("50006", heard.get(0).getStringExtra("orderId"));

        OrderDetailActivity detail = opened(lastPush(), OrderDetailActivity.class, "mc.callcar.myOrders");
        assertEquals("50006", text(detail, R.id.tv_order_id));
        assertEquals("陈建国  闽J·D2301", text(detail, R.id.tv_driver_info));
    }

    @Test
    public void salaryNoticeRingsAndVibratesBySettingsAndOpensTheSlip() throws Exception {
        home();
        Seed.SalarySlip slip = UserApis.publishSalary(backend, "ND0001", "<html><body>本月薪资</body></html>");
        ShadowVibrator vibrator = shadowOf(app().getSystemService(Vibrator.class));
        Field sound = VoiceHelper.class.getDeclaredField("sp");
        sound.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) sound.get(VoiceHelper.getInstance()));
        ShadowVibrator.reset();
        pool.clearPlayed();

        received(lastPush());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(vibrator.isVibrating());
        assertEquals(1000, vibrator.getMilliseconds());
        assertTrue(pool.wasResourcePlayed(R.raw.diaoluo_da));

        ShadowVibrator.reset();
        pool.clearPlayed();
        app().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putInt("shake_open", 0).putInt("voice_open", 0).commit();
        received(lastPush());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(vibrator.isVibrating());
        assertFalse(pool.wasResourcePlayed(R.raw.diaoluo_da));

        GetSalaryActivity salary = opened(lastPush(), GetSalaryActivity.class, "mc.salary.get");
        assertEquals("已获取最新薪资", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) salary.findViewById(R.id.lv_content);
        assertEquals(1, list.getAdapter().getCount());
        TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(slip.pushTime)),
                time.getText().toString());
    }

    @Test
    public void announcementRaisesTheUnreadMarkAndOpensAsRead() {
        TextView badge = badge(home());
        int unread = Integer.parseInt(badge.getText().toString());
        Seed.Message m = UserApis.publishMessage(backend, "停电通知", "周六上午九点至十一点停电。", "http://portal.example/notice.htm", "10001");

        received(lastPush());
        assertEquals(String.valueOf(unread + 1), badge.getText().toString());

        NotifySmsDetailActivity detail = opened(lastPush(), NotifySmsDetailActivity.class, "mc.message.read");
        assertTrue(m.readBy.contains("10001"));
        assertEquals("停电通知", text(detail, R.id.tv_title));
        assertEquals("周六上午九点至十一点停电。", text(detail, R.id.tv_content));
        detail.findViewById(R.id.ll_more).performClick();
        assertEquals("http://portal.example/notice.htm?staffNo=ND0001",
                shadowOf(detail).getNextStartedActivity().getStringExtra("mURL"));
    }

    @Test
    public void carpoolNoticeOpensTheCarpoolOrTheNoticeList() {
        home();
        Seed.Carpool c = backend.seed.carpools.get("30004");
        received(carpoolPush(c, c.carpoolId));
        assertNull(shadowOf(app()).getNextStartedActivity());

        CarpoolDetailActivity detail = opened(carpoolPush(c, c.carpoolId), CarpoolDetailActivity.class, "mc.carpool.item");
        assertEquals("公司总部", text(detail, R.id.tv_start_place));
        assertEquals("宁德火车站", text(detail, R.id.tv_end_place));
        assertEquals(c.content, text(detail, R.id.tv_desc));

        List<Intent> heard = listen(AppConfig.NOTIFY_CARPOOLING);
        HomePageActivity home = opened(carpoolPush(c, ""), HomePageActivity.class, "mc.message.unreadCnt");
        assertEquals(1, heard.size());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fl_main_content) instanceof NotifySmsFragment);
    }

    @Test
    public void loginSetsThePushAliasAndLogoutStopsThePush() {
        HomePageActivity home = home();
        assertEquals("13800000001" + DEVICE, JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().contains("阿伟"));
        assertFalse(JPushInterface.isPushStopped(app()));
        UserApis.publishSalary(backend, "ND0001", "<html><body>本月薪资</body></html>");

        home.getSlidingMenu().getMenu().findViewById(R.id.tv_menu_userinfo).performClick();
        next(home).findViewById(R.id.btn_exit_login).performClick();
        assertTrue(JPushInterface.isPushStopped(app()));
        assertEquals("", JPushInterface.getAlias());
        assertEquals("com.zennomex.alt399.login.activity.LoginActivity",
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // a notice that still arrives after logout opens nothing
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, lastPush());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
