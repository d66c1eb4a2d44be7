/*
 * Adds paging to the base response: the items of the current page, its number, the total page and
 * row counts, and whether this page is the last one.
 */
package cn.elnedor.bottle.model.response;

import java.util.List;

/**
 * 分页数据: list 为当前页, pageNumber 从 1 开始。
 */
public class ListResponse<T> extends BaseResponse {
    private List<T> list;
    private int pageNumber;
    private int totalPage;
    private int totalRow;
    private boolean lastPage;

    public List<T> getList() {
        return list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalRow() {
        return totalRow;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
