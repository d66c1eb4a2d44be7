/*
 * Read-only payment data: an order info string and a scheme URL.
 */
package cn.elnedor.bottle.model.bean;

public class PayInfo {
    private String orderinfo;
    private String schemeUrl;

    public String getOrderinfo() {
        return orderinfo;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }
}
