/*
 * Sends one POST per task. doInBackground writes the body as UTF-8 JSON, records the status code
 * and reads the reply. onPostExecute then gives the listener, on the main thread, the task itself,
 * whether the code was exactly 200, and the reply text. Passing the task lets one listener shared
 * by many requests tell which one answered.
 */
package com.landetor.sdk.util.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body and hands the answer to its listener on the main thread.
 */
public class HTTPAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * 15 seconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private final String body;
    private final HTTPListener listener;
    /**
     * Stays -1 until a status is read, so a request that fails before that point is never reported
     * as a success.
     */
    private int code = -1;

    public HTTPAsyncTask(String url, String body, HTTPListener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            code = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Copies the reply 4096 bytes at a time until read reports end of stream.
                for (int n; (n = in.read(buffer)) > 0; )
                    answer.write(buffer, 0, n);
                in.close();
            }
            return answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // After an exception the listener is still called, with an empty string.
        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        if (listener != null)
            listener.OnResponse(this, code == HttpURLConnection.HTTP_OK, response);
    }
}
