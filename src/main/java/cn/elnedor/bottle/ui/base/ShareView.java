package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.ShareContent;

/**
 * 分享视图
 */
public interface ShareView {
    /**
     * 更新分享内容
     * @param shareContent 分享内容
     */
    void share(ShareContent shareContent);
}
