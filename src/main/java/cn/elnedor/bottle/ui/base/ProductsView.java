package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Product;

import java.util.List;

/**
 * 商品视图
 */
public interface ProductsView {
    /**
     * 更新商品
     * @param products 商品列表
     */
    void update(List<Product> products);
}
