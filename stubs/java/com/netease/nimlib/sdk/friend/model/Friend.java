// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk.friend.model;

public interface Friend {
    String getAlias();
}
