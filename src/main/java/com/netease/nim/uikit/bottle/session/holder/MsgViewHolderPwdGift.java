/*
 * Renders a password gift message as an image with a label. bindContentView reads the gift's image
 * URL, send id, command word and name from the remote extension, then asks the message adapter for
 * the PwdGift record under that send id. A received gift that is missing or not yet open shows a
 * closed-gift image and a fixed label; otherwise the real image and the gift name are shown. The
 * resulting showPwdGiftDetails flag, together with the id and command word, is what onItemClick
 * passes to the session listener.
 */
package com.netease.nim.uikit.bottle.session.holder;

import android.widget.TextView;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.bottle.db.bean.PwdGift;
import com.netease.nim.uikit.bottle.session.custom.Keys;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.Map;

public class MsgViewHolderPwdGift extends MsgViewHolderBase {

    private String giftPath;
    /**
     * Holds 0 when the extension value is missing or is not an Integer; a Long value also gives 0.
     */
    private long giftSendId;
    private String wordCommand;
    private boolean showPwdGiftDetails;
    private String giftName;
    private TextView tvLabel;


    protected MsgThumbImageView msgThumbimgView;


    public MsgViewHolderPwdGift(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_pwd_gift;
    }

    @Override
    public void inflateContentView() {
        msgThumbimgView = (MsgThumbImageView) findViewById(R.id.message_item_thumb_thumbnail);
        tvLabel = (TextView) findViewById(R.id.tv_label);
    }

    @Override
    protected void bindHolder(BaseViewHolder holder) {
        super.bindHolder(holder);
    }

    @Override
    public void bindContentView() {
        if (message != null) {
            Map<String, Object> ext = message.getRemoteExtension();
            if (ext != null) {
                Object imgUrl = ext.get(Keys.IMG_URL);
                giftPath = imgUrl instanceof String ? (String) imgUrl : null;
                Object sendId = ext.get(Keys.GIFT_SEND_ID);
                giftSendId = sendId instanceof Integer ? (Integer) sendId : 0;
                Object command = ext.get(Keys.WORD_COMMAND);
                wordCommand = command instanceof String ? (String) command : null;
                Object name = ext.get(Keys.GIFT_NAME);
                giftName = name instanceof String ? (String) name : null;
            }
        }

        // The adapter must be a MsgAdapter for this cast. The id is looked up as its decimal
        // string, so send id 57 is looked up as "57".
        PwdGift pwdGift = ((MsgAdapter) getAdapter()).getPwdGift(String.valueOf(giftSendId));

        // Sent gifts always show their details; a received gift shows them only once the record
        // exists and reports that it is open.
        if (isReceivedMessage() && (pwdGift == null || !pwdGift.isOpen())) {
            msgThumbimgView.loadAsResource(R.drawable.nim_close_pwd_gift, maskBg());
            tvLabel.setText(R.string.input_panel_pwd_gift);
            showPwdGiftDetails = false;
        } else {
            msgThumbimgView.loadAsPath(giftPath, getImageMaxEdge(),
                    getImageMaxEdge(), maskBg(), R.drawable.nim_close_pwd_gift);
            tvLabel.setText(giftName);
            msgThumbimgView.invalidate();
            showPwdGiftDetails = true;
        }

    }

    @Override
    protected boolean hasMsgBg() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void onItemClick() {
        // Passes the values from the last bind, so a click before any bind sends 0, null and
        // false.
        NimUIKitImpl.getSessionListener().onPwdGiftClicked(giftSendId, wordCommand, showPwdGiftDetails);
    }


    //tags 根据屏幕调节大小
    public static int getImageMaxEdge() {
        // Same fraction of screen width as the photo holder; a 720-pixel screen gives 371.
        return (int) (ScreenUtil.getWidth(NimUIKitImpl.getContext()) * 0.515625);
    }

    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }
}
