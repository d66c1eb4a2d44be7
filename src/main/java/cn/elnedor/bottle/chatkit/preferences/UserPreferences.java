package cn.elnedor.bottle.chatkit.preferences;

/**
 * 用户关联的个人信息偏好设置项
 */
public class UserPreferences {
}
