package cn.elnedor.bottle.event;

/**
 * 聊天服务器未登录, 请求重新连接。
 */
public class IMReconnectionEvent {
}
