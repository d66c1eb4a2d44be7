// Stand-in for the yunxin common-ui action item: one entry of the chat input "more" panel.
package com.netease.yunxin.kit.common.ui.action;

public class ActionItem {
    private final String action;
    private int iconResId;
    private final int titleResId;

    public ActionItem(String action, int iconResId, int titleResId) {
        this.action = action;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }

    public String getAction() {
        return action;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
