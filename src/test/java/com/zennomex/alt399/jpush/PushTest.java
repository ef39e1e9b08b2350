/*
 * Runs push notices end to end against a test backend. Server-side actions record a push, and the
 * push's extras are then delivered as notification broadcasts to MyReceiver and run on the main
 * looper. Each received notice must cause one unreadCnt request. Each opened notice must start a
 * given screen, which, once built, makes one request to load its data; the helpers prove each
 * request by counting backend calls before and after. The tests cover a driver's answer, a salary
 * slip under sound and vibration settings, announcements, carpool changes, and notices opened
 * without a logged-in user, which must start nothing.
 */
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

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.carpool.activity.CarpoolDetailActivity;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.jpush.model.McPushModel;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Seed;
import backend.UserApis;
import cn.jpush.android.api.JPushInterface;

/** Push notices: each type received and opened through MyReceiver, and none opened after logout. */
public class PushTest extends AppTestBase {
    private static AltApplication app() {
        return AltApplication.getApplication();
    }

    /** The push service delivers the notice: the broadcast to MyReceiver with the action and the server's extras. */
    private void deliver(String action, String extras) {
        // setClass makes the broadcast explicit, so it goes to MyReceiver; the server's extras
        // string travels under EXTRA_EXTRA, where the receiver reads it.
        app().sendBroadcast(new Intent(action).setClass(app(), MyReceiver.class)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // Idling lets the receiver's onReceive, and anything it posts, run before the caller
        // checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A received notice asks the server for the unread count, whatever its type. */
    private void received(String extras) {
        // Counting calls before delivery lets the new call be found by index: with, say, 4 calls
        // already recorded, the unread-count request must sit at index 4 once a fifth call
        // arrives.
        int served = backend.calls.size();
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras);
        untilServed(served + 1);
        assertEquals("mc.message.unreadCnt", backend.calls.get(served).apiName);
    }

    /** Taps the notice and builds the screen it opens, which loads the notice's data with the given call. */
    private <T extends Activity> T opened(String extras, Class<T> screen, String apiName) {
        int served = backend.calls.size();
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
        // The screen's start is read from the application's queue of started activities, and it
        // must name the expected screen.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from that same intent so that it gets the notice's extras; only then
        // does it make the load request that the next lines wait for.
        T activity = start(screen, intent);
        untilServed(served + 1);
        assertEquals(apiName, backend.calls.get(served).apiName);
        return activity;
    }

    /** Logs zhangwei in, his home page showing the unread mark it asked for. */
    private static HomePageActivity home() {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        // Waits until the badge has text, so the unread count that the login asked for has arrived
        // before any test reads the badge or counts calls.
        until(() -> badge(home).getText().length() > 0);
        return home;
    }

    private static TextView badge(HomePageActivity home) {
        return (TextView) home.getSlidingMenu().getMenu().findViewById(R.id.tv_menu_unread_num);
    }

    private static String lastPush() {
        // Extras of the newest push the backend recorded; the tests replay them as the push
        // service would deliver them.
        return (String) backend.pushes.get(backend.pushes.size() - 1).get("extras");
    }

    private List<Intent> listen(String action) {
        List<Intent> heard = new ArrayList<Intent>();
        // Registers with the local broadcast manager, so only in-process local broadcasts are
        // heard; the returned list fills as they arrive.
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

    /** What a staff member's own app sends: the call with his sign (a new login when he has none). Returns the reply. */
    private static String callAs(String userId, String apiName, String params) throws IOException {
        Seed.Staff staff = backend.seed.staff(userId);
        // Uses the staff member's stored sign when there is one; otherwise it asks the backend for
        // a fresh one, as a new login would.
        String sign = staff.sign != null ? staff.sign : backend.newSign(staff);
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/atl/api?apiName=" + apiName).openConnection();
        // The parameters go in the POST body as form fields: loginUserId and sign first, then the
        // caller's params, joined with &.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("loginUserId=" + userId + "&sign=" + sign + "&" + params).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and returns the whole reply as UTF-8 text.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void driverAnswerIsBroadcastAndOpensTheOrder() throws IOException {
        home();
        // Listening starts before the answer is sent, so the local broadcast made when the notice
        // is received is caught.
        List<Intent> heard = listen(AppConfig.MSG_CALLCAR_RESPONSE_ACTION);
        // the driver takes the order in his app, which answers through the server's API
        String answer = new String(new URL(backend.baseUrl() + "/atl/api?apiName=mc.callcar.updateStatus&orderId=50006"
                + "&orderStatus=1&userType=1&driverId=20001").openStream().readAllBytes(), StandardCharsets.UTF_8);
        // A reply containing the code "0000" counts as success, and the push must be addressed to
        // the alias this device uses.
        assertTrue(answer.contains("\"0000\""));
        assertEquals(JPushInterface.getAlias(), backend.pushes.get(backend.pushes.size() - 1).get("alias"));

        // Receiving the answer must broadcast the order id locally exactly once.
        received(lastPush());
        assertEquals(1, heard.size());
        assertEquals("50006", heard.get(0).getStringExtra("orderId"));

        // Opening it shows the order's id and driver, loaded through the order list call.
        OrderDetailActivity detail = opened(lastPush(), OrderDetailActivity.class, "mc.callcar.myOrders");
        assertEquals("50006", text(detail, R.id.tv_order_id));
        assertEquals("陈建国  闽J·D2301", text(detail, R.id.tv_driver_info));
    }

    @Test
    public void salaryNoticeRingsAndVibratesBySettingsAndOpensTheSlip() throws Exception {
        home();
        // Publishing a slip for this staff number records a salary push for the logged-in user.
        Seed.SalarySlip slip = UserApis.publishSalary(backend, "ND0001", "<html><body>本月薪资</body></html>");
        ShadowVibrator vibrator = shadowOf(app().getSystemService(Vibrator.class));
        // The helper keeps its SoundPool in a private field, reached by reflection so that its
        // shadow can report the sounds played.
        Field sound = VoiceHelper.class.getDeclaredField("sp");
        sound.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) sound.get(VoiceHelper.getInstance()));
        // The vibrator and the played sounds are reset so that only the effects of the notice
        // below count.
        ShadowVibrator.reset();
        pool.clearPlayed();

        received(lastPush());
        // Advancing the looper by 200 ms lets any sound or vibration work posted with a delay
        // inside that window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(vibrator.isVibrating());
        // With the default settings the notice vibrates for 1000 ms and plays the drop sound.
        assertEquals(1000, vibrator.getMilliseconds());
        assertTrue(pool.wasResourcePlayed(R.raw.diaoluo_da));

        ShadowVibrator.reset();
        pool.clearPlayed();
        // Zeros for shake_open and voice_open in the Setting preferences turn both effects off, so
        // the next notice must neither vibrate nor play; commit writes them before the notice
        // arrives.
        app().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putInt("shake_open", 0).putInt("voice_open", 0).commit();
        received(lastPush());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(vibrator.isVibrating());
        assertFalse(pool.wasResourcePlayed(R.raw.diaoluo_da));

        GetSalaryActivity salary = opened(lastPush(), GetSalaryActivity.class, "mc.salary.get");
        // Opening the slip loads it, reports success in a toast, and lists exactly the one
        // published slip.
        assertEquals("已获取最新薪资", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) salary.findViewById(R.id.lv_content);
        assertEquals(1, list.getAdapter().getCount());
        TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time);
        // The row's time is the slip's pushTime, stored as yyyyMMddHHmmss and shown as yyyy-MM-dd
        // HH:mm, so the seconds are dropped.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(slip.pushTime)),
                time.getText().toString());
    }

    @Test
    public void announcementRaisesTheUnreadMarkAndOpensAsRead() {
        TextView badge = badge(home());
        // The baseline comes from the badge, which the home helper waited to have filled.
        int unread = Integer.parseInt(badge.getText().toString());
        Seed.Message m = UserApis.publishMessage(backend, "停电通知", "周六上午九点至十一点停电。", "http://portal.example/notice.htm", "10001");

        // The unread-count request made on receipt must raise the badge by exactly one.
        received(lastPush());
        assertEquals(String.valueOf(unread + 1), badge.getText().toString());

        // Opening marks the message as read on the server for this user, and the detail screen
        // shows its title and body.
        NotifySmsDetailActivity detail = opened(lastPush(), NotifySmsDetailActivity.class, "mc.message.read");
        assertTrue(m.readBy.contains("10001"));
        assertEquals("停电通知", text(detail, R.id.tv_title));
        assertEquals("周六上午九点至十一点停电。", text(detail, R.id.tv_content));
        // The more button opens the message's link with staffNo appended as a query parameter.
        detail.findViewById(R.id.ll_more).performClick();
        assertEquals("http://portal.example/notice.htm?staffNo=ND0001",
                shadowOf(detail).getNextStartedActivity().getStringExtra("mURL"));
    }

    @Test
    public void announcementThatCannotBeReadOpensNothing() {
        home();
        // Pushes an announcement id for which the test published no message; the notice is still
        // received, but opening it must start no screen.
        backend.push("10001", "70099", McPushModel.NtType.ANNO.getValue(), "停电通知");
        received(lastPush());
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, lastPush());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void carpoolNoticeOpensTheCarpoolOrTheNoticeList() throws IOException {
        home();
        // lina joins zhangwei's carpool in her app: he is told, with the carpool
        String joined = callAs("10002", "mc.carpool.join", "carpoolId=30005&type=0&boardAddr=万达广场&boardPos=26.666521,119.533012");
        assertTrue(joined.contains("\"0000\""));
        assertEquals(JPushInterface.getAlias(), backend.pushes.get(backend.pushes.size() - 1).get("alias"));
        // Receiving a carpool notice starts no screen by itself.
        received(lastPush());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Opening it shows the carpool loaded by the item call, including the boarding address
        // given when joining.
        CarpoolDetailActivity detail = opened(lastPush(), CarpoolDetailActivity.class, "mc.carpool.item");
        assertEquals("万达广场", text(detail, R.id.tv_start_place));
        assertEquals("霞浦汽车站", text(detail, R.id.tv_end_place));

        // lina deletes her carpool that he joined: he is told, with no carpool to open
        callAs("10001", "mc.carpool.join", "carpoolId=30003&type=0&boardAddr=万达广场&boardPos=26.666521,119.533012");
        assertTrue(callAs("10002", "mc.carpool.delete", "carpoolId=30003").contains("\"0000\""));
        assertEquals(JPushInterface.getAlias(), backend.pushes.get(backend.pushes.size() - 1).get("alias"));
        // Listening starts before the open, so the carpool broadcast is caught.
        List<Intent> heard = listen(AppConfig.NOTIFY_CARPOOLING);
        // With no carpool left to open, the notice opens the home page, which asks for the unread
        // count and shows the notice list.
        HomePageActivity home = opened(lastPush(), HomePageActivity.class, "mc.message.unreadCnt");
        assertEquals(1, heard.size());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fl_main_content) instanceof NotifySmsFragment);
    }

    @Test
    public void noticeOpenedAfterLogoutOpensNothing() {
        HomePageActivity home = home();
        // A salary push recorded while the user is still logged in.
        UserApis.publishSalary(backend, "ND0001", "<html><body>本月薪资</body></html>");
        home.getSlidingMenu().getMenu().findViewById(R.id.tv_menu_userinfo).performClick();
        // The exit button sends the app to the login screen.
        next(home).findViewById(R.id.btn_exit_login).performClick();
        assertEquals("com.zennomex.alt399.login.activity.LoginActivity",
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Opening the pending notice once the user has logged out must start nothing.
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, lastPush());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
