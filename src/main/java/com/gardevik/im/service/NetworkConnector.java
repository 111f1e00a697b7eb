/*
 * Sends HTTP requests and returns the response body as text, or the string "net_error" when the
 * status is not 200 or the request fails before a status arrives. doPost uses the Apache HTTP
 * client with a form-encoded body, a connect and read timeout of 10 seconds set once in the static
 * block, and gzip unwrapping of the response. sendXml uses HttpURLConnection with a raw UTF-8 XML
 * body. Both pass the response stream to convertStreamToString, which reads it line by line and
 * closes it.
 */
package com.gardevik.im.service;

import com.gardevik.im.util.GsonUtils;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkConnector {

    /**
     * Shared by every client that doPost builds. The static block fills it in before any call can
     * use it.
     */
    private static HttpParams mHttpParams = null;

    static {
        // Value in milliseconds. It serves as both the connect timeout and the socket read
        // timeout.
        int connection_Timeout = 10000;
        mHttpParams = new BasicHttpParams();
        // 设置连接超时时间，也就是在connectionTimeout时间内无法与服务器建立连接，则自动断开
        HttpConnectionParams
                .setConnectionTimeout(mHttpParams, connection_Timeout);
        // 读取数据超时
        HttpConnectionParams.setSoTimeout(mHttpParams, connection_Timeout);
    }

    /**
     * Synchronized on the class, so only one doPost runs at a time across the process. requestType
     * must be exactly "POST" or "GET". The result is the body text, "net_error", or null (see the
     * catch block).
     */
    public synchronized static String doPost(String requestType, String url,
                                             Map<String, String> variables) {
        KLog.json(GsonUtils.mapToJson(variables));
        KLog.e(url);
        // A new client is built for each call and shut down in the finally block, so no pooled
        // connection outlives the call.
        DefaultHttpClient httpclient = new DefaultHttpClient(mHttpParams);
        // 请求参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HttpPost httppost = null;
        HttpGet httpGet = null;
        if ("POST".equals(requestType)) {
            httppost = new HttpPost(url);
        } else if ("GET".equals(requestType)) {
            httpGet = new HttpGet(url);
        }

        if (variables != null) {
            Set<String> keys = variables.keySet();
            for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
                String key = (String) i.next();
                String value = (String) variables.get(key);
                // Entries with a null or blank key or value are dropped. For example,
                // {"a":"1","b":" "} sends only a=1.
                if (key != null && key.trim().length() != 0 && value != null
                        && value.trim().length() != 0) {
                    params.add(new BasicNameValuePair(key, value));
                }
            }
        }

        InputStream in = null;
        int responseCode = 0;
        String responseContent = null;
        try {
            // The form entity is attached only to POST. A GET request is sent to the url exactly
            // as passed, and its params are not added. If every variable was dropped, a POST goes
            // out with no body.
            if (params.size() > 0) {
                UrlEncodedFormEntity requestEntity = new UrlEncodedFormEntity(
                        params, "utf-8");
                if ("POST".equals(requestType)) {
                    httppost.setEntity(requestEntity);
                    httppost.setHeader("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                }

            }

            if ("POST".equals(requestType)) {
                KLog.e(httppost.getURI().getPath() + "****"
                        + httppost.getURI().toString());
            }
            HttpResponse response;
            // Any requestType other than "POST" executes httpGet, which is only built when
            // requestType is "GET".
            if ("POST".equals(requestType)) {
                response = httpclient.execute(httppost);
            } else {
                response = httpclient.execute(httpGet);
            }

            responseCode = response.getStatusLine().getStatusCode();
            KLog.e(responseCode + "");
            if (responseCode == HttpStatus.SC_OK) {
                HttpEntity responseEntity = response.getEntity();

                in = responseEntity.getContent();
                Header header = response.getFirstHeader("Content-Encoding");
                // A gzip Content-Encoding header is checked case-insensitively before
                // decompressing the stream.
                if (header != null
                        && header.getValue().equalsIgnoreCase("gzip")) {
                    // Gzip解压
                    in = new GZIPInputStream(in);
                }
                responseContent = convertStreamToString(in);
            } else {
                responseContent = "net_error";
            }
            KLog.e(responseContent + "");
        } catch (Exception e) {
            KLog.e(e.toString() + e.getMessage());
            e.printStackTrace();
            // responseCode is still 0 when execute itself fails, so the caller gets "net_error".
            // If the failure comes after a 200 status, for example while opening the gzip stream,
            // the result stays null.
            if (responseCode != HttpStatus.SC_OK) {
                responseContent = "net_error";
            }
        } finally {
            try {
                if (in != null)
                    in.close();
                // Shuts down the per-call client whether or not the request succeeded.
                httpclient.getConnectionManager().shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return responseContent;
    }

    /**
     * Not synchronized, unlike doPost. The connect timeout is 5 seconds and no read timeout is
     * set. The result follows the same rules: body text, "net_error", or null when a failure comes
     * after a 200 status.
     */
    public static String sendXml(String requestType, String urlString,
                                 String xmlData) {

        InputStream in = null;
        int responseCode = 0;
        String responseContent = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setDoOutput(true);// 允许输入输出流
            conn.setUseCaches(false);// 不使用Cache
            if ("POST".equals(requestType)) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "text/xml; charset=UTF-8");
            } else {
                conn.setRequestMethod("GET");
            }
            conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            conn.setRequestProperty("Charset", "UTF-8");
            // With null xmlData no body is written and no Content-Length is set.
            if (xmlData != null) {
                // Content-Length is the byte count of the UTF-8 encoded body that is written.
                byte[] xmlBytes = xmlData.getBytes("UTF-8");
                conn.setRequestProperty("Content-Length",
                        String.valueOf(xmlBytes.length));
                DataOutputStream outStream = new DataOutputStream(
                        conn.getOutputStream());
                outStream.write(xmlBytes);
                outStream.flush();
                outStream.close();
            }

            // getResponseCode sends the request. Anything other than 200 yields "net_error"
            // without reading the error stream.
            responseCode = conn.getResponseCode();
            if (responseCode == HttpStatus.SC_OK) {
                in = conn.getInputStream();
                responseContent = convertStreamToString(in);
            } else {
                responseContent = "net_error";
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (responseCode != HttpStatus.SC_OK) {
                responseContent = "net_error";
            }
        } finally {
            try {
                if (in != null)
                    in.close();
                if (conn != null) {
                    conn.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return responseContent;
    }

    /**
     * Joins the lines of the stream with "\n" and closes the stream before returning, even though
     * the callers close it again.
     */
    public static String convertStreamToString(InputStream is) {
        // No charset is passed, so bytes are decoded with the platform default charset. This holds
        // even though sendXml declares UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing "\n" and line endings are normalized. For example,
                // "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read error stops the loop, and the text read so far is still returned.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
