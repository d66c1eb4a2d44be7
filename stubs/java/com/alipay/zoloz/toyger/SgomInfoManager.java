// Stand-in for Alipay ZOLOZ's SgomInfoManager: device-sensor setup for face checks, nothing to prepare here.
package com.alipay.zoloz.toyger;

import android.content.Context;

public class SgomInfoManager {
    public static void setup(Context context) {
    }
}
