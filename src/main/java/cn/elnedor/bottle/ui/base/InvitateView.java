package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.ShareData;

/**
 * 好友邀请
 */
public interface InvitateView {
    /**
     * 好友邀请初始化
     * @param shareData
     */
    void init(ShareData shareData);
}
