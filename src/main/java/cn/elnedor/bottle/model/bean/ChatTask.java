/*
 * Holds task progress as a finished count and a total count. Both are 0 until set, and no ratio or
 * completion check is computed here.
 */
package cn.elnedor.bottle.model.bean;

public class ChatTask {
    private int finishNum;
    private int taskNum;

    public int getFinishNum() {
        return finishNum;
    }

    public void setFinishNum(int finishNum) {
        this.finishNum = finishNum;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }
}
