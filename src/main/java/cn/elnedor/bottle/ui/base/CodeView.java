package cn.elnedor.bottle.ui.base;

/**
 * 图片验证码视图
 */
public interface CodeView {
    /**
     * 显示图片验证码
     */
    void showImageCode();

    /**
     * 验证码发送成功
     */
    void onSendSucc();

    /**
     * 验证码发送失败
     */
    void onSendError();
}
