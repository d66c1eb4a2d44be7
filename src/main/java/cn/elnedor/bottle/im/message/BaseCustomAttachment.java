/*
 * Abstract base for app chat attachments: it passes a type to the IM kit's CustomAttachment and
 * leaves display text and summary to subclasses.
 */
package cn.elnedor.bottle.im.message;

import com.netease.yunxin.kit.corekit.im.custom.CustomAttachment;

/**
 * 应用自定义消息的基类。msgType 由子类在 parseData 中从 "msgType" 读出。
 */
public abstract class BaseCustomAttachment extends CustomAttachment {
    protected int msgType;

    /**
     * This type goes to CustomAttachment and is separate from msgType, which stays 0 until a
     * subclass sets it.
     */
    public BaseCustomAttachment(int type) {
        super(type);
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * 按查看者 accid 返回显示的文字(发送方和接收方不同)。
     */
    public abstract String getDisplayText(String accid);

    /**
     * 会话列表中显示的摘要。
     */
    public abstract String getContent();
}
