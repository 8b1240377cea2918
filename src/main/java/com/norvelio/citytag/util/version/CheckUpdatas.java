/*
 * Decides from a version response whether to offer an update and shows a bottom dialog through
 * DialogUtil, with release notes chosen by system language. Flag "0" gives a dismissible dialog
 * whose confirm button passes the click to the caller's listener. Flag "1" gives a dialog that
 * cannot be dismissed, and its confirm button starts the APK download through UpdateManager
 * itself. goDown starts the same download from the path kept in mResult.
 */
package com.norvelio.citytag.util.version;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.Lang;
import com.norvelio.citytag.R;
import com.norvelio.citytag.bean.VersionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 选择更新，或者强制更新
 *
 */
public class CheckUpdatas {
    private int CHOOES_UPDATA = 0;
    private int FORCE_UPDATA = 1;
    public static boolean ISSHOWDOLOG = false;
    private Activity mContext;
    public String content = "";
    VersionBean mResult;
    View.OnClickListener downloadListener;

    public CheckUpdatas(Activity context, VersionBean result, View.OnClickListener listener) {
        mContext = context;
        // The dialog appears before mResult and downloadListener are assigned. This works only
        // because the button callbacks read those fields later, when a button is clicked.
        upDataBy(result);
        mResult = result;
        downloadListener = listener;
    }

    /**
     * 根据flag判断，走那种更新
     */
    public void upDataBy(VersionBean result) {
        // No dialog appears when the download path is empty or null.
        if (!TextUtils.isEmpty(result.getData().getPath())) {
            // The flag is compared as text, so "0" picks the optional dialog and "1" the forced
            // one. Any other value shows nothing, and a null flag throws NullPointerException.
            if (result.getData().getFlag().equals(CHOOES_UPDATA + "")) {
                chooesDilog(result.getData());
            } else if (result.getData().getFlag().equals(FORCE_UPDATA + "")) {
                forceDilog(result.getData());
            }
        }
    }

    private String getAppNote(VersionBean.DataBean dataBean) {
        // Codes 1 and 3 share the default note, 2 takes the _tc note and 4 the _en note. Any other
        // code returns an empty string, which leaves the dialog body blank.
        switch (Lang.getSystemLanguage()) {
            case 1:
            case 3: {
                return dataBean.getAppnote();
            }
            case 2: {
                return dataBean.getAppnote_tc();
            }
            case 4: {
                return dataBean.getAppnote_en();
            }
        }
        return "";
    }

    /**
     * 选择更新
     */
    private void chooesDilog(VersionBean.DataBean result) {
        Lang.getSystemLanguage();
        // Passing true lets back or an outside tap dismiss the dialog. The first listener, on
        // "no", does nothing beyond the dismissal DialogUtil already does; the second, on "yes",
        // forwards the click to the caller.
        DialogUtil.showOTADialog(mContext, mContext.getResources().getString(R.string.app_updata),
                getAppNote(result), true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadListener.onClick(v);
                    }
                });

    }

    /**
     * Downloads from the saved path. Passing false means cancelling the progress dialog stops the
     * download without finishing the activity.
     */
    public void goDown() {
        new UpdateManager(mContext, mResult.getData().getPath())
                .showDownloadDialog(mContext.getResources().getString(R.string.downing), mContext.getResources().getString(R.string.down_command), false);
    }

    /**
     * 强制更新
     */
    private void forceDilog(VersionBean.DataBean result) {
        // Passing false blocks back and outside taps, so the dialog stays until a button is
        // pressed. Here "no" forwards to the caller's listener and "yes" starts the download with
        // the same arguments goDown uses.
        DialogUtil.showOTADialog(mContext,
                mContext.getResources().getString(R.string.app_updata),
                getAppNote(result), false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadListener.onClick(v);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new UpdateManager(mContext, result.getPath()).showDownloadDialog(mContext.getResources().getString(R.string.downing), mContext.getResources().getString(R.string.down_command), false);
                    }
                });
    }


    /**
     * Returns the target path once it has been set, even if the copy fails after that point. It
     * returns an empty string if the failure comes earlier, such as a malformed URL or a
     * connection error.
     */
    private String download(String urlStr) {
        //保存到本地的文件名称
        String fileName = "";
        try {
            URL url = new URL(urlStr);
            URLConnection urlConnection = url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            int contentLength = urlConnection.getContentLength();
            L.d("ContentValues" + "contentLength = " + contentLength);
            //存储路径
            String dirName = Environment.getExternalStorageDirectory() + "/aldaria/downdfu/";
            //创建存储路径文件夹
            File file = new File(dirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            //存储文件，已存在则先删除
            fileName = dirName + "dfu" + ".zip";
            File checkFile = new File(fileName);
            if (checkFile.exists()) {
                checkFile.delete();
            }
            byte[] bytes = new byte[1024];
            int len;
            OutputStream outputStream = new FileOutputStream(fileName);
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            L.d("ContentValues" + "download-finish");
            outputStream.close();
            inputStream.close();
            return fileName;
        } catch (Exception e) {
            L.d("ContentValues" + e.toString());
        }
        return fileName;
    }
}
