package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.CallStatus;
import cn.elnedor.bottle.model.bean.CallType;

import java.util.List;

/**
 * 通话状态试图
 */
public interface CallStatusView {
    /**
     * 初始化呼叫状态
     * @param callStatus 呼叫状态
     */
    void initCall(CallStatus callStatus);

    /**
     * 初始化呼叫类型样式
     * @param callTypes 呼叫类型
     */
    void initCallTypes(List<CallType> callTypes);
}
