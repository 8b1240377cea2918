/*
 * Provides the APK cache directory used by UpdateManager and a blocking download that saves a URL
 * to a fixed file on external storage, then reports the path through a callback.
 */
package com.norvelio.citytag.util.version;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil {


    public static String getPackagePath(Context context) {
        // Gives a path under the app's external cache directory, ending in tag/downapk.
        return context.getExternalCacheDir() + File.separator + "tag/downapk";
    }


    /**
     * Runs on the caller's thread, and Android rejects network access on the main thread, so call
     * it from a worker. I/O errors propagate and skip the listener. On success the listener, which
     * must not be null, gets the path before it is returned.
     */
    public static String download(String path, OnDownListener l) throws Exception {
        URL url = new URL(path);
        URLConnection urlConnection = url.openConnection();
        InputStream inputStream = urlConnection.getInputStream();
        urlConnection.getContentLength();
        //存储路径
        String dirName = Environment.getExternalStorageDirectory() + "/citytag/downdfu/";
        //创建存储路径文件夹
        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        //存储文件，已存在则先删除
        String fileName = dirName + "dfu" + ".hex";
        File checkFile = new File(fileName);
        if (checkFile.exists()) {
            checkFile.delete();
        }
        byte[] bytes = new byte[1024];
        int len;
        // Try-with-resources closes both streams whether the copy succeeds or throws.
        try (inputStream; OutputStream outputStream = new FileOutputStream(fileName)) {
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
        }
        l.downsuccess(fileName);

        return fileName;

    }

    public interface OnDownListener {
        void downsuccess(String fileName);

    }
}
