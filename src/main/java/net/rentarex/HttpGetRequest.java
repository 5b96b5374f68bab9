/*
 * Runs one HTTPS GET request and returns its status code and body. The params map becomes an
 * encoded query string appended to the URL. Headers added through addHeader are sent as request
 * properties. The response body is read as UTF-8 text. The stream and the connection are closed in
 * a finally block whether or not the request succeeds. The URL must use https, because the
 * connection is cast to HttpsURLConnection.
 */
package net.rentarex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.logging.AppLogger;

/**
 * <p>通过HttpURLConnction下载网络字符串
 *
 */

public class HttpGetRequest {

    private final String url;
    /**
     * Used as a String-to-String map when the query is built.
     */
    private final Map params;
    private final Map headers;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        // Starts empty; addHeader returns this, so headers can be chained before execute.
        this.headers = new HashMap();
    }

    private String buildQuery(Map<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        // 请先拼接一个
        Map.Entry<String, String> entry = iterator.next();
        // Keys are appended as they are, and only values are URL-encoded. For example, {q: "a b"}
        // gives q=a+b, and a null value gives q=.
        builder.append(entry.getKey())
                .append("=").append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        // 再拼接剩下的
        while (iterator.hasNext()) {
            entry = iterator.next();
            builder.append("&").append(entry.getKey())
                    .append("=").append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }
        return builder.toString();
    }

    private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);
        if (query.isEmpty()) {
            return url;
        }
        // With "…?x=1" the result is "…?x=1&q=a". With "…?x=1&" the query is appended directly, so
        // no second & is added.
        if (url.contains("?")) {
            url += !url.endsWith("&") ? '&' + query : query;
        } else {
            url += '?' + query;
        }
        return url;
    }

    private String readStream(InputStream input) throws IOException {
        String encoding = "UTF-8";
        BufferedReader in = new BufferedReader(new InputStreamReader(input, encoding));
        char[] buffer = new char[8192];
        int bytesRead;
        StringBuilder sb = new StringBuilder();
        // Reads in chunks of up to 8192 characters until end of stream and appends only the count
        // actually read.
        while ((bytesRead = in.read(buffer)) != -1) {
            sb.append(buffer, 0, bytesRead);
        }
        return sb.toString();
    }

    /**
     * 执行网络请求
     *
     * @return 服务器响应的内容
     * @throws IOException
     */
    public HttpResponse execute() throws IOException {
        HttpsURLConnection conn = null;
        InputStream in = null;
        int code = 0;
        String content = null;
        try {
            String url = appendQuery(this.url, this.params);
            AppLogger.getInstance().info("GET Request URL: " + url);
            conn = (HttpsURLConnection) new URL(url).openConnection();

            // 设置超时
            conn.setReadTimeout(10000);
            // Both connect and read time out after 10 seconds, and the timeout surfaces as an
            // IOException from execute.
            conn.setConnectTimeout(10000);

            conn.setRequestMethod("GET");
            // Header keys and values are cast to String, so addHeader is the only expected way to
            // fill this map.
            for (Object o : this.headers.entrySet()) {
                Map.Entry en = (Map.Entry) o;
                conn.addRequestProperty((String) en.getKey(), (String) en.getValue());
            }
            conn.connect();
            // For status codes of 400 and up, getInputStream throws, so execute propagates an
            // IOException instead of returning that code.
            code = conn.getResponseCode();
            in = conn.getInputStream();
            if (in != null) {
                content = readStream(in);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when no exception was thrown; content stays null if no stream was returned.
        return new HttpResponse(code, content);
    }

    public HttpGetRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }
}
