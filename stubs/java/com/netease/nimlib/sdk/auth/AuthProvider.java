// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk.auth;

public interface AuthProvider {
    String getToken(String account);
}
