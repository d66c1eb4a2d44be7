// Stand-in for the NIM UIKit user info cache: names learnt from the messages and recent contacts the IM SDK delivers.
package com.netease.nim.uikit.impl.cache;

import android.text.TextUtils;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NimUserInfoCache {
    private static final NimUserInfoCache INSTANCE = new NimUserInfoCache();
    private final Map<String, String> names = new HashMap<>();

    public static NimUserInfoCache getInstance() {
        return INSTANCE;
    }

    /** The account's known name (null if none learnt yet); the IM server keeps no avatars. */
    public UserInfo getUserInfo(String account) {
        final String name = names.get(account);
        return new UserInfo() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getAvatar() {
                return null;
            }
        };
    }

    public void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(messageObserver, register);
        service.observeRecentContact(contactObserver, register);
    }

    /** Records the sender nick of messages; observers hear of the accounts whose name changed. */
    public void learn(List<IMMessage> messages) {
        List<String> changed = new ArrayList<>();
        for (IMMessage m : messages) {
            put(m.getFromAccount(), m.getFromNick(), changed);
        }
        UserInfoHelper.notifyChanged(changed);
    }

    private void put(String account, String nick, List<String> changed) {
        if (account != null && !TextUtils.isEmpty(nick) && !nick.equals(names.put(account, nick)) && !changed.contains(account)) {
            changed.add(account);
        }
    }

    private final Observer<List<IMMessage>> messageObserver = this::learn;

    private final Observer<List<RecentContact>> contactObserver = contacts -> {
        List<String> changed = new ArrayList<>();
        for (RecentContact c : contacts) {
            put(c.getFromAccount(), c.getFromNick(), changed);
        }
        UserInfoHelper.notifyChanged(changed);
    };
}
