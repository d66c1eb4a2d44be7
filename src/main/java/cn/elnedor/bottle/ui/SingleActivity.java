package cn.elnedor.bottle.ui;

/**
 * 跳转为独立界面的UI基础类
 */
public class SingleActivity extends ModuleActivity{

}
