/*
 * Observer that, on each change, reads the newest inbox SMS and puts its first standalone 4- to
 * 6-digit number into the given EditText on the UI thread. No message, no body or no match fills
 * nothing.
 */
package com.zennomex.alt399.login.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收到短信时，把收件箱最新一条短信中的验证码（4 到 6 位数字）填入验证码输入框。
 */
public class ReadSmsContent extends ContentObserver {

    /**
     * The lookarounds reject digits that are part of a longer run: "code 12345." gives 12345,
     * while a 7-digit run gives no match.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private Activity mActivity;
    private EditText mEditText;

    public ReadSmsContent(Handler handler, Activity activity, EditText editText) {
        super(handler);
        this.mActivity = activity;
        this.mEditText = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final String code = readNewestCode();
        if (code == null) {
            return;
        }
        // onChange can run on the handler's thread, so the text and cursor are set on the UI
        // thread, with the cursor placed after the code.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditText.setText(code);
                mEditText.setSelection(code.length());
            }
        });
    }

    private String readNewestCode() {
        Cursor cursor = null;
        try {
            cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String body = cursor.getString(cursor.getColumnIndex("body"));
            if (body == null) {
                return null;
            }
            Matcher matcher = CODE_PATTERN.matcher(body);
            return matcher.find() ? matcher.group() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
