// Stand-in for the NIM UIKit entry point.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.impl.NimUIKitImpl;

public class NimUIKit {
    public static void init(Context context) {
        NimUIKitImpl.init(context);
    }

    public static String getAccount() {
        return NimUIKitImpl.getAccount();
    }
}
