// Stand-in for the NIM UIKit (customised) chat input panel, built in code under the page's root view: text box, "more" actions, send.
package com.netease.nim.uikit.business.session.module.input;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.util.List;

public class InputPanel {
    public interface ActionCallback {
        void action();
    }

    /** Voice recording checks (this panel records no voice, so they are not asked). */
    public interface Callback {
        void checkRecord(ActionCallback callback);

        boolean canSendRecord();
    }

    public Callback callback;
    private Container container;
    private final List<BaseAction> actions;
    private final EditText editText;
    private final Button moreButton;
    private final HorizontalScrollView actionPanel;
    private final LinearLayout actionItems;

    public InputPanel(Container container, View rootView, List<BaseAction> actions) {
        this.container = container;
        this.actions = actions;
        Context context = rootView.getContext();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        editText = new EditText(context);
        editText.setHint("请输入消息");
        moreButton = new Button(context);
        moreButton.setText("+");
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(moreButton);
        bar.addView(sendButton);
        actionPanel = new HorizontalScrollView(context);
        actionItems = new LinearLayout(context);
        actionPanel.addView(actionItems);
        actionPanel.setVisibility(View.GONE);
        panel.addView(bar);
        panel.addView(actionPanel);
        ((ViewGroup) rootView).addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sendButton.setOnClickListener(v -> sendText());
        moreButton.setOnClickListener(v -> {
            if (!collapse(true)) {
                actionPanel.setVisibility(View.VISIBLE);
                this.container.proxy.onInputPanelExpand();
            }
        });
        bindActions();
    }

    private void bindActions() {
        actionItems.removeAllViews();
        Context context = actionItems.getContext();
        int pad = ScreenUtil.dip2px(12);
        for (int i = 0; i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            action.setContainer(container, i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            icon.setImageResource(action.getIconResId());
            TextView title = new TextView(context);
            title.setText(action.getTitleId());
            cell.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));
            cell.addView(title);
            cell.setOnClickListener(v -> action.onClick());
            actionItems.addView(cell);
        }
    }

    private void sendText() {
        String text = editText.getText().toString().trim();
        if (!text.isEmpty() && container.proxy.sendMessage(MessageBuilder.createTextMessage(container.account, container.sessionType, text))) {
            editText.setText("");
        }
    }

    /** The customization's actions reach this panel through the action list. */
    public void setCustomization(SessionCustomization customization) {
    }

    /**
     * The customization passed here is ignored, so only the container and the action list take
     * effect; the UIKit's reload applies the customization to the panel.
     */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        bindActions();
    }

    /** A robot peer gets text only. */
    public void switchRobotMode(boolean robot) {
        moreButton.setVisibility(robot ? View.GONE : View.VISIBLE);
        if (robot) {
            collapse(true);
        }
    }

    /** Hides the actions and the keyboard; true when the actions were showing. */
    public boolean collapse(boolean immediately) {
        boolean expanded = actionPanel.getVisibility() == View.VISIBLE;
        actionPanel.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return expanded;
    }

    public void onPause() {
        collapse(true);
    }

    public void onDestroy() {
        actionItems.removeAllViews();
    }

    /**
     * Always false, since this panel records no voice; the UIKit's panel reports whether a
     * recording is under way.
     */
    public boolean isRecording() {
        return false;
    }

    /** Hands a result to the action whose request code (BaseAction.makeRequestCode) it carries. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
