/*
 * Declares checkObj, a boolean test on an attachment object, and getObj.
 */
package com.netease.nim.uikit.bottle.session.module.list;

public interface IAttachmentBase {
    Object getObj(Object MsgAttachment);

    boolean checkObj(Object MsgAttachment);
}
