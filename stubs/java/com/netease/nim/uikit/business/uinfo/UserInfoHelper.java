// Stand-in for the NIM UIKit (customised) user info helper: observers of user name changes.
package com.netease.nim.uikit.business.uinfo;

import android.content.Context;

import com.netease.nim.uikit.api.model.user.UserInfoObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A static observer list; notifyChanged calls each observer with the changed accounts and skips
 * empty lists.
 */
public class UserInfoHelper {
    private static final List<UserInfoObserver> observers = new ArrayList<>();

    public static void registerObserver(Context context, UserInfoObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unregisterObserver(UserInfoObserver observer) {
        observers.remove(observer);
    }

    public static void notifyChanged(List<String> accounts) {
        if (accounts.isEmpty()) {
            return;
        }
        for (UserInfoObserver o : new ArrayList<>(observers)) {
            o.onUserInfoChanged(accounts);
        }
    }
}
