/*
 * Builds a multipart/form-data body by hand and streams it over HttpURLConnection: one part per
 * text field, then the file's bytes as one octet-stream part, then the closing boundary. The reply
 * is read whole and decoded as UTF-8; a code of 400 or more becomes an IOException carrying that
 * text. BASE_URL is static state shared by every call and prefixed to each path, so it must be set
 * before the first upload.
 */
package cn.zalvotec.base.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file as multipart/form-data to BASE_URL plus a relative path. Blocking; call it off
 * the main thread.
 */
public class FileUpload {

    /**
     * While empty, the path alone must be a full URL.
     */
    public static String BASE_URL = "";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Posts the text fields and the file (under fileField) and returns the response body.
     *
     * @throws IOException when the server cannot be reached or answers with a code of 400 or more
     */
    public static String upload(String path, Map<String, String> fields, String fileField, File file)
            throws IOException {
        // A random UUID makes it unlikely that the boundary also occurs inside the file's bytes.
        String boundary = "----" + UUID.randomUUID().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                if (fields != null) {
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        // Each field part is a boundary line, a disposition header, a blank line,
                        // the value and CRLF; a null value is sent as empty text.
                        write(out, "--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                                + (field.getValue() == null ? "" : field.getValue()) + "\r\n");
                    }
                }
                // The blank line closes the part headers; the file is then streamed in chunks
                // rather than loaded whole into memory.
                write(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                        + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                // The leading CRLF ends the file content and the trailing "--" marks the last
                // boundary.
                write(out, "\r\n--" + boundary + "--\r\n");
            }
            int code = connection.getResponseCode();
            // The error stream may be null; the text is then empty and the exception reads, for a
            // 500, "HTTP 500 ".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    copy(input, body);
                }
            }
            String text = new String(body.toByteArray(), UTF_8);
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + text);
            }
            return text;
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
