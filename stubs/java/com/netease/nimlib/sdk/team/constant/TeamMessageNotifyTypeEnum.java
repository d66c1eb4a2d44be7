// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
}
