package cn.elnedor.bottle.ui.base;

/**
 * 启动页视图
 */
public interface FlashImgView extends BaseView {
    /**
     * 加载启动页
     * @param filePath 地址
     */
    void loadFlashImg(String filePath);
}
