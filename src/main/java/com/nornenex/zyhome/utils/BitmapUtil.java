/*
 * Fetches an image over HTTP through the connection that PayTools.open returns and decodes it to a
 * Bitmap.
 */
package com.nornenex.zyhome.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornenex.zyhome.http.PayTools;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class BitmapUtil {

    /** 下载网络图片，失败时返回 null */
    public static Bitmap getHttpBitmap(String url) {
        try {
            HttpURLConnection conn = PayTools.open(url);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from opening the connection, gives null. BitmapFactory
            // also returns null for data it cannot decode.
            return null;
        }
    }
}
