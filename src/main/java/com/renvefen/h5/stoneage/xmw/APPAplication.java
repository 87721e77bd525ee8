/*
 * Starts the QbSdk X5 environment when the process starts and logs whether the X5 core was used
 * once the view layer is ready. MainActivity checks QbSdk.getIsInitX5Environment, so it can reuse
 * this setup instead of waiting on a callback of its own.
 */
package com.renvefen.h5.stoneage.xmw;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * <p>描述：自定义的Application类,用于初始化页面依赖的内容</p>
 * <p>内容：App的H5容器的初始化，即X5WebView的初始化。</p>
 */
public class APPAplication  extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {


            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
