package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.PayType;

import java.util.List;

/**
 * 支付视图
 */
public interface PayView {
    /**
     * 初始化支付方式
     * @param payTypeList 列表
     */
    void initPayTypes(List<PayType> payTypeList);
}
