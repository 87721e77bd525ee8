/*
 * Opens a WebView on the URL held in AgreementUrl of the shared XmwTimeData instance.
 */
package com.calribex.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.calribex.app.lib.Rxmw;
import com.calribex.data.XmwTimeData;

public class H5Private extends Activity{
    private WebView webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Rxmw.layout.xmw_h5private);
        webview = findViewById(Rxmw.id.private_web);
        // Read once here, so the URL must be stored before this activity starts; LoginDialog does
        // that just before launching it.
        webview.loadUrl(XmwTimeData.getInstance().AgreementUrl);
    }
}
