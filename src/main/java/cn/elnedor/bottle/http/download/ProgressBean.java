/*
 * Progress report pairing a percentage with a finished flag; both values are set in the
 * constructor and are only read afterwards.
 */
package cn.elnedor.bottle.http.download;

/**
 * 一次进度报告: progress 是百分比(0-100), done 表示传输结束。
 */
public class ProgressBean {
    private long progress;
    private boolean done;

    public ProgressBean(long progress, boolean done) {
        this.progress = progress;
        this.done = done;
    }

    public long getProgress() {
        return progress;
    }

    public boolean isDone() {
        return done;
    }
}
