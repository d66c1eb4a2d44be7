/*
 * Plain event holder for the low-balance text, set once in the constructor and only read.
 */
package cn.elnedor.bottle.event;

/**
 * 暖豆不足，无法发送消息; msg 是服务器给出的提示。
 */
public class GoldCoinNotEnoughEvent {
    private String msg;

    public GoldCoinNotEnoughEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
