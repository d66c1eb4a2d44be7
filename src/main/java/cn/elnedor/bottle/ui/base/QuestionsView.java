/*
 * Three callbacks: setup from a QuestionInit, an update with one Answer, and a no-argument
 * rejectAnswer.
 */
package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Answer;
import cn.elnedor.bottle.model.bean.QuestionInit;

public interface QuestionsView {
    void initQuestion(QuestionInit questionInit);

    void update(Answer answer);

    /**
     * 拒绝回答
     */
    void rejectAnswer();
}
