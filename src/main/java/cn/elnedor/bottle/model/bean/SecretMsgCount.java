/*
 * Holds how many whisper messages the user has left to send.
 */
package cn.elnedor.bottle.model.bean;

/**
 * Description:悄悄话信息剩余条数
 */
public class SecretMsgCount {
  private int secretMsgCount;

  public int getSecretMsgCount() {
    return secretMsgCount;
  }

  public void setSecretMsgCount(int secretMsgCount) {
    this.secretMsgCount = secretMsgCount;
  }
}
