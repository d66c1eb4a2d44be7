/*
 * Wraps a single IM token string, which is null until set.
 */
package cn.elnedor.bottle.model.bean;

public class ImToken {
    private String imToken;

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }
}
