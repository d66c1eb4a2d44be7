/*
 * Holds ID card details (name, number and status) together with a face certification id and a flag
 * for whether face authentication is needed. status is a raw int that nothing here interprets.
 * needFaceAuth has no boolean helper, so callers compare the int themselves; it defaults to 0 when
 * unset.
 */
package cn.elnedor.bottle.model.bean;

/**
 * 描述：身份证相关数据
 */

public class IdCardInfo {
    private String cartName;

    private String cartNo;

    /**
     * Raw status code with no mapping in this class; it defaults to 0 when never set.
     */
    private int status;

    /**
     * 人脸认证
     */
    private String certifyId;

    /**
     * 1  是需要人脸认证 否 0
     */
    private int needFaceAuth;


    public String getCartName() {
        return cartName;
    }

    public void setCartName(String cartName) {
        this.cartName = cartName;
    }

    public String getCartNo() {
        return cartNo;
    }

    public void setCartNo(String cartNo) {
        this.cartNo = cartNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCertifyId() {
        return certifyId;
    }

    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    public int getNeedFaceAuth() {
        return needFaceAuth;
    }

    public void setNeedFaceAuth(int needFaceAuth) {
        this.needFaceAuth = needFaceAuth;
    }
}
