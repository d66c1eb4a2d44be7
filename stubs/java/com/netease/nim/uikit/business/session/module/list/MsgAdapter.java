// Stand-in for the NIM UIKit (customised) message list adapter: one MsgViewHolderBase per row, chosen by MsgCustomFactory.
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.bottle.db.DBHelper;
import com.netease.nim.uikit.bottle.db.bean.PwdGift;
import com.netease.nim.uikit.bottle.session.custom.MsgCustomFactory;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the UIKit adapter, no message time labels are worked out between rows.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder> {
    private final List<Class<? extends MsgViewHolderBase>> holderClasses = new ArrayList<>();
    final List<MsgViewHolderBase> holders = new ArrayList<>();

    /**
     * Takes only the data list; the UIKit adapter also gets the RecyclerView and session
     * container.
     */
    public MsgAdapter(List<IMMessage> data) {
        super(data);
    }

    static class Holder extends BaseViewHolder {
        final MsgViewHolderBase msgHolder;

        Holder(View view, MsgViewHolderBase msgHolder) {
            super(view);
            this.msgHolder = msgHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MsgViewHolderBase> c = MsgCustomFactory.getCustomMsgHolder(mData.get(position));
        if (!holderClasses.contains(c)) {
            holderClasses.add(c);
        }
        return holderClasses.indexOf(c);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            MsgViewHolderBase h = holderClasses.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            holders.add(h);
            return new Holder(h.createView(parent), h);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ((Holder) holder).msgHolder.convert(holder, mData.get(position), position);
    }

    /** The opened state of a password gift, from the gift table of the logged-in account. */
    public PwdGift getPwdGift(String giftSendId) {
        return new DBHelper(NimUIKitImpl.getContext()).query(giftSendId, NimUIKitImpl.getAccount()).get(giftSendId);
    }
}
