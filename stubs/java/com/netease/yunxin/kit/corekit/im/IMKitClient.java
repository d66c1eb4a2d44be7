// Stand-in for the yunxin corekit IM client: starts the IM SDK and logs in when a login is given.
package com.netease.yunxin.kit.corekit.im;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class IMKitClient {
    private static Context appContext;

    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        appContext = context.getApplicationContext();
        NIMClient.init(appContext, loginInfo, options);
    }

    public static Context getApplicationContext() {
        return appContext;
    }
}
