/*
 * Tests of the "my orders" list and the order detail screen. addOrder seeds the backend with
 * orders for user 10001; myOrders opens the list from the menu and waits for its delayed first
 * page. The list wraps its data in a HeaderViewListAdapter, so data, rows and cell read the
 * wrapped adapter, where row i is position i+1 in the ListView that open clicks. The tests cover
 * paging, a failed page and refresh, replies that carry no orders, cancelling and calling from the
 * detail, appraising once, and complaints. Detail screens are started by the test from the intents
 * the home activity recorded, and results are handed back by hand.
 */
package com.zennomex.alt399.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zennomex.alt399.callcar.CallCarTest.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.order.activity.ComplainActivity;
import com.zennomex.alt399.order.activity.OrderDetailActivity;
import com.zennomex.alt399.order.model.OrderModel;

import org.junit.Test;
import org.melmerel.ttframework.requestmodel.AsyncHttpRequestModel;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.Backend;
import backend.Seed;

public class OrdersTest extends AppTestBase {

    @Test
    public void myOrdersRefreshAndPage() {
        // Fifteen orders made about 20000 minutes ago sort after the seeded ones, giving 21 rows:
        // a full first page of 15 and a second page of 6.
        for (int i = 0; i < 15; i++) {
            addOrder(-20000 - i, "-1");
        }
        Activity home = login("zhangwei", "zw123456");
        CustomRefreshListView list = myOrders(home);
        assertEquals(15, rows(list));
        // Newest first; the most recent seeded order tops the list.
        assertEquals("50006", cell(list, 0, R.id.tv_order_id));
        assertEquals("未接单", cell(list, 0, R.id.tv_order_status));
        // The distance is shown with one decimal place.
        assertEquals("距离131.0公里", cell(list, 0, R.id.tv_distance));
        assertEquals("已评价", cell(list, 4, R.id.tv_order_status));

        // the next page fails to come: scrolling again asks for it again
        AsyncHttpRequestModel.setBaseUrl("http://127.0.0.1:1");
        try {
            scrollToEnd(list);
            until(() -> "连接服务器超时，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AsyncHttpRequestModel.setBaseUrl(backend.baseUrl());
        }
        // Scrolling back to the top first, so the next scroll to the end counts as a new scroll
        // and sends a request.
        list.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // scrolled to the end: the second page, the last
        int served = backend.replied;
        scrollToEnd(list);
        untilServed(served + 1);
        // The offset is the number of rows already shown, 15.
        assertEquals("15", backend.calls.get(backend.calls.size() - 1).params.get("offset"));
        // 15 rows plus the 6 of the second page.
        assertEquals(21, rows(list));
        int asked = backend.calls.size();
        scrollToEnd(list);
        // The second page was the last, so scrolling to the end again sends no request at all.
        assertEquals(asked, backend.calls.size());

        // pulled down: the first page again, with an order made meanwhile
        Seed.Order made = addOrder(0, "0");
        list.pullToRefresh();
        untilServed(served + 2);
        // A refresh replaces the 21 rows with a first page of 15.
        assertEquals(15, rows(list));
        assertEquals(made.orderId, cell(list, 0, R.id.tv_order_id));
    }

    @Test
    public void repliesWithoutOrdersLeaveTheScreensAsTheyAre() {
        Activity home = login("zhangwei", "zw123456");
        Backend.Api server = backend.apis.get("mc.callcar.myOrders");
        try {
            // an error other than the session's, with no data
            backend.apis.put("mc.callcar.myOrders", call -> {
                // An error code other than the session one, and retData set to null, so the reply
                // has no data at all.
                Backend.Reply busy = Backend.Reply.fail("0002", "系统繁忙");
                busy.retData = null;
                return busy;
            });
            // The list stays empty and nothing else happens.
            assertEquals(0, rows(myOrders(home)));
            // the order asked for is not in the reply's list
            backend.apis.put("mc.callcar.myOrders", call -> Backend.Reply.ok(null));
            int served = backend.replied;
            OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderId", "50006"));
            untilServed(served + 1);
            // The detail leaves its order id empty rather than failing.
            assertEquals("", text(detail, R.id.tv_order_id));
        } finally {
            backend.apis.put("mc.callcar.myOrders", server);
        }
    }

    @Test
    public void detailCancelsAWaitingOrderAndCallsTheDriver() throws Exception {
        // Made now, so it is the newest order, row 0, and 50006 moves to row 1.
        Seed.Order taken = addOrder(0, "0");
        Activity home = login("zhangwei", "zw123456");
        CustomRefreshListView list = myOrders(home);

        IntentForResult asked = open(home, list, "50006");
        OrderDetailActivity detail = start(OrderDetailActivity.class, asked.intent);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_cancel_order).getVisibility());
        assertEquals("等待司机接单", text(detail, R.id.tv_no_order));
        // Opened before a driver takes the order, so this screen still offers cancel.
        OrderDetailActivity stale = start(OrderDetailActivity.class, open(home, list, taken.orderId).intent);
        // Driver 20005 accepts, so the backend's status for this order becomes 1.
        CallCarTest.driverAnswers(taken.orderId, "20005", "1");

        int served = backend.replied;
        detail.findViewById(R.id.tv_cancel_order).performClick();
        untilServed(served + 1);
        assertEquals("-1", backend.seed.orders.get("50006").status);
        // After a cancel, the detail closes with a result.
        assertTrue(detail.isFinishing());
        // The result goes back to the home activity, which reloads the list; that is the second
        // reply.
        shadowOf(home).receiveResult(asked.intent, shadowOf(detail).getResultCode(), null);
        untilServed(served + 2);
        // Row 1 is 50006, since row 0 is the order made above; it now shows the closed state.
        assertEquals("交易关闭", cell(list, 1, R.id.tv_order_status));

        // a driver took it meanwhile: no longer cancelled
        stale.findViewById(R.id.tv_cancel_order).performClick();
        untilServed(served + 3);
        // The backend refuses the stale cancel because a driver has accepted, and the status stays
        // 1.
        assertEquals("司机已接单，不能取消订单", ShadowToast.getTextOfLatestToast());
        assertEquals("1", taken.status);

        OrderDetailActivity withDriver = start(OrderDetailActivity.class, open(home, list, "50003").intent);
        withDriver.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(withDriver).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call button dials the driver's phone for this order.
        assertEquals("tel:13905931002", call.getDataString());
    }

    @Test
    public void appraisesTheDriverOnce() {
        Activity home = login("zhangwei", "zw123456");
        CustomRefreshListView list = myOrders(home);
        OrderDetailActivity detail = start(OrderDetailActivity.class, open(home, list, "50003").intent);
        // A second screen for the same order, opened before either one appraises.
        OrderDetailActivity again = start(OrderDetailActivity.class, open(home, list, "50003").intent);

        View stars = detail.findViewById(R.id.rtb_grade);
        // A tap at 70% of the rating bar's width; the backend is expected to store it as a score
        // of 80.
        tap(stars, stars.getWidth() * 0.7f);
        int served = backend.replied;
        detail.findViewById(R.id.bt_appraise).performClick();
        untilServed(served + 1);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已评价", text(detail, R.id.bt_appraise));
        assertFalse(detail.findViewById(R.id.bt_appraise).isEnabled());
        assertEquals("80", backend.seed.orders.get("50003").driverScores);

        // a second appraisal, from a screen opened before the first
        again.findViewById(R.id.bt_appraise).performClick();
        untilServed(served + 2);
        assertEquals("该订单已评价", ShadowToast.getTextOfLatestToast());
        // The second appraisal is refused and the stored score stays 80.
        assertEquals("80", backend.seed.orders.get("50003").driverScores);

        OrderDetailActivity expired = start(OrderDetailActivity.class, open(home, list, "50001").intent);
        // An expired order shows the expired text on a disabled appraise button.
        assertEquals("订单已过期，不可评价", text(expired, R.id.bt_appraise));
        assertFalse(expired.findViewById(R.id.bt_appraise).isEnabled());
    }

    @Test
    public void complainsAboutTheDriver() {
        Activity home = login("zhangwei", "zw123456");
        CustomRefreshListView list = myOrders(home);
        OrderDetailActivity detail = start(OrderDetailActivity.class, open(home, list, "50003").intent);
        detail.findViewById(R.id.btn_complain).performClick();
        ComplainActivity complain = (ComplainActivity) next(detail);
        EditText content = (EditText) complain.findViewById(R.id.et_complain);
        // The hint is built from the order id and the driver's name.
        assertEquals("对叫车订单,50003(司机：林志强)的投诉", content.getHint().toString());

        complain.findViewById(R.id.btn_complain_submit).performClick();
        // An empty complaint is refused with a toast, and nothing is sent.
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        content.setText("司机绕路");
        int served = backend.replied;
        complain.findViewById(R.id.btn_complain_submit).performClick();
        untilServed(served + 1);
        assertEquals("投诉成功，稍后工作人员将接入处理", ShadowToast.getTextOfLatestToast());
        assertTrue(complain.isFinishing());
        Map<String, String> item = backend.seed.feedback.get(0);
        assertEquals("50003", item.get("orderId"));
        // Complaints about car-call orders are filed with order type 1.
        assertEquals("1", item.get("orderType"));
        assertEquals("用户投诉", item.get("moduleType"));
        assertEquals("司机绕路", item.get("content"));
    }

    /** An order of zhangwei's, made the given minutes from now (negative: earlier). */
    private static Seed.Order addOrder(int minutes, String status) {
        Seed.Order o = new Seed.Order();
        // The counter is raised before use, so the id is one past the last issued and
        // CallCarTest.newestOrder finds this order.
        o.orderId = String.valueOf(++backend.seed.orderSeq);
        o.passenger = "10001";
        o.status = status;
        // Seed.time takes minutes from now; the start is set 10 minutes after creation.
        o.createTime = Seed.time(minutes);
        o.startTime = Seed.time(minutes + 10);
        o.fromEdited = "公司总部";
        o.toEdited = "宁德火车站";
        backend.seed.orders.put(o.orderId, o);
        return o;
    }

    /** The menu's 我的订单, once its first page has come. */
    private static CustomRefreshListView myOrders(Activity home) {
        // The reply count before the click, so untilServed waits for the first page only.
        int served = backend.replied;
        home.findViewById(R.id.tv_menu_order).performClick();
        // the list asks for its first page half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        untilServed(served + 1);
        return (CustomRefreshListView) home.findViewById(R.id.lv_my_order);
    }

    /** Taps the order's row; returns the detail screen it asks for. */
    private static IntentForResult open(Activity home, CustomRefreshListView list, String orderId) {
        ListView rows = list.getRefreshableView();
        for (int i = 0; i < rows(list); i++) {
            if (((OrderModel) data(list).getItem(i)).getOrderId().equals(orderId)) {
                // Row i of the data is position i+1 in the ListView, one past the pull-to-refresh
                // header.
                rows.performItemClick(rows, i + 1, i + 1);
                // The row click starts the detail for a result; the recorded request is returned
                // for the caller to start.
                return shadowOf(home).getNextStartedActivityForResult();
            }
        }
        // The order is not among the rows loaded so far.
        throw new AssertionError("no order " + orderId);
    }

    private static ListAdapter data(CustomRefreshListView list) {
        // Unwraps the header adapter, so positions count data rows only.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static int rows(CustomRefreshListView list) {
        return data(list).getCount();
    }

    /** The text the row shows in the view. */
    private static String cell(CustomRefreshListView list, int row, int id) {
        // Builds a fresh row view from the adapter, so rows that are off screen can be read too.
        return ((TextView) data(list).getView(row, null, list.getRefreshableView()).findViewById(id)).getText().toString();
    }

    private static void scrollToEnd(CustomRefreshListView list) {
        ListView rows = list.getRefreshableView();
        // The last position of the list's own adapter, footer included, which is what triggers
        // loading more.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        // 100 ms of main-looper time lets the scroll handling run and send its request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same moment and place make a tap at x, 5 pixels from the top.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
