/*
 * Downloads an APK on a background thread while a horizontal progress dialog tracks it, then
 * launches the system installer. showDownloadDialog creates the dialog and starts the worker,
 * which reports through mHandler with these messages: DOWN_MAX for the size, DOWN_UPDATE for
 * progress, DOWN_OVER on completion, and DOWN_FAIR with a text on error. The dialog's cancel
 * button sets isStop, which the worker checks after each chunk.
 */
package com.norvelio.citytag.util.version;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.aldaria.library.base.log.L;
import com.norvelio.citytag.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *          下载APK更新类
 *
 */

public class UpdateManager {

    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIR = 3;
    private static final int DOWN_MAX = 4;
    private String filePath = "";
    private Activity _activity;
    private ProgressDialog mProgressDialog;
    private String fileName;
    private String fileUrl;
    private long mLength;
    private boolean isStop = false;
    private Thread thread;
    /**
     * Number of bytes read so far. The worker writes it and the handler reads it to update the
     * bar.
     */
    private int count;
    /**
     * When true, cancelling the download also finishes the activity.
     */
    private boolean isCancelExit = false;


    public UpdateManager(Activity _activity, String fileUrl) {
        this._activity = _activity;
        this.fileUrl = fileUrl;
        filePath = FileUtil.getPackagePath(_activity);
        if (!TextUtils.isEmpty(fileUrl)) {
            // The local name is the URL's last path segment: a URL ending in /files/app-2.apk is
            // saved as app-2.apk inside filePath. With an empty URL, fileName stays null and the
            // worker fails with the URL error message.
            fileName = filePath + "/" + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            Log.d("fileName", fileName);
        }
    }


    /**
     * Call this from the UI thread, because it creates and shows the dialog. Each call starts a
     * new worker thread.
     */
    public void showDownloadDialog(String title, String message, boolean isCancelExit) {
        this.isCancelExit = isCancelExit;
        makeProgreeDialog(_activity, title, message);
        mProgressDialog.show();
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object. The
     * worker's messages are therefore handled there, where touching the dialog is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgressDialog.setProgress(count);
                    break;
                case DOWN_OVER:
                    L.e("启动新apk");
                    mProgressDialog.dismiss();
                    installApk();
                    break;
                case DOWN_FAIR:
                    String str = (String) msg.obj;
                    Toast.makeText(_activity, str, Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    break;
                case DOWN_MAX:
                    // getContentLength gives -1 when the server sends no length, so the bar then
                    // has no meaningful maximum.
                    mProgressDialog.setMax((int) mLength);
                    break;
            }
        }
    };


    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                URL url = new URL(fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                mLength = connection.getContentLength();//文件大小
                mHandler.sendEmptyMessage(DOWN_MAX);
                InputStream in = connection.getInputStream();
                File file = new File(filePath);
                if (!file.exists()) {
                    boolean mk = file.mkdirs();
                    L.d("mkState=" + mk);
                } else {
                    L.d("mkState" + "= 文件存在不创建");
                }
                String name = fileName;
                File oldFile = new File(name);
                if (oldFile.isFile() && oldFile.exists()) {
                    oldFile.delete();
                }
                File newFile = new File(name);
                newFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(newFile);
                count = 0;
                byte[] buffer = new byte[1024];
                // A read that returns 0 or -1 ends the loop and triggers installation. Breaking on
                // isStop skips DOWN_OVER, so a cancelled download is never installed, although the
                // partial file stays on disk.
                for (; ; ) {
                    int len = in.read(buffer);
                    count += len;
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    if (len <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buffer, 0, len);
                    if (isStop) {
                        break;
                    }
                }
                fos.close();
                in.close();
            } catch (MalformedURLException e) {
                // A malformed URL shows a fixed localized message. Other I/O errors show the
                // exception text, which can be null.
                Message message = mHandler.obtainMessage(DOWN_FAIR);
                message.obj = _activity.getResources()
                        .getString(R.string.url_err);
                message.sendToTarget();

            } catch (IOException e) {
                Log.d("IOException", e.toString());
                Message message = mHandler.obtainMessage(DOWN_FAIR);
                message.obj = e.getMessage();
                message.sendToTarget();
            }
        }
    };

    private void installApk() {
        File file = new File(fileName);
        // If the file is missing, the progress dialog has already closed and nothing else happens.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri apkUri =
                    FileProvider.getUriForFile(_activity, "online.findmytag.r1.file_provider", file);
            // 需要添加这句话，否则选择右开会有选项卡没有安装包这个图标
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(
                    Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        }

        _activity.startActivity(intent);
        _activity.finish();
    }

    public ProgressDialog makeProgreeDialog(Context context, String title,
                                            String message) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIcon(null);
        mProgressDialog.setTitle(TextUtils.isEmpty(title) ? null : title);
        mProgressDialog.setMessage(TextUtils.isEmpty(message) ? null : message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back is disabled, so the button is the only way out, and the dialog dismisses itself
        // after the button is clicked. The worker notices isStop only after its next chunk.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cancle),
                new ProgressDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isStop = true;
                        if (isCancelExit) {
                            _activity.finish();
                        }
                    }
                });
        return mProgressDialog;
    }
}
