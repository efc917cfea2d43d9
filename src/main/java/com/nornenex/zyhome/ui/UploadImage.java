/*
 * Builds a multipart/form-data POST by hand: one part per map entry, then the file's bytes as the
 * part named file, then the closing boundary. The connection comes from PayTools.open, so it gets
 * the same server rewrite and escaping. The response is read by PayTools.readBody, so a non-2xx
 * status, like any IOException, also yields "err".
 */
package com.nornenex.zyhome.ui;

import com.nornenex.zyhome.http.PayTools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 上传图片：multipart/form-data 提交表单字段和文件（字段名 file），返回服务器的响应，失败时返回 "err"
 */
public class UploadImage {

    /**
     * Fixed once per process from the clock at class load. The same value is used in the header
     * and between the parts.
     */
    private static final String BOUNDARY = "----zyhome" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    public static String uploadPost(String url, Map<String, String> params, String filePath) {
        try {
            File file = new File(filePath);
            HttpURLConnection conn = PayTools.open(url);
            // Replaces the 20-second read timeout that open sets, allowing longer for the upload.
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each part is a boundary line, a disposition header, a blank line and the value,
                // with keys and values inserted as given.
                String part = "--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
                        + entry.getValue() + LINE_END;
                out.write(part.getBytes(StandardCharsets.UTF_8));
            }
            String head = "--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END;
            out.write(head.getBytes(StandardCharsets.UTF_8));
            // A missing file throws FileNotFoundException, an IOException, so the result is "err".
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The CRLF ends the file bytes, and the trailing "--" marks this boundary as the last
            // one.
            out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.close();
            return PayTools.readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "err";
        }
    }
}
