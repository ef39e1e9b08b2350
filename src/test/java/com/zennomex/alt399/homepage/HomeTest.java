/*
 * Drives the logged-in home page under Robolectric and checks the fragment, activity, dialog or
 * URL that each action produces. The actions are clicking the sliding menu's entries and calling
 * the function page's script bridge by name. Every check reads whatever fragment sits in the main
 * content container after the main looper has been idled, so that work posted by a click has
 * already run. The web-page test covers two things, both inside the home page and in the
 * standalone web activity started with title and URL extras: how the page client treats links, and
 * how the back control behaves with and without web history.
 */
package com.zennomex.alt399.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.activity.CallingCarFragment;
import com.zennomex.alt399.carpool.activity.CarpoolListFragment;
import com.zennomex.alt399.common.activity.CommonWebActivity;
import com.zennomex.alt399.event.activity.EventListFragment;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.luckydraw.activity.LuckyDrawFragment;
import com.zennomex.alt399.main.activity.MainFuncFragment;
import com.zennomex.alt399.needhelp.activity.HelpMainFragment;
import com.zennomex.alt399.order.activity.OrderListFragment;
import com.zennomex.alt399.userinfo.activity.NotifySmsFragment;
import com.zennomex.alt399.userinfo.activity.SuggestionActivity;
import com.zennomex.alt399.userinfo.activity.UserInfoActivity;
import com.zennomex.alt399.userinfo.view.CheckPasswordDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home page, its menu and the function page's bridge; the web pages. */
public class HomeTest extends AppTestBase {

    /**
     * Idles the main looper before looking, so that fragment transactions posted by the last click
     * have run; without it the container could still hold the previous fragment.
     */
    private static Fragment shown(Activity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getFragmentManager().findFragmentById(R.id.fl_main_content);
    }

    /**
     * Reads the header text of whichever fragment is shown; the menu test uses it where it tells
     * sections apart by title rather than by fragment class.
     */
    private static String title(Activity home) {
        return ((TextView) shown(home).getView().findViewById(R.id.header_title_textview)).getText().toString();
    }

    /**
     * Entry views are looked up inside the sliding menu's own view and clicked there.
     */
    private static void menu(HomePageActivity home, int entry) {
        home.getSlidingMenu().getMenu().findViewById(entry).performClick();
    }

    @Test
    public void menuOpensClosesAndShowsEachSection() {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        assertTrue(shown(home) instanceof MainFuncFragment);
        // On the main function page the header's back control opens the sliding menu rather than
        // leaving the activity.
        shown(home).getView().findViewById(R.id.ll_back).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals("张伟", ((TextView) home.findViewById(R.id.tv_menu_user_name)).getText().toString());
        // Picking an entry must both close the menu and replace the content fragment.
        menu(home, R.id.tv_menu_order);
        assertFalse(home.getSlidingMenu().isMenuShowing());
        assertTrue(shown(home) instanceof OrderListFragment);
        menu(home, R.id.ll_menu_message);
        assertTrue(shown(home) instanceof NotifySmsFragment);
        menu(home, R.id.tv_menu_question);
        assertEquals("常见问题", title(home));
        menu(home, R.id.tv_menu_feedback);
        assertEquals("意见反馈", title(home));
        menu(home, R.id.tv_menu_function);
        assertEquals("功能介绍", title(home));
        menu(home, R.id.tv_menu_help);
        assertTrue(shown(home) instanceof HelpMainFragment);
        menu(home, R.id.tv_menu_luckydraw);
        // The lucky draw page is checked through the URL its web view last loaded, whose staffId
        // parameter must be the logged-in user's id.
        assertTrue(shadowOf((WebView) shown(home).getView().findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("staffId=10001"));
        menu(home, R.id.tv_menu_home);
        assertTrue(shown(home) instanceof MainFuncFragment);
        menu(home, R.id.tv_menu_userinfo);
        // This entry starts a separate activity instead of swapping the fragment.
        assertTrue(next(home) instanceof UserInfoActivity);
    }

    @Test
    public void functionPageBridgeOpensEachSection() throws Exception {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        // The bridge returns a JSON string whose loginName and loginUserId must match the account
        // that logged in.
        JSONObject user = new JSONObject((String) callBridge(home, "getUserInfo"));
        assertEquals("zhangwei", user.getString("loginName"));
        assertEquals("10001", user.getString("loginUserId"));
        // Each pair maps a name passed to callOcfunction to the fragment class that the name must
        // show.
        Object[][] sections = {{"Lottery", LuckyDrawFragment.class}, {"EventList", EventListFragment.class},
                {"CarpoolList", CarpoolListFragment.class}, {"CallCar", CallingCarFragment.class}};
        for (Object[] section : sections) {
            // Returning to the main function page before each call keeps each check independent of
            // the fragment that the previous name left behind.
            home.showMainFuncFragment();
            callBridge(home, "callOcfunction", (String) section[0]);
            assertEquals(section[1], shown(home).getClass());
        }
        home.showMainFuncFragment();
        // This name shows no fragment; the latest dialog must be the password check dialog, and it
        // must still be showing.
        callBridge(home, "callOcfunction", "Salary");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckPasswordDialog && dialog.isShowing());
        // This name starts the suggestion screen for a result, so the check reads it from the
        // started-for-result queue.
        callBridge(home, "callOcfunction", "createFeedBack");
        assertEquals(SuggestionActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // callOpenEvent takes a JSON object whose url and title fields must come out as the mURL
        // and mTitle extras of the started activity.
        callBridge(home, "callOpenEvent", "{\"url\":\"file:///android_asset/www/feedbacklist.html\",\"title\":\"活动\"}");
        Intent event = shadowOf(home).getNextStartedActivity();
        assertEquals("活动", event.getStringExtra("mTitle"));
        assertEquals("file:///android_asset/www/feedbacklist.html", event.getStringExtra("mURL"));
    }

    @Test
    public void luckyDrawPageIsTheLoggedInUsers() {
        // One user opens the lucky draw page and then logs out through the user info screen; after
        // a second user logs in, the page must carry the second id, not the first.
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        menu(home, R.id.tv_menu_luckydraw);
        menu(home, R.id.tv_menu_userinfo);
        next(home).findViewById(R.id.btn_exit_login).performClick();
        home = (HomePageActivity) login("lina", "ln654321");
        menu(home, R.id.tv_menu_luckydraw);
        assertTrue(shadowOf((WebView) shown(home).getView().findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("staffId=10002"));
    }

    @Test
    public void webPagesLoadTheirPageAndGoBackHome() {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        menu(home, R.id.tv_menu_question);
        WebView web = (WebView) shown(home).getView().findViewById(R.id.wv_content);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/resource/FAQ_STAFF.htm"));
        // a link to its own site stays in the page; another site and a phone number open outside it
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL on the page's own host and port is loaded into the same web view.
        client.shouldOverrideUrlLoading(web, "http://service.example:9388/resource/FAQ_CAR.htm");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/resource/FAQ_CAR.htm"));
        // A URL on another host leaves the last loaded URL unchanged and starts a VIEW intent
        // carrying that URL.
        client.shouldOverrideUrlLoading(web, "http://other.example/offer.htm");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/resource/FAQ_CAR.htm"));
        Intent outside = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://other.example/offer.htm", outside.getAction() + " " + outside.getDataString());
        // A tel: URL starts a DIAL intent instead.
        client.shouldOverrideUrlLoading(web, "tel:05931234567");
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());
        // The page's settings must keep universal access from file URLs turned off.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // While the web view has history, the back control steps it back once and stays on the
        // page.
        shadowOf(web).setCanGoBack(true);
        shown(home).getView().findViewById(R.id.ll_back_forweb).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With no history left, the same control returns the home page to the main function
        // fragment.
        shadowOf(web).setCanGoBack(false);
        shown(home).getView().findViewById(R.id.ll_back_forweb).performClick();
        assertTrue(shown(home) instanceof MainFuncFragment);

        // The standalone web activity takes its header title from mTitle and the page to load from
        // mURL.
        Intent intent = new Intent().putExtra("mURL", "file:///android_asset/www/feedbacklist.html").putExtra("mTitle", "我的反馈");
        CommonWebActivity page = start(CommonWebActivity.class, intent);
        assertEquals("我的反馈", ((TextView) page.findViewById(R.id.header_title_textview)).getText().toString());
        WebView pageWeb = (WebView) page.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/www/feedbacklist.html", shadowOf(pageWeb).getLastLoadedUrl());
        // The same link rule holds here: another host is not loaded in place but is handed to a
        // VIEW intent.
        shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, "http://other.example/offer.htm");
        assertEquals("file:///android_asset/www/feedbacklist.html", shadowOf(pageWeb).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(pageWeb.getSettings().getAllowUniversalAccessFromFileURLs());
        shadowOf(pageWeb).setCanGoBack(true);
        // The system back key follows the same rule: with history the activity stays open, and
        // without it the activity finishes.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        shadowOf(pageWeb).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
