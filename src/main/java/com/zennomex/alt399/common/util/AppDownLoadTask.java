/*
 * Downloads an update APK in the background while a horizontal progress dialog shows the percent
 * done, then offers to install it. execute takes three strings: the app name used as the file name
 * stem, the download URL, and a force-update flag where "0" means optional. The flag, stored in
 * doInBackground, decides what backing out does: for "0" the user continues from LoadingActivity
 * through changeActivity, otherwise the app exits or returns to login. The file is written to a
 * "399" folder under the app's files directory, and installUpdateApkFile rebuilds that same path.
 */
package com.zennomex.alt399.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.loading.activity.LoadingActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * 下载APP
 */
public class AppDownLoadTask extends AsyncTask<String, String, Boolean> {

    private ProgressDialog progressDialog;
    private Context mContext;
    /**
     * Set in doInBackground and kept empty until then. onPostExecute reuses it to build the
     * install path.
     */
    private String downLoadFileName = "";
    /**
     * Force-update flag taken from param[2]. It stays null until doInBackground runs, and the
     * dialog listeners compare it with "0" or "1".
     */
    private String mForceUpdt;


    /**
     * Builds and shows the progress dialog straight away, so the task must be created on the UI
     * thread with a Context that can host dialogs.
     */
    public AppDownLoadTask(Context context) {
        this.mContext = context;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("升级文件下载");
        progressDialog.setMessage("文件下载中，请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        // Outside touches and the default back handling cannot close the dialog. Back presses are
        // handled by the key listener below.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppDownLoadTask.this.cancel(true);
                if (mForceUpdt.equals("0")) {
                    if (mContext instanceof LoadingActivity) ((LoadingActivity) mContext).changeActivity();
                } else {
                    AltApplication.mApplication.exitAllAndLogin();
                }

            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Acts only on a non-repeated back event. Returning true consumes every key, so
                // the dialog never falls back to its own handling.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    progressDialog.dismiss();
                    // cancel(true) interrupts the background thread. AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    AppDownLoadTask.this.cancel(true);
                    if (mForceUpdt.equals("0")) {
                        if (mContext instanceof LoadingActivity) ((LoadingActivity) mContext).changeActivity();
                    } else {
                        AltApplication.mApplication.exitAllAndLogin();
                    }
                }
                return true;
            }
        });
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... param) {

        // Only param[0] is null-checked. The URL and the flag at indices 1 and 2 must also be
        // supplied, because they are read before the try block.
        if (param[0] != null) {
            String appName = param[0];
            String apkUrl = param[1];
            mForceUpdt = param[2];

            try {
                HttpConnectionWraper wraper = new HttpConnectionWraper(mContext, apkUrl);
                URLConnection conexion = wraper.getConnection();
                conexion.connect();
                // Returns -1 when the server sends no length. The loop below then skips progress
                // updates.
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(conexion.getInputStream());
                downLoadFileName = appName + ".apk";

                // 下载到应用自己的目录：其他应用不能改写安装包，安装程序可以读取
                String dirName = mContext.getFilesDir().getPath() + "/399/";
                File f = new File(dirName);
                if (!f.exists()) {
                    f.mkdir();
                }
                // The folder is made executable for all so other processes can traverse into it.
                // setReadable on the file after the copy completes the access the installer needs.
                f.setExecutable(true, false);
                File targetFile = new File(dirName + downLoadFileName);

                OutputStream output = new FileOutputStream(targetFile);
                // Copies in 20 KB chunks.
                byte data[] = new byte[20 * 1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // 长度未知时不计算进度
                    if (lenghtOfFile > 0) {
                        // Integer percent, for example 1,250,000 of 5,000,000 bytes gives
                        // 125,000,000 / 5,000,000 = 25. total is a long, so total * 100 cannot
                        // overflow for large files.
                        publishProgress(String.valueOf(total * 100 / lenghtOfFile));
                    }
                }
                output.flush();
                output.close();
                input.close();
                targetFile.setReadable(true, false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ljl download exception", e.toString());
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // values[0] is the percent string published in doInBackground, from 0 to 100.
        progressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        if (result) {
            //下载完成，进行安装
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("升级文件下载完成，是否现在进行安装?")
                    .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes a path relative to the files directory. installUpdateApkFile
                            // prefixes getFilesDir, so the path matches where the download was
                            // written.
                            installUpdateApkFile(mContext, "399/" + downLoadFileName);
                            // Ends the process right after starting the installer activity.
                            System.exit(0);
                        }
                    });

            // Only an optional update ("0") gets a later button, which continues from
            // LoadingActivity.
            if (mForceUpdt.equals("0")) {
                builder.setNeutralButton("下次安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mContext instanceof LoadingActivity) ((LoadingActivity) mContext).changeActivity();
                    }
                });
            }
            final AlertDialog dlg = builder.show();
            // Set after show, so neither outside touches nor the default back handling close the
            // dialog. The key listener below decides instead.
            dlg.setCancelable(false);
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                        dlg.dismiss();
                        // Back here tests for "1": "1" exits the app, and any other value
                        // continues from LoadingActivity.
                        if (mForceUpdt.equals("1")) {
                            AltApplication.mApplication.exit();
                        } else {
                            if (mContext instanceof LoadingActivity) ((LoadingActivity) mContext).changeActivity();
                        }
                    }
                    return true;
                }
            });
        } else {
            // A failed download offers a single button that exits the app, whatever the force flag
            // says.
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("文件下载出错，请稍后重试！")
                    .setPositiveButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AltApplication.mApplication.exit();
                        }
                    })
                    .show();
        }


        super.onPostExecute(result);
    }

    /**
     * Opens the file with a view intent of the package-archive MIME type so the system installer
     * handles it. The parameter shadows the field and is relative to the files directory, for
     * example "399/app.apk".
     */
    public void installUpdateApkFile(Context context, String downLoadFileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String downLoadPath = context.getFilesDir().getPath();
        intent.setDataAndType(Uri.fromFile(new File(downLoadPath + "/" + downLoadFileName)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
