// Stand-in for Alipay identity verification's ServiceFactory: builds the verification service stand-in.
package com.alipay.mobile.android.verify.sdk;

import android.content.Context;

import com.alipay.mobile.android.verify.sdk.interfaces.IService;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private ServiceFactory() {
    }

    public static ServiceFactory create(Context context) {
        return new ServiceFactory();
    }

    /** No verification runs here: every request answers cancelled (6001). */
    public IService build() {
        return (options, callback) -> {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            callback.onResponse(result);
        };
    }
}
