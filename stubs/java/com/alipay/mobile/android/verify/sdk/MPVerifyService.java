// Stand-in for Alipay identity verification's MPVerifyService: setup has nothing to prepare.
package com.alipay.mobile.android.verify.sdk;

import android.content.Context;

public class MPVerifyService {
    public static void setup(Context context) {
    }
}
