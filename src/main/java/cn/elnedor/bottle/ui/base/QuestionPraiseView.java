/*
 * One callback carrying a list position, an answer id and a praise flag.
 */
package cn.elnedor.bottle.ui.base;

public interface QuestionPraiseView {
        void notifyAnswer(int position, long answerId, boolean isPraise);
}
