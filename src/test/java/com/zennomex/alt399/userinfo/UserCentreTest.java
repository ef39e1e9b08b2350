/*
 * Drives the user-info screens end to end under Robolectric: each test logs in as the seeded staff
 * member 10001, taps through the app's views and dialogs, and checks the screen (text, toasts,
 * finishing) against the fake backend's recorded calls and seed data. Requests are counted through
 * backend.calls. A step notes its size, acts, then waits with untilServed until the total reaches
 * that size plus the replies it expects. The helpers pick, checkPassword and tapSlip stand in for
 * the user's gestures in the gallery, password and salary flows. The one test that swaps a backend
 * API puts it back in a finally block, so a failing assertion cannot leave the failing handler
 * installed.
 */
package com.zennomex.alt399.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.AppTestBase;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.widget.ColoredRatingBar;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.login.activity.LoginActivity;
import com.zennomex.alt399.userinfo.activity.EnrichInfoActivity;
import com.zennomex.alt399.userinfo.activity.GetSalaryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import backend.Backend;
import backend.Seed;
import cn.jpush.android.api.JPushInterface;
import thirdpart.wheelview.WheelView;

/** User centre and log out, edit the profile, change the avatar, change the bound phone, salary. */
public class UserCentreTest extends AppTestBase {

    /** Logs in and waits for the home page's unread count. */
    private static HomePageActivity home() {
        HomePageActivity home = (HomePageActivity) login("zhangwei", "zw123456");
        // The argument is a running total of served calls, not an increment (click adds its
        // replies to the current size), so this waits for the second call overall.
        untilServed(2);
        return home;
    }

    /**
     * Opens the user-info entry of the home page's sliding menu and returns the screen that click
     * starts.
     */
    private static Activity userCentre() {
        HomePageActivity home = home();
        home.getSlidingMenu().getMenu().findViewById(R.id.tv_menu_userinfo).performClick();
        return next(home);
    }

    /**
     * Works for EditText fields too, since EditText extends TextView; the tests read et_birthday
     * and et_phone this way.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events; nothing is submitted until a button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the call count before clicking, so replies counts only the requests this click causes:
     * with 5 served and replies 1, it waits until 6.
     */
    private static void click(Activity activity, int id, int replies) {
        int served = backend.calls.size();
        activity.findViewById(id).performClick();
        untilServed(served + replies);
    }

    /** Types the password into the check dialog and confirms it. */
    private static void checkPassword(Dialog check, String password) {
        ((EditText) check.findViewById(R.id.et_pwd)).setText(password);
        check.findViewById(R.id.btn_set).performClick();
    }

    @Test
    public void userCentreShowsTheUserAndLogsOut() {
        Activity centre = userCentre();
        // Joins name and staff number so one assertion shows both values when it fails.
        assertEquals("阿伟 ND0001", text(centre, R.id.tv_user_name) + " " + text(centre, R.id.tv_user_staff_no));
        // The rating is a float, so it is compared within 0.001.
        assertEquals(4.0f, ((ColoredRatingBar) centre.findViewById(R.id.rtb_grade)).getRating(), 0.001f);
        // Push must be running before logout, so that the later check shows logout stopped it.
        assertFalse(JPushInterface.isPushStopped(centre));
        centre.findViewById(R.id.btn_exit_login).performClick();
        assertTrue(next(centre) instanceof LoginActivity);
        assertTrue(centre.isFinishing());
        assertTrue(JPushInterface.isPushStopped(centre));
        // Logout must also clear the cached user, not only open the login screen.
        assertNull(AltUserCache.shareInstance().getUserModel());
    }

    @Test
    public void profileEditWithThePickedBirthdayReachesTheServer() {
        // opened with no one logged in, it has nothing to send
        Activity alone = start(EnrichInfoActivity.class, new Intent());
        alone.findViewById(R.id.btn_submit).performClick();
        // Zero recorded calls proves the submit with no user sent nothing; the count starts empty
        // at this point.
        assertEquals(0, backend.calls.size());
        Activity centre = userCentre();
        centre.findViewById(R.id.ll_update_info).performClick();
        Activity enrich = next(centre);
        // The screen is filled from the logged-in user's seed: real name and the 1988-05-06
        // birthday.
        assertEquals("张伟 1988-05-06", text(enrich, R.id.tv_user_name) + " " + text(enrich, R.id.et_birthday));
        type(enrich, R.id.et_nick_name, "伟哥");
        type(enrich, R.id.et_email, "wei@example.com");
        type(enrich, R.id.et_city, "福州");
        enrich.findViewById(R.id.et_birthday).performClick();
        // The latest dialog is the date picker that tapping the birthday field opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_year)).setCurrentItem(1990 - 1900);
        ((WheelView) picker.findViewById(R.id.wv_month)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.wv_day)).setCurrentItem(14);
        picker.findViewById(R.id.btn_confirm).performClick();
        // The wheel indexes are zero-based offsets: year item 90 from 1900 gives 1990, month item
        // 1 gives February, day item 14 gives the 15th, hence 1990-02-15.
        assertEquals("1990-02-15", text(enrich, R.id.et_birthday));
        // One reply is expected: the profile save.
        click(enrich, R.id.btn_submit, 1);
        assertEquals("资料保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(enrich.isFinishing());
        Seed.Staff me = backend.seed.staff("10001");
        // The server keeps the birthday without dashes, so 1990-02-15 arrives as 19900215.
        assertEquals("伟哥 wei@example.com 福州 19900215", me.nickName + " " + me.email + " " + me.city + " " + me.birthday);
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndSet() {
        Activity centre = userCentre();
        centre.findViewById(R.id.ll_update_info).performClick();
        Activity enrich = next(centre);
        // A real 40x30 JPEG, so the screen gets bytes it can decode and upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3399CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Taken before the .gif pick and reused for the later wait, so that count starts before
        // the rejected pick.
        int served = backend.calls.size();
        pick(enrich, "content://media/external/images/media/41.gif", jpeg.toByteArray());
        // Only the file extension differs from the later picks: the same JPEG bytes under a .gif
        // Uri are refused.
        assertEquals("请选择正确的图片格式！", ShadowToast.getTextOfLatestToast());
        // the server refuses to set it: the screen is not left waiting
        Backend.Api server = backend.apis.get("mc.user.setAvatar");
        // Kept above and restored in finally, so the later pick and other tests get the normal
        // handler.
        backend.apis.put("mc.user.setAvatar", call -> Backend.Reply.fail("0001", "头像设置失败"));
        try {
            pick(enrich, "content://media/external/images/media/40", jpeg.toByteArray());
            // The pick costs two requests, one of them the refused setAvatar.
            untilServed(served + 2);
        } finally {
            backend.apis.put("mc.user.setAvatar", server);
        }
        assertEquals("头像设置失败", ShadowToast.getTextOfLatestToast());
        // On failure the progress dialog must be closed, or the screen would stay blocked.
        assertFalse(((CommonActivity) enrich).dialog.isShowing());
        served = backend.calls.size();
        pick(enrich, "content://media/external/images/media/42", jpeg.toByteArray());
        untilServed(served + 2);
        assertEquals("头像设置成功", ShadowToast.getTextOfLatestToast());
        String md5 = backend.seed.staff("10001").headPicMD5;
        // The server stored the file under the hash of the bytes it received, so the uploaded
        // image and the avatar record agree.
        assertEquals(md5, Backend.md5(backend.uploads.get(md5)));
        // The cached user must point at the new avatar too, not only the server.
        assertTrue(AltUserCache.shareInstance().getUserModel().getHeadPicUrl().endsWith(md5));
    }

    @Test
    public void photoTakenWhileTheScreenWasRebuiltBecomesTheAvatar() {
        home();
        // Built through a controller so the same screen can be recreated later.
        ActivityController<EnrichInfoActivity> controller = Robolectric.buildActivity(EnrichInfoActivity.class).setup();
        controller.get().findViewById(R.id.iv_user_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera intent carries the output Uri where the photo will be written.
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // the system rebuilds the screen while the camera is in front
        EnrichInfoActivity enrich = controller.recreate().get();
        // Registered on the rebuilt screen's resolver, after recreation, so the photo is readable
        // when the result arrives.
        shadowOf(enrich.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        int served = backend.calls.size();
        // Null data matches a camera given EXTRA_OUTPUT: the screen must read the photo from the
        // Uri it kept.
        shadowOf(enrich).receiveResult(camera, Activity.RESULT_OK, null);
        untilServed(served + 2);
        assertEquals("头像设置成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the avatar, chooses the gallery, and hands the image back as the gallery would. */
    private static void pick(Activity enrich, String uri, byte[] image) {
        enrich.findViewById(R.id.iv_user_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent pick = shadowOf(enrich).getNextStartedActivityForResult().intent;
        // The gallery is opened with ACTION_GET_CONTENT, so any app that provides content can
        // answer.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The stream is registered before the result is delivered, so the screen can read the
        // image when it handles the result.
        shadowOf(enrich.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(image));
        shadowOf(enrich).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void boundPhoneChangesAfterThePasswordCheck() {
        Activity centre = userCentre();
        centre.findViewById(R.id.ll_security).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        // A wrong password shows a toast and leaves the dialog open, so the same dialog is used
        // for the retry.
        checkPassword(check, "zw000000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        checkPassword(check, "zw123456");
        Activity bind = next(centre);
        type(bind, R.id.et_phone_number, "13911112222");
        click(bind, R.id.btn_get_verify_code, 1);
        // lastSmsCode reads the code the fake backend sent to that number.
        type(bind, R.id.et_verify_code, backend.lastSmsCode("13911112222"));
        type(bind, R.id.et_new_number, "zw654321");
        type(bind, R.id.et_renew_number, "zw654321");
        click(bind, R.id.btn_find_pwd, 1);
        assertEquals("绑定号码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        // The server's record holds the new number, as well as the cached user checked below.
        assertEquals("13911112222", backend.seed.staff("10001").mobilePhone);
        // The salary's SMS code goes to the phone the app keeps.
        assertEquals("13911112222", AltUserCache.shareInstance().getUserModel().getMobilePhone());
    }

    @Test
    public void salarySlipAsksTheSmsCodeOnceThenShowsTheDecryptedDetail() {
        HomePageActivity home = home();
        // The salary flow starts from the home page's bridge call, not from a view click.
        callBridge(home, "callOcfunction", "Salary");
        Dialog check = ShadowDialog.getLatestDialog();
        checkPassword(check, "zw12345");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Counted before the right password, so the wait below covers the request the salary
        // screen makes when it opens.
        int served = backend.calls.size();
        checkPassword(check, "zw123456");
        GetSalaryActivity salary = (GetSalaryActivity) next(home);
        untilServed(served + 1);
        assertEquals("已获取最新薪资", ShadowToast.getTextOfLatestToast());
        // The list holds exactly one slip after the first fetch.
        assertEquals(1, ((ListView) salary.findViewById(R.id.lv_content)).getAdapter().getCount());

        Activity code = tapSlip(salary);
        assertEquals("13800000001", text(code, R.id.et_phone));
        click(code, R.id.btn_get_check_code, 1);
        type(code, R.id.et_check_code, "000000");
        click(code, R.id.btn_submit, 1);
        // A wrong code shows a toast and closes the code screen, so the slip must be tapped again.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isFinishing());

        code = tapSlip(salary);
        click(code, R.id.btn_get_check_code, 1);
        type(code, R.id.et_check_code, backend.lastSmsCode("13800000001"));
        click(code, R.id.btn_submit, 1);
        Activity detail = next(code);
        assertEquals("薪资详情", text(detail, R.id.header_title_textview));
        // The detail shows the HTML of seed salary 1 as loaded into the WebView.
        assertEquals(backend.seed.salaries.get(1).html, shownHtml(detail));
        // Tapping the slip again goes straight to the detail: the SMS code is asked only once.
        assertEquals(backend.seed.salaries.get(1).html, shownHtml(tapSlip(salary)));

        // opened again: nothing new, the slip stays listed once
        served = backend.calls.size();
        GetSalaryActivity again = start(GetSalaryActivity.class, new Intent());
        untilServed(served + 1);
        assertEquals("暂无新的薪资信息", ShadowToast.getTextOfLatestToast());
        // With nothing new from the server, the slip already kept is still listed.
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_content)).getAdapter().getCount());
        // handed out again by the server: still listed once
        backend.seed.staff("10001").salaryGot = null;
        served = backend.calls.size();
        GetSalaryActivity third = start(GetSalaryActivity.class, new Intent());
        untilServed(served + 1);
        assertEquals("已获取最新薪资", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) third.findViewById(R.id.lv_content)).getAdapter().getCount());
    }

    private static String shownHtml(Activity detail) {
        // Reads the HTML last passed to loadDataWithBaseURL, which is how the detail screen shows
        // the slip.
        return shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
    }

    private static Activity tapSlip(GetSalaryActivity salary) {
        ListView list = (ListView) salary.findViewById(R.id.lv_content);
        // Builds row 0's view and clicks position 0, as a tap on the first slip would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(salary);
    }
}
