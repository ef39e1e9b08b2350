/*
 * Exercises the about screen, the feedback flow and the event list after a shared login, checking
 * what the app shows against the local backend's seed data and logged requests. Helpers read a
 * text view, click and wait for a stated number of backend replies, and describe an opened web
 * page as its header title plus the URL its WebView last loaded. The update test changes the
 * seeded upgrade record mid-test, so the same check first finds nothing and then offers a
 * download, which it follows into app storage. The feedback and event tests reach their screens
 * through the page's JavaScript bridge.
 */
package com.zennomex.alt399.userinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonWebActivity;
import com.zennomex.alt399.common.util.FragmentUtil;
import com.zennomex.alt399.event.activity.EventListFragment;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.userinfo.activity.AboutActivity;
import com.zennomex.alt399.userinfo.activity.SuggestionActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** About (version, update check and download, pages), feedback, events. */
public class AboutFeedbackEventsTest extends AppTestBase {

    /** Logs in and waits for the home page's unread count. */
    private static HomePageActivity home() {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        // The 2 is the login request plus the home page's unread-count request. Returning before
        // both are served would leave a reply pending, shifting every call count that later clicks
        // compare against.
        untilServed(2);
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The caller states how many replies the click causes, and the wait ends only once the
     * backend's call log has grown by that many.
     */
    private static void click(Activity activity, int id, int replies) {
        int served = backend.calls.size();
        activity.findViewById(id).performClick();
        untilServed(served + replies);
    }

    /** The web page the activity opened: its title and URL. */
    private static String page(Activity activity) {
        // The cast fails the test unless the activity just opened a CommonWebActivity. The result
        // is title, one space, then URL, so one string comparison checks both.
        CommonWebActivity page = (CommonWebActivity) next(activity);
        return text(page, R.id.header_title_textview) + " " + shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a dialog with no message into the text "null" instead of throwing,
        // so the polling check below can run while other dialogs are still the latest.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensItsPages() throws Exception {
        HomePageActivity home = home();
        home.getSlidingMenu().getMenu().findViewById(R.id.tv_menu_userinfo).performClick();
        Activity centre = next(home);
        centre.findViewById(R.id.ll_setting).performClick();
        AboutActivity about = (AboutActivity) next(centre);
        assertEquals("当前版本:V1.0.9", text(about, R.id.tv_current_version));
        // The update check sends one request; with the seed's default upgrade record it reports
        // that the app is already up to date.
        click(about, R.id.rl_check_update, 1);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.tv_function_introduce).performClick();
        assertEquals("功能介绍 http://portal.example:9388/atl/atlVer/list/staff", page(about));
        about.findViewById(R.id.tv_service_protocol).performClick();
        assertEquals("服务协议 http://portal.example:9388/resource/SIPSA.htm", page(about));
        about.findViewById(R.id.tv_suggest_feedback).performClick();
        assertTrue(next(about) instanceof SuggestionActivity);

        Map<String, String> upgrade = backend.seed.upgrade;
        // Raising both version fields in the seed makes the next check find a newer build. The
        // offer text uses pdtVersion with a V prefix, followed by the seeded description.
        upgrade.put("newVersion", "110");
        upgrade.put("pdtVersion", "1.1.0");
        click(about, R.id.rl_check_update, 1);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本：V1.1.0\n说明：\n修复已知问题", message(offer));
        // The positive button starts the download. The test then polls until the latest dialog is
        // the download-complete prompt that asks whether to install.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("升级文件下载完成，是否现在进行安装?"));
        // kept in the app's own folder, out of shared storage where other apps could replace it
        File apk = new File(about.getFilesDir(), "399/atl399.apk");
        // The saved file's bytes must equal Backend.APK exactly.
        assertArrayEquals(Backend.APK, Files.readAllBytes(apk.toPath()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "399/atl399.apk").exists());
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button declines installing now. Idling the main looper runs the dismissal,
        // after which the dialog is closed, the about screen stays open and no activity was
        // started.
        install.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(install.isShowing());
        assertFalse(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void feedbackFromTheFeedbackPageReachesTheServer() {
        HomePageActivity home = home();
        home.getSlidingMenu().getMenu().findViewById(R.id.tv_menu_feedback).performClick();
        // The current feedback fragment is kept so the end of the test can show that it was
        // replaced by a new instance.
        Fragment feedbackPage = FragmentUtil.yijianFankunFragment;
        // The page's bridge call opens the feedback form in SuggestionActivity, which starts on
        // the category checked next.
        callBridge(home, "callOcfunction", "createFeedBack");
        SuggestionActivity suggestion = (SuggestionActivity) next(home);
        assertEquals("薪资反馈", text(suggestion, R.id.tv_suggestion_cat));
        // Submitting with no text is refused on the device with a please-enter toast, so no reply
        // is awaited.
        suggestion.findViewById(R.id.btn_suggestion_submit).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        suggestion.findViewById(R.id.ll_suggestion_cat).performClick();
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        // Picks adapter position 2 in the category dialog's list, which sets the shown category.
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        assertEquals("叫车反馈", text(suggestion, R.id.tv_suggestion_cat));
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("晚上叫车等待时间太长");
        click(suggestion, R.id.btn_suggestion_submit, 1);
        assertTrue(suggestion.isFinishing());
        Map<String, String> received = backend.seed.feedback.get(0);
        // The backend recorded moduleType MT_CALLCAR for the chosen category, the typed text, and
        // userType 2, joined here with spaces.
        assertEquals("MT_CALLCAR 晚上叫车等待时间太长 2", received.get("moduleType") + " " + received.get("content") + " " + received.get("userType"));
        assertEquals(1, backend.seed.feedback.size());

        // Delivers a cancelled result for the activity home started for a result. Home then builds
        // a fresh feedback fragment and puts it in the main content frame.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(feedbackPage, FragmentUtil.yijianFankunFragment);
        assertSame(FragmentUtil.yijianFankunFragment, home.getFragmentManager().findFragmentById(R.id.fl_main_content));
    }

    /**
     * Native graphics mode gives decoded bitmaps real pixels, which the colour checks below read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eventListShowsEachBannerAndOpensTheEventPage() {
        // The first seeded event gets a link with no query string, to compare with the other
        // event's link, which carries one.
        backend.seed.events.get(0).linkUrl = "http://portal.example:9388/resource/activity/sports.htm";
        HomePageActivity home = home();
        callBridge(home, "callOcfunction", "EventList");
        EventListFragment events = (EventListFragment) home.getFragmentManager().findFragmentById(R.id.fl_main_content);
        int served = backend.calls.size();
        // The list's first load is posted with a delay; advancing 600 ms of main-looper time fires
        // it, and the wait then covers its single request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        untilServed(served + 1);
        ListView list = events.mPullToRefreshListView.getRefreshableView();
        // Header and footer rows are subtracted, leaving the two seeded events.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // each row shows its event's banner, fetched from the server
        ImageView first = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.iv_pic);
        // Adapter positions start at 1 here, past the header row counted above.
        ImageView second = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.iv_pic);
        // Banners arrive asynchronously, so both images must be set before their pixels are read.
        until(() -> first.getDrawable() != null && second.getDrawable() != null);
        // The two rows have different top-left colours, so each row shows its own banner rather
        // than a shared or reused one.
        assertEquals(0xFF43A047, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(0xFFE53935, ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(0, 0));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // This event's URL already has a query, so staffNo is appended after an ampersand and aid
        // is kept. The link set above has no query, so it gets staffNo after a question mark.
        assertEquals("拼车出行月，绿色通勤 http://portal.example:9388/resource/activity/carpool.htm?aid=80002&staffNo=ND0001", page(home));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("员工运动会报名 http://portal.example:9388/resource/activity/sports.htm?staffNo=ND0001", page(home));
    }
}
