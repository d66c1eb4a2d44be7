/*
 * Holds one diamond count, read only through its getter.
 */
package cn.elnedor.bottle.model.bean;

public class GotPwdGift {
    private int diamondCount;

    public int getDiamondCount() {
        return diamondCount;
    }
}
