// Stand-in for Alipay identity verification's IService: starts a verification.
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface IService {
    void startService(Map<String, Object> options, ICallback callback);
}
