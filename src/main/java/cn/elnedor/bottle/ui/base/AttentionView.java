package cn.elnedor.bottle.ui.base;

/**
 * 关注视图
 */
public interface AttentionView {
    /**
     * 关注与取消关注更新
     * @param sponsorId
     * @param isAttention
     */
    void updateunAttention(long sponsorId, boolean isAttention);
}
