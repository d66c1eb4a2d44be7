// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthProvider;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {
    public String appKey;
    public MixPushConfig mixPushConfig;
    public AuthProvider authProvider;
}
