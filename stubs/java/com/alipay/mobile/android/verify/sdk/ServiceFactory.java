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

    /** A plain stand-in for the face check: it passes (9000); the server's verifyFace then records the result. */
    public IService build() {
        return (options, callback) -> {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("memo", "认证通过");
            callback.onResponse(result);
        };
    }
}
