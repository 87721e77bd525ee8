package com.calribex.inface;

/**
 * What the SDK hands its results to: code 0 for success, 1 for failure or refusal, 99 for a cancelled login.
 */
public interface XmwIDispatcherCallback {
    void onFinished(int code, String data);
}
