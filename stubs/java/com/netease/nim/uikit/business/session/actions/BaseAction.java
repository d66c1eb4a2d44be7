// Stand-in for the NIM UIKit (customised) input panel action: an icon + title in the "more" panel.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public abstract class BaseAction implements Serializable {
    /** Lets the page gate and handle an action by its type code. */
    public interface IClick {
        boolean isEnable(int type);

        void onClick(int type, BaseAction action);
    }

    private final int iconResId;
    private final int titleId;
    private transient Container container;
    private int index;
    protected IClick mClick;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    /** Set by InputPanel: the container and the action's place in the panel. */
    public void setContainer(Container container, int index) {
        this.container = container;
        this.index = index;
    }

    public void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }

    /** Packs the action's place into the request code so InputPanel can route the result back. */
    public int makeRequestCode(int requestCode) {
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    public abstract void onClick();

    /** Runs the action after the page obtained its permissions; actions that need it override this. */
    public void permissionClick() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
