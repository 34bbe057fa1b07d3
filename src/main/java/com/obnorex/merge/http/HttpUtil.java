package com.obnorex.merge.http;

import com.obnorex.merge.util.LogInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells, after an ad network error, whether the internet answers at all.
 */
public class HttpUtil {

    /**
     * The check address; the system property merge.check.url sets another.
     */
    public static final String CHECK_URL = "https://www.google.com";

    /**
     * Off the main thread, one GET to the check address: any HTTP answer logs trueKey, an error or
     * time-out logs falseKey.
     */
    public void testHttp(final String trueKey, final String falseKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(System.getProperty("merge.check.url", CHECK_URL)).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    LogInfo.info(trueKey + " " + connection.getResponseCode());
                } catch (IOException e) {
                    LogInfo.error(falseKey + " " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
