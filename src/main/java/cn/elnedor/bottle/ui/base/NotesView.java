/*
 * A single callback that receives a list of Note objects through init.
 */
package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Note;

import java.util.List;

public interface NotesView {
    /**
     * 查看笔记数据
     * @param notesList 笔记数据
     */
    void init(List<Note> notesList);
}
