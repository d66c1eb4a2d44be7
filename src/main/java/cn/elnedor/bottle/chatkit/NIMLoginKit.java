/*
 * Decides whether a fresh login is needed by reading the NIM client's current status once on each
 * call.
 */
package cn.elnedor.bottle.chatkit;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

/**
 * 聊天服务器登录状态。
 */
public class NIMLoginKit {

    /**
     * 未登录, 或被踢下线等不会自动重连的状态, 需要刷新 token 后重新登录。
     */
    public static boolean hasNeedReLogin() {
        StatusCode status = NIMClient.getStatus();
        return status == StatusCode.UNLOGIN || status.wontAutoLogin();
    }
}
