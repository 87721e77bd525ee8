/*
 * Runs each request on a shared worker pool and hands the body, the URL and a status to a
 * StringResponseHandler on the main looper. The three public calls only choose the method and
 * whether the bearer header is sent. For GET the encoded form becomes the query string; for POST
 * it is the body. A failure before any answer leaves the content empty.
 */
package com.calribex.asynchttp;

import android.os.Handler;
import android.os.Looper;

import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client: each call runs on a background thread and hands its answer to the main thread.
 * post sends no token; Bpost and Bget, the calls made after login, send the login token as a bearer token.
 */
public class AsyncHttpConnection {
    private static final AsyncHttpConnection instance = new AsyncHttpConnection();

    public static AsyncHttpConnection getInstance() {
        return instance;
    }

    /**
     * A cached pool starts threads as needed and reuses idle ones, so a slow request doesn't hold
     * up later ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Connect and read timeout, in milliseconds. */
    public int timeout = 15000;

    public void post(String url, ParamsWrapper params, StringResponseHandler handler) {
        request("POST", url, params, false, handler);
    }

    public void Bpost(String url, ParamsWrapper params, StringResponseHandler handler) {
        request("POST", url, params, true, handler);
    }

    public void Bget(String url, ParamsWrapper params, StringResponseHandler handler) {
        request("GET", url, params, true, handler);
    }

    private void request(final String method, final String url, final ParamsWrapper params,
            final boolean bearer, final StringResponseHandler handler) {
        // Bound to the main looper whatever thread calls this, so the answer is always delivered
        // on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String content = "";
                int code;
                // Stays null when the URL can't be built; MalformedURLException is an IOException,
                // so the handler then gets a null URL with NO_CONNECTION.
                URL target = null;
                try {
                    String form = params.encode();
                    boolean get = "GET".equals(method);
                    // E.g. a GET with the form "a=1&b=2" opens url?a=1&b=2, while an empty form
                    // leaves the URL bare.
                    target = new URL(get && form.length() > 0 ? url + "?" + form : url);
                    HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method);
                    if (bearer) {
                        // The token is read when the worker runs, not when the call was queued.
                        conn.setRequestProperty("Authorization", "Bearer " + XmwTimeData.getInstance().access_token_new);
                    }
                    if (!get) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    // Codes below 400 are read from the input stream and others from the error
                    // stream; a null error stream gives "".
                    content = Tools.readText(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                } catch (SocketTimeoutException e) {
                    // Caught before IOException, its superclass, or timeouts would be reported as
                    // NO_CONNECTION.
                    code = StringResponseHandler.TIMEOUT;
                } catch (IOException e) {
                    code = StringResponseHandler.NO_CONNECTION;
                }
                final String answer = content;
                final int status = code;
                final URL from = target;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResponse(answer, from, status);
                    }
                });
            }
        });
    }
}
