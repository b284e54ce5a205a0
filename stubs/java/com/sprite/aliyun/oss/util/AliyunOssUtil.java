// Stand-in for com.sprite.aliyun.oss.util.AliyunOssUtil (an Aliyun OSS helper library, not served
// by Maven Central), a small working replacement written from the project's callers: the file's
// bytes go by HTTP PUT to the app's own server, ApiAddressHelper.getServerAddress() + "oss/" + key,
// and that URL is the uploaded file's URL (the server serves it back on GET). A failed upload
// gives null / onFailure().
package com.sprite.aliyun.oss.util;

import android.content.Context;

import com.fz.ilucky.utils.ApiAddressHelper;
import com.sprite.aliyun.oss.config.Config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliyunOssUtil {

    public interface UploadFileCallback {
        void onSuccess(String url);

        void onFailure();
    }

    private static AliyunOssUtil instance;

    public static synchronized AliyunOssUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AliyunOssUtil();
        }
        return instance;
    }

    /** Uploads the file under key and returns its URL, or null when the upload fails. Blocks. */
    public String putObjectFromLocalFile(String localPath, String key) {
        if (localPath == null || key == null) {
            return null;
        }
        String url = ApiAddressHelper.getServerAddress() + "oss/" + key;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            InputStream in = new FileInputStream(localPath);
            try {
                OutputStream out = conn.getOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                out.close();
            } finally {
                in.close();
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300 ? url : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Uploads an image on a background thread; the callback runs on that thread. */
    public void asyncUploadImageFromLocalFile(final String localPath, final UploadFileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = putObjectFromLocalFile(localPath, Config.getCommunityImageKey());
                if (url != null) {
                    callback.onSuccess(url);
                } else {
                    callback.onFailure();
                }
            }
        }).start();
    }
}
