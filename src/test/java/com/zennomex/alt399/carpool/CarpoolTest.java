/*
 * Tests of the carpool jobs. openList logs in through LoginActivity, starts HomePageActivity from
 * the intent it records, and callList opens the list by invoking the WebView's xbr interface by
 * reflection. openDetail starts CarpoolDetailActivity for a row and waits for its item request.
 * served walks backend.calls forward from mSeen, so each call is matched once, in the order the
 * app sent them, and any request a step was not meant to send makes a later check fail. The mHome,
 * mList and mDetailRequest fields carry the screens from one helper to the next within a test.
 */
package com.zennomex.alt399.carpool;

import static com.zennomex.alt399.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.carpool.activity.CarpoolChooseAboardActivity;
import com.zennomex.alt399.carpool.activity.CarpoolDetailActivity;
import com.zennomex.alt399.carpool.activity.CarpoolPublishActivity;
import com.zennomex.alt399.carpool.activity.CarpoolUserDetailActivity;
import com.zennomex.alt399.carpool.model.CarpoolModel;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.common.widget.HorizontalListView;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.jpush.model.CarpoolMsgModel;
import com.zennomex.alt399.jpush.model.McPushModel;
import com.zennomex.alt399.login.activity.LoginActivity;
import com.zennomex.alt399.order.activity.OrderDetailActivity;
import com.zennomex.alt399.userinfo.activity.UserInfoActivity;

import org.junit.Test;
import org.melmerel.ttframework.requestmodel.AsyncHttpRequestModel;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import backend.Backend;
import backend.Seed;
import thirdpart.wheelview.WheelView;

/** The carpool jobs, each from the home page's function page (xbr.callOcfunction("CarpoolList")). */
public class CarpoolTest extends AppTestBase {
    /**
     * The home activity of the last openList; callList and openDetail work through it.
     */
    private HomePageActivity mHome;
    /**
     * The carpool list view, looked up again after every callList.
     */
    private CustomRefreshListView mList;
    /**
     * The request of the most recent openDetail, so a test can hand the detail's result back to
     * mHome.
     */
    private ShadowActivity.IntentForResult mDetailRequest;
    /**
     * Index into backend.calls of the next call served() will look at; it only moves forward and
     * starts at 0 in each test instance.
     */
    private int mSeen;

    @Test
    public void listRefreshesAndLoadsMorePages() {
        // Three copies of carpool 30014 posted about 20000 minutes ago, so they come after the
        // seeded carpools. That makes 15 rows on the first page and 17 in all.
        for (int i = 0; i < 3; i++) {
            copy("3010" + i, -20000);
        }
        openList("zhangwei", "zw123456");
        assertEquals(15, rowCount());
        // Carpool 30001 has expired, so its row shows the expired mark.
        assertEquals(View.VISIBLE, view(row("30001"), iv_expire).getVisibility());
        assertEquals("2", text(row("30004"), tv_seat_left));
        scroll(true);
        assertEquals("15", served("mc.carpool.list").param("offset"));
        until(() -> rowCount() == 17);
        // Top then end again after the last page; any page request here would be matched first by
        // the served check below and fail it.
        scroll(false);
        scroll(true);
        // Posted now, so it tops the list after the refresh and raises the total to 18.
        copy("30200", 0);
        scroll(false);
        mList.pullToRefresh();
        assertEquals("no more pages past the last; a pull asks for the first", "0", served("mc.carpool.list").param("offset"));
        until(() -> rowCount() == 15 && row("30200") != null);
        scroll(true);
        served("mc.carpool.list");
        until(() -> rowCount() == 18);
        // Back closes the list; opening it again must reset paging, so the next page asks for
        // offset 15 again.
        mHome.onBackPressed();
        callList();
        served("mc.carpool.list");
        until(() -> rowCount() == 15);
        scroll(true);
        assertEquals("opened again, it pages from the start", "15", served("mc.carpool.list").param("offset"));
        until(() -> rowCount() == 18);
        click(mHome, tv_filter);
        // Applying the filter with no options still reloads from offset 0.
        click(ShadowDialog.getLatestDialog(), bt_filter);
        assertEquals("0", served("mc.carpool.list").param("offset"));
        until(() -> rowCount() == 15);
        scroll(false);
        scroll(true);
        assertEquals("a filter pages from its start", "15", served("mc.carpool.list").param("offset"));
        until(() -> rowCount() == 18);
    }

    @Test
    public void loadMoreAsksAgainForAFailedPageAndAReloadDropsTheFilter() {
        for (int i = 0; i < 3; i++) {
            copy("3010" + i, -20000);
        }
        openList("zhangwei", "zw123456");
        // The next page cannot connect.
        AsyncHttpRequestModel.setBaseUrl("http://127.0.0.1:1");
        try {
            scroll(true);
            toast("连接服务器超时，请检查您的网络");
        } finally {
            AsyncHttpRequestModel.setBaseUrl(backend.baseUrl());
        }
        scroll(false);
        // Scrolling again asks for the same failed page; the offset did not move past it.
        scroll(true);
        assertEquals("15", served("mc.carpool.list").param("offset"));
        until(() -> rowCount() == 17);

        click(mHome, tv_filter);
        click(ShadowDialog.getLatestDialog(), cb_two_to_four);
        click(ShadowDialog.getLatestDialog(), bt_filter);
        // The two-to-four-seats box is sent as the range 2:4.
        assertEquals("2:4", served("mc.carpool.list").param("seatRemain"));
        // back from a carpool's detail, the list is reloaded whole, and its next pages too
        CarpoolDetailActivity detail = openDetail("30004");
        click(detail, ll_back);
        shadowOf(mHome).receiveResult(mDetailRequest.intent, shadowOf(detail).getResultCode(), null);
        // The reload after the result is delayed, so a second of looper time is let pass first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty seatRemain shows the filter was dropped by the reload, and the next page below
        // keeps it dropped.
        assertEquals("", served("mc.carpool.list").param("seatRemain"));
        until(() -> rowCount() == 15);
        scroll(false);
        scroll(true);
        assertEquals("", served("mc.carpool.list").param("seatRemain"));
        until(() -> rowCount() == 17);
    }

    @Test
    public void filterBySeatsTimeAndPlace() {
        openList("zhangwei", "zw123456");
        click(mHome, tv_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        // Lets the dialog lay out before its window widths are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the panel spans the screen", mHome.getWindow().getDecorView().getWidth(),
                filter.getWindow().getDecorView().getWidth());
        assertEquals(Gravity.TOP, filter.getWindow().getAttributes().gravity);
        click(filter, cb_two_to_four);
        click(filter, et_start_time);
        // A start 36 hours ahead; the end below is first set to 35 hours ahead, earlier than the
        // start.
        Calendar start = later(36 * 60);
        pick(start);
        click(filter, et_end_time);
        Dialog picker = pick(later(35 * 60));
        // The earlier end is refused with a toast, and the picker stays open for another time.
        toast("截止时间不能小于开始时间");
        assertTrue("a refused time keeps the picker open", picker.isShowing());
        Calendar end = later(100 * 60);
        pick(end);
        type(filter, et_start_place, "公司总部");
        click(filter, bt_filter);
        Backend.Call call = served("mc.carpool.list");
        assertEquals("2:4", call.param("seatRemain"));
        SimpleDateFormat minutes = new SimpleDateFormat("yyyyMMddHHmm");
        // Both times are formatted to the minute with "00" seconds added and joined by a colon.
        // For example, starts at 14:30 and 16:45 give "…143000:…164500".
        assertEquals(minutes.format(start.getTime()) + "00:" + minutes.format(end.getTime()) + "00", call.param("departTime"));
        assertEquals("公司总部", call.param("qFromAddr"));
        // Only these two carpools match all three conditions.
        until(() -> rowCount() == 2 && row("30004") != null && row("30006") != null);
        mList.pullToRefresh();
        assertEquals("a refresh keeps the filter", "2:4", served("mc.carpool.list").param("seatRemain"));
    }

    @Test
    public void publishedCarpoolShowsInTheList() {
        openList("zhangwei", "zw123456");
        click(mHome, bt_publish_carpool);
        ShadowActivity.IntentForResult request = shadowOf(mHome).getNextStartedActivityForResult();
        CarpoolPublishActivity publish = start(CarpoolPublishActivity.class, request.intent);
        type(publish, et_title, "周五下班回家");
        click(publish, ll_from);
        // no location is known yet: the current-place row has no place to give
        ListView places = (ListView) view(ShadowDialog.getLatestDialog(), lv_result);
        // The current-place row is at position 0; the touched view is built from the adapter
        // because the list has none laid out.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        toast("请输入正确的位置");
        choosePlace("宁德站");
        click(publish, ll_to);
        choosePlace("东湖公园");
        // The distance shows once a route between both places has been worked out.
        until(() -> view(publish, tv_distance).getVisibility() == View.VISIBLE);
        click(publish, tv_depart_time);
        pick(later(24 * 60));
        // At most three people.
        type(publish, et_user_max, "3");
        click(publish, bt_publish);
        assertEquals("宁德站", served("mc.carpool.add").param("fromEdit"));
        toast("发布成功");
        assertTrue(publish.isFinishing());
        // The publish result goes back to home, which reloads the list after a delay.
        shadowOf(mHome).receiveResult(request.intent, shadowOf(publish).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        served("mc.carpool.list");
        // carpoolSeq holds the id of the carpool just added.
        String id = String.valueOf(backend.seed.carpoolSeq);
        until(() -> row(id) != null);
        assertEquals("东湖公园", text(row(id), tv_end_place));
    }

    @Test
    public void detailShowsRouteAndMembers() {
        openList("zhangwei", "zw123456");
        CarpoolDetailActivity detail = openDetail("30004");
        assertEquals("公司总部", text(detail, tv_start_place));
        HorizontalListView strip = (HorizontalListView) view(detail, horizontal_listview);
        // Four seats: the owner first, with a mark, then the member, then empty seats.
        assertEquals(4, strip.getChildCount());
        assertEquals("阿伟", text(strip.getChildAt(0), tv_user_name));
        assertEquals(View.VISIBLE, view(strip.getChildAt(0), iv_mark).getVisibility());
        assertEquals("(空位)", text(strip.getChildAt(3), tv_user_name));
        // The management panel shows because the logged-in user owns 30004.
        assertEquals(View.VISIBLE, view(detail, ll_manage_carpoll).getVisibility());
        assertFalse("the route is drawn", map(detail).getOverlays().isEmpty());
    }

    @Test
    public void joinWithBoardingPointPickedOnTheMap() {
        // Carpool 30006 departed an hour ago, so its detail treats it as expired.
        backend.seed.carpools.get("30006").departTime = Seed.time(-60);
        openList("zhangwei", "zw123456");
        click(openDetail("30002"), tv_join);
        // Carpool 30002 has no free seat.
        toast("该车已满位,请选择其他拼车");
        CarpoolDetailActivity expired = openDetail("30006");
        assertEquals(View.GONE, view(expired, tv_join).getVisibility());
        // Tapping a member of an expired carpool only shows a toast; no screen opens.
        tap(expired, 1, false);
        toast("该拼车信息已过期");
        assertNull(shadowOf(expired).getNextStartedActivity());

        CarpoolDetailActivity detail = openDetail("30003");
        click(detail, tv_join);
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        CarpoolChooseAboardActivity choose = start(CarpoolChooseAboardActivity.class, request.intent);
        // Confirming before a point is chosen is refused.
        click(choose, bt_go_abord);
        toast("请选择上车地点");
        // A map click at these coordinates sets the boarding point; the address found for it shows
        // as a toast.
        map(choose).getOnMapClickListener().onMapClick(new LatLng(26.6615, 119.5577));
        toast("东侨经济开发区天湖东路1号");
        click(choose, bt_go_abord);
        assertTrue(choose.isFinishing());
        // The chosen point comes back to the detail as the result, and the detail then sends the
        // join.
        shadowOf(detail).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // The point is sent as latitude and longitude, comma-separated.
        assertEquals("26.6615,119.5577", served("mc.carpool.join").param("boardPos"));
        // The join button turns into the quit button once the user is a member.
        until(() -> "退出".equals(text(detail, tv_join)));
        assertEquals("东侨经济开发区天湖东路1号", backend.seed.carpools.get("30003").members.get(1).boardAddr);
    }

    @Test
    public void memberQuitsAfterConfirming() {
        openList("lina", "ln654321");
        CarpoolDetailActivity detail = openDetail("30004");
        click(detail, tv_join);
        assertEquals("确认退出拼车", text(ShadowDialog.getLatestDialog(), tv_content));
        // Cancelling the confirm dialog must send nothing.
        click(ShadowDialog.getLatestDialog(), btn_cancel);
        click(detail, tv_join);
        click(ShadowDialog.getLatestDialog(), btn_set);
        // The first join call after the cancel is the confirmed one, and type 1 marks a quit.
        assertEquals("the cancelled dialog sent nothing", "1", served("mc.carpool.join").param("type"));
        until(() -> "加入".equals(text(detail, tv_join)));
        // Only one member remains.
        assertEquals(1, backend.seed.carpools.get("30004").members.size());
        // notified checks the last push's alias and that it is the carpool notice for 30004.
        notified("13800000001", "30004");
    }

    @Test
    public void ownerKicksAMemberOut() {
        openList("zhangwei", "zw123456");
        CarpoolDetailActivity detail = openDetail("30004");
        Dialog before = ShadowDialog.getLatestDialog();
        // Long presses on oneself at position 0 and on an empty seat at position 2 must open no
        // dialog.
        tap(detail, 0, true);
        tap(detail, 2, true);
        assertSame("not oneself, not an empty seat", before, ShadowDialog.getLatestDialog());
        // Position 1 is the member 娜娜; a long press there asks whether to kick that member out.
        tap(detail, 1, true);
        assertEquals("是否踢出娜娜", text(ShadowDialog.getLatestDialog(), tv_content));
        click(ShadowDialog.getLatestDialog(), btn_set);
        assertEquals("10002", served("mc.carpool.kickout").param("userId"));
        toast("踢出成功");
        // After the kick, the member's slot shows an empty seat.
        until(() -> "(空位)".equals(text(((HorizontalListView) view(detail, horizontal_listview)).getChildAt(1), tv_user_name)));
        assertEquals(1, backend.seed.carpools.get("30004").members.size());
        notified("13800000002", "30004");
    }

    @Test
    public void ownerDeletesTheCarpool() {
        openList("zhangwei", "zw123456");
        CarpoolDetailActivity expired = openDetail("30001");
        // On expired carpool 30001, delete and call-car are not clickable.
        assertFalse(view(expired, bt_delete_carpool).isClickable());
        assertFalse(view(expired, bt_call_car).isClickable());
        CarpoolDetailActivity detail = openDetail("30005");
        click(detail, bt_delete_carpool);
        served("mc.carpool.delete");
        toast("删除拼车成功");
        assertTrue(detail.isFinishing());
        // The detail's result goes back to home, which reloads the list after a delay.
        shadowOf(mHome).receiveResult(mDetailRequest.intent, shadowOf(detail).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        served("mc.carpool.list");
        // 14 seeded carpools less the deleted 30005.
        until(() -> rowCount() == 13);
        assertNull(row("30005"));
    }

    @Test
    public void ownerCallsACarForAllMembers() {
        openList("zhangwei", "zw123456");
        CarpoolDetailActivity detail = openDetail("30004");
        click(detail, bt_call_car);
        Backend.Call create = served("mc.callcar.create");
        assertEquals("30004", create.param("carpoolId"));
        // Only seats that are taken count, so the owner and one member make 2.
        assertEquals("the owner and one passenger, not the empty seats", "2", create.param("persions"));
        toast("叫车成功，等待司机回应");
        assertTrue(detail.isFinishing());
        // Reopening the carpool shows the status of the new car order.
        assertEquals("未接单", text(openDetail("30004"), tv_order_status));
    }

    @Test
    public void memberDetails() {
        openList("zhangwei", "zw123456");
        CarpoolDetailActivity detail = openDetail("30004");
        // Tapping another member opens that member's details.
        tap(detail, 1, false);
        Activity member = start(CarpoolUserDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("娜娜", text(member, tv_user_name));
        assertEquals("万达广场", text(member, tv_board_addr));
        // Tapping oneself opens one's own user info.
        tap(detail, 0, false);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        tap(detail, 2, false);
        // Tapping an empty seat of a carpool the user is already in only gives a toast.
        toast("你已经加入该拼车");
    }

    @Test
    public void carpoolOrderOpensInOrderDetail() {
        openList("zhangwei", "zw123456");
        CarpoolDetailActivity detail = openDetail("30001");
        assertEquals("未评价", text(detail, tv_order_status));
        Seed.Driver driver = backend.seed.drivers.get("20003");
        // The driver label joins the driver's name and car number.
        assertEquals(driver.name + driver.carInfo.carNo, text(detail, tv_driver));
        // The order link starts the order detail, which the test starts itself from the recorded
        // intent.
        click(detail, ll_calling_car);
        Activity order = start(OrderDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("50001", text(order, tv_order_id));
    }

    /** Logs in, opens the home page and from it the carpool list, and waits for the first page. */
    private void openList(String login, String password) {
        LoginActivity loginActivity = start(LoginActivity.class, new Intent());
        type(loginActivity, et_login_name, login);
        type(loginActivity, et_user_password, password);
        click(loginActivity, btn_login);
        // Waits for the login call, so the home intent has been recorded before it is read.
        served("mc.user.login");
        mHome = start(HomePageActivity.class, shadowOf(loginActivity).getNextStartedActivity());
        callList();
        served("mc.carpool.list");
        // At least one row must be in before the test goes on.
        until(() -> rowCount() > 0);
    }

    /** What the function page's carpool link does; the list asks for its first page 500 ms later. */
    private void callList() {
        // Runs pending main-looper work before the WebView's interface is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The JavaScript interface the home page's WebView registers under the name xbr.
        Object xbr = shadowOf((WebView) view(mHome, wv_content)).getJavascriptInterface("xbr");
        try {
            Method call = xbr.getClass().getMethod("callOcfunction", String.class);
            // getMethod finds only public methods, but the class holding the method may not be
            // public, and then invoking it needs this.
            call.setAccessible(true);
            call.invoke(xbr, "CarpoolList");
        } catch (ReflectiveOperationException e) {
            // A missing method or a failed call fails the test.
            throw new AssertionError(e);
        }
        // 600 ms covers the list's 500 ms delay before its first request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        mList = (CustomRefreshListView) view(mHome, lv_carpool);
    }

    private CarpoolDetailActivity openDetail(String carpoolId) {
        // The position is the list's own, header rows included, and the row view is built fresh
        // from the adapter.
        mList.getRefreshableView().performItemClick(row(carpoolId), position(carpoolId), 0);
        mDetailRequest = shadowOf(mHome).getNextStartedActivityForResult();
        CarpoolDetailActivity detail = start(CarpoolDetailActivity.class, mDetailRequest.intent);
        // Empties the home activity's record of started activities, so later reads see only what
        // the detail starts.
        while (shadowOf(mHome).getNextStartedActivity() != null) {
            // drops the starts so far: what the detail starts is read next
        }
        served("mc.carpool.item");
        // The member strip fills once the item reply has been handled.
        until(() -> ((HorizontalListView) view(detail, horizontal_listview)).getChildCount() > 0);
        return detail;
    }

    private int position(String carpoolId) {
        ListView rows = mList.getRefreshableView();
        // Scans the list's own adapter; header and footer items are not CarpoolModel, so only real
        // rows match.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof CarpoolModel && ((CarpoolModel) item).getCarpoolId().equals(carpoolId)) {
                return i;
            }
        }
        // -1 when the carpool is not among the loaded rows; row() turns this into null.
        return -1;
    }

    /** The row the list shows for the carpool, or null. */
    private View row(String carpoolId) {
        int i = position(carpoolId);
        return i < 0 ? null : mList.getRefreshableView().getAdapter().getView(i, null, null);
    }

    private int rowCount() {
        ListView rows = mList.getRefreshableView();
        // Header and footer items are taken away, so only carpool rows are counted.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    private void scroll(boolean toEnd) {
        ListView rows = mList.getRefreshableView();
        // The first or last position of the list's own adapter, so the footer that loads more is
        // reached.
        rows.setSelection(toEnd ? rows.getAdapter().getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the date picker (the latest dialog) to the time and confirms; returns the picker. */
    private static Dialog pick(Calendar time) {
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] wheels = {wv_year, wv_month, wv_day, wv_hour, wv_minute};
        // Wheel items as the picker counts them: year from 1900, month as Calendar gives it (0 for
        // January), day less one, and hour and minute as they are.
        int[] items = {time.get(Calendar.YEAR) - 1900, time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH) - 1,
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) {
            ((WheelView) view(picker, wheels[i])).setCurrentItem(items[i]);
        }
        click(picker, btn_confirm);
        return picker;
    }

    private static Calendar later(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return time;
    }

    /** Types the keyword in the place dialog (the latest dialog) and picks the first place found. */
    private static void choosePlace(String keyword) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, et_addr, keyword);
        ListView places = (ListView) view(dialog, lv_result);
        // Three rows, with the first hit at position 1 after the current-place row, show the
        // search has come back.
        until(() -> places.getAdapter().getCount() == 3 && text(places.getAdapter().getView(1, null, places), tv_name).equals(keyword));
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) view(activity, bmapView)).getMap();
    }

    /** A tap (or a long press) on a member in the detail's member strip. */
    private static void tap(Activity detail, int i, boolean longPress) {
        HorizontalListView strip = (HorizontalListView) view(detail, horizontal_listview);
        if (longPress) {
            // The long-press listener is called directly with the member's child view.
            strip.getOnItemLongClickListener().onItemLongClick(strip, strip.getChildAt(i), i, i);
        } else {
            strip.performItemClick(strip.getChildAt(i), i, i);
        }
    }

    private static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The view of an activity, a dialog or a view by id. */
    private static View view(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static void click(Object in, int id) {
        view(in, id).performClick();
    }

    private static void type(Object in, int id, String text) {
        ((EditText) view(in, id)).setText(text);
    }

    private static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    /** The last push went to the phone's owner: the carpool notice (type 6) of the carpool, as the app reads it. */
    private static void notified(String phone, String carpoolId) {
        // The most recent push the backend recorded.
        Map<String, Object> push = backend.pushes.get(backend.pushes.size() - 1);
        assertTrue(((String) push.get("alias")).startsWith(phone));
        // The extras are JSON whose extra_key value is the push text that McPushModel reads.
        McPushModel notice = McPushModel.getMcPushByStr((String) new Gson().fromJson((String) push.get("extras"), Map.class).get("extra_key"));
        // Type 6 marks a carpool notice.
        assertEquals("6", notice.getType());
        assertEquals(carpoolId, CarpoolMsgModel.getCarpoolingByStr(notice.getMsg()).getCarpoolId());
    }

    /** Another carpool like 30014, posted minutes from now (negative: earlier). */
    private static void copy(String id, long postMinutes) {
        Gson gson = new Gson();
        // A Gson round trip gives a separate copy, so setting fields on it leaves 30014 as it was.
        Seed.Carpool c = gson.fromJson(gson.toJson(backend.seed.carpools.get("30014")), Seed.Carpool.class);
        c.carpoolId = id;
        c.postTime = Seed.time(postMinutes);
        backend.seed.carpools.put(id, c);
    }

    /** Waits for the next call of the API to reach the server, then lets its reply be handled. */
    private Backend.Call served(String api) {
        // A one-slot array, because the lambda can only capture effectively final locals.
        Backend.Call[] found = new Backend.Call[1];
        until(() -> {
            // The call log is read under the backend's lock, since requests arrive on other
            // threads.
            synchronized (backend) {
                // Stops at the first matching call; mSeen ends one past it, so the next served()
                // starts after it.
                for (; mSeen < backend.calls.size() && found[0] == null; mSeen++) {
                    if (backend.calls.get(mSeen).apiName.equals(api)) {
                        found[0] = backend.calls.get(mSeen);
                    }
                }
            }
            return found[0] != null;
        });
        // Then waits for the replies, so the app's handling of this call's reply can be checked.
        untilServed(0);
        return found[0];
    }
}
