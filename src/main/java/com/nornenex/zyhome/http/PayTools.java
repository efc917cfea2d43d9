/*
 * Sends the app's HTTP requests and turns each IOException into the string "err". GET calls append
 * a ready-made query to the URL, while POST calls take either a ready body or a map that is
 * form-encoded first. Every request opens through open, which rewrites and escapes the address
 * with serverUrl and sets timeouts. Every response goes through readBody, which rejects non-2xx
 * status, reads the body as UTF-8 and disconnects. One instance is shared through getInstance; it
 * holds no state and does not keep the context.
 */
package com.nornenex.zyhome.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 访问服务器的工具类，请求失败时返回 "err"
 */
public class PayTools {

    /**
     * Created on first use; the synchronized getInstance prevents two threads from each creating
     * one.
     */
    private static PayTools instance;

    public PayTools(Context context) {
    }

    public static synchronized PayTools getInstance(Context context) {
        if (instance == null) {
            instance = new PayTools(context);
        }
        return instance;
    }

    /**
     * 实际请求的地址：设置了系统属性 zyhome.server（如 http://127.0.0.1:8009）时，
     * 用它替换 url 的协议、主机和端口；url 中不合法的字符（空格、非 ASCII 等）转成 %XX，其余不变
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("zyhome.server");
        if (server != null && !server.equals("")) {
            int path = url.indexOf('/', url.indexOf("://") + 3);
            url = server + (path == -1 ? "" : url.substring(path));
        }
        StringBuilder sb = new StringBuilder();
        // Escaping works on UTF-8 bytes, so one non-ASCII character becomes several %XX groups,
        // while "a b" becomes "a%20b".
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // Bytes up to and including space, DEL and above, and the listed characters are
            // escaped. '%', '&', '?' and '=' pass through, so an existing query stays intact.
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    public String sendMessageToServerByGet(String url, String info) {
        try {
            // info is appended as is, so callers start it with "?".
            HttpURLConnection conn = open(url + info);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "err";
        }
    }

    public String sendMessageToServerByPost(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // '&' goes only between pairs; an empty map gives an empty body.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            return "err";
        }
        return sendMessageToServerByPost(url, body.toString());
    }

    public String sendMessageToServerByPost(String url, String info) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(info.getBytes(StandardCharsets.UTF_8));
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "err";
        }
    }

    /** 按服务器设置打开到 url 的连接；UploadImage 和 BitmapUtil 也经由这里 */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        // 10 s to connect and 20 s to read. UploadImage raises the read timeout to 30 s after
        // calling this.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        return conn;
    }

    /** 读出响应内容（UTF-8）；状态码不是 2xx 时抛出 IOException */
    public static String readBody(HttpURLConnection conn) throws IOException {
        try {
            // Integer division keeps only the status class: 204 gives 2 and passes, while 404
            // gives 4 and throws. Callers catch the exception and return "err".
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } finally {
            // Runs whether the read succeeded or threw, so the connection is always released.
            conn.disconnect();
        }
    }
}
