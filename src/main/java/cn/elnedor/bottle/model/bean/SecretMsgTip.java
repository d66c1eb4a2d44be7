/*
 * Holds the prompt text shown before sending a whisper message.
 */
package cn.elnedor.bottle.model.bean;

/**
 * Description:发送悄悄话的提示信息
 */
public class SecretMsgTip {
  private String sendNote;

  public String getSendNote() {
    return sendNote;
  }

  public void setSendNote(String sendNote) {
    this.sendNote = sendNote;
  }
}
