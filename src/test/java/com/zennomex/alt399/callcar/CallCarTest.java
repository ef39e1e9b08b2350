/*
 * End-to-end tests of calling a car from CallingCarFragment, which the home page opens through the
 * web bridge. The main test picks a start and an end, renames the end, books a time and chooses a
 * driver in ChooseDriverActivity, whose result is passed back by hand. It then sends the order and
 * lets the driver accept it over HTTP to the backend, delivering the backend's push to MyReceiver.
 * The other tests cancel while waiting for a driver and check that a send tapped after the
 * countdown runs out creates one order. driverAnswers and text are package-visible and reused by
 * OrdersTest.
 */
package com.zennomex.alt399.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.activity.CallingCarFragment;
import com.zennomex.alt399.callcar.activity.ChooseDriverActivity;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.callcar.model.McDriverModel;
import com.zennomex.alt399.jpush.receiver.MyReceiver;
import com.zennomex.alt399.order.activity.OrderListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.Seed;
import cn.jpush.android.api.JPushInterface;
import thirdpart.wheelview.WheelView;

public class CallCarTest extends AppTestBase {

    @Test
    public void callsACarThatTheChosenDriverTakes() throws Exception {
        Activity home = login("zhangwei", "zw123456");
        View page = callCarPage(home);
        // Waits until the start shows the current-place label before any step touches the page.
        until(() -> text(page, R.id.tv_from).equals("当前位置"));

        // start: the current place, from the place dialog's first row
        page.findViewById(R.id.ll_from).performClick();
        // Row 0 of the place dialog is the current-place row; choosing it fills in the street
        // address.
        click((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.lv_result), 0);
        String here = text(page, R.id.tv_from);
        // The actual text is passed as the message, so a failure shows which address was given.
        assertTrue(here, here.contains("宁川路1号"));

        // end: a place search
        assertFalse(searchEnd(page, "万达", "宁德万达广场").isShowing());
        assertEquals("宁德万达广场", text(page, R.id.tv_to));

        // rename the end; a blank name is refused
        page.findViewById(R.id.tv_edit_to).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_content)).setText(" ");
        edit.findViewById(R.id.btn_set).performClick();
        assertEquals("请输入新地点的名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_content)).setText("万达");
        edit.findViewById(R.id.btn_set).performClick();
        // Only the shown name changes; the order keeps the place name as "to" and the new name as
        // "toEdited", as checked after sending.
        assertEquals("万达", text(page, R.id.tv_to));

        // a booked time: next year
        page.findViewById(R.id.rb_appoint).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) picker.findViewById(R.id.wv_year);
        // Moving the year wheel one item forward gives a time in the following year, so the
        // booking is in the future whatever today's date is.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertFalse(picker.isShowing());
        assertTrue(text(page, R.id.tv_appoint_time).startsWith("预约时间："));

        // a driver: the ones who served me, the recommended batch and another batch
        int served = backend.replied;
        page.findViewById(R.id.bt_choose_driver).performClick();
        IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric only records a start, so the test starts the choose screen itself from the
        // intent the home activity recorded.
        ChooseDriverActivity choose = start(ChooseDriverActivity.class, asked.intent);
        untilServed(served + 2);
        AdapterView<?> history = (AdapterView<?>) choose.findViewById(R.id.gv_drivers);
        AdapterView<?> batch = (AdapterView<?>) choose.findViewById(R.id.gv_all_drivers);
        // Drivers who served this user before, in the backend's order.
        assertEquals(List.of("20002", "20001", "20003"), drivers(history));
        List<String> first = drivers(batch);
        choose.findViewById(R.id.btn_change_drivers).performClick();
        untilServed(served + 3);
        // Another batch must bring at least one different driver or a different order.
        assertNotEquals(first, drivers(batch));
        // The driver at position 1 of the new batch is noted before the click selects it, for
        // checking the order later.
        String driverId = drivers(batch).get(1);
        click(batch, 1);
        choose.findViewById(R.id.ll_call_car).performClick();
        // The choose screen's result code and data are handed back to the home activity by hand,
        // which updates the button text.
        shadowOf(home).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("已选择司机", text(page, R.id.bt_choose_driver));

        // confirm: the order reaches the server, then the wait
        page.findViewById(R.id.bt_call_car).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("宁德万达广场", text(confirm, R.id.tv_end));
        served = backend.replied;
        confirm.findViewById(R.id.btn_send).performClick();
        untilServed(served + 1);
        Seed.Order order = newestOrder();
        // Type 2 here, with a booked time, against type 1 in cancelsWhileWaiting, where no time is
        // booked.
        assertEquals("2", order.orderType);
        // The order is offered to the driver chosen above.
        assertEquals(driverId, order.offeredTo);
        assertEquals("万达", order.toEdited);
        assertEquals("宁德万达广场", order.to);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());

        // the driver takes it; the push ends the wait and opens the order
        driverAnswers(order.orderId, driverId, "1");
        served = backend.replied;
        deliverLastPush();
        // Handling the push makes the app send one request before it closes the waiting dialog.
        untilServed(served + 1);
        assertFalse(waiting.isShowing());
        Activity detail = next(home);
        // The detail screen loads the order asynchronously, so the wait is for its order id to
        // appear.
        until(() -> text(detail, R.id.tv_order_id).equals(order.orderId));
        assertTrue(text(detail, R.id.tv_driver_info).startsWith(order.mcDriver.name));
        // leaving it shows my orders
        detail.onBackPressed();
        // Leaving the detail has to bring up the order list in the home page's content area.
        until(() -> home.getFragmentManager().findFragmentById(R.id.fl_main_content) instanceof OrderListFragment);
    }

    @Test
    public void cancelsWhileWaiting() throws Exception {
        Activity home = login("zhangwei", "zw123456");
        View page = callCarPage(home);
        until(() -> text(page, R.id.tv_from).equals("当前位置"));
        page.findViewById(R.id.bt_call_car).performClick();
        // Calling with no end set is refused with a toast, and no order is sent.
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());

        searchEnd(page, "宁德站", "宁德站");
        page.findViewById(R.id.bt_call_car).performClick();
        int served = backend.replied;
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        untilServed(served + 1);
        Seed.Order order = newestOrder();
        assertEquals("1", order.orderType);
        // The start was never changed, so the order carries the current-place label as its start
        // name.
        assertEquals("当前位置", order.fromEdited);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Back on the waiting dialog cancels the order, which is one more request.
        waiting.onBackPressed();
        untilServed(served + 2);
        assertFalse(waiting.isShowing());
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // Status -1 is the cancelled state.
        assertEquals("-1", order.status);
        // A driver answering after the cancel gets the backend's already-taken-or-closed reply.
        assertTrue(driverAnswers(order.orderId, "20001", "1").contains("订单已被接或已关闭"));
    }

    @Test
    public void sendTappedAsTheCountdownEndsSendsTheOrderOnce() throws Exception {
        Activity home = login("zhangwei", "zw123456");
        View page = callCarPage(home);
        until(() -> text(page, R.id.tv_from).equals("当前位置"));
        searchEnd(page, "宁德站", "宁德站");
        page.findViewById(R.id.bt_call_car).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // the main thread is busy while the countdown runs out: its last ticks wait in the queue
        Thread.sleep(9300);
        int served = backend.replied;
        confirm.findViewById(R.id.btn_send).performClick();
        untilServed(served + 1);
        // The queued ticks and the tap together must produce exactly one create call in the whole
        // call log.
        assertEquals(1, backend.calls.stream().filter(call -> call.apiName.equals("mc.callcar.create")).count());
    }

    /** The home page's function page calls xbr.callOcfunction("CallCar"), as its link does. */
    private static View callCarPage(Activity home) {
        callBridge(home, "callOcfunction", "CallCar");
        // The fragment is swapped in asynchronously after the bridge call, hence the wait.
        until(() -> home.getFragmentManager().findFragmentById(R.id.fl_main_content) instanceof CallingCarFragment);
        return home.getFragmentManager().findFragmentById(R.id.fl_main_content).getView();
    }

    /** Searches the end place and picks the hit with the name, then waits for the route. */
    private static Dialog searchEnd(View page, String keyword, String name) {
        page.findViewById(R.id.ll_to).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_addr)).setText(keyword);
        AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.lv_result);
        // Row 0 is the dialog's current-place row, so the first search hit is at position 1; the
        // wait ends once that hit has the expected name.
        until(() -> found.getItemAtPosition(1) instanceof MapPosition
                && name.equals(((MapPosition) found.getItemAtPosition(1)).getName()));
        click(found, 1);
        // The distance label appears only once a route between start and end has been worked out.
        until(() -> text(page, R.id.tv_distance).startsWith("距离"));
        return search;
    }

    /** What the driver app sends: mc.callcar.updateStatus with userType 1. Returns the reply. */
    static String driverAnswers(String orderId, String driverId, String status) throws Exception {
        // Calls the backend's API endpoint directly, passing the API name in the query string.
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "/atl/api?apiName=mc.callcar.updateStatus")
                .openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // Form fields as the driver app sends them; userType 1 marks the sender as a driver.
            out.write(("userType=1&orderId=" + orderId + "&driverId=" + driverId + "&orderStatus=" + status).getBytes());
        }
        // The reply body is returned so callers can check refusals such as a closed order.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Hands the server's last push to MyReceiver, as the push service does. */
    private static void deliverLastPush() {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // The last recorded push's extras, a JSON string, go in as EXTRA_EXTRA, where the receiver
        // reads them.
        push.putExtra(JPushInterface.EXTRA_EXTRA, (String) backend.pushes.get(backend.pushes.size() - 1).get("extras"));
        new MyReceiver().onReceive(AltApplication.getApplication(), push);
    }

    private static Seed.Order newestOrder() {
        // orderSeq holds the last order id issued, so it is the key of the newest order.
        return backend.seed.orders.get(String.valueOf(backend.seed.orderSeq));
    }

    /** The text of the view with the id in an activity, a dialog or a view. */
    static String text(Object in, int id) {
        // Looks the id up in an Activity, then a Dialog, and otherwise treats the argument as a
        // View; the cast to TextView fails for any other kind of view.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void click(AdapterView<?> list, int position) {
        // The list itself stands in as the clicked view, and the position is used as the row id
        // too.
        list.performItemClick(list, position, position);
        until(() -> true);
    }

    /**
     * Driver ids in the order the grid's adapter holds them, so tests can compare batches and
     * their order.
     */
    private static List<String> drivers(AdapterView<?> grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((McDriverModel) grid.getItemAtPosition(i)).getDriverId());
        }
        return ids;
    }
}
