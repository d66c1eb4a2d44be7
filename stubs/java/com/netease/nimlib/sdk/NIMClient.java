// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.impl.NimCore;

/**
 * Entry point. Every service (AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
 * MixPushService) is the one NimCore, a client of the IM server at bottle.server + "/im/".
 */
public class NIMClient {
    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig notificationConfig;

    /** Starts afresh: logs out, drops every observer, then logs in with info when it is given. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimCore.INSTANCE.reset();
        if (info != null) {
            NimCore.INSTANCE.login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimCore.INSTANCE);
    }

    public static StatusCode getStatus() {
        return NimCore.INSTANCE.getStatus();
    }

    /** The logged-in account, null when logged out. */
    public static String getCurrentAccount() {
        return NimCore.INSTANCE.getAccount();
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    /** Blocks until the server calls queued so far are done; their results then wait on the main Looper. */
    public static void awaitIdle() {
        NimCore.INSTANCE.awaitIdle();
    }
}
