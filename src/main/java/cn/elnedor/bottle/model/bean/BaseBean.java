/*
 * Empty Serializable base whose fixed serialVersionUID stays stable across recompiles.
 */
package cn.elnedor.bottle.model.bean;

import java.io.Serializable;

/**
 * 描述：实体类
 */

public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1432150635363007677L;
}
