// Stand-in for Huawei HMS ActivityMgr: no HMS here, init has nothing to track.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    public void init(Application application) {
    }
}
