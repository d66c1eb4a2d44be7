// Stand-in for the yunxin chatkit message list appearance settings.
package com.netease.yunxin.kit.chatkit.ui.view.message;

public class MessageProperties {
    public boolean showTitleBar = true;
    public boolean showP2pMessageStatus = true;
    public float avatarCornerRadius;
}
