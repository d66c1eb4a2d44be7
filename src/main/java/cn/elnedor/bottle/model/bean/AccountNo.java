/*
 * Holds one phone number string, exposed only through a getter.
 */
package cn.elnedor.bottle.model.bean;

public class AccountNo {
    private String phoneNo;

    public String getPhoneNo() {
        return phoneNo;
    }
}
