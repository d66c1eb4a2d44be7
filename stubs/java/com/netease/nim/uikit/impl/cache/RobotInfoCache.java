// Stand-in for the NIM UIKit robot cache. The IM stand-in has no robot accounts.
package com.netease.nim.uikit.impl.cache;

public class RobotInfoCache {
    private static final RobotInfoCache INSTANCE = new RobotInfoCache();

    public static RobotInfoCache getInstance() {
        return INSTANCE;
    }

    public Object getRobotByAccount(String account) {
        return null;
    }
}
