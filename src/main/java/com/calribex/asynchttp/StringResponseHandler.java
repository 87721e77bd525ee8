package com.calribex.asynchttp;

import java.net.URL;

/**
 * Takes one answer of AsyncHttpConnection on the main thread: code is the HTTP status, or TIMEOUT (1001) or
 * NO_CONNECTION (1002); content is the body, on error statuses too.
 */
public abstract class StringResponseHandler {
    public static final int TIMEOUT = 1001;
    public static final int NO_CONNECTION = 1002;

    protected abstract void onResponse(String content, URL url, int code);
}
