// Stand-in for the NIM UIKit preferences (customised): remembers the uid of the chat being opened.
package com.netease.nim.uikit.business.preference;

import android.content.Context;

import com.netease.nim.uikit.impl.NimUIKitImpl;

public class UserPreferences {
    private static final String KEY_TARGET_UID = "target_uid";

    public static void saveTargetUId(long uid) {
        NimUIKitImpl.getContext().getSharedPreferences("nim_uikit", Context.MODE_PRIVATE).edit().putLong(KEY_TARGET_UID, uid).apply();
    }
}
