/*
 * Shows update prompt dialogs with a fixed title and the caller's message.
 */
package com.zennomex.alt399.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * APP更新工具类
 */

public class AppUpateUtil {
    /**
     * The only button is upgrade, and its click listener has an empty body, so tapping it just
     * closes the dialog.
     */
    public static void showMustUpdate(final Context context,String msg){
        AlertDialog.Builder builder =  new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    /**
     * Adds a cancel button wired to the caller's listener, so the caller decides what declining
     * the update does.
     */
    public static void showIfNeccesary(final Context context, String msg, DialogInterface.OnClickListener cancelListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton("取消",cancelListener);
        builder.show();
    }
}
