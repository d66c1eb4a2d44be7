/*
 * Adds nothing to User and serves as a separate response type with the same fields.
 */
package cn.elnedor.bottle.model.response;

import cn.elnedor.bottle.model.bean.User;

public class UserResponse extends User {

}
