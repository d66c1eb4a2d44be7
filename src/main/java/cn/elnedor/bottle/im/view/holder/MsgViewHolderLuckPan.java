/*
 * Shows a spinning prize wheel inside a chat message. addViewToMessageContainer inflates the
 * layout and then calls initView, which fills the wheel with eight fixed labels, sets its luck
 * number and makes the start image begin the spin. When the animation ends, the string the wheel
 * reports is shown as a short toast. bindData only records the message, so the wheel's content
 * does not depend on it. checkObj and getObj look up photo data in SPHelper by invite id.
 */
package cn.elnedor.bottle.im.view.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;
import cn.elnedor.bottle.luckpan.widget.LuckPan;
import cn.elnedor.bottle.luckpan.widget.LuckPanAnimEndCallBack;
import cn.elnedor.bottle.utils.SPHelper;

import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderLuckPan extends BaseNormalChatBaseMessageViewHolder {
    protected MsgThumbImageView msgThumbimgView;
    private String mTargetUid;
    private LuckPan pan;
    private ImageView imgStart,message_item_thumb_lock;
    private TextView tv_label;
    //每个item的文字
    private String[] mItemStrs =new String[]{ "123", "撒大声道1","撒大声道2", "撒旦说" , "撒大声道3","哥哥哥", "对应效果", "对应代码"};

    public MsgViewHolderLuckPan(ChatBaseMessageViewHolderBinding binding, int viewType) {
        super(binding, viewType);
    }

    @Override
    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_luckpan_send, getMessageContainer(), true);

        // initView must follow inflation because every findViewById call in it reads the inflated
        // view.
        initView();
    }

    @Override
    public void bindData(ChatMessageBean currentMessage, ChatMessageBean preMessage) {
        super.bindData(currentMessage, preMessage);

        this.currentMessage = currentMessage;
    }

    /**
     * 初始化控件
     */
    private void initView(){
        pan = (LuckPan) view.findViewById(R.id.pan);
        imgStart = (ImageView) view.findViewById(R.id.img_start);
        // The wheel receives all eight strings of mItemStrs in array order.
        pan.setItems(mItemStrs);

        pan.setLuckNumber(2);
        pan.setLuckPanAnimEndCallBack(new LuckPanAnimEndCallBack() {
            @Override
            public void onAnimEnd(String str) {
                Toast.makeText(parent.getContext(), str,Toast.LENGTH_SHORT).show();
            }
        });

        //点击开始
        imgStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the start image calls startAnim on the same wheel instance.
                pan.startAnim();
            }
        });
    }

    public boolean checkObj(Object object) {
        if (object instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) object;
            // The store name is PHOTO_ plus mTargetUid, the key is createPhotoKey with an empty
            // token, such as "_42*", and false is the default passed to the lookup.
            return SPHelper.beSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""), false);
        }
        return false;
    }

    private String createPhotoKey (long photoInviteId, String token) {
        return "_" + (String.valueOf(photoInviteId) + "*" + token);
    }

    public Object getObj(Object object) {
        if (object instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) object;
            String photoKey = SPHelper.getSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""));
            if (TextUtils.isEmpty(photoKey)) {
                return null;
            } else {
                // Removes the key text from the stored value, so "_42*abc" becomes "abc"; an empty
                // value from SPHelper gives null.
                return photoKey.replace(createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""), "");
            }
        }
        return null;
    }
}
