package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Redpacket;

/**
 * 红包接口
 */
public interface RedpackView extends PageView<Redpacket> {
}
