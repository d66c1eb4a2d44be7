/*
 * Plain event holder for a send-failure text, set in the constructor and never changed.
 */
package cn.elnedor.bottle.event;

/**
 * 消息发送失败; msg 是服务器给出的提示。
 */
public class CommonSendMsgFailEvent {
    private String msg;

    public CommonSendMsgFailEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
