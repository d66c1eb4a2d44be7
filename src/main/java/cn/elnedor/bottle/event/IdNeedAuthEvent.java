/*
 * Plain event holder for the verification text, set once in the constructor and only read.
 */
package cn.elnedor.bottle.event;

/**
 * 需要实名认证才能发送消息; msg 是服务器给出的提示。
 */
public class IdNeedAuthEvent {
    private String msg;

    public IdNeedAuthEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
