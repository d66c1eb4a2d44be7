package cn.elnedor.bottle.ui.base;

/**
 * 举报视图
 */
public interface ReportView extends BaseView {
    /**
     * 举报成功
     */
    void onReportSuccess();

    /**
     * 举报失败
     */
    void onReportFail();
}
