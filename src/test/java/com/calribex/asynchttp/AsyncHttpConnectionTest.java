/*
 * Drives AsyncHttpConnection against a local socket that never replies and a port with nothing
 * listening, and checks the status and body the StringResponseHandler reports. It also checks that
 * the answer arrives on the main looper. The handler writes into one-element arrays because the
 * anonymous class can only capture effectively final references. Each test then polls code[0]
 * through idleUntil until it is no longer zero.
 */
package com.calribex.asynchttp;

import static com.renvefen.h5.stoneage.xmw.GameHost.idleUntil;
import static org.junit.Assert.*;

import android.os.Looper;

import com.calribex.asynchttp.support.ParamsWrapper;

import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpConnectionTest {
    /**
     * Zero means no answer yet, so idleUntil stops at the first non-zero status the handler
     * stores.
     */
    private final int[] code = {0};
    private final String[] content = {null};
    private final boolean[] onMain = {false};

    private StringResponseHandler answer() {
        return new StringResponseHandler() {
            @Override
            protected void onResponse(String c, URL url, int status) {
                content[0] = c;
                code[0] = status;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        };
    }

    @Test
    public void serverThatNeverAnswersGivesTimeout() throws Exception {
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        // The old timeout is put back in finally so the 300 ms value does not outlive this test.
        int timeout = http.timeout;
        // Port 0 lets the system pick a free port; connections land in the socket's backlog but
        // nothing reads or writes, so the request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0)) {
            http.timeout = 300;
            http.post("http://127.0.0.1:" + silent.getLocalPort() + "/x", new ParamsWrapper(), answer());
            idleUntil("an answer", () -> code[0] != 0);
        } finally {
            http.timeout = timeout;
        }
        assertEquals(1001, code[0]);
        assertTrue(onMain[0]);
    }

    @Test
    public void noServerGivesNoConnection() throws Exception {
        int port;
        // The socket is closed as soon as its port is read, so the request finds nothing listening
        // there.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        AsyncHttpConnection.getInstance().Bget("http://127.0.0.1:" + port + "/x", new ParamsWrapper(), answer());
        idleUntil("an answer", () -> code[0] != 0);
        assertEquals(1002, code[0]);
        assertEquals("", content[0]);
    }
}
