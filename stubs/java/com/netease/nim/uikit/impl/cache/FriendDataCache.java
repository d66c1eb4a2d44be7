// Stand-in for the NIM UIKit friend cache. The app keeps friends on its own backend; the IM server has no friend records.
package com.netease.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.friend.model.Friend;

public class FriendDataCache {
    private static final FriendDataCache INSTANCE = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return INSTANCE;
    }

    /** Nothing to observe: the IM server sends no friend changes. */
    public void registerObservers(boolean register) {
    }

    /** Always null: no IM friend records, so no alias. */
    public Friend getFriendByAccount(String account) {
        return null;
    }
}
