/*
 * Holds the order prompt shown after tapping ask: the wish coins it costs and an extra note about
 * the question.
 */
package cn.elnedor.bottle.model.bean;

/**
 * Description:提问点击后的下单提示信息
 */
public class QuestionInit {
  private int beanCount;// 消耗心愿币
  private String questionAddNote;// 提问追加备注信息

  public int getBeanCount() {
    return beanCount;
  }

  public void setBeanCount(int beanCount) {
    this.beanCount = beanCount;
  }

  public String getQuestionAddNote() {
    return questionAddNote;
  }

  public void setQuestionAddNote(String questionAddNote) {
    this.questionAddNote = questionAddNote;
  }
}
