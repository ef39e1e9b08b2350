/*
 * Tests the message centre fragment shown inside the home page: loading and paging the list,
 * opening a message, deleting, marking read, pull-to-refresh, a reply that arrives after the user
 * left, and the unread badge. home() sets the home field that the instance helpers read, so each
 * test calls it first. The list helpers reach the message rows through the header wrapper's inner
 * adapter, find rows by title, and advance the main looper's clock to fire the fragment's delayed
 * load before waiting for its request. Message state is checked on both sides: title colour on
 * screen and the readBy and deletedBy sets in the backend seed.
 */
package com.zennomex.alt399.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.main.activity.MainFuncFragment;
import com.zennomex.alt399.userinfo.activity.NotifySmsDetailActivity;
import com.zennomex.alt399.userinfo.activity.NotifySmsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.UserApis;

/** The message centre: list, paging, open, delete, mark read; the unread mark on the home page. */
public class MessagesTest extends AppTestBase {
    /**
     * Staff id of the logged-in account, matched against each seeded message's readBy and
     * deletedBy sets and used as the recipient of published messages.
     */
    private static final String ME = "10001";

    /**
     * Null until home() runs; openMessages, reloaded and click all read it.
     */
    private HomePageActivity home;

    /** Logs in and waits for the home page's unread count. */
    private HomePageActivity home() {
        home = (HomePageActivity) login("zhangwei", "zw123456");
        untilServed(2);
        return home;
    }

    /** Opens the message centre from the menu and waits for its first page. */
    private ListView openMessages() {
        home.getSlidingMenu().getMenu().findViewById(R.id.ll_menu_message).performClick();
        // Idling lets the menu click swap in the message fragment before reloaded() starts
        // counting calls.
        shadowOf(Looper.getMainLooper()).idle();
        return reloaded();
    }

    /** The list after the fragment's (re)load, which starts 200 ms after it (re)builds the list. */
    private ListView reloaded() {
        int served = backend.calls.size();
        // The call count is taken first so the wait covers only this load. 250 ms of looper time
        // passes the load's delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        untilServed(served + 1);
        // Looked up each time, so the list returned is the one present after the fragment rebuilds
        // it.
        NotifySmsFragment fragment = (NotifySmsFragment) home.getFragmentManager().findFragmentById(R.id.fl_main_content);
        return ((CustomRefreshListView) fragment.getView().findViewById(R.id.notify_sms_customrefresh_listview))
                .getRefreshableView();
    }

    private static ListAdapter rows(ListView list) {
        // The wrapped adapter leaves out header and footer rows, so index 0 is the first message.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            // A null convertView makes each call build a fresh row from the adapter's current
            // data, so titles reflect the latest state.
            titles.add(((TextView) rows(list).getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static int titleColour(ListView list, String title) {
        // The title must be in the list: indexOf returns -1 when it is missing.
        return ((TextView) rows(list).getView(titles(list).indexOf(title), null, list).findViewById(R.id.tv_title))
                .getCurrentTextColor();
    }

    /** Taps the row as the user does (the row handles its own taps). */
    private static void tap(ListView list, String title, int replies) {
        int served = backend.calls.size();
        rows(list).getView(titles(list).indexOf(title), null, list).performClick();
        untilServed(served + replies);
    }

    /** Scrolls from the top to the end of the list, which loads the next page. */
    private static void scrollToEnd(ListView list) {
        int served = backend.calls.size();
        // Jumping to the top and idling before jumping to the last row makes the move to the end a
        // fresh scroll that reaches the list's load-more handling each time.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
        untilServed(served + 1);
    }

    private void click(int id, int replies) {
        int served = backend.calls.size();
        home.findViewById(id).performClick();
        untilServed(served + replies);
    }

    @Test
    public void messagesListPageOpenDeleteAndMarkRead() {
        home();
        ListView list = openMessages();
        // The first page holds 15 messages. One scroll to the end adds two, giving 17, and another
        // scroll finds nothing and shows the no-more-messages toast.
        assertEquals(15, rows(list).getCount());
        assertEquals("消防演练通知", titles(list).get(0));
        scrollToEnd(list);
        assertEquals(17, rows(list).getCount());
        assertEquals("国庆节放假通知", titles(list).get(16));
        scrollToEnd(list);
        assertEquals("暂无更多消息!", ShadowToast.getTextOfLatestToast());

        // Before the tap this title has this colour, and after the tap it is black, matching ME
        // being added to the message's readBy set on the backend.
        assertEquals(0xFFBCBCBC, titleColour(list, "账号安全提醒"));
        tap(list, "账号安全提醒", 1);
        assertTrue(backend.seed.messages.get("70011").readBy.contains(ME));
        assertEquals(Color.BLACK, titleColour(list, "账号安全提醒"));
        // The detail screen is started from home, since the list lives in home's fragment. It
        // shows the tapped title and the seeded message text.
        NotifySmsDetailActivity detail = (NotifySmsDetailActivity) next(home);
        assertEquals("账号安全提醒", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(backend.seed.messages.get("70011").msg, ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());

        // Edit mode is on, and with no row selected delete is refused on the device with a
        // select-first toast.
        home.findViewById(R.id.tv_enter_edit).performClick();
        home.findViewById(R.id.bt_delete).performClick();
        assertEquals("请先选择要删除的消息!", ShadowToast.getTextOfLatestToast());
        tap(list, "生日祝福", 1);
        // Deleting the selected row sends one request, after which the backend lists ME in that
        // message's deletedBy set.
        click(R.id.bt_delete, 1);
        assertTrue(backend.seed.messages.get("70018").deletedBy.contains(ME));
        // The list is fetched again after the delete and is back to 15 rows, without the deleted
        // one.
        list = reloaded();
        assertEquals(15, rows(list).getCount());
        assertFalse(titles(list).contains("生日祝福"));

        assertFalse(backend.seed.messages.get("70004").readBy.contains(ME));
        home.findViewById(R.id.tv_enter_edit).performClick();
        home.findViewById(R.id.tv_select_all).performClick();
        // Select all followed by mark-all-read sends one request. Messages 70004 and 70012 become
        // read, while 70001 stays unread, so only the selected rows are marked rather than every
        // message.
        click(R.id.btn_setAllRead, 1);
        assertTrue(backend.seed.messages.get("70004").readBy.contains(ME));
        assertTrue(backend.seed.messages.get("70012").readBy.contains(ME));
        assertFalse(backend.seed.messages.get("70001").readBy.contains(ME));
    }

    @Test
    public void pullReloadsFromTheNewestAndALeftListIgnoresItsReply() {
        home();
        ListView list = openMessages();
        // Publishes a new message to ME on the backend. The pull reloads from the newest, so the
        // first page still has 15 rows and the new message is on top.
        UserApis.publishMessage(backend, "停电通知", "周六上午九点至十一点停电。", "http://portal.example/notice.htm", ME);
        int served = backend.calls.size();
        ((CustomRefreshListView) home.findViewById(R.id.notify_sms_customrefresh_listview)).pullToRefresh();
        untilServed(served + 1);
        assertEquals(15, rows(list).getCount());
        assertEquals("停电通知", titles(list).get(0));

        // left before a slow reply (an empty page) comes back: the reply shows nothing
        Backend.Api server = backend.apis.get("mc.message.get");
        // Replaces the list handler with one that answers after 300 ms with an OK reply and no
        // data.
        backend.apis.put("mc.message.get", call -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return Backend.Reply.ok(null);
        });
        try {
            // Starts on the main fragment, so the menu click below builds a fresh message
            // fragment.
            home.showMainFuncFragment();
            shadowOf(Looper.getMainLooper()).idle();
            // Toasts are cleared so that any toast caused by the late reply would be the latest.
            ShadowToast.reset();
            int asked = backend.calls.size();
            home.getSlidingMenu().getMenu().findViewById(R.id.ll_menu_message).performClick();
            // Fires the new fragment's delayed load, then leaves for the main fragment before the
            // slow reply can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            home.showMainFuncFragment();
            // First waits until the load request is logged, then until it is served, so the late
            // reply has been handled before the assertions.
            until(() -> backend.calls.size() > asked);
            untilServed(backend.calls.size());
        } finally {
            backend.apis.put("mc.message.get", server);
        }
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fl_main_content) instanceof MainFuncFragment);
        // The empty late reply produced no toast and did not bring the message list back.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadMarkFollowsTheServerCount() {
        home();
        TextView badge = (TextView) home.getSlidingMenu().getMenu().findViewById(R.id.tv_menu_unread_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the unread count from the server, 10 here, and the pointer on the home
        // page is visible as well.
        assertEquals("10", badge.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_unread_num_pointer).getVisibility());

        ListView list = openMessages();
        // Loading the second page first puts every message in the list, so select all and mark
        // read clear all unread messages.
        scrollToEnd(list);
        home.findViewById(R.id.tv_enter_edit).performClick();
        home.findViewById(R.id.tv_select_all).performClick();
        click(R.id.btn_setAllRead, 1);
        reloaded();
        // Going back sends one request, after which both the badge and the pointer are hidden.
        click(R.id.ll_back, 1);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_unread_num_pointer).getVisibility());
    }
}
