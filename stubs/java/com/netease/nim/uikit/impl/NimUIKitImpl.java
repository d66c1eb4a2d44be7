// Stand-in for the NIM UIKit (customised) internals: context, logged-in account, session listener and the common P2P customization.
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;

import java.util.ArrayList;

public class NimUIKitImpl {
    private static Context context;
    private static SessionEventListener sessionListener;
    private static SessionCustomization commonP2PSessionCustomization;

    public static void init(Context c) {
        context = c.getApplicationContext();
        LoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(true);
        NimUserInfoCache.getInstance().registerObservers(true);
    }

    public static Context getContext() {
        return context;
    }

    /** The account the IM SDK is logged in with; null when logged out. */
    public static String getAccount() {
        return NIMClient.getCurrentAccount();
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    /** No push content provider is registered: pushes carry the SDK's default content. */
    public static CustomPushContentProvider getCustomPushContentProvider() {
        return null;
    }

    public static SessionCustomization getCommonP2PSessionCustomization() {
        if (commonP2PSessionCustomization == null) {
            commonP2PSessionCustomization = new SessionCustomization();
            commonP2PSessionCustomization.actions = new ArrayList<>();
        }
        return commonP2PSessionCustomization;
    }
}
