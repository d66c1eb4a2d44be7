package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Wallet;

/**
 * 钱包视图
 */
public interface WalletView {
    /**
     * 更新钱包
     * @param wallet 钱包
     */
    void updateWallet(Wallet wallet);
}
