// Stand-in for the yunxin chatkit input menu customizer.
package com.netease.yunxin.kit.chatkit.ui;

import android.content.Context;
import android.view.View;

import com.netease.yunxin.kit.common.ui.action.ActionItem;

import java.util.List;

public interface IChatInputMenu {
    List<ActionItem> customizeInputBar(List<ActionItem> actionItemList);

    List<ActionItem> customizeInputMore(List<ActionItem> actionItemList);

    /** Returns true to let the click go on (default actions then run), false to stop it. */
    boolean onCustomInputClick(Context context, View view, String action);
}
