/*
 * Empty serializable base for response types, holding only a fixed serialVersionUID.
 */
package cn.elnedor.bottle.model.response;

import java.io.Serializable;

/**
 * Description:请求接口返回的基类
 */
public class BaseResponse implements Serializable {
  private static final long serialVersionUID = 7068105818263795168L;
}
