package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Version;

/**
 * 检查App版本更新
 */
public interface CheckVersionView {
    /**
     * 显示更新窗口
     * @param version app版本
     */
    void showUpdateDialog(Version version);
}
