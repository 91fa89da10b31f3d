/*
 * Console samples that exercise the HTTP classes against a demo server named by the httpdemo.host
 * system property, defaulting to localhost. postDemo sends an HttpPost with a JSON entity through
 * HttpExecutor and prints the status, headers and body. getDemo does a raw HttpURLConnection POST
 * of form text. readStream and print are shared output helpers.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HttpDemo {

    /** the demo server, host[:port]: system property httpdemo.host */
    static String host = System.getProperty("httpdemo.host", "localhost");

    /**
     * Returns null for a null stream. Otherwise it reads in 1024-char chunks until -1, then closes
     * the reader and with it the stream.
     */
    static String readStream(InputStream in, String charsetName) throws Exception {
        if (in != null) {
            BufferedReader read = new BufferedReader(new InputStreamReader(in, charsetName));
            char[] buffer = new char[1024];
            StringBuilder builder = new StringBuilder();
            for (;;) {
                int n = read.read(buffer);
                if (n == -1)
                    break;
                builder.append(buffer, 0, n);
            }
            read.close();
            return builder.toString();
        }
        return null;
    }

    public static void print(Object o) {
        System.out.println(o);
    }

    /**
     * Parses a fixed timestamp with this pattern in the default time zone and prints its epoch
     * milliseconds.
     */
    public static void parseDate(String[] args) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = format.parse("2016-6-17 20:43:35");
        System.out.println(date.getTime());
    }

    public static void postDemo(String[] args) throws IOException {
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("post1", "value1"));
        params.add(new BasicNameValuePair("post2", "value2" + "天气好好"));

        HttpExecutor client = new HttpExecutor();
        HttpPost request = new HttpPost("http://" + host + "/rest/m_index.php?route=rest/m/catalog/food/test");
        HttpEntity entity = new JsonEntity("{}");

        try {
            // Prints the entity body, prefixed with ##, before the request is sent.
            print("##" + readStream(entity.getContent(), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setHttpEntity(entity);
        HttpResponse response = null;
        try {
            // Any failure is printed and ends the demo, so the lines below never run with a null
            // response.
            response = client.execute(request);
        } catch (Exception e) {
            System.out.println(e);
            return;
        }
        print("StatusLine:" + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
        print(response.getFirstHeader("Content-Type"));
        // Prints every response header named chead. getFirstHeader above prints only the first
        // Content-Type header, via its toString.
        for (Header h : response.getHeaders("chead")) {
            print(h.getName() + " " + h.getValue());
        }

        print(response.getResponseAsString("utf-8"));
    }

    public static void getDemo(String[] args) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + "/php/test.php").openConnection();
        conn.setDoInput(true);
        // setDoOutput lets a body be sent. The body is written and closed before getInputStream,
        // which is the point where the response is read.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");

        OutputStream out = conn.getOutputStream();

        // The form text is sent as UTF-8 bytes without percent-encoding.
        String query = "hello=world&chinese=你好世界";
        out.write(query.getBytes("utf-8"));
        out.close();

        InputStream in = conn.getInputStream();

        print(readStream(in, "utf-8"));
        conn.disconnect();

    }
}
