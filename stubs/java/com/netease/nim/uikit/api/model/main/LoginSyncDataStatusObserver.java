// Stand-in for the NIM UIKit login data sync observer: tells whether the SDK finished syncing after login.
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.ArrayList;
import java.util.List;

public class LoginSyncDataStatusObserver {
    private static final LoginSyncDataStatusObserver INSTANCE = new LoginSyncDataStatusObserver();
    private LoginSyncStatus status;
    private final List<Observer<Void>> observers = new ArrayList<>();

    public static LoginSyncDataStatusObserver getInstance() {
        return INSTANCE;
    }

    /** Registered once by NimUIKitImpl.init. */
    public void registerLoginSyncDataStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, register);
    }

    private final Observer<LoginSyncStatus> loginSyncStatusObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus s) {
            status = s;
            if (s == LoginSyncStatus.SYNC_COMPLETED) {
                List<Observer<Void>> list = new ArrayList<>(observers);
                observers.clear();
                for (Observer<Void> o : list) {
                    o.onEvent(null);
                }
            }
        }
    };

    /**
     * Returns true when the sync has already completed; otherwise the observer is called once when it does.
     */
    public boolean observeSyncDataCompletedEvent(Observer<Void> observer) {
        if (status == LoginSyncStatus.SYNC_COMPLETED) {
            return true;
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        return false;
    }
}
